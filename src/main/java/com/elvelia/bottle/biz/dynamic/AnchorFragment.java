/*
 * Shows a paged list of chat anchors fetched from the server, and opens a video chat screen for
 * the anchor the user picks. initWidget connects pull-to-refresh and load-more to requestData and
 * builds the list adapter, then initData loads the first page. requestData sends the page number
 * held in the shared pageBean, parses the reply into anchors, and hands them to the adapter before
 * advancing the page. Its callbacks use mAdapter and refreshLayout, so initWidget has to have run
 * before any request returns. A row tap and the row's start button both launch
 * GlobalDialogVideoActivity with the same set of extras.
 */
package com.elvelia.bottle.biz.dynamic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.GlobalDialogVideoActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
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

public class AnchorFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.list_view)
    ListView listView;

    private MsAdapter mAdapter;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initWidget(View root) {
        // Pull-to-refresh starts again from page 1, while load-more asks for the page currently
        // stored in pageBean.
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
        // Each row shows the anchor's poster, title and subtitle, and Glide shows a gray
        // placeholder until the poster has loaded.
        mAdapter = new MsAdapter<LiveChatAnchor>(new ArrayList<LiveChatAnchor>(), R.layout.chat_anchor_item) {
            @Override
            public void bindView(ViewHolder holder, final LiveChatAnchor obj) {
                ImageView poster = (ImageView) holder.getView(R.id.poster);
                View startBtn = holder.getView(R.id.startBtn);

                Glide.with(mContext).load(obj.getPoster()).placeholder(R.color.colorImageGray).into(poster);
                holder.setText(R.id.userName, obj.getTitle());
                holder.setText(R.id.userDesc, obj.getSubtitle());
                // A new listener is set on every bind, which replaces the one left on a recycled
                // row, so the button always opens the anchor now shown in that row.
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(mContext, GlobalDialogVideoActivity.class);
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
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
        // The anchor is read from the adapter at the tapped position, and the extras match those
        // set by the start button.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveChatAnchor obj = (LiveChatAnchor) mAdapter.getItem(position);

                final Intent intent = new Intent(mContext, GlobalDialogVideoActivity.class);
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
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


    @Override
    protected void initData() {
        requestData(false);
    }

    /**
     * Holds the next page to request. requestData resets it to 1 on a refresh and advances it only
     * after a reply has been parsed successfully.
     */
    private PageBean pageBean = new PageBean();

    private void requestData(final Boolean isLoadMore) {
        RequestParams params = new RequestParams();
        // For example, a refresh sends page 1 and success moves the counter to 2, then load-more
        // sends 2 and success moves it to 3. A failed or unparsable reply leaves the counter
        // unchanged, so the next load-more asks for the same page again.
        if(!isLoadMore) {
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
                    // Malformed JSON or a null data object throws inside this try and is passed on
                    // to onFailure below, so the user sees the same network error toast.
                    ResultBean<ResultList<LiveChatAnchor>> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<LiveChatAnchor>>>() {});
                    ArrayList<LiveChatAnchor> result = bean.getData().getList();
                    // Refresh results go to setmData and load-more results go to addmData.
                    if (!isLoadMore) {
                        mAdapter.setmData(result);
                    } else {
                        mAdapter.addmData(result);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);
                }catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            // onFinish runs after either success or failure, and it stops both indicators because
            // the handler does not track which gesture started the request.
            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anchor;
    }
}
