/*
 * Screen that shows the user's score and offers a daily sign-in and an exchange through
 * writeDaySignin and writeExchangeVip. initData sends two requests together. One sets the selected
 * state and label of the qiandao view; the other stores the user info in the App object and shows
 * its score. Tapping qiandao posts the sign-in and reruns initData on success. The exchange button
 * asks for confirmation first and refreshes the user info afterwards. Failures, parse errors
 * included, end in a network-error toast.
 */
package com.elvelia.bottle.biz.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class TaskActivity extends BasicActivity {

    @BindView(R.id.userScore)
    TextView userScore;
    @BindView(R.id.qiandao)
    TextView qiandao;
    @BindView(R.id.confirmScore)
    TextView confirmScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        setTitle("签到/虚拟币");
        // Called after setContentView so the views are already in the window when they are looked
        // up.
        ButterKnife.bind(this);

        qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeDaySignin();
            }
        });

        confirmScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // setCancelable(false) means the dialog closes only through one of its two
                // buttons. The negative button has no listener, so it only dismisses the dialog.
                builder.setTitle("300金币兑换7天会员，可使用会员权益")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                writeExchangeVip();
                            }
                        })
                        .setNegativeButton("取消",  null)
                        .show();
            }
        });
        initData();
    }

    /**
     * Both requests run at the same time, so the screen updates piece by piece as each response
     * arrives.
     */
    public void initData(){
        getDaySignin();
        getUserInfo();
    }

    public void getUserInfo(){
        RequestParams params = new RequestParams();
        AppApi.getUserInfo(
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<UserInfo> result = JSON.parseObject(
                                    responseString,
                                    new TypeReference<ResultBean<UserInfo>>(){});
                            // On code 0 the data is stored in the App before the score is shown.
                            // If the data is null, setUserInfo still receives null and the
                            // getScore call then throws, ending in the error toast.
                            if(result.getCode()==0){
                                App app = (App) TaskActivity.this.getApplication();
                                app.setUserInfo(result.getData());
                                userScore.setText(result.getData().getScore());
                            }else{
                                Toast.makeText(mContext,result.getMsg(),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                }
        );
    }

    private void writeExchangeVip() {
        RequestParams params = new RequestParams();
        AppApi.writeExchangeVip(
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Used for transport failures and also for any exception in onSuccess,
                        // which calls it directly.
                        Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<String> response = JSON.parseObject(
                                    responseString,
                                    new TypeReference<ResultBean<String>>() {});
                            if(response.getCode()==0){
                                // A fresh manager is built for each success and shows the server's
                                // message text, with a duration of 2000 against 1500 for the
                                // sign-in.
                                StatusDialogManager manager = StatusDialogManager.with(mContext)
                                        .enableLoadingCancel(true)
                                        .duration(2000)
                                        .create();
                                manager.success(response.getData());
                                // Re-fetches the user info so userScore reflects the score after
                                // the exchange.
                                getUserInfo();
                            }else{
                                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                }
        );
    }

    private void writeDaySignin() {
        RequestParams params = new RequestParams();
        AppApi.writeDaySignin(
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<String> response = JSON.parseObject(
                                    responseString,
                                    new TypeReference<ResultBean<String>>() {});
                            if(response.getCode()==0){
                                StatusDialogManager manager = StatusDialogManager.with(mContext)
                                        .enableLoadingCancel(true)
                                        .duration(1500)
                                        .create();
                                // The data string is parsed as an integer. For example, "5" gives
                                // the first message with 5 appended, while "0" or a negative value
                                // gives the second message. A non-numeric or null value throws and
                                // ends in the error toast.
                                if(Integer.parseInt(response.getData())>0){
                                    manager.success("签到成功"+", " + "获得"+response.getData()+"金币");
                                }else{
                                    manager.success("今日已签到");
                                }
                                // Refreshes both the qiandao state and the score after every
                                // code-0 response, including the case that shows the second
                                // message.
                                initData();
                            }else{
                                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                }
        );
    }

    private void getDaySignin() {
        RequestParams params = new RequestParams();
        AppApi.getDaySignin(
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<Boolean> response = JSON.parseObject(
                                    responseString,
                                    new TypeReference<ResultBean<Boolean>>() {});
                            if(response.getCode()==0){
                                // The data is a Boolean that is unboxed here, so a null value
                                // throws and is reported by the catch. The selected state and the
                                // label are always set together.
                                if(response.getData()){
                                    qiandao.setSelected(true);
                                    qiandao.setText("已签到");
                                }else{
                                    qiandao.setSelected(false);
                                    qiandao.setText("签到");
                                }
                            }else{
                                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                }
        );
    }
}
