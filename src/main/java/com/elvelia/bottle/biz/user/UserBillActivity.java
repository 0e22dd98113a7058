/*
 * Shows the user's bill entries in a list with pull-to-refresh and load-more paging. Both gestures
 * call requestData, which shares one PageBean. A refresh resets it to page 1 and replaces the
 * adapter's data. Load-more keeps the current page and appends. Each successful response advances
 * the page by one, and onFinish stops the loading indicators after every request.
 */
package com.elvelia.bottle.biz.user;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.LiveBill;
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

public class UserBillActivity extends BasicActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.list_view)
    ListView listView;

    private MsAdapter mAdapter;
    private String type = "normal";
    /**
     * Holds the next page to request; only requestData reads or changes it.
     */
    private PageBean pageBean = new PageBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bill);
        ButterKnife.bind(this);
        setTitle("我的账单");
        initWidget();
        initData();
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
        // Each row shows the source text and the time. A bill_type of "-1" gets a minus sign in
        // green and any other value a plus sign in orange; for example, diamond "30" with type
        // "-1" shows "-30".
        mAdapter = new MsAdapter<LiveBill>(new ArrayList<LiveBill>(),R.layout.user_bill_item){
            @Override
            public void bindView(ViewHolder holder, LiveBill liveBill) {
                TextView username = (TextView) holder.getView(R.id.username);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView content = (TextView) holder.getView(R.id.content);
                username.setText(liveBill.getFrom_text());
                time.setText(liveBill.getCreate_time());
                if(liveBill.getBill_type().equals("-1")){
                    content.setText(String.format("-%s", liveBill.getDiamond()));
                    content.setTextColor(getResources().getColor(R.color.green));
                }else{
                    content.setText(String.format("+%s", liveBill.getDiamond()));
                    content.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        };
        listView.setAdapter(mAdapter);
    }

    public void initData(){
        requestData(false);
    }

    private void requestData(Boolean isLoadMore) {
        RequestParams params = new RequestParams();
        if(!isLoadMore){
            // A refresh always starts over at page 1, while load-more sends whatever page the last
            // success left.
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());
        AppApi.getUserBillList(
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext,R.string.error_network,Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<ResultList<LiveBill>> result = JSON.parseObject(
                                    responseString,
                                    new TypeReference<ResultBean<ResultList<LiveBill>>>() {});
                            // The list is read straight from the data without checking the code; a
                            // null data object throws here, and the catch shows the error toast.
                            ArrayList<LiveBill> list = result.getData().getList();
                            if(!isLoadMore){
                                mAdapter.setmData(list);
                            }else{
                                mAdapter.addmData(list);
                            }
                            // The page advances only on success, so after a failure the next
                            // load-more asks for the same page. For example, the first load sends
                            // 1 and leaves 2, load-more sends 2 and leaves 3, and a refresh sends
                            // 1 again. An empty list still advances the page.
                            pageBean.setPage(pageBean.getPage() + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Runs after every request, success or failure, so neither indicator stays
                        // active.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }
        );
    }
}
