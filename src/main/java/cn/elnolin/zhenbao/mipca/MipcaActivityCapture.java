/*
 * Runs a camera preview through MediaRecorderNativeCode, takes the first code the decoder reports
 * and looks it up at "User/searchProduct". onResume builds the recorder once, prepares it on every
 * resume and attaches this screen as the decode target while nothing has been handled; onPause
 * detaches the screen and releases the recorder. handleDecode sets isHandled, detaches the decoder
 * and sends the request. A found product opens GoodsDetailActivity with its id, a failure opens
 * ShibieFailActivity, and both close this screen.
 */
package cn.elnolin.zhenbao.mipca;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import cn.elnolin.zhenbao.GoodsDetailActivity;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.ShibieFailActivity;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.GoodsDeatilData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import com.google.zxing.Result;
import com.yixia.camera.MediaRecorderNativeCode;
import com.yixia.zxing.decoding.IDecodeView;

/**
 * 扫一扫：相机预览中识别到商品码后查询商品，找到进入商品详情，找不到进入识别失败页。
 */
public class MipcaActivityCapture extends BaseActivity implements IDecodeView {

	private final int REQUEST_GOODS_DATAS = 0;

	private SurfaceView preview_view;
	private MediaRecorderNativeCode mMediaRecorder;
	// Only the first decoded code is looked up.
	private boolean isHandled;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_capture);
		initTitleBar("扫一扫", Constant.DEFAULT_LEFT_BACK, null);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The surface holder is set only on the first resume; later resumes reuse the same
		// recorder.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorderNativeCode(this);
			mMediaRecorder.setSurfaceHolder(preview_view.getHolder());
		}
		mMediaRecorder.prepare();
		// Once a code has been handled the decoder is not attached again, so coming back while the
		// lookup is pending does not start a second scan.
		if (!isHandled) {
			mMediaRecorder.initCaptureActivityHandler(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaRecorder != null) {
			// Detaching before release keeps late decode results from reaching this screen.
			mMediaRecorder.initCaptureActivityHandler(null);
			mMediaRecorder.release();
		}
	}

	@Override
	public Handler getHandler() {
		// Valid only after onResume has created the recorder.
		return mMediaRecorder.getCaptureActivityHandler();
	}

	@Override
	public synchronized void handleDecode(Result result, Bitmap barcode) {
		// Together with synchronized, this flag lets only one result through even when two arrive
		// back to back.
		if (isHandled) {
			return;
		}
		isHandled = true;
		mMediaRecorder.initCaptureActivityHandler(null);
		showToast("正在识别。。。");
		requestGoodsInfo(result.getText());
	}

	private void requestGoodsInfo(String code) {
		showProgressBar(null);
		BeanRequest<GoodsDeatilData, DefaultMamahaoServerError> req = new BeanRequest<GoodsDeatilData, DefaultMamahaoServerError>(context, "User/searchProduct", this,
				GoodsDeatilData.class);
		req.setIsCode(false);
		req.setParam("uid", MyApplication.getInstance().getMemberId());
		req.setParam("code", code);
		addRequestQueue(req, REQUEST_GOODS_DATAS);
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_GOODS_DATAS:
			startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("id", ((GoodsDeatilData) data).getId()));
			finish();
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		// super still shows the failure toast before the failure screen opens.
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_GOODS_DATAS:
			startActivity(new Intent(context, ShibieFailActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void processClick(View v) {
	}
}
