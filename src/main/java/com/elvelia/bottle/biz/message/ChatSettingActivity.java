/*
 * Shows chat settings for one other user, whose id comes from the intent extra "uid": a header
 * with avatar, name, sex and constellation, a remark, a block switch and a report entry. onCreate
 * binds the views with ButterKnife, wires the click handlers, then starts three separate requests
 * for user info, remark and block state. Each request fills only its own views on success and
 * shows a toast on failure. Saving a remark writes it and then re-reads it from the server.
 * Toggling the switch sends block type "1" or "0".
 */
package com.elvelia.bottle.biz.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.FeedbackActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.widget.toggle.SwitchButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class ChatSettingActivity extends BasicActivity {
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.sexIcon)
    ImageView sexIcon;
    @BindView(R.id.remarkText)
    TextView remarkText;
    @BindView(R.id.blockSwitch)
    SwitchButton blockSwitch;
    @BindView(R.id.userLy)
    View userLy;
    @BindView(R.id.remarkLy)
    View remarkLy;
    @BindView(R.id.jubaoLy)
    View jubaoLy;
    /**
     * Read once in onCreate and used by every request and by both activities this screen opens. It
     * is null if the extra is absent.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        setTitle("聊天设置");
        // Binding must come before initWidget, which attaches listeners to the @BindView fields.
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        initWidget();
        initData();
    }

    public void initWidget() {
        userLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserPageActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        remarkLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's edit box is prefilled with the remark currently shown.
                final EditText edittext = new EditText(mContext);
                edittext.setGravity(Gravity.TOP);
                edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                edittext.setBackgroundResource(R.drawable.a_shape_bg_radius);
                edittext.setText(remarkText.getText());
                FrameLayout container = new FrameLayout(mContext);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the height is then
                // replaced by a fixed 100dp (200 / 2).
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
                int padding = DensityUtils.dp2px(mContext, 10);
                int paddings = DensityUtils.dp2px(mContext, 14);
                params.topMargin = paddings;
                params.leftMargin = paddings;
                params.rightMargin = paddings;
                params.height = DensityUtils.dp2px(mContext, 200 / 2);
                edittext.setLayoutParams(params);
                edittext.setPadding(padding, padding, padding, padding);
                container.addView(edittext);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                        .setTitle("设置备注")
                        .setCancelable(false)
                        .setView(container)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String mark = edittext.getText().toString();
                                // Remarks longer than 50 characters are rejected with a toast and
                                // nothing is sent. The positive button still closes the dialog, so
                                // the typed text is lost.
                                if (mark.length() > 50) {
                                    Toast.makeText(mContext, "字数过多", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                writeUserMark(mark);
                            }
                        })
                        .setNegativeButton("取消", null);
                alertDialog.show();
            }
        });
        // A switch turned on sends type "1" (block) and one turned off sends "0".
        blockSwitch.setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("vmod", "onCheckedChanged: " + isChecked);
                if (isChecked) {
                    writeUserBlock("1");
                } else {
                    writeUserBlock("0");
                }
            }
        });
        jubaoLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
    }

    /**
     * The three requests run independently and their responses can arrive in any order; each
     * touches different views.
     */
    public void initData() {
        getUserInfo();
        getUserMark();
        getMatchAction();
    }

    public void getUserInfo() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // Asks the server to include badge data in the profile.
        params.put("has_badge", true);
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
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserInfo userInfo = resultBean.getData();
                    // If the avatar fails to load, sex "1" falls back to the man avatar and
                    // anything else to the woman avatar. The sex icon uses isMan instead.
                    Glide.with(mContext).load(userInfo.getAvatar()).placeholder(R.color.colorImageGray).error(userInfo.getSex().equals("1") ? R.drawable.man_avatar : R.drawable.woman_avatar).into(avatar);
                    if (userInfo.isMan()) {
                        Glide.with(mContext).load(R.drawable.ic_man).placeholder(R.color.colorImageGray).into(sexIcon);
                    } else {
                        Glide.with(mContext).load(R.drawable.ic_woman).placeholder(R.color.colorImageGray).into(sexIcon);
                    }
                    userName.setText(userInfo.getName());
                    // The subtitle is built as sex name, a middle dot, then constellation.
                    String contentText = userInfo.getSexName() + " · " + userInfo.getConstellation();
                    content.setText(contentText);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    public void writeUserMark(String mark) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("name", mark);
        AppApi.writeUserMark(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // After a successful save the remark is fetched again instead of being set
                    // locally, so remarkText shows what the server stored.
                    getUserMark();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    public void getUserMark() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        AppApi.getUserMark(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserInfo userInfo = resultBean.getData();
                    // No remark data leaves the current remark text as it is.
                    if (userInfo == null) return;
                    remarkText.setText(userInfo.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }


    /**
     * type is "1" or "0" as chosen by the switch listener. A successful response (code 0) needs no
     * further UI work.
     */
    public void writeUserBlock(String type) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("type", type);
        AppApi.writeUserBlock(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    public void getMatchAction() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        AppApi.getMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<BasicEntity>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    BasicEntity basicEntity = resultBean.getData();
                    // The switch is set on only when data exists and block_flag is exactly "1";
                    // missing data or any other value sets it off.
                    if (basicEntity != null && basicEntity.getBlock_flag().equals("1")) {
                        blockSwitch.onOrOff(true);
                    } else {
                        blockSwitch.onOrOff(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
