/*
 * Collects photos plus the time and place of both the photo and the purchase, uploads them as one
 * multipart form, then opens the goods detail for the returned id. On start it asks AMap for a
 * network location to fill the photo address and keeps the progress bar up until the first
 * callback. ShowNativePics owns the photo list: its last entry is never uploaded, and clicking
 * that grid position opens PickNativePics for more. Submit checks the four time and place fields
 * and recompresses the chosen photos in PhotoAsyncTask. requestUploadPic then runs sendPost on a
 * worker thread and hands the JSON reply back to the UI thread.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.utils.BitmapUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.DateTimePickDialogUtil;
import cn.norvemex.purchase.utils.FileUtils;
import cn.norvemex.purchase.utils.ShowNativePics;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadImgActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Holds photoPaths and lastPostion, which the grid click handler and submit both read; created
     * in initPicImgs and given a new list through resetPhotos in onActivityResult.
     */
    private ShowNativePics showNativePics;
    /**
     * Upper bound on photos; the picker is opened with whatever remains of it.
     */
    private int picsLimit = 9;
    private EditText tv_buytime;
    private EditText tv_pictime;

    /**
     * Non-null only until the first location callback or onDestroy, whichever comes first; both
     * release it and set it to null.
     */
    private LocationManagerProxy mLocationManagerProxy;
    private GridView photos_gridview;
    /**
     * Optional photo path from the launching intent; when non-empty it is passed to
     * ShowNativePics.
     */
    private String path;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_upload_img);
        initTitleBar("图片辨识",Constant.DEFAULT_LEFT_BACK,"提交");
        bt_title_right.setTextColor(Color.parseColor("#f4d623"));
        // The progress bar stays up until the first fix, good or not, arrives in onLocationChanged.
        showProgressBar(null);
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        // Listens on the "lbs" provider with GPS switched off below; the callback removes the
        // listener after its first call, so at most one result is used.
        mLocationManagerProxy.requestLocationData("lbs", -1, 50, this);
        mLocationManagerProxy.setGpsEnable(false);

        findViewById(R.id.iv_time).setOnClickListener(this);
        findViewById(R.id.iv_pic_time).setOnClickListener(this);
        tv_buytime = (EditText) findViewById(R.id.tv_buytime);
        tv_pictime = (EditText) findViewById(R.id.tv_pictime);
        photos_gridview = (GridView) findViewById(R.id.photos_gridview);

        path = getIntentExtra("path");
        initPicImgs();
    }

    private void initPicImgs() {
        if(!TextUtils.isEmpty(path)){
            showNativePics = new ShowNativePics(this,photos_gridview,picsLimit,path);
        }else{
            showNativePics = new ShowNativePics(this,photos_gridview,picsLimit);
        }
        photos_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reacts only to the last grid position and only when lastPostion is not -1. The
                // limit is what's left of picsLimit: with 4 entries in photoPaths (3 uploadable),
                // it asks for 9 - 4 + 1 = 6 more.
                if(position==showNativePics.photoPaths.size()-1 && showNativePics.lastPostion!=-1){
                    getNativePics(picsLimit-showNativePics.photoPaths.size()+1);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }
    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.bt_title_right:
                // Fields are checked in a fixed order: photo time, photo place, purchase time,
                // purchase place. The first empty one shows its toast and stops the submit.
                CharSequence pictime = tv_pictime.getText();
                if (TextUtils.isEmpty(pictime)) {
                    showToast("请选择拍照时间");
                    return;
                }
                CharSequence picaddr = findTextView(R.id.tv_picaddr).getText();
                if (TextUtils.isEmpty(picaddr)) {
                    showToast("请选择拍照地点");
                    return;
                }
                CharSequence buytime = tv_buytime.getText();
                if (TextUtils.isEmpty(buytime)) {
                    showToast("请选择购买时间");
                    return;
                }
                CharSequence buyaddr = findTextView(R.id.tv_buyaddr).getText();
                if (TextUtils.isEmpty(buyaddr)) {
                    showToast("请选择购买地点");
                    return;
                }
                // More than one entry means at least one uploadable path besides the last entry,
                // which is always left out.
                if(showNativePics.photoPaths.size()>1){
                    showProgressBar(null);
                    // Copies all but the last entry; for example, 4 entries give an array of 3.
                    String[] paths = new String[showNativePics.photoPaths.size()-1];
                    for(int i = 0; i<showNativePics.photoPaths.size()-1;i++){
                        paths[i] = showNativePics.photoPaths.get(i);
                    }
                    new PhotoAsyncTask().execute(paths);
                }else {
                    // With no uploadable photos the form is posted without any file parts.
                    requestUploadPic(null);
                }
                break;
            case R.id.iv_time:
                // Each icon opens a picker bound to its own field: iv_time to tv_buytime,
                // iv_pic_time to tv_pictime.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,"");
                dateTimePicKDialog.dateTimePicKDialog(tv_buytime);
                break;
            case R.id.iv_pic_time:
                DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(this,"");
                dateTimePicKDialog2.dateTimePicKDialog(tv_pictime);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by getNativePics. resultCode is not checked, so any
        // returned intent carrying a "photos" list replaces the current photos.
        if (requestCode == 100 && data != null && data.getStringArrayListExtra("photos") != null) {
            ArrayList<String> photoPaths = data.getStringArrayListExtra("photos");
            showNativePics.resetPhotos(photoPaths);
        }
    }

    private void getNativePics(int picsNumLimit) {
        Intent intent = new Intent(this, PickNativePics.class);
        // Request code 100 ties the picker's reply to onActivityResult.
        startActivityForResult(intent.putExtra("picsLimit", picsNumLimit), 100);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * list may be null, in which case sendPost adds no file parts.
     */
    private void requestUploadPic(final List<String> list){
        showProgressBar(null);
        // sendPost blocks on the network call, so it runs on a plain thread, and every UI change
        // is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = sendPost(list);
                    JsonParser jp = new JsonParser();
                    // sendPost returns the string "error" when the call fails. A reply that isn't
                    // a JSON object gets the generic failure toast below, and a parse error goes
                    // to the catch.
                    final JsonElement je = jp.parse(json);
                    if(je.isJsonObject()){
                        // Success is signalled by code "1"; the new item's id is read from data.id
                        // and passed to GoodsDetailActivity.
                        if(je.getAsJsonObject().get("code").getAsString().equals("1")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(UploadImgActivity.this,GoodsDetailActivity.class).putExtra("id",je.getAsJsonObject().get("data").getAsJsonObject().get("id").getAsString()));
                                    finish();
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(je.getAsJsonObject().get("message").getAsString());
                                }
                            });
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("上传失败");
                            }
                        });
                    }
                    // Posted after the result runnable, so the progress bar is hidden after every
                    // parsed reply, including after finish on success.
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
     * Recompresses each selected image into the app's image folder, then in onPostExecute hands
     * the list of new file paths to requestUploadPic on the UI thread.
     */
    public class PhotoAsyncTask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            try {
                List<String> list = new ArrayList<String>();
                if(params!=null&&params.length>0){
                    for(String path:params){
                        Bitmap bitmap = BitmapUtils.getImage(path);
                        // The new name is the current time in milliseconds plus the source file's
                        // extension; "/x/a.png" at 1000 ms becomes "1000.png" inside the image
                        // folder.
                        String des = System.currentTimeMillis()+path.substring(path.lastIndexOf("."));
                        String target = FileUtils.getImageFolder()+"/"+des;
                        File myCaptureFile = new File(target);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                        try {
                            // Written as JPEG at quality 100; the stream is closed in finally, so
                            // a failed write still releases the file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        list.add(target);
                    }

                }
                // Null or empty input yields an empty list.
                return list;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("执行失败");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("执行失败");
                    }
                });
            }
            // After an IO failure the toast is queued and null is returned. onPostExecute still
            // calls requestUploadPic, so the form is posted without files.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            requestUploadPic(strings);
        }
    }

    /**
     * One client shared by every upload from this activity.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the form fields and the given image files as a multipart request.
     *
     * @param paths image files to upload, may be null
     * @return the response body, or "error" if the request failed
     * @throws IOException if the response body cannot be read
     */
    public String sendPost(List<String> paths) throws IOException {
        // Text parts come from the member id, the "code" intent extra and the trimmed screen
        // fields, in the order uid, code, buytime, buyaddr, pictime, picaddr, then remarks if
        // present.
        MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
        Headers headers = Headers.of("Content-Disposition", "form-data; name=\"uid\"");
        RequestBody requestBody = RequestBody.create(null, MyApplication.getInstance().getMemberId());
        multipartBuilder.addPart(headers, requestBody);

        headers = Headers.of("Content-Disposition", "form-data; name=\"code\"");
        requestBody = RequestBody.create(null, getIntentExtra("code"));
        multipartBuilder.addPart(headers, requestBody);

        headers = Headers.of("Content-Disposition", "form-data; name=\"buytime\"");
        requestBody = RequestBody.create(null, tv_buytime.getText().toString().trim());
        multipartBuilder.addPart(headers, requestBody);

        headers = Headers.of("Content-Disposition", "form-data; name=\"buyaddr\"");
        requestBody = RequestBody.create(null, findTextView(R.id.tv_buyaddr).getText().toString().trim());
        multipartBuilder.addPart(headers, requestBody);

        headers = Headers.of("Content-Disposition", "form-data; name=\"pictime\"");
        requestBody = RequestBody.create(null, tv_pictime.getText().toString().trim());
        multipartBuilder.addPart(headers, requestBody);

        headers = Headers.of("Content-Disposition", "form-data; name=\"picaddr\"");
        requestBody = RequestBody.create(null, findTextView(R.id.tv_picaddr).getText().toString().trim());
        multipartBuilder.addPart(headers, requestBody);

        CharSequence remarks = findTextView(R.id.tv_remarks).getText().toString();
        // Emptiness is tested before trimming, so remarks made only of spaces are still sent, as
        // an empty value.
        if(!TextUtils.isEmpty(remarks)){
            headers = Headers.of("Content-Disposition", "form-data; name=\"remarks\"");
            requestBody = RequestBody.create(null, remarks.toString().trim());
            multipartBuilder.addPart(headers, requestBody);
        }


        if(paths!=null&&paths.size()>0){
            for(String path:paths){
                File file = new File(path);
                // Every file goes under the same part name "upload", with its full local path as
                // the filename.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                headers =  Headers.of("Content-Disposition",
                        "form-data; name=\"upload\";filename=\"" + path + "\"");
                multipartBuilder.addPart(headers,fileBody);
            }
        }

        requestBody = multipartBuilder.build();

        Request request = new Request.Builder()
                .url(Constant.URL_BASE + "User/searchProduct/action/android/")
                .post(requestBody)
                .build();
        Response response = null;
        try {
            // execute() is synchronous, which is why the caller runs this off the UI thread; a
            // failed call is logged and leaves response null.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(response==null){
            return "error";
        }
        // Only 2xx replies return their body; any other status closes the body and returns
        // "error", the same as a failed call.
        if(response.isSuccessful()){
            return response.body().string();
        }else {
            response.body().close();
            return "error";
        }
    }


    /**
     * The plain Android location callbacks are left empty; only the AMapLocation overload does any
     * work.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Any callback hides the progress bar, so the address can be typed; only an error-free
        // "lbs" fix fills it in.
        hideProgressBar(null);
        if (aMapLocation != null
                && aMapLocation.getAMapException().getErrorCode() == 0) {
            if ("lbs".equals(aMapLocation
                    .getProvider())) {
                setText(R.id.tv_picaddr, aMapLocation.getAddress());
            }
        }
        // The first callback ends the lookup. Updates are removed and the proxy is destroyed and
        // set to null, so onDestroy has nothing left to release.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen closes before any location callback arrived.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
            mLocationManagerProxy = null;
        }
    }
}
