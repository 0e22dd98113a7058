/*
 * Loads the friends list page by page into a list adapter. Pull-to-refresh restarts at page 1, and
 * load-more asks for the page held in pageBean, which moves forward only after a page is parsed
 * and applied. Tapping a friend asks the server to open a chat with that user and passes the
 * parsed reply to ChatActivity.openJoined. Network and parse failures of both requests show the
 * same toast.
 */
package com.elvelia.bottle.biz.message;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * Friends list of the message tab, paged ten at a time; tapping a friend opens the chat with them.
 */
public class FriendsActivity extends BasicActivity {

    private RefreshLayout refreshLayout;
    private MsAdapter<UserInfo> mAdapter;
    /**
     * Next page to ask for; set to 1 by a refresh and raised by one after each applied page.
     */
    private final PageBean pageBean = new PageBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.title)).setText("我的好友");
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(layout -> requestData(false));
        refreshLayout.setOnLoadMoreListener(layout -> requestData(true));

        mAdapter = new MsAdapter<UserInfo>(new ArrayList<>(), R.layout.user_simple_item) {
            @Override
            public void bindView(ViewHolder holder, UserInfo obj) {
                // Grey while loading; if the image fails, a default avatar chosen by the user's
                // sex is shown.
                Glide.with(mContext).load(obj.getAvatar()).placeholder(R.color.colorImageGray)
                        .error(obj.isMan() ? R.drawable.man_avatar : R.drawable.woman_avatar)
                        .into((ImageView) holder.getView(R.id.avatar));
                holder.setText(R.id.username, obj.getName());
                holder.setText(R.id.content, obj.getSexName() + " · " + obj.getConstellation());
            }
        };
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        // Passes only the friend's id; the chat opens once the server answers.
        listView.setOnItemClickListener((parent, view, position, id) -> writeCpChat(mAdapter.getItem(position).getId()));
        requestData(false);
    }

    private void requestData(final boolean isLoadMore) {
        // Example: after pages 1 and 2 are loaded the counter is 3; a refresh sends page 1, and on
        // success the counter becomes 2.
        if (!isLoadMore) pageBean.setPage(1);
        RequestParams params = new RequestParams();
        params.put("page", pageBean.getPage());
        // Ten rows per request.
        params.put("page_size", "10");
        AppApi.getMyFriendList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<UserInfo>> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<UserInfo>>>() {});
                    // A non-zero code shows the server's message and leaves the counter alone, so
                    // the same page is asked for next time.
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Load-more appends to the rows already shown; a refresh replaces them.
                    if (isLoadMore) mAdapter.addmData(result.getData().getList());
                    else mAdapter.setmData(result.getData().getList());
                    // Raised even when the page comes back with no rows.
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the refresh or load-more spinner
                // stops either way.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void writeCpChat(String uid) {
        RequestParams params = new RequestParams();
        params.put("to_uid", uid);
        // Fixed scene id for this screen; the star notice screen sends 20 on the same kind of
        // call.
        params.put("scene_id", 2);
        AppApi.writeCpChat(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // No result code is checked here; the whole parsed reply goes to
                    // ChatActivity.openJoined.
                    ChatActivity.openJoined(mContext, JSON.parseObject(responseString, new TypeReference<ResultBean<JoinBottle>>() {}));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
