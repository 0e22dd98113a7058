/*
 * Settings screen: binds its rows by id, gives each row a click listener that opens a related
 * screen, and handles cache clearing and logout in place. onCreate sets the layout before
 * ButterKnife.bind and builds the status dialog manager before initWidget, because the cache row's
 * listener uses that manager. The profile, tag and age rows all send the extra "type" = "self" to
 * the login-flow screens. Logout sends a broadcast carrying "quit_app" and then finishes this
 * screen.
 */
package com.elvelia.bottle.biz.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.login.LoginAgeActivity;
import com.elvelia.bottle.biz.login.LoginProfileActivity;
import com.elvelia.bottle.biz.login.UserTagSelectActivity;
import com.elvelia.bottle.utils.AppUtils;
import com.elvelia.bottle.utils.FileUtil;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;

import java.io.File;

public class UserSettingActivity extends BasicActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; the version row is bound but gets no listener in
     * this class.
     */
    @BindView(R.id.accountProfile)
    View accountProfile;
    @BindView(R.id.accountTag)
    View accountTag;
    @BindView(R.id.accountAge)
    View accountAge;
    @BindView(R.id.account)
    View account;
    @BindView(R.id.privacy)
    View privacy;
    @BindView(R.id.feedback)
    View feedback;
    @BindView(R.id.version)
    View version;
    @BindView(R.id.clearCache)
    View clearCache;
    @BindView(R.id.logout)
    View logout;
    @BindView(R.id.versionName)
    TextView versionName;

    /**
     * Built in onCreate with cancelable loading and a duration of 1500; the cache row uses it to
     * show loading and then success.
     */
    private StatusDialogManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting2);
        setTitle("设置");
        // Must follow setContentView; before that the required ids are not in the window and bind
        // throws.
        ButterKnife.bind(this);
        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true).duration(1500).create();
        initWidget();
        initData();
    }

    public void initWidget() {
        // Prefixes the version name with V, so "1.2.3" is shown as "V1.2.3".
        versionName.setText(String.format("V%s", AppUtils.getVersionName(mContext)));

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AccountSettingActivity.class);
                startActivity(intent);
            }
        });

        accountProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LoginProfileActivity.class);
                // The tag and age rows below send the same type extra to their screens.
                intent.putExtra("type", "self");
                startActivity(intent);
            }
        });

        accountTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserTagSelectActivity.class);
                intent.putExtra("type", "self");
                startActivity(intent);
            }
        });

        accountAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LoginAgeActivity.class);
                intent.putExtra("type", "self");
                startActivity(intent);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PrivateInfoActivity.class);
                startActivity(intent);
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is shown before any deletion starts and stays up until the
                // delayed runnable below.
                mManager.loading("");
                // Only these two subfolders of the external cache directory are cleared; other
                // cached files stay.
                File audioFolder = new File(mContext.getExternalCacheDir(), "chat_audio");
                File videoFolder = new File(mContext.getExternalCacheDir(), "cache_video");
                // The exists checks skip folders that were never created, for example when no
                // audio was ever recorded.
                if (audioFolder.exists()) {
                    FileUtil.clearFileWithPath(audioFolder.getAbsolutePath());//清除录音缓存。
                }
                if (videoFolder.exists()) {
                    FileUtil.clearFileWithPath(videoFolder.getAbsolutePath());//清除视频缓存。
                }
                // A Handler made with no arguments posts to the current thread's looper, which is
                // the main thread here. The 1000 ms delay keeps the loading dialog up for at least
                // that long before it is swapped for the success message.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mManager.dismiss();
                        mManager.success("清除缓存成功");
                    }
                }, 1000);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(false) stops back and outside taps from closing the dialog, so
                // only the two buttons close it; the negative button's null listener just
                // dismisses it.
                new AlertDialog.Builder(mContext)
                        .setTitle("退出登录")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An implicit broadcast on the app's custom action; a receiver
                                // registered for that action gets the "quit_app" message.
                                Intent intent = new Intent();
                                intent.setAction("com.elvelia.bottle.broadcast");
                                intent.putExtra("message", "quit_app");
                                sendBroadcast(intent);
                                // The screen finishes right after sending, without waiting for the
                                // broadcast, since delivery is asynchronous.
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * Has no body, so the call in onCreate does nothing.
     */
    public void initData() {
    }
}
