/*
 * Shows another user's profile page and lets the viewer match, chat with, block or report that
 * user. onCreate reads the target uid and a hide flag from the launching intent, binds views and
 * wires listeners, then sends four requests: record the visit, read the match and block state,
 * load the profile, and load the first page of posts. userInfo starts as the signed-in user taken
 * from App and is replaced by the viewed user when the profile reply arrives, so code reading it
 * sees different people before and after that reply. The match/block reply rewrites the first two
 * entries of listItems, and both the floating button and the action menu choose their request by
 * those labels. Successful match or block writes re-read that state, so the labels follow the
 * server.
 */
package com.elvelia.bottle.biz.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.dynamic.BasicDynamicView;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.elvelia.bottle.widget.GlideCircleTransform;
import com.elvelia.bottle.widget.ObservableScrollView;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.opensource.svgaplayer.SVGAImageView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class UserPageActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; the listeners and HTTP callbacks use it for toasts, inflation,
     * Glide loads and intents.
     */
    private Context mContext;
    private App app;

    /**
     * Holds the signed-in user until getUserInfo succeeds and the viewed user afterwards; it can
     * be null, so the scroll and avatar listeners check it first.
     */
    private UserInfo userInfo;
    /**
     * Taken from the "uid" intent extra and may be null; getMatchAction, writeMatchAction,
     * writeUserBlock and writeUserVisit return early on null, but the profile and post requests
     * still send it.
     */
    private String uid;
    /**
     * From the "hide_say" extra; when true the floating button and action menu are hidden and
     * clicks on posts are disabled.
     */
    private Boolean hideSayHello = false;

    /**
     * Built in initWidget with cancellable loading and a duration of 1800; it shows the success or
     * error messages after write requests.
     */
    private StatusDialogManager mManager;

    /**
     * Registered in doRegisterReceiver and unregistered in onDestroy, which also nulls it so
     * unregistering happens at most once.
     */
    private BroadcastReceiver broadcastReceiver;

    @BindView(R.id.tagFlowLayout)
    TagFlowLayout<BasicEntity> tagFlowLayout;

    @BindView(R.id.header)
    View header;

    @BindView(R.id.scrollView)
    ObservableScrollView scrollView;

    @BindView(R.id.userAvatarBg)
    ImageView userAvatarBg;

    @BindView(R.id.userAvatar)
    ImageView userAvatar;

    @BindView(R.id.userBasic)
    TextView userBasic;

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.userSign)
    TextView userSign;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.basicDynamicView)
    BasicDynamicView basicDynamicView;

    @BindView(R.id.sayHello)
    FloatingActionButton sayHello;

    @BindView(R.id.publicUnabled)
    View publicUnabled;

    @BindView(R.id.backBtn)
    View backBtn;

    @BindView(R.id.actionLy)
    ImageView actionLy;

    @BindView(R.id.backLy)
    ImageView backLy;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.userSVGAImageView)
    SVGAImageView userSVGAImageView;

    @BindView(R.id.badgeLayout)
    BadgeLinearLayoutList badgeLayout;


    /**
     * Builds one small tag view per BasicEntity, showing its tag_title, for the profile's tag
     * flow.
     */
    private class Adapter extends TagFlowAdapter<BasicEntity>{

        public Adapter(List<BasicEntity> datas) {
            super(datas);
        }

        @Override
        public View getView(TagFlowLayout parent, int position, BasicEntity person) {
            // Inflated with a null parent, so layout params come from the flow layout rather than
            // the inflated root.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item_flow_small, null);
            TextView textView = view.findViewById(R.id.tagText);
            textView.setText(person.getTag_title());
            return textView;
        }
    }

    /**
     * Labels for the action menu: index 0 toggles between "遇见" and "删除遇见" and index 1 between "拉黑"
     * and "取消拉黑" according to getMatchAction; index 2 is fixed. The dialog switch and the floating
     * button compare these exact strings, so any label change must be made in all of those places.
     */
    String[] listItems = {"遇见", "拉黑", "举报" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Starts in the unscrolled look, which the scroll listener restores whenever scrollY drops
        // back to 200 or less.
        StatusBarUtils.setStatusColor(UserPageActivity.this, true, false, R.color.colorPrimary);

        setContentView(R.layout.activity_user_page);

        this.mContext = this;

        // Must follow setContentView and precede initWidget, which touches the bound views.
        ButterKnife.bind(this);

        Intent intentData = getIntent();

        uid = intentData.getStringExtra("uid");

        hideSayHello = intentData.getBooleanExtra("hide_say", false);

        app = (App) getApplication();

        // Read before initWidget because the self-view check there compares uid with this user's
        // id.
        userInfo = app.getUserInfo();

        // Widgets and listeners are set up before initData so the post list already has its
        // refresh layout when the first page is requested.
        initWidget();

        initData();

        doRegisterReceiver();
    }

    public void initWidget() {

        mManager = StatusDialogManager.with(this).enableLoadingCancel(true).duration(1800).create();

        // Pushes the header below the status bar: top padding is the status bar height plus 3 dp
        // converted to pixels.
        header.setPadding(0, StatusBarUtils.getStatusBarHeight(this) + DensityUtils.dp2px(mContext, 3), 0, 0);

        if(hideSayHello) {
            sayHello.hide();

            actionLy.setVisibility(View.GONE);
        }
        else {
            // At this point userInfo is still the signed-in user. This check therefore compares
            // the page's uid against the viewer's own id.
            // Hide the actions when there is no target user or the page shows the current user
            if(uid == null || (userInfo != null && uid.equals(userInfo.getId()))) {
                sayHello.hide();

                actionLy.setVisibility(View.GONE);
            }
        }

        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int scrollY, int oldScrollY) {

                // Switches the header style at a threshold of 200: scrollY 201 gives a white bar
                // with dark icons and the user's name, while 200 or less gives a transparent bar
                // with white icons and no title.
                if(scrollY > 200) {

                    StatusBarUtils.setStatusColor(UserPageActivity.this, true, true, R.color.white);

                    header.setBackgroundColor(getResources().getColor(R.color.white));

                    backLy.setImageDrawable(getResources().getDrawable(R.drawable.ic_line_back_black));

                    actionLy.setImageDrawable(getResources().getDrawable(R.drawable.ic_heng_black));

                    // Shows whichever user userInfo holds at that moment, which is the viewed user
                    // once the profile reply has arrived.
                    if(userInfo != null) {
                        title.setText(userInfo.getName());
                    }

                }

                else {
                    StatusBarUtils.setStatusColor(UserPageActivity.this, true, false, R.color.colorPrimary);

                    header.setBackgroundColor(getResources().getColor(R.color.transparent));

                    backLy.setImageDrawable(getResources().getDrawable(R.drawable.ic_line_back));

                    actionLy.setImageDrawable(getResources().getDrawable(R.drawable.ic_heng_white));

                    title.setText("");
                }
            }
        });

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to show until some user is known.
                if(userInfo == null) {
                    return;
                }

                // A one-element list, so the viewer opens at position 0 on the avatar.
                ArrayList<String> photos = new ArrayList<String>() {
                    {
                        add(userInfo.getAvatar());
                    }
                };

                Intent intent = new Intent(mContext, PhotoViewerActivity.class);

                intent.putStringArrayListExtra("paths", photos);

                intent.putExtra("position", 0);

                mContext.startActivity(intent);
            }
        });

        // Shares the page's refresh layout with the post list, whose paging is driven by the two
        // listeners below.
        basicDynamicView.setRefreshLayout(refreshLayout);

        basicDynamicView.setShowUserHeader(false);

        // Posts become non-clickable in the same case that hides the floating button and the menu.
        if(hideSayHello) {
            basicDynamicView.setDisabledClick(true);
        }

        // Pull-to-refresh reloads the first page through initDynamicData.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                initDynamicData();
            }
        });

        // Load-more passes true with the same action_id filter that initDynamicData uses for the
        // first page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                RequestParams requestParams = new RequestParams();

                requestParams.put("action_id", uid);

                basicDynamicView.requestData(true, requestParams);
            }
        });

        sayHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until getMatchAction replies the label is "遇见", so a tap sends a match with like
                // type "2"; once the reply sets "删除遇见" the same tap opens a chat through
                // writeCpChat instead.
                if(listItems[0].equals("遇见")) {
                    writeMatchAction("2");
                }
                else {

                    writeCpChat();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the current listItems on each tap, so it shows the labels from the
                // latest match/block reply.
                new android.app.AlertDialog.Builder(mContext)
                        .setTitle("")
                        .setItems(listItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Switches on the label rather than the index because the meaning
                                // of indexes 0 and 1 changes with the server state.
                                String val = listItems[which];

                                switch (val) {
                                    case "遇见":
                                        writeMatchAction("2");
                                        break;

                                    case "删除遇见":
                                        writeMatchAction("1");
                                        break;

                                    case "拉黑":
                                        writeUserBlock("1");
                                        break;

                                    case "取消拉黑":
                                        writeUserBlock("0");
                                        break;

                                    case "举报":
                                        Intent intent = new Intent(mContext, FeedbackActivity.class);
                                        intent.putExtra("uid", uid);
                                        startActivity(intent);
                                        break;
                                }

                            }
                        }).show();
            }
        });

    }

    /**
     * All four requests are asynchronous, so their replies may arrive in any order.
     */
    public void initData() {

        writeUserVisit();

        getMatchAction();

        getUserInfo();

        initDynamicData();
    }


    /**
     * Requests the first page (false) of posts filtered by action_id set to uid; used at start, on
     * pull-to-refresh and when a post deletion is broadcast.
     */
    public void initDynamicData() {

        RequestParams requestParams = new RequestParams();

        requestParams.put("action_id", uid);

        basicDynamicView.requestData(false, requestParams);
    }

    /**
     * Listens for app broadcasts and reads the "message" extra to decide what to do.
     */
    private void doRegisterReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("message");

                // A missing "message" extra makes the string switch throw NullPointerException,
                // which this catch prints and ignores.
                try {

                    switch (action) {
                        case "delete-dynamic-ok":
                            initDynamicData();
                            break;

                        // Shows the empty or unavailable-posts view; nothing on this page hides it
                        // again.
                        case "page-dynamic-empty":
                            publicUnabled.setVisibility(View.VISIBLE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelia.bottle.broadcast");

        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // The null check plus the reset below make a second onDestroy pass skip unregistering.
        if(broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Loads the viewed user with tags and badges, then fills the header, tag flow and badge row.
     */
    public void getUserInfo(){

        RequestParams requestParams = new RequestParams();

        requestParams.put("uid", uid);

        requestParams.put("has_tag", true);

        requestParams.put("has_badge", true);

        AppApi.getUserInfo(requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo> >() { });

                    // A non-zero code shows the server message and leaves the header unfilled.
                    if(result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // From here on userInfo is the viewed user, which the avatar click and the
                    // scroll title then use.
                    userInfo = result.getData();

                    Glide.with(mContext).load(userInfo.getAvatar_bg())
                            .placeholder(R.color.colorImageGray)
                            .into(userAvatarBg);

                    // The error image depends on sex: "1" gives the male default avatar and any
                    // other value the female one; a null sex throws into the catch below.
                    Glide.with(mContext).load(userInfo.getAvatar())
                            .transform(new GlideCircleTransform(mContext, 2, getResources().getColor(R.color.white)))
                            .placeholder(R.color.colorImageGray)
                            .error(userInfo.getSex().equals("1") ? R.drawable.man_avatar : R.drawable.woman_avatar)
                            .into(userAvatar);

                    userName.setText(userInfo.getName());

                    userSign.setText(userInfo.getSign_content());

                    // Builds the basic line from optional parts: with a non-empty age and province
                    // it reads "sexName · ageName · constellation · province city", and with both
                    // empty it reads "sexName · constellation".
                    String c = !userInfo.getAge().isEmpty() ? " · " + userInfo.getAgeName() : "";

                    String s = !userInfo.getProvince_code_name().isEmpty() ? " · " + userInfo.getProvince_code_name() + " " + userInfo.getCity_code_name() : "";

                    userBasic.setText(userInfo.getSexName() + c + " · " + userInfo.getConstellation() + s);

                    tagFlowLayout.setAdapter(new Adapter(userInfo.getTag_list()));

                    badgeLayout.setLayoutParams(0, 20, 20, false);

                    ArrayList<String> paths = new ArrayList<String>();

                    // Collects each badge's src for the badge row; a null badge list throws into
                    // the catch below.
                    for(BasicEntity item: userInfo.getAll_badge()) {
                        paths.add(item.getSrc());
                    }

                    badgeLayout.setData(paths);
                }

                catch (Exception e) {
                    e.printStackTrace();
                    // Parsing or display errors are routed to onFailure, so they show the
                    // network-error toast even when the HTTP call itself succeeded; the other
                    // requests here do the same.
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Asks the server to open a chat with uid in scene 2 and moves to the chat screen on success.
     */
    public void writeCpChat(){
        RequestParams requestParams = new RequestParams();

        requestParams.put("to_uid", uid);

        requestParams.put("scene_id", 2);

        AppApi.writeCpChat(requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<JoinBottle> result = JSON.parseObject(responseString, new TypeReference<ResultBean<JoinBottle> >() { });

                    // Codes are checked in order: 10000 opens VipActivity with index "0" and
                    // charge_index 2, 10002 shows the message in the status dialog, any other
                    // non-zero code shows a toast, and 0 continues to the chat.
                    if(result.getCode() == 10000) {
                        Intent intent = new Intent(mContext, VipActivity.class);

                        intent.putExtra("index", "0");

                        intent.putExtra("charge_index", 2);

                        startActivity(intent);

                        return;
                    }

                    if(result.getCode() == 10002) {
                        mManager.error(result.getMsg());

                        return;
                    }

                    if(result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Passes the reply's ids, avatars, name and sex to ChatActivity.
                    Intent intent = new Intent(mContext, ChatActivity.class);

                    intent.putExtra("from_uid", result.getData().getFrom_uid());

                    intent.putExtra("to_uid", result.getData().getTo_uid());

                    intent.putExtra("chat_id", result.getData().getChat_id());

                    intent.putExtra("user_avatar", result.getData().getUser_avatar());

                    intent.putExtra("another_avatar", result.getData().getAnother_avatar());

                    intent.putExtra("another_name", result.getData().getAnother_name());

                    intent.putExtra("another_sex", result.getData().getAnother_sex());

                    startActivity(intent);
                }

                catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Reads the relation to uid and rewrites the menu labels and the floating button icon.
     */
    public void getMatchAction(){

        if(uid == null) {
            return;
        }

        RequestParams requestParams = new RequestParams();

        requestParams.put("uid", uid);

        AppApi.getMatchAction(requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> result = JSON.parseObject(responseString, new TypeReference<ResultBean<BasicEntity> >() { });

                    if(result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    BasicEntity basic = result.getData();

                    // Only like_type "2" means already matched; null data or any other value
                    // resets to "遇见" and the love icon, so a stale label cannot survive a reply.
                    if(basic != null && basic.getLike_type().equals("2")) {
                        listItems[0] = "删除遇见";

                        sayHello.setImageDrawable(getResources().getDrawable(R.drawable.say_chat));
                    }
                    else {
                        listItems[0] = "遇见";

                        sayHello.setImageDrawable(getResources().getDrawable(R.drawable.ic_match_love));
                    }

                    // Likewise only block_flag "1" means blocked; otherwise the label is "拉黑".
                    if(basic != null && basic.getBlock_flag().equals("1")) {
                        listItems[1] = "取消拉黑";
                    }
                    else {
                        listItems[1] = "拉黑";
                    }

                }

                catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }



    /**
     * like_type "2" adds a match and "1" removes it; type is always 2 here.
     */
    public void writeMatchAction(final String like_type){

        if(uid == null) {
            return;
        }

        RequestParams requestParams = new RequestParams();

        requestParams.put("another_id", uid);

        requestParams.put("like_type", like_type);

        requestParams.put("type", 2);

        AppApi.writeMatchAction(requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean> >() { });

                    if(result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Any other like_type gives no success message but still refreshes the state.
                    if(like_type.equals("2")) {
                        mManager.success("已遇见");
                    }
                    else if(like_type.equals("1")) {
                        mManager.success("删除遇见");
                    }

                    // Re-reads the relation so the menu and button reflect the new state.
                    getMatchAction();
                }

                catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * type "1" blocks uid and "0" unblocks, as chosen from the menu label.
     */
    public void writeUserBlock(String type){

        if(uid == null) {
            return;
        }

        RequestParams requestParams = new RequestParams();

        requestParams.put("uid", uid);

        requestParams.put("type", type);

        AppApi.writeUserBlock(requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean> >() { });

                    if(result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mManager.success("操作成功");

                    // Refreshes the labels so the menu now offers the opposite block action.
                    getMatchAction();
                }

                catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Records that the viewer opened this profile; a successful reply shows nothing, while a parse
     * or HTTP failure shows the network-error toast.
     */
    public void writeUserVisit(){

        if(uid == null) {
            return;
        }

        RequestParams requestParams = new RequestParams();

        requestParams.put("uid", uid);

        AppApi.writeUserVisit(requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean> >() { });
                }

                catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }

}
