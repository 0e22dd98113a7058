/*
 * Pages the star matches into a list adapter, using the same refresh and load-more counter pattern
 * as the friends list. Opening the screen asks for page 1 and, at the same time, tells the server
 * the notices were read; that second call only logs its reply. A tap adds the other user and scene
 * 20 to the pair's star ids to open a chat. A long press asks for confirmation, then deletes the
 * match on the server and removes the row only when the server returns code 0.
 */
package com.elvelia.bottle.biz.theme.star;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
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
import com.elvelia.bottle.biz.bean.CpStarBottle;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * Star-match notices: everyone who wrote the same words as this user. Opening the screen marks the
 * matches read; a tap opens the chat with that user, a long press deletes the match.
 */
public class StarNoticeActivity extends BasicActivity {

    private RefreshLayout refreshLayout;
    private MsAdapter<CpStarBottle> mAdapter;
    /**
     * Next page to ask for; reset to 1 by a refresh and raised after each applied page.
     */
    private final PageBean pageBean = new PageBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.title)).setText("相遇通知");
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(layout -> requestData(false));
        refreshLayout.setOnLoadMoreListener(layout -> requestData(true));

        mAdapter = new MsAdapter<CpStarBottle>(new ArrayList<>(), R.layout.user_simple_item) {
            @Override
            public void bindView(ViewHolder holder, CpStarBottle obj) {
                // Every match must have another_user filled; a null there throws while the row is
                // bound.
                Glide.with(mContext).load(obj.getAnother_user().getAvatar()).placeholder(R.color.colorImageGray)
                        .into((ImageView) holder.getView(R.id.avatar));
                holder.setText(R.id.username, obj.getAnother_user().getName());
                // Shows the other user's words after a fixed prefix.
                holder.setText(R.id.content, "你们都说了：" + obj.getAnother_content());
            }
        };
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> writeStarChat(mAdapter.getItem(position)));
        // Returning true uses up the long press, so the item click does not also open a chat.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            new AlertDialog.Builder(mContext).setMessage("删除这条相遇记录？")
                    .setPositiveButton("删除", (dialog, which) -> deleteStarHistory(mAdapter.getItem(position)))
                    .setNegativeButton("取消", null).show();
            return true;
        });
        // The list request and the read mark go out together, with no order between them.
        requestData(false);
        AppApi.writeStarRead(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the body can be null, and Log rejects a null message, so it is turned
                // into text first.
                Log.i("STAR_READ", String.valueOf(responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("STAR_READ", responseString);
            }
        });
    }

    private void requestData(final boolean isLoadMore) {
        // A refresh starts again from page 1.
        if (!isLoadMore) pageBean.setPage(1);
        RequestParams params = new RequestParams();
        // Only the page number is sent; unlike the friends list, no page size is given.
        params.put("page", pageBean.getPage());
        AppApi.getStarMatchList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<CpStarBottle>> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<CpStarBottle>>>() {});
                    // A non-zero code shows the server's message and leaves the counter alone, so
                    // the same page is asked for again.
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
                // Runs after success or failure, so whichever spinner started this request stops.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * The pair of star ids that names one match; the chat and delete requests both start from it,
     * so they name the match the same way.
     */
    private RequestParams starParams(CpStarBottle match) {
        RequestParams params = new RequestParams();
        params.put("user_star_id", match.getUser_star_id());
        params.put("another_star_id", match.getAnother_star_id());
        return params;
    }

    /**
     * Adds the other user's id and scene 20 on top of the pair's star ids.
     */
    private void writeStarChat(CpStarBottle match) {
        RequestParams params = starParams(match);
        params.put("to_uid", match.getAnother_user().getId());
        params.put("scene_id", 20);
        AppApi.writeStarChat(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // As on the friends list, the parsed reply goes on without a code check.
                    ChatActivity.openJoined(mContext, JSON.parseObject(responseString, new TypeReference<ResultBean<JoinBottle>>() {}));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * The match object is kept so the success callback can remove that same row.
     */
    private void deleteStarHistory(final CpStarBottle match) {
        AppApi.deleteStarHistory(starParams(match), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    // On a non-zero code the row stays and the server's message is shown.
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The row leaves the list only after the server accepts the delete.
                    mAdapter.remove(match);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
