/*
 * Runs the voice-call matching screen: it binds to JWebSocketClientService, registers
 * ChatMessageReceiver for the app's push broadcast, and then either replays a push passed in the
 * launch intent or sends a start_match_audio_action request through App.sendMsg. Match results
 * arrive as pushes: match_audio_create_room makes this side create an audio room through
 * createRoom, which opens the room screen and sends the peer a start_match_audio_join carrying the
 * room id, and start_match_audio_join makes the receiving side enter that room through
 * chatJoinRoom. chatJoinRoomAuth and getAnchorAssets form a second path that can end in
 * chatJoinRoom for a video room. The createLoading and joinRoomLoading flags drop repeat requests
 * while one is in flight. onDestroy undoes the binding and the registration and posts an
 * online-status message.
 */
package com.elvelia.bottle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.bottle.push.JWebSocketClient;
import com.elvelia.bottle.push.JWebSocketClientService;
import com.elvelia.live.bean.BasicEntity;
import com.elvelia.live.bean.LiveRoom;
import com.elvelia.live.bean.Product;
import com.elvelia.live.chatRoom2.AudioCreateRoomActivity;
import com.elvelia.live.chatRoom2.AudioJoinRoomActivity;
import com.elvelia.live.chatRoom2.VideoCreateRoomActivity;
import com.elvelia.live.chatRoom2.VideoJoinRoomActivity;
import com.elvelia.live.chatRoom2.VideoJoinRoomViewActivity;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class GlobalDialogAudioMatchActivity extends AppCompatActivity {
    /**
     * These three service fields stay null until onServiceConnected runs, because binding
     * completes asynchronously after bindService returns.
     */
    public JWebSocketClient client;
    public JWebSocketClientService.JWebSocketClientBinder binder;
    public JWebSocketClientService jWebSClientService;
    public ChatMessageReceiver chatMessageReceiver;
    App app;
    Context mContext;
    /**
     * Read from the "toUid" launch extra; it is the peer that chatJoinRoomAuth invites and the
     * anchor_id that getAnchorAssets looks up.
     */
    String toUid = "";
    String fromUid = "";
    /**
     * Compared against "0" in chatJoinRoomAuth and chatJoinRoom; "0" selects the anchor-assets
     * path and the VideoJoinRoomViewActivity screen.
     */
    String userType = "";
    String avatar = "";
    String bg = "";
    /**
     * Message id of the last push that ChatMessageReceiver acted on, so a repeated push with the
     * same id is ignored.
     */
    String audio_video_join = "";
    String audio_video_invite = "";
    /**
     * Shared by chatJoinRoomAuth and createRoom, so while either request is outstanding both
     * methods return at once; it is reset on success parse and in onFailure.
     */
    Boolean createLoading = false;
    /**
     * Filled by getAnchorAssets and passed as extras to VideoJoinRoomViewActivity; an empty
     * realAnchorViewId stops the delayed join in getAnchorAssets.
     */
    String realAnchorViewId = "";
    String realAnchorViewName = "";
    String realAnchorViewSrc = "";
    /**
     * Guards chatJoinRoom the same way createLoading guards room creation, so a second join while
     * one is pending is dropped.
     */
    Boolean joinRoomLoading = false;
    @BindView(R.id.call)
    ImageView call;
    @BindView(R.id.avatar)
    ImageView avatarView;
    @BindView(R.id.bg)
    ImageView bgView;
    @BindView(R.id.configText)
    TextView configText;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("MainActivity", "服务与活动成功绑定");
            // The IBinder is cast to the service's own binder type, which only works because the
            // service is in this app's process.
            binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("MainActivity", "服务与活动成功断开");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_match_audio);

        // Adds the translucent-status flag to the existing window attributes and writes them back;
        // the flag has no effect unless setAttributes is called.
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        this.getWindow().setAttributes(mParams);

        mContext = this;

        // Must follow setContentView so the @BindView fields resolve to views in
        // activity_global_match_audio.
        ButterKnife.bind(this);
        app = (App) getApplication();

        // Any of these extras may be absent, which leaves the field null instead of the "" initial
        // value.
        avatar = getIntent().getStringExtra("avatar");
        bg = getIntent().getStringExtra("bg");
        toUid = getIntent().getStringExtra("toUid");
        userType = getIntent().getStringExtra("user_type");

        bindService();

        // Must run before the launch-intent replay below, because that code calls onReceive on
        // chatMessageReceiver, which is only created here.
        doRegisterReceiver();

        // Started by MainActivity with the pairing push of the match tab's queue, already joined.
        if (getIntent().hasExtra("message")) chatMessageReceiver.onReceive(this, getIntent());
        else startAudioMatch();

        // Runs whether the match was started here or replayed from the intent; it only updates
        // configText when the server returns content.
        getSettingConfig();

        // Shows a fixed animated image in the avatar slot while waiting; getAnchorAssets may later
        // replace it with the anchor's avatar.
        Glide.with(mContext).load("https://assets.example/match_audio.gif").placeholder(R.color.colorImageGray).into(avatarView);

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the call button goes through onDestroy, which unbinds, unregisters
                // and posts the status change.
                finish();
            }
        });




    }

    @Override
    protected void onDestroy() {
        // Unbinding and unregistering here pair with bindService and doRegisterReceiver in
        // onCreate; each would throw if its registration had not happened.
        super.onDestroy();
        //解绑服务
        unbindService(serviceConnection);
        //解绑广播
        unregisterReceiver(chatMessageReceiver);
        //更改当前在线状态
        changeOnlineStatus("");
    }

    private void bindService() {
        Intent bindIntent = new Intent(mContext, JWebSocketClientService.class);
        // BIND_AUTO_CREATE starts JWebSocketClientService if it is not already running; the
        // ServiceConnection callbacks then fill the service fields.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void doRegisterReceiver() {
        chatMessageReceiver = new ChatMessageReceiver();
        // Only broadcasts with this exact action reach the receiver, and RECEIVER_NOT_EXPORTED
        // limits them to ones sent from inside this app.
        IntentFilter filter = new IntentFilter("com.xch.servicecallback.content.piaoliu");
        ContextCompat.registerReceiver(this, chatMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Checks on the server whether the user may start a call of room_type, then either hands off
     * to getAnchorAssets when userType is "0" or sends a call invite to toUid.
     */
    public void chatJoinRoomAuth(String room_type, String toUid) {
        if (createLoading) {
            return;
        }
        createLoading = true;

        RequestParams params = new RequestParams();
        params.put("room_type", room_type);
        AppApi.chatJoinRoomAuth(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Parsed as ResultBean<Boolean>, but only the code and message are read.
                    ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    createLoading = false;
                    // A non-zero code configures an inquiry dialog whose cancel button closes this
                    // screen and whose right button opens AccountChargeActivity and then closes
                    // this screen.
                    if (result.getCode() != 0) {
                        final BaseInquiryDialog inquireDialog = new BaseInquiryDialog(GlobalDialogAudioMatchActivity.this, false);
                        inquireDialog.setMsgTitle("提示");
                        inquireDialog.setMsgContent(result.getMsg());
                        inquireDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        inquireDialog.setRightButtonContent("充值");
                        inquireDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                inquireDialog.dismiss();
                                finish();
                            }
                        });
                        inquireDialog.setSureListener(view -> {
                            inquireDialog.dismiss();
                            Intent intent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(intent);
                            finish();
                        });
                        // With record "0", getAnchorAssets only updates the images and schedules
                        // no room join.
                        if (userType.equals("0")) {
                            getAnchorAssets("0");
                        }
                        return;
                    }

                    // Example: userType "0" and code 0 calls getAnchorAssets("1"), which after 3
                    // seconds calls chatJoinRoom("chat_video", "1") if an anchor user id came
                    // back.
                    if (userType.equals("0")) {
                        getAnchorAssets("1");
                        return;
                    }

                    // For other user types, a start_notice_action_v2 push invites toUid; the text
                    // is the current user's name plus a voice or video call phrase chosen by
                    // room_type.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setIm_code(2);
                    chatMessage.setPush_type("start_notice_action_v2");
                    chatMessage.setChat_id("0");
                    chatMessage.setGi_uid("");
                    chatMessage.setTo_uid(toUid);
                    chatMessage.setContent(app.getUserInfo().getName() + (room_type.equals("chat_audio") ? "邀请你进行语音通话" : "邀请你进行视频通话"));
                    chatMessage.setType(room_type);
                    chatMessage.setSize("");
                    chatMessage.setLocal_id(toUid);
                    app.sendMsg(chatMessage);
                    Toast.makeText(mContext, "等待对方进入", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are routed to onFailure so createLoading is reset and the
                    // network error toast shows.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches the anchor's display data for toUid; type is sent as anchor_record, and "1" also
     * shows a waiting toast and schedules a video-room join.
     */
    public void getAnchorAssets(String type) {
        RequestParams params = new RequestParams();
        params.put("anchor_id", toUid);
        params.put("anchor_record", type);
        AppApi.getAnchorAssets(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> result = JSON.parseObject(responseString, new TypeReference<ResultBean<BasicEntity>>() {});
                    // This toast depends only on type and is shown before the result code is
                    // checked.
                    if (type.equals("1")) {
                        Toast.makeText(mContext, "等待对方进入", Toast.LENGTH_SHORT).show();
                    }
                    // On a non-zero code the images fall back to the avatar and bg launch extras.
                    if (result.getCode() != 0) {
                        Glide.with(mContext)
                                .load(avatar)
                                .placeholder(R.color.colorImageGray)
                                .into(avatarView);
                        Glide.with(mContext)
                                .load(bg)
                                .into(bgView);
                        return;
                    }
                    // Kept for chatJoinRoom, which copies them into the VideoJoinRoomViewActivity
                    // intent.
                    realAnchorViewSrc = result.getData().getSrc();
                    realAnchorViewId = result.getData().getUser_id();
                    realAnchorViewName = result.getData().getUser_name();
                    Glide.with(mContext)
                            .load(result.getData().getAvatar())
                            .into(avatarView);
                    Glide.with(mContext)
                            .load(result.getData().getAvatar_bg())
                            .into(bgView);

                    if (type.equals("1")) {
                        // After a 3-second delay, the join happens only if realAnchorViewId is
                        // non-empty; the room id is the fixed value "1".
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!realAnchorViewId.isEmpty()) {
                                    chatJoinRoom("chat_video", "1");
                                }
                            }
                        }, 3000);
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
        });
    }

    //开始匹配
    public void startAudioMatch() {
        // Fire-and-forget request: nothing is returned here, and the outcome arrives later as a
        // push handled by ChatMessageReceiver.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setIm_code(2);
        chatMessage.setPush_type("start_match_audio_action");
        chatMessage.setChat_id("0");
        chatMessage.setGi_uid("");
        // to_uid and local_id are left empty because no peer is known yet.
        chatMessage.setTo_uid("");
        chatMessage.setContent("语音通话匹配");
        chatMessage.setType("chat_audio");
        chatMessage.setSize("");
        chatMessage.setLocal_id("");
        app.sendMsg(chatMessage);
    }

    /**
     * Loads the "match_audio_text" setting; a non-zero code or null or empty content leaves
     * configText with its layout text.
     */
    public void getSettingConfig() {
        RequestParams params = new RequestParams();
        params.put("name", "match_audio_text");
        AppApi.getCpSetting(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This path also runs for exceptions from onSuccess, so the toast shows the raw
                // response body.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<Product>>() {});
                    if (result.getCode() != 0) {
                        return;
                    }
                    Product data = (Product) result.getData();
                    // An exception from getContent goes to the catch below, which forwards it to
                    // onFailure.
                    if (data != null && !data.getContent().isEmpty()) {
                        configText.setText(data.getContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Asks the server to enter an existing room and opens the matching room screen with the
     * returned LiveRoom data; freeFlag "1" is sent with the request and again as an extra.
     */
    public void chatJoinRoom(String room_type, String roomId) {
        if (joinRoomLoading) {
            return;
        }
        joinRoomLoading = true;

        RequestParams params = new RequestParams();
        params.put("room_type", room_type);
        params.put("room_id", roomId);
        params.put("freeFlag", "1");
        AppApi.chatJoinRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveRoom> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveRoom>>() {});
                    // Reset before the code check so that a rejected join can be retried.
                    joinRoomLoading = false;
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent;
                    // Example: "chat_video" with userType "0" opens VideoJoinRoomViewActivity with
                    // the stored anchor extras, other user types open VideoJoinRoomActivity, and
                    // "chat_audio" opens AudioJoinRoomActivity.
                    if (room_type.equals("chat_video")) {
                        if (userType.equals("0")) {
                            intent = new Intent(mContext, VideoJoinRoomViewActivity.class);
                            intent.putExtra("realAnchorViewSrc", realAnchorViewSrc);
                            intent.putExtra("realAnchorViewId", realAnchorViewId);
                            intent.putExtra("realAnchorViewName", realAnchorViewName);
                        } else {
                            intent = new Intent(mContext, VideoJoinRoomActivity.class);
                        }
                    } else if (room_type.equals("chat_audio")) {
                        intent = new Intent(mContext, AudioJoinRoomActivity.class);
                    } else {
                        // Any other room type returns here without starting a screen or finishing,
                        // so the match screen stays open.
                        return;
                    }
                    // Every LiveRoom field the room screens read is copied as an extra;
                    // showAddFriend and freeFlag are fixed at "1".
                    intent.putExtra("roomTimeId", result.getData().getId());
                    intent.putExtra("token", result.getData().getToken());
                    intent.putExtra("userId", result.getData().getUserId());
                    intent.putExtra("userName", result.getData().getUserName());
                    intent.putExtra("userAvatar", result.getData().getUserAvatar());
                    intent.putExtra("userDiamond", result.getData().getUserDiamond());
                    intent.putExtra("roomId", result.getData().getRoomId());
                    intent.putExtra("streamId", result.getData().getStreamId());
                    intent.putExtra("anchorStreamId", result.getData().getAnchorStreamId());
                    intent.putExtra("anchorId", result.getData().getAnchorId());
                    intent.putExtra("showAddFriend", "1");
                    intent.putExtra("freeFlag", "1");
                    mContext.startActivity(intent);
                    // Closing the match screen after the room screen starts runs onDestroy's
                    // cleanup.
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Creates a room as the side told to host it, opens the matching create-room screen, and then
     * tells fromUid the new room id so the peer can join.
     */
    public void createRoom(String room_type, String fromUid) {
        if (createLoading) {
            return;
        }
        createLoading = true;

        RequestParams params = new RequestParams();
        params.put("room_type", room_type);
        AppApi.createRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveRoom> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveRoom>>() {});
                    createLoading = false;
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only "chat_video" and "chat_audio" start a screen; any other type still
                    // sends the join push and finishes.
                    if (room_type.equals("chat_video")) {
                        Intent intent = new Intent(mContext, VideoCreateRoomActivity.class);
                        intent.putExtra("roomTimeId", result.getData().getId());
                        intent.putExtra("token", result.getData().getToken());
                        intent.putExtra("userId", result.getData().getUserId());
                        intent.putExtra("userName", result.getData().getUserName());
                        intent.putExtra("userAvatar", result.getData().getUserAvatar());
                        intent.putExtra("userDiamond", result.getData().getUserDiamond());
                        intent.putExtra("roomId", result.getData().getRoomId());
                        intent.putExtra("streamId", result.getData().getStreamId());
                        intent.putExtra("anchorStreamId", result.getData().getAnchorStreamId());
                        intent.putExtra("anchorId", result.getData().getAnchorId());
                        startActivity(intent);
                    } else if (room_type.equals("chat_audio")) {
                        Intent intent = new Intent(mContext, AudioCreateRoomActivity.class);
                        intent.putExtra("roomTimeId", result.getData().getId());
                        intent.putExtra("token", result.getData().getToken());
                        intent.putExtra("userId", result.getData().getUserId());
                        intent.putExtra("userName", result.getData().getUserName());
                        intent.putExtra("userAvatar", result.getData().getUserAvatar());
                        intent.putExtra("userDiamond", result.getData().getUserDiamond());
                        intent.putExtra("roomId", result.getData().getRoomId());
                        intent.putExtra("streamId", result.getData().getStreamId());
                        intent.putExtra("anchorStreamId", result.getData().getAnchorStreamId());
                        intent.putExtra("anchorId", result.getData().getAnchorId());
                        // Only the audio screen receives freeFlag here; the video branch does not
                        // set it.
                        intent.putExtra("freeFlag", "1");
                        startActivity(intent);
                    }

                    // This start_match_audio_join push matches what ChatMessageReceiver handles:
                    // its type and content reach the peer's chatJoinRoom as the room type and room
                    // id.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setIm_code(2);
                    chatMessage.setPush_type("start_match_audio_join");
                    chatMessage.setChat_id("0");
                    chatMessage.setGi_uid("");
                    chatMessage.setTo_uid(fromUid);
                    chatMessage.setContent(result.getData().getRoomId());
                    chatMessage.setType(room_type);
                    chatMessage.setSize("");
                    chatMessage.setLocal_id("");
                    app.sendMsg(chatMessage);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Sends the change_online_status push 3 seconds after the call, with toUid as the content;
     * onDestroy passes an empty string.
     */
    public void changeOnlineStatus(String toUid) {
        // The no-argument Handler posts to the calling thread's looper, which is the main thread
        // when called from onDestroy.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setIm_code(2);
                chatMessage.setPush_type("change_online_status");
                chatMessage.setChat_id("0");
                chatMessage.setGi_uid("");
                chatMessage.setTo_uid("");
                chatMessage.setContent(toUid);
                chatMessage.setType("");
                chatMessage.setSize("");
                chatMessage.setLocal_id("");
                app.sendMsg(chatMessage);
            }
        }, 3000);
    }

    /**
     * 用于接受客户端推送给活动的消息
     */
    private class ChatMessageReceiver extends BroadcastReceiver {
        /**
         * Also called directly from onCreate with the launch intent, so both paths share the same
         * deduplication through audio_video_join.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // The "message" extra holds the push as JSON and is parsed outside the try, so a parse
            // error here is not caught below.
            ChatMessage chatMessage = JSON.parseObject(message, new TypeReference<ChatMessage>() {});
            try {
                // Exceptions in the switch, such as a null push type, message id or chat id, are
                // caught and logged.
                switch(chatMessage.getPush_type()) {
                    case "start_match_audio_join": {
                        // A push whose message id equals the last one handled is ignored, so the
                        // same push never starts two joins.
                        if (chatMessage.getMessage_id().equals(audio_video_join)) {
                            break;
                        }
                        // Only pushes with chat_id "0" are acted on; any other value is skipped
                        // without recording its id.
                        if (!chatMessage.getChat_id().equals("0")) {
                            break;
                        }
                        // The id is recorded before the request starts, so a repeat arriving while
                        // the request is pending is also ignored.
                        audio_video_join = chatMessage.getMessage_id();
                        //直接进入通话房间
                        chatJoinRoom(chatMessage.getType(), chatMessage.getContent());
                        break;
                    }
                    case "match_audio_create_room": {
                        if (chatMessage.getMessage_id().equals(audio_video_join)) {
                            break;
                        }
                        if (!chatMessage.getChat_id().equals("0")) {
                            break;
                        }
                        audio_video_join = chatMessage.getMessage_id();
                        //直接创建语音通话
                        createRoom("chat_audio", chatMessage.getFrom_uid());
                        break;
                    }
                }
            } catch (Exception e) {
                Log.i("PUSH_ERROR", e.getMessage());
            }
        }
    }
}
