/*
 * Runs a viewer's video chat room screen. Once the streaming config is known, it creates the Zego
 * engine, shows the local camera preview, plays the anchor's video source through an engine media
 * player and asks the server about the stream every five seconds. The room ends through
 * stopStream, which is reached from that check, from the media player reaching PLAY_ENDED, or from
 * onDestroy. stopStream asks the server to close the stream and, on success, shows the end panel,
 * broadcasts an over_room message and destroys the engine. A gift charged through the server is
 * downloaded if needed and played over the view, and a sent gift unlocks the add-friend action.
 */
package com.elvelia.live.chatRoom2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.elvelia.live.Constants;
import com.elvelia.live.R;
import com.elvelia.live.Setting;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.live.api.AppApi;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.LiveConfig;
import com.elvelia.live.bean.LiveEnd;
import com.elvelia.live.bean.LiveGift;
import com.elvelia.live.bean.LiveMessage;
import com.elvelia.live.bean.ResultBean;
import com.elvelia.live.effects.EffectsBeautyManager;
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
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoVideoConfigPreset;
import im.zego.zegoexpress.constants.ZegoViewMode;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEffectsBeautyParam;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.io.File;
import java.util.ArrayList;

public class VideoJoinRoomViewActivity extends AppCompatActivity {

    /**
     * Created in createEngine once the app id is known. It stays null until then and is set back
     * to null after the room closes, and the click handlers and over-room callbacks check for that
     * before using it.
     */
    ZegoExpressEngine engine;


    /**
     * Canvas for the media player, which plays the anchor's video source; hidden when the room
     * ends.
     */
    TextureView preview;

    /**
     * Canvas for the local camera preview started in startPreView; also hidden when the room ends.
     */
    TextureView playView;

    /**
     * Built from the preset number in createEngine and applied in startPreView, so createEngine
     * must run first.
     */
    ZegoVideoConfig videoConfig;

    /**
     * Starts on the front camera and is flipped before each useFrontCamera call.
     */
    Boolean mFront = true;

    /**
     * True while the microphone is muted; the mic icon's selected state mirrors it.
     */
    Boolean mMico = false;

    Boolean mShowPlay = true;

    /**
     * Created in setMediaPlayer from the engine; startPlayMedia returns early while it is null.
     */
    ZegoMediaPlayer mediaPlayer;

    GiftVideoView giftVideoView;

    ZegoEffectsBeautyParam param;

    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mMusicSetting;
    private ConstraintLayout mMoreSetting;
    private ConstraintLayout mCreateFlipCamera;
    private ConstraintLayout microphoneSwitch;
    private ConstraintLayout mMoreGift;
    private ConstraintLayout mStartLive;
    private ConstraintLayout mEditInputView;

    /**
     * New entries are inserted at index 0, so the newest message is at the top of the list.
     */
    private MsAdapter mAdapter;

    private ListView messageListView;

    /**
     * The stream that the over-room success handler stops playing.
     */
    private String anchorStreamId;

    private String anchorId;

    /**
     * This viewer's stream id, sent in both the account check and the over-room request.
     */
    private String streamId;

    private String token;

    private String userName;

    private String userAvatar;

    private String userDiamond;

    private String userId;

    private String roomId;

    private String roomTimeId;

    private ConstraintLayout liveEndView;

    private TextView timeEndText;

    private TextView diamondEndText;

    private TextView userNameDiamond;

    private ImageView microphoneSwitchIcon;

    private Button endBtn;

    private View close_room;

    private View anchor_info;

    /**
     * Anchor details from the intent: the id receives the match action, the name is shown in the
     * header, and the source is the resource path loaded into the media player.
     */
    String realAnchorViewId = "";
    String realAnchorViewName = "";
    String realAnchorViewSrc = "";

    /**
     * Set only after a gift request succeeds; until then the anchor info button shows a hint
     * instead of sending the friend request.
     */
    private boolean hasSendGift = false;

    Context context;

    /**
     * Created on the thread that constructs the activity, so the polling runnable runs on that
     * thread's looper.
     */
    Handler handler =new Handler();

    /**
     * Checks once and re-posts itself, giving a check every 5000 ms until stopStream removes it.
     * The next run is posted before the reply arrives, so a stopStream from that reply still finds
     * and removes the pending run.
     */
    Runnable runnable=new Runnable(){
        public void run() {

            checkAccount();

            startCheckAccount();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.create_chat_video_room);

        initWindowBar();

        context = this;

        // Permissions are only requested here; engine setup continues below without waiting for
        // the user's answer.
        requestPermission();

        bindView();

        // All values are read as string extras; a missing extra leaves its field null.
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


        realAnchorViewId = getIntent().getStringExtra("realAnchorViewId");
        realAnchorViewName = getIntent().getStringExtra("realAnchorViewName");
        realAnchorViewSrc = getIntent().getStringExtra("realAnchorViewSrc");

        // The HTTP client is set up before getLiveConfig, which may send the first request.
        ApiHttpClient.initOnce(this);

        // Starts engine creation, preview and joining, either at once from cached constants or
        // after the config request returns.
        getLiveConfig();
    }


    /**
     * 浸透式状态栏
     */
    private void initWindowBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(params);
    }


    /************************************ 权限设置 ****************************************/
    public void requestPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for both permissions together if either camera or microphone is not granted;
            // below Android M no runtime request is made.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 101);
            }
        }
    }

    public void bindView() {
        userNameDiamond = (TextView)this.findViewById(R.id.userNameDiamond);

        preview = (TextureView) this.findViewById(R.id.PreviewView);
        playView = (TextureView) this.findViewById(R.id.playView);
        giftVideoView = (GiftVideoView) this.findViewById(R.id.gift_video_view);

        messageListView = (ListView) this.findViewById(R.id.list_view);

        anchor_info =  this.findViewById(R.id.anchor_info);
        close_room =  this.findViewById(R.id.close_room);

        mBeautySetting = this.findViewById(R.id.cl_beauty_setting);
        mCreateFlipCamera = this.findViewById(R.id.create_flip_camera);
        microphoneSwitch = this.findViewById(R.id.microphoneSwitch);
        microphoneSwitchIcon = this.findViewById(R.id.microphoneSwitchIcon);
        mMoreGift = this.findViewById(R.id.send_gift);
        mStartLive = this.findViewById(R.id.cl_start_live);

        liveEndView = this.findViewById(R.id.liveEnd);

        timeEndText = (TextView)this.findViewById(R.id.timeEndText);
        diamondEndText = (TextView)this.findViewById(R.id.diamondEndText);
        endBtn = (Button)this.findViewById(R.id.endBtn);

        mEditInputView = this.findViewById(R.id.editInputView);

        // One dialog instance is reused by every tap on the input view.
        InputEditDialog mInputEditDialog = new InputEditDialog(VideoJoinRoomViewActivity.this, R.style.InputDialog, "说点什么...");


        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {

                // The typed text is only added to the local list with the user's name prepended;
                // this listener broadcasts nothing to the room.
                LiveMessage liveMessage = new LiveMessage();
                liveMessage.setType("room_message");
                liveMessage.setContent(userName+": "+ msg);
                liveMessage.setFromName("");

                mAdapter.add(0, liveMessage);

            }
        });

        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Widens the dialog to the full display width and keeps the keyboard visible
                // before showing it.
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = mInputEditDialog.getWindow().getAttributes();
                lp.width = display.getWidth(); // 设置宽度
                mInputEditDialog.getWindow().setAttributes(lp);
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                mInputEditDialog.show();
            }
        });


        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseInquiryDialog dialog = new BaseInquiryDialog(VideoJoinRoomViewActivity.this,false);
                dialog.setMsgTitle("退出房间");
                dialog.setMsgContent("确定退出房间？");
                dialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                dialog.setRightButtonContent(getString(R.string.liveshow_btn_true));
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

               // Confirming finishes the activity, and onDestroy then calls stopStream to close
               // the room.
               dialog.setSureListener(view -> {
                   dialog.dismiss();

                   finish();

               });
            }
        });


        // 需要加好友时显示主播信息入口
        if(getIntent().getStringExtra("showAddFriend") != null){
            // Only the presence of the extra matters, not its value.
            anchor_info.setVisibility(View.VISIBLE);
        }

        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSendGift){
                    Toast.makeText(context,"送出任意礼物可加好友",Toast.LENGTH_SHORT).show();
                }else{
                    writeMatchAction("2");
                }
            }
        });

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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
                // Ignored before the engine exists and after it has been destroyed.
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
                // Toggles mute: passing true to muteMicrophone mutes, and the icon is selected
                // while muted.
                mMico  = !mMico;
                engine.muteMicrophone(mMico);

                if(mMico){
                    microphoneSwitchIcon.setSelected(true);
                }else{
                    microphoneSwitchIcon.setSelected(false);
                }
            }
        });

        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDialog liveMoreDialog = new GiftDialog();
                liveMoreDialog.show(getSupportFragmentManager(), liveMoreDialog.getTag());

                // Each tap creates a new dialog; choosing an item charges the gift through
                // sendGift.
                liveMoreDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {

                    @Override
                    public void onClickItem(LiveGift gift) {
                        sendGift(gift);
                    }

                });

            }
        });

        //开播
        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each row shows only the message content, whatever the message type.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }
        };
        messageListView.setAdapter(mAdapter);

    }
    /**
     * Creates the engine for the given app id, enables effects beauty, builds the video config
     * from the preset number and creates the media player. It must run before startPreView and
     * joinRoom, which use engine, videoConfig and mediaPlayer.
     */
    public void createEngine(Long appId,int preset) {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appId;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        engine = ZegoExpressEngine.createEngine(profile, null);


        //开启特效美化的引擎渲染
        engine.startEffectsEnv();
        // Beauty is enabled only after startEffectsEnv has started the effects environment.
        engine.enableEffectsBeauty(true);

        setEventHandler();
        videoConfig = new ZegoVideoConfig(ZegoVideoConfigPreset.getZegoVideoConfigPreset(preset));

        EffectsBeautyManager.getInstance().initEffectsSDK();

        // Needs engine to be set above, because the media player is created from it.
        setMediaPlayer();
    }

    public void setEventHandler() {



    }



    public void setMediaPlayer() {
        // The player renders onto preview and, with aux enabled, mixes its audio into the
        // published stream at volume 45.
        mediaPlayer = engine.createMediaPlayer();
        /** 设置 视图view */
        mediaPlayer.setPlayerCanvas(new ZegoCanvas(preview));

        /** 开启辅助功能 */
        mediaPlayer.enableAux(true);
        /** 音量设置 */
        mediaPlayer.setVolume(45);

    }

    /**
     * 主播端的视频
     *
     * @param resourcePath
     */
    public void startPlayMedia(String resourcePath) {

            // Returns quietly when the engine has not been set up yet.
            if (mediaPlayer == null) {
                return;
            }
            // Stops any current playback before loading the new resource.
            mediaPlayer.stop();
            mediaPlayer.loadResource(resourcePath, new IZegoMediaPlayerLoadResourceCallback() {
                @Override
                public void onLoadResourceCallback(int errorCode) {
                    // Error code 0 means the resource loaded; playback then runs once, without
                    // repeat.
                    if (errorCode == 0) { /** 加载成功 */
                        /** 重播设置 */
                        mediaPlayer.enableRepeat(false);
                        /** 开始播放 */
                        mediaPlayer.start();
                    } else {
                        AppLogger.getInstance().fail("[%d] Fail to load resource...", errorCode);
                    }
                }
            });

            // When playback reaches PLAY_ENDED, the room is closed through stopStream.
            mediaPlayer.setEventHandler(new IZegoMediaPlayerEventHandler() {
                @Override
                public void onMediaPlayerStateUpdate(ZegoMediaPlayer mediaPlayer, ZegoMediaPlayerState state, int errorCode) {
                    super.onMediaPlayerStateUpdate(mediaPlayer,state,errorCode);

                    if(state == ZegoMediaPlayerState.PLAY_ENDED){

                        stopStream();
                    }
                }
            });
    }


    public void startPreView() {

        // Uses the static engine accessor, so it relies on createEngine having run.
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);

        /** Start previewing the local video normally */
        ZegoCanvas previewCanvas = new ZegoCanvas(playView);
        // ASPECT_FILL fills the view while keeping the aspect ratio, cropping whatever overflows.
        previewCanvas.viewMode = ZegoViewMode.ASPECT_FILL;
        engine.startPreview(previewCanvas);

    }


    @Override
    protected void onDestroy() {
        // Leaving the screen asks the server to end the stream; the HTTP reply may arrive after
        // the activity is destroyed.
        stopStream();

        super.onDestroy();
    }

    /**
     * Broadcasts an add_user message with the user's name and avatar to roomId as JSON and ignores
     * the send result. It needs a live engine.
     */
    public void appendUserInfo(){
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setType("add_user");
        liveMessage.setContent(userName);
        liveMessage.setUrl(userAvatar);

        String content = JSON.toJSONString(liveMessage);

        engine.sendBroadcastMessage(roomId, content, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

            }
        });
    }







    /**
     * Asks the server to close this stream and cancels pending account checks. It can run more
     * than once, for example from a check reply and later from onDestroy; after the first success
     * clears engine, later successes return early.
     */
    public void stopStream(){

        overRoomByStream(streamId);

        handler.removeCallbacks(runnable);

    }


    public void startCheckAccount(){
        // Schedules the next check five seconds from now.
        handler.postDelayed( runnable,5000);
    }

    public void checkAccount(){
        RequestParams params = new RequestParams();
        params.put("stream_id", streamId);

        AppApi.checkVideoChatAccount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try{

                    ResultBean<Boolean> resultBean = JSON.parseObject(s, new com.alibaba.fastjson.TypeReference<ResultBean<Boolean>>() {
                    });

                    // A non-zero code is ignored, and checking continues.
                    if(resultBean.getCode() != 0){
                        return;
                    }

                    // True data from the server ends the room; false lets the checks continue.
                    if(resultBean.getData()){
                        stopStream();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including null data, take the failure path and show a network
                    // error toast.
                    onFailure(i,headers,s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * On success it parses the totals and shows the end panel. It then stops playing and
     * publishing, broadcasts an over_room message with the same summary, logs out and destroys the
     * engine.
     */
    public void overRoomByStream(String streamId){
        RequestParams params = new RequestParams();
        params.put("stream_id", streamId);

        AppApi.overRoomByStream(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context,responseString,Toast.LENGTH_SHORT).show();
                // On failure the engine is torn down only if the activity is already destroyed; a
                // screen still showing keeps its engine.
                if (engine != null && VideoJoinRoomViewActivity.this.isDestroyed()) {
                    engine.logoutRoom();
                    ZegoExpressEngine.destroyEngine(null);
                    engine = null;
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (engine == null) {
                    return;
                }
                try{

                    ResultBean<LiveEnd> resultBean = JSON.parseObject(s, new com.alibaba.fastjson.TypeReference<ResultBean<LiveEnd>>() {
                    });

                    // The duration is parsed as an integer and formatted by getVideoFormat,
                    // followed by the total and a trailing symbol; a non-numeric duration throws
                    // and takes the failure path.
                    String endString = String.format("时间:%s %s\uD83D\uDC8E",StringUtils.getVideoFormat(Integer.parseInt(resultBean.getData().getDuration())),resultBean.getData().getTotal());



                    // The end panel replaces both video views.
                    liveEndView.setVisibility(View.VISIBLE);

                    timeEndText.setText(endString);

                    playView.setVisibility(View.GONE);
                    preview.setVisibility(View.GONE);

                    engine.stopPlayingStream(anchorStreamId);
                    engine.stopPublishingStream();

                    LiveMessage liveMessage = new LiveMessage();
                    liveMessage.setType("over_room");
                    liveMessage.setContent(endString);

                    String content = JSON.toJSONString(liveMessage);

                    // Sent while still logged into the room, before logoutRoom below; the send
                    // result is ignored.
                    engine.sendBroadcastMessage(roomId, content, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

                        }
                    });

                    engine.stopPublishingStream();
                    engine.logoutRoom();
                    // The engine field is cleared, so a later over-room success does nothing.
                    ZegoExpressEngine.destroyEngine(null);
                    engine = null;

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception here, such as null data, runs the failure path, which frees the
                    // engine only if the screen is destroyed.
                    onFailure(i,headers,s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Starts the anchor's video, begins the account checks and shows the anchor's name; relies on
     * createEngine having created mediaPlayer.
     */
    public void joinRoom(){

        startPlayMedia(realAnchorViewSrc);
        startCheckAccount();

        userNameDiamond.setText(realAnchorViewName);
    }

    /**
     * Asks the server to charge the gift to the anchor. Only on a zero code does it unlock
     * add-friend, play the gift and add a gift line to the list.
     */
    public void sendGift(LiveGift liveGift){
        RequestParams params = new RequestParams();
        params.put("to_userid", anchorId);
        params.put("gift_id", liveGift.getId());


        AppApi.sendGift(params,  new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try{

                    ResultBean<LiveMessage> resultBean = JSON.parseObject(s, new com.alibaba.fastjson.TypeReference<ResultBean<LiveMessage>>() {
                    });

                    if(resultBean.getCode() != 0){
                        Toast.makeText(context,resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                    }else{


                        hasSendGift = true;
                        playGift(liveGift);


                        LiveMessage liveMessage = new LiveMessage();
                        liveMessage.setType("gift");
                        // The sender name comes from the server's reply, not from the local user
                        // name.
                        liveMessage.setContent(resultBean.getData().getFromName() + ": "+"赠送了一个"+liveGift.getName());
                        liveMessage.setUrl(liveGift.getUrl());
                        liveMessage.setFromName(resultBean.getData().getFromName());

                        Toast.makeText(context,"赠送成功:"+liveGift.getName(),Toast.LENGTH_SHORT).show();

                        mAdapter.add(0,liveMessage);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i,headers,s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }


    public void getLiveConfig(){

        // A positive LIVE_APPID is used together with the cached preset at once; otherwise the
        // config is fetched, and setup runs in the reply.
        if( Constants.LIVE_APPID > 0){

            createEngine(Constants.LIVE_APPID,Constants.LIVE_APP_PRESET);

            startPreView();

            joinRoom();

        }else{
            AppApi.getLiveConfig(new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try{

                        ResultBean<LiveConfig> resultBean = JSON.parseObject(s, new com.alibaba.fastjson.TypeReference<ResultBean<LiveConfig>>() {
                        });

                        // The engine is created before startPreView and joinRoom, which both
                        // depend on it.
                        // A screen left before the config arrived starts no engine.
                        if (VideoJoinRoomViewActivity.this.isDestroyed()) {
                            return;
                        }
                        createEngine(resultBean.getData().getAppId(),resultBean.getData().getPreset());

                        startPreView();
                        joinRoom();

                        // Cached only after setup has run, so a later screen in the same process
                        // skips the request.
                        Constants.LIVE_APPID = resultBean.getData().getAppId();

                        Constants.LIVE_APP_PRESET = resultBean.getData().getPreset();

                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(i,headers,s, e);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }
            });
        }
    }

    /**
     * Hides the gift view first, then plays the gift video from the cache folder, downloading it
     * there if it is absent.
     */
    public void playGift(LiveGift liveGift){
        giftVideoView.setVisibility(View.GONE);


        String mp4FileName = FileUtil.getFileName(liveGift.getUrl());

        // The cache file is named after the file name in the gift URL, so gifts whose URLs end in
        // the same file name share one cached file.
        final File file = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE + "/" +  mp4FileName);
        if(!file.exists()){
            // Only completed shows and plays the file; on error nothing is shown.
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

        // Hides the view again when the gift video ends.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Sends the friend request to the anchor with the given like type and type 2, and toasts the
     * server's message on a non-zero code.
     */
    public void writeMatchAction(String likeType) {
        RequestParams params = new RequestParams();
        params.put("another_id", realAnchorViewId);
        params.put("like_type", likeType);
        params.put("type", 2);

        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try{

                    ResultBean<Boolean> resultBean = JSON.parseObject(s, new com.alibaba.fastjson.TypeReference<ResultBean<Boolean>>() {
                    });

                    if(resultBean.getCode() != 0){
                        Toast.makeText(context,resultBean.getMsg(),Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(context,"加好友成功，请在我的好友列表查看",Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i,headers,s, e);
                }
            }

        });
    }

}
