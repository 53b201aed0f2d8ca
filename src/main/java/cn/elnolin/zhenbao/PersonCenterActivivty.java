/*
 * Profile screen that shows the saved avatar, name and masked phone, and lets the user change each
 * through sub-activities started for result. onActivityResult writes the returned values into the
 * in-memory userData and the views. Changing the avatar takes several steps: pick one photo, crop
 * it in ClipingActivity, and save the bitmap to a file on a worker thread. The file is then shown
 * and uploaded by requestUploadPic, which posts it with OkHttp on another thread and parses the
 * JSON reply itself. The queued-request callbacks only react to the REQUEST_SAVE_INFO and
 * REQUEST_UPLOAD_PIC ids.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

public class PersonCenterActivivty extends BaseActivity {
	/**
	 * startActivityForResult codes; each is distinct so onActivityResult can tell which screen
	 * answered.
	 */
	private final int REQUEST_CODE_ICON = 100;
	private final int REQUEST_CODE_NAME = 101;
	private final int REQUEST_CODE_EDIT_PIC = 105;
	private final int REQUEST_CODE_PSW = 106;
	private final int REQUEST_CODE_PHONE = 107;
	/**
	 * Request ids compared against tag.getReqId() in the response callbacks.
	 */
	private final int REQUEST_SAVE_INFO = 0;
	private final int REQUEST_UPLOAD_PIC = 1;
	private ImageView iv_icon;
	/**
	 * Loaded in initData and edited by onActivityResult; it is written back to SharedPreference
	 * only when a REQUEST_SAVE_INFO response succeeds.
	 */
	private LoginData userData;

	@Override
	protected void initView() {
		setContentView(R.layout.person_center_activivty);
		initTitleBar(getString(R.string.person_info), Constant.DEFAULT_LEFT_BACK, null);
		iv_icon = findImageView(R.id.iv_icon);
		findViewById(R.id.rela_icon).setOnClickListener(this);
		findViewById(R.id.rela_name).setOnClickListener(this);
		findViewById(R.id.rela_psw).setOnClickListener(this);
		findViewById(R.id.rela_phone).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		userData = SharedPreference.getUserData(context);
		showImage(userData.getUserportrait(), iv_icon,
				ImageUtils.getImageOptions(R.drawable.mmq_ic_weidenglu));
		setText(R.id.tv_name, userData.getUsername());
		// Masks the phone number only when it has more than 9 characters: "12345678901" becomes
		// "123" + "****" + "8901".
		if (!TextUtils.isEmpty(userData.getUserphone())
				&& userData.getUserphone().length() > 9) {
			setText(R.id.tv_phone, userData.getUserphone().substring(0, 3)
					+ "****" + userData.getUserphone().substring(7));
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.rela_phone:
			startActivityForResult(new Intent(context, UpdatePhoneActivity.class), REQUEST_CODE_PHONE);
			break;
		case R.id.rela_icon:
			// picsLimit 1 asks for a single photo; only the first entry of the returned "photos"
			// list is used.
			startActivityForResult(new Intent(context, PickNativePics.class).putExtra("picsLimit", 1), REQUEST_CODE_ICON);
			break;
		case R.id.rela_name:
			startActivityForResult(new Intent(context, UpdateNameActivity.class).putExtra("name", MyApplication.getInstance().getMemberName()), REQUEST_CODE_NAME);
			break;
		case R.id.rela_psw:
			startActivityForResult(new Intent(context, UpdatePswActivity.class), REQUEST_CODE_PSW);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent is ignored for every request code.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_CODE_PHONE:
				userData.setUserphone(data.getStringExtra("phone"));
				setText(R.id.tv_phone, userData.getUserphone().substring(0, 3) + "****" + userData.getUserphone().substring(7));
				break;
			case REQUEST_CODE_ICON:
				if (data.getStringArrayListExtra("photos") != null && data.getStringArrayListExtra("photos").size() > 0) {
					startActivityForResult(new Intent(this, ClipingActivity.class).putExtra("path", data.getStringArrayListExtra("photos").get(0)), REQUEST_CODE_EDIT_PIC);
				}
				break;
			case REQUEST_CODE_NAME:
				userData.setUsername(data.getStringExtra("name"));
				setText(R.id.tv_name, userData.getUsername());
				break;
			case REQUEST_CODE_EDIT_PIC:
				// RESULT_CLIP_OK goes on to save and upload. RESULT_PICK_AGAIN reopens the picker,
				// which leads back to REQUEST_CODE_ICON and then to cropping again.
				if (resultCode == ClipingActivity.RESULT_CLIP_OK) {
					// Decoding and saving run off the UI thread; the view update and the upload
					// are posted back with runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
							Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
							try {
								if (bitmap != null) {
									// 临时文件
									String headPicName = "clipingPic.jpg";
									final File file = ClipingActivity.saveFile(headPicName, bitmap, PersonCenterActivivty.this);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											
											ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), iv_icon);
											// 发送上传网络请求
											requestUploadPic(file);
										}
									});
								}
							} catch (IOException e) {
								// If saving fails, it is only logged, and no upload starts.
								e.printStackTrace();
							}
						}
					}).start();
				}else if(resultCode ==ClipingActivity.RESULT_PICK_AGAIN){
					startActivityForResult(new Intent(this, PickNativePics.class).putExtra("picsLimit", 1), REQUEST_CODE_ICON);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_SAVE_INFO:
			SharedPreference.saveUserData(context, userData);
			// The static flag on CamreaActivity is raised after a saved change; a successful
			// upload raises it as well.
			CamreaActivity.userInfoChange = true;
			showToast(getString(R.string.save_success));
			break;
		case REQUEST_UPLOAD_PIC:
			showToast(getString(R.string.save_icon_success));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_UPLOAD_PIC:
			showToast("上传头像失败");
			break;

		default:
			break;
		}
	}

	/**
	 * One client is shared by every sendPost call.
	 */
	private OkHttpClient client = new OkHttpClient();

	private void requestUploadPic(final File file) {
		// The bar is hidden from the worker thread's UI posts, once the reply has been handled or
		// after an IOException or JsonParseException.
		showProgressBar(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// sendPost blocks on the network, so it has to run on this worker thread and
					// not the main thread.
					result = sendPost(file);
					final JsonParser parser = new JsonParser();
					// The "error" marker from sendPost either fails to parse or is not an object,
					// and both paths end in the "上传失败" toast.
					final JsonElement jsonElement = parser.parse(result);
					if (jsonElement.isJsonObject()) {
						// A code of "1" counts as success, and the reply's userportrait URL is
						// stored under the "userportrait" key. Any other code shows the server's
						// message field.
						if (jsonElement.getAsJsonObject().get("code").getAsString().equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast("上传成功");
									String url = jsonElement.getAsJsonObject().get("userportrait").getAsString();
									SharedPreference.saveToSP(context, "userportrait", url);
									CamreaActivity.userInfoChange = true;
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(jsonElement.getAsJsonObject().get("message").getAsString());
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("上传失败");
							}
						});
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressBar(null);
						}
					});
				} catch (IOException | JsonParseException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressBar(null);
							showToast("上传失败");
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Builds a multipart form with a "uid" part holding the member id and a "file" part holding
	 * the image as octet-stream. The image is named after the current milliseconds plus ".jpg".
	 * Returns the response body on a successful status, and the string "error" when the call
	 * throws or the status is unsuccessful.
	 */
	public String sendPost(File mFile) throws IOException {

		MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

		RequestBody fileBody = RequestBody.create(MEDIA_TYPE_STREAM, mFile);
		String mFileName = System.currentTimeMillis() + ".jpg";
		RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"uid\""), RequestBody.create(null, MyApplication.getInstance().getMemberId()))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";filename=\"" + mFileName + "\""), fileBody).build();
		Request request = new Request.Builder().url(Constant.URL_BASE + "User/editUserPortrait/action/android/").post(requestBody).build();
		Response response = null;
		try {
			// An IOException from the call is logged here rather than thrown, leaving response
			// null so the caller gets "error".
			response = client.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body of a failed response is closed before "error" is returned, so its connection
		// resources are released.
		if (response != null && !response.isSuccessful()) {
			response.body().close();
		}
		return response == null ? "error" : response.isSuccessful() ? response.body().string() : "error";
	}
}
