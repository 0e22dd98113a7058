/*
 * Shows a pull-to-refresh, paged list of recommended entries from the system notice endpoint, and
 * opens an entry's link when it is tapped. onCreate binds the views and wires the refresh and
 * load-more gestures to requestData. It then builds the row adapter, loads the first page and
 * reports the notices as read. Refresh and load-more share the pageBean counter: a refresh resets
 * it to 1 and each successful response advances it by one. Each time the screen stops, it
 * broadcasts a "refresh_system_chat_list" message.
 */
package com.elvelia.bottle.biz.mishu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.utils.SPUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class MiShuBottleActivity extends BasicActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.list_view)
    ListView listView;

    /**
     * Raw-typed adapter holding the rows on screen. Item clicks read its data list by position, so
     * the rows and the list must stay in the same order.
     */
    private MsAdapter mAdapter;
    /**
     * Page number for the next request. The first requestData(false) sets it to 1, whatever
     * PageBean starts with.
     */
    private PageBean pageBean = new PageBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        setTitle("推荐瓶子");
        // Binding must happen before initWidget uses refreshLayout and listView, because until
        // then both fields are null.
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, not only when the screen finishes, so a receiver of this action is
        // asked to refresh each time the screen leaves the foreground.
        Intent mBroadcastIntent = new Intent();
        mBroadcastIntent.setAction("com.elvelia.bottle.broadcast");
        mBroadcastIntent.putExtra("message", "refresh_system_chat_list");
        sendBroadcast(mBroadcastIntent);
    }

    public void initWidget() {
        // Pulling down reloads page 1 and replaces the rows; pulling up asks for the next page and
        // appends it.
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
        // Each row shows only the entry's title and content text.
        mAdapter = new MsAdapter<BasicEntity>(new ArrayList(), R.layout.mishu_bottle_item) {
            @Override
            public void bindView(ViewHolder holder, BasicEntity obj) {
                holder.setText(R.id.title, obj.getTitle());
                holder.setText(R.id.content, obj.getContent());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // No header views are added to this list, so the click position indexes the adapter's
            // data directly.
            BasicEntity entity = (BasicEntity) mAdapter.getmData().get(position);
            if (!entity.getDetail_src().isEmpty()) {
                // Entries with an empty detail_src ignore taps. "out_link" hands the raw address
                // to any app that handles ACTION_VIEW, and "out_link_token" does the same after
                // adding the login credential. Every other type opens inside GameWebActivity with
                // the credential-bearing URL and the entry's title.
                if (entity.getMessage_type().equals("out_link")) {
                    Uri uri = Uri.parse(entity.getDetail_src());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else if (entity.getMessage_type().equals("out_link_token")) {
                    Uri uri = Uri.parse(getTokenUrl(entity.getDetail_src()));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    Intent mIntent = new Intent(mContext, GameWebActivity.class);
                    mIntent.putExtra("url", getTokenUrl(entity.getDetail_src()));
                    mIntent.putExtra("title", entity.getTitle());
                    startActivity(mIntent);
                }

            }
        });
    }

    // 在链接后追加登录凭证参数
    private String getTokenUrl(String url) {
        // Builds "name=value" from the stored skeyName and skey preferences and keeps a single '?'
        // in the result. For example, "page" becomes "page?name=value", and "page?a=1" becomes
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
     * false means refresh: the page resets to 1 and the response replaces the rows. true means
     * load-more: the current page is kept and its rows are appended. Example: a refresh asks for
     * page 1 and success sets the counter to 2, so the next load-more asks for page 2 and then
     * moves it to 3.
     */
    private void requestData(Boolean isLoadMore) {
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
                    ResultBean<ResultList<BasicEntity>> result
                            = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<BasicEntity>>>() {
                    });
                    // The body is expected to carry its rows in data.list. A missing data object
                    // throws here and lands in the catch.
                    ArrayList<BasicEntity> data = result.getData().getList();
                    if (!isLoadMore) {
                        mAdapter.setmData(data);
                    } else {
                        mAdapter.addmData(data);
                    }
                    // The counter advances only after the rows are applied, so a failed or
                    // unparsable response makes the next load-more ask for the same page again.
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse the failure path, so they show the same network-error
                    // toast as a failed request.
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
     * 设置系统通知为已读
     */
    private void writeSystemNoticeRead() {
        RequestParams mParams = new RequestParams();
        // Sent with no parameters, and a successful response needs no further handling. Only a
        // failed request or an unparsable body shows the network-error toast.
        AppApi.writeSystemNoticeRead(mParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                try {
                    ResultBean<Boolean> result
                            = JSON.parseObject(response, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (result.getCode() != 0) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(i, headers, response, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
