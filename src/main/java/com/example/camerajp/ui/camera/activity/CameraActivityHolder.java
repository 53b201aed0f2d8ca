/*
 * Builds the camera screen and routes its taps to an ICameraView set through setICameraView. Most
 * taps need a logged-in user and otherwise open LoginActivity without doing the action. A
 * horizontal strip holds photo mode (1) and video mode (2). onScrollChanged stores the strip's
 * offset, and when scrolling stops the strip snaps to one mode. The shutter takes a picture or
 * starts and stops recording, depending on the mode. When the viewfinder group reports a location
 * change, the details overlay is reset.
 */
package com.example.camerajp.ui.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvemex.purchase.base.MyApplication;
import cn.elnolin.zhenbao.LoginActivity;
import cn.elnolin.zhenbao.R;

import com.example.camerajp.base.BaseActivity;
import com.example.camerajp.base.BaseActivityHolder;
import com.example.camerajp.ui.view.MyHorizontalScrollView;
import com.example.camerajp.ui.view.XJGroupHelp;
import com.example.camerajp.ui.view.XJGroupView;
import com.example.camerajp.util.Util;

public class CameraActivityHolder extends BaseActivityHolder implements XJGroupHelp.KuangLocationChange, View.OnClickListener, MyHorizontalScrollView.ScrollViewListener {

	public SurfaceView mSurfaceView;
	public ImageView mRecordController;
	public TextView tvStop;
	public TextView tvCamera;
	public TextView tvTime;
	public ImageView ivUser;
	public ImageView ivMessage;

	public LinearLayout lilTop;

	/**
	 * Half of the screen width minus 211dp, set by initViewWidth; onScrollChanged also uses it as
	 * the snap threshold.
	 */
	private int itemViewWidth;

	private MyHorizontalScrollView hsView;
	private View viewOne;
	private View viewTwo;
	private View viewThree;

	/**
	 * 1 is photo mode and 2 is video mode. This initializer runs after initView, so it holds 1
	 * until a changeMode call.
	 */
	private int mode = 1;

	private ICameraView mICameraView;

	public CameraActivityHolder(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public void initView(BaseActivity baseActivity) {
		setContentView(R.layout.activity_camera);

		mSurfaceView = (SurfaceView) findViewById(R.id.record_preview);
		mRecordController = (ImageView) findViewById(R.id.record_controller);
		tvStop = (TextView) findViewById(R.id.tv_stop);
		tvCamera = (TextView) findViewById(R.id.tv_camera);
		ivUser = (ImageView) findViewById(R.id.iv_user);
		ivMessage = (ImageView) findViewById(R.id.iv_message);
		ivUser.setOnClickListener(this);
		look_details = (FrameLayout) findViewById(R.id.look_details);
		ivMessage.setOnClickListener(this);
		look_details.setOnClickListener(this);

		findViewById(R.id.tv_search).setOnClickListener(this);
		findViewById(R.id.iv_camera).setOnClickListener(this);
		findViewById(R.id.iv_vedio).setOnClickListener(this);

		tvCamera.setOnClickListener(this);
		mRecordController.setOnClickListener(this);

		tvStop.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tv_time);

		viewOne = findViewById(R.id.view_one);
		viewTwo = findViewById(R.id.view_two);
		viewThree = findViewById(R.id.view_three);
		lilTop = (LinearLayout) findViewById(R.id.lil_top);

		hsView = (MyHorizontalScrollView) findViewById(R.id.hs_view);

		xv_kuang = (XJGroupView) findViewById(R.id.xv_kuang);
		xv_kuang.setKuangLocationChange(this);

		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		view_user = findViewById(R.id.view_user);

		// All three strip items get the same width, so itemViewWidth is the same after each call.
		initViewWidth(viewOne);
		initViewWidth(viewTwo);
		initViewWidth(viewThree);
		hsView.setScrollViewListener(this);
	}

	private void initViewWidth(View view) {
		// If 211dp came to 633px on a 1080px-wide screen, each item would be (1080 - 633) / 2 =
		// 223px, since integer division drops the remainder.
		int remainingWidth = Util.getScreenWidth(getActivity()) - Util.dip2px(getActivity(), 211);
		itemViewWidth = remainingWidth / 2;
		int itemWidth = (remainingWidth / 2);
		// Each item fills the row height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
	}

	public void setICameraView(ICameraView iCameraView) {
		mICameraView = iCameraView;
	}

	/**
	 * Only the shutter flips this, and only in mode 2, so every second tap stops the recording.
	 */
	private boolean isRecording = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_details:
			// On a failed login check, the login screen opens and the tap returns without calling
			// mICameraView.
			if (!MyApplication.getInstance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			mICameraView.lookDetails();
			break;
		case R.id.iv_camera:
			if (!MyApplication.getInstance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			changeMode(1);
			break;
		case R.id.iv_vedio:
			if (!MyApplication.getInstance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			changeMode(2);
			break;
		case R.id.tv_camera:
			if (!MyApplication.getInstance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			mICameraView.lookCamera();
			break;
		case R.id.record_controller:
			if (!MyApplication.getInstance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			// Only this case checks mICameraView for null. The other cases assume setICameraView
			// has already been called.
			if (mode == 1) {
				if (mICameraView != null) {
					mICameraView.takePicture();
				}
			} else if (mode == 2) {
				if (mICameraView != null) {
					if (!isRecording) {
						Log.e("http", "开始录制视频");
						mICameraView.startRecord();
						isRecording = true;
					} else {
						Log.e("http", "停止录制视频");
						// The flag is cleared first. startEncoding is then called after stopRecord
						// has returned.
						isRecording = false;
						mICameraView.stopRecord();
						mICameraView.startEncoding();
					}
				}
			}
			break;
		case R.id.tv_stop:
			if (!MyApplication.getInstance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			mICameraView.recordListener();
			break;
		// The user and search buttons skip the login check.
		case R.id.iv_user:
			mICameraView.goToUserView();
			break;
		case R.id.tv_search:
			mICameraView.serarch();
			break;
		case R.id.iv_message:
			if (!MyApplication.getInstance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			mICameraView.goMessage();
			break;
		default:
			break;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Scales by display density and adds 0.5 before truncating, which rounds to nearest. For
		// example, 35dp at density 2.75 gives 96.25 + 0.5 = 96.75, which truncates to 96px.
		return (int) (dpValue * scale + 0.5f);
	}

	public void showImage(Bitmap bitmap) {
	}

	@Override
	public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType) {
		// Only the IDLE scroll state snaps. With itemViewWidth 223 and 35dp at 105px, the
		// threshold is 328, so an offset of 400 picks video and 300 picks photo.
		if (scrollType == MyHorizontalScrollView.ScrollType.IDLE) {
			if (x > itemViewWidth + Util.dip2px(getActivity(), 35)) {
				changeMode(2);
			} else {
				changeMode(1);
			}
		}
	}

	/**
	 * 1:相机模式 2:视频模式
	 */
	private void changeMode(int changeMode) {
		// The new mode is stored at once, while the view changes are posted to the UI thread. Any
		// value other than 2 is stored as given but gets the photo layout.
		mode = changeMode;
		if (mode == 2) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// HorizontalScrollView clamps scrollTo to its largest offset, so 1000 scrolls
					// to the right end of a narrower strip. The top bar is shown only in video
					// mode.
					hsView.scrollTo(1000, 0);
					lilTop.setVisibility(View.VISIBLE);
				}
			});
		} else {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hsView.fullScroll(View.FOCUS_LEFT);
					lilTop.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Keeps the latest horizontal offset for the IDLE check in the other onScrollChanged.
		this.x = x;
	}

	private int x;

	// 取景框
	private XJGroupView xv_kuang;
	// 头像
	public ImageView iv_icon;
	// 名称
	public TextView tv_name;
	// 详情布局
	public FrameLayout look_details;
	// 用户布局
	public View view_user;

	public void setTime(long time) {
		// The time is in seconds, with each part zero-padded to two digits. For example, 3725
		// gives second 5, minute 62 % 60 = 2 and hour 1, which prints "01:02:05". Hours above 99
		// print more digits.
		if (0 == time) {
			tvTime.setText("00:00:00");
		} else {
			long second = time % 60;
			long minute = time / 60 % 60;
			long hour = time / 60 / 60;
			String numSecond;
			String numMinute;
			String numHour;

			if (second > 9) {
				numSecond = second + "";
			} else {
				numSecond = "0" + second;
			}

			if (minute > 9) {
				numMinute = minute + "";
			} else {
				numMinute = "0" + minute;
			}

			if (hour > 9) {
				numHour = hour + "";
			} else {
				numHour = "0" + hour;
			}

			tvTime.setText(numHour + ":" + numMinute + ":" + numSecond);
		}
	}

	/**
	 * 变换位置
	 */
	@Override
	public void changeLocation() {
		// A non-null tag on look_details marks the details overlay as shown. Moving the viewfinder
		// hides the overlay, clears the tag, turns the frame red and restarts scanning. With a
		// null tag nothing happens.
		if (look_details.getTag() != null) {
			look_details.setVisibility(View.GONE);
			look_details.setTag(null);
			xv_kuang.setKuangColor(Color.RED);
			mICameraView.reOpenScan();
		}
	}

	/**
	 * 启动无效动画
	 */
	public void noInvadvleAnim() {
		// Runs the viewfinder animation in red.
		startAnim(Color.RED);
	}

	/**
	 * Passes the color on to the viewfinder group's own animation.
	 */
	public void startAnim(int color) {
		xv_kuang.startAnim(color);
	}
}
