/*
 * Settings screen that loads the user's info from the server on creation, stores it in App and
 * sets the age and position switches from its flags. Toggling either switch sends just that flag,
 * "1" for on or "0" for off, through updateUserInfo, whose success changes nothing locally. The
 * confirm button maps the checked radio button to be_hello_count. getUserMatchSetting sets the
 * same switches from a CpMatchSetting reply instead. Every request handler turns a parse error
 * into the network-error toast by calling its own onFailure.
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
import com.elvelia.bottle.widget.toggle.SwitchButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Extends AppCompatActivity, so it keeps its own mContext field and sets the status bar color
 * itself in onCreate.
 */
public class PublicSetting extends AppCompatActivity {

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

    @BindView(R.id.limitAgeSwitch)
    SwitchButton limitAgeSwitch;

    @BindView(R.id.limitPositionSwitch)
    SwitchButton limitPositionSwitch;

    /**
     * Status dialog built in onCreate with cancelable loading and a 1500 ms duration.
     */
    private StatusDialogManager mManager;
    /**
     * Set to this activity in onCreate before initData, because every toast in the request
     * callbacks uses it.
     */
    private Context mContext;
    /**
     * Count chosen by the confirm button: "10", "20", "50" or "-1"; it keeps its current value
     * when no radio button is checked.
     */
    private String be_hello_count = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_public_setting);
        mContext = this;
        ButterKnife.bind(this);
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
                // A checked id that matches no case, including -1 when nothing is checked, leaves
                // be_hello_count unchanged; for example, with show3 checked it becomes "50".
                switch (limitGroup.getCheckedRadioButtonId()) {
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
            }
        });

        // 显示年龄开关
        limitAgeSwitch.setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                RequestParams params = new RequestParams();
                if (isChecked) {
                    params.put("show_age_flag", "1");
                } else {
                    params.put("show_age_flag", "0");
                }
                updateUserInfo(params);
            }
        });

        // 显示位置开关
        limitPositionSwitch.setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                RequestParams params = new RequestParams();
                if (isChecked) {
                    params.put("show_position_flag", "1");
                } else {
                    params.put("show_position_flag", "0");
                }
                updateUserInfo(params);
            }
        });

        // Runs after the listeners are attached, so both switches already have listeners when the
        // loaded flags are applied.
        initData();
    }

    public void initData() {
        getUserInfo();
    }

    public void getUserInfo() {
        RequestParams params = new RequestParams();
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    // A nonzero code shows the server's message and stops before App or the
                    // switches change.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The cached user info in App is replaced before the switches are set, so it
                    // holds the server copy even if a flag check below fails.
                    App application = (App) getApplication();
                    application.setUserInfo(resultBean.getData());
                    UserInfo userInfo = resultBean.getData();


                    // Only the exact string "1" turns a switch on and any other value turns it
                    // off; a null flag throws into the catch below and ends in the network-error
                    // toast.
                    if (userInfo.getShow_age_flag().equals("1")) {
                        limitAgeSwitch.onOrOff(true);

                    } else {
                        limitAgeSwitch.onOrOff(false);
                    }

                    if (userInfo.getShow_position_flag().equals("1")) {
                        limitPositionSwitch.onOrOff(true);

                    } else {
                        limitPositionSwitch.onOrOff(false);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(statusCode, headers, responseString, ex);
                }
            }
        });
    }

    /**
     * Sends whatever single flag the caller put in params; on success nothing local changes, so
     * App's cached UserInfo keeps the old flag until getUserInfo runs again.
     */
    public void updateUserInfo(RequestParams params) {
        AppApi.updateUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    // A nonzero code shows the server's message as a long toast, and the switch
                    // stays in its new position.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(statusCode, headers, responseString, ex);
                }
            }
        });
    }

    /**
     * Fetches CpMatchSetting and applies its show_age_flag and show_position_flag to the switches
     * with the same "1"-means-on rule as getUserInfo; null data returns silently.
     */
    public void getUserMatchSetting() {
        RequestParams params = new RequestParams();

        // This try only catches exceptions thrown while starting the request; errors in the reply
        // are handled inside onSuccess.
        try {
            AppApi.getUserMatchSetting(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean<CpMatchSetting> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<CpMatchSetting>>() {
                        });
                        if (resultBean.getCode() != 0) {
                            Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CpMatchSetting matchSetting = resultBean.getData();
                        if (matchSetting == null) {
                            return;
                        }
                        if (matchSetting.getShow_age_flag().equals("1")) {
                            limitAgeSwitch.onOrOff(true);
                        } else {
                            limitAgeSwitch.onOrOff(false);
                        }

                        if (matchSetting.getShow_position_flag().equals("1")) {
                            limitPositionSwitch.onOrOff(true);

                        } else {
                            limitPositionSwitch.onOrOff(false);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        onFailure(statusCode, headers, responseString, ex);
                    }
                }

                // Only defers to the superclass; no extra cleanup runs when the request ends.
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            Log.i("getUserMatchSetting", e.getMessage());
        }
    }
}
