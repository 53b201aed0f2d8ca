/*
 * Runs a camera screen that records video, takes pictures and reads codes, then looks a code up on
 * the server and opens an upload screen. onResume builds the native recorder on the holder's
 * surface or prepares it again, and onPause stops recording and releases it. Codes arrive live
 * through handleDecode, or from a picture that is taken, picked (request 100) or shot by the
 * system camera (request 101), which shibiePic scans with scanImage. Both paths call
 * requestGoodsInfo, and the isHandle and isDecoding flags allow one pending lookup until a
 * response handler clears them. TimerManager reports recording seconds to splashView, and a
 * finished encode opens the video upload screen.
 */
package com.example.camerajp.ui.camera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.GoodsDeatilData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.AppManager;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.SharedPreference;
import cn.elnolin.zhenbao.GoodsDetailActivity;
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

/**
 * Acts as its own decode view, picture callback and recorder listener, and as the ICameraView that
 * createActivityHolder hands to the holder.
 */
public class CamreaActivity2 extends BaseActivity<CameraActivityHolder> implements IDecodeView,
        ITakePictureCallBack, ICameraView, MediaRecorderBase.OnErrorListener, View.OnClickListener,
		MediaRecorderBase.OnPreparedListener, MediaRecorderBase.OnEncodeListener
{

	/**
	 * Set in createActivityHolder; setUserInfo and the user panel methods use its views.
	 */
	private CameraActivityHolder mCameraActivityHolder;
	private final static int STOP_RECORD = 12;
	// Only the first decoded result is handled until its lookup ends
	private boolean isHandle = true;
	/**
	 * Not read: onResume checks and clears CamreaActivity.userInfoChange instead.
	 */
	public static boolean userInfoChange = false;
	/**
	 * Code from the most recent requestGoodsInfo call, sent with the picture to UploadImgActivity
	 * after a successful lookup.
	 */
	private String code;
	/**
	 * 1 while a first back press is within its two-second window, so the next press exits;
	 * otherwise 0.
	 */
	private int mBackKeyPressedTimes = 0;

	/**
	 * Builds the holder and registers this activity as its camera view. The TimerManager made here
	 * starts its one-second Timer at once, but it counts nothing until startRecord calls start.
	 */
	public CameraActivityHolder createActivityHolder()
	{
		mCameraActivityHolder = new CameraActivityHolder(this);
		mCameraActivityHolder.setICameraView(this);
		// Passed twice: as the activity whose UI thread runs each tick, and as the view whose
		// splashView receives the count.
		mTimerManager = new TimerManager(this, this);
		return mCameraActivityHolder;
	}
	@Override
	protected void initView()
	{

	}
	@Override
	protected void initData()
	{

	}
	@Override
	protected void processClick(View v)
	{

	}
	/**
	 * Result of the last successful lookup; lookDetails reads its id.
	 */
	private GoodsDeatilData goodsDeatilData;
	private TimerManager mTimerManager;

	/**
	 * Created by the first onResume and kept across pauses; later resumes only prepare it again.
	 */
	private   MediaRecorderNativeCode mMediaRecorder;
	private MediaObject mMediaObject;

	private volatile boolean mReleased;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		findViewById(R.id.rela_ziliao).setOnClickListener(this);
		findViewById(R.id.rela_record).setOnClickListener(this);
		findViewById(R.id.rela_message).setOnClickListener(this);
		findViewById(R.id.rela_setting).setOnClickListener(this);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.iv_icon).setOnClickListener(this);
		setUserInfo();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Freeing before initialising pairs with the free in onPause, so each resume sets the
		// parser up anew.
		UtilityAdapter.freeFilterParser();
		UtilityAdapter.initFilterParser();
		if (mMediaRecorder == null)
		{
			initMediaRecorder();
		}
		else
		{
			mMediaRecorder.prepare();
		}
		// The flag lives on CamreaActivity; clearing it after the refresh keeps later resumes from
		// redrawing the same info.
		if(CamreaActivity.userInfoChange) {
			setUserInfo();
			CamreaActivity.userInfoChange = false;
		}
	}

	/**
	 * When signed in, hides the login button and shows the avatar and member name; the avatar
	 * loads from the stored userportrait value, with a default drawable. When signed out, shows
	 * only the login button.
	 */
	private void setUserInfo()
	{
		if(MyApplication.getInstance().isUserLogin())
		{
			findViewById(R.id.bt_login).setVisibility(View.GONE);
			mCameraActivityHolder.iv_icon.setVisibility(View.VISIBLE);
			mCameraActivityHolder.tv_name.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(SharedPreference.getString(this, "userportrait"),
					mCameraActivityHolder.iv_icon, ImageUtils.getImageOptions(R.drawable.mmq_ic_weidenglu));
			mCameraActivityHolder.tv_name.setText(MyApplication.getInstance().getMemberName());
		}
		else
		{
			findViewById(R.id.bt_login).setVisibility(View.VISIBLE);
			// The listener is attached only here, because the button is shown only while signed
			// out.
			findViewById(R.id.bt_login).setOnClickListener(this);
			mCameraActivityHolder.iv_icon.setVisibility(View.GONE);
			mCameraActivityHolder.tv_name.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stopping first also cancels the recording timer and resets the shown time before the
		// recorder is released.
		stopRecord();
		UtilityAdapter.freeFilterParser();
		if (!mReleased)
		{
			if (mMediaRecorder != null)
			{
				mMediaRecorder.release();
			}
		}
		mReleased = false;
	}


	/**
	 * Resets and starts the second counter, then begins a recording part; the capture handler gets
	 * this activity only when a part was started.
	 */
	@Override
	public void startRecord()
	{
		System.out.println("start===");
		if (mMediaRecorder != null)
		{
			mTimerManager.start();
			MediaObject.MediaPart part = mMediaRecorder.startRecord();
			if (part != null)
			{
				mMediaRecorder.initCaptureActivityHandler(this);
			}
		}
	}

	/**
	 * Also runs on every onPause, whether or not a recording is in progress. Cancelling the
	 * TimerManager timer here means the next start must create a new one, which start does through
	 * init.
	 */
	@Override
	public void stopRecord()
	{
		if (mMediaRecorder != null)
		{
			mMediaRecorder.stopRecord();

			mTimerManager.onDestory();
			this.getActivityHolder().setTime(0);
		}
	}

	/**
	 * Needs the recorder built in onResume; progress, errors and completion come back through the
	 * onEncode callbacks.
	 */
	@Override
	public void startEncoding()
	{
		mMediaRecorder.startEncoding();
	}

	/**
	 * Creates the video cache folder if it is missing, then points the output at a folder named by
	 * the current milliseconds; for example, key 12345 gives the cache path followed by 12345.
	 */
	private void initMediaRecorder()
	{
		mMediaRecorder = new MediaRecorderNativeCode(this);
		// No handler at first; startRecord, reOpenScan and the picture and encode callbacks pass
		// this activity later.
		mMediaRecorder.initCaptureActivityHandler(null);
		mMediaRecorder.setOnErrorListener(this);

		mMediaRecorder.setOnEncodeListener(this);
		mMediaRecorder.setITakePictureCallBack(this);
		File f = new File(VCamera.getVideoCachePath());
		if (!FileUtils.checkFile(f))
		{
			f.mkdirs();
		}
		String key = String.valueOf(System.currentTimeMillis());
		mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
		mMediaRecorder.setSurfaceHolder(getActivityHolder().mSurfaceView.getHolder());
		mMediaRecorder.prepare();
	}

	public void onEncodeStart(){

	}

	public void onEncodeProgress(int progress){
		System.out.println("\u8fdb\u5ea6"+progress);
	}

	public void onEncodeError(){
		ToastUtils.showToast("\u7f16\u7801\u5931\u8d25");
	}



	public void onPrepared()
	{

	}

	/**
	 * The profile, record, message and settings rows open their screen when signed in and the
	 * login screen otherwise. The avatar needs no login check because setUserInfo shows it only
	 * when signed in.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_icon:
			jumpToNextActivity(PersonCenterActivivty.class, true);
			break;
		case R.id.bt_back:
			back();
			break;
		case R.id.bt_login:
			jumpToNextActivity(LoginActivity.class, true);
			break;
			case R.id.rela_ziliao:
				if(MyApplication.getInstance().isUserLogin())
				{
					startActivity(new Intent(this,PersonCenterActivivty.class));
				}else
				{
					jumpToNextActivity(LoginActivity.class, false);
				}


				break;
			case R.id.rela_record:
				if(MyApplication.getInstance().isUserLogin())
				{
					startActivity(new Intent(this,MyRecordActivity.class));
				}else
				{
					jumpToNextActivity(LoginActivity.class, false);
				}
				break;
			case R.id.rela_message:
				if(MyApplication.getInstance().isUserLogin())
				{
					startActivity(new Intent(this,MessageActivity.class));
				}else
				{
					jumpToNextActivity(LoginActivity.class, false);
				}
				break;
			case R.id.rela_setting:
				if(MyApplication.getInstance().isUserLogin())
				{
					startActivity(new Intent(this,SettingActivity.class));
				}else
				{
					jumpToNextActivity(LoginActivity.class, false);
				}
				break;
		default:
			break;
		}
	}

	@Override
	public void onVideoError(int what, int extra)
	{

	}

	@Override
	public void onAudioError(int what, String message)
	{

	}

	/**
	 * The progress bar shown here is hidden again in onPictureTaken; without a recorder, nothing
	 * happens.
	 */
	@Override
	public void takePicture()
	{
		if (mMediaRecorder != null)
		{
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			mMediaRecorder.takePicture();
		}
	}

	/**
	 * Writes a JPEG at quality 80 named by current milliseconds, e.g. "12345.jpg", replacing any
	 * file of that name and creating the folder if it is missing. The path is returned even if
	 * writing threw.
	 */
	public String saveBitmap(Bitmap bitmap) {
		// Two saves in the same millisecond share a name, so the later one replaces the earlier.
		String fileName = System.currentTimeMillis() + ".jpg";
		File saveFile = new File(getPicSavePath(), fileName);
		if (saveFile.exists())
		{
			saveFile.delete();
		}
		saveFile.getParentFile().mkdirs();
		try
		{
			FileOutputStream fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return saveFile.getAbsolutePath();
	}

	/**
	 * Returns DCIM plus /ZBrCamera/. When DeviceUtils.isZte() is true and DCIM does not exist,
	 * /sdcard/ in its path becomes /sdcard-ext/; for example, /sdcard/DCIM gives
	 * /sdcard-ext/DCIM/ZBrCamera/.
	 */
	private String getPicSavePath() {
		File dcim = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		String recorderPath = "";
		if (DeviceUtils.isZte()) {
			if (dcim.exists()) {
				recorderPath = dcim + "/ZBrCamera/";
			} else {
				recorderPath = dcim.getPath().replace("/sdcard/",
						"/sdcard-ext/")
						+ "/ZBrCamera/";
			}
		} else {
			recorderPath = dcim + "/ZBrCamera/";
		}
		return recorderPath;
	}

	/**
	 * Empty file that selectPicFromCamera asks the system camera to fill; onActivityResult scans
	 * it for request 101.
	 */
	private File mPhotoFile;
	/**
	 * Picture whose code is being looked up; a non-empty value makes a successful lookup open the
	 * image upload screen.
	 */
	private String imgPath;

	public Handler getHandler()
	{
		return mMediaRecorder.getCaptureActivityHandler();
	}


	/**
	 * Called by TimerManager on the UI thread with elapsed seconds; stopRecord resets the shown
	 * value to 0.
	 */
	@Override
	public void splashView(long time)
	{
		this.getActivityHolder().setTime(time);
	}


	/**
	 * Hides the progress bar even for empty data. Otherwise it saves the picture as a JPEG, scans
	 * the saved file and gives the capture handler this activity again.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{

		findViewById(R.id.progressBar).setVisibility(View.GONE);
		if (data != null && data.length > 0)
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			imgPath = saveBitmap(bitmap);
			shibiePic(imgPath);
			mMediaRecorder.initCaptureActivityHandler(this);
		}

	}

	/**
	 * mMediaObject is the one set up in initMediaRecorder; its temporary video path goes to the
	 * upload screen.
	 */
	@Override
	public void onEncodeComplete()
	{
		System.out.println(mMediaObject.getDuration() + "\u7f16\u7801\u6210\u529f" + mMediaObject.getOutputTempVideoPath());
		saveMediaObject(mMediaObject);
		mMediaRecorder.initCaptureActivityHandler(this);
		startActivity(new Intent(this, UploadVideoActivity.class).putExtra("path", mMediaObject.getOutputTempVideoPath()));
	}

	/**
	 * Synchronized so that concurrent results cannot both pass the isHandle check. Only the first
	 * one starts a lookup; its response lets the next one start another.
	 */
	@Override
	public synchronized void handleDecode(Result result, Bitmap barcode)
	{
		String resultString = result.getText();
		if (isHandle)
		{
			isHandle = false;
			System.out.println("handleDecode");
			showToast("\u6b63\u5728\u8bc6\u522b\u3002\u3002\u3002");
			requestGoodsInfo(resultString);
		}
	}

	@Override
	public void recordListener()
	{
		if(!MyApplication.getInstance().isUserLogin())
		{
			jumpToNextActivity(LoginActivity.class, false);
		}else
		{
			startActivity(new Intent(this,MyRecordActivity.class));
		}
	}

	/**
	 * Opens the picker limited to one picture; onActivityResult handles request 100.
	 */
	@Override
	public void lookCamera()
	{
		 startActivityForResult(new Intent(CamreaActivity2.this,PickNativePics.class).putExtra("picsLimit", 1),100);
		 overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * True while the user panel is shown; search and message ignore taps then, and back presses
	 * hide the panel first.
	 */
	private boolean isShowUser;

	@Override
	public void serarch()
	{
		if(!isShowUser)
		jumpToNextActivity(SearchActivity.class, true);
	}

	@Override
	public void goMessage()
	{
		if(!isShowUser)
		jumpToNextActivity(XiaoxieActivity.class, true);
	}

	@Override
	public void lookDetails()
	{
		startActivity(
				new Intent(this, GoodsDetailActivity.class).putExtra("id", goodsDeatilData.getId()));

	}

	@Override
	public void reOpenScan()
	{
		if(mMediaRecorder!= null)
		mMediaRecorder.initCaptureActivityHandler(this);
	}

	/**
	 * True from requestGoodsInfo until a lookup response arrives; while it is set, no new request
	 * is sent.
	 */
	private boolean isDecoding;

	private TranslateAnimation endAnimation;

	private TranslateAnimation startAnimation;

	/**
	 * Slides the panel in over 300 ms, from one own width to the left (-1 to 0 of its width). The
	 * animation is built once and reused; a call while the panel is shown does nothing.
	 */
	@Override
	public void goToUserView()
	{
		if(!isShowUser)
		{
			isShowUser = true;
			if(startAnimation == null)
			{
				startAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				startAnimation.setDuration(300);
			}
			mCameraActivityHolder.view_user.setVisibility(View.VISIBLE);
			mCameraActivityHolder.view_user.startAnimation(startAnimation);
		}
	}



	/**
	 * With the panel open, back hides it. Otherwise the first press shows a toast, and a second
	 * press within two seconds finishes every activity via AppManager before the default handling.
	 */
	@Override
	public void onBackPressed()
	{
		if (isShowUser) {
			hideUser();
		} else {
			if (mBackKeyPressedTimes == 0) {
				ToastUtils.showToast(getString(R.string.exit_app));
				mBackKeyPressedTimes = 1;
				// Reset the exit confirmation after two seconds
				new Thread() {
					public void run() {
						try {
							Thread.sleep(2 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							// In finally, so the counter resets even if the sleep is interrupted.
							mBackKeyPressedTimes = 0;
						}
					}

				}.start();
			} else {
				AppManager.getInstance().finishAllActivity();
				super.onBackPressed();
			}
		}

	}

	/**
	 * Slides the panel from 0 to -1 of its width in 300 ms and hides it when the animation ends.
	 * isShowUser clears at once, so the panel counts as hidden while it is still sliding out.
	 */
	private void hideUser()
	{
		if(endAnimation == null)
		{
			endAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			endAnimation.setDuration(300);
			endAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}
				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
				@Override
				public void onAnimationEnd(Animation animation)
				{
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
	public void back()
	{
		hideUser();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void jumpToNextActivity(Class<?> clazz, boolean isFinish)
	{
		startActivity(new Intent(this, clazz));
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * Returns null for an empty path, a file that is no image, or when no code is found. Bounds
	 * are read first so the real decode can shrink the image. For example, a 3000 px tall image
	 * gives sampleSize 3000 / 200 = 15. Heights under 200 give 0, which is raised to 1.
	 */
	public Result scanImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			// Read the bounds first, then downsample to roughly 200px height
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this returns no bitmap and only fills outHeight.
			Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			int sampleSize = (int) (options.outHeight / (float) 200);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			scanBitmap = BitmapFactory.decodeFile(path, options);
			if (scanBitmap == null)
				return null;
			// Turns the bitmap into a black-and-white image that MultiFormatReader checks against
			// the code formats it supports.
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			MultiFormatReader reader = new MultiFormatReader();
			try
			{
				return reader.decode(binaryBitmap, hints);
			} catch (NotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Needs external storage. Creates an empty file named by the current milliseconds under
	 * external storage, then asks the system camera to write into it and answer with request 101.
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			ToastUtils.showToast(getResources().getString(R.string.sd_card_does_not_exist));
			return;
		}
		String local_file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mamhao/";
		File f = new File(local_file);
		if (!f.exists()) {
			f.mkdirs();
		}
		local_file = f.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
		mPhotoFile = new File(local_file);
		if (!mPhotoFile.exists()) {
			try {
				mPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile)), 101);
	}

	/**
	 * Request 100 scans the first picked path. Request 101 is scanned unless it was cancelled; the
	 * file was created beforehand, so it exists even if the camera wrote nothing, and shibiePic
	 * then takes its failure path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100)
		{
			if (data == null || data.getStringArrayListExtra("photos") == null)
				return;
			String filePath = data.getStringArrayListExtra("photos").get(0);
			shibiePic(filePath);
		}
		if (requestCode == 101 && resultCode != RESULT_CANCELED)
		{
			if (mPhotoFile != null && mPhotoFile.exists())
			{
				shibiePic(mPhotoFile.getAbsolutePath());
			}
		}
	}

	/**
	 * A failed scan clears imgPath and reopens live scanning. A found code starts a lookup only if
	 * no earlier result is still being looked up.
	 */
	private void shibiePic(String filePath)
	{
		// Set before scanning so that a successful lookup knows which picture to upload.
		imgPath = filePath;
		Result result = scanImage(imgPath);
		if (result == null || TextUtils.isEmpty(result.getText()))
		{
			imgPath = "";
			showToast("\u672a\u8bc6\u522b\u5230\u6709\u6548\u4fe1\u606f");
			reOpenScan();
		}
		else
		{
			String resultString = result.getText();
			System.out.println("resultString==" + resultString);
			// Unlike handleDecode, this also checks isDecoding, so a code found while a lookup is
			// pending starts no request.
			if (isHandle && !isDecoding)
			{
				isHandle = false;
				showToast("\u6b63\u5728\u8bc6\u522b\u3002\u3002\u3002");
				requestGoodsInfo(resultString);
			}
		}
	}

	private final int REQUEST_GOODS_DATAS = 0x00;

	/**
	 * Sends the code with the member id to User/searchProduct; the result arrives in
	 * onResponseSuccess or onResponseFailure under REQUEST_GOODS_DATAS.
	 */
	private void requestGoodsInfo(String code)
	{
		this.code = code;
		if (!isDecoding)
		{
			showProgressBar(null);
			BeanRequest<GoodsDeatilData, DefaultMamahaoServerError> req = new BeanRequest<>(context,
					"User/searchProduct", this,
					GoodsDeatilData.class);
			req.setIsCode(false);
			req.setParam("uid", MyApplication.getInstance().getMemberId());
			req.setParam("code", code);
			addRequestQueue(req, REQUEST_GOODS_DATAS);
		}
		// Set after the check, so a call while a lookup is pending only replaces code and sends
		// nothing.
		isDecoding = true;
	}

	/**
	 * Clearing both flags lets the next code start a lookup.
	 */
	@Override
	protected void onResponseSuccess(ReqTag tag, Object data)
	{
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId())
		{
			case REQUEST_GOODS_DATAS:
				isDecoding = false;
				isHandle = true;
				goodsDeatilData = (GoodsDeatilData) data;
				// The upload screen opens only when imgPath is non-empty, and gets the picture
				// path together with the looked-up code. Emptying imgPath keeps a later live-scan
				// hit from opening it again with this picture.
				if (!TextUtils.isEmpty(imgPath))
				{
					startActivity(
							new Intent(CamreaActivity2.this, UploadImgActivity.class).putExtra("path", imgPath)
									.putExtra("code", code));
					imgPath = "";
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError)
	{
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId())
		{
			case REQUEST_GOODS_DATAS:
				// Clearing isDecoding, setting isHandle again and reopening the scan lets the
				// next code start a new lookup; emptying imgPath keeps that lookup from opening
				// the upload screen with this picture.
				isDecoding = false;
				isHandle = true;
				imgPath = "";
				showToast("\u672a\u8bc6\u522b\u51fa\u6709\u6548\u4fe1\u606f");
				reOpenScan();
				break;

			default:
				break;
		}
	}




}
