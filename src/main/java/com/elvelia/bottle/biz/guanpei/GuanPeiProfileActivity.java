/*
 * Shows one user's matchmaking profile, for the user whose id arrives in the "uid" intent extra,
 * and lets the viewer open a chat with them. onCreate binds the views, sets up the click handlers
 * and starts two independent requests. getUserInfo fills the avatar, name, basics line, badge
 * grid, tag_list tags and the user's own attribute tags. getCpAskInfo fills a second attribute tag
 * block. Tapping sayHello starts a chain of three requests: getGuanPeiUserLimit checks the
 * viewer's status, then writeMatchAction, then writeCpChat, which opens ChatActivity. loadingFlag
 * is shared by the last two so that only one match-and-chat run is in flight at a time.
 */
package com.elvelia.bottle.biz.guanpei;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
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
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class GuanPeiProfileActivity extends BasicActivity {
    @BindView(R.id.userAvatar)
    ImageView userAvatar;
    /**
     * URL of the avatar actually loaded. It is empty until getUserInfo succeeds, and the avatar
     * click handler tests for that before opening the viewer.
     */
    private String userAvatarSrc = "";

    @BindView(R.id.check_dynamic)
    TextView check_dynamic;

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.userSign)
    TextView userSign;

    @BindView(R.id.userBasic)
    TextView userBasic;

    @BindView(R.id.cp_text_value)
    TextView cp_text_value;

    @BindView(R.id.badgeLayoutGridView)
    GridView badgeLayoutGridView;

    @BindView(R.id.tagFlowLayout)
    TagFlowLayout<BasicEntity> tagFlowLayout;

    @BindView(R.id.tagUserInfo)
    TagFlowLayout<BasicEntity> tagUserLayout;

    @BindView(R.id.tagAnotherInfo)
    TagFlowLayout<BasicEntity> tagAnotherLayout;

    @BindView(R.id.sayHello)
    View sayHello;

    private StatusDialogManager mManager;

    /**
     * Target user's id, read once in onCreate. It is sent as uid, another_id or to_uid in the
     * requests, and it stays null if the extra is absent.
     */
    private String uid;

    /**
     * Set just before the match request. It is cleared on a match failure or nonzero code, and
     * when the chat request finishes, so it spans both writeMatchAction and writeCpChat.
     */
    private Boolean loadingFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guan_pei_profile);
        setTitle("漂流瓶良缘");

        // Must follow setContentView, because the generated binding looks up each id in the
        // window's decor view and throws if any required view is missing.
        ButterKnife.bind(this);
        // Read before initWidget and initData, because the click handlers and both initial
        // requests use uid.
        uid = getIntent().getStringExtra("uid");
        initWidget();
        initData();
    }

    public void initWidget() {
        // 状态弹窗
        mManager = StatusDialogManager
                .with(this)
                .enableLoadingCancel(true)
                .duration(2500L)
                .create();

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before getUserInfo has succeeded does nothing, because the path is still
                // empty.
                if (userAvatarSrc.isEmpty()) return;
                // The anonymous ArrayList subclass builds a one-element list, so position 0 below
                // is the only valid index.
                ArrayList<String> photoPaths = new ArrayList<String>() {{
                    add(userAvatarSrc);
                }};
                Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                intent.putStringArrayListExtra("paths", photoPaths);
                intent.putExtra("position", 0);
                mContext.startActivity(intent);
            }
        });

        check_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserPageActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("hide_say", true);
                mContext.startActivity(intent);
            }
        });

        sayHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts the status check; the match and chat requests follow from its reply.
                getGuanPeiUserLimit();
            }
        });
    }

    public void initData() {
        // Both requests run at once, and either may finish first; they write to separate views, so
        // their order does not matter.
        getUserInfo();
        getCpAskInfo();
    }

    public void getUserInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        // The two flags go along with uid; the handler below reads getTag_list and
        // getBadge_auth_list from the reply.
        requestParams.put("has_tag", true);
        requestParams.put("has_badge_auth", true);
        AppApi.getUserInfo(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable err) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // Any exception while parsing or binding, including a null data object, ends in
                // onFailure, so the user sees the same network-error toast as for a transport
                // failure.
                try {
                    // 解析数据工具
                    ResultBean<UserInfo> result = JSON.parseObject(
                            res,
                            new TypeReference<ResultBean<UserInfo>>() {
                            });

                    // 代码与可能的提示
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // There is no null check here; a null data object throws on the next line and
                    // is handled by the catch block.
                    UserInfo data = result.getData();
                    userAvatarSrc = data.getCp_avatar();
                    // The matchmaking avatar takes priority, and an empty one falls back to the
                    // regular avatar. This same value is what the avatar click opens.
                    if (userAvatarSrc.isEmpty()) userAvatarSrc = data.getAvatar();

                    Glide.with(mContext)
                            .load(userAvatarSrc)
                            .placeholder(R.color.colorImageGray)
                            .into(userAvatar);
                    userName.setText(data.getName());
                    userSign.setText(data.getSign_content());

                    // basicText = 性别 · 年龄 · 星座 · 省份 城市
                    String basicText = data.getSexName()
                            + " · "
                            + data.getAgeName()
                            + " · "
                            + data.getConstellation()
                            + " · "
                            + data.getProvince_code_name()
                            + " "
                            + data.getCity_code_name();
                    userBasic.setText(basicText);

                    // Each badge cell shows the image from getSrc and the caption from getTitle,
                    // using the guanpei_user_badge_item layout.
                    MsAdapter badgeAdapter = new MsAdapter<BasicEntity>(data.getBadge_auth_list(), R.layout.guanpei_user_badge_item) {
                        @Override
                        public void bindView(MsAdapter.ViewHolder holder, BasicEntity item) {
                            ImageView image = (ImageView) holder.getView(R.id.badgeImage);
                            Glide.with(mContext)
                                    .load(item.getSrc())
                                    .placeholder(R.color.colorImageGray)
                                    .into(image);
                            holder.setText(R.id.badgeText, item.getTitle());

                        }
                    };
                    badgeLayoutGridView.setAdapter(badgeAdapter);

                    // The server-supplied tag_list goes to the upper tag block unfiltered.
                    Adapter bottleAdapter = new Adapter(data.getTag_list());
                    tagFlowLayout.setAdapter(bottleAdapter);


                    // An empty cp_say shows the fixed placeholder text instead of a blank line.
                    cp_text_value.setText(data.getCp_say().isEmpty() ? "暂未填写" : data.getCp_say());

                    // Eleven attributes are added in a fixed display order. Each one is wrapped as
                    // a BasicEntity with only tag_title set, so the shared Adapter can render it.
                    ArrayList<BasicEntity> tag_list = new ArrayList<>();
                    tag_list.add(new BasicEntity().setTag_title(data.getHeightName()));
                    tag_list.add(new BasicEntity().setTag_title(data.getWeightName()));
                    tag_list.add(new BasicEntity().setTag_title(data.getLive_position_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getMarry_type_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getEdu_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getIncome_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getHouse_type_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getCar_type_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getSmoke_flag_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getDrink_flag_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getChildren_flag_tag()));

                    ArrayList<BasicEntity> list = new ArrayList<>();
                    for (BasicEntity item : tag_list) {
                        // Empty titles are dropped, and so are titles containing "不限", unless they
                        // also contain "结婚". For example, "" is dropped, a title containing only
                        // "不限" is dropped, a title with both strings is kept, and any other
                        // non-empty title is kept. A null title would throw here.
                        if (!item.getTag_title().isEmpty() && (!item.getTag_title().contains("不限") || item.getTag_title().contains("结婚"))) {
                            list.add(item);
                        }
                    }
                    Adapter tagAdapter = new Adapter(list);
                    tagUserLayout.setAdapter(tagAdapter);


                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, res, e);
                }
            }
        });
    }


    /**
     * Loads a second set of the same eleven attributes for uid into tagAnotherLayout. It reports
     * nothing for a nonzero code or a null data object.
     */
    public void getCpAskInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        AppApi.getCpAskInfo(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable err) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    // 解析数据工具
                    ResultBean<UserInfo> result = JSON.parseObject(
                            res,
                            new TypeReference<ResultBean<UserInfo>>() {
                            });

                    // Unlike getUserInfo, a nonzero code returns silently, which leaves the lower
                    // tag block empty.
                    if (result.getCode() != 0) {
                        return;
                    }
                    UserInfo data = result.getData();
                    if (data == null) {
                        return;
                    }

                    // Uses the same fields, order and filter as getUserInfo; only the destination
                    // layout differs.
                    ArrayList<BasicEntity> tag_list = new ArrayList<>();
                    tag_list.add(new BasicEntity().setTag_title(data.getHeightName()));
                    tag_list.add(new BasicEntity().setTag_title(data.getWeightName()));
                    tag_list.add(new BasicEntity().setTag_title(data.getLive_position_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getMarry_type_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getEdu_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getIncome_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getHouse_type_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getCar_type_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getSmoke_flag_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getDrink_flag_tag()));
                    tag_list.add(new BasicEntity().setTag_title(data.getChildren_flag_tag()));

                    ArrayList<BasicEntity> list = new ArrayList<>();
                    for (BasicEntity item : tag_list) {
                        if (!item.getTag_title().isEmpty() && (!item.getTag_title().contains("不限") || item.getTag_title().contains("结婚"))) {
                            list.add(item);
                        }
                    }
                    Adapter tagAdapter = new Adapter(list);
                    tagAnotherLayout.setAdapter(tagAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, res, e);
                }
            }
        });
    }

    /**
     * First step of the sayHello chain. It continues to writeMatchAction only when the reply has
     * both getHasCpAsk and getHasVipSuper true.
     */
    public void getGuanPeiUserLimit() {

        // No parameters are sent, so uid plays no part in this check.
        RequestParams requestParams = new RequestParams();

        AppApi.getGuanPeiUserLimit(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable err) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(res, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // If the check fails, a non-cancelable dialog offers to open
                    // GuanpeiSettingActivity, and its negative button only dismisses. The return
                    // ends the chain either way.
                    if (!result.getData().getHasCpAsk()) {
                        new AlertDialog.Builder(mContext).setTitle("填写资料").setMessage("为了更好的匹配效果，请先填写个人资料和择偶条件").setCancelable(false).setPositiveButton("前往填写", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, GuanpeiSettingActivity.class);
                                startActivity(intent);
                            }

                        }).setNegativeButton("取消", null).show();
                        return;
                    }


                    // Opens VipActivity with index "1" as a string and charge_index 2 as an int,
                    // then stops without matching.
                    if (!result.getData().getHasVipSuper()) {
                        Intent intent = new Intent(mContext, VipActivity.class);
                        intent.putExtra("index", "1");
                        intent.putExtra("charge_index", 2);
                        startActivity(intent);
                        return;
                    }

                    writeMatchAction();

                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, res, e);
                }
            }
        });
    }


    public void writeMatchAction() {

        // A second call while a run is pending returns before any request is made.
        if (loadingFlag) return;
        RequestParams requestParams = new RequestParams();
        // The fixed like_type and type values are sent with the target id.
        requestParams.put("another_id", uid);
        requestParams.put("like_type", 2);
        requestParams.put("type", 4);
        // Set before the request goes out, so a repeat tap that arrives before the reply is turned
        // away at the guard.
        loadingFlag = true;
        AppApi.writeMatchAction(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable err) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                loadingFlag = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    // 解析数据工具
                    ResultBean<Boolean> result = JSON.parseObject(
                            res,
                            new TypeReference<ResultBean<Boolean>>() {
                            });

                    // 代码与可能的提示
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        loadingFlag = false;
                        return;
                    }
                    // loadingFlag is left set here; writeCpChat's onFinish clears it, so the guard
                    // covers both requests.
                    writeCpChat();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Routed to onFailure, which also clears loadingFlag.
                    this.onFailure(statusCode, headers, res, e);
                }
            }
        });

    }

    public void writeCpChat() {

        // The chat is requested toward uid with the fixed scene_id and chat_type values.
        RequestParams requestParams = new RequestParams();
        requestParams.put("to_uid", uid);
        requestParams.put("scene_id", 4);
        requestParams.put("chat_type", 1);
        AppApi.writeCpChat(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable err) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    ResultBean<JoinBottle> result = JSON.parseObject(res, new TypeReference<ResultBean<JoinBottle>>() {
                    });
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 启动聊天界面
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    // Every extra comes from the JoinBottle returned by the server, not from this
                    // screen's data.
                    intent.putExtra("from_uid", result.getData().getFrom_uid());
                    intent.putExtra("to_uid", result.getData().getTo_uid());
                    intent.putExtra("chat_id", result.getData().getChat_id());
                    intent.putExtra("user_avatar", result.getData().getUser_avatar());
                    intent.putExtra("another_avatar", result.getData().getAnother_avatar());
                    intent.putExtra("another_name", result.getData().getAnother_name());
                    intent.putExtra("another_sex", result.getData().getAnother_sex());
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, res, e);
                }
            }

            // The async-http client calls onFinish after both success and failure, so the flag is
            // released even when the chat request fails or its handler throws.
            @Override
            public void onFinish() {
                super.onFinish();
                loadingFlag = false;
            }
        });
    }

    /**
     * Renders each BasicEntity as a small tag showing its tag_title. It is shared by all three tag
     * blocks.
     */
    private class Adapter extends TagFlowAdapter<BasicEntity> {
        public Adapter(List<BasicEntity> tagList) {
            super(tagList);
        }

        @Override
        public View getView(TagFlowLayout parent, int position, BasicEntity tag) {
            // Inflated without a parent, so the root's layout_* attributes are not applied. The
            // method returns the tagText view, not the inflated root.
            View head = LayoutInflater.from(mContext).inflate(R.layout.tag_item_flow_small, null);
            TextView tagText = head.findViewById(R.id.tagText);
            tagText.setText(tag.getTag_title());
            return tagText;
        }
    }
}
