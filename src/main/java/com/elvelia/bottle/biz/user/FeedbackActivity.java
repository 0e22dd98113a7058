/*
 * Lets a user type feedback, optionally attach one photo, and send both along with the uid taken
 * from the launching Intent. Tapping add-picture asks for storage permissions. Once they are
 * granted the photo picker opens, its result is compressed and uploaded, and the returned URL
 * becomes attachment and fills the preview. Send posts content, uid and attachment, and clears the
 * text on success. A settings request made at startup shows a support contact line when the server
 * returns one.
 */
package com.elvelia.bottle.biz.user;

import android.Manifest;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FeedbackActivity extends AppCompatActivity {

    @BindView(R.id.edit_input)
    EditText edit_input;

    @BindView(R.id.backBtn)
    View backBtn;

    @BindView(R.id.releaseBtn)
    View releaseBtn;

    @BindView(R.id.pictureAdd)
    View pictureAdd;

    @BindView(R.id.picture)
    ImageView picture;

    @BindView(R.id.kefuText)
    TextView kefuText;

    private Context mContext;

    /**
     * URL of the uploaded picture. It stays empty until an upload succeeds and is sent as it is,
     * so feedback without a photo posts an empty string. A later upload overwrites it.
     */
    private String attachment = "";

    private StatusDialogManager mManager;

    /**
     * Read once in onCreate from the "uid" Intent extra and sent with every submission.
     */
    private String uid;

    private LQRPhotoSelectUtils mLqrPhotoSelectUtils; // 调用照相机返回图片文件


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_feedback);
        // Must be set before initWidget, because the listeners and setKefuText use it.
        mContext = this;
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        initWidget();
        initData();
    }

    protected void initData() {

    }

    protected void initWidget() {

        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration(2000)
                .create();

        edit_input.setHint("客服反馈：\nApp使用过程中的任何问题或意见建议，我们将会第一时间对此进行处理。");

        releaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeUserFeedBack();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pictureAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10002 ties this request to selectPhoto and showTip, which carry the
                // same code. PermissionGen calls one of them from onRequestPermissionsResult.
                PermissionGen.needPermission(FeedbackActivity.this,
                        10002,
                        new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        });
            }
        });

        // The picker result arrives via onActivityResult. onFinish then compresses the chosen file
        // with Luban, and files under the ignoreBy size threshold are left uncompressed.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Luban.with(mContext)
                        .load(outputFile)
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {

                            }
                            @Override
                            public void onSuccess(File file) {
                                // The compressed file is uploaded under the "user-feedback"
                                // directory.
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

    public void setKefuText() {
        RequestParams params = new RequestParams();
        params.put("name","kefu");
        AppApi.getCpSetting(params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStringg) {
                try {
                    ResultBean resultBean = JSON.parseObject(responseStringg, new TypeReference<ResultBean<Product>>() {
                    });
                    // A non-zero code is ignored without a message, and the contact line stays
                    // hidden.
                    if (resultBean.getCode() != 0) {
                        // 不提示
                        return;
                    }
                    Product data = (Product)resultBean.getData();
                    // The contact line is shown only when data is present and its contact value is
                    // non-empty.
                    if (data != null && !data.getVx().isEmpty()) {
                        kefuText.setVisibility(View.VISIBLE);
                        kefuText.setText(String.format("漂流瓶客服微信: %s", data.getVx()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseStringg, e);
                }
            }
        });
    }

    public void writeUserFeedBack() {
        String content = edit_input.getText().toString();
        // Empty content is rejected before any request. The text is not trimmed, so
        // whitespace-only input is sent.
        if (content.isEmpty()) {
            mManager.error("内容不能为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("uid", uid);
        params.put("attachment", attachment);
        // Every reply path below dismisses this loading dialog: failure, non-zero code and
        // success.
        mManager.loading("");
        AppApi.writeUserFeedBack(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mManager.dismiss();
                Toast.makeText(mContext, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStringg) {
                try {
                    ResultBean resultBean = JSON.parseObject(responseStringg, new TypeReference<ResultBean<String>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        mManager.dismiss();
                        Toast.makeText(mContext, resultBean.getMsg(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mManager.dismiss();
                    mManager.success("已收到你的反馈，后续我们将会跟进处理");
                    edit_input.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error goes to onFailure, which dismisses the dialog and shows the
                    // network toast.
                    onFailure(statusCode, headers, responseStringg, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Shows a loading dialog, uploads the file and dismisses the dialog in the result callback. On
     * success the returned URL is shown and stored in attachment; on failure only the dialog
     * closes.
     */
    public void uploadAliyunOss(File file, final String dir) {
        mManager.loading("上传中...");
        AliOssUtil.uploadFile(mContext, dir, file.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize) {
            }
            @Override
            public void onUploadResult(boolean success, final String ret) {
                mManager.dismiss();
                if (success) {
                    // Glide loading and the write to attachment run on the main thread through a
                    // main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A screen left during the upload takes no Glide load.
                            if (FeedbackActivity.this.isDestroyed()) {
                                return;
                            }
                            Glide.with(mContext).load(ret).placeholder(R.color.colorImageGray).into(picture);
                            attachment = ret;
                        }
                    });
                }
            }
        });
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        // Runs only after PermissionGen reports both storage permissions granted for code 10002.
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip() {
        Toast.makeText(mContext, "请设置相册权限", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is needed so PermissionGen can call the methods annotated with this request
        // code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 拍照或选择照片的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera or gallery results to the photo helper, which then calls onFinish with
        // the chosen file.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
}
