/*
 * Screen for writing and posting a new wish. onCreate binds the views, and then initWidget sets up
 * the status dialog, the input hint and the two buttons. Pressing release posts the text; on a
 * code 0 reply the screen broadcasts an update and closes.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class BottleReleaseActivity extends AppCompatActivity {

    @BindView(R.id.edit_input)
    EditText edit_input;
    @BindView(R.id.releaseBtn)
    View releaseBtn;
    @BindView(R.id.backBtn)
    View backBtn;

    private Context mContext;
    private App app;
    private StatusDialogManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);

        setContentView(R.layout.activity_bottle_release);
        mContext = this;
        // Runs after setContentView so the views exist, and before initWidget, which uses them.
        ButterKnife.bind(this);
        app = (App) getApplication();
        initWidget();
        initData();
    }

    protected void initWidget() {
        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration((int) (2.5 * 600))
                .create();

        edit_input.setHint("愿望要求：\n无关物质、性别、地域\n可被实现，禁止黄暴\n有趣走心的愿望，被领取的概率更大哦～");

        releaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRelease();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initData() {

    }

    public void startRelease() {
        final String content = edit_input.getText().toString();

        // Only zero-length text is refused; text made only of spaces or line breaks is still
        // posted.
        if (content.isEmpty()) {
            mManager.error("内容不能为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        // The loading dialog stays up until the reply arrives, and both the success and failure
        // paths dismiss it.
        mManager.loading("");
        AppApi.writeCpBottle(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                mManager.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Dismissed before parsing so the loader is gone before any error dialog or
                    // toast appears.
                    mManager.dismiss();
                    ResultBean<String> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {
                    });

                    if (resultBean.getCode() != 0) {
                        mManager.error(resultBean.getMsg());
                        return;
                    }

                    // 发送更新消息
                    Intent intent = new Intent();
                    // A broadcast with this action and the message release-bottle-ok tells
                    // listening screens that a wish was posted. It is sent before finish, while
                    // the activity is still running.
                    intent.setAction("com.elvelia.bottle.broadcast");
                    intent.putExtra("message", "release-bottle-ok");
                    sendBroadcast(intent);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse the network-failure toast and dismissal.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    public interface ActionCallback {
        void onSuccess(String data);
    }

}
