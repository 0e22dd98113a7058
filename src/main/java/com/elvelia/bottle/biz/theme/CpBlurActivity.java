/*
 * Shows a paged grid of user cards loaded from AppApi.getThemeBlurList, with pull-to-refresh and
 * load-more both going through requestData. onCreate sets the content view and binds views before
 * initWidget installs the listeners and the adapter. initData then requests page 1; this order
 * matters because requestData writes into mAdapter and stops the refreshLayout spinners. Each
 * response with code 0 replaces or extends the adapter's list and advances the shared page
 * counter. Tapping a card opens GuanPeiProfileActivity with that user's id.
 */
package com.elvelia.bottle.biz.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.elvelia.bottle.biz.bean.CpThemeBlurItem;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.guanpei.GuanPeiProfileActivity;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class CpBlurActivity extends BasicActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.gridView)
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_blur);
        setTitle("答题解锁");
        // The layout must already be set, because binding searches the window's decor view for
        // refreshLayout and gridView.
        ButterKnife.bind(this);

        initWidget();
        initData();
    }

    private MsAdapter mAdapter;
    /**
     * The next page to request. Refresh and load-more share it through requestData.
     */
    private PageBean pageBean = new PageBean();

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


        // Each grid cell is bound from one entry of the adapter's list, cast as UserInfo. The list
        // starts empty until the first response arrives.
        mAdapter = new MsAdapter<UserInfo>(new ArrayList<UserInfo>(),R.layout.guanpei_user_item) {
            @Override
            public void bindView(ViewHolder holder, UserInfo obj) {
                View itemView = holder.getItemView();

                BadgeLinearLayoutList badgeLayout = (BadgeLinearLayoutList) holder.getView(R.id.badgeLayout);
                badgeLayout.setLayoutParams(1, 22, 22, false);
                ArrayList<String> authList = new ArrayList<String>();
                // Collects the src of each badge entry, in order, as the data for the badge row.
                for (BasicEntity tagItem : obj.getBadge_auth_list()) {
                    authList.add(tagItem.getSrc());
                }
                badgeLayout.setData(authList);

                // Uses the cp avatar unless it is an empty string, in which case the ordinary
                // avatar is loaded. The gray placeholder shows while Glide loads the image.
                String avatarUrl = obj.getCp_avatar().isEmpty() ? obj.getAvatar(): obj.getCp_avatar();

                Glide.with(mContext).load(avatarUrl)
                        .placeholder(R.color.colorImageGray)
                        .centerCrop()
                        .into((ImageView)holder.getView(R.id.userAvatar))
                        ;

                holder.setText(R.id.userName, obj.getName());

                holder.setText(R.id.updateTime, StringUtils.formatSomeAgo(obj.getUpdate_time(), 3));

                // Age, height and weight names are joined with single spaces, so the values "A",
                // "H" and "W" show as "A H W".
                holder.setText(R.id.userInfoText, obj.getAgeName()+" "+obj.getHeightName()+" "+obj.getWeightName());

                // Splits on single whitespace characters and shows the second token with every 省
                // and 市 removed. For example, "中国 广东省 深圳市" shows "广东". With fewer than two tokens
                // the location text is cleared.
                String[] textArray = obj.getLive_position().split("[\\s]");
                if (textArray.length > 1) {
                    holder.setText(R.id.userLocation,textArray[1].replaceAll("[省市]", ""));
                } else {
                    holder.setText(R.id.userLocation, "");
                }
                holder.setText(R.id.marryText, obj.getMarry_type_tag());
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, so the click resolves to the
                // same entry that bound the tapped cell.
                UserInfo userInfo = (UserInfo) mAdapter.getmData().get(position);
                Intent intent = new Intent(mContext, GuanPeiProfileActivity.class);
                intent.putExtra("uid", userInfo.getId());
                startActivity(intent);
            }
        });
    }

    public void initData() {
        requestData(false);
    }

    /**
     * A refresh (isLoadMore false) first resets pageBean to 1. A load-more sends whatever page the
     * last successful response left. The page number is the only parameter sent.
     */
    public void requestData(final Boolean isLoadMore) {
        if(!isLoadMore) {
            pageBean.setPage(1);
        }
        RequestParams params = new RequestParams();
        params.put("page", pageBean.getPage());

        AppApi.getThemeBlurList(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the spinner stops whichever
                // gesture started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<CpThemeBlurItem>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<CpThemeBlurItem>>>(){});
                    // A non-zero result code ends handling with no toast, and it leaves both the
                    // list and the page counter unchanged.
                    if (resultBean.getCode() != 0) {
                        return;
                    }
                    ArrayList<CpThemeBlurItem> newList = resultBean.getData().getList();
                    // Load-more appends after the items already shown. A refresh replaces them
                    // all.
                    if(isLoadMore) {
                        mAdapter.addmData(newList);
                    } else {
                        mAdapter.setmData(newList);
                    }
                    // The page advances after any code-0 response, even one with an empty list.
                    // For example, a refresh loads page 1, and the next load-more then asks for
                    // page 2.
                    pageBean.setPage(pageBean.getPage()+1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including a missing data object, fall through to onFailure and
                    // show the short network-error toast.
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
