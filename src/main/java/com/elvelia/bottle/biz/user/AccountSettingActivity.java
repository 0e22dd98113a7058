/*
 * Account and security screen that shows the current account name and offers two ways out:
 * switching account and deleting the account. onCreate binds the views, wires both buttons and at
 * once requests user info with has_account set to fill accountName. Switching clears the stored
 * login values immediately. Deletion asks twice, calls the server, and clears the same values only
 * when the server answers with code 0. Both paths then broadcast a "quit" message and finish this
 * activity.
 */
package com.elvelia.bottle.biz.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class AccountSettingActivity extends BasicActivity {

    private StatusDialogManager mManager;

    @BindView(R.id.accountSwitch)
    View accountSwitch;

    @BindView(R.id.accountName)
    TextView accountName;

    @BindView(R.id.cancelAccount)
    View cancelAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        setTitle("账号与安全");
        // Binding must follow setContentView, because the @BindView lookups search the layout that
        // call inflates; swapping the two would fail on the first id it cannot find.
        ButterKnife.bind(this);
        mManager = StatusDialogManager
                .with(mContext)
                .enableLoadingCancel(true)
                .duration(1500)
                .create();

        // Deletion is gated by two non-cancelable dialogs. Only the second dialog's positive
        // button reaches cancelUserAccount, and a negative button at either step just dismisses
        // with no request sent.
        cancelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("注销账号")
                        .setMessage("感谢你陪伴漂流瓶走过的日子，注销账号将清除该账号所有数据，请慎重考虑!")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("注销账号")
                                        .setMessage("再次确认是否注销账号！！！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                cancelUserAccount();
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // Switching makes no server call: confirming overwrites four stored keys with empty
        // strings, broadcasts "quit" and closes this screen, while cancel leaves everything as it
        // was.
        accountSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("切换账号")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SPUtil.put(mContext, "app-phone", "");
                                SPUtil.put(mContext, "app-phone-code", "");
                                SPUtil.put(mContext, "skeyName", "");
                                SPUtil.put(mContext, "skey", "");

                                // The broadcast carries message "quit" under the app's own action,
                                // so any receiver registered for that action learns of the logout;
                                // this activity only sends it.
                                Intent intent = new Intent();
                                intent.setAction("com.elvelia.bottle.broadcast");
                                intent.putExtra("message", "quit");
                                sendBroadcast(intent);

                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // Loaded once per creation; the name is not refetched on resume.
        getUserInfo();
    }

    /**
     * Fetches the user record with has_account set and shows its account_name. A response code of
     * 0 fills the text, and any other code shows the server's msg in a long toast. Transport
     * errors and parse errors both end in the short network-error toast.
     */
    public void getUserInfo() {
        RequestParams params = new RequestParams();
        params.put("has_account", true);
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>(){});
                    if (bean.getCode() == 0) {
                        // If data is null despite code 0, this line throws a NullPointerException,
                        // which the catch below turns into the network-error toast.
                        accountName.setText(bean.getData().getAccount_name());
                    } else {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reusing onFailure makes a malformed body look exactly like a network error
                    // to the user, while the stack trace is still printed.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Asks the server to delete the account, sending cancel_account with a fixed value. Only the
     * response code decides success; the Boolean in data is never read.
     */
    public void cancelUserAccount() {
        RequestParams params = new RequestParams();
        params.put("cancel_account", "2021cp");

        AppApi.cancelUserAccount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>(){});
                    if (bean.getCode() == 0) {

                        // Local logout happens only after server success, in the same order as the
                        // switch path: clear the four keys, broadcast "quit", then finish. On any
                        // other code the user stays logged in and sees the msg.
                        SPUtil.put(mContext, "app-phone", "");
                        SPUtil.put(mContext, "app-phone-code", "");
                        SPUtil.put(mContext, "skeyName", "");
                        SPUtil.put(mContext, "skey", "");

                        Intent intent = new Intent();
                        intent.setAction("com.elvelia.bottle.broadcast");
                        intent.putExtra("message", "quit");
                        sendBroadcast(intent);

                        finish();
                    } else {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
