/*
 * Lets a viewer join a live room and watch its anchor. onCreate reads room and user identifiers
 * from the intent, wires the views, and gets a streaming app ID either from the value cached in
 * Constants or from an HTTP config request. It then creates a ZegoExpressEngine with outgoing
 * audio and video muted, logs into the room, and plays the anchor stream through a media player
 * stored in Constants. Chat, join, leave, gift and anchor-avatar events travel as
 * fastjson-serialised LiveMessage broadcasts, and each is added at the top of the message list.
 * Gifts are sent by HTTP first, then animated from a cached or downloaded video and broadcast.
 * onDestroy stops the shared player and tears the engine down through stopStream.
 */
package com.elvelia.live.liveRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.live.Constants;
import com.elvelia.live.R;
import com.elvelia.live.Setting;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.live.api.AppApi;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.LiveConfig;
import com.elvelia.live.bean.LiveGift;
import com.elvelia.live.bean.LiveMessage;
import com.elvelia.live.bean.ResultBean;
import com.elvelia.live.giftplayer.GiftVideoView;
import com.elvelia.live.input.InputEditDialog;
import com.elvelia.live.logtools.AppLogger;
import com.elvelia.live.utils.FileUtil;
import com.elvelia.live.view.BaseInquiryDialog;
import com.elvelia.live.view.EffectsBeautyDialog;
import com.elvelia.live.view.GiftDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoViewMode;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEffectsBeautyParam;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class PlayRoomActivity extends AppCompatActivity {


    /**
     * Identifiers and profile values copied from the launching intent in onCreate. getStringExtra
     * gives null for any extra the caller did not supply, and no value is checked afterwards.
     */
    private String roomId;
    private String streamId;
    private String token;
    private String userId;
    private String userName;
    private String userAvatar;
    private String anchorId;
    private String userDiamond;
    private String roomTimeId;
    private String anchorStreamId;
    /**
     * Set only when the server accepts a gift in sendGift. Until then the anchor-info tap shows a
     * hint instead of sending a friend request.
     */
    private boolean hasSendGift;
    /**
     * Becomes true on the first CONNECTED room state. Nothing in this class resets it, so later
     * reconnects never call appendUserInfo again.
     */
    private boolean hasJoinedRoom;


    private ConstraintLayout mStartLive;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mMusicSetting;
    private ConstraintLayout mMoreGift;
    private ConstraintLayout mMoreSetting;
    private ConstraintLayout mCreateFlipCamera;
    private ConstraintLayout microphoneSwitch;
    private ImageView microphoneSwitchIcon;
    private ImageView bgView;

    private ConstraintLayout liveEndView;
    private ConstraintLayout mEditInputView;
    private ListView messageListView;
    private View anchor_info;
    private View close_room;
    private ImageView anchor_avatar;
    private TextView timeEndText;
    private TextView diamondEndText;
    private TextView userNameDiamond;
    private Button endBtn;
    /**
     * Holds this activity, assigned in onCreate. It is used for toasts, Glide loads and the
     * external cache directory inside asynchronous callbacks.
     */
    Context context;
    /**
     * 预览的View
     */
    TextureView preview;
    /**
     * 播放的View
     */
    TextureView playView;
    /**
     * 礼物动画
     */
    GiftVideoView giftVideoView;

    /**
     * mFront is the camera requested from the engine (true means front). mMico is the value passed
     * to muteMicrophone, so true means the microphone is muted. Both flip on each tap.
     */
    Boolean mFront = true, mMico = false, mShowPlay = true;
    ZegoEffectsBeautyParam param;
    ZegoVideoConfig videoConfig;

    /**
     * Null until createEngine runs, and null again after overRoomByStream destroys it. The chat
     * sender and the camera and microphone taps check for null. joinRoom, appendUserInfo and
     * sendGift's broadcast do not check.
     */
    ZegoExpressEngine engine;

    /**
     * Starts as a random whole number from 1 to 10. Math.random()*10+1 lies in [1, 11) and the int
     * cast truncates, so a draw of 0.37 gives 4.7, which becomes 4. Join messages raise it by one
     * and leave messages lower it by one.
     */
    int onlineUserCount = (int) (Math.random() * 10 + 1);

    /**
     * Newest messages are inserted at index 0, so the list shows them first.
     */
    private MsAdapter mAdapter;

    /**
     * Created on the main thread at construction, so posted work runs there. startCheckAccount
     * posts runnable after a delay, and stopStream removes any pending post.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {

        }
    };

    //页面创建的时候调用
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is shown, so the screen does not sleep during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_room);
        initWindowBar();

        context = this;
        // The extras are read before bindView and getLiveConfig, because the click listeners and
        // the room login read these fields.
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        userAvatar = getIntent().getStringExtra("userAvatar");
        userDiamond = getIntent().getStringExtra("userDiamond");
        roomId = getIntent().getStringExtra("roomId");
        streamId = getIntent().getStringExtra("streamId");
        anchorStreamId = getIntent().getStringExtra("anchorStreamId");
        anchorId = getIntent().getStringExtra("anchorId");
        token = getIntent().getStringExtra("token");
        roomTimeId = getIntent().getStringExtra("roomTimeId");

        bindView();
        // The HTTP client is set up before getLiveConfig, which may send the config request
        // through AppApi.
        ApiHttpClient.initOnce(this);
        getLiveConfig();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped and the player detached from its view before stopStream destroys the
        // engine. The null check matters because Constants.mediaPlayer stays null until some
        // createEngine call has assigned it.
        if (Constants.mediaPlayer != null) {
            Constants.mediaPlayer.stop();
            Constants.mediaPlayer.clearView();
        }
        stopStream();
        super.onDestroy();
    }

    /**
     * ORs the translucent-status flag into the current window attributes, so flags already set,
     * such as keep-screen-on, are kept.
     */
    private void initWindowBar() {
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(winParams);
    }

    /**
     * Looks up the views and attaches the click listeners, then creates the message adapter. It
     * must run after setContentView, because findViewById returns null before the layout is set.
     */
    public void bindView() {

        bgView = findViewById(R.id.bg);
        anchor_avatar = findViewById(R.id.anchor_avatar);
        userNameDiamond = findViewById(R.id.userNameDiamond);
        preview = findViewById(R.id.PreviewView);
        playView = findViewById(R.id.playView);
        giftVideoView = findViewById(R.id.gift_video_view);
        messageListView = findViewById(R.id.list_view);
        anchor_info = findViewById(R.id.anchor_info);
        close_room = findViewById(R.id.close_room);

        // 美颜设置
        mBeautySetting = findViewById(R.id.cl_beauty_setting);

        // 翻转
        mCreateFlipCamera = findViewById(R.id.create_flip_camera);
        // 麦克风开启关闭
        microphoneSwitch = findViewById(R.id.microphoneSwitch);
        microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);
        // 赠送礼物按钮
        mMoreGift = findViewById(R.id.send_gift);
        // 开始直播按钮
        mStartLive = findViewById(R.id.cl_start_live);

        // 直播结束后展示组
        liveEndView = findViewById(R.id.liveEnd);
        //倒计时
        timeEndText = findViewById(R.id.timeEndText);
        // 获得钻石
        diamondEndText = findViewById(R.id.diamondEndText);
        // 结束按钮
        endBtn = findViewById(R.id.endBtn);
        mEditInputView = findViewById(R.id.editInputView);
        // One input dialog is built here and reused on every tap of the input area. Its send
        // listener prefixes the text with the user's name, so userName "u1" and text "hi" become
        // the room_message content "u1: hi".
        final InputEditDialog mInputEditDialog = new InputEditDialog(PlayRoomActivity.this, R.style.InputDialog, "说点什么...");
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {
                LiveMessage liveMessage = new LiveMessage();
                liveMessage.setType("room_message");
                liveMessage.setContent(userName + ": " + msg);
                liveMessage.setFromName("");
                final String jsonStr = JSON.toJSONString(liveMessage);
                if (engine != null) {
                    engine.sendBroadcastMessage(roomId, jsonStr, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // The user's own message is added to the list only after the broadcast
                            // callback reports success. If the engine has not been created yet,
                            // nothing is sent and nothing is shown.
                            if (errorCode == 0) {
                                mAdapter.add(0, liveMessage);
                            }
                        }
                    });
                }

            }
        });

        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each open stretches the dialog to the display's width and asks for the soft
                // keyboard to show with it.
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = mInputEditDialog.getWindow().getAttributes();
                lp.width = display.getWidth(); //设置宽度
                mInputEditDialog.getWindow().setAttributes(lp);
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();
            }
        });

        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(PlayRoomActivity.this, false);
                baseInquiryDialog.setMsgTitle("退出房间");
                baseInquiryDialog.setMsgContent("确定退出房间？");
                baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));
                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseInquiryDialog.dismiss();
                    }
                });
                // Confirming dismisses the dialog and finishes the activity, so onDestroy then
                // stops playback and destroys the engine. Cancelling only dismisses.
                baseInquiryDialog.setSureListener((View view) -> {
                    baseInquiryDialog.dismiss();
                    finish();
                });
            }
        });

        // A friend request to the anchor needs a gift accepted earlier in this activity.
        // hasSendGift is not saved, so reopening the room requires a new gift.
        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未赠送礼物
                if (!hasSendGift) {
                    Toast.makeText(context, "送出任意礼物可加好友", Toast.LENGTH_SHORT).show();
                    return;
                }

                //赠送礼物，加好友
                writeMatchAction("2");
            }
        });

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing triggers onDestroy, which releases the player and the engine.
                finish();
            }
        });

        // 美颜设置
        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectsBeautyDialog effectsBeautyDialog = new EffectsBeautyDialog();
                effectsBeautyDialog.show(getSupportFragmentManager(), effectsBeautyDialog.getTag());
            }
        });

        mCreateFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before the engine exists return early, so mFront keeps matching
                // what the engine was last told.
                if (engine == null) {
                    return;
                }
                mFront = !mFront;
                engine.useFrontCamera(mFront);
            }
        });

        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine == null) {
                    return;
                }
                // The icon's selected state mirrors mMico, so the icon shows selected while the
                // microphone is muted.
                mMico = !mMico;
                engine.muteMicrophone(mMico);
                if (mMico) {
                    microphoneSwitchIcon.setSelected(true);
                } else {
                    microphoneSwitchIcon.setSelected(false);
                }
            }
        });

        // 赠送礼物弹窗
        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new gift dialog is made on each tap. Choosing an item calls sendGift, which
                // waits for the server's answer before playing or broadcasting anything.
                GiftDialog giftDialog = new GiftDialog();
                giftDialog.show(getSupportFragmentManager(), giftDialog.getTag());
                giftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift liveGift) {
                        sendGift(liveGift);
                    }
                });
            }
        });

        //开始直播
        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The adapter starts empty and binds only each LiveMessage's content text into
        // live_message_item. The type and URL are not shown.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {

            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }

        };
        messageListView.setAdapter(mAdapter);


    }

    /**
     * Builds an engine for appID in the GENERAL scenario and mutes outgoing video and audio, since
     * a viewer publishes nothing. The event handler is registered before joinRoom logs in, so the
     * first room-state callback is not missed. A new media player is then stored in Constants for
     * startPlayMedia and joinRoom.
     */
    public void createEngine(Long appID, int preset) {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appID;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        engine = ZegoExpressEngine.createEngine(profile, null);
        engine.mutePublishStreamVideo(true);
        engine.mutePublishStreamAudio(true);

        setEventHandler();
        Constants.mediaPlayer = engine.createMediaPlayer();
    }

    /**
     * Applies videoConfig through the static engine instance. It then starts the local camera
     * preview on playView, scaled to fill the view while keeping its aspect ratio.
     */
    public void startPreView() {
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);

        ZegoCanvas zegoCanvas = new ZegoCanvas(playView);
        zegoCanvas.viewMode = ZegoViewMode.ASPECT_FILL;
        engine.startPreview(zegoCanvas);

    }

    public void setEventHandler() {

        // The publisher and player callbacks below only log. Room messages, room state and stream
        // removals drive the UI and the session.
        engine.setEventHandler(new IZegoEventHandler() {
            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Each message in the received batch is parsed and handled in order. A type that
                // matches none of the branches below is ignored.
                for (ZegoBroadcastMessageInfo info : messageList) {
                LiveMessage liveMessage = JSON.parseObject(info.message, new TypeReference<LiveMessage>() {
                });
                // gift plays the animation from the message URL and is listed. add_user raises the
                // online count and is listed. room_message is only listed. over_room lowers the
                // count without listing. anchor_info loads the message URL into the anchor avatar
                // with Glide.
                if (liveMessage.getType().equals("gift")) {
                    //礼物消息
                    playGift(liveMessage.getUrl());
                    mAdapter.add(0, liveMessage);
                } else if (liveMessage.getType().equals("add_user")) {
                    //用户进入
                    onlineUserCount++;
                    userNameDiamond.setText("在线人数 " + onlineUserCount);
                    mAdapter.add(0, liveMessage);
                } else if (liveMessage.getType().equals("room_message")) {
                    mAdapter.add(0, liveMessage);
                } else if (liveMessage.getType().equals("over_room")) {
                    onlineUserCount--;
                    userNameDiamond.setText("在线人数 " + onlineUserCount);
                } else if (liveMessage.getType().equals("anchor_info")) {
                    Glide.with(context).load(liveMessage.getUrl()).into(anchor_avatar);
                }
                }

            }

            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen " + "onRoomStateUpdate" + ", errorCode:%d", errorCode);
                // The anchor stream starts when the room reports CONNECTED with errorCode 0, and
                // this user's join is announced on the first such report only. Other room states
                // do nothing here.
                if (errorCode == 0 && state == ZegoRoomState.CONNECTED) {
                    //加入房间后开始播放 主播流
                    startPlayMedia(anchorStreamId);
                    if (!hasJoinedRoom) {
                        hasJoinedRoom = true;
                        // appendUserInfo broadcasts the join, lists it and counts this user
                        // locally, so this viewer's own count includes them.
                        appendUserInfo();
                    }
                }

            }

            @Override
            public void onRoomStreamUpdate(String roomId, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomId, updateType, streamList, extendedData);
                Log.d("engine", "onRoomStreamUpdate: " + streamList.toString() + roomId + "==" + updateType.toString());

                // Any update other than ADD (a stream was removed) calls stopStream, which logs
                // out and destroys the engine. The activity stays open, and the media player is
                // not stopped here.
                if (updateType != ZegoUpdateType.ADD) {
                    stopStream();
                }
            }

            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                // Logs the numeric state value only, with no effect on the UI.
                AppLogger.getInstance().receiveCallback("engine listen " + "Publisher State Update" + " State: %d", state.value());

            }

            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen " + "Player State Update" + " State: %d", state.value());
            }
        });
    }

    /**
     * Does nothing while Constants.mediaPlayer is null. Otherwise it loads resourceID
     * asynchronously. Only a zero error code turns on repeat and starts playback. Any other code
     * is logged and the player stays stopped.
     */
    public void startPlayMedia(String resourceID) {
        if (Constants.mediaPlayer == null) {
            return;
        }

        // Stopping first means each CONNECTED report restarts playback from a fresh load instead
        // of loading over a running resource.
        Constants.mediaPlayer.stop();
        Constants.mediaPlayer.loadResource(resourceID, new IZegoMediaPlayerLoadResourceCallback() {

            @Override
            public void onLoadResourceCallback(int errorCode) {
                if (errorCode == 0) {
                    Constants.mediaPlayer.enableRepeat(true);
                    Constants.mediaPlayer.start();

                } else {
                    AppLogger.getInstance().fail("[%d] Fail to load resource...", errorCode);
                }
            }
        });
        Constants.mediaPlayer.setEventHandler(new IZegoMediaPlayerEventHandler() {

            @Override
            public void onMediaPlayerStateUpdate(ZegoMediaPlayer mediaplayer, ZegoMediaPlayerState state, int errorCode) {
                super.onMediaPlayerStateUpdate(mediaplayer, state, errorCode);
                if (state == ZegoMediaPlayerState.PLAY_ENDED) {

                }
            }
        });


    }

    /**
     * Stops publishing, logs out, destroys the engine without a completion callback, and clears
     * the field. A second call, such as onDestroy after a stream removal, therefore returns at
     * once.
     */
    public void overRoomByStream(String streamId) {
        // 引擎未创建（如获取配置失败）时无需退出
        if (engine == null) {
            return;
        }
        engine.stopPublishingStream();
        engine.logoutRoom();
        ZegoExpressEngine.destroyEngine(null);
        engine = null;
    }

    //加入房间
    public void joinRoom() {
        // Logs into roomId as userId with the intent's token. Success or failure arrives later in
        // onRoomStateUpdate. Requires createEngine first, because engine and Constants.mediaPlayer
        // are used here without checks.
        ZegoRoomConfig config = new ZegoRoomConfig();
        config.token = token;
        engine.loginRoom(roomId, new ZegoUser(userId), config);
        //视频播放面板

        Constants.mediaPlayer.setPlayerCanvas(new ZegoCanvas(preview));
        // The player renders onto the preview view. enableAux mixes the player's audio into the
        // engine's outgoing stream, and the volume is set to 45.
        Constants.mediaPlayer.enableAux(true);
        Constants.mediaPlayer.setVolume(45);

    }

    public void startCheckAccount() {

        // Posts runnable once, 5000 ms from now, on the main-thread handler. stopStream cancels it
        // if it has not run.
        handler.postDelayed(runnable, 5000);

    }

    /*
     * 用户加入房间消息
     * */
    public void appendUserInfo() {
        // Sends an add_user message carrying the user's name and avatar URL. The result callback
        // is empty, so the message is listed and the count raised even if the broadcast fails. Its
        // only caller runs after a successful room connect, when engine is set.
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setType("add_user");
        liveMessage.setContent(userName + "来了");
        liveMessage.setUrl(userAvatar);
        final String jsonStr = JSON.toJSONString(liveMessage);
        engine.sendBroadcastMessage(roomId, jsonStr, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

            }
        });
        mAdapter.add(0, liveMessage);

        onlineUserCount++;
        userNameDiamond.setText("在线人数 " + onlineUserCount);
    }

    /*
     * 结束直播
     * */
    public void stopStream() {
        // Can run more than once, as from a stream removal and then onDestroy, because
        // overRoomByStream returns when engine is already null.
        overRoomByStream(streamId);
        handler.removeCallbacks(runnable);
    }

    /**
     * Posts the anchor ID and gift ID to the server. Only a response code of 0 sets hasSendGift,
     * plays the animation locally and broadcasts a gift message whose sender name comes from the
     * response data. The success toast and list entry wait for the broadcast to succeed, while the
     * local animation does not.
     */
    public void sendGift(LiveGift liveGift) {

        //赠送礼物
        RequestParams params = new RequestParams();
        params.put("to_userid", anchorId);
        params.put("gift_id", liveGift.getId());

        AppApi.sendGift(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveMessage> resultBean = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<LiveMessage>>() {
                            });
                    // A nonzero code shows the server's own message and nothing else happens.
                    if (resultBean.getCode() == 0) {
                        hasSendGift = true;
                        //播放赠送动画
                        playGift(liveGift.getUrl());
                        LiveMessage m = new LiveMessage();
                        m.setType("gift");
                        m.setContent(resultBean.getData().getFromName() + ": 赠送了一个" + liveGift.getName());
                        m.setUrl(liveGift.getUrl());
                        m.setFromName(resultBean.getData().getFromName());
                        final String jsonStr = JSON.toJSONString(m);
                        //发送到房间
                        engine.sendBroadcastMessage(roomId, jsonStr, new IZegoIMSendBroadcastMessageCallback() {
                            @Override
                            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                                if (errorCode == 0) {
                                    Toast.makeText(context, "赠送成功:" + liveGift.getName(), Toast.LENGTH_SHORT).show();
                                    mAdapter.add(0, m);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(context, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors and any exception from handling the response go to onFailure,
                    // so they show the same network-error toast as a failed request.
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
     * Uses the app ID cached in Constants when it is positive and joins at once. Otherwise it
     * fetches the config over HTTP and does the same in the success callback. A failed request
     * only shows a toast and leaves engine null, so chat, camera and microphone taps do nothing.
     */
    public void getLiveConfig() {
        if (Constants.LIVE_APPID > 0) {
            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            joinRoom();
        } else {

            RequestParams params = new RequestParams();

            AppApi.getLiveConfig(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {

                        ResultBean<LiveConfig> resultBean = JSON.parseObject(responseString,
                                new TypeReference<ResultBean<LiveConfig>>() {
                                });
                        // The engine is created and the room joined before the config is cached.
                        // If parsing or engine creation throws, LIVE_APPID stays unset and the
                        // next entry fetches the config again.
                        // A screen left before the config arrived starts no engine.
                        if (PlayRoomActivity.this.isDestroyed()) {
                            return;
                        }
                        createEngine(resultBean.getData().getAppId(), resultBean.getData().getPreset());
                        joinRoom();
                        Constants.LIVE_APPID = resultBean.getData().getAppId();
                        Constants.LIVE_APP_PRESET = resultBean.getData().getPreset();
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


    }

    /*
     *播放礼物
     * */
    public void playGift(String url) {
        // Hides any running animation, then resolves the URL's file name under gift_cache in the
        // external cache directory. It plays the file from disk, downloading it first when it is
        // absent. Only the download's completed callback shows the view. error and the other
        // download states leave it hidden.
        giftVideoView.setVisibility(View.GONE);
        String fileName = FileUtil.getFileName(url);
        File file = new File(context.getExternalCacheDir(), "gift_cache/" + fileName);
        // A file name that resolves outside the Setting.GIFT_CACHE folder ends the method with
        // nothing played. For example, "../x.mp4" climbs out of the folder.
        if (!isInsideDir(new File(context.getExternalCacheDir(), Setting.GIFT_CACHE), file)) {
            return;
        }
        // An existing file counts as cached. Its size and contents are not compared with the
        // remote resource.
        if (!file.exists()) {
            FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath()).setListener(
                    new FileDownloadListener() {
                        @Override
                        protected void pending(final BaseDownloadTask baseDownloadTask, final int i, final int i1) {
                        }

                        @Override
                        protected void progress(final BaseDownloadTask baseDownloadTask, final int i, final int i1) {
                        }

                        @Override
                        protected void completed(final BaseDownloadTask baseDownloadTask) {
                            giftVideoView.setVisibility(View.VISIBLE);
                            giftVideoView.setVideoFromSD(file.getAbsolutePath());
                        }

                        @Override
                        protected void paused(final BaseDownloadTask baseDownloadTask, final int i, final int i1) {
                        }

                        @Override
                        protected void error(final BaseDownloadTask baseDownloadTask, final Throwable throwable) {
                        }

                        @Override
                        protected void warn(final BaseDownloadTask baseDownloadTask) {
                        }

                        @Override
                        protected void retry(BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                        }
                    }
            ).start();
        } else {
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }
        // Set on every call, this listener hides the view when the animation finishes, ready for
        // the next gift.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator appended to
     * the base stops a sibling folder from matching: "/c/gift_cache2/a" does not start with
     * "/c/gift_cache/". An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 添加朋友
     * <p>
     * another_id 对方id
     */
    public void writeMatchAction(String likeType) {
        // Sends anchorId as another_id, the caller's likeType and a fixed type of 2. Code 0 shows
        // a long confirmation toast. Any other code shows the server's message, and request or
        // parse failures show the network-error toast.
        RequestParams params = new RequestParams();
        params.put("another_id", anchorId);
        params.put("like_type", likeType);
        params.put("type", 2);

        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<Boolean>>() {
                            });
                    if (resultBean.getCode() == 0) {
                        Toast.makeText(context, "加好友成功，请在我的遇见列表查看", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

}
