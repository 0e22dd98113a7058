/*
 * Shows a one-to-one audio or video call prompt and moves both sides of the call into a live room.
 * Intent extras pick the role. When isAnchor is "1", an accept/reject dialog appears, and
 * accepting runs createRoom, which opens a create-room screen and sends the room id back to the
 * inviter as an "audio_video_join_v2" message. Otherwise chatJoinRoomAuth checks with the server,
 * then either sends a "start_notice_action_v2" invite or, when user_type is "0", loads anchor
 * assets and joins on its own. The inviter waits for the join message, which ChatMessageReceiver
 * passes to chatJoinRoom to open the matching join-room screen.
 */
package com.elvelia.bottle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.bottle.push.JWebSocketClient;
import com.elvelia.bottle.push.JWebSocketClientService;
import com.elvelia.live.bean.BasicEntity;
import com.elvelia.live.bean.LiveRoom;
import com.elvelia.live.chatRoom2.AudioCreateRoomActivity;
import com.elvelia.live.chatRoom2.AudioJoinRoomActivity;
import com.elvelia.live.chatRoom2.VideoCreateRoomActivity;
import com.elvelia.live.chatRoom2.VideoJoinRoomActivity;
import com.elvelia.live.chatRoom2.VideoJoinRoomViewActivity;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class GlobalDialogVideoActivity extends AppCompatActivity {

    App app;
    Context mContext;
    /**
     * These three start as empty strings, but onCreate replaces them with whatever getStringExtra
     * returns for the matching extras.
     */
    String toUid = "";
    String fromUid = "";
    String userType = "";
    @BindView(R.id.avatar)
    ImageView avatarView;
    String avatar = "";
    @BindView(R.id.bg)
    ImageView bgView;
    String bg = "";
    @BindView(R.id.configText)
    TextView configText;
    @BindView(R.id.call)
    ImageView call;

    /**
     * These four stay null until serviceConnection reports the bind, so code that runs before that
     * callback cannot use the socket client.
     */
    public JWebSocketClientService jWebSClientService;
    public JWebSocketClient client;
    public JWebSocketClientService.JWebSocketClientBinder binder;
    public ChatMessageReceiver chatMessageReceiver;

    /**
     * The bind callback takes the binder, asks it for the service and keeps that service's client.
     * onDestroy passes this same instance to unbindService, so the field must not be swapped for
     * another object.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("MainActivity", "服务与活动成功绑定");
            binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("MainActivity", "服务与活动成功断开");
        }
    };

    /**
     * Holds the message id of the last join push that was acted on. The receiver compares each new
     * push against it and drops repeats.
     */
    String audio_video_join = "";
    String audio_video_invite = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_global_dialog_video);

        // Adds the translucent-status flag to the existing window attributes and writes them back,
        // so the layout can draw under the status bar.
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(winParams);

        mContext = this;
        ButterKnife.bind(this);

        app = (App) getApplication();
        avatar = getIntent().getStringExtra("avatar");
        bg = getIntent().getStringExtra("bg");

        toUid = getIntent().getStringExtra("toUid");
        String content = getIntent().getStringExtra("content");
        final String type = getIntent().getStringExtra("type");
        fromUid = getIntent().getStringExtra("fromUid");
        String isAnchor = getIntent().getStringExtra("isAnchor");
        userType = getIntent().getStringExtra("user_type");

        // Fires the config request first and does not wait for it. Its text lands in configText,
        // which chatJoinRoomAuth later shows in a toast when the auth fails. If the reply has not
        // arrived yet, the toast shows whatever configText holds at that moment.
        getAnchorConfig(type);

        // Any value other than "1" takes the inviter path, including a missing extra. For example,
        // "0" or null calls chatJoinRoomAuth, while "1" shows the accept dialog.
        if (isAnchor == null || !isAnchor.equals("1")) {
            //开始等待用户进入房间
            chatJoinRoomAuth(type, toUid);
        } else {
            // 视频通话，主播弹框
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The dialog cannot be dismissed without choosing. Accept passes fromUid to createRoom
            // so the room id is sent back to whoever sent the invite. Reject queues a status
            // message for fromUid and closes the screen.
            builder.setTitle("接受通话邀请")
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createRoom(type, fromUid);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeOnlineStatus(fromUid);
                            finish();
                        }
                    })
                    .show();
        }

        // Hang-up button. It queues a status message for each non-empty uid, then finishes. The
        // messages are posted with a delay on a plain Handler, so they still go out after the
        // activity is gone.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!toUid.isEmpty()) {
                    changeOnlineStatus(toUid);
                }
                if (!fromUid.isEmpty()) {
                    changeOnlineStatus(fromUid);
                }
                finish();
            }
        });

        // The service bind and the receiver registration are paired with the unbind and unregister
        // calls in onDestroy. Both must happen in onCreate, or onDestroy would release objects
        // that were never registered.
        bindService();
        doRegisterReceiver();

        // Queues a status message whose content is an empty uid, 3 seconds after creation.
        changeOnlineStatus("");

        // Only the "1" user type shows the intent's avatar and background right away. For "0", the
        // images come from getAnchorAssets, which falls back to these same URLs when the server
        // returns a non-zero code.
        if (userType.equals("1")) {
            //用户邀请的展示头像
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.colorImageGray);
            Glide
                    .with(mContext)
                    .load(avatar)
                    .apply(options)
                    .into(avatarView);

            Glide
                    .with(mContext)
                    .load(bg)
                    .into(bgView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        unregisterReceiver(chatMessageReceiver);
    }

    private void bindService() {
        Intent bindIntent = new Intent(mContext, JWebSocketClientService.class);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, with the action string
     * shown in the filter.
     */
    private void doRegisterReceiver() {
        chatMessageReceiver = new ChatMessageReceiver();
        IntentFilter filter = new IntentFilter("com.xch.servicecallback.content.piaoliu");
        ContextCompat.registerReceiver(this, chatMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Listens for pushes that the socket service forwards as broadcasts and reacts only to the
     * peer's room-join notice.
     */
    private class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // The JSON is parsed before the try block. Any exception thrown inside the switch,
            // such as a null field in the parsed message, is caught and logged under PUSH_ERROR
            // instead of crashing.
            ChatMessage chatMessage = JSON.parseObject(message, new TypeReference<ChatMessage>() {
            });
            try {
                switch (chatMessage.getPush_type()) {
                    // Only the join push is handled; every other push type falls through the
                    // switch and is ignored.
                    case "audio_video_join_v2":
                        //拦截重复消息
                        if (chatMessage.getMessage_id().equals(audio_video_join)) {
                            break;
                        }
                        //只针对单聊的拦截
                        if (!chatMessage.getChat_id().equals("0")) {
                            break;
                        }
                        // The id is recorded before the join request starts, so a second delivery
                        // of the same push returns at the duplicate check.
                        audio_video_join = chatMessage.getMessage_id();

                        //进入房间
                        chatJoinRoom(chatMessage.getType(), chatMessage.getContent());
                        break;
                }
            } catch (Exception e) {
                Log.i("PUSH_ERROR", e.getMessage());
            }
        }
    }

    /**
     * Asks the server whether this user may start a call of the given type. createLoading is
     * shared with createRoom, so only one of the two requests can be in flight at a time, and
     * repeat taps return early.
     */
    public void chatJoinRoomAuth(final String room_type, final String toUid) {
        if (createLoading) {
            return;
        }
        createLoading = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("room_type", room_type);
        AppApi.chatJoinRoomAuth(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    createLoading = false;

                    // A non-zero code means the call is not allowed. The user sees the config text
                    // and the server message in a recharge prompt. Cancel closes the screen, and
                    // confirm opens the recharge screen and closes this one. For user type "0",
                    // assets are still loaded with record flag "0" so the avatar and background
                    // get filled in.
                    if (resultBean.getCode() != 0) {
                        //充值
                        Toast.makeText(mContext, configText.getText(), Toast.LENGTH_SHORT).show();

                        BaseInquiryDialog dialog = new BaseInquiryDialog(GlobalDialogVideoActivity.this,false);
                        dialog.setMsgTitle("提示");
                        dialog.setMsgContent(resultBean.getMsg());
                        dialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        dialog.setRightButtonContent("充值");
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setSureListener((v)->{
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(intent);
                            finish();
                        });

                        if (userType.equals("0")) {
                            getAnchorAssets("0");
                        }
                        return;
                    }

                    // For user type "0", no invite message is sent. getAnchorAssets("1") is called
                    // instead, and it joins a room by itself 3 seconds after the assets arrive.
                    if (userType.equals("0")) {
                        getAnchorAssets("1");
                        return;
                    }

                    //等待对方进入
                    ChatMessage message = new ChatMessage();
                    message.setIm_code(2);
                    message.setPush_type("start_notice_action_v2");
                    message.setChat_id("0");
                    message.setGi_uid("");
                    message.setTo_uid(toUid);
                    // The invite text is the user's name plus "invites you to a voice call" when
                    // room_type is "chat_audio", and "invites you to a video call" for any other
                    // type.
                    message.setContent(app.getUserInfo().getName() + (room_type.equals("chat_audio") ? "邀请你进行语音通话" : "邀请你进行视频通话"));
                    message.setType(room_type);
                    message.setSize("");
                    // local_id carries toUid, while gi_uid and size are sent as empty strings.
                    message.setLocal_id(toUid);
                    app.sendMsg(message);

                    Toast.makeText(mContext, "等待对方进入", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse errors and other exceptions go through onFailure, which shows the
                    // network toast and clears createLoading so the user can try again.
                    onFailure(statusCode, headers, responseString, ex);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Filled in by a successful getAnchorAssets. chatJoinRoom then forwards these values to
     * VideoJoinRoomViewActivity for user type "0".
     */
    String realAnchorViewId = "";
    String realAnchorViewName = "";
    String realAnchorViewSrc = "";

    /**
     * Loads the anchor's display assets for toUid. anchor_record "1" also shows the waiting toast
     * and, on success, schedules an automatic join. "0" only refreshes the images.
     */
    public void getAnchorAssets(final String anchor_record) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("anchor_id", toUid);
        requestParams.put("anchor_record", anchor_record);
        AppApi.getAnchorAssets(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<BasicEntity>>() {
                    });
                    if (anchor_record.equals("1")) {
                        Toast.makeText(mContext, "等待对方进入", Toast.LENGTH_SHORT).show();
                    }
                    // When the server refuses, the avatar and background URLs from the intent are
                    // loaded instead, with a gray placeholder on the avatar.
                    if (resultBean.getCode() != 0) {
                        //还用默认图片
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.color.colorImageGray);
                        Glide
                                .with(mContext)
                                .load(avatar)
                                .apply(options)
                                .into(avatarView);

                        Glide
                                .with(mContext)
                                .load(bg)
                                .into(bgView);
                        return;
                    }
                    realAnchorViewSrc = resultBean.getData().getSrc();
                    realAnchorViewId = resultBean.getData().getUser_id();
                    realAnchorViewName = resultBean.getData().getUser_name();
                    Glide
                            .with(mContext)
                            .load(resultBean.getData().getAvatar())
                            .into(avatarView);
                    Glide
                            .with(mContext)
                            .load(resultBean.getData().getAvatar_bg())
                            .into(bgView);
                    // The runnable reads realAnchorViewId when it fires, 3000 ms later, and skips
                    // the join if the id is empty. When it runs, it joins a "chat_video" room with
                    // room id "1".
                    if (anchor_record.equals("1")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!realAnchorViewId.isEmpty()) {
                                    chatJoinRoom("chat_video", "1");
                                }
                            }
                        }, 3000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(statusCode, headers, responseString, ex);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches text for the anchor and room type and writes it into configText. A non-zero code
     * leaves the text as it was.
     */
    public void getAnchorConfig(final String room_type) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("anchor_id", toUid);
        requestParams.put("room_type", room_type);
        AppApi.getAnchorConfig(requestParams, new TextHttpResponseHandler() {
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
                        return;
                    }
                    configText.setText(resultBean.getData().getContent());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(statusCode, headers, responseString, ex);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * These flags stop repeat requests. createLoading is shared by chatJoinRoomAuth and
     * createRoom, and joinRoomLoading is used only by chatJoinRoom. Each request clears its flag
     * on both success and failure.
     */
    Boolean createLoading = false;
    Boolean joinRoomLoading = false;

    /**
     * Asks the server for a join ticket for room_id, then starts the matching join screen with the
     * returned room data as extras and closes this screen.
     */
    public void chatJoinRoom(final String room_type, String room_id) {
        if (joinRoomLoading) {
            return;
        }
        joinRoomLoading = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("room_type", room_type);
        requestParams.put("room_id", room_id);
        AppApi.chatJoinRoom(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike the other requests, this failure toast shows the raw response body, which
                // may be empty or null on a transport error.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveRoom> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveRoom>>() {
                    });
                    // The flag is cleared before the code check, so a server refusal lets a later
                    // push or timer try again.
                    joinRoomLoading = false;

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = null;
                    // The room type and user type pick the screen. "chat_video" with user type "0"
                    // opens the view-only join screen with the stored anchor fields. Other
                    // "chat_video" users get the normal video join screen, and "chat_audio" gets
                    // the audio one. Any other type returns without finishing.
                    if (room_type.equals("chat_video")) {
                        if (userType.equals("0")) {
                            intent = new Intent(mContext, VideoJoinRoomViewActivity.class);
                            intent.putExtra("realAnchorViewSrc", realAnchorViewSrc); //真实的主播头像
                            intent.putExtra("realAnchorViewId", realAnchorViewId); //真实的主播头像id
                            intent.putExtra("realAnchorViewName", realAnchorViewName); //真实的主播名字
                        } else {
                            intent = new Intent(mContext, VideoJoinRoomActivity.class);
                        }
                    } else if (room_type.equals("chat_audio")) {
                        intent = new Intent(mContext, AudioJoinRoomActivity.class);
                    } else {
                        return;
                    }
                    // The join screens receive the same extras that createRoom sends to the create
                    // screens, plus showAddFriend set to "1".
                    intent.putExtra("roomTimeId", resultBean.getData().getId()); //roomTimeId
                    intent.putExtra("token", resultBean.getData().getToken());
                    intent.putExtra("userId", resultBean.getData().getUserId());
                    intent.putExtra("userName", resultBean.getData().getUserName());
                    intent.putExtra("userAvatar", resultBean.getData().getUserAvatar());
                    intent.putExtra("userDiamond", resultBean.getData().getUserDiamond());
                    intent.putExtra("roomId", resultBean.getData().getRoomId());
                    intent.putExtra("streamId", resultBean.getData().getStreamId());
                    intent.putExtra("anchorStreamId", resultBean.getData().getAnchorStreamId());
                    intent.putExtra("anchorId", resultBean.getData().getAnchorId());
                    intent.putExtra("showAddFriend", "1");
                    mContext.startActivity(intent);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(statusCode, headers, responseString, ex);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The accepting side creates the room, opens the audio or video create screen, and then tells
     * fromUid the room id. The same createLoading flag as chatJoinRoomAuth blocks double taps on
     * Accept.
     */
    public void createRoom(final String room_type, final String fromUid) {
        if (createLoading) {
            return;
        }
        createLoading = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("room_type", room_type);
        AppApi.createRoom(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveRoom> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveRoom>>() {
                    });
                    createLoading = false;

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A room type other than "chat_video" or "chat_audio" starts no screen, but
                    // the join message is still sent and this screen still closes.
                    if (room_type.equals("chat_video")) {
                        Intent intent = new Intent(mContext, VideoCreateRoomActivity.class);
                        intent.putExtra("roomTimeId", resultBean.getData().getId()); //roomTimeId
                        intent.putExtra("token", resultBean.getData().getToken());
                        intent.putExtra("userId", resultBean.getData().getUserId());
                        intent.putExtra("userName", resultBean.getData().getUserName());
                        intent.putExtra("userAvatar", resultBean.getData().getUserAvatar());
                        intent.putExtra("userDiamond", resultBean.getData().getUserDiamond());
                        intent.putExtra("roomId", resultBean.getData().getRoomId());
                        intent.putExtra("streamId", resultBean.getData().getStreamId());
                        intent.putExtra("anchorStreamId", resultBean.getData().getAnchorStreamId());
                        intent.putExtra("anchorId", resultBean.getData().getAnchorId());
                        startActivity(intent);
                    } else if (room_type.equals("chat_audio")) {
                        Intent intent = new Intent(mContext, AudioCreateRoomActivity.class);
                        intent.putExtra("roomTimeId", resultBean.getData().getId()); //roomTimeId
                        intent.putExtra("token", resultBean.getData().getToken());
                        intent.putExtra("userId", resultBean.getData().getUserId());
                        intent.putExtra("userName", resultBean.getData().getUserName());
                        intent.putExtra("userAvatar", resultBean.getData().getUserAvatar());
                        intent.putExtra("userDiamond", resultBean.getData().getUserDiamond());
                        intent.putExtra("roomId", resultBean.getData().getRoomId());
                        intent.putExtra("streamId", resultBean.getData().getStreamId());
                        intent.putExtra("anchorStreamId", resultBean.getData().getAnchorStreamId());
                        intent.putExtra("anchorId", resultBean.getData().getAnchorId());
                        startActivity(intent);
                    }

                    // The push type and chat id "0" match what ChatMessageReceiver accepts, and
                    // the content carries the room id. When the receiving side handles this
                    // message, it calls chatJoinRoom with this type and room id.
                    ChatMessage message = new ChatMessage();
                    message.setIm_code(2);
                    message.setPush_type("audio_video_join_v2");
                    message.setChat_id("0");
                    message.setGi_uid("");
                    message.setTo_uid(fromUid);
                    message.setContent(resultBean.getData().getRoomId()); //通知roomId
                    message.setType(room_type);
                    message.setSize("");
                    message.setLocal_id("");
                    app.sendMsg(message);

                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(statusCode, headers, responseString, ex);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Sends a "change_online_status" message 3000 ms after the call, with the given uid in the
     * content field and an empty to_uid. The delay runs on a new Handler, so it is not cancelled
     * when the activity finishes.
     */
    public void changeOnlineStatus(final String toUid) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatMessage message = new ChatMessage();
                message.setIm_code(2);
                message.setPush_type("change_online_status");
                message.setChat_id("0");
                message.setGi_uid("");
                message.setTo_uid("");
                message.setContent(toUid);
                message.setType("");
                message.setSize("");
                message.setLocal_id("");
                app.sendMsg(message);
            }
        }, 3000);
    }
}
