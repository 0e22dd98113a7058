/*
 * Profile setup screen that collects a name, a signature, an avatar and a background image and
 * posts them to the server. onCreate reads the intent's type extra: "self" fills the form from the
 * user cached on App, and any other value first runs an SMS login with the stored phone and code,
 * then requests a random profile. A photo tap sets curPhotoType and asks for storage permission.
 * The grant handler and onActivityResult both read that field to pick one of two photo selectors,
 * whose output is compressed with Luban and uploaded, with the returned URL landing in avatarUrl
 * or avatarBgUrl. Submit validates the fields and sends them through updateUserInfo, which either
 * refreshes the cached user and closes or opens MainActivity.
 */
package com.elvelia.bottle.biz.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.LoginBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.EquipmentUtils;
import com.elvelia.bottle.utils.LQRPhotoSelectUtils;
import com.elvelia.bottle.utils.SPUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class LoginProfileActivity extends BasicActivity {

    @BindView(R.id.userAvatarBg)
    ImageView userAvatarBg;
    @BindView(R.id.userAvatarBgSetting)
    ImageView userAvatarBgSetting;
    @BindView(R.id.userAvatar)
    ImageView userAvatar;
    @BindView(R.id.userAvatarSetting)
    ImageView userAvatarSetting;
    @BindView(R.id.userName)
    EditText userName;
    @BindView(R.id.userSign)
    TextView userSign;
    @BindView(R.id.userSignSetting)
    ImageView userSignSetting;
    @BindView(R.id.randomSetting)
    View randomSetting;
    @BindView(R.id.submit)
    Button submit;

    /**
     * Selector whose result is compressed and uploaded with type "avatar"; selectPhoto and
     * onActivityResult use it when curPhotoType is 1.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Selector whose result is uploaded with type "avatar-bg"; selectPhoto uses it for
     * curPhotoType 2, and onActivityResult uses it for every value other than 1.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtilsNoCrop;

    /**
     * Replaced in onCreate by the intent extra, which may be null when absent; every check
     * compares against "self" with a null guard first.
     */
    private String type = "";
    /**
     * URL of the current avatar, from the cached user or a finished upload; submit refuses to send
     * while it is empty.
     */
    private String avatarUrl = "";
    /**
     * Background URL from the cached user, a random profile or an upload; unlike the avatar it is
     * sent even when empty.
     */
    private String avatarBgUrl = "";
    /**
     * 1 = avatar, 2 = background. Set on tap and read again on permission grant and activity
     * result, so this one field routes both steps.
     */
    private int curPhotoType  = 1;
    /**
     * Minimum gap in milliseconds between accepted submit taps; lastClickTime holds the time of
     * the last tap that got through.
     */
    long duration = 500L;
    long lastClickTime = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_profile);

        setTitle("");
        ButterKnife.bind(this);

        type = getIntent().getStringExtra("type");

        // Placeholder shown until a real avatar loads; initUserInfo or a finished upload later
        // loads into the same view and replaces it.
        Glide.with(mContext)
                .load("https://cdn.example/basic/image_placeholder.jpg")
                .placeholder(R.color.colorImageGray)
                .into(userAvatar);


        // The "self" path fills the form from memory with no request. The other path starts
        // login() and getRandomProfile() back to back, and their responses arrive in whatever
        // order the network gives.
        if(type != null && type.equals("self")) {
            initUserInfo();
        } else {
            login();
            getRandomProfile();
        }


        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers both the IME Next action and a hardware Enter key; returning false leaves
                // the default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(mContext);
                }
                return false;
            }
        });

        userAvatarSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curPhotoType = 1;
                // Both photo buttons share request code 10002, so only curPhotoType tells the
                // later steps which image is being picked; PermissionGen calls selectPhoto when
                // access is granted and showRejectDialog when it is denied.
                PermissionGen.needPermission(LoginProfileActivity.this, 10002, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                });
            }
        });

        userAvatarBgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curPhotoType = 2;
                PermissionGen.needPermission(LoginProfileActivity.this, 10002, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                });
            }
        });

        userSignSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The editor starts with the current signature. Wrapping it in a FrameLayout is
                // what lets the 14dp side and top margins and the fixed 100dp height from
                // FrameLayout.LayoutParams apply inside the dialog.
                final EditText input = new EditText(mContext);
                input.setGravity(Gravity.TOP);
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                input.setBackgroundResource(R.drawable.a_shape_bg_radius);
                input.setText(userSign.getText());

                FrameLayout container = new FrameLayout(mContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                int padding = DensityUtils.dp2px(mContext, 10);
                int margin = DensityUtils.dp2px(mContext, 14);
                params.topMargin = margin;
                params.leftMargin = margin;
                params.rightMargin = margin;

                params.height = DensityUtils.dp2px(mContext, 100);

                input.setLayoutParams(params);

                input.setPadding(padding, padding, padding, padding);

                container.addView(input);


                // With setCancelable(false), back and outside taps do not close the dialog, so
                // only the two buttons end it.
                new AlertDialog.Builder(mContext)
                        .setTitle("个人签名")
                        .setCancelable(false)
                        .setView(container)
                        .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final String userSignText = input.getText().toString();
                                // A 61-character text only shows a toast and keeps the old
                                // signature, while 60 characters are accepted; the dialog closes
                                // either way, so the user must reopen it to edit again.
                                if(userSignText.length() > 60) {
                                    Toast.makeText(mContext, "个人签名字数过多", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                userSign.setText(userSignText);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // Each tap overwrites both the signature and the background with a new server pick; the
        // name and avatar are left as they are.
        randomSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRandomProfile();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty name, name over 15 characters, missing avatar. Only
                // after them comes the double-tap guard, so rejected taps never move
                // lastClickTime.
                final String userSignText = userSign.getText().toString();

                final String userNameText = userName.getText().toString();
                if(userNameText.isEmpty()) {
                    Toast.makeText(mContext, "请起一个好听的名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(userNameText.length() > 15) {
                    Toast.makeText(mContext, "名字字数过多", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(avatarUrl.isEmpty()) {
                    Toast.makeText(mContext, "请给自己设置一个头像", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example: after an accepted tap at 1000 ms, a tap at 1300 ms is dropped because
                // 300 < 500, and one at 1600 ms passes because 600 ≥ 500.
                if (System.currentTimeMillis() - lastClickTime < duration) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                RequestParams params = new RequestParams();
                params.put("name", userNameText);
                params.put("avatar", avatarUrl);
                params.put("avatar_bg", avatarBgUrl);
                params.put("sign_content", userSignText);
                updateUserInfo(params);
            }
        });

        // ignoreBy(120) leaves files of 120 KB or less uncompressed. A compression error is only
        // logged, so the avatar and avatarUrl stay unchanged.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                // 压缩后上传头像
                Luban.with(mContext)
                        .load(outputFile)
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                uploadAliyunOss(file, "avatar");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("PHOTO_COMPASS_ERROR", String.valueOf(e.getMessage()));
                            }
                        }).launch();
            }
        }, false);

        // Same chain as the avatar selector, but the upload type "avatar-bg" makes uploadAliyunOss
        // write avatarBgUrl and the background view.
        mLqrPhotoSelectUtilsNoCrop = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                // 压缩后上传背景图
                Luban.with(mContext)
                        .load(outputFile)
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                uploadAliyunOss(file, "avatar-bg");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("PHOTO_COMPASS_ERROR", String.valueOf(e.getMessage()));
                            }
                        }).launch();
            }
        }, false);
    }

    /**
     * Returns without change when App holds no user, leaving avatarUrl empty so submit will ask
     * for an avatar. The button label is changed either way.
     */
    public void initUserInfo() {
        UserInfo info = ((App) getApplication()).getUserInfo();

        submit.setText("保存");

        if(info != null) {
            avatarUrl = info.getAvatar();
            Glide.with(mContext).load(avatarUrl).placeholder(R.color.colorImageGray).into(userAvatar);
            avatarBgUrl = info.getAvatar_bg();
            Glide.with(mContext).load(avatarBgUrl).placeholder(R.color.colorImageGray).into(userAvatarBg);
            userName.setText(info.getName());
            userSign.setText(info.getSign_content());
        }
    }

    /**
     * Replaces App's cached user with the server's copy, and a nonzero code leaves the cache
     * untouched. updateUserInfo calls this right before finish(), so the response lands after this
     * screen has closed.
     */
    public void fetchUserInfo() {

        RequestParams params = new RequestParams();

        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    TypeReference<ResultBean<UserInfo>> reference = new TypeReference<ResultBean<UserInfo>>() {};
                    ResultBean<UserInfo> rsp = JSON.parseObject(responseString, reference);

                    if (rsp.getCode() != 0) {
                        return;
                    }

                    UserInfo userInfo = rsp.getData();

                    ((App) getApplication()).setUserInfo(userInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, or a null result from parseObject, end up in the same
                    // network-error toast as a failed request.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }


    /**
     * Uploads the file and stores the returned URL in the field picked by uploadType when the
     * result arrives. A failed upload changes nothing and shows nothing.
     */
    public void uploadAliyunOss(File file, final String uploadType) {
        // Posting to the main looper keeps the field writes and Glide loads on the UI thread,
        // whatever thread the upload callback arrives on.
        AliOssUtil.uploadFile(mContext, uploadType, file.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadProgress(long current, long max) {
            }

            @Override
            public void onUploadResult(boolean success, final String bucketUrl) {
                if (success) {
                    // 回到主线程更新ui
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // A screen left during the upload takes no Glide load.
                            if (LoginProfileActivity.this.isDestroyed()) {
                                return;
                            }
                            // An upload type other than these two strings leaves both URLs and
                            // both views unchanged.
                            if("avatar".equals(uploadType)) {
                                avatarUrl = bucketUrl;
                                Glide.with(mContext).load(bucketUrl).placeholder(R.color.colorImageGray).into(userAvatar);
                            }else if("avatar-bg".equals(uploadType)){
                                avatarBgUrl = bucketUrl;
                                Glide.with(mContext).load(bucketUrl).placeholder(R.color.colorImageGray).into(userAvatarBg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A random profile supplies only a signature and a background; the avatar still has to come
     * from an upload or the cache. A nonzero code shows the server's message.
     */
    public void getRandomProfile() {
        RequestParams params = new RequestParams();

        try {
            AppApi.getRandomProfile(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        TypeReference<ResultBean<BasicEntity>> reference = new TypeReference<ResultBean<BasicEntity>>() {};
                        ResultBean<BasicEntity> rsp = JSON.parseObject(responseString, reference);

                        if (rsp.getCode() != 0) {
                            Toast.makeText(mContext, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            BasicEntity basicEntity = rsp.getData();

                            userSign.setText(basicEntity.getUser_sign());

                            Glide.with(mContext)
                                    .load(basicEntity.getAvatar_bg())
                                    .placeholder(R.color.colorImageGray)
                                    .into(userAvatarBg);

                            // Storing the URL is what makes a later submit send this background;
                            // the Glide load above only displays it.
                            avatarBgUrl = basicEntity.getAvatar_bg();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.i("updateUserInfo", e.getMessage());
        }
    }


    /**
     * On a zero code, "self" refreshes the cached user and closes, and any other type opens
     * MainActivity and closes this screen. A nonzero code shows the server's message and leaves
     * the form open for another try.
     */
    public void updateUserInfo(RequestParams params) {

        try {
            AppApi.updateUserInfo(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        TypeReference<ResultBean<Boolean>> reference = new TypeReference<ResultBean<Boolean>>() {};
                        ResultBean<Boolean> rsp = JSON.parseObject(responseString, reference);

                        if (rsp.getCode() != 0) {
                            Toast.makeText(mContext, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same null-guarded check as in onCreate, so the exit path matches how
                            // the screen was started.
                            if(type != null && type.equals("self")) {
                                fetchUserInfo();
                                finish();
                            }else{
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.i("updateUserInfo", e.getMessage());
        }
    }

    /**
     * PermissionGen finds this method through its annotation and the shared request code 10002,
     * which is why it can stay private.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        if(curPhotoType == 1){
            mLqrPhotoSelectUtils.selectPhoto();
        }else if(curPhotoType == 2){
            mLqrPhotoSelectUtilsNoCrop.selectPhoto();
        }
    }

    /**
     * Offers to open this app's details page in system settings. FLAG_ACTIVITY_NEW_TASK starts
     * that screen as its own task.
     */
    @PermissionFail(requestCode = 10002)
    private void showRejectDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("权限申请");
        builder.setMessage("在设置-应用-权限 中开启相机、存储权限，才能正常使用拍照或图片选择功能");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, PermissionGen never receives the result and neither annotated
        // method runs.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 按当前选择的图片类型分发结果
        if(curPhotoType == 1){
            mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
        } else {
            mLqrPhotoSelectUtilsNoCrop.attachToActivityForResult(requestCode, resultCode, data);
        }
    }


    /**
     * Reads the phone and code saved through SPUtil, with empty strings when none are stored, and
     * adds device details. On success it stores the session key name and value, then restores both
     * HTTP clients. Exceptions are only printed and show no toast.
     */
    public void login() {
        String app_phone = (String) SPUtil.get(mContext,"app-phone", "");
        String app_phone_code = (String) SPUtil.get(mContext,"app-phone-code", "");

        RequestParams params = new RequestParams();

        params.put("phone", app_phone);
        params.put("code", app_phone_code);
        params.put("apk_tag", "android-live-4.1.8-baidu-market");
        params.put("platform", EquipmentUtils.getDeviceManufacturer());
        // Joins four device fields with dashes, giving manufacturer-device-model-version.
        params.put("payload", EquipmentUtils.getDeviceManufacturer() + "-" + EquipmentUtils.getSystemDevice() + "-" + EquipmentUtils.getSystemModel() + "-" + EquipmentUtils.getSystemVersion());

        AppApi.smsLogin(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    TypeReference<ResultBean<LoginBean>> reference = new TypeReference<ResultBean<LoginBean>>() {
                    };
                    ResultBean<LoginBean> rsp = JSON.parseObject(responseString, reference);

                    LoginBean loginBean = rsp.getData();


                    SPUtil.put(mContext, "skeyName", loginBean.getSkeyName());
                    SPUtil.put(mContext, "skey", loginBean.getSkey());


                    // Runs after both SPUtil.put calls, so each client is rebuilt only once the
                    // new session values are stored.
                    ApiHttpClient.destroyAndRestore(mContext);
                    com.elvelia.live.api.ApiHttpClient.destroyAndRestore(mContext);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The cast requires an Activity. The keyboard is hidden only when the input method is active
     * and some view holds focus, because the window token comes from that focused view.
     */
    public void hideKeyboard(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
