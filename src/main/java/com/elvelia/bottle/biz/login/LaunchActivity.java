/*
 * Picks the first screen from the saved login. An empty stored phone skips the network and posts a
 * move to LoginUiActivity after 300 ms. Otherwise a loading dialog is shown and an SMS-login
 * request is sent with the stored phone and code plus a device description. The response's code
 * and data.actionType choose the next screen. A parse or network failure ends in onFailure, which
 * only toasts and dismisses the dialog.
 */
package com.elvelia.bottle.biz.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.LoginBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.utils.EquipmentUtils;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Startup screen: logs in again with the phone and code saved in SPUtil. The result sends the user
 * to LoginUiActivity, LoginSexActivity or MainActivity. Each of those routes finishes this
 * activity, so Back never returns here; a network failure shows the error and stays.
 */
public class LaunchActivity extends AppCompatActivity {
    /**
     * Created in onCreate before login() runs; login() shows it while the request is in flight,
     * and each response path dismisses it.
     */
    private StatusDialogManager mManager;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusColor(this,true,true,R.color.white);
        setContentView(R.layout.activity_launch);

        ButterKnife.bind(this);
        mContext = this;

        mManager = StatusDialogManager.with(this).enableLoadingCancel(true).duration(1500).create();

        login();
    }

    public void login() {
        // Both reads default to "", so a first run has an empty phone and takes the no-network
        // branch below; the code is not checked, so a stored phone with an empty code is still
        // sent.
        String phone = (String) SPUtil.get(mContext,"app-phone","");
        String code = (String) SPUtil.get(mContext,"app-phone-code","");

        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("code", code);
        requestParams.put("apk_tag", "android-live-4.1.8-baidu-market");
        requestParams.put("platform", EquipmentUtils.getDeviceManufacturer());
        // Joined with hyphens as manufacturer-device-model-version; the manufacturer is also sent
        // alone as platform.
        requestParams.put("payload", EquipmentUtils.getDeviceManufacturer() + "-" + EquipmentUtils.getSystemDevice() + "-" + EquipmentUtils.getSystemModel() + "-" + EquipmentUtils.getSystemVersion() );
        if (phone.isEmpty()) {
            // The Handler is created on the main thread, so the Runnable runs there; finish()
            // after startActivity removes this screen from the back stack.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Intent intent = new Intent(LaunchActivity.this, LoginUiActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 300);
            return;
        }
        mManager.loading("");

        AppApi.smsLogin(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    // A missing data object or actionType throws here or below; the catch hands it
                    // to onFailure, so the user stays on this screen with the error toast.
                    ResultBean<LoginBean> resultBean = JSON.parseObject(s,new TypeReference<ResultBean<LoginBean>>() {});
                    mManager.dismiss();
                    // Any non-zero code sends the user back to the full login flow.
                    if (resultBean.getCode() != 0) {
                        Intent intent = new Intent(LaunchActivity.this, LoginUiActivity.class);
                        startActivity(intent);
                        finish();
                        return ;
                    }

                    // 需要初始化页面
                    if (resultBean.getData().getActionType().equals("1")) {
                        Intent intent = new Intent(LaunchActivity.this, LoginSexActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reuses the failure path, so a bad body is reported like a network error.
                    onFailure(statusCode, headers, s, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                mManager.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
