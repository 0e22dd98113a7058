/*
 * Lists official notices page by page in a pull-to-refresh list and opens a notice's link when it
 * is tapped. onCreate binds the views and wires the refresh and load-more gestures and the
 * adapter. It then fetches page one and tells the server the notices were read. requestData shares
 * pageBean with both gestures: a refresh restarts at page 1, a load-more asks for the stored page,
 * and each parsed success advances it. Taps route by message type to an external viewer, with or
 * without the stored session key, or to GameWebActivity, and stopping the activity broadcasts a
 * request to refresh the system chat list.
 */
package com.elvelia.bottle.biz.message;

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
import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SystemMessageActivity extends BasicActivity {
    /**
     * Holds the next page to request; it is reset to 1 on refresh and advanced only after a
     * response parses.
     */
    private PageBean pageBean = new PageBean();
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.list_view)
    ListView listView;
    private MsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        setTitle("官方通知");
        // Binding must come before initWidget, which uses refreshLayout and listView.
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is sent on every stop, including when another activity covers this one, and asks
        // for the system chat list to be refreshed.
        Intent intent = new Intent();
        intent.setAction("com.elvelia.bottle.broadcast");
        intent.putExtra("message", "refresh_system_chat_list");
        sendBroadcast(intent);
    }

    public void initWidget() {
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
        mAdapter = new MsAdapter<BasicEntity>(new ArrayList<BasicEntity>(), R.layout.system_notice_item) {
            @Override
            public void bindView(ViewHolder holder, BasicEntity obj) {
                final TextView content = (TextView) holder.getView(R.id.content);
                final ImageView poster = (ImageView) holder.getView(R.id.poster);
                final View detailLyContainer = holder.getView(R.id.detailLy);
                holder.setText(R.id.title, obj.getTitle());
                holder.setText(R.id.time, StringUtils.getDateStringDay(obj.getCreate_time()));
                // An empty detail_src marks a text-only notice, which shows its content and hides
                // the poster and detail row; otherwise the poster image replaces the text. Both
                // branches set all three visibilities, so a row's state never depends on what it
                // showed before.
                if (obj.getDetail_src().isEmpty()) {
                    content.setVisibility(View.VISIBLE);
                    poster.setVisibility(View.GONE);
                    detailLyContainer.setVisibility(View.GONE);
                    content.setText(obj.getContent());
                } else {
                    content.setVisibility(View.GONE);
                    poster.setVisibility(View.VISIBLE);
                    detailLyContainer.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(obj.getPoster()).into(poster);
                }
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            BasicEntity article = (BasicEntity) mAdapter.getmData().get(i);
            // Taps on text-only notices do nothing. "out_link" opens detail_src as is in an
            // external viewer. "out_link_token" does the same after getTokenUrl. Any other type
            // loads the tokened URL in GameWebActivity along with the notice title.
            if (!article.getDetail_src().isEmpty()){
                if (article.getMessage_type().equals("out_link")) {
                    Uri content_url = Uri.parse(article.getDetail_src());
                    startActivity(new Intent(Intent.ACTION_VIEW, content_url));
                }else {
                    if (article.getMessage_type().equals("out_link_token")) {
                        Uri content_url = Uri.parse(getTokenUrl(article.getDetail_src()));
                        startActivity(new Intent(Intent.ACTION_VIEW, content_url));
                    } else {
                        Intent intent = new Intent(mContext, GameWebActivity.class);
                        intent.putExtra("url", getTokenUrl(article.getDetail_src()));
                        intent.putExtra("title", article.getTitle());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Adds skeyName=skey from shared preferences and picks the separator by whether a query
     * already exists: "page?id=3" becomes "page?id=3&name=value", and "page" becomes
     * "page?name=value".
     */
    private String getTokenUrl(String url) {
        // Appends the stored session key as a query parameter
        String skeyName = (String) SPUtil.get(mContext, "skeyName", "");
        String skey = (String) SPUtil.get(mContext, "skey", "");
        String params = skeyName + "=" + skey;
        if (url.contains("?")) {
            url += "&" + params;
        } else {
            url += "?" + params;
        }
        return url;
    }

    public void initData() {
        requestData(false);
        writeSystemNoticeRead();
    }

    /**
     * Loads one page into the adapter. With isLoadMore false it replaces the list starting from
     * page 1; with true it appends the page pageBean currently holds. Trace: the first load sends
     * page 1 and advances to 2, a load-more sends 2 and advances to 3, and a pull-refresh resets
     * to 1.
     */
    private void requestData(final Boolean isLoadMore) {
        RequestParams params = new RequestParams();
        if (!isLoadMore) {
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());
        AppApi.getSystemNoticeList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<BasicEntity>> result = JSON.parseObject(
                            responseString, new TypeReference<ResultBean<ResultList<BasicEntity>>>() {
                            });
                    ArrayList<BasicEntity> list = result.getData().getList();
                    if (!isLoadMore) {
                        mAdapter.setmData(list);
                    } else {
                        mAdapter.addmData(list);
                    }
                    // Because the page advances only here, a failed or unparsable response leaves
                    // it unchanged, and the next load-more asks for the same page again.
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed body is reported through the same network-error toast as a
                    // transport failure.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure; ending both indicators stops whichever gesture
                // started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Marks system notices read on the server with an empty request; only failures show anything,
     * as a toast.
     */
    private void writeSystemNoticeRead() {
        RequestParams params = new RequestParams();
        AppApi.writeSystemNoticeRead(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(
                            responseString, new TypeReference<ResultBean<Boolean>>() {
                            });
                    if (result.getCode() == 0) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
