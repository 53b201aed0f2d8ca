/*
 * Shows six splash frames in turn on a fixed timer, then opens either the camera screen or the
 * user guide and closes itself. A Timer fires every 260 ms on its own thread, and each tick posts
 * work to the UI thread. That work advances the shared frame counter and, at the end, cancels the
 * timer and picks the next screen from a saved first-run flag. onDestroy cancels the timer if it
 * is still running.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

	private ImageView iv_img;
	private int[] resources;
	private int current;
	private Timer timer;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_splash);
		iv_img = findImageView(R.id.iv_img);

		resources = new int[] { R.drawable.splash1, R.drawable.splash2, R.drawable.splash3, R.drawable.splash4,
				R.drawable.splash5, R.drawable.splash6 };

		timer = new Timer();

		// Cycles through the splash frames, then waits two more ticks before leaving
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ticks start at 0 ms and come 260 ms apart: splash1 shows at 0 ms and
						// splash6 at 1300 ms. current reaches 8 at 2080 ms, and the screen changes
						// then.
						if (current < 6) {
							iv_img.setImageResource(resources[current]);
						}

						if (current >= 8) {
							timer.cancel();
							// After this, onDestroy finds the timer null and skips a second
							// cancel.
							timer = null;
							if (SharedPreference.getBoolean(context, "isfirst")) {
								startActivity(new Intent(SplashActivity.this, CamreaActivity.class));
								finish();
							} else {
								startActivity(new Intent(SplashActivity.this, UserGuide.class));
								finish();
								SharedPreference.saveToSP(context, "isfirst", true);
							}

						} else {
							current++;
						}

					}
				});

			}
		}, 0, 260);

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** Leaving the splash early stops the frames, so no next screen opens. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void processClick(View v) {
	}

}
