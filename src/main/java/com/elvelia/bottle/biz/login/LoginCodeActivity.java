/*
 * Drives the SMS-code login step: it shows which number the code was sent to, waits for the code
 * input view to report a complete code, then posts the phone, code, fixed tags and a device
 * description to the SMS login endpoint. On a zero result code it stores the phone, the code and
 * the session key pair in preferences, rebuilds both HTTP clients so their headers change, and
 * opens either the sex selection screen or the main screen. A nonzero code shows the server
 * message; network failures and exceptions while handling the reply show a network error toast.
 */
package com.elvelia.bottle.biz.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.LoginBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.utils.EquipmentUtils;
import com.elvelia.bottle.utils.SPUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wynsbin.vciv.VerificationCodeInputView;

import cz.msebera.android.httpclient.Header;

/**
 * 验证码登录
 */
public class LoginCodeActivity extends BasicActivity {

    @BindView(R.id.textTip)
    TextView textTip;
    @BindView(R.id.codeInput)
    VerificationCodeInputView codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        setTitle("");
        ButterKnife.bind(this);

        // Read from the launching intent's "phone" extra; if it is absent this is null, and
        // String.format prints it as "null" in the tip.
        final String phone = getIntent().getStringExtra("phone");
        textTip.setText(String.format("短信验证码已发送至 +86 %s", phone));

        codeInput.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(final String code) {
                RequestParams params = new RequestParams();
                params.put("phone", phone);
                params.put("code", code);
                // role and apk_tag carry the same fixed tag string.
                params.put("role", "android-live-4.1.8-baidu-market");
                params.put("apk_tag", "android-live-4.1.8-baidu-market");
                params.put("platform", EquipmentUtils.getDeviceManufacturer());

                // Joins manufacturer, device, model and system version with hyphens; platform
                // above repeats the manufacturer alone.
                String payload = String.format("%s-%s-%s-%s",
                        EquipmentUtils.getDeviceManufacturer(),
                        EquipmentUtils.getSystemDevice(),
                        EquipmentUtils.getSystemModel(),
                        EquipmentUtils.getSystemVersion()
                );
                params.put("payload", payload);

                AppApi.smsLogin(params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            final ResultBean<LoginBean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LoginBean>>() {
                            });
                            // Any nonzero code is a rejection: the server message is shown,
                            // nothing is stored and no screen opens.
                            if (result.getCode() != 0) {
                                Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            final LoginBean loginBean = result.getData();
                            // Written before the clients are rebuilt below, so the header refresh
                            // follows the new session.
                            SPUtil.put(mContext, "app-phone", phone);
                            SPUtil.put(mContext, "app-phone-code", code);
                            SPUtil.put(mContext, "skeyName", loginBean.getSkeyName());
                            SPUtil.put(mContext, "skey", loginBean.getSkey());

                            //发现Header变了，需要重新刷Header
                            ApiHttpClient.destroyAndRestore(mContext);
                            // The live package keeps its own client, which must be reset as well,
                            // or it keeps the old header.
                            com.elvelia.live.api.ApiHttpClient.destroyAndRestore(mContext);

                            // Only "1" leads to sex selection; any other value goes to the main
                            // screen. A null action type throws here and ends in the catch below.
                            if (loginBean.getActionType().equals("1")) {
                                Intent intent = new Intent(LoginCodeActivity.this, LoginSexActivity.class);
                                startActivity(intent);
                                // Finishing removes the code screen, so Back does not return to it
                                // after login.
                                finish();
                            } else {
                                Intent intent = new Intent(LoginCodeActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors, missing data or a null action type go through the same
                            // path as a network failure, so the user sees the network error toast
                            // and the app does not crash.
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
            }

            // Partial input is ignored; only a complete code triggers the request.
            @Override
            public void onInput() {
            }
        });
    }

}
