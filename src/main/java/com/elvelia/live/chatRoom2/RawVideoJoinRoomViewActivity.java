/*
 * Plays a server-supplied group of videos through the Zego media player on a full-screen preview.
 * Startup runs as a chain of callbacks: onCreate fetches a text setting, that success calls
 * getLiveConfig, and getLiveConfig creates the engine from app ID and preset values (cached in
 * Constants or freshly requested). joinRoom then attaches the player to the preview and builds the
 * payment choice. Each payment choice calls consumeAssets, whose result replaces the video list
 * and plays its first entry; the next and previous buttons then move an index through that list.
 * The player lives in the static Constants.mediaPlayer, so startPlayMedia does nothing until
 * createEngine has run.
 */
package com.elvelia.live.chatRoom2;

import android.content.Context;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.live.Constants;
import com.elvelia.live.R;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.live.api.AppApi;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.BasicEntity;
import com.elvelia.live.bean.LiveConfig;
import com.elvelia.live.bean.Product;
import com.elvelia.live.bean.ResultBean;
import com.elvelia.live.logtools.AppLogger;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.util.ArrayList;

public class RawVideoJoinRoomViewActivity extends AppCompatActivity {
    /**
     * Right-button label of the payment dialog; replaced only when the setting request returns
     * non-empty content.
     */
    private String useText = "";
    /**
     * Message text of the payment dialog; this default stays unless the setting content is
     * non-empty.
     */
    private String title = "选择任一方式获取一组视频";
    /**
     * Current group of videos, replaced as a whole by each successful consumeAssets and never
     * appended to.
     */
    public ArrayList<BasicEntity> videos = new ArrayList<>();
    /**
     * Position of the playing entry in videos, held within 0 to size-1 by the navigation handlers
     * and reset to 0 with each new group.
     */
    private int index = 0;

    TextureView preview;
    ZegoVideoConfig videoConfig;
    private ListView messageListView;
    private MsAdapter mAdapter;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.create_chat_raw_video_room);
        initWindowBar();
        // The context and views must be set before getCpSetting starts the request chain, because
        // its callbacks use both. ApiHttpClient.initOnce runs before the first AppApi call for the
        // same reason.
        context =this;
        bindView();
        ApiHttpClient.initOnce(this);
        getCpSetting();
    }

    /**
     * Adds the translucent status bar flag to the window's current attributes, so flags already
     * set are kept.
     */
    private void initWindowBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        final int statusBar = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.flags |= statusBar;
        getWindow().setAttributes(params);
    }

    private View close_room;
    private View btn_pre;
    private View btn_next;
    private View btn_tip;
    private View btn_change;

    /**
     * Looks up the preview and control views and wires the buttons; it must run before joinRoom,
     * which reads preview.
     */
    public void bindView(){
        preview = findViewById(R.id.PreviewView);
        close_room =findViewById(R.id.close_room);
        btn_pre =findViewById(R.id.btn_pre);
        btn_next =findViewById(R.id.btn_next);
        btn_change =findViewById(R.id.btn_change);
        btn_tip =findViewById(R.id.btn_tip);
        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConfirm();
            }
        });
        btn_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is ignored until a non-empty group has been received.
                if(videos.size() ==0) return;
                index++;
                // Trace: with 3 videos and index 2, a tap makes index 3, which is clamped back to
                // 2, shows the last-one toast and restarts the same video.
                if(index >= videos.size()) {
                    index = videos.size()-1;
                    Toast.makeText(context,"已经是最后一个，点击换一组重新获取",Toast.LENGTH_SHORT).show();
                }
                startPlayMedia(videos.get(index).getSrc());
            }
        });
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videos.size() ==0) return;
                index--;
                // Trace: at index 0 a tap gives -1, which is clamped to 0, so the first video
                // restarts.
                if(index <= 0)index =0;
                startPlayMedia(videos.get(index).getSrc());
            }
        });
        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit confirmation: cancel only dismisses, while confirm dismisses and finishes
                // the activity, which leads to onDestroy releasing the player and engine.
                final BaseInquiryDialog baseInquiryDialog=new BaseInquiryDialog(RawVideoJoinRoomViewActivity.this,false);
                baseInquiryDialog.setMsgTitle("退出");
                baseInquiryDialog.setMsgContent("确定退出房间？");
                baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));
                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseInquiryDialog.dismiss();
                    }
                });
                baseInquiryDialog.setSureListener((v1)->{
                    baseInquiryDialog.dismiss();
                    finish();
                });
            }
        });

    }
    /**
     * Engine instance; the media player it creates is stored in Constants rather than in this
     * activity.
     */
    public ZegoExpressEngine engine;
    //初始化引擎，并给Constants中的mediaPlayer赋值
    public void createEngine(Long appID, int preset){
        // 初始化 ZegoEngineProfile 对象，并设置相关参数
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appID;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        //使用ZegoExpressEngine类的createEngine()函数创建SDK实例
        engine = ZegoExpressEngine.createEngine(profile, null);
        // The rest of this class reaches the player only through this static field.
        Constants.mediaPlayer = engine.createMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        // The check matters because the screen can close before any player exists, for example
        // when a startup request failed.
        if(Constants.mediaPlayer !=null) {
            Constants.mediaPlayer.stop();
            Constants.mediaPlayer.clearView();
        }
        // 注销引擎，释放 SDK 资源
        ZegoExpressEngine.destroyEngine(null);
        super.onDestroy();
    }
    /**
     * Stops whatever is playing, then loads src asynchronously; playback begins only in the load
     * callback, with repeat on, so each video loops until another is chosen.
     */
    public void startPlayMedia(String src){
        // Returns silently before createEngine has run, when no player exists yet.
        if (Constants.mediaPlayer == null) {
            return;
        }
        Constants.mediaPlayer.stop();
        //加载播放资源
        Constants.mediaPlayer.loadResource(src, new IZegoMediaPlayerLoadResourceCallback() {
            @Override
            public void onLoadResourceCallback(int errorCode) {
                if(errorCode == 0)
                {
                    Constants.mediaPlayer.enableRepeat(true);
                    Constants.mediaPlayer.start();
                }
                else
                {
                    // A nonzero load code is only logged; the player stays stopped and the index
                    // keeps its new value.
                    AppLogger.getInstance().fail("[%d] Fail to load resource...", errorCode);
                }
            }
        });
        // Each call installs a fresh event handler, replacing the one set by the previous call.
        Constants.mediaPlayer.setEventHandler(new IZegoMediaPlayerEventHandler() {
            @Override
            public void onMediaPlayerStateUpdate(ZegoMediaPlayer mediaPlayer, ZegoMediaPlayerState state, int errorCode) {
                super.onMediaPlayerStateUpdate(mediaPlayer, state, errorCode);
                if(state == ZegoMediaPlayerState.PLAY_ENDED)
                {
                }
            }
        });
    }

    //加入房间
    public void joinRoom(){
        // Binds player output to the preview texture, enables aux, sets volume 45, then builds the
        // payment choice that fetches the first group.
        Constants.mediaPlayer.setPlayerCanvas(new ZegoCanvas(preview));
        Constants.mediaPlayer.enableAux(true);
        Constants.mediaPlayer.setVolume(45);
        startConfirm();
    }

    public void setEventHandler(){

    }

    //获取信息配置
    public void getLiveConfig(){
        // Constants fields are static, so the cached app ID and preset last for the life of the
        // process; an ID of zero means no config has been loaded yet.
        if(Constants.LIVE_APPID>0) {//再次进入直播室的时候 不再次请求 直接引用上一次请求下来的数据
            createEngine(Constants.LIVE_APPID,Constants.LIVE_APP_PRESET);
            joinRoom();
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
                    ResultBean<LiveConfig> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveConfig>>(){});
                    // A screen left before the config arrived starts no engine.
                    if (RawVideoJoinRoomViewActivity.this.isDestroyed()) {
                        return;
                    }
                    createEngine(resultBean.getData().getAppId(),resultBean.getData().getPreset());
                    joinRoom();
                    // The values are cached only after a successful parse and engine start, so a
                    // failed request is tried again on the next visit.
                    Constants.LIVE_APPID = resultBean.getData().getAppId();
                    Constants.LIVE_APP_PRESET = resultBean.getData().getPreset();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, or a response without a data object, end in the same
                    // network-error toast as a failed request.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //获取视频使用文案
    public void getCpSetting() {
        RequestParams params = new RequestParams();
        // Requests the setting named video_use_text, whose content and title fill the payment
        // dialog.
        params.put("name", "video_use_text");
        AppApi.getCpSetting(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Product> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Product>>() {
                    });
                    // A nonzero code ends the chain here: getLiveConfig is not called, so no
                    // engine or player is created on this visit.
                    if (resultBean.getCode() != 0) {
                        return;
                    }
                    Product product = resultBean.getData();
                    // Both texts are replaced together, and only when content is non-empty; title
                    // is taken as the server returns it.
                    if (product!=null&&product.getContent()!=null&&!product.getContent().isEmpty()) {
                        useText = product.getContent();//使用视频的文本
                        title = product.getTitle();//标题
                    }
                    // Config is requested only after this response, so the dialog text is settled
                    // before joinRoom builds the dialog.
                    getLiveConfig();//继续请求配置，然后进入房间
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    //使用视频弹窗
    private void startConfirm(){
        // Payment choice dialog: the left button sends pay_type 1 and the right button, labelled
        // with useText, sends pay_type 2; both dismiss before the request starts.
        final BaseInquiryDialog baseInquiryDialog=new BaseInquiryDialog(RawVideoJoinRoomViewActivity.this,true);
        baseInquiryDialog.setMsgTitle("标题");
        baseInquiryDialog.setMsgContent(title);
        baseInquiryDialog.setLeftButtonContent("使用视频券(1张)");
        baseInquiryDialog.setRightButtonContent(useText);
        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseInquiryDialog.dismiss();
                consumeAssets("1");
            }
        });
        baseInquiryDialog.setSureListener((v1)->{
            baseInquiryDialog.dismiss();
            consumeAssets("2");
        });
    }

    //领取视频
    public void consumeAssets(String payType) {
        RequestParams params = new RequestParams();
        // type is fixed at 1, while pay_type carries the choice made in startConfirm.
        params.put("type", 1);
        params.put("pay_type", payType);//1消耗视频券，2消耗视频币
        AppApi.consumeAssets(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<BasicEntity>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {
                    });
                    if (resultBean.getCode() == 0) {
                        // The whole list is replaced and index reset, so navigation restarts at
                        // the first video of the new group; an empty group plays nothing but still
                        // reports a count of 0.
                        videos = resultBean.getData();
                        index = 0;
                        if(videos.size()>0) {
                            startPlayMedia(videos.get(index).getSrc());
                        }
                        Toast.makeText(context, "获取视频个数："+videos.size(), Toast.LENGTH_SHORT).show();
                    } else {
                        // A nonzero code shows the server message and leaves the previous group,
                        // index and playback unchanged.
                        Toast.makeText(context, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A response without a data list fails at size() inside the try and ends in
                    // the network-error toast, leaving index already reset to 0.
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
