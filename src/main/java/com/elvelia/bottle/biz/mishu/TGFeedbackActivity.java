/*
 * Runs a feedback screen where a user submits text with an optional uploaded image, and which also
 * shows share material fetched from a settings endpoint. onCreate reads uid and shareType from the
 * launching intent and binds the views. It then wires the click handlers and requests the share
 * text. Adding a photo passes through a storage permission request (code 10002), the photo
 * selector, Luban compression and an OSS upload, whose returned address lands in attachment and is
 * shown in picture. Submitting posts content, uid, attachment and shareType, so those fields are
 * the state shared between the upload callback and the submit handler.
 */
package com.elvelia.bottle.biz.mishu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.Product;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.utils.LQRPhotoSelectUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 用户反馈
 */
public class TGFeedbackActivity extends AppCompatActivity {

    @BindView(R.id.kefuText)
    TextView kefuText;
    @BindView(R.id.edit_input)
    EditText edit_input;
    @BindView(R.id.releaseBtn)
    View releaseBtn;
    @BindView(R.id.backBtn)
    View backBtn;
    @BindView(R.id.pictureAdd)
    View pictureAdd;
    @BindView(R.id.picture)
    ImageView picture;
    @BindView(R.id.getShareBtn)
    View getShareBtn;
    @BindView(R.id.getTextBtn)
    View getTextBtn;
    private String uid;
    /**
     * Holds the address returned by the last successful upload. It stays empty until then, and
     * writeUserFeedBack sends it as-is, so feedback without an image carries an empty attachment.
     */
    private String attachment = "";
    /**
     * onCreate overwrites this default with the intent extra "shareType". setKefuText reads it to
     * choose the hint, and writeUserFeedBack sends it as the feedback type.
     */
    private String shareType = "3";
    /**
     * Filled only by a successful settings response with non-empty content. Until then the share
     * button opens the viewer on one empty path and the copy button copies an empty string.
     */
    private String downloadSrc = "";
    private String downloadText = "";
    private StatusDialogManager mManager;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this,false,true,R.color.white);
        setContentView(R.layout.activity_feedback_tg);
        mContext=this;
        // Binding must follow setContentView so the views exist in the inflated layout, and
        // precede initWidget, which sets listeners on these fields.
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        shareType =  getIntent().getStringExtra("shareType");
        initWidget();
        initData();
    }

    protected void initWidget() {

        // One dialog manager is shared by submit and upload. Each shows loading before its request
        // and dismisses it in its callback.
        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration(2000)
                .create();

        releaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeUserFeedBack();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pictureAdd.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The permission outcome returns through onRequestPermissionsResult and reaches
                // selectPhoto or showTip, which are annotated with the same code 10002.
                PermissionGen.needPermission(TGFeedbackActivity.this, 10002,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }
                );

            }
        });

        getShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-element list holding downloadSrc and opens at position 0.
                ArrayList<String> paths = new ArrayList<String>() {
                    {
                        add(downloadSrc);
                    }
                };
                Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                intent.putStringArrayListExtra("paths", paths);
                intent.putExtra("position", 0);
                mContext.startActivity(intent);
            }
        });

        getTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", downloadText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "已复制文案: " + downloadText, Toast.LENGTH_SHORT).show();
            }
        });

        // The selector's result arrives through the forwarding in onActivityResult. The picked
        // file is compressed with Luban, where files under the ignoreBy threshold of 120 pass
        // through unchanged, and only a successful compression starts the upload.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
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
                                uploadAliyunOss(file, "user-feedback");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("PHOTO_COMPASS_ERROR", String.valueOf(e.getMessage()), e);
                                Toast.makeText(mContext, "图片处理失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
            }
        }, false);
        setKefuText();
    }

    /**
     * Shows a fixed caption and requests the "share_text" setting. A response with code 0, data
     * and non-empty content sets the input hint and the share source and text; any other response
     * leaves them unchanged.
     */
    public void setKefuText(){
        kefuText.setVisibility(View.VISIBLE);
        kefuText.setText("分享推广获取奖励");
        RequestParams params = new RequestParams();
        params.put("name", "share_text");
        AppApi.getCpSetting(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Product> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Product>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        return;
                    }


                    Product product = resultBean.getData();

                    if (product != null) {
                        if (!product.getContent().isEmpty()) {
                            // With shareType "4" the hint comes from the online score field, and
                            // with any other type it comes from the content.
                            if (shareType.equals("4")){
                                edit_input.setHint(product.getOnlineScore());
                            }else {
                                edit_input.setHint(product.getContent());
                            }
                            downloadSrc = product.getDownloadSrc();
                            downloadText = product.getDownloadText();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed response is passed to onFailure, so it shows the same
                    // network-error toast as a failed request.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    //用户反馈
    public void writeUserFeedBack() {
        // Empty text stops before any request and shows an error dialog. The text is not trimmed,
        // so input of only spaces is still sent.
        String content = edit_input.getText().toString();
        if (content.isEmpty()) {
            mManager.error("内容不能为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("uid", uid);
        params.put("attachment", attachment);
        params.put("type", shareType);
        // Every path dismisses this loading dialog: failure, a non-zero code, success, and a parse
        // error routed through onFailure.
        mManager.loading("");
        AppApi.writeUserFeedBack(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mManager.dismiss();
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        mManager.dismiss();
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The loading dialog is dismissed before the success status is shown. Only the
                    // text is cleared; attachment keeps the last upload, so a following submission
                    // sends the same image.
                    mManager.dismiss();
                    mManager.success("提交成功");
                    edit_input.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Uploads the compressed file under the given type and dismisses the loading dialog on either
     * result. A failed upload leaves attachment and picture unchanged. On success the image load
     * and field update are posted to the main looper because they touch views.
     */
    public void uploadAliyunOss(File outputFile, String type) {
        mManager.loading("上传中...");
        AliOssUtil.uploadFile(mContext, type, outputFile.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadProgress(final long currentSize, final long totalSize) {
            }

            @Override
            public void onUploadResult(boolean success, final String ret) {
                mManager.dismiss();
                if (success) {
                    Handler threadHandler = new Handler(Looper.getMainLooper());
                    threadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A screen left during the upload takes no Glide load.
                            if (TGFeedbackActivity.this.isDestroyed()) {
                                return;
                            }
                            Glide.with(mContext).load(ret).placeholder(R.color.colorImageGray).into(picture);
                            // attachment is set only after the destroyed check, so an upload that
                            // finishes after the screen closes changes nothing.
                            attachment = ret;
                        }
                    });
                }
            }
        });
    }

    /**
     * PermissionGen calls this when request 10002 is granted, and it opens the photo selector.
     */
    @SuppressLint("NewApi")
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();

    }
    /**
     * PermissionGen calls this when request 10002 is denied, and it asks the user to enable album
     * access.
     */
    @PermissionFail(requestCode = 10002)
    private void showTip() {
        Toast.makeText(mContext, "请设置相册权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding PermissionGen never calls the annotated success and failure
        // methods.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }



    /**
     * Called last in onCreate, after the widgets are wired; it does nothing.
     */
    protected void initData() {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the selector read the picker result and call onFinish with the chosen
        // file.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

}
