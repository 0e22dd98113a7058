/*
 * Lets the user pick one of two sex options and sends the choice to the server. Tapping either
 * option layout selects its icon, clears the other and stores "1" or "2" in sex. The submit button
 * requires a choice, throttles repeat taps and passes the value to updateUserInfo. A reply with
 * code 0 starts LoginAgeActivity. A non-zero code shows the server message, and any request or
 * parse failure shows the network error toast.
 */
package com.elvelia.bottle.biz.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class LoginSexActivity extends BasicActivity {
    @BindView(R.id.manLy)
    View manLy;
    @BindView(R.id.womanLy)
    View womanLy;
    @BindView(R.id.manCheckbox)
    ImageView manCheckbox;
    @BindView(R.id.womanCheckbox)
    ImageView womanCheckbox;
    @BindView(R.id.submit)
    Button submit;

    /**
     * Empty until an option is tapped; submit refuses to send while it is empty.
     */
    private String sex = "";
    /**
     * Minimum gap in milliseconds between two accepted submits; lastClickTime records the last
     * accepted one and starts at 0, so the first tap always passes.
     */
    long duration = 500;
    long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sex);
        setTitle("");
        // Binding must follow setContentView, because the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);

        manLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manCheckbox.setSelected(true);
                womanCheckbox.setSelected(false);
                sex="1";
            }
        });

        womanLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manCheckbox.setSelected(false);
                womanCheckbox.setSelected(true);
                sex="2";
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check comes before the throttle, so a tap with no choice shows the
                // prompt without starting a throttle window.
                if(sex.isEmpty()) {
                    Toast.makeText(mContext, "请选择性别", Toast.LENGTH_SHORT).show();
                    return;
                }
                long nowTime = System.currentTimeMillis();
                // Example: an accepted tap at 10000 ms blocks a tap at 10300 (gap 300 < 500),
                // while a tap at 10600 (gap 600) is sent and becomes the new reference.
                if((nowTime-lastClickTime) < duration) return;
                lastClickTime = System.currentTimeMillis();
                RequestParams params = new RequestParams();
                params.put("sex", sex);
                updateUserInfo(params);
            }
        });
    }

    /**
     * Sends the given parameters through AppApi and handles the reply in the callback; exceptions
     * thrown while starting the request are only logged.
     */
    public void updateUserInfo(RequestParams params) {
        try {
            AppApi.updateUserInfo(params, new TextHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // The body is read as a ResultBean holding a Boolean; only its code and
                        // message are used here, with code 0 meaning success.
                        ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>(){});
                        if(result.getCode() != 0) {
                            Toast.makeText(mContext,result.getMsg(),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent it = new Intent(mContext, LoginAgeActivity.class);
                        // This activity is not finished, so it stays on the back stack under the
                        // next step.
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that fails to parse is routed to onFailure, so the user sees the
                        // same network error toast as for a failed request.
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        }catch (Exception e) {
            Log.i("updateUserInfo", e.getMessage());
        }
    }

    /**
     * Calls AppApi.writeUserMatchSetting with empty parameters and handles the reply exactly as
     * updateUserInfo does, including opening LoginAgeActivity on code 0.
     */
    public void writeUserMatchSetting() {
        RequestParams params = new RequestParams();
        try {
            AppApi.writeUserMatchSetting(params, new TextHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>(){});
                        if(result.getCode() != 0) {
                            Toast.makeText(mContext,result.getMsg(),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent it = new Intent(mContext, LoginAgeActivity.class);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        }catch (Exception e) {
            Log.i("updateUserInfo", e.getMessage());

        }
    }
}
