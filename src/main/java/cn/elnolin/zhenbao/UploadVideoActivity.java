/*
 * Lets the user name and describe a local video file passed in as the "path" extra, shows its size
 * and a first-frame thumbnail, and uploads it in two steps. On confirm, after a login check and
 * non-empty title and description checks, the file is posted as multipart form data on a
 * background thread with OkHttp. The JSON reply's data.id is stored in videoId on the UI thread. A
 * second request then goes through the app's request queue, carrying that id with the trimmed
 * title and description. When it succeeds the user is sent to MyRecordActivity, so the edit
 * request depends on a successful file upload first.
 */
package cn.elnolin.zhenbao;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileSizeUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

public class UploadVideoActivity extends BaseActivity {

    /**
     * Local file path read from the "path" intent extra in initView; it feeds the size label, the
     * thumbnail and the upload.
     */
    private String path;
    /**
     * Request id for the metadata request, so onResponseSuccess can tell its reply apart.
     */
    private final int REQUEST_INFO = 1;
    /**
     * One OkHttp client shared by every sendPost call made from this activity.
     */
    private final OkHttpClient client = new OkHttpClient();
    @Override
    protected void initView() {
        setContentView(R.layout.activity_upload_video);

        initTitleBar("完善视频信息", Constant.DEFAULT_LEFT_BACK, null);

        findViewById(R.id.bt_ok).setOnClickListener(this);

        path=getIntentExtra("path");

        setText(R.id.tv_size, FileSizeUtil.getAutoFileOrFilesSize(path));

        findImageView(R.id.iv_img).setImageBitmap(getVideoThumbnail(path));
    }

    @SuppressLint("NewApi")
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An unusable path makes setDataSource throw IllegalArgumentException, caught below,
            // and the method returns null.
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Failures in release are caught separately so the method still returns whatever
                // bitmap it got.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // Without a login, LoginActivity opens and nothing is uploaded.
                if(!MyApplication.getInstance().isUserLogin()){
                    jumpToNextActivity(LoginActivity.class, false);
                    return;
                }
                CharSequence title=findTextView(R.id.tv_title).getText();
                // TextUtils.isEmpty is true for null or zero length, so a title made only of
                // spaces passes here even though requestUpload later sends it trimmed.
                if(TextUtils.isEmpty(title)){
                    showToast("请为视频取一个名字");
                    return;
                }
                CharSequence desc=findTextView(R.id.tv_desc).getText();
                if(TextUtils.isEmpty(desc)){
                    showToast("请描述一下这个视频");
                    return;
                }

                // Starts step one; step two, requestUpload, runs only after the server returns an
                // id.
                requestUploadPic(new File(path));

                break;
        }
    }

    /**
     * Id from the file upload reply, written on the UI thread and read by requestUpload.
     */
    String videoId;
    /**
     * Step two: sends videoId with the trimmed title and description to "User/uploadEdit" through
     * the shared request queue under REQUEST_INFO, with a ReqTag built with handleSimpleRes(true).
     * The reply arrives in onResponseSuccess.
     */
    private void requestUpload(){
        showProgressBar(null);

        JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context,  "User/uploadEdit",this);

        req.setParam("id",videoId);
        req.setParam("title", findTextView(R.id.tv_title).getText().toString().trim());
        req.setParam("desc", findTextView(R.id.tv_desc).getText().toString().trim());

        addRequestQueue(req, REQUEST_INFO,new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        // Only REQUEST_INFO is handled: a success toast, then MyRecordActivity opens.
        switch (tag.getReqId()) {
            case REQUEST_INFO:
                showToast("上传成功");
                jumpToNextActivity(MyRecordActivity.class, true);
                break;
        }
    }

    /**
     * Runs the blocking sendPost on a new thread and posts every UI change back with
     * runOnUiThread. A reply counts as success only when it is a JSON object whose "code" reads as
     * "1"; then data.id becomes videoId and requestUpload starts. Any other shape shows an "upload
     * failed" toast. IOException or JsonParseException hides the progress bar and shows the same
     * toast.
     */
    private void requestUploadPic(final File file) {
        showProgressBar(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String postResult = null;
                try {
                    postResult = sendPost(file);
                    JsonParser jsonParser = new JsonParser();
                    // On transport or HTTP failure sendPost returns the text "error". That is not
                    // a JSON object, so it ends in the failure toast or in the parse exception
                    // handler.
                    final JsonElement jsonElement = jsonParser.parse(postResult);
                    if (jsonElement.isJsonObject()) {
                        if (jsonElement.getAsJsonObject().get("code").getAsString().equals("1")) {
                            UploadVideoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs on the UI thread, so videoId is set and
                                        // requestUpload touches views on the main thread. A
                                        // missing "data" or "id" throws here and is reported as a
                                        // failed upload.
                                        videoId=jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("id").getAsString();
                                        requestUpload();
                                    } catch (Exception e) {
                                        showToast("上传失败");
                                    }
                                }
                            });
                        } else {
                            UploadVideoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("上传失败");
                                }
                            });
                        }
                    } else {
                        UploadVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("上传失败");
                            }
                        });
                    }
                    // Posted after the result runnable, so it runs after it in the UI thread
                    // queue; it hides the progress bar on every path that did not throw.
                    UploadVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar(null);
                        }
                    });

                }catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    UploadVideoActivity.this.runOnUiThread(new Runnable() {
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
     * Builds a multipart form with two parts. The "uid" part holds the member id as text. The
     * "upload" part holds the raw file bytes as application/octet-stream. It then posts
     * synchronously to URL_BASE + "User/upload/action/android/". It returns the body text for a
     * 2xx reply; otherwise it returns "error", including when execute throws, since that
     * IOException is caught here.
     */
    public String sendPost(File mFile) throws IOException {

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), mFile);
        // The full absolute path, not only the file name, is put in the part's filename attribute.
        String fileName = mFile.getAbsolutePath();
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"uid\""),RequestBody.create(null, MyApplication.getInstance().getMemberId()))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"upload\";filename=\""+fileName+"\""), fileBody)
                .build();

        Request request = new Request.Builder()
                .url(Constant.URL_BASE + "User/upload/action/android/")
                .post(requestBody)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                // The body is closed on a non-2xx reply so its connection is released even though
                // the content is not read.
                response.body().close();
                return "error";
            }
        } else {
            return "error";
        }
    }
}
