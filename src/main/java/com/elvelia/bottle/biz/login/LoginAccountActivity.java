/*
 * Asks for a phone number and requests an SMS code for it. A click must pass the phone check, the
 * in-flight flag and a 600 ms click window; the button is then hidden and the request sent. A zero
 * result code opens LoginCodeActivity with the phone as the "phone" extra and finishes. Any other
 * code, a bad body or a network error restores the button and clears the flag.
 */
package com.elvelia.bottle.biz.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class LoginAccountActivity extends BasicActivity {
    @BindView(R.id.phoneText)
    EditText phoneText;

    @BindView(R.id.submit)
    Button submitBtn;

    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    long duration = 600;

    long lastClickTime = 0;

    /**
     * True from sending the request until a handler runs; a successful code 0 leaves it set
     * because the activity finishes.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        setTitle("");

        ButterKnife.bind(this);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneText.getText().toString();
                // Checked before the guards, so an invalid number is reported even while a request
                // is pending.
                if (!StringUtils.isPhoneLegal(phone)) {
                    Toast.makeText(mContext,"手机号不合法",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (loading) {
                    return;
                }

                // Only accepted clicks update lastClickTime: a click at 1000 ms is sent, one at
                // 1400 ms (gap 400) is ignored, one at 1700 ms (gap 700) passes this check.
                if ((System.currentTimeMillis() - lastClickTime) < duration) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                RequestParams requestParams = new RequestParams();
                requestParams.put("phone", phone);

                loading = true;
                // Hiding the button blocks further taps while the request runs; the error paths
                // make it visible again.
                submitBtn.setVisibility(View.GONE);

                AppApi.smsCode(requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String s) {
                        try {
                            ResultBean resultBean = JSON.parseObject(s,new TypeReference<ResultBean>() {});
                            loading = false;
                            if (resultBean.getCode() != 0) {
                                Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                submitBtn.setVisibility(View.VISIBLE);
                                return ;
                            }
                            Intent intent = new Intent(LoginAccountActivity.this, LoginCodeActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Routes an unparsable body through onFailure so loading and the
                            // button are reset.
                            onFailure(statusCode, headers, s, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                        loading = false;
                        submitBtn.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
