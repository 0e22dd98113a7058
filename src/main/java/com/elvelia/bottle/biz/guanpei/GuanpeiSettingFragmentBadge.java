/*
 * Shows three proof slots (education at type 2, house at type 3, car at type 4), each with a fixed
 * badge image, a sample image and a tappable photo view, and lets the user replace and submit each
 * slot's photo. Tapping a photo view records the slot in curUploadType and asks for storage
 * permission; once it is granted, the picked photo is compressed, uploaded, and its URL kept in
 * that slot's *_src field. Submit sends one request per non-empty *_src field, and each success
 * reloads the server state through getBadgeAuth, which fills the comments and previews. initWidget
 * must run before any tap or activity result, because it creates the photo selector and dialog
 * manager that the later steps use.
 */
package com.elvelia.bottle.biz.guanpei;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.bean.BadgeAuthEntity;
import com.elvelia.bottle.biz.bean.BadgeAuthItem;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.utils.LQRPhotoSelectUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GuanpeiSettingFragmentBadge extends BaseFragment implements View.OnClickListener{
    /**
     * For each slot, the *_badge and *_demo views only show fixed images, while the *_upload view
     * is both the tap target and the preview of the slot's current photo.
     */
    @BindView(R.id.edu_badge) ImageView edu_badge;
    @BindView(R.id.edu_demo) ImageView edu_demo;
    @BindView(R.id.edu_upload) ImageView edu_upload;

    @BindView(R.id.house_badge) ImageView house_badge;
    @BindView(R.id.house_demo) ImageView house_demo;
    @BindView(R.id.house_upload) ImageView house_upload;

    @BindView(R.id.car_badge) ImageView car_badge;
    @BindView(R.id.car_demo) ImageView car_demo;
    @BindView(R.id.car_upload) ImageView car_upload;

    /**
     * Filled from each slot's server comment by getBadgeAuth; left as laid out when the server
     * returns no entry for that slot.
     */
    @BindView(R.id.edu_comment) TextView edu_comment;
    @BindView(R.id.house_comment) TextView house_comment;
    @BindView(R.id.car_comment) TextView car_comment;

    @BindView(R.id.submit) Button submit;

    /**
     * Created in initWidget; selectPhoto and onActivityResult dereference it, so neither may run
     * earlier.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Shows the loading dialog during uploads and the success message after a submit.
     */
    private StatusDialogManager mManager;
    /**
     * Empty means no photo was uploaded for the slot in this session, and startUploadAuth then
     * skips it. They are set only by a successful upload; getBadgeAuth shows the server's image
     * but never fills them, so a stored photo is not sent again.
     */
    private String edu_src = "";
    private String house_src = "";
    private String car_src = "";
    /**
     * This is set on tap and read when an upload starts, so the result goes to the slot the
     * upload was started for.
     */
    private String curUploadType = "";
    private App app;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_upload: {
                curUploadType = "car";
                PermissionGen.needPermission(this, 10002, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
                break;
            }
            case R.id.edu_upload:{
                curUploadType = "edu";
                PermissionGen.needPermission(this, 10002, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
                break;
            }
            case R.id.house_upload:{
                curUploadType = "house";
                PermissionGen.needPermission(this, 10002, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guanpei_fragment_badge;
    }

    @Override
    protected void initWidget(View root) {
        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true)
                .duration(1300L)
                .create();

        edu_upload.setOnClickListener(this);
        house_upload.setOnClickListener(this);;
        car_upload.setOnClickListener(this);

        Glide.with(mContext)
                .load("https://images.example/basic/badge/edu_auth_selected.png")
                .placeholder(R.color.colorImageGray)
                .into(edu_badge);
        Glide.with(mContext)
                .load("https://images.example/basic/badge/edu_demo.jpg")
                .placeholder(R.color.colorImageGray)
                .into(edu_demo);
        // Each upload view starts with the same generic picture, which getBadgeAuth or a finished
        // upload later replaces.
        Glide.with(mContext)
                .load("https://images.example/basic/badge/upload_demo.jpg")
                .placeholder(R.color.colorImageGray)
                .into(edu_upload);

        Glide.with(mContext)
                .load("https://images.example/basic/badge/house_auth_selected.png")
                .placeholder(R.color.colorImageGray)
                .into(house_badge);
        Glide.with(mContext)
                .load("https://images.example/basic/badge/house_demo.jpg")
                .placeholder(R.color.colorImageGray)
                .into(house_demo);
        Glide.with(mContext)
                .load("https://images.example/basic/badge/upload_demo.jpg")
                .placeholder(R.color.colorImageGray)
                .into(house_upload);

        Glide.with(mContext)
                .load("https://images.example/basic/badge/car_auth_selected.png")
                .placeholder(R.color.colorImageGray)
                .into(car_badge);
        Glide.with(mContext)
                .load("https://images.example/basic/badge/car_demo.jpg")
                .placeholder(R.color.colorImageGray)
                .into(car_demo);
        Glide.with(mContext)
                .load("https://images.example/basic/badge/upload_demo.jpg")
                .placeholder(R.color.colorImageGray)
                .into(car_upload);

        // The picked file goes to Luban first. ignoreBy(120) leaves files under about 120 KB
        // uncompressed, and the result is uploaded to the "user-badge-auth" bucket.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(getActivity(), new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Luban.with(mContext)
                        .load(outputFile)
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                uploadAliyunOss(file, "user-badge-auth");
                            }

                            @Override
                            public void onError(Throwable e) {
                                // If compression fails the error is only logged, no upload starts,
                                // and the slot is unchanged. String.valueOf turns a null message
                                // into the text "null".
                                Log.i("PHOTO_COMPASS_ERROR", String.valueOf(e.getMessage()));
                            }
                        })
                        .launch();
            }
        }, false);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUploadAuth();
            }
        });
    }

    @Override
    protected void initData() {
        getBadgeAuth();
    }

    /**
     * Each non-empty slot becomes its own request, so the requests run independently and each
     * success triggers its own refresh and message. For example, with only house_src and car_src
     * set, two requests go out with type 3 and type 4. With all three empty nothing is sent and
     * nothing is shown. The fields are not cleared, so tapping again resends the same URLs.
     */
    public void startUploadAuth(){
        if (edu_src.isEmpty() == false){
            RequestParams params = new RequestParams();
            params.put("src", edu_src);
            params.put("type", 2);
            writeBadgeAuth(params);
        }
        if (house_src.isEmpty() == false){
            RequestParams params = new RequestParams();
            params.put("src", house_src);
            params.put("type", 3);
            writeBadgeAuth(params);
        }
        if (car_src.isEmpty() == false){
            RequestParams params = new RequestParams();
            params.put("src", car_src);
            params.put("type", 4);
            writeBadgeAuth(params);
        }
    }

    /**
     * A response code other than 0 shows the server's msg and skips the refresh. A body that can't
     * be parsed is routed to onFailure, so it shows the same network-error toast as a failed
     * request. The outer catch only covers exceptions thrown while the request is being started.
     */
    public void writeBadgeAuth(RequestParams params){
        try {
            AppApi.writeBadgeAuth(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        ResultBean<Boolean> resultBean = JSON.parseObject(response, new TypeReference<ResultBean<Boolean>>() {
                        });
                        if (resultBean.getCode() != 0){
                            Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        getBadgeAuth();
                        mManager.success("提交成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, response, e);
                    }
                }
            });
        }catch (Exception e){
            Log.i("writeBadgeAuth", e.getMessage());
        }
    }

    /**
     * Called from initData and after each successful write. Each slot whose entry is null is left
     * as it is. If getData() is null, the resulting exception is caught and reported as a network
     * error.
     */
    public void getBadgeAuth(){
        RequestParams params = new RequestParams();
        AppApi.getBadgeAuth(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultBean<BadgeAuthEntity> resultBean = JSON.parseObject(response, new TypeReference<ResultBean<BadgeAuthEntity>>() {
                    });
                    if (resultBean.getCode() != 0){
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BadgeAuthItem eduAuth = resultBean.getData().getEdu_auth();
                    if (eduAuth != null){
                        edu_comment.setText(eduAuth.getComment());
                        Glide.with(mContext)
                                .load(eduAuth.getSrc())
                                .placeholder(R.color.colorImageGray)
                                .into(edu_upload);
                    }
                    BadgeAuthItem houseAuth = resultBean.getData().getHouse_auth();
                    if (houseAuth != null){
                        house_comment.setText(houseAuth.getComment());
                        Glide.with(mContext)
                                .load(houseAuth.getSrc())
                                .placeholder(R.color.colorImageGray)
                                .into(house_upload);
                    }
                    BadgeAuthItem carAuth = resultBean.getData().getCar_auth();
                    if (carAuth != null){
                        car_comment.setText(carAuth.getComment());
                        Glide.with(mContext)
                                .load(carAuth.getSrc())
                                .placeholder(R.color.colorImageGray)
                                .into(car_upload);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, response, e);
                }
            }
        });
    }

    /**
     * Shows a loading dialog, uploads the file, and on success stores the URL in the slot named by
     * curUploadType at the start of the upload and previews it. On failure the dialog closes, the
     * slot keeps its previous URL, and no message is shown.
     */
    public void uploadAliyunOss(File file, String bucketName) {
        // Copied before the upload starts because curUploadType can change if another slot is
        // tapped while this upload runs. For example, tap car, then tap edu before the car upload
        // ends: the car URL still goes to car_src.
        final String uploadType = curUploadType;
        mManager.loading("上传中...");
        AliOssUtil.uploadFile(mContext, bucketName, file.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadResult(boolean isSuccess, final String url) {
                mManager.dismiss();
                if (isSuccess) {
                    //主线程中执行
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // If uploadType matches none of the three strings, for example "", the
                            // URL is dropped and no slot changes.
                            if (uploadType.equals("edu")){
                                edu_src = url;
                                Glide.with(mContext)
                                        .load(url)
                                        .placeholder(R.color.colorImageGray)
                                        .into(edu_upload);
                            }else if (uploadType.equals("house")){
                                house_src = url;
                                Glide.with(mContext)
                                        .load(url)
                                        .placeholder(R.color.colorImageGray)
                                        .into(house_upload);
                            }else if (uploadType.equals("car")){
                                car_src = url;
                                Glide.with(mContext)
                                        .load(url)
                                        .placeholder(R.color.colorImageGray)
                                        .into(car_upload);
                            }
                        }
                    });
                }
            }

            @Override
            public void onUploadProgress(long uploadSize, long totalSize) {

            }
        });
    }

    /**
     * PermissionGen calls this when every permission requested under code 10002 is granted.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * Called instead of selectPhoto when any of the requested permissions is denied.
     */
    @PermissionFail(requestCode = 10002)
    private void showTip() {
        Toast.makeText(getActivity().getApplicationContext(), "请设置相册权限", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * PermissionGen learns the result only through this forwarding; without it neither selectPhoto
     * nor showTip would run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Every result is passed on unfiltered, and the selector decides which ones are its own before
     * calling onFinish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
}
