/*
 * Shows the recommended dynamics feed with a pull-to-refresh and load-more list, plus a row of
 * server-defined tiles that open rooms, matching screens or links. initWidget wires the refresh
 * layout and requests the tiles once. initData loads the first feed page, registers a broadcast
 * receiver once, and checks whether the tile row should be shown. Each tile's click dispatches on
 * its type string. The four room-join methods share the joinRoomLoading flag, so while any one
 * join request is in flight, every join call returns without sending. The receiver inserts newly
 * released dynamics into the feed, skips an id it has just inserted, and can scroll the page to
 * the top.
 */
package com.elvelia.bottle.biz.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.GlobalDialogAudioMatchActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.LiveDynamicBtn;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.live.LiveAudioAudienceRoomActivity;
import com.elvelia.live.LiveChatAudienceRoomActivity;
import com.elvelia.live.bean.LiveRoom;
import com.elvelia.live.liveRoom.LiveUserRoomActivity;
import com.elvelia.live.liveRoom.PlayRoomActivity;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class RecommendFragmentV2 extends BaseFragment {

    /**
     * Feed view that performs the paged recommend requests; this fragment only passes it request
     * parameters and ids from broadcasts.
     */
    @BindView(R.id.basicDynamicView)
    BasicHelloDynamicView basicDynamicView;

    /**
     * Single refresh layout shared by the feed view and this fragment; getDynamicBtn's onFinish
     * also ends its refresh and load-more states.
     */
    @BindView(R.id.refreshLayout)
    com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;

    /**
     * Cleared and refilled with one tile per button item each time getDynamicBtn succeeds.
     */
    @BindView(R.id.topicContainer)
    LinearLayout topicContainer; //话题容器

    /**
     * Hidden or shown as a whole; getWhiteBtn only ever sets it to VISIBLE and nothing here hides
     * it again.
     */
    @BindView(R.id.topicContainerWrap)
    View topicContainerWrap;

    /**
     * Outer scroll container that scrollToTop moves to the top.
     */
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    private MsAdapter mAdapter;

    private ArrayList<BasicEntity> recommendTopicList = new ArrayList<BasicEntity>();

    /**
     * Id of the last dynamic inserted from a "release-ok" broadcast; a repeat broadcast with the
     * same id is ignored, so the same item is not added twice in a row.
     */
    private String addId = "";

    /**
     * Shared in-flight guard for playRoomJoin, liveJoinRoom, joinRoom and joinRoomAudio; it is set
     * before a request and cleared in onFailure or once onSuccess has parsed the body.
     */
    Boolean joinRoomLoading = false;

    /**
     * Set before registration so repeated initData calls, including each pull-to-refresh, register
     * the receiver at most once.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver mReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic_recommend_v2;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters only when a receiver was actually registered, then clears both fields so a
     * second onDestroy does nothing.
     */
    @Override
    public void onDestroy() {
        if (receiverRegistered && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
            receiverRegistered = false;
        }
        super.onDestroy();
    }


    /**
     * 注册广播
     */
    private void doRegisterReceiver() {
        // initData runs on every refresh, so this guard is what keeps a second receiver from being
        // registered and delivering each broadcast twice.
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        // Only broadcasts with this exact action reach the receiver; the meaning is carried in the
        // "message" and "params" extras.
        IntentFilter filter = new IntentFilter("com.elvelia.bottle.broadcast");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                String params = intent.getStringExtra("params");
                try {
                    // A missing "message" or "params" extra makes the switch or equals throw a
                    // NullPointerException; the catch below swallows it, so the broadcast is
                    // simply dropped.
                    switch (message) { //发布成功后反馈一个ID
                        case "release-ok":
                            // Example: two "release-ok" broadcasts both carrying "42" insert item
                            // 42 once, because the second one matches addId. An empty id is never
                            // inserted.
                            if (params.equals(addId) || params.isEmpty()) { //新添加的时候 判断是否当前最新加过，没的话就加到顶部，否则无需重新加.这样不至于多次添加同一条了.
                                return;
                            }
                            // The feed view fetches and inserts the item itself; addId is updated
                            // only after this call returns without throwing.
                            basicDynamicView.addDynamicById(params);
                            addId = params;
                            break;
                        case "release-ok-scroll-top": //滚动到顶部
                            scrollToTop();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mContext.registerReceiver(mReceiver, filter);
    }


    /**
     * Defers the scroll by 150 ms through a Handler bound to the calling thread's looper, so it
     * must be called from a thread that has one, such as the main thread.
     */
    public void scrollToTop() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int y = scrollView.getScrollY();
                // Skips the scroll when the view is already at the top (scrollY of 0).
                if (y > 0) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        }, 150);
    }

    @Override
    protected void initWidget(View root) {
        // Gives the feed view the same refresh layout that the listeners below are attached to.
        basicDynamicView.setRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh reruns initData. That reloads the first feed page and rechecks
                // the tile-row visibility, but it does not request the tiles again.
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) { //加载更多
                RequestParams params = new RequestParams();
                params.put("action_type", "recommend");
                // true marks a next-page request; initData passes false for a first-page load with
                // the same "recommend" action type.
                basicDynamicView.requestData(true, params);
            }
        });
        // The tiles are requested once per widget setup. Its onFinish also ends any refresh or
        // load-more that is running on the shared layout.
        getDynamicBtn();
    }


    @Override
    protected void initData() {
        // Builds the same "recommend" parameters as load-more, but requests the first page.
        RequestParams params = new RequestParams();
        params.put("action_type", "recommend");
        basicDynamicView.requestData(false, params);
        doRegisterReceiver();
        getWhiteBtn();
    }

    public void intentTopicDetail(String id, String title) {
        final Intent intent = new Intent(mContext, TopicDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }

    /**
     * Asks the server about the "create_room" button. A response with code 0 reveals the tile row;
     * any other code leaves the row as it is.
     */
    public void getWhiteBtn() {
        RequestParams params = new RequestParams();
        params.put("name", "create_room");
        AppApi.getWhiteBtn(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    // A body that does not parse throws here and is sent to onFailure below, so a
                    // malformed reply shows the same network-error toast as a transport failure.
                    ResultBean<Boolean> bean = JSON.parseObject(responseBody, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (bean.getCode() != 0) {
                        return;
                    }
                    topicContainerWrap.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }
        });
    }


    /**
     * Joins a "play_room" room and opens PlayRoomActivity with the returned room data. A rejected
     * join only shows the server message as a toast.
     */
    public void playRoomJoin() {
        if (joinRoomLoading) {
            return;
        }
        // Raised before the request, so a quick second tap returns early until this request
        // succeeds or fails.
        joinRoomLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "play_room");
        AppApi.playRoomJoin(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // Shows the raw response body as the toast text, and clears the guard so the user
                // can try again.
                Toast.makeText(mContext, responseBody, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    ResultBean<LiveRoom> bean = JSON.parseObject(responseBody, new TypeReference<ResultBean<LiveRoom>>() {
                    });

                    // Cleared right after parsing, so both a rejected join and a successful one
                    // allow a new attempt.
                    joinRoomLoading = false;
                    if (bean.getCode() != 0) {

                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The same ten extras are copied from the LiveRoom data in every join method;
                    // only the target activity differs.
                    Intent intent = new Intent(mContext, PlayRoomActivity.class);
                    intent.putExtra("roomTimeId", bean.getData().getId());
                    intent.putExtra("token", bean.getData().getToken());
                    intent.putExtra("userId", bean.getData().getUserId());
                    intent.putExtra("userName", bean.getData().getUserName());
                    intent.putExtra("userAvatar", bean.getData().getUserAvatar());
                    intent.putExtra("userDiamond", bean.getData().getUserDiamond());
                    intent.putExtra("roomId", bean.getData().getRoomId());
                    intent.putExtra("streamId", bean.getData().getStreamId());
                    intent.putExtra("anchorStreamId", bean.getData().getAnchorStreamId());
                    intent.putExtra("anchorId", bean.getData().getAnchorId());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If parsing throws before the guard is cleared, this call to onFailure is
                    // what resets joinRoomLoading; without it every later join would return early.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }

    /**
     * Same flow as playRoomJoin for "live_video" rooms. Success opens LiveUserRoomActivity. A
     * non-zero code builds a prompt whose right button offers recharging.
     */
    public void liveJoinRoom() {
        if (joinRoomLoading) {
            return;
        }
        joinRoomLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "live_video");
        AppApi.liveJoinRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Toast.makeText(mContext, responseBody, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    ResultBean<LiveRoom> bean = JSON.parseObject(responseBody, new TypeReference<ResultBean<LiveRoom>>() {
                    });

                    joinRoomLoading = false;
                    if (bean.getCode() != 0) {
                        // The dialog is given the fragment's host activity, so getActivity() must
                        // still return it when this response arrives.
                        final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(getActivity(), false);

                        baseInquiryDialog.setMsgTitle("提示");
                        baseInquiryDialog.setMsgContent(bean.getMsg());
                        baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        baseInquiryDialog.setRightButtonContent("充值");

                        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseInquiryDialog.dismiss();
                            }
                        });

                        // Confirm dismisses the prompt and opens AccountChargeActivity; cancel
                        // only dismisses it.
                        baseInquiryDialog.setSureListener((v) -> {
                            baseInquiryDialog.dismiss();
                            Intent accountChargeIntent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(accountChargeIntent);
                        });
                        return;
                    }

                    Intent intent = new Intent(mContext, LiveUserRoomActivity.class);
                    intent.putExtra("roomTimeId", bean.getData().getId());
                    intent.putExtra("token", bean.getData().getToken());
                    intent.putExtra("userId", bean.getData().getUserId());
                    intent.putExtra("userName", bean.getData().getUserName());
                    intent.putExtra("userAvatar", bean.getData().getUserAvatar());
                    intent.putExtra("userDiamond", bean.getData().getUserDiamond());
                    intent.putExtra("roomId", bean.getData().getRoomId());
                    intent.putExtra("streamId", bean.getData().getStreamId());
                    intent.putExtra("anchorStreamId", bean.getData().getAnchorStreamId());
                    intent.putExtra("anchorId", bean.getData().getAnchorId());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Same flow for "video" rooms through AppApi.joinRoom. Success opens
     * LiveChatAudienceRoomActivity, and a non-zero code builds the video-matching recharge prompt.
     */
    public void joinRoom() {
        if (joinRoomLoading) {
            return;
        }
        joinRoomLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "video");
        AppApi.joinRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Toast.makeText(mContext, responseBody, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    ResultBean<LiveRoom> bean = JSON.parseObject(responseBody, new TypeReference<ResultBean<LiveRoom>>() {
                    });

                    joinRoomLoading = false;
                    if (bean.getCode() != 0) {
                        final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(getActivity(), false);

                        baseInquiryDialog.setMsgTitle("视频匹配");
                        baseInquiryDialog.setMsgContent(bean.getMsg());
                        baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        baseInquiryDialog.setRightButtonContent("充值");

                        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseInquiryDialog.dismiss();
                            }
                        });

                        baseInquiryDialog.setSureListener((v) -> {
                            baseInquiryDialog.dismiss();
                            Intent accountChargeIntent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(accountChargeIntent);
                        });
                        return;
                    }

                    Intent intent = new Intent(mContext, LiveChatAudienceRoomActivity.class);
                    intent.putExtra("roomTimeId", bean.getData().getId());
                    intent.putExtra("token", bean.getData().getToken());
                    intent.putExtra("userId", bean.getData().getUserId());
                    intent.putExtra("userName", bean.getData().getUserName());
                    intent.putExtra("userAvatar", bean.getData().getUserAvatar());
                    intent.putExtra("userDiamond", bean.getData().getUserDiamond());
                    intent.putExtra("roomId", bean.getData().getRoomId());
                    intent.putExtra("streamId", bean.getData().getStreamId());
                    intent.putExtra("anchorStreamId", bean.getData().getAnchorStreamId());
                    intent.putExtra("anchorId", bean.getData().getAnchorId());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Uses the same AppApi.joinRoom endpoint as joinRoom, with room_type "audio", and opens
     * LiveAudioAudienceRoomActivity on success.
     */
    public void joinRoomAudio() {
        if (joinRoomLoading) {
            return;
        }
        joinRoomLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "audio");
        AppApi.joinRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Toast.makeText(mContext, responseBody, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    ResultBean<LiveRoom> bean = JSON.parseObject(responseBody, new TypeReference<ResultBean<LiveRoom>>() {
                    });

                    joinRoomLoading = false;
                    if (bean.getCode() != 0) {
                        final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(getActivity(), false);

                        baseInquiryDialog.setMsgTitle("语音匹配");
                        baseInquiryDialog.setMsgContent(bean.getMsg());
                        baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        baseInquiryDialog.setRightButtonContent("充值");

                        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseInquiryDialog.dismiss();
                            }
                        });

                        baseInquiryDialog.setSureListener((v) -> {
                            baseInquiryDialog.dismiss();
                            Intent accountChargeIntent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(accountChargeIntent);
                        });
                        return;
                    }

                    Intent intent = new Intent(mContext, LiveAudioAudienceRoomActivity.class);
                    intent.putExtra("roomTimeId", bean.getData().getId());
                    intent.putExtra("token", bean.getData().getToken());
                    intent.putExtra("userId", bean.getData().getUserId());
                    intent.putExtra("userName", bean.getData().getUserName());
                    intent.putExtra("userAvatar", bean.getData().getUserAvatar());
                    intent.putExtra("userDiamond", bean.getData().getUserDiamond());
                    intent.putExtra("roomId", bean.getData().getRoomId());
                    intent.putExtra("streamId", bean.getData().getStreamId());
                    intent.putExtra("anchorStreamId", bean.getData().getAnchorStreamId());
                    intent.putExtra("anchorId", bean.getData().getAnchorId());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Fetches the first page of tile buttons and rebuilds the tile row from them. Each tile's
     * click is routed by its type string.
     */
    public void getDynamicBtn() {
        RequestParams params = new RequestParams();
        // Always requests page 1; there is no paging for tiles.
        params.put("page", 1);
        AppApi.getDynamicBtn(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {

                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultBean<ArrayList<LiveDynamicBtn>> bean = JSON.parseObject(s, new TypeReference<ResultBean<ArrayList<LiveDynamicBtn>>>() {
                    });
                    // A non-zero code returns before removeAllViews, so the tiles from an earlier
                    // successful load stay on screen.
                    if (bean.getCode() != 0) {
                        return;
                    }

                    ArrayList<LiveDynamicBtn> btnList = bean.getData();
                    // Clearing first keeps a repeat call from appending a second copy of every
                    // tile.
                    topicContainer.removeAllViews();
                    for (int i1 = 0; i1 < btnList.size(); i1++) {

                        final LiveDynamicBtn item = btnList.get(i1);

                        View mItemView = View.inflate(mContext, R.layout.dynamic_recommend_topic_item2, null);

                        // The WRAP_CONTENT sizes are replaced below by fixed 130 by 90 dp, with a
                        // 9 dp gap to the right of each tile, all converted to pixels through
                        // DensityUtils.dp2px.
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        params.rightMargin = DensityUtils.dp2px(mContext, 9);
                        params.width = DensityUtils.dp2px(mContext, 130);
                        params.height = DensityUtils.dp2px(mContext, 90);
                        mItemView.setLayoutParams(params);

                        ImageView bgImage;
                        TextView content;
                        TextView statusText;
                        View maskView;
                        bgImage = mItemView.findViewById(R.id.bgImage);
                        content = mItemView.findViewById(R.id.content);
                        statusText = mItemView.findViewById(R.id.statusText);
                        maskView = mItemView.findViewById(R.id.maskBg);

                        // An icon_src of "1" hides the mask overlay; every other value shows it. A
                        // null value throws here, and the catch drops the remaining tiles.
                        if (item.getIcon_src().equals("1")) {
                            maskView.setVisibility(View.GONE);
                        } else {
                            maskView.setVisibility(View.VISIBLE);
                        }

                        content.setText(item.getTitle());

                        // The status badge appears only for a non-empty tag name; an empty string
                        // hides it.
                        if (!item.getTag_name().equals("")) {
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(item.getTag_name());
                        } else {
                            statusText.setVisibility(View.GONE);
                        }

                        // Shows a gray placeholder colour until the remote background image loads.
                        Glide.with(mContext).
                                load(item.getBtn_src()).
                                placeholder(R.color.colorImageGray).into(bgImage);
                        mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Types that match none of the branches below make the tile do
                                // nothing when clicked.
                                if (item.type.equals("video_chat")) {

                                    // For video_chat the join request is sent only after the user
                                    // confirms a dialog built from the item's title and
                                    // description.
                                    final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(getActivity(), false);

                                    baseInquiryDialog.setMsgTitle(item.getTitle());
                                    baseInquiryDialog.setMsgContent(item.getDesc());
                                    baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                                    baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));

                                    baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            baseInquiryDialog.dismiss();
                                        }
                                    });

                                    baseInquiryDialog.setSureListener((v1) -> {

                                        baseInquiryDialog.dismiss();

                                        joinRoom();
                                    });

                                } else if (item.type.equals("audio_chat")) {
                                    // Audio matching skips both the confirmation dialog and the
                                    // join guard, and opens the matching screen directly.
                                    toAudioMatch();
                                } else if (item.type.equals("live_video")) {

                                    final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(getActivity(), false);

                                    baseInquiryDialog.setMsgTitle(item.getTitle());
                                    baseInquiryDialog.setMsgContent(item.getDesc());
                                    baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                                    baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));

                                    baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            baseInquiryDialog.dismiss();
                                        }
                                    });

                                    baseInquiryDialog.setSureListener((v1) -> {

                                        baseInquiryDialog.dismiss();

                                        liveJoinRoom();
                                    });
                                } else if (item.type.equals("out_link")) {
                                    // An empty link makes the click do nothing; otherwise the URL
                                    // is handed to any app that handles ACTION_VIEW.
                                    if (item.getLink_url().equals("")) {
                                        return;
                                    }
                                    Uri uri = Uri.parse(item.getLink_url());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } else if (item.type.equals("out_link_token")) {
                                    if (item.getLink_url().equals("")) {
                                        return;
                                    }

                                    // Same as out_link, but the stored key parameter is appended
                                    // to the URL first.
                                    String url = getTokenUrl(item.getLink_url());

                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } else if (item.type.equals("in_link")) { //游戏

                                    // Opens the tokenised URL inside the app's GameWebActivity
                                    // instead of an external viewer.
                                    String url = getTokenUrl(item.getLink_url());

                                    Intent intent = new Intent(mContext, GameWebActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                } else if (item.type.equals("play_room")) {
                                    playRoomJoin();
                                }
                            }
                        });

                        topicContainer.addView(mItemView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }

            }

            // Overrides onFinish without calling super, and always ends both refresh and
            // load-more, whether the tile request succeeded or failed.
            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    /**
     * Opens the audio matching screen as a plain user (user_type "1", isAnchor "0"), leaving every
     * peer-related extra empty.
     */
    public void toAudioMatch() {
        Intent intent = new Intent(mContext, GlobalDialogAudioMatchActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity be called through mContext even when that
        // context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user_type", "1");
        intent.putExtra("avatar", "");
        intent.putExtra("bg", "");
        intent.putExtra("toUid", "");
        intent.putExtra("isAnchor", "0");
        intent.putExtra("content", "");
        intent.putExtra("type", "");
        intent.putExtra("fromUid", "");
        mContext.startActivity(intent);
    }

    /**
     * Appends one query parameter to the link, formed as the value stored under "skeyName", then
     * "=", then the value stored under "skey". Both values are read from SPUtil, with "" when a
     * key is absent.
     */
    private String getTokenUrl(String link_url) {
        String skey = (String) SPUtil.get(mContext, "skeyName", "") + "=" + (String) SPUtil.get(mContext, "skey", "");
        String url = link_url;
        // The separator is chosen by whether a query string already exists: "page" becomes
        // "page?name=value", while "page?a=1" becomes "page?a=1&name=value".
        if (link_url.contains("?")) {
            url += "&" + skey;
        } else {
            url += "?" + skey;
        }
        return url;
    }
}
