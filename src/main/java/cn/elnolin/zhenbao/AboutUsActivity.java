/*
 * Shows the About screen: the installed version, phone, Weibo and WeChat entries, and a version
 * check against the server endpoint "User/checkversion". initData starts the request, and
 * onResponseSuccess stores the parsed UpdateVersion and labels the check row. Tapping that row
 * either shows a toast that the app is current or opens alertUpdate. Accepting the dialog
 * downloads the package on a worker thread, checks it with matchesInstalledPackage, and posts
 * INSTALL or FAIL_DOWNLOAD to handler, so install runs on the main thread. The file field carries
 * the downloaded package from that thread to install.
 */
package cn.elnolin.zhenbao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.dialog.WeiboDialog;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.DownloadHelper;

import java.io.File;
import java.util.Arrays;

public class AboutUsActivity extends BaseActivity {
	private final int REQUEST_VERSION = 1;
	private final int ALERT_UPDATE = 0;
	
	private ProgressDialog progressDialog;
	private File file;
	/**
	 * Starts as an empty instance from initData and is replaced by the parsed response. Until
	 * then, or if the request fails, appversion stays unset, so processClick reports the app as
	 * current instead of opening the dialog.
	 */
	private UpdateVersion updateVersion;
	
	private final int CONN_ERROR = 1;
	private final int INSTALL = 2;
	private final int FAIL_DOWNLOAD = 3;
	

	/**
	 * Created on the main thread, so handleMessage runs there. The download thread uses it to hand
	 * back its result, because toasts and starting the installer happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONN_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			case INSTALL:
				install();
				break;
			case FAIL_DOWNLOAD:
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about_us);
		initTitleBar(getString(R.string.about_us), Constant.DEFAULT_LEFT_BACK, null);
	}

	@Override
	protected void initData() {
		findTextView(R.id.tv_version).setText("V"+CommonUtils.getAppVersion(this));
		findViewById(R.id.rela_check_version).setOnClickListener(this);
		findViewById(R.id.rela_phone).setOnClickListener(this);
		findViewById(R.id.rela_weibo).setOnClickListener(this);
		findViewById(R.id.rela_weixin).setOnClickListener(this);
		
		// Created before the request, so a tap on the check row before any response, or after a
		// failure, reads an object rather than null.
		updateVersion = new UpdateVersion();
		requestVersion();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.rela_check_version:
			// Two cases give the same toast: no server version is known yet, or the server version
			// equals the installed one. Any other difference opens the update dialog, because
			// plain string equality is used; for example, installed "1.2" against server "1.1"
			// also opens it.
			if(TextUtils.isEmpty(updateVersion.appversion)){
				showToast(getString(R.string.already_new));
			}else if(CommonUtils.getAppVersion(context).equals(updateVersion.getApp_version())){
				showToast(getString(R.string.already_new));
			}else{
				alertUpdate(updateVersion.getDescription(),updateVersion.getDownloadurl());
			}
			break;
		case R.id.rela_phone:
			CommonUtils.readyCall(context, "01000000000");
			break;
		case R.id.rela_weibo:
			new WeiboDialog(context,0).show();
			break;
		case R.id.rela_weixin:
			new WeiboDialog(context,1).show();
			break;
		}
	}
	

	private void requestVersion() {
		showProgressBar(null);

		// Sends no parameters. The reply is parsed into UpdateVersion and delivered to
		// onResponseSuccess under REQUEST_VERSION.
		BeanRequest<UpdateVersion, DefaultMamahaoServerError> req = new BeanRequest<UpdateVersion, DefaultMamahaoServerError>(
				context, "User/checkversion", this,UpdateVersion.class);
		addRequestQueue(req, REQUEST_VERSION);
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object obj) {
		super.onResponseSuccess(tag, obj);
		switch (tag.getReqId()) {
		case REQUEST_VERSION:
			// Replaces the placeholder. The label shows "最新版本" on an exact string match; otherwise
			// it shows "V" plus the server version, so server "2.1" gives "V2.1".
			updateVersion = (UpdateVersion)obj;
			if(CommonUtils.getAppVersion(context).equals(updateVersion.appversion)){
				setText(R.id.tv_check_version, "最新版本");
			}else{
				setText(R.id.tv_check_version, "V"+updateVersion.appversion);
			}
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag,MamaHaoServerError errorCode, AbstractRequest.MamaHaoError erroe) {
		super.onResponseFailure(tag, errorCode, erroe);
		switch (tag.getReqId()) {
		case REQUEST_VERSION:
			// A failure shows the same up-to-date toast, and updateVersion keeps the empty
			// instance.
			showToast(getString(R.string.already_new));
			break;
		}
	}
	
	
	protected void alertUpdate(String msg,final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Because the dialog cannot be cancelled and the negative button is added only when
		// isforceupdate is not "1", a forced update leaves 更新 as the only way out.
		builder.setTitle("版本更新").setMessage(msg)
				.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each tap creates its own message, which the worker thread fills in before
				// sending.
				final Message msg = new Message();

				progressDialog = new ProgressDialog(AboutUsActivity.this);
				progressDialog.setTitle("正在下载");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();

				new Thread() {
					public void run() {
						DownloadHelper downloadHelper = new DownloadHelper();
						// Blocks this worker thread until the download ends. A null result counts
						// as a failed download.
						file = downloadHelper.downloadNewVersion(url, progressDialog);
						progressDialog.dismiss();

						// The package goes to install only if it exists and passes
						// matchesInstalledPackage; otherwise FAIL_DOWNLOAD shows a toast.
						if (file == null || !matchesInstalledPackage(file)) {
							msg.what = FAIL_DOWNLOAD;
							handler.sendMessage(msg);
						} else {
							msg.what = INSTALL;
							handler.sendMessage(msg);
						}
					};
				}.start();

			}
		});
		
		if(!updateVersion.getIsforceupdate().equals("1")){
			// Its listener does nothing beyond the dialog's default dismiss.
			builder.setNegativeButton("下次", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Accepts the archive only when it reads as a package with at least one signature, carries
	 * this app's package name, and has a signature array equal to the installed app's, element by
	 * element and in order. An unreadable file, another package name, or the app's own info not
	 * being found all give false.
	 */
	private boolean matchesInstalledPackage(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void install() {
		// Hands the file to the system installer through an ACTION_VIEW intent with the APK MIME
		// type. It is reached only through handler after the checks pass, so file is set by then.
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * Bean filled by BeanRequest. An isforceupdate value of "1" means a forced update in
	 * alertUpdate. getApp_version returns the same appversion field that onResponseSuccess reads
	 * directly.
	 */
	public class UpdateVersion{
		private String appversion;
		private String description;
		private String downloadurl;
		private String isforceupdate;
		public String getApp_version() {
			return appversion;
		}
		public void setApp_version(String app_version) {
			this.appversion = app_version;
		}
		public String getDownloadurl() {
			return downloadurl;
		}
		public void setDownloadurl(String downloadurl) {
			this.downloadurl = downloadurl;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getIsforceupdate() {
			return isforceupdate;
		}
		public void setIsforceupdate(String isforceupdate) {
			this.isforceupdate = isforceupdate;
		}
	}
}
