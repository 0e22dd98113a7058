/*
 * A FrameLayout that inflates a list layout and shows a paged list of users, drawing each row from
 * a UserInfo with avatar, sex icon, optional blur, an unread dot and visit counters. Tapping a row
 * opens that user's page unless the row is blurred. requestData and getUserVisit fill the same
 * adapter and share one PageBean page counter. A call with loadMore false resets the page to 1 and
 * replaces the rows, while loadMore true appends, and each successful page moves the counter on.
 * When any request finishes, the optional RefreshLayout given through setRefreshLayout has both of
 * its indicators stopped, and getUserVisit also reports the total count to the OnRequestCallBack.
 */
package com.elvelia.bottle.biz.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.BlurTransformation;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class BasicFriendListView extends FrameLayout {
    ListView listView;
    private Context mContext;
    private MsAdapter mAdapter;
    /**
     * Page counter shared by both request methods: a fresh load resets it to 1, and only a
     * successful response increments it, so after a success it holds the next page to ask for.
     */
    private PageBean pageBean = new PageBean();
    /**
     * Optional; while it is null, dismissRefreshLayout does nothing.
     */
    private RefreshLayout refreshLayout;

    /**
     * Only getUserVisit calls this listener, and only its onSuccess, after a page has been
     * applied.
     */
    public OnRequestCallBack onRequestCallBack;
    private App app;

    public BasicFriendListView(Context context) {
        super(context);
        init();
    }

    public BasicFriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasicFriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this. The layout is inflated and attached to this view first,
     * because list_view must exist before initWidget sets the adapter and click listener on it.
     */
    public void init() {
        mContext = getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.friends_fragment_list, this, true);
        listView = findViewById(R.id.list_view);
        initWidget();
    }

    protected void initWidget() {
        // The adapter starts with an empty list. Rows only appear when requestData or getUserVisit
        // passes data through setmData or addmData.
        mAdapter = new MsAdapter<UserInfo>(new ArrayList<UserInfo>(), R.layout.friends_fragment_list_item) {
            @Override
            public void bindView(ViewHolder holder, UserInfo userInfo) {
                ImageView avatar = (ImageView) holder.getView(R.id.avatar);
                ImageView sexIcon = (ImageView) holder.getView(R.id.sexIcon);
                ImageView blurNameImage = (ImageView) holder.getView(R.id.blurNameImage);
                ImageView newImageNotice = (ImageView) holder.getView(R.id.newImageNotice);
                TextView username = (TextView) holder.getView(R.id.username);
                TextView updateTime = (TextView) holder.getView(R.id.updateTime);
                TextView count = (TextView) holder.getView(R.id.count);
                TextView rankCount = (TextView) holder.getView(R.id.rankCount);
                // Each bind first hides the time, both counters and the unread dot, so a row shows
                // only the fields this user actually has.
                updateTime.setVisibility(View.GONE);
                count.setVisibility(View.GONE);
                rankCount.setVisibility(View.GONE);
                newImageNotice.setVisibility(View.GONE);
                // The unread dot needs both conditions: new_unread_flag true and read_flag exactly
                // "0"; any other read_flag keeps it hidden.
                if (userInfo.getNew_unread_flag()) {
                    if (userInfo.getRead_flag().equals("0")) {
                        newImageNotice.setVisibility(View.VISIBLE);
                    }
                }
                // A blurred user gets a heavily blurred avatar, and the name text is swapped for a
                // fixed image loaded from a URL.
                if (userInfo.getBlur_flag()) {
                    Glide.with(mContext).load(userInfo.getAvatar()).apply(RequestOptions.bitmapTransform(new BlurTransformation(40, 1))).placeholder(R.color.colorImageGray).into(avatar);
                    blurNameImage.setVisibility(View.VISIBLE);
                    username.setVisibility(View.GONE);
                    String str = "https://assets.example/basic/blur_line_text.jpg";
                    Glide.with(mContext).load(str).placeholder(R.color.colorImageGray).into(blurNameImage);
                } else {
                    // If the avatar fails to load, sex "1" falls back to the man avatar and any
                    // other value to the woman avatar. The sex icon below is chosen separately
                    // through isMan.
                    Glide.with(mContext).load(userInfo.getAvatar()).placeholder(R.color.colorImageGray).error(userInfo.getSex().equals("1") ? R.drawable.man_avatar : R.drawable.woman_avatar).into(avatar);
                    blurNameImage.setVisibility(View.GONE);
                    username.setVisibility(View.VISIBLE);
                    username.setText(userInfo.getName());
                }
                if (userInfo.isMan()) {
                    Glide.with(mContext).load(R.drawable.ic_man).placeholder(R.color.colorImageGray).into(sexIcon);
                } else {
                    Glide.with(mContext).load(R.drawable.ic_woman).placeholder(R.color.colorImageGray).into(sexIcon);
                }
                holder.setText(R.id.content, userInfo.getConstellation());

                // A non-empty update time shows the relative time and also makes count visible
                // with empty text. The visit_count block can then overwrite that text; for
                // example, update_time set and visit_count "3" ends with count showing "3次".
                if (!userInfo.getUpdate_time().isEmpty()) {
                    updateTime.setVisibility(View.VISIBLE);
                    updateTime.setText(StringUtils.formatSomeAgo(userInfo.getUpdate_time(), 7));
                    count.setVisibility(View.VISIBLE);
                    String str = "";
                    count.setText(str);
                }
                // visit_count fills the same count view as above, so when it is present it wins
                // over the empty text set there.
                if (!userInfo.getVisit_count().isEmpty()) {
                    count.setVisibility(View.VISIBLE);
                    String str = String.format("%s次", userInfo.getVisit_count());
                    count.setText(str);
                }
                // The total visit count goes to its own rankCount view, independent of the two
                // blocks above.
                if (!userInfo.getVisit_total_count().isEmpty()) {
                    rankCount.setVisibility(View.VISIBLE);
                    String str = String.format("%s次", userInfo.getVisit_total_count());
                    rankCount.setText(str);
                }
            }
        };

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, UserPageActivity.class);
                UserInfo userInfo = (UserInfo) mAdapter.getmData().get(i);
                // Taps on blurred rows are ignored, so the user page never opens for them.
                if (userInfo.getBlur_flag()) {
                    return;
                }
                intent.putExtra("uid", userInfo.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * With loadMore false this starts at page 1 and replaces the rows; with true it asks for the
     * current page and appends. For example, a fresh load asks for page 1 and on success the
     * counter becomes 2, so the next load-more asks for page 2. The page size is fixed at 10.
     */
    public void requestData(final Boolean loadMore, RequestParams params) {
        if (!loadMore) {
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());
        params.put("page_size", "10");

        AppApi.getMyFriendList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Reached both on transport errors and from the catch in onSuccess below, so every
                // failure shows the same network toast.
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<UserInfo>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<UserInfo>>>() {
                    });
                    // A non-zero server code shows the server's message and leaves both the list
                    // and the page counter unchanged.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ResultList<UserInfo> result_list = resultBean.getData();
                    ArrayList<UserInfo> newdata = result_list.getList();
                    if (loadMore) {
                        mAdapter.addmData(newdata);
                    } else {
                        mAdapter.setmData(newdata);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                dismissRefreshLayout();
            }
        });

    }

    /**
     * Uses the same paging and row handling as requestData against the visit endpoint. On success
     * it additionally passes the server's total_count to the callback.
     */
    public void getUserVisit(final Boolean loadMore, RequestParams params) {
        if (!loadMore) {
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());
        params.put("page_size", "10");
        AppApi.getUserVisit(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<UserInfo>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<UserInfo>>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<UserInfo> newdata = resultBean.getData().getList();
                    if (loadMore) {
                        mAdapter.addmData(newdata);
                    } else {
                        mAdapter.setmData(newdata);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);
                    // The callback fires only after the rows and page counter have been updated,
                    // and only when a listener is set.
                    if (onRequestCallBack != null) {
                        onRequestCallBack.onSuccess(resultBean.getData().getTotal_count());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                dismissRefreshLayout();
            }
        });
    }

    /**
     * Both indicators are stopped because this view does not track whether a pull-to-refresh or a
     * load-more started the request.
     */
    public void dismissRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    public void setRefreshLayout(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }


    public void setOnRequestCallBack(OnRequestCallBack onRequestCallBack) {
        this.onRequestCallBack = onRequestCallBack;
    }

    /**
     * getUserVisit reports the total count through onSuccess as the server's string.
     */
    public interface OnRequestCallBack {
        void onSuccess(String total_count);

        void onFail(String message);
    }
}
