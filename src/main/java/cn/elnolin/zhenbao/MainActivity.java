/*
 * Home screen with three main buttons and a view_user panel that slides in from the left. The
 * isShowUser flag tracks the panel: button1 opens it, while bt_back and the back key close it
 * through hideUser; button2 and button3 act only while it is closed. setUserInfo switches between
 * the avatar and name and the login button, and onResume reruns it when
 * CamreaActivity.userInfoChange is set. The profile, record, message and setting rows send
 * logged-out users to LoginActivity.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.utils.AppManager;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

public class MainActivity extends BaseActivity {
	/**
	 * Each animation is built on first use and then reused.
	 */
	private TranslateAnimation startAnimation,endAnimation;
	private boolean isShowUser;
	private View view_user;
	private ImageView iv_icon;
	private TextView tv_name;
	/**
	 * 0 means the next back press only warns; 1 means a press inside the two-second window exits.
	 * The timer thread resets it.
	 */
	private int mBackKeyPressedTimes = 0;
	/**
	 * Not read: onResume checks and clears CamreaActivity.userInfoChange, which login and profile
	 * edits set.
	 */
	public static boolean userInfoChange = false;//个人资料发生改变
	@Override
	protected void initView() {
		setContentView(R.layout.activity_main);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		view_user = findViewById(R.id.view_user);
		
		iv_icon = findImageView(R.id.iv_icon);
		tv_name = findTextView(R.id.tv_name);
		
		findViewById(R.id.bt_back).setOnClickListener(this);
		iv_icon.setOnClickListener(this);
		findViewById(R.id.rela_ziliao).setOnClickListener(this);
		findViewById(R.id.rela_record).setOnClickListener(this);
		findViewById(R.id.rela_message).setOnClickListener(this);
		findViewById(R.id.rela_setting).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setUserInfo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the flag is set, then clears it so the next resume does not reload
		// again.
		if(CamreaActivity.userInfoChange){
			setUserInfo();
			CamreaActivity.userInfoChange = false;
		}
	}
	
	private void setUserInfo() {
		if(MyApplication.getInstance().isUserLogin()){
			findViewById(R.id.bt_login).setVisibility(View.GONE);
			iv_icon.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
			
			showImage(SharedPreference.getString(context,"userportrait"), iv_icon, ImageUtils.getImageOptions(R.drawable.mmq_ic_weidenglu));
			tv_name.setText(MyApplication.getInstance().getMemberName());
		}else{
			findViewById(R.id.bt_login).setVisibility(View.VISIBLE);
			// The listener is attached only in this branch, where the button is visible.
			findViewById(R.id.bt_login).setOnClickListener(this);
			iv_icon.setVisibility(View.GONE);
			tv_name.setVisibility(View.GONE);
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		 case R.id.iv_icon:
			 jumpToNextActivity(PersonCenterActivivty.class, false);
			break;
		
		case R.id.bt_back:
			hideUser();
			break;
			
		
		case R.id.button1:
			if(!isShowUser){
				isShowUser = true;
				if(startAnimation == null){
					 // X runs from -1 to 0 of the view's own width, so the panel moves from just
					 // off the left edge into place over 300 ms.
					 startAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
					 startAnimation.setDuration(300);
				}
				view_user.setVisibility(View.VISIBLE);
				view_user.startAnimation(startAnimation);
			}
			break;
		case R.id.button2:
			// Ignored while the panel is open.
			if(!isShowUser){
				jumpToNextActivity(SearchActivity.class, false);
			}
			break;
		case R.id.button3:
			if(!isShowUser){
				jumpToNextActivity(XiaoxieActivity.class, false);
			}
			break;
		
		case R.id.bt_login:
			jumpToNextActivity(LoginActivity.class, false);
			break;
		case R.id.rela_ziliao:
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
			}else{
				startActivity(new Intent(context, PersonCenterActivivty.class));
			}
			break;
		case R.id.rela_record:
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
			}else{
				startActivity(new Intent(context, MyRecordActivity.class));
			}
			break;
		case R.id.rela_message:
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
			}else{
				startActivity(new Intent(context, MessageActivity.class));
			}
			break;
		case R.id.rela_setting:
			if(!MyApplication.getInstance().isUserLogin()){
				jumpToNextActivity(LoginActivity.class, false);
			}else{
				startActivity(new Intent(context, SettingActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	private void hideUser() {
		if(endAnimation == null){
			// The reverse slide: X runs from 0 to -1 of the view's width, ending just off the left
			// edge.
			endAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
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
					// The view becomes GONE only when the slide-out ends, so it stays drawn while
					// moving and does not reappear in place once the animation stops.
					view_user.clearAnimation();
					view_user.clearFocus();
					view_user.setVisibility(View.GONE);
				}
			});
		}
		view_user.startAnimation(endAnimation);
		// The flag clears at once, so button2 and button3 work again even during the slide-out.
		isShowUser = false;
	}

	@Override
	public void onBackPressed() {
		if(isShowUser){
			hideUser();
		}else{
			// Example: a press at 0 s shows the exit toast. Another press at 1.5 s finishes every
			// activity through AppManager, while one at 2.5 s only warns again.
			if (mBackKeyPressedTimes == 0) {
				showToast(getString(R.string.exit_app));
				mBackKeyPressedTimes = 1;
				new Thread() {
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							mBackKeyPressedTimes = 0;
						}
					};
				}.start();
			} else {
				AppManager.getInstance().finishAllActivity();
				super.onBackPressed();
			}
		}
	}
}
