/*
 * Lists chat-script lines fetched once in initData into an adapter created in initWidget, so
 * initWidget must run first. A tapped row hands its text to the listener given through
 * setOnOperationListener. Rows tapped before a listener is set do nothing. A failed or unreadable
 * response only shows a toast, and the list stays as it was.
 */
package com.elvelia.bottle.biz.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.SearchActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * Chat-script page of the chat keyboard: a tapped script line is sent through the listener; the
 * search entry leads to the full script search.
 */
public class TalkFragment extends SupportFragment {

    /**
     * Host that receives the tapped script text; it may be null.
     */
    private OnOperationListener listener;
    private MsAdapter<BasicEntity> mAdapter;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.chat_fragment_talk, null);
    }

    @Override
    protected void initWidget(View root) {
        ListView listView = root.findViewById(R.id.listView);
        // Starts empty; rows appear only after the server reply is applied.
        mAdapter = new MsAdapter<BasicEntity>(new ArrayList<>(), R.layout.chat_fragment_star_item) {
            @Override
            public void bindView(ViewHolder holder, BasicEntity obj) {
                holder.setText(R.id.talkMessage, obj.getContent());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The row's content goes to the host unchanged; with no listener the tap is ignored.
            if (listener != null) listener.sendTalkMessage(mAdapter.getItem(position).getContent());
        });
        // Opens the separate search screen; nothing comes back from it to this page.
        root.findViewById(R.id.searchTalk).setOnClickListener(v -> startActivity(new Intent(mContext, SearchActivity.class)));
    }

    @Override
    protected void initData() {
        AppApi.getTalkMessageList(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The reply can arrive after the fragment has lost its context, so the toast is
                // skipped in that case.
                if (mContext != null) Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<BasicEntity>> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {});
                    // Any non-zero code leaves the list as it is, without a message.
                    if (result.getCode() == 0) mAdapter.setmData(result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are reported through the same toast as a network failure.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Can be replaced at any time; the next tap uses the newest value.
     */
    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }
}
