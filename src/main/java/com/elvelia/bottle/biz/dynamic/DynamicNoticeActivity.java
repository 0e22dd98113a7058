/*
 * Shows a paged list of interaction notices and opens the related post's detail screen when a row
 * is tapped. onCreate binds the views, wires pull-to-refresh, load-more and the list adapter, then
 * loads page one and calls the server's unread-count write endpoint. requestData is the single
 * loading path: it sends the current page number, then replaces or appends the adapter's rows from
 * the parsed response. pageBean is the only paging state shared across requests.
 */
package com.elvelia.bottle.biz.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.CpDynamicNotice;
import com.elvelia.bottle.biz.bean.DynamicItemAssets;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class DynamicNoticeActivity extends BasicActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.list_view)
    ListView listView;

    private MsAdapter mAdapter;
    /**
     * Holds the next page to request; it is reset to 1 on refresh and incremented after each
     * parsed response.
     */
    private PageBean pageBean = new PageBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and bind must run before initWidget,
        // which dereferences refreshLayout and listView; initWidget creates mAdapter before
        // initData's response can reach it.
        setContentView(R.layout.activity_dynamic_notice);
        setTitle("互动通知");
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    protected void initWidget() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh passes false, so requestData restarts at page 1 and replaces
                // the list.
                requestData(false, new RequestParams());
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more passes true, asking for the page pageBean already points at and
                // appending its rows.
                requestData(true, new RequestParams());
            }
        });

        mAdapter = new MsAdapter<CpDynamicNotice>(new ArrayList<>(), R.layout.dynamic_notice_list_item) {
            @Override
            public void bindView(ViewHolder holder, CpDynamicNotice obj) {
                ImageView avatar = (ImageView) holder.getView(R.id.avatar);
                ImageView sexIcon = (ImageView) holder.getView(R.id.sexIcon);
                TextView content = (TextView) holder.getView(R.id.content);
                ImageView like = (ImageView) holder.getView(R.id.like);

                TextView textInfo = (TextView) holder.getView(R.id.textInfo);
                ImageView imageInfo = (ImageView) holder.getView(R.id.imageInfo);
                VideoView videoInfo = (VideoView) holder.getView(R.id.videoInfo);
                View audioInfo = holder.getView(R.id.audioInfo);
                TextView audioBarDuration = (TextView) holder.getView(R.id.audioBarDuration);

                // Every optional view is hidden first, so each row starts from the same state and
                // the branches below only show what this notice needs.
                content.setVisibility(View.GONE);
                like.setVisibility(View.GONE);
                textInfo.setVisibility(View.GONE);
                imageInfo.setVisibility(View.GONE);
                videoInfo.setVisibility(View.GONE);
                audioInfo.setVisibility(View.GONE);
                // The post's text takes precedence; only when it is absent or empty is the first
                // attached asset shown, and any further assets are ignored. An asset type other
                // than 2, 3 or 4 leaves the preview area empty.
                if (obj.getDynamic() != null && !obj.getDynamic().getContent().isEmpty()) {
                    textInfo.setVisibility(View.VISIBLE);
                    textInfo.setText(obj.getDynamic().getContent());
                } else if (obj.getDynamic_assets() != null && obj.getDynamic_assets().size() > 0) {
                    DynamicItemAssets assets = obj.getDynamic_assets().get(0);
                    if (assets.getType().equals("2")) {//话题-图片
                        imageInfo.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(assets.getSrc()).placeholder(R.color.colorImageGray).into(imageInfo);
                    } else if (assets.getType().equals("3")) {//话题-视频
                        videoInfo.setVisibility(View.VISIBLE);
                        videoInfo.setVideoURI((Uri.parse(assets.getSrc())));
                        // Positions playback at 1 ms without starting it, so the view has a frame
                        // to display.
                        videoInfo.seekTo( 1 );
                    } else if (assets.getType().equals("4")) { //话题-音频
                        audioInfo.setVisibility(View.VISIBLE);
                        // The asset's size value is used as the audio bar's label.
                        audioBarDuration.setText(assets.getSize());
                    }
                }

                // Avatar, sex icon and name all come from the other party of the notice.
                Glide.with(mContext).load(obj.getAnother().getAvatar()).placeholder(R.color.colorImageGray).circleCrop().into(avatar);
                if (obj.getAnother().isMan()) {
                    Glide.with(mContext).load(R.drawable.ic_man).placeholder(R.color.colorImageGray).into(sexIcon);
                } else {
                    Glide.with(mContext).load(R.drawable.ic_woman).placeholder(R.color.colorImageGray).into(sexIcon);
                }
                holder.setText(R.id.username, obj.getAnother().getName());
                // Notice types 1 and 2 show only the like icon; types 3 and 4 show the notice
                // text; any other type shows neither.
                if (obj.getNotice_type().equals("1") || obj.getNotice_type().equals("2")) {
                    like.setVisibility(View.VISIBLE);
                } else if (obj.getNotice_type().equals("3") || obj.getNotice_type().equals("4")) {
                    content.setVisibility(View.VISIBLE );
                    String text = obj.getContent();
                    // For a notice whose type is 2, the raw content is replaced with a fixed
                    // placeholder string.
                    if (obj.getType().equals("2")) {
                        text = "[表情]";
                    }
                    content.setText(text);
                }
            }
        };

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent it = new Intent(mContext, DynamicDetailActivity.class);
                // The detail screen receives the id of the post the notice refers to, read from
                // the adapter's data at the tapped position.
                it.putExtra("dynamic_id", ((CpDynamicNotice) mAdapter.getmData().get(position)).getDynamic_id());
                mContext.startActivity(it);
            }
        });
    }


    /**
     * isLoadMore false resets paging to page 1. Example: a refresh sends page=1 and leaves
     * pageBean at 2; two load-mores then send 2 and 3.
     */
    public void requestData(Boolean isLoadMore, RequestParams params) {
        if (!isLoadMore) {
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());
        AppApi.getDynamicNoticeList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                try {
                    // Any parsing or null-data exception is caught below and passed to onFailure,
                    // so the user sees the same network-error toast as for a failed request.
                    ResultBean<ResultList<CpDynamicNotice>> resultData = JSON.parseObject(response, new TypeReference<ResultBean<ResultList<CpDynamicNotice>>>() {
                    });
                    ArrayList<CpDynamicNotice> mList = resultData.getData().getList();
                    if (isLoadMore) {
                        mAdapter.addmData(mList);
                    } else {
                        mAdapter.setmData(mList);
                    }
                    // The page advances only after a successful parse, including when the returned
                    // list is empty.
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, response, e);
                }
            }

            @Override
            public void onFinish() {
                // Both indicators are ended because this one handler serves refresh and load-more
                // alike; onFinish runs after either success or failure.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void initData() {
        // The list request and the unread-count call are independent and not ordered against each
        // other.
        requestData(false, new RequestParams());
        writeDynamicNoticeUnreadCount();
    }

    public void writeDynamicNoticeUnreadCount() {
        AppApi.writeDynamicNoticeUnreadCount(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                try {
                    ResultBean<Integer> resultData = JSON.parseObject(response,  new TypeReference<ResultBean<Integer>>() {});
                    // A non-zero result code ends silently; only a failed request or an
                    // unparseable response shows the short toast.
                    if (resultData.getCode() != 0) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, response, e);
                }
            }
        });
    }
}
