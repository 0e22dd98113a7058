/*
 * Lets the user pick one of four values for a match setting and saves that value to the server.
 * After binding the views, initData sends two independent requests. One stores the current user
 * info in the App object. The other reads the saved setting, copies it into be_hello_count and
 * checks the matching radio button. The confirm button maps the checked button to a string, stores
 * it in be_hello_count and posts it, and a successful save reads the setting again so the radio
 * group shows what the server holds.
 */
package com.elvelia.bottle.biz.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.CpMatchSetting;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class RejectMessage extends AppCompatActivity {

    @BindView(R.id.backBtn)
    View backBtn;

    @BindView(R.id.confirmBtn)
    View confirmBtn;

    @BindView(R.id.limitGroup)
    RadioGroup limitGroup;

    @BindView(R.id.show1)
    RadioButton show1;

    @BindView(R.id.show2)
    RadioButton show2;

    @BindView(R.id.show3)
    RadioButton show3;

    @BindView(R.id.show4)
    RadioButton show4;

    private Context mContext;

    /**
     * Shared status dialog helper: writeUserMatchSetting puts it into its loading state, and every
     * branch of that request's handler dismisses it again.
     */
    private StatusDialogManager mManager;

    /**
     * Value sent as the "be_hello_count" parameter. It starts empty, is replaced by the server
     * value in getUserMatchSetting and by the radio choice on confirm. The four buttons map to
     * "10", "20", "50" and "-1".
     */
    private String be_hello_count = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_reject_message);
        // Set before any request is issued, because every response handler uses it for its toasts.
        mContext = this;
        // Must follow setContentView: the binding looks the views up in the window's view tree,
        // which only holds them once the layout is set.
        ButterKnife.bind(this);

        // One manager is built here and reused for the loading and success states of every save.
        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration(1500)
                .create();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, no case matches and be_hello_count keeps its last
                // value, either the loaded setting or the initial empty string, which is then
                // posted unchanged.
                switch (limitGroup.getCheckedRadioButtonId()){
                    case R.id.show1:
                        be_hello_count = "10";
                        break;
                    case R.id.show2:
                        be_hello_count = "20";
                        break;
                    case R.id.show3:
                        be_hello_count = "50";
                        break;
                    case R.id.show4:
                        be_hello_count = "-1";
                        break;
                }
                writeUserMatchSetting();
            }
        });
        initData();
    }

    /**
     * Both requests are sent at once, and their responses may arrive in either order; neither one
     * reads what the other writes.
     */
    public void initData() {
        getUserInfo();
        getUserMatchSetting();
    }

    public void getUserInfo() {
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
                            // Code 0 counts as success, and the data is stored even when it is
                            // null; any other code shows the server's own message.
                            if(result.getCode()==0){
                                App app = (App) RejectMessage.this.getApplication();
                                app.setUserInfo(result.getData());
                            }else{
                                Toast.makeText(mContext,result.getMsg(),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception from parsing or reading the result is reported through
                            // the same network-error toast as a transport failure.
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                }
        );
    }

    public void writeUserMatchSetting(){

        RequestParams params = new RequestParams();
        params.put("be_hello_count", be_hello_count);
        // Shown before sending; the failure, success and error-code branches each dismiss it, and
        // parse errors reach the dismiss in onFailure.
        mManager.loading("");
        AppApi.writeUserMatchSetting(
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_SHORT).show();
                        mManager.dismiss();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<Boolean> result = JSON.parseObject(
                                    responseString,
                                    new TypeReference<ResultBean<Boolean>>(){});
                            if(result.getCode()==0){
                                mManager.dismiss();
                                // After a successful save the setting is fetched again, so
                                // be_hello_count and the radio group match the stored value.
                                mManager.success("设置成功");
                                getUserMatchSetting();
                            }else{
                                mManager.dismiss();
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

    public void getUserMatchSetting(){
        RequestParams params = new RequestParams();
        try{
            AppApi.getUserMatchSetting(
                    params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                ResultBean<CpMatchSetting> result = JSON.parseObject(
                                        responseString,
                                        new TypeReference<ResultBean<CpMatchSetting>>(){});
                                if(result.getCode()==0){
                                    CpMatchSetting cms = result.getData();
                                    // No data leaves the radio group and be_hello_count as they
                                    // were.
                                    if(cms == null){
                                        return;
                                    }
                                    // The value is copied even when it matches none of the four
                                    // strings, and in that case no button is checked here. A null
                                    // value throws at the first equals, and the catch sends it to
                                    // onFailure.
                                    be_hello_count = cms.getBe_hello_count();
                                    if(cms.getBe_hello_count().equals("10")){
                                        show1.setChecked(true);
                                    }else if(cms.getBe_hello_count().equals("20")){
                                        show2.setChecked(true);
                                    }else if(cms.getBe_hello_count().equals("50")){
                                        show3.setChecked(true);
                                    }else if(cms.getBe_hello_count().equals("-1")){
                                        show4.setChecked(true);
                                    }
                                }else{
                                    Toast.makeText(mContext,result.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onFailure(statusCode, headers, responseString, e);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    }
            );
        } catch (Exception e) {
            // Only exceptions thrown while issuing the request land here; problems with the
            // response are handled inside the callbacks.
            Log.i("getUserMatchSetting",e.getMessage());
        }
    }

}
