/*
 * Runs the anchor side of an audio-only live room on the Zego Express engine, with fastjson for
 * payloads, Glide for avatars and FileDownloader for gift videos. onCreate binds the views and
 * calls getLiveConfig, which builds the engine either from app-id values already held in Constants
 * or from a server config. Tapping the start-live view calls createRoom; its response logs the
 * engine into the room and stores pushRoomId and pushStreamId, and publishing starts only when
 * onRoomStateUpdate reports CONNECTED. Broadcast messages feed the newest-first message list, gift
 * playback and the co-host header; a stream removal asks the server to end that stream and shows
 * the end panel. onDestroy stops publishing, logs out, reports the room end for pushStreamId and
 * destroys the engine.
 */
package com.elvelia.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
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
import com.elvelia.live.bean.LiveConfig;
import com.elvelia.live.bean.LiveEnd;
import com.elvelia.live.bean.LiveGift;
import com.elvelia.live.bean.LiveMessage;
import com.elvelia.live.bean.LiveRoom;
import com.elvelia.live.bean.ResultBean;
import com.elvelia.live.giftplayer.GiftVideoView;
import com.elvelia.live.input.InputEditDialog;
import com.elvelia.live.logtools.AppLogger;
import com.elvelia.live.utils.FileUtil;
import com.elvelia.live.utils.StringUtils;
import com.elvelia.live.view.BaseInquiryDialog;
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
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 这里没有视频功能，将视频都去掉
 */
public class LiveAudioRoomActivity extends AppCompatActivity {
    /**
     * Null until createEngine runs, which may wait for a server response, so the send, speaker and
     * teardown paths check it before use.
     */
    ZegoExpressEngine engine;
    ZegoEffectsBeautyParam param;
    ZegoVideoConfig videoConfig;
    /**
     * Set in createRoom's success path and read as stream_id by the publish call, overRoomByAnchor
     * and updateChatRoomStatus; null until a room has been created.
     */
    String pushStreamId;
    /**
     * Room that text messages are broadcast to; set together with pushStreamId.
     */
    String pushRoomId;
    Boolean mFront = true;
    /**
     * Speaker routing flag toggled by microphoneSwitch; false at start, so the icon begins
     * unselected.
     */
    Boolean mMico = false;
    /**
     * Copied from mFront when the instance is built, so it starts as true; later changes to mFront
     * do not reach it.
     */
    Boolean mShowPlay = mFront;
    private ImageView close_play_view_icon;
    private TextView userNameDiamond;
    private ListView messageListView;
    /**
     * Message list shown newest first: both sent and received messages are inserted at index 0.
     */
    private MsAdapter mAdapter;
    Context context;
    private View close_room;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mMoreSetting;
    private ConstraintLayout mMusicSetting;
    GiftDialog giftDialog;
    private ConstraintLayout mMoreGift;
    private ConstraintLayout mStartLive;
    private ConstraintLayout mEditInputView;
    TextureView preview;
    /**
     * Canvas handed to startPlayingStream for a joining co-host stream; video on played streams is
     * muted in createEngine.
     */
    TextureView playView;
    private ConstraintLayout microphoneSwitch;
    private View close_play_view;
    private ImageView microphoneSwitchIcon;
    private ConstraintLayout liveEndView;
    private TextView timeEndText;
    private TextView diamondEndText;
    private Button endBtn;
    GiftVideoView giftVideoView;
    private ImageView playAvatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //让屏幕变亮，不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views must exist before bindView looks them up, and bindView must finish before
        // getLiveConfig, because engine callbacks write to these views and to mAdapter.
        setContentView(R.layout.activity_live_audio_room);
        initWindowBar();
        context = this;
        requestPermission();
        bindView();
        // Runs before getLiveConfig, so it precedes the first AppApi request this screen can make.
        ApiHttpClient.initOnce(this);

        getLiveConfig();
    }

    @Override
    protected void onDestroy() {
        // Publishing is stopped and the room left while the engine still exists; destroyEngine
        // below releases it, and the engine field keeps its old reference.
        if (engine != null) {
            engine.stopPublishingStream();
            engine.logoutRoom();
        }
        // Sends pushStreamId as stream_id, which is null when no room was created in this session.
        overRoomByAnchor();
        ZegoExpressEngine.destroyEngine(null);
        super.onDestroy();
    }

    private void initWindowBar() {
        WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
        // The flag is OR-ed into the current attributes, so flags already set on the window are
        // kept.
        localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(localLayoutParams);
    }

    public void requestPermission() {

        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        // Before API 23 these permissions are granted at install time, so there is nothing to ask
        // for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Asks for both permissions together, with request code 101, if either one is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 101);
        }
    }

    public void bindView() {
        close_room = findViewById(R.id.close_room);
        close_play_view = findViewById(R.id.close_play_view);
        close_play_view_icon = findViewById(R.id.close_play_view_icon);
        playAvatarView = findViewById(R.id.playAvatarView);
        userNameDiamond = findViewById(R.id.userNameDiamond);
        microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);

        // 预览
        preview = findViewById(R.id.PreviewView);
        // 播放
        playView = findViewById(R.id.playView);

        giftVideoView = findViewById(R.id.gift_video_view);
        messageListView = findViewById(R.id.list_view);

        close_room = findViewById(R.id.close_room);
        mBeautySetting = findViewById(R.id.cl_beauty_setting);

        mEditInputView = findViewById(R.id.create_flip_camera);
        microphoneSwitch = findViewById(R.id.microphoneSwitch);

        close_play_view = findViewById(R.id.close_play_view);

        mMoreGift = findViewById(R.id.send_gift);

        mStartLive = findViewById(R.id.cl_start_live);

        liveEndView = findViewById(R.id.liveEnd);
        timeEndText = findViewById(R.id.timeEndText);
        diamondEndText = findViewById(R.id.diamondEndText);
        endBtn = findViewById(R.id.endBtn);
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the end panel first, then reports the status change for pushStreamId; a
                // failed report only shows the network toast.
                liveEndView.setVisibility(View.GONE);
                updateChatRoomStatus();
            }
        });

        final InputEditDialog mInputEditDialog;
        // Built once here and reused for every open, so the same dialog instance and its send
        // listener serve the whole screen.
        mInputEditDialog = new InputEditDialog(this, R.style.InputDialog, "说点什么...");
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String txt) {
                // Example: typing "hi" produces type "room_message", content "Ta: hi" and an empty
                // fromName; receivers match neither the "gift" nor the "add_user" branch for this
                // type and only list it.
                LiveMessage msg = new LiveMessage();
                msg.setType("room_message");
                msg.setContent("Ta: " + txt);
                msg.setFromName("");

                final String msgJson = JSON.toJSONString(msg);

                // With no engine yet, the typed text is dropped without any message.
                if (engine != null) {
                    engine.sendBroadcastMessage(pushRoomId, msgJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // The local copy is inserted at index 0, the newest-first position,
                            // only when errorCode reports success.
                            if (errorCode == 0) {
                                mAdapter.add(0, msg);
                            }
                        }
                    });
                }
            }
        });


        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击编辑信息的时候 弹出键盘
                Display display = getWindowManager().getDefaultDisplay();
                // The dialog is widened to the display width and forced to show the soft keyboard
                // on every open, just before show.
                Window dialogWindow = mInputEditDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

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
                // The dialog is built with its labels and listeners; cancel dismisses it, and the
                // sure listener finishes the activity, which runs the teardown in onDestroy.
                final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(LiveAudioRoomActivity.this, false);
                baseInquiryDialog.setMsgTitle("关闭房间");
                baseInquiryDialog.setMsgContent("确定关闭房间？");
                baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));
                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseInquiryDialog.dismiss();
                    }
                });
                baseInquiryDialog.setSureListener(view -> {
                    baseInquiryDialog.dismiss();
                    //返回房间列表
                    finish();
                });
            }
        });

        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here leaves mMico untouched, so the flag and icon stay in step with
                // the engine's route.
                if (engine == null) {
                    return;
                }
                // Example: the first tap turns false into true, routes audio to the speaker and
                // selects the icon; a second tap reverses all three.
                mMico = !mMico;
                engine.setAudioRouteToSpeaker(mMico);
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
                // A new dialog is created on each tap; choosing a gift only shows a toast, because
                // the anchor cannot send gifts.
                giftDialog = new GiftDialog();
                giftDialog.show(getSupportFragmentManager(), giftDialog.getTag());
                giftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift gift) {
                        Toast.makeText(context, "开播端不能赠送礼物", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // createRoom ignores taps while an earlier request is still pending.
                createRoom();

            }
        });

        // Each row shows only the message content; type and sender are not displayed.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {

            @Override
            public void bindView(ViewHolder viewHolder, LiveMessage obj) {
                viewHolder.setText(R.id.content, obj.getContent());
            }
        };

        messageListView.setAdapter(mAdapter);

    }

    public void createEngine(Long appId, int preset) {

        // 创建 ZegoExpressEngine
        ZegoEngineProfile profile = new ZegoEngineProfile();
        // The engine is created with no handler and the general scenario; setEventHandler attaches
        // callbacks right after.
        profile.appID = appId;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();

        engine = ZegoExpressEngine.createEngine(profile, null);

        // Video is muted on the published stream and on all played streams, leaving audio only.
        engine.mutePublishStreamVideo(true);
        engine.muteAllPlayStreamVideo(true);
        // 设置事件回调
        setEventHandler();
    }

    public void setEventHandler() {

        engine.setEventHandler(new IZegoEventHandler() {

            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {

                super.onIMRecvBroadcastMessage(roomID, messageList);

                // Every message of each batch is parsed and shown, in order.
                for (ZegoBroadcastMessageInfo info : messageList) {
                    final String message = info.message;
                    // Each payload is parsed with fastjson into a LiveMessage, the same shape that
                    // onTextSend serializes.
                    LiveMessage liveMessage = JSON.parseObject(message, new TypeReference<LiveMessage>() {
                    });

                    // A gift starts playGift with the message url; an add_user message puts its
                    // content into the header text and loads its url as the co-host avatar; every
                    // message, matched or not, is then listed.
                    if (liveMessage.getType().equals("gift")) {
                        playGift(liveMessage.getUrl());
                    } else if (liveMessage.getType().equals("add_user")) {
                        userNameDiamond.setText(liveMessage.getContent());
                        Glide.with(context).load(liveMessage.getUrl()).into(playAvatarView);
                    }

                    // Example: a batch [a, b] inserts a at index 0 and then b at index 0, so b
                    // appears above a, keeping newest first.
                    mAdapter.add(0, liveMessage);
                    AppLogger.getInstance().callApi("Received BroadcastMessage:%s", message);
                }

            }

            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);
                // Publishing waits for a successful CONNECTED state and uses pushStreamId, which
                // createRoom stores right after calling loginRoom.
                if (errorCode == 0 && state == ZegoRoomState.CONNECTED) {
                    engine.startPublishingStream(pushStreamId);
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType type, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                // 语音主播 onRoomStreamUpdate()走这里，有两个回调
                // 1.连麦用户加入：type 为 ADD
                // 2.用户停止推流：其他 type，结束该流

                super.onRoomStreamUpdate(roomID, type, streamList, extendedData);

                Log.d("engine", "onRoomStreamUpdate: " + streamList.toString() + roomID + "==" + type.toString());

                // On ADD only the first stream in the list is played, rendered into playView.
                if (type == ZegoUpdateType.ADD) {

                    ZegoStream stream = streamList.get(0);
                    ZegoCanvas canvas = new ZegoCanvas(playView);
                    engine.startPlayingStream(stream.streamID, canvas);
                } else {

                    // Any other update type is treated as streams ending, and each listed stream
                    // is ended through overRoomByStream.
                    for (ZegoStream stream: streamList) {
                        Log.d("engine", "onRoomStreamUpdate 用户停止推流: " + stream.streamID);
                        overRoomByStream(stream.streamID);
                    }
                }
            }

            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                // Publisher and player state changes are only logged; no UI reacts to them.
                AppLogger.getInstance().receiveCallback("engine listen Publisher State Update State: %d", state.value());
            }

            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Player State Update State: %d", state.value());
            }
        });
    }

    public void overRoomByStream(final String streamId) {

        RequestParams params = new RequestParams();
        // Ends a single user's stream on the server, marked with stream_type "user_stream".
        params.put("stream_id", streamId);
        params.put("stream_type", "user_stream");
        AppApi.overRoomByStream(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The end panel shows the duration, parsed as an integer string and formatted
                    // by StringUtils.getVideoFormat, and the total as text; any parse or null
                    // error goes to onFailure and shows the network toast.
                    ResultBean<LiveEnd> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveEnd>>() {
                    });
                    liveEndView.setVisibility(View.VISIBLE);
                    timeEndText.setText("时间:" + StringUtils.getVideoFormat(Integer.parseInt(result.getData().getDuration())));
                    diamondEndText.setText(result.getData().getTotal());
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

    public void overRoomByAnchor() {

        RequestParams params = new RequestParams();
        // Reports the end of the anchor's own room; the response is parsed only to detect an
        // error, and its data is not used.
        params.put("stream_id", pushStreamId);
        AppApi.overRoomByAnchor(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveEnd> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveEnd>>() {
                    });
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

    public void updateChatRoomStatus() {

        RequestParams params = new RequestParams();
        // Only a failure is surfaced, as a network toast; a successful response is ignored.
        params.put("stream_id", pushStreamId);
        AppApi.updateChatRoomStatus(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Guard against duplicate room creation: set when a request starts and cleared on failure, or
     * once the success response is parsed, so a server rejection allows another tap.
     */
    Boolean createLoading = false;
    public void createRoom() {
        if (this.createLoading) {
            return;
        }
        this.createLoading = true;
        RequestParams params = new RequestParams();
        // 语音主播
        params.put("room_type", "audio");
        AppApi.createRoom(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveRoom> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveRoom>>() {
                    });
                    createLoading = false;
                    // On code 0 the engine logs into the returned room with its token and user id,
                    // the ids are kept for publishing and messaging, and the start view is hidden;
                    // any other code shows the server's msg.
                    if (result.getCode() == 0) {
                        //房间token
                        ZegoRoomConfig roomConfig = new ZegoRoomConfig();
                        roomConfig.token = result.getData().getToken();
                        engine.loginRoom(result.getData().getRoomId(), new ZegoUser(result.getData().getUserId()), roomConfig);
                        pushRoomId = result.getData().getRoomId();
                        pushStreamId = result.getData().getStreamId();

                        Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
                        mStartLive.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse error or any exception thrown above goes to onFailure, which shows
                    // the toast and clears createLoading.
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

    public void getLiveConfig() {
        // A positive app id, such as the one stored after an earlier successful fetch, builds the
        // engine at once and skips the request.
        if (Constants.LIVE_APPID > 0) {
            this.createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            this.startPreView();
            return;
        }
        RequestParams params = new RequestParams();
        AppApi.getLiveConfig(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveConfig> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveConfig>>() {
                    });

                    // A screen left before the config arrived starts no engine.
                    if (LiveAudioRoomActivity.this.isDestroyed()) {
                        return;
                    }
                    createEngine(result.getData().getAppId(), result.getData().getPreset());
                    startPreView();
                    // The config is cached only after the engine and preview calls have returned
                    // without throwing.
                    Constants.LIVE_APPID = result.getData().getAppId();
                    Constants.LIVE_APP_PRESET = result.getData().getPreset();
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

    public void playGift(String url) {

        // Any gift currently shown is hidden first, so the view stays hidden unless the new file
        // plays.
        giftVideoView.setVisibility(View.GONE);
        String fileName = FileUtil.getFileName(url);
        // Gifts are cached under the gift_cache directory of external cache storage, keyed by the
        // file name taken from the url.
        File file = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE + "/" + fileName);
        // A file name that resolves outside gift_cache, such as one holding "../", is neither
        // downloaded nor played.
        if (!isInsideGiftCache(file)) {
            return;
        }
        // A missing file is downloaded to that path, and playback starts only in completed; the
        // other listener callbacks are empty, so a failed download shows nothing.
        if (!file.exists()) {
            FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath()).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void completed(BaseDownloadTask baseDownloadTask) {

                    giftVideoView.setVisibility(View.VISIBLE);
                    giftVideoView.setVideoFromSD(file.getAbsolutePath());
                }

                @Override
                protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {

                }

                @Override
                protected void warn(BaseDownloadTask baseDownloadTask) {

                }

                @Override
                protected void connected(BaseDownloadTask baseDownloadTask, String s, boolean b, int i, int i1) {

                }

                @Override
                protected void blockComplete(BaseDownloadTask baseDownloadTask) {

                }

                @Override
                protected void retry(BaseDownloadTask baseDownloadTask, Throwable throwable, int i, int i1) {

                }
            }).start();
        } else {
            // An already cached file plays at once without a download.
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }

        // The view is hidden when playback ends; the listener is set again on every call.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });
    }

    public void startPreView() {
    }

    private boolean isInsideGiftCache(File file) {
        // Both paths are canonicalized, so "." and ".." segments are resolved before comparing.
        try {
            File giftDir = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE);
            // The trailing separator keeps a sibling such as "gift_cache2/x.mp4" from passing the
            // prefix test, and the directory path itself never matches.
            String dirPath = giftDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // When a canonical path cannot be resolved, the file is treated as outside the cache
            // and the gift is skipped.
            return false;
        }
    }

}
