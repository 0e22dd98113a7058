/*
 * Runs an audience member's side of an audio live room. It gets the Zego app id from Constants or
 * from the server, creates the engine with video muted and logs into the room. The first time the
 * room reports CONNECTED, it publishes the viewer's own stream, plays the anchor's stream,
 * broadcasts a join notice and starts a 5-second account poll. Chat and gift notices travel as
 * fastjson-serialized LiveMessage broadcasts. The session ends through stopStream, which reports
 * the end to the server so that the end panel can show duration and total. Gifts are charged over
 * HTTP, then their video plays from an external cache, downloaded first when absent.
 */
package com.elvelia.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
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
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.live.api.AppApi;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.LiveCommon;
import com.elvelia.live.bean.LiveConfig;
import com.elvelia.live.bean.LiveEnd;
import com.elvelia.live.bean.LiveGift;
import com.elvelia.live.bean.LiveMessage;
import com.elvelia.live.bean.ResultBean;
import com.elvelia.live.giftplayer.GiftVideoView;
import com.elvelia.live.input.InputEditDialog;
import com.elvelia.live.logtools.AppLogger;
import com.elvelia.live.utils.FileUtil;
import com.elvelia.live.utils.StringUtils;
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
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEffectsBeautyParam;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class LiveAudioAudienceRoomActivity extends AppCompatActivity {

    private ConstraintLayout mMusicSetting;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mEditInputView;
    private ConstraintLayout microphoneSwitch;
    private ConstraintLayout mMoreSetting;
    private ConstraintLayout mMoreGift;
    private View close_play_view;
    private ImageView close_play_view_icon;
    private ImageView playAvatarView;


    /**
     * Target canvas of the anchor's played stream. playView is only shown or hidden, by
     * close_play_view and by the end panel.
     */
    TextureView preview;
    TextureView playView;


    private View close_room;
    private View anchor_info;
    private ListView messageListView;
    /**
     * Null until createEngine runs, which waits for the app id. The chat and microphone handlers
     * check for null before using it.
     */
    ZegoExpressEngine engine;
    Context context;
    Boolean mFront = true;
    ZegoVideoConfig videoConfig;
    /**
     * True while the microphone is muted. It flips together with the icon's selected state.
     */
    Boolean mMico = false;
    /**
     * Whether playView is visible. It starts true and flips on each close_play_view click.
     */
    Boolean mShowPlay = true;
    GiftVideoView giftVideoView;
    private ConstraintLayout mStartLive;
    ZegoEffectsBeautyParam param;
    private MsAdapter mAdapter;


    /**
     * roomId, token and streamId come from the intent in onCreate. streamId is this viewer's own
     * published stream, also used for the end report and the account poll.
     */
    private String roomId;
    private String token;
    private String streamId;

    private String userId;
    private String userName;
    private String userDiamond;
    private String userAvatar;

    /**
     * anchorId identifies the anchor for gifts, the avatar fetch and friend requests.
     * anchorStreamId is the stream that is played and watched for leaving.
     */
    private String anchorId;
    private String anchorStreamId;
    /**
     * Set once a gift is accepted by the server in this screen. It gates the friend request on
     * anchor_info and starts false on each new screen.
     */
    private boolean hasSendGift = false;
    /**
     * Guards the one-time start in onRoomStateUpdate, so a later CONNECTED report after a
     * reconnect does not publish, play or start the poll a second time.
     */
    private boolean roomJoined = false;
    private ConstraintLayout liveEndView;
    private TextView timeEndText;
    private TextView diamondEndText;
    private Button endBtn;

    private ImageView audioBgView;

    private TextView userNameDiamond;

    private ImageView microphoneSwitchIcon;

    private String roomTimeId;

    /**
     * All room and user values are read from the intent before getLiveConfig. When the app id is
     * cached, that call creates the engine and logs in at once with roomId, token and userId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_audio_room2);
        initWindowBar();

        // Set before any request is sent, because every network callback toasts with it.
        context = this;
        // The permission request is asynchronous; onCreate goes on to bind views and join without
        // waiting for the answer.
        this.requestPermission();
        this.bindView();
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

        // Must run before the first AppApi call in getLiveConfig.
        ApiHttpClient.initOnce(this);
        getLiveConfig();
    }

    /**
     * Leaves the room first, then stopStream reports the end and removes any queued poll run so it
     * does not fire after the screen is gone. The static engine is destroyed last.
     */
    @Override
    protected void onDestroy() {
        if (engine != null) {
            engine.stopPublishingStream();
            engine.logoutRoom();
        }
        this.stopStream();
        ZegoExpressEngine.destroyEngine(null);
        super.onDestroy();
    }
    /**
     * ORs FLAG_TRANSLUCENT_STATUS into the existing flags, so the keep-screen-on flag added in
     * onCreate stays set.
     */
    private void initWindowBar(){
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        getWindow().setAttributes(winParams);
    }

    public void  requestPermission(){

        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.CAMERA;
        permissions[1] = Manifest.permission.RECORD_AUDIO;



        // Asks for both permissions with request code 101 when either is missing on API 23 or
        // later. Below 23 they are granted at install time, so nothing is asked.
        if (  (Build.VERSION.SDK_INT >= 23) && (( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED))) {

            requestPermissions(permissions, 101);
        }
    }



    /**
     * Looks up the views, wires the click handlers and builds the message adapter last. It runs
     * before the engine exists, so any handler that touches engine can be clicked while engine is
     * still null.
     */
    public void bindView(){

        close_room = findViewById(R.id.close_room);

        close_play_view = findViewById(R.id.close_play_view);
        close_play_view_icon = findViewById(R.id.close_play_view_icon);
        playAvatarView = findViewById(R.id.playAvatarView);
        this.userNameDiamond = findViewById(R.id.userNameDiamond);
        microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);
        this.audioBgView = findViewById(R.id.audioBgView);
        preview = findViewById(R.id.PreviewView);
        playView = findViewById(R.id.playView);
        giftVideoView =  findViewById(R.id.gift_video_view);
        messageListView = findViewById(R.id.list_view);
        anchor_info = findViewById(R.id.anchor_info);
        mBeautySetting = findViewById(R.id.cl_beauty_setting); //设置
        mEditInputView = findViewById(R.id.create_flip_camera);
        microphoneSwitch = findViewById(R.id.microphoneSwitch);
        close_play_view = findViewById(R.id.close_play_view);
        mMoreGift = findViewById(R.id.send_gift);
        mStartLive = findViewById(R.id.cl_start_live);

        liveEndView = findViewById(R.id.liveEnd);

        timeEndText = findViewById(R.id.timeEndText);
        diamondEndText=  findViewById(R.id.diamondEndText);
        endBtn = findViewById(R.id.endBtn);

        // One input dialog is built here and reused each time the chat box opens.
        final InputEditDialog mInputEditDialog = new InputEditDialog(this, R.style.InputDialog, "说点什么...");
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {

                // The sender name is built into the content with an empty fromName, because
                // receiving rows display only the content.
                final LiveMessage roomMessage = new LiveMessage();

                roomMessage.setType("room_message");

                roomMessage.setContent(userName+": "+msg);
                roomMessage.setFromName("");

                String msg_string = JSON.toJSONString(roomMessage);
                // Text typed before the engine exists is dropped without a notice.
                if(engine!=null) {
                    engine.sendBroadcastMessage(roomId, msg_string,new IZegoIMSendBroadcastMessageCallback(){
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // Newest entries go to index 0, so the top of the list is always the
                            // latest message. The local copy is added when the send result
                            // reports success.
                            if (errorCode == 0) {
                                mAdapter.add(0,roomMessage);
                            }
                        }
                    });
                }

            }
        });

        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stretches the dialog to the full display width on each open and asks for the
                // soft keyboard to show with it.
                Display display = getWindowManager().getDefaultDisplay();
                android.view.WindowManager.LayoutParams p = mInputEditDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                p.width = display.getWidth(); //宽度设置为屏幕
                mInputEditDialog.getWindow().setAttributes(p);     //设置生效
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();

            }
        });
        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation before leaving. The sure button only calls finish, and the end of
                // the session is reported from onDestroy.
                final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(LiveAudioAudienceRoomActivity.this, false);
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
                baseInquiryDialog.setSureListener(v -> {
                    baseInquiryDialog.dismiss();
                    finish();
                });
                baseInquiryDialog.show();
            }
        });

         anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A friend request is sent only after a gift succeeded in this screen; like_type
                // "2" is passed straight to writeMatchAction.
                if(!hasSendGift){
                    Toast.makeText(context, "送出任意礼物可加好友", Toast.LENGTH_SHORT).show();
                }else{
                    writeMatchAction("2");
                }
            }
        });

        // Button on the end panel that overRoomByStream makes visible.
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EffectsBeautyDialog mEffectsBeautyDialog = new EffectsBeautyDialog();
                mEffectsBeautyDialog.show(LiveAudioAudienceRoomActivity.this.getSupportFragmentManager(), mEffectsBeautyDialog.getTag());
            }
        });


        // Muting is only local: the microphone keeps publishing silence while the icon stays
        // selected.
        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (engine == null) {
                    return;
                }
                mMico = !mMico;

                engine.muteMicrophone(mMico);
                if(mMico){
                    microphoneSwitchIcon.setSelected(true);
                }else{
                    microphoneSwitchIcon.setSelected(false);
                }

            }
        });
        // Only hides or shows playView. Playback of the anchor's stream keeps running.
        close_play_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowPlay = !mShowPlay;
                playView.setVisibility(mShowPlay?View.VISIBLE:View.GONE);

            }
        });



        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each gift picked in the dialog goes straight to sendGift, which charges it on
                // the server. No confirmation step comes in between.
                GiftDialog mGiftDialog = new GiftDialog();
                mGiftDialog.show(LiveAudioAudienceRoomActivity.this.getSupportFragmentManager(), mGiftDialog.getTag());
                mGiftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift liveGift) {

                        sendGift(liveGift);

                    }
                });
            }
        });

        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        }
        });

        // Each row shows only the content text, so the name prefix built into content is what
        // identifies the sender.
        this.mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(),R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }
        };

        messageListView.setAdapter(mAdapter);
    }

    public void startPreView(){

    }

    /**
     * Mutes video on the published stream and on all played streams right after creation, so only
     * audio flows. The event handler is attached here, before joinRoom logs in, so the first
     * room-state callback is not missed.
     */
    public void createEngine(Long appId,int preset){
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID =appId;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        engine = ZegoExpressEngine.createEngine(profile, null);
        engine.mutePublishStreamVideo(true);
        engine.muteAllPlayStreamVideo(true);
        setEventHandler();
    }

        /**
         * One handler covers broadcast messages, room state, stream changes and publisher or
         * player state. The last two only log.
         */
        public void setEventHandler(){
        engine.setEventHandler(new IZegoEventHandler() {
            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);

                // Every entry of each batch is read in order, and only room_message is added to the
                // list. Join notices (add_user) and gift messages broadcast by others are not
                // shown here.
                for (ZegoBroadcastMessageInfo info : messageList) {
                    String msg = info.message;
                    LiveMessage receivedMessage = JSON.parseObject(msg, new TypeReference<LiveMessage>(){});
                    if(receivedMessage.getType().equals("room_message")){
                        mAdapter.add(0,receivedMessage);
                    }
                }
            }

            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                // The error code is logged for every state report, including failed ones that
                // start nothing.
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);
                // Publishing, playback, the account poll, the join notice and the avatar fetch all
                // start here, and only the first time the room reports CONNECTED with errorCode 0.
                if (errorCode == 0) {
                    // 登录房间成功


                    if (state == ZegoRoomState.CONNECTED && !roomJoined) {
                        roomJoined = true;
                        // The viewer publishes its own streamId and plays anchorStreamId into
                        // preview.
                        engine.startPublishingStream(streamId);
                        ZegoCanvas canvas = new ZegoCanvas(preview);
                        engine.startPlayingStream(anchorStreamId, canvas);// 直播播放
                        startCheckAccount();
                        appendUserInfo();
                        getAudioAvatar();
                    }
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {

                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);

                Log.d("engine", "onRoomStreamUpdate: "+streamList.toString()+roomID+"=="+updateType.toString());
                // The anchor's stream leaving ends the session through stopStream, which reports
                // the end to the server and stops the 5 s account poll. Other members' streams
                // leaving do not.
                if(!updateType.equals(ZegoUpdateType.ADD)){
                    for (ZegoStream stream : streamList) {
                        if (stream.streamID.equals(anchorStreamId)) {
                            stopStream();
                        }
                    }
                }
            }

            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                // Logs the numeric state only; no view reacts to publisher changes.
                AppLogger.getInstance().receiveCallback("engine listen Publisher State Update State: %d", state.value());

            }

            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Player State Update State: %d", state.value());

            }
        });
    }

    /**
     * Reports the end of the given stream. On success it parses a LiveEnd, shows the end panel
     * with the duration formatted by StringUtils.getVideoFormat and the total, hides both views
     * and stops play and publish. For example, a duration of "125" is parsed to 125 before
     * formatting. A non-numeric duration throws into the catch.
     */
    public void overRoomByStream(String stream_id){
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("stream_id",stream_id);


        AppApi.overRoomByStream(mRequestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {

                try {

                    ResultBean<LiveEnd> mResultBean = JSON.parseObject(response, new TypeReference<ResultBean<LiveEnd>>() {});

                    // The panel is shown before its fields are filled. If the duration parse
                    // throws, the later steps, including stopping the streams, are skipped.
                    liveEndView.setVisibility(View.VISIBLE);

                    timeEndText.setText("时间:"+ StringUtils.getVideoFormat(Integer.parseInt(mResultBean.getData().getDuration())));
                    diamondEndText.setText(mResultBean.getData().getTotal());

                    playView.setVisibility(View.GONE);
                    preview.setVisibility(View.GONE);
                    engine.stopPlayingStream(anchorStreamId);
                    engine.stopPublishingStream();



                } catch (Exception e) {
                    e.printStackTrace();

                    // Parse and view errors reuse onFailure, so they toast like a failed request.
                    onFailure(i, headers, response, e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Shows the raw response body rather than the fixed network message that the other
                // requests use.
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }



    /**
     * Sends anchorStreamId to the anchor end endpoint. Success is ignored, and only a failure
     * toasts.
     */
    public void overRoomByAnchor(){
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("stream_id",this.anchorStreamId);


        AppApi.overRoomByAnchor(mRequestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Logs in as userId with the token from the intent. The outcome arrives in onRoomStateUpdate,
     * which starts the stream work.
     */
    public void joinRoom(){
        ZegoRoomConfig roomConfig = new ZegoRoomConfig();
        roomConfig.token = this.token;
        engine.loginRoom(roomId, new ZegoUser(userId), roomConfig);
    }
    /**
     * Created on the main thread with the activity, so the poll runs on the UI thread.
     */
    Handler handler = new Handler();


    /**
     * Queues a single run 5000 ms out. The runnable queues the next one itself, forming a 5 s loop
     * until stopStream removes it.
     */
    public void startCheckAccount(){
        handler.postDelayed(runnable, 5000);
    }
    /**
     * The next run is queued right after the request is sent, without waiting for its response, so
     * slow replies can overlap.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkAccount();
            startCheckAccount();
        }
    };


    /**
     * Broadcasts an add_user notice with the name, diamond count and avatar. The send result is
     * ignored, and the receiver in this class does not list add_user.
     */
    public void appendUserInfo(){
        final LiveMessage userInfoMessage = new LiveMessage();

        userInfoMessage.setType("add_user");
        userInfoMessage.setContent(userName+": "+userDiamond+" \uD83D\uDC8E");
        userInfoMessage.setUrl(userAvatar);

        String msg_string = JSON.toJSONString(userInfoMessage);
        engine.sendBroadcastMessage(roomId, msg_string,new IZegoIMSendBroadcastMessageCallback(){
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
            }
        });
    }
    /**
     * Reports the end for streamId and removes queued poll runs. It can be reached from the anchor
     * leaving, a true poll result and onDestroy, and each call sends its own report.
     */
    public void stopStream(){
        this.overRoomByStream(this.streamId);

        handler.removeCallbacks(runnable);
    }


    /**
     * Fetches the anchor's profile by anchorId and loads its avatar into playAvatarView with
     * Glide. A non-zero code is ignored without a toast.
     */
    public void getAudioAvatar(){
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("user_id",anchorId);
        AppApi.getAudioAvatar(mRequestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {

                try {

                    ResultBean<LiveCommon> mResultBean = JSON.parseObject(response, new TypeReference<ResultBean<LiveCommon>>() {});

                    if(mResultBean.getCode()!=0){
                        return;
                    }

                    Glide.with(context).load(mResultBean.getData().getAvatar()).into(playAvatarView);

                } catch (Exception e) {
                    e.printStackTrace();

                    onFailure(i, headers, response, e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Asks the server about this viewer's stream. Data true ends the session through stopStream;
     * false or a non-zero code leaves the poll running.
     */
    public void checkAccount(){
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("stream_id",streamId);


        AppApi.checkVideoChatAccount(mRequestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {

                try {

                    ResultBean<Boolean> mResultBean = JSON.parseObject(response, new TypeReference<ResultBean<Boolean>>() {});

                    if(mResultBean.getCode()!=0){
                        return;
                    }

                    if(mResultBean.getData()){
                        stopStream();

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    onFailure(i, headers, response, e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }



    /**
     * Charges gift_id to anchorId on the server. Only code 0 enables the friend request, starts
     * the animation and broadcasts a gift notice named with the server's fromName. Other codes
     * toast the server message.
     */
    public void sendGift(final LiveGift liveGift){
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("to_userid",anchorId);
        mRequestParams.put("gift_id",liveGift.getId());
        AppApi.sendGift(mRequestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, final String response) {

                try {

                    ResultBean<LiveMessage> mResultBean = JSON.parseObject(response, new TypeReference<ResultBean<LiveMessage>>() {});

                    if(mResultBean.getCode()!=0){
                        Toast.makeText(context, mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                        hasSendGift = true;

                       playGift(liveGift);
                        final LiveMessage giftMessage = new LiveMessage();

                        giftMessage.setType("gift");
                        giftMessage.setContent(mResultBean.getData().getFromName()+": 赠送了一个"+liveGift.getName());
                        giftMessage.setUrl(liveGift.getUrl());
                        giftMessage.setFromName(mResultBean.getData().getFromName());

                        String msg_string = JSON.toJSONString(giftMessage);
                        engine.sendBroadcastMessage(roomId, msg_string,new IZegoIMSendBroadcastMessageCallback(){
                            @Override
                            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

                                // The success toast and the list entry wait for a successful
                                // broadcast send, but the gift animation has already started above.
                                if (errorCode == 0) {
                                    Toast.makeText(context, "赠送成功:"+liveGift.getName(), Toast.LENGTH_SHORT).show();
                                    mAdapter.add(0,giftMessage);
                                }
                            }
                        });



                } catch (Exception e) {
                    e.printStackTrace();

                    onFailure(i, headers, response, e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    public void getLiveConfig(){
        // A value above 0 means an earlier screen already fetched the config, so no request is
        // made.
        if(Constants.LIVE_APPID > 0){

            createEngine(Constants.LIVE_APPID,Constants.LIVE_APP_PRESET);
            startPreView();
            joinRoom();
            return;
        }
        RequestParams mRequestParams = new RequestParams();
        AppApi.getLiveConfig(mRequestParams
                , new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String response) {

                        try {

                            ResultBean<LiveConfig> mResultBean = JSON.parseObject(response, new TypeReference<ResultBean<LiveConfig>>() {});

                            // A screen left before the config arrived starts no engine.
                            if (LiveAudioAudienceRoomActivity.this.isDestroyed()) {
                                return;
                            }
                            // A response without data throws here and ends in onFailure with a
                            // network toast.
                            createEngine(mResultBean.getData().getAppId(),mResultBean.getData().getPreset());
                            startPreView();
                            joinRoom();
                            // Cached only after the engine is created and the room joined, so a
                            // failure before this point makes the next entry fetch again.
                            Constants.LIVE_APPID = mResultBean.getData().getAppId();
                            Constants.LIVE_APP_PRESET = mResultBean.getData().getPreset();
                        } catch (Exception e) {
                            e.printStackTrace();

                            onFailure(i, headers, response, e);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Hides any running gift video, then plays the file from gift_cache in the external cache dir,
     * downloading it first when it is missing. Only completed shows the view; download errors
     * leave it hidden. The end listener hides the view again after playback.
     */
    public void  playGift(LiveGift liveGift){

        giftVideoView.setVisibility(View.GONE);

        String file_name = FileUtil.getFileName(liveGift.getUrl());

        // The cache key is only the file name taken from the URL, so two URLs ending in the same
        // name share one file.
        final File file = new File(context.getExternalCacheDir(), "gift_cache/"+file_name);
        if(!file.exists())
        {
            FileDownloader.getImpl().create(liveGift.getUrl())
                    .setPath(file.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {


                            giftVideoView.setVisibility(View.VISIBLE);

                            giftVideoView.setVideoFromSD(file.getAbsolutePath());

                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                        }
                    }).start();
        }else{
            giftVideoView.setVisibility(View.VISIBLE);

            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }


        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener(){
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Posts a match action toward anchorId with the given like_type and a fixed type of 2. A
     * non-zero code toasts the server message, and code 0 toasts the friend-added message.
     */
    public void writeMatchAction(String like_type){
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("another_id",anchorId);
        mRequestParams.put("like_type",like_type);
        mRequestParams.put("type",2);
        AppApi.writeMatchAction(mRequestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {

                try {

                    ResultBean<Boolean> mResultBean = JSON.parseObject(response, new TypeReference<ResultBean<Boolean>>() {});

                    if(mResultBean.getCode()!=0){
                        Toast.makeText(context, mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(context, "加好友成功，请在我的好友列表查看", Toast.LENGTH_LONG).show();



                } catch (Exception e) {
                    e.printStackTrace();

                    onFailure(i, headers, response, e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
