/*
 * Lets an anchor fill in a certification form with a weixin value and three photos (auth,
 * zhifubao, poster), then sends it to the server. On start it loads the saved settings and shows
 * them. Tapping a photo slot records the slot in curPhotoType and asks for storage permissions.
 * PermissionGen routes the grant by request code to mLqrPhotoSelectUtils; the image comes back
 * through onActivityResult to the selector's onFinish listener, is compressed by Luban and
 * uploaded to Aliyun OSS. The returned object key becomes that slot's URL and is drawn with Glide.
 * Submit checks the four values and posts them through updateAnchorSetting.
 */
package com.elvelia.bottle.biz.mishu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.AnchorSettingInfo;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.utils.LQRPhotoSelectUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AnchorSetActivity extends BasicActivity {

    @BindView(R.id.authImage)
    View authImage;

    @BindView(R.id.authImagePic)
    ImageView authImagePic;

    @BindView(R.id.zhifubaoImage)
    View zhifubaoImage;

    @BindView(R.id.zhifubaoImagePic)
    ImageView zhifubaoImagePic;

    @BindView(R.id.posterImage)
    View posterImage;

    @BindView(R.id.posterImagePic)
    ImageView posterImagePic;

    @BindView(R.id.userName)
    EditText userName;

    @BindView(R.id.submit)
    Button submit;

    private String type = "";
    /**
     * The three URL fields start empty, so submit refuses until each one is filled by the saved
     * settings or by a finished upload; each holds what the server returned or an OSS object key.
     */
    private String authImageUrl = "";
    private String zhifubaoImageUrl = "";
    private String posterImageUrl = "";

    /**
     * Built in onCreate; onActivityResult feeds it every result, and its onFinish listener starts
     * compression and upload.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtilsNoCrop;

    /**
     * 1 = auth, 2 = zhifubao, 3 = poster. It is set when a slot is tapped and read when an upload
     * starts, so the result goes to the slot the upload was started for.
     */
    private int curPhotoType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anchor_setting);
        setTitle("主播认证设置");

        ButterKnife.bind(this);

        // Hides the keyboard on the Next action or a hardware Enter; returning false leaves the
        // event unconsumed, so the default editor action still runs.
        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (key != null && key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(mContext);
                }
                return false;
            }
        });

        // The auth slot uses request code 10001, whose grant runs takePhoto; the zhifubao and
        // poster slots both use 10002, whose grant runs selectPhoto.
        authImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPhotoType = 1;
                PermissionGen.needPermission(AnchorSetActivity.this, 10001,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        });
            }
        });

        zhifubaoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPhotoType = 2;
                PermissionGen.needPermission(AnchorSetActivity.this, 10002,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        });
            }
        });

        posterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPhotoType = 3;
                PermissionGen.needPermission(AnchorSetActivity.this, 10002,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        });
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order weixin, auth, zhifubao, poster, and the first empty one
                // shows its toast and stops. For example, a filled weixin with no auth photo shows
                // only the auth toast and sends nothing.
                String weixin = userName.getText().toString();

                if (weixin.isEmpty()) {
                    Toast.makeText(mContext, "请填写微信号，便于联系", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (authImageUrl.isEmpty()) {
                    Toast.makeText(mContext, "认证照片不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (zhifubaoImageUrl.isEmpty()) {
                    Toast.makeText(mContext, "支付宝照片不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (posterImageUrl.isEmpty()) {
                    Toast.makeText(mContext, "封面照片不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The keys src, pay_src and poster match the getters read in getAnchorSetting, so
                // saved values that are not replaced are sent back unchanged.
                RequestParams params = new RequestParams();
                params.put("src", authImageUrl);
                params.put("pay_src", zhifubaoImageUrl);
                params.put("poster", posterImageUrl);
                params.put("weixin", weixin);

                updateAnchorSetting(params);
            }
        });

        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
                    // Luban leaves files under 120 KB uncompressed; its onSuccess sends the result
                    // to the anchor folder on OSS.
                    @Override
                    public void onFinish(File outputFile, Uri outputUri) {
                        // Compress the image
                        Luban.with(mContext)
                                .load(outputFile)
                                .ignoreBy(120)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }
                                    @Override
                                    public void onSuccess(File file) {
                                        uploadAliyunOss(file, "anchor");
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        // A compression error is only logged, so the slot keeps
                                        // its earlier picture and URL.
                                        Log.i("PHOTO_COMPASS_ERROR", String.valueOf(e.getMessage()));
                                    }
                                }).launch();
                    }
                }
                , false);


        // Fetches the saved settings last, once every view and listener is in place.
        getAnchorSetting();
    }

    /**
     * Copies each saved URL into its field before drawing it, so a submit without new uploads
     * resends the saved values. A non-zero code returns silently. A parse error or null data
     * throws inside the try and is turned into the network-error toast through onFailure.
     */
    public void getAnchorSetting() {
        AppApi.getAnchorSetting(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                // http failure
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    ResultBean<AnchorSettingInfo> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<AnchorSettingInfo>>() {
                    });

                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    authImageUrl = resultBean.getData().getSrc();
                    Glide.with(mContext).load(authImageUrl).placeholder(R.color.colorImageGray).into(authImagePic);

                    zhifubaoImageUrl = resultBean.getData().getPay_src();
                    Glide.with(mContext).load(zhifubaoImageUrl).placeholder(R.color.colorImageGray).into(zhifubaoImagePic);

                    posterImageUrl = resultBean.getData().getPoster();
                    Glide.with(mContext).load(posterImageUrl).placeholder(R.color.colorImageGray).into(posterImagePic);

                    userName.setText(resultBean.getData().getWeixin());

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Uploads the file to OSS under the given folder and, on success, stores the returned object
     * key in the slot that was current when the upload began. A failed upload changes nothing.
     * Example: tap auth, pick a photo, then tap poster before that upload ends; photoType is still
     * 1, so the key lands in authImageUrl.
     */
    public void uploadAliyunOss(File file, String folder) {
        final int photoType = curPhotoType;
        AliOssUtil.uploadFile(mContext, folder, file.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadResult(boolean result, String objectKey) {
                if (result) {
                    // Posts to the main looper so that the field write and the Glide load run on
                    // the UI thread, whatever thread the upload callback arrives on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A screen left during the upload takes no Glide load.
                            if (AnchorSetActivity.this.isDestroyed()) {
                                return;
                            }
                            // Any photoType other than 1, 2 or 3 stores nothing.
                            if (photoType == 1) {
                                authImageUrl = objectKey;
                                Glide.with(mContext).load(authImageUrl).placeholder(R.color.colorImageGray).into(authImagePic);
                            } else if (photoType == 2) {
                                zhifubaoImageUrl = objectKey;
                                Glide.with(mContext).load(zhifubaoImageUrl).placeholder(R.color.colorImageGray).into(zhifubaoImagePic);
                            } else if (photoType == 3) {
                                posterImageUrl = objectKey;
                                Glide.with(mContext).load(posterImageUrl).placeholder(R.color.colorImageGray).into(posterImagePic);
                            }
                        }
                    });
                }
            }

            @Override
            public void onUploadProgress(long currentSize, long totalSize) {

            }
        });
    }

    /**
     * Posts the form. A non-zero code shows the server's msg; code 0 shows the data string as the
     * confirmation toast. Parse failures go to onFailure, and an exception thrown while starting
     * the request is only logged.
     */
    public void updateAnchorSetting(RequestParams params) {
        try {
            AppApi.updateAnchorSetting(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                    // http failure
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    try {
                        ResultBean<String> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {
                        });
                        if (resultBean.getCode() != 0) {
                            Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(mContext, resultBean.getData(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        } catch (Exception e ){
            Log.i("updateAnchorSetting", e.getMessage());
        }
    }

    @PermissionSuccess(requestCode = 10001) //这里的requestCode必须和PermissionGen.needPermission()请求权限成功的requestCode一致
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionFail(requestCode = 10001)
    private void permissionFail() {
        showPermissionDialog();
    }

    @PermissionSuccess(requestCode = 10002) //这里的requestCode必须和PermissionGen.needPermission()请求权限成功的requestCode一致
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10002)
    private void showRejectDialog() {
        showPermissionDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, PermissionGen would never call the annotated grant and denial
        // methods above.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to mLqrPhotoSelectUtils, which leads to its onFinish listener and so
        // to compression and upload.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Its positive button opens this app's system details page, found through a package: URI,
     * where camera and storage can be granted; the negative button only closes the dialog.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("权限申请");
        builder.setMessage("在设置-应用-权限 中开启相机、存储权限，才能正常使用拍照或图片选择功能");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    long duration = 500;
    long lastClickTime =0l;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The keyboard is
     * hidden only when the input method is active and some view holds focus, using that view's
     * window token.
     */
    public void hideKeyboard(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            boolean isActiv = imm.isActive();

            if (isActiv && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
