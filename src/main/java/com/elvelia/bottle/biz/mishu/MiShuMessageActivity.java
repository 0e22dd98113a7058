/*
 * Shows a paged list of private messages and turns each tap into a navigation chosen by the
 * message's message_type, or by its action_type for "url_limit" entries. onCreate binds the views,
 * wires refresh and load-more to requestData and builds the row adapter. It then loads page 1 and
 * stores the server's current time as the last-read time. Refresh and load-more share pageBean,
 * and the joinRoomLoading flag keeps live-room join requests from overlapping. Web links get the
 * stored login credential appended by getTokenUrl, and stopping the screen broadcasts a
 * "refresh_system_chat_list" message.
 */
package com.elvelia.bottle.biz.mishu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity;
import com.elvelia.live.bean.LiveRoom;
import com.elvelia.live.chatRoom2.RawVideoJoinRoomViewActivity;
import com.elvelia.live.liveRoom.LiveUserRoomActivity;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class MiShuMessageActivity extends BasicActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.list_view)
    ListView listView;

    /**
     * Raw-typed adapter holding the rows on screen. The click handler reads its data list by
     * position, so the rows and the list must stay in the same order.
     */
    private MsAdapter mAdapter;
    /**
     * Page number for the next request. The first requestData(false) sets it to 1.
     */
    private PageBean pageBean = new PageBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        setTitle("小秘书");
        // Must run before initWidget, because refreshLayout and listView are null until bound.
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, not only when the screen finishes, so a receiver of this action is
        // asked to refresh whenever the screen leaves the foreground.
        Intent mBroadcastIntent = new Intent();
        mBroadcastIntent.setAction("com.elvelia.bottle.broadcast");
        mBroadcastIntent.putExtra("message", "refresh_system_chat_list");
        sendBroadcast(mBroadcastIntent);
    }

    public void initWidget() {
        // Pulling down reloads page 1 and replaces the rows; pulling up fetches the next page and
        // adds it after the current rows.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestData(true);
            }
        });
        // The list reuses row views. That is why every branch below sets visibility and click
        // listeners explicitly rather than relying on what the reused row held before.
        mAdapter = new MsAdapter<BasicEntity>(new ArrayList(), R.layout.system_notice_item_private) {
            @Override
            public void bindView(ViewHolder holder, BasicEntity obj) {
                TextView content = holder.getView(R.id.content);
                ImageView poster = holder.getView(R.id.poster);
                View detailLy = holder.getView(R.id.detailLy);
                View time = holder.getView(R.id.time);
                holder.setText(R.id.title, obj.getTitle());
                // By default the time view shows the formatted subtitle; "video" rows overwrite
                // this text in the next step.
                holder.setText(R.id.time, StringUtils.getDateStringDay(obj.getSubtitle()));

                // For "video" the time view becomes a tap target that opens TGFeedbackActivity
                // with shareType "3". Every other type clears the listener, so a reused row does
                // not keep a video row's handler.
                if (obj.getMessage_type().equals("video")) {
                    holder.setText(R.id.time, "如何获取视频券?");
                    time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent(mContext, TGFeedbackActivity.class);
                            myIntent.putExtra("shareType", "3");
                            startActivity(myIntent);
                        }
                    });

                } else if (obj.getMessage_type().equals("share")) {
                    time.setOnClickListener(null);
                } else {
                    time.setOnClickListener(null);
                }
                // An empty poster shows the content text. Otherwise the text is hidden and Glide
                // loads the poster image in its place.
                if (obj.getPoster().isEmpty()) {
                    content.setVisibility(View.VISIBLE);
                    poster.setVisibility(View.GONE);
                    content.setText(obj.getContent());
                } else {
                    content.setVisibility(View.GONE);
                    poster.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(obj.getPoster()).into(poster);
                }
                // The detail area appears only when detail_src is non-empty, which is the same
                // condition that makes the row react to taps.
                if (obj.getDetail_src().isEmpty()) {
                    detailLy.setVisibility(View.GONE);
                } else {
                    detailLy.setVisibility(View.VISIBLE);
                }
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BasicEntity entity = (BasicEntity) mAdapter.getmData().get(position);
            // Order matters here. message_type is matched first against video, call, live, share,
            // anchor, out_link, out_link_token and open_image. action_type "url_limit" is checked
            // only when none of those matched, and anything still left opens GameWebActivity with
            // the credential-bearing URL and the title.
            if (!entity.getDetail_src().isEmpty()) {
                if (entity.getMessage_type().equals("video"))
                    startActivity(new Intent(mContext, RawVideoJoinRoomViewActivity.class));
                else if (entity.getMessage_type().equals("call")) {
                    // "call" and "share" both pass shareType "4", but to different screens.
                    Intent myIntent = new Intent(mContext, MiShu1v1Activity.class);
                    myIntent.putExtra("shareType", "4");
                    startActivity(myIntent);
                }
                else if (entity.getMessage_type().equals("live"))
                    liveJoinRoom();
                else if (entity.getMessage_type().equals("share")) {
                    Intent myIntent = new Intent(mContext, TGFeedbackActivity.class);
                    myIntent.putExtra("shareType", "4");
                    startActivity(myIntent);
                } else if (entity.getMessage_type().equals("anchor"))
                    startActivity(new Intent(mContext, AnchorFuncActivity.class));
                else if (entity.getMessage_type().equals("out_link")) {
                    Uri uri = Uri.parse(entity.getDetail_src());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else if (entity.getMessage_type().equals("out_link_token")) {
                    Uri uri = Uri.parse(getTokenUrl(entity.getDetail_src()));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else if (entity.getMessage_type().equals("open_image")) {
                    // detail_src is used as the only image path, so the viewer opens at index 0.
                    ArrayList<String> imgs = new ArrayList<String>() {
                        {
                            add(entity.getDetail_src());
                        }
                    };
                    Intent myIntent = new Intent(mContext, PhotoViewerActivity.class);
                    myIntent.putStringArrayListExtra("paths", imgs);
                    myIntent.putExtra("position", 0);
                    mContext.startActivity(myIntent);
                } else if (entity.getAction_type().equals("url_limit")) {
                    // 非会员打开次数受限，次数记录在本地
                    App app = (App) getApplication();
                    // One counter per message_type, kept as a string under "url_limit_" plus the
                    // type, with "0" when nothing is stored yet.
                    String limitKey = "url_limit_" + entity.getMessage_type();
                    String limitCount = (String) SPUtil.get(mContext, limitKey, "0");
                    // Counts 0 and 1 pass, so each type opens freely twice: "0" opens and stores
                    // "1", "1" opens and stores "2". From "2" on, only users whose type is "11" or
                    // "12" get through; everyone else sees a toast and VipActivity. Opens through
                    // that member branch do not raise the counter.
                    if (Integer.parseInt(limitCount) > 1) {
                        if (app.getUserInfo().getType().equals("11") ||
                                app.getUserInfo().getType().equals("12")
                        ) {
                            Intent mIntent = new Intent(mContext, GameWebActivity.class);
                            mIntent.putExtra("url", getTokenUrl(entity.getDetail_src()));
                            mIntent.putExtra("title", entity.getTitle());
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(mContext, "进入限制，开通会员不受限制", Toast.LENGTH_LONG).show();
                            Intent mIntent = new Intent(mContext, VipActivity.class);
                            mIntent.putExtra("index", "0");
                            // index goes in as the string "0" while charge_index goes in as the
                            // int 2; the receiving screen must read them with matching types.
                            mIntent.putExtra("charge_index", 2);
                            startActivity(mIntent);
                        }
                    } else {
                        Intent mIntent = new Intent(mContext, GameWebActivity.class);
                        mIntent.putExtra("url", getTokenUrl(entity.getDetail_src()));
                        mIntent.putExtra("title", entity.getTitle());
                        startActivity(mIntent);
                        // The count is raised after the page has been started, so it records an
                        // open that has already happened.
                        SPUtil.put(mContext, limitKey, String.valueOf(Integer.parseInt(limitCount) + 1));
                    }
                } else {
                    Intent mIntent = new Intent(mContext, GameWebActivity.class);
                    mIntent.putExtra("url", getTokenUrl(entity.getDetail_src()));
                    mIntent.putExtra("title", entity.getTitle());
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * True while a join request is in flight, so repeated taps send only one request. The failure
     * callback clears it, and so does the success callback once the body has parsed. A parse error
     * goes through onFailure, which also clears it.
     */
    Boolean joinRoomLoading = false;

    public void liveJoinRoom() {
        if (joinRoomLoading)
            return;
        joinRoomLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "live_video");
        AppApi.liveJoinRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike the list loader, this toast shows the server's response body instead of
                // the fixed network-error text.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveRoom> result
                            = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveRoom>>() {
                    });
                    // Cleared before the code check, so both the dialog path and the room-opening
                    // path allow a new join afterwards.
                    joinRoomLoading = false;
                    // A non-zero code shows the server's message in a dialog. Its left button only
                    // dismisses it; its right button dismisses it and opens AccountChargeActivity.
                    if (result.getCode() != 0) {
                        BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(mContext, false);
                        baseInquiryDialog.setMsgTitle("提示");
                        baseInquiryDialog.setMsgContent(result.getMsg());
                        baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        baseInquiryDialog.setRightButtonContent("充值");
                        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseInquiryDialog.dismiss();
                            }
                        });
                        baseInquiryDialog.setSureListener(v -> {
                            baseInquiryDialog.dismiss();
                            Intent mIntent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(mIntent);
                        });
                        return;
                    }
                    // On code 0 the room id, token, user and anchor fields from the response are
                    // passed as extras to LiveUserRoomActivity. If data is missing, these calls
                    // throw and the failure toast appears.
                    Intent mIntent = new Intent(mContext, LiveUserRoomActivity.class);
                    mIntent.putExtra("roomTimeId", result.getData().getId());
                    mIntent.putExtra("token", result.getData().getToken());
                    mIntent.putExtra("userId", result.getData().getUserId());
                    mIntent.putExtra("userName", result.getData().getUserName());
                    mIntent.putExtra("userAvatar", result.getData().getUserAvatar());
                    mIntent.putExtra("userDiamond", result.getData().getUserDiamond());
                    mIntent.putExtra("roomId", result.getData().getRoomId());
                    mIntent.putExtra("streamId", result.getData().getStreamId());
                    mIntent.putExtra("anchorStreamId", result.getData().getAnchorStreamId());
                    mIntent.putExtra("anchorId", result.getData().getAnchorId());
                    mContext.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    // 在链接后追加登录凭证参数
    private String getTokenUrl(String url) {
        // Builds "name=value" from the stored skeyName and skey preferences and keeps a single
        // '?'. For example, "page" becomes "page?name=value", and "page?a=1" becomes
        // "page?a=1&name=value".
        String idName = (String) SPUtil.get(mContext, "skeyName", "") + "=" + (String) SPUtil.get(mContext, "skey", "");
        if (url.contains("?")) {
            url += "&" + idName;
        } else {
            url += "?" + idName;
        }
        return url;
    }

    public void initData() {
        requestData(false);
        writeSystemNoticeRead();
    }

    /**
     * This endpoint returns the rows directly as data, with no paging wrapper. Refresh resets to
     * page 1 and the response replaces the rows. Load-more keeps the page number and shows the old
     * rows followed by the new ones. Example: a refresh asks for page 1 and success moves the
     * counter to 2, so the next load-more asks for page 2.
     */
    private void requestData(Boolean isLoadMore) {
        RequestParams params = new RequestParams();
        if (!isLoadMore) {
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());
        AppApi.getPrivateMessageList(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<BasicEntity>> result
                            = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {
                    });
                    ArrayList<BasicEntity> data = result.getData();
                    if (isLoadMore) {
                        // Builds a new list from the current rows plus the new page, and setmData
                        // receives that combined list instead of the adapter's own list being
                        // changed in place.
                        ArrayList<BasicEntity> all = new ArrayList<>(mAdapter.getmData());
                        all.addAll(data);
                        data = all;
                    }
                    mAdapter.setmData(data);
                    // The counter advances only after the rows are applied, so a failure makes the
                    // next load-more retry the same page.
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse the failure path and show the network-error toast.
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure. Ending both indicators stops whichever
                // gesture started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    /**
     * 以服务器当前时间记录私信最后已读时间
     */
    private void writeSystemNoticeRead() {
        RequestParams mParams = new RequestParams();
        // Only a response with code 0 writes the time, and the data string is stored as-is under
        // "LAST_READ_PRIVATE_TIME". It is saved through SPUtils' default instance, not the SPUtil
        // helper used for the credential and the open counters.
        AppApi.getCurrentTime(mParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                try {
                    ResultBean<String> result
                            = JSON.parseObject(response, new TypeReference<ResultBean<String>>() {
                    });
                    if (result.getCode() != 0) {
                        return;
                    }
                    String data = result.getData();
                    SPUtils.getInstance().put("LAST_READ_PRIVATE_TIME", data);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(i, headers, response, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }

}
