/*
 * Shows the picture from the "path" extra with a ClipFrameView on top that darkens everything
 * outside a centred square, and returns that square as JPEG bytes. initData decodes the picture
 * into the bitmap field and passes its size to the frame view, which works out the square again in
 * each onDraw. processClick either cuts the same centred square from the bitmap through clip() or
 * returns the pick-again code. The frame matches the cut only while the picture is shown fitCenter
 * over the same bounds as the frame view.
 */
package cn.elnolin.zhenbao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.BitmapUtils;
import cn.norvemex.purchase.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：显示 "path" 的图片，上面是正方形裁剪框。确定返回 123 和 "bitmap"（裁剪后的 JPEG），重新选择返回 321。
 */
public class ClipingActivity extends BaseActivity {

	/**
	 * Custom result codes that differ from the platform's RESULT_OK (-1) and RESULT_CANCELED (0),
	 * so the caller can tell a confirm, a re-pick and a back press apart.
	 */
	static final int RESULT_CLIP_OK = 123;
	static final int RESULT_PICK_AGAIN = 321;
	// 裁剪结果的最大边长，保证 Intent 里的数据不会太大
	private static final int MAX_CLIP_SIZE = 400;

	private ImageView iv_pic;
	private ClipFrameView view_clip;
	/**
	 * Stays null when the extra is missing or the file can't be decoded, which is why the confirm
	 * button checks it before clipping.
	 */
	private Bitmap bitmap;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_cliping);
		initTitleBar("裁剪图片", Constant.DEFAULT_LEFT_BACK, null);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		view_clip = (ClipFrameView) findViewById(R.id.view_clip);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_again).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		String path = getIntentExtra("path");
		bitmap = path == null ? null : BitmapUtils.getImage(path);
		if (bitmap == null) {
			showToast("图片无法打开，请重新选择");
			return;
		}
		iv_pic.setImageBitmap(bitmap);
		view_clip.setImageSize(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			if (bitmap == null) {
				showToast("图片无法打开，请重新选择");
				return;
			}
			setResult(RESULT_CLIP_OK, new Intent().putExtra("bitmap", clip(bitmap)));
			finish();
			break;
		case R.id.bt_again:
			// The caller reads the Intent before checking the code, so an empty one is returned.
			setResult(RESULT_PICK_AGAIN, new Intent());
			finish();
			break;
		}
	}

	/**
	 * The frame is the centred square of the shown picture, so the clip is the bitmap's centred
	 * square, scaled down to at most MAX_CLIP_SIZE and encoded as JPEG.
	 */
	private byte[] clip(Bitmap src) {
		// Worked example: a 1200x800 picture gives side 800, x 200 and y 0, and that 800x800
		// square is then scaled to 400x400; a 300x500 picture gives a 300x300 square at y 100 that
		// is kept at its size.
		int side = Math.min(src.getWidth(), src.getHeight());
		int x = (src.getWidth() - side) / 2;
		int y = (src.getHeight() - side) / 2;
		Bitmap square = Bitmap.createBitmap(src, x, y, side, side);
		if (side > MAX_CLIP_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_CLIP_SIZE, MAX_CLIP_SIZE, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Writes the bitmap as JPEG into the app's picture folder and returns the file.
	 */
	public static File saveFile(String name, Bitmap bitmap, Context ctx) throws IOException {
		// getExternalFilesDir returns null when shared storage is unavailable, so the picture then
		// goes to an "images" folder under the internal files directory.
		File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(ctx.getFilesDir(), "images");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// The finally block closes the stream even when compress or flush throws; an existing file
		// with the same name is overwritten.
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * 裁剪框：在按 fitCenter 显示的图片上画出居中的正方形，框外变暗。
	 */
	public static class ClipFrameView extends View {

		private final Paint maskPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int imageWidth;
		private int imageHeight;

		public ClipFrameView(Context context, AttributeSet attrs) {
			super(context, attrs);
			maskPaint.setColor(0x99000000);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}

		public void setImageSize(int width, int height) {
			imageWidth = width;
			imageHeight = height;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Nothing is drawn until setImageSize has supplied a size and the view has been laid
			// out, which also covers a picture that failed to load.
			if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
				return;
			}
			// Where fitCenter puts the picture, then the centred square of it.
			float scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
			float side = Math.min(imageWidth, imageHeight) * scale;
			float left = (getWidth() - side) / 2;
			float top = (getHeight() - side) / 2;
			RectF frame = new RectF(left, top, left + side, top + side);

			// The top and bottom bands span the full width, while the side bands stay between
			// frame.top and frame.bottom, so no area is darkened twice.
			canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
			canvas.drawRect(frame, framePaint);
		}
	}
}
