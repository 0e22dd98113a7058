/*
 * Pages through a video list from AppApi.getVideoList, asking for twenty items per request and
 * keeping the next page number in pageBean. A refresh resets the page to 1 and replaces the
 * adapter's data, while a load-more appends to it. Each successful response that has items
 * advances the page by one and tells the adapter to redraw. Network failures and parse errors both
 * end in a long network-error toast.
 */
package com.elvelia.bottle.biz.showme;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.VideoItem;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

public class TopicFragment extends BaseFragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic_heart;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initWidget(View rootView) {

    }

    private VideoView currentVideoView;
    private ImageView currentPlayBtn;

    private MsAdapter mAdapter;
    /**
     * The page number the next request will send. It moves forward only after a response brings at
     * least one item.
     */
    private PageBean pageBean = new PageBean();
    private ArrayList<VideoItem> videoList = new ArrayList<>();

    public void requestData(final Boolean isLoadMore) {
        // A refresh starts over at page 1. A load-more keeps the page that the last non-empty
        // response advanced to.
        if (!isLoadMore) {
            pageBean.setPage(1);
        }

        RequestParams params = new RequestParams();
        params.put("page", pageBean.getPage());
        params.put("page_size", "20");

        AppApi.getVideoList(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<VideoItem>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<VideoItem>>>(){});
                    ArrayList<VideoItem> newList = resultBean.getData().getList();
                    // An empty page returns before the counter moves. The shown list stays as it
                    // was, and the next load-more asks for the same page again.
                    if (newList.size() <= 0) {
                        return;
                    }
                    // Load-more appends the new items after the current ones. A refresh swaps in
                    // the new list.
                    if(isLoadMore) {
                        mAdapter.getmData().addAll(newList);
                    } else {
                        mAdapter.setmData(newList);
                    }
                    // For example, after page 1 loads the counter becomes 2, so the next load-more
                    // requests page 2.
                    pageBean.setPage(pageBean.getPage()+1);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or shape error, such as JSON without the expected data, is routed
                    // to onFailure, so the user sees the same network-error toast.
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }
        });
    }
}
