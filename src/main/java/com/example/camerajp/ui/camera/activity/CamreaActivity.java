/*
 * Runs a camera screen that records short videos, takes stills and turns a still or a picked
 * gallery image into a product lookup. The holder and timer are built in createActivityHolder; the
 * holder calls back through ICameraView methods such as startRecord, takePicture and goToUserView,
 * and the native recorder reports pictures, encoding and live barcode decodes through the listener
 * interfaces. A taken picture is decoded, saved as JPEG under DCIM and handed to shibiePic, which
 * sends a barcode text to the "User/searchProduct" request; success opens UploadImgActivity with
 * the image path and code. The recorder is created on the first onResume, prepared again on later
 * ones and released in onPause. A sliding user panel and a two-press back exit sit on top.
 */
package com.example.camerajp.ui.camera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.IndexDialog;
import cn.norvemex.purchase.domain.GoodsDeatilData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.AppManager;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.SharedPreference;
import cn.elnolin.zhenbao.LoginActivity;
import cn.elnolin.zhenbao.MessageActivity;
import cn.elnolin.zhenbao.MyRecordActivity;
import cn.elnolin.zhenbao.PersonCenterActivivty;
import cn.elnolin.zhenbao.PickNativePics;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.SearchActivity;
import cn.elnolin.zhenbao.SettingActivity;
import cn.elnolin.zhenbao.UploadImgActivity;
import cn.elnolin.zhenbao.UploadVideoActivity;
import cn.elnolin.zhenbao.XiaoxieActivity;
import cn.elnolin.zhenbao.mipca.MipcaActivityCapture;
import cn.elnolin.zhenbao.mipca.RGBLuminanceSource;

import com.example.camerajp.base.BaseActivity;
import com.example.camerajp.util.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yixia.camera.ITakePictureCallBack;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNativeCode;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.zxing.decoding.IDecodeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class CamreaActivity extends BaseActivity<CameraActivityHolder> implements IDecodeView, ITakePictureCallBack, ICameraView, MediaRecorderBase.OnErrorListener, View.OnClickListener, MediaRecorderBase.OnPreparedListener, MediaRecorderBase.OnEncodeListener{

	/**
	 * Static, so it is shared by every instance; onResume re-runs setUserInfo when it is true and
	 * then resets it to false.
	 */
	public static boolean userInfoChange = false;
	
	/**
	 * Filled by handleDecode from the recorder's live decoding, and used by shibiePic as the
	 * fallback when the still image itself yields no barcode.
	 */
	private String scanCode; //扫码结果
	
	private CameraActivityHolder mCameraActivityHolder;
	/**
	 * Set by onPictureTaken or shibiePic and emptied when recognition fails; onResponseSuccess
	 * opens the upload screen only while it is non-empty.
	 */
	private String imgPath; //拍照图片地址
	/**
	 * Blocks a second takePicture while one is in progress; it is cleared only when no picture
	 * data arrives, recognition fails or the goods request returns.
	 */
	private boolean isCameraing =  false;
	private static final int STOP_RECORD = 12;// 关闭录制
    
    /**
     * Started by startRecord and torn down by stopRecord.
     */
    private TimerManager mTimerManager;
	
    /** MediaRecorder */
    private MediaRecorderNativeCode mMediaRecorder;
    /**MediaObject*/
    private MediaObject mMediaObject;
    
    /**
     * onPause releases the recorder only while this is false, then sets it back to false.
     */
    private volatile boolean mReleased;

    /**
     * Wires this activity into the holder as its ICameraView and builds the timer with this
     * activity as both of its arguments.
     */
    @Override
	public CameraActivityHolder createActivityHolder() {
		mCameraActivityHolder = new CameraActivityHolder(this);
		mCameraActivityHolder.setICameraView(this);
		mTimerManager = new TimerManager(this,this);
		return mCameraActivityHolder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The panel rows, the back button and the avatar all route to onClick; the login button is
		// hooked separately in setUserInfo.
		findViewById(R.id.rela_ziliao).setOnClickListener(this);
		findViewById(R.id.rela_record).setOnClickListener(this);
		findViewById(R.id.rela_message).setOnClickListener(this);
		findViewById(R.id.rela_setting).setOnClickListener(this);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.iv_icon).setOnClickListener(this);
		setUserInfo();
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Freeing before initialising gives each resume a fresh filter parser; onPause frees it
		// again.
		UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        // The first resume builds the whole recorder; later resumes only call prepare, since
        // onPause released it.
        if(mMediaRecorder==null) {
        	initMediaRecorder();
        } else {
        	mMediaRecorder.prepare();
        }
        if(userInfoChange) {
        	setUserInfo();
        	userInfoChange =  false;
        }
	}
	
	/**
	 * When logged in, hides the login button, shows the avatar loaded from the "userportrait"
	 * preference with a placeholder, and shows the member name; otherwise shows and hooks the
	 * login button and hides both.
	 */
	private void setUserInfo() {
		if(MyApplication.getInstance().isUserLogin()) {
			findViewById(R.id.bt_login).setVisibility(View.GONE);
			mCameraActivityHolder.iv_icon.setVisibility(View.VISIBLE);
			mCameraActivityHolder.tv_name.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(SharedPreference.getString(this, "userportrait"), mCameraActivityHolder.iv_icon,ImageUtils.getImageOptions(R.drawable.mmq_ic_weidenglu));
			mCameraActivityHolder.tv_name.setText(MyApplication.getInstance().getMemberName());
		} else {
			findViewById(R.id.bt_login).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_login).setOnClickListener(this);
			mCameraActivityHolder.iv_icon.setVisibility(View.GONE);
			mCameraActivityHolder.tv_name.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:
			jumpToNextActivity(PersonCenterActivivty.class, true);
			break;
		case R.id.bt_back:
			hideUser();
			break;
		case R.id.bt_login:
			jumpToNextActivity(LoginActivity.class, true);
			break;
		case R.id.rela_ziliao:
			// Each panel row needs a logged-in user; otherwise it opens LoginActivity and returns
			// without opening the row's screen.
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
    			return;
    		}
			startActivity(new Intent(this,PersonCenterActivivty.class));
			break;
		case R.id.rela_record:
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
    			return;
    		}
			startActivity(new Intent(this,MyRecordActivity.class));
			break;
		case R.id.rela_message:
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
    			return;
    		}
			startActivity(new Intent(this,MessageActivity.class));
			break;
		case R.id.rela_setting:
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
    			return;
    		}
			startActivity(new Intent(this,SettingActivity.class));
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Recording is stopped before the release so the timer is torn down and the shown time
		// reset to 0 first.
		stopRecord();
		 UtilityAdapter.freeFilterParser();
	        if (!mReleased && mMediaRecorder!=null) {
	        	mMediaRecorder.release();
	        }
	        mReleased = false;
	}

    @Override
    public void startRecord() {
        if (mMediaRecorder != null) {
            mTimerManager.start();
            MediaObject.MediaPart part = mMediaRecorder.startRecord();
            if(part != null) {
            	mMediaRecorder.initCaptureActivityHandler(null);
            } 
        }
    }

    @Override
    public void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
            mTimerManager.onDestory();
            getActivityHolder().setTime(0L);
        }
    }

    @Override
    public void startEncoding() {
        mMediaRecorder.startEncoding();
    }
    
    /**
     * 初始化拍摄SDK
     */
    private void initMediaRecorder() {
    	// This activity is registered as decode view, error, encode and picture callback before
    	// the output is set up.
    	mMediaRecorder = new MediaRecorderNativeCode(this);
        mMediaRecorder.initCaptureActivityHandler(this);
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnEncodeListener(this);
        mMediaRecorder.setITakePictureCallBack(this);
        final File fileVideo = new File(VCamera.getVideoCachePath());
        if (!FileUtils.checkFile(fileVideo)){
        	fileVideo.mkdirs();
        }
        /**创建视频临时数据*/
        String key = String.valueOf(System.currentTimeMillis());
        // The same millisecond key names the media object and its folder, e.g. key "123" gives
        // VCamera.getVideoCachePath() + "123".
        mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
        mMediaRecorder.setSurfaceHolder(getActivityHolder().mSurfaceView.getHolder());
        mMediaRecorder.prepare();
    }

	@Override
	public void onEncodeStart() {
		
	}

	@Override
	public void onEncodeProgress(int progress) {
		
	}

	@Override
	public void onEncodeError() {
		// Of all the recorder callbacks here, only an encoding failure is shown to the user.
		ToastUtils.showToast("编码失败");
	}

	@Override
	public void onPrepared() {
		
	}

	@Override
	public void onVideoError(int what, int extra) {
		
	}

	@Override
	public void onAudioError(int what, String message) {
		
	}

	@Override
	public void takePicture() {
		if(mMediaRecorder!=null && !isCameraing) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			isCameraing = true;
			mMediaRecorder.takePicture();
		}
	}
	
	/**
	 * Names the file after the current time in milliseconds, saved as JPEG at quality 70, creating
	 * the folder if it is missing. Write errors are only printed and the path is returned either way.
	 */
	public String saveBitmap(Bitmap bitmap) {
	    String fileName = System.currentTimeMillis() +".jpg";
	    File file = new File(getPicSavePath(), fileName);
	    // An existing file with the same name is removed so the JPEG is written fresh.
	    if(file.exists()){
	    	file.delete();
	    }
	    file.getParentFile().mkdirs();
	    FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return file.getAbsolutePath();
	}
	
	/**
	 * Normally DCIM + "/ZBrCamera/"; when DeviceUtils.isZte() holds and DCIM does not exist,
	 * "/sdcard/" in its path is swapped for "/sdcard-ext/", e.g. "/sdcard/DCIM" becomes
	 * "/sdcard-ext/DCIM/ZBrCamera/". The trailing slash is part of the result.
	 */
	private String getPicSavePath() {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String path;
		if (DeviceUtils.isZte()) {
			if (dcim.exists()) {
				path = dcim + "/ZBrCamera/";
			} else {
				path = dcim.getPath().replace("/sdcard/",
						"/sdcard-ext/") + "/ZBrCamera/";
			}
		} else {
			path = dcim + "/ZBrCamera/";
		}
		return path;
	}

	@Override
	public Handler getHandler() {
		return mMediaRecorder.getCaptureActivityHandler();
	}

	@Override
	public void splashView(long time) {
		getActivityHolder().setTime(time);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		if(data != null && data.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			imgPath = saveBitmap(bitmap);
			shibiePic(imgPath);
		} else {
			isCameraing = false;
		}
	}
	
	@Override
	public void onEncodeComplete() {
		saveMediaObject(mMediaObject);
		mMediaRecorder.initCaptureActivityHandler(this);
		startActivity(new Intent(this,UploadVideoActivity.class).putExtra("path", mMediaObject.getOutputTempVideoPath()));
	}
	
	@Override
	public synchronized void handleDecode(Result result, Bitmap barcode) {
		scanCode = result.getText();
	}
	@Override
	public void lookCamera() {
		jumpToNextActivity(MipcaActivityCapture.class, true);
	}

	@Override
	public void lookDetails() {
		
	}

	@Override
	public void reOpenScan() {
		
	}

	@Override
	public void serarch() {
		if(!isShowUser)
		jumpToNextActivity(SearchActivity.class, true);
	}

	@Override
	public void goMessage() {
		if(!isShowUser)
		jumpToNextActivity(XiaoxieActivity.class, true);
	}
	
	/**
	 * True from goToUserView until hideUser; while true, search and message are blocked and back
	 * closes the panel.
	 */
	private boolean isShowUser;
	private TranslateAnimation startAnimation;
	private TranslateAnimation endAnimation;
	@Override
	public void goToUserView() {
		if(!isShowUser){
			isShowUser = true;
			if(startAnimation==null){
				startAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
				startAnimation.setDuration(300);
			} 
			mCameraActivityHolder.view_user.setVisibility(View.VISIBLE);
			mCameraActivityHolder.view_user.startAnimation(startAnimation);
		}
	}

	/**
	 * Holds 0 or 1. The first back press shows a toast, sets it to 1 and starts a thread that
	 * resets it to 0 after 2000 ms; a second press within that time finishes all activities. E.g.
	 * presses at 0 s and 1.5 s exit, presses at 0 s and 2.5 s only toast twice.
	 */
	private int mBackKeyPressedTimes = 0;
	@Override
	public void onBackPressed() {
		if(isShowUser){
			hideUser();
		} else {
			if (0 == mBackKeyPressedTimes) {

				showToast(getString(R.string.exit_app));
				mBackKeyPressedTimes = 1;

				// 启动计时线程， 2秒之内再按一次返回键则退出
				Thread thread = new Thread() {

					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							mBackKeyPressedTimes = 0;
						}
					}
				};

				thread.start();
			} else {
				AppManager.getInstance().finishAllActivity();
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Slides the panel from its place to one width left over 300 ms; the view is hidden only in
	 * onAnimationEnd so it stays visible while moving, whereas isShowUser is cleared at once.
	 */
	private void hideUser() {
		if(endAnimation == null) {
			endAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
			endAnimation.setDuration(300);
			endAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mCameraActivityHolder.view_user.clearAnimation();
					mCameraActivityHolder.view_user.clearFocus();
					mCameraActivityHolder.view_user.setVisibility(View.GONE);
				}
			});
		}
		mCameraActivityHolder.view_user.startAnimation(endAnimation);
		isShowUser = false;
	}
	
	@Override
	public void back() {
		hideUser();
	}
	

	@Override
	public void jumpToNextActivity(Class<?> clazz, boolean isFinish) {
		startActivity(new Intent(this, clazz));
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && data != null){
			if(data.getStringArrayListExtra("photos")!=null){
				shibiePic(data.getStringArrayListExtra("photos").get(0));
			}
		}
	}
	
	
	/**
	 * Returns null when the file does not exist; otherwise decodes it full size in RGB_565 with
	 * purgeable input.
	 */
	private Bitmap getBitmap(String filePath){
		Bitmap bitmap = null;
		File fileSrc = new File(filePath);
		if(fileSrc != null && fileSrc.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			bitmap = BitmapFactory.decodeFile(filePath, options);
		}
		return bitmap;
	}
	
	/**
	 * Tries three cases in order: barcode text read from the image, then the last live scanCode,
	 * then failure, which clears isCameraing and imgPath, shows a toast and calls reOpenScan.
	 */
	private void shibiePic(String path) {
		imgPath = path;
		Result res = scanImage(imgPath);
		if (res != null && !TextUtils.isEmpty(res.getText())) {
			String result = res.getText();
			showToast("正在识别。。。");
			requestGoodsInfo(result);
			
    	} else if(!TextUtils.isEmpty(scanCode)){
    		showToast("正在识别。。。");
    		requestGoodsInfo(scanCode);
    	} else {
    		isCameraing = false;
    		imgPath = "";
    		showToast("未识别到有效信息");
    		reOpenScan();
    	}
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void processClick(View v) {
		
	}
	
	private String code;
	private final int REQUEST_GOODS_DATAS=0;
	/**
	 * The code is stored so onResponseSuccess can forward it; uid and code are sent, and the
	 * REQUEST_GOODS_DATAS tag is how both response handlers pick out this request.
	 */
	private void requestGoodsInfo(String code) {
		this.code = code;
		showProgressBar(null);  
        final BeanRequest<GoodsDeatilData, DefaultMamahaoServerError> req = new BeanRequest<GoodsDeatilData, DefaultMamahaoServerError>(context, "User/searchProduct", this,GoodsDeatilData.class);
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
			isCameraing = false;
			if(!TextUtils.isEmpty(imgPath)){
				startActivity(new Intent(this, UploadImgActivity.class).putExtra("path", imgPath).putExtra("code", code));
			}
			break;
		}
	}
	
	@Override
	protected void onResponseFailure(ReqTag tag,MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_GOODS_DATAS:
			isCameraing = false;
			showToast("未识别出有效信息");
			reOpenScan();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns null for an empty path or when ZXing finds no barcode, after printing the
	 * NotFoundException.
	 */
	public Result scanImage(String path) {
		Result result = null;
		if (!TextUtils.isEmpty(path)) {

			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight.
			options.inJustDecodeBounds = true; // 先获取原大小
			Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false; // 获取新的大小
			int sampleSize = (int) (options.outHeight / (float) 200);
			// A sample size of 4 quarters each side before scanning, e.g. 4000x3000 is decoded as
			// 1000x750.
			options.inSampleSize = 4;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			scanBitmap = BitmapFactory.decodeFile(path, options);

			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			MultiFormatReader multiFormatReader = new MultiFormatReader();

			try {
				result = multiFormatReader.decode(binaryBitmap, hints);
			} catch (NotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void recordListener() {
		new IndexDialog(context, new IndexDialog.OnIndexDialogClickListener() {
			@Override
			public void onIndexDialogClick(IndexDialog.IndexType indexType) {
				switch (indexType) {
				case BtnRecord:
					jumpToNextActivity(MyRecordActivity.class,true);
					break;
				case BtnPhotos:
					startActivityForResult(new Intent(CamreaActivity.this,PickNativePics.class).putExtra("picsLimit",1),100);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				default:
					break;
				}
			}
		}).show();
	}
}
