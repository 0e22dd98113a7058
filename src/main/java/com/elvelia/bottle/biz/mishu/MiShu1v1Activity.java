/*
 * Shows a paged, pull-to-refresh list of chat anchors and opens a video-chat screen for the chosen
 * one. Refresh and load-more both go through requestData, which keeps the next page to fetch in
 * pageBean. A refresh resets it to 1 and replaces the adapter data, a load-more appends, and each
 * successful parse moves the page on by one. Tapping a row or its start button starts
 * GlobalDialogVideoActivity with the anchor's type, user id and poster images.
 */
package com.elvelia.bottle.biz.mishu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.GlobalDialogVideoActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.LiveChatAnchor;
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

public class MiShu1v1Activity extends BasicActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.list_view)
    ListView listView;

    private MsAdapter mAdapter;
    /**
     * Holds the next page to request; only requestData changes it.
     */
    private PageBean pageBean = new PageBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_anchor);
        setTitle("推荐");

        ButterKnife.bind(this);

        initWidget();
        initData();
    }

    protected void initWidget() {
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

        // Each row shows poster, title and subtitle. The start button sends the same extras as a
        // row tap, so both paths open the same call screen for that anchor.
        mAdapter = new MsAdapter<LiveChatAnchor>(new ArrayList<>(), R.layout.chat_anchor_item) {
            @Override
            public void bindView(ViewHolder holder, final LiveChatAnchor obj) {
                ImageView poster = (ImageView) holder.getView(R.id.poster);

                View startBtn = holder.getView(R.id.startBtn);

                Glide.with(mContext).load(obj.getPoster())
                        .placeholder(R.color.colorImageGray)
                        .into(poster);
                holder.setText(R.id.userName, obj.getTitle());
                holder.setText(R.id.userDesc, obj.getSubtitle());

                startBtn .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GlobalDialogVideoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isAnchor", "0");
                        intent.putExtra("user_type", obj.getType());
                        intent.putExtra("toUid", obj.getUser_id());
                        intent.putExtra("avatar", obj.getPoster());
                        intent.putExtra("bg", obj.getBg_poster());
                        intent.putExtra("content", "");
                        intent.putExtra("type", "chat_video");
                        intent.putExtra("fromUid", "");
                        mContext.startActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter holding only LiveChatAnchor items, which is all
                // requestData ever puts in it.
                LiveChatAnchor obj = (LiveChatAnchor) mAdapter.getItem(position);
                Intent intent = new Intent(mContext, GlobalDialogVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("user_type", obj.getType());
                intent.putExtra("avatar", obj.getPoster());
                intent.putExtra("bg", obj.getBg_poster());
                intent.putExtra("toUid", obj.getUser_id());
                intent.putExtra("isAnchor", "0");
                intent.putExtra("content", "");
                intent.putExtra("type", "chat_video");
                intent.putExtra("fromUid", "");
                mContext.startActivity(intent);
            }
        });
    }

    protected void initData() {
        requestData(false);
    }

    /**
     * Example: the first load asks for page 1 and leaves 2; a load-more asks for 2 and leaves 3; a
     * refresh asks for 1 again and replaces the rows. A failure or parse error leaves the page as
     * it was, so the next load-more asks for the same page again.
     */
    private void requestData(Boolean isLoadMore) {
        RequestParams params = new RequestParams();
        if (!isLoadMore) {
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());

        AppApi.getChatAnchorList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A missing data object or list makes this fail inside the try, which ends in
                    // the network-error toast through onFailure.
                    ResultList<LiveChatAnchor> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<LiveChatAnchor>>>() {
                    }).getData();

                    ArrayList<LiveChatAnchor> nList = result.getList();
                    if (!isLoadMore) {
                        mAdapter.setmData(nList);
                    } else {
                        mAdapter.addmData(nList);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so both indicators stop whichever
                // gesture started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
