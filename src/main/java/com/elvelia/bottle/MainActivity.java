/*
 * Hosts the tabbed main screen and wires it to the push socket service. onCreate initialises the
 * app once per process, binds JWebSocketClientService and registers two receivers, sets up the
 * navigation fragment, then sends the user-info and price requests. Push frames arrive as JSON on
 * the "piaoliu" broadcast; onPush drops repeats by message id and either ends the match wait and
 * opens a chat or call screen, or opens an invitation dialog. The user-info answer drives the chat
 * list load, the pending tab switch and the red dots. The app broadcast can trigger logout or a
 * chat-list refresh.
 */
package com.elvelia.bottle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.CpChargeSettingEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.login.LoginUiActivity;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.push.JWebSocketClientService;
import com.elvelia.bottle.utils.DbUtils;
import com.elvelia.bottle.utils.SPUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Main screen after login: the five tabs of NavFragment, the bound push service the tabs send
 * through, the match-waiting overlay, the tab red dots and the app-wide quit broadcasts.
 */
public class MainActivity extends BasicActivity implements NavFragment.OnNavigationReselectListener {

    @BindView(R.id.audioMatchLoading)
    LinearLayout audioMatchLoading;
    @BindView(R.id.matchLoadingTitle)
    TextView matchLoadingTitle;
    @BindView(R.id.matchLoadingText)
    TextView matchLoadingText;
    @BindView(R.id.audioLoading)
    ImageView audioLoading;
    @BindView(R.id.quitMatchLoading)
    View quitMatchLoading;

    /**
     * Set when the bound service connects and cleared when it disconnects, so it is null before
     * the first connection; every sender here checks it first.
     */
    public JWebSocketClientService jWebSClientService;

    private App app;
    /**
     * Looked up from the layout in onCreate; selectTab switches tabs through it.
     */
    private NavFragment mNavBar;
    /**
     * Tab asked for by the launching intent, kept until the user info is known and then cleared by
     * selectTab.
     */
    private String tabName;
    /**
     * Message id of the last push handled. It starts empty, so the first push passes. Only the
     * latest id is kept, so only a repeat of the push just before is caught.
     */
    private String lastPushId = "";

    /**
     * The binder hands back the service object itself, so calls on jWebSClientService are plain
     * method calls.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            jWebSClientService = ((JWebSocketClientService.JWebSocketClientBinder) service).getService();
            // The service checks its session as soon as it is reachable; quitApp calls the same
            // method after clearing the stored login.
            jWebSClientService.checkSession();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jWebSClientService = null;
        }
    };

    /**
     * App-wide commands on Setting.APP_BROADCAST, carried as the string extra "message".
     */
    private final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Both quit commands take the same path: the stored login is cleared and the login
            // screen replaces this one.
            if ("quit".equals(message) || "quit_app".equals(message)) {
                quitApp();
            } else if ("refresh_system_chat_list".equals(message)) {
                // The forced reload comes before the red dots are refreshed.
                app.initForceChatList();
                requestUnreadStatus();
            }
        }
    };

    /**
     * Receives every push frame as JSON text in the "message" extra.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A frame that cannot be parsed, or parses to null, throws inside onPush and is
                // only logged, so one bad frame does not end the activity.
                onPush(JSON.parseObject(intent.getStringExtra("message"), ChatMessage.class));
            } catch (Exception e) {
                Log.i("PUSH_ERROR", String.valueOf(e.getMessage()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        app = (App) getApplication();
        // Once per process: initApp sets locationService, and a second initService would register
        // App's push receiver twice.
        if (app.locationService == null) {
            app.initApp();
            app.initService();
        }
        // Binding is asynchronous: jWebSClientService stays null until onServiceConnected runs.
        // BIND_AUTO_CREATE starts the service if it is not running.
        bindService(new Intent(this, JWebSocketClientService.class), serviceConnection, BIND_AUTO_CREATE);
        // Both receivers are not exported, so only broadcasts from this app reach them. Each
        // registration is undone in onDestroy.
        ContextCompat.registerReceiver(this, appReceiver, new IntentFilter(Setting.APP_BROADCAST), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, pushReceiver, new IntentFilter("com.xch.servicecallback.content.piaoliu"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The nav fragment is declared in the layout, so it exists once setContentView has run.
        // setup places the tab fragments in main_container and reports reselects back to this
        // activity.
        mNavBar = (NavFragment) getSupportFragmentManager().findFragmentById(R.id.fag_nav);
        mNavBar.setup(this, getSupportFragmentManager(), R.id.main_container, this);
        quitMatchLoading.setOnClickListener(v -> quitMatch());

        // The requested tab is only stored here. selectTab applies it after the user info arrives.
        tabName = getIntent().getStringExtra("tab_name");
        getUserInfo();
        getPriceInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the user is already loaded, the tab switches now. Otherwise the pending getUserInfo
        // answer calls selectTab.
        tabName = intent.getStringExtra("tab_name");
        if (app.getUserInfo() != null) selectTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the binding and both registrations made in onCreate.
        unbindService(serviceConnection);
        unregisterReceiver(appReceiver);
        unregisterReceiver(pushReceiver);
    }

    @Override
    public void onBackPressed() {
        // While the match overlay is shown, Back leaves the match queue instead of closing the
        // activity.
        if (audioMatchLoading.getVisibility() == View.VISIBLE) {
            quitMatch();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {
        // A reselect is passed on only to tab fragments that implement the same listener; other
        // fragments never hear of it.
        Fragment fragment = navigationButton.getFragment();
        if (fragment instanceof NavFragment.OnNavigationReselectListener) {
            ((NavFragment.OnNavigationReselectListener) fragment).onReselect(navigationButton);
        }
    }

    /**
     * The match tab starts the photo picker from this activity (the picker takes an Activity), so
     * the result is handed on to the tab fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment gets the result, so each must check the request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectTab() {
        // "tab_message" is the only value acted on; any other value or null selects nothing.
        if ("tab_message".equals(tabName)) {
            mNavBar.doSelect(findViewById(R.id.nav_item_message));
        }
        // Cleared so the request is applied once only.
        tabName = null;
    }

    /**
     * Shows the waiting overlay after a fragment has joined a match queue; type "chat" is the text
     * match, anything else the voice match.
     */
    public void showAudioMatchView(String type) {
        // A "chat" type sets the text-match title and any other type the voice-match title. The
        // loading animation is loaded into the overlay by Glide.
        matchLoadingTitle.setText("chat".equals(type) ? "文字连线" : "语音连线");
        matchLoadingText.setText("正在为你寻找有缘人，请稍候…");
        Glide.with(this).load(R.drawable.loading).into(audioLoading);
        audioMatchLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay and releases this user's place in the match queues on the server.
     */
    private void quitMatch() {
        // The overlay is hidden first, so it disappears even when the service is not bound and no
        // frame can go out.
        audioMatchLoading.setVisibility(View.GONE);
        // The queue release is a "change_online_status" frame with im_code 2 and chat_id "0". The
        // other text fields are sent as empty strings, not left null.
        ChatMessage m = new ChatMessage();
        m.setIm_code(2);
        m.setPush_type("change_online_status");
        m.setChat_id("0");
        m.setGi_uid("");
        m.setTo_uid("");
        m.setContent("");
        m.setType("");
        m.setSize("");
        m.setLocal_id("");
        // With no bound service the frame is simply not sent.
        if (jWebSClientService != null) jWebSClientService.sendMsg(JSON.toJSONString(m));
    }

    private void onPush(ChatMessage m) {
        String pushType = m.getPush_type();
        // Frames without a push type are ignored, and so is a frame whose id equals the previous
        // one. For example, two frames in a row with message_id "42": the second stops here. A
        // null id never matches, because lastPushId is never null, and it does not replace the
        // stored id.
        if (pushType == null || lastPushId.equals(m.getMessage_id())) return;
        if (m.getMessage_id() != null) lastPushId = m.getMessage_id();
        switch (pushType) {
            case "start_match_chat":
                // The server paired this user in the text-match queue and opened a chat.
                if (audioMatchLoading.getVisibility() != View.VISIBLE) return;
                // Reached only while the overlay is up, so a pairing that arrives after the user
                // left the queue is ignored. The overlay is hidden before the chat opens.
                audioMatchLoading.setVisibility(View.GONE);
                // ChatActivity reads these extras. from_uid is the push's user_id and to_uid its
                // another_id.
                Intent chat = new Intent(this, ChatActivity.class);
                chat.putExtra("chat_id", m.getChat_id());
                chat.putExtra("from_uid", m.getUser_id());
                chat.putExtra("to_uid", m.getAnother_id());
                chat.putExtra("user_avatar", m.getUser_avatar());
                chat.putExtra("another_avatar", m.getAnother_avatar());
                chat.putExtra("another_name", m.getAnother_name());
                chat.putExtra("another_sex", m.getAnother_sex());
                startActivity(chat);
                break;
            case "match_audio_create_room":
            case "start_match_audio_join":
                // The match tab's voice match is paired: the match call screen takes the push.
                if (audioMatchLoading.getVisibility() != View.VISIBLE) return;
                // The whole frame goes on as JSON for the match call screen to read.
                audioMatchLoading.setVisibility(View.GONE);
                startActivity(new Intent(this, GlobalDialogAudioMatchActivity.class).putExtra("message", JSON.toJSONString(m)));
                break;
            case "start_notice_action_v2":
                // A user calls this anchor: the call screen opens in answering mode.
                Intent call = new Intent(this, GlobalDialogVideoActivity.class);
                // The anchor and user_type flags are the string "1". The caller's avatar is used
                // for both the avatar and the background, and toUid stays empty.
                call.putExtra("isAnchor", "1");
                call.putExtra("user_type", "1");
                call.putExtra("avatar", m.getUser_avatar());
                call.putExtra("bg", m.getUser_avatar());
                call.putExtra("content", m.getContent());
                call.putExtra("type", m.getType());
                call.putExtra("fromUid", m.getFrom_uid());
                call.putExtra("toUid", "");
                startActivity(call);
                break;
            case "start_notice_action":
                // The invitation dialog gets the frame's content, type and sender.
                Intent invite = new Intent(this, GlobalDialogActivity.class);
                invite.putExtra("content", m.getContent());
                invite.putExtra("type", m.getType());
                invite.putExtra("fromUid", m.getFrom_uid());
                startActivity(invite);
                break;
            // Any other push type is not acted on here.
            default:
                break;
        }
    }

    /**
     * Red dots of the tabs: the message tab from the local chat list, the others from the counts
     * the server keeps ("dynamic", "star", "me").
     */
    public void requestUnreadStatus() {
        ((NavigationButton) findViewById(R.id.nav_item_message)).showRedDot(DbUtils.getUnreadCount() ? 1 : 0);
        // The message-tab dot was set just above from DbUtils, without a request. Only the other
        // three dots wait for the server, and on failure they keep their state.
        AppApi.getUnreadStatus(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("UNREAD_STATUS", String.valueOf(responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<JSONObject> result = JSON.parseObject(responseString, new TypeReference<ResultBean<JSONObject>>() {});
                    // A non-zero code or missing data leaves the three dots as they were.
                    if (result.getCode() != 0 || result.getData() == null) return;
                    // The counts are read by key with getIntValue, which gives 0 when a key is
                    // absent.
                    JSONObject data = result.getData();
                    ((NavigationButton) findViewById(R.id.nav_item_dynamic)).showRedDot(data.getIntValue("dynamic"));
                    ((NavigationButton) findViewById(R.id.nav_item_show)).showRedDot(data.getIntValue("star"));
                    ((NavigationButton) findViewById(R.id.nav_item_me)).showRedDot(data.getIntValue("me"));
                } catch (Exception e) {
                    // A parse error is logged the same way as a network failure.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * The chat list needs the logged-in user, so it is loaded after the user info; a device with
     * no local chats yet pulls them from the server once.
     */
    private void getUserInfo() {
        RequestParams params = new RequestParams();
        params.put("has_badge", true);
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // After a failure no user info is set, so selectTab and the red dots do not run,
                // and onNewIntent will not switch tabs either.
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {});
                    // A refusal from the server shows the server's own message and stops here.
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // initChatList comes right after setUserInfo and before getChatList is checked
                    // for emptiness.
                    app.setUserInfo(result.getData());
                    app.initChatList();
                    if (app.getChatList().isEmpty()) {
                        // The remote sync is asynchronous. Its callback forces a reload of the
                        // chat list once the download is done.
                        DbUtils.syncRemoteChatList(() -> app.initForceChatList());
                    }
                    // The pending tab and the red dots are applied only now, when the user is
                    // known.
                    selectTab();
                    requestUnreadStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that fails to parse is reported like a network failure, with the
                    // error toast.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * VIP price table shown by VipFragment.
     */
    private void getPriceInfo() {
        RequestParams params = new RequestParams();
        // The setting is requested by the name "vip_price".
        params.put("name", "vip_price");
        AppApi.getCpSetting(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is only logged, and the app's price info is not updated.
                Log.i("PRICE_INFO", String.valueOf(responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<CpChargeSettingEntity> result = JSON.parseObject(responseString, new TypeReference<ResultBean<CpChargeSettingEntity>>() {});
                    // Only code 0 stores the data. Other codes are ignored silently.
                    if (result.getCode() == 0) app.setPriceInfo(result.getData());
                } catch (Exception e) {
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Logout and account switch: the stored login is dropped and the login screen replaces the
     * main one.
     */
    private void quitApp() {
        // The four stored login values are overwritten with empty strings rather than removed.
        SPUtil.put(this, Setting.APP_PHONE, "");
        SPUtil.put(this, Setting.APP_PHONE_CODE, "");
        SPUtil.put(this, Setting.SKEY_NAME, "");
        SPUtil.put(this, Setting.SKEY, "");
        // Clears the user and the init flag on App.
        app.setUserInfo(null);
        app.setHasInit(false);
        // After the login is cleared, the service checks its session again.
        if (jWebSClientService != null) jWebSClientService.checkSession();
        Intent intent = new Intent(this, LoginUiActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from the login
        // screen cannot return here. finish then ends this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
