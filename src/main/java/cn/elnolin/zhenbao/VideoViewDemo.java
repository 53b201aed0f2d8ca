/*
 * Plays the video at the "path" extra under the "title" extra, with a MediaController for play,
 * pause and seeking. Playback starts in initData, pauses in onPause and is stopped in onDestroy.
 */
package cn.elnolin.zhenbao;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;

/**
 * 播放视频："path" 为视频地址，"title" 为标题。
 */
public class VideoViewDemo extends BaseActivity {

	private VideoView video_view;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_video_view);
		initTitleBar(getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);
		video_view = (VideoView) findViewById(R.id.video_view);
	}

	@Override
	protected void initData() {
		MediaController controller = new MediaController(this);
		// The controller pops up anchored to the video view.
		controller.setAnchorView(video_view);
		video_view.setMediaController(controller);
		video_view.setVideoURI(Uri.parse(getIntentExtra("path")));
		video_view.requestFocus();
		video_view.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		video_view.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and frees the player when the screen goes away.
		video_view.stopPlayback();
	}

	@Override
	protected void processClick(View v) {
	}
}
