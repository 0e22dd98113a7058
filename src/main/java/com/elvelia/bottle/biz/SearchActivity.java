/*
 * Runs a keyword search over talk lists. Submitting a query, typed or tapped from history, trims
 * it, hides the history panel, shows the swipe list, requests page 1 through AppApi.getTalkList
 * and records the query in a history kept in preferences. Pull-to-refresh requests page 1 again
 * and replaces the list; load-more requests the next page and appends it. All these callbacks
 * share pageBean, mSearchText and the adapter's data, so every page request uses the last
 * submitted keyword. Each talk item draws one row per chat line, and tapping a row copies its text
 * to the clipboard.
 */
package com.elvelia.bottle.biz;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.R;
import com.elvelia.bottle.Setting;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.ChatItem;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.TalkItem;
import com.elvelia.bottle.biz.bean.TalkList;
import com.elvelia.bottle.biz.widget.HuashuChatItem;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.utils.ToolUtils;
import com.elvelia.bottle.widget.SwipeRefreshView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    /**
     * Activity context kept for the anonymous listeners, toasts and dialogs below.
     */
    private Context mContext;

    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshView swipeRefreshView;

    @BindView(R.id.view_searcher)
    SearchView mViewSearch;

    @BindView(R.id.history)
    View historyView;
    @BindView(R.id.history_list_view)
    ListView historyListView;

    @BindView(R.id.deleteHistory)
    ImageView deleteHistory;

    @BindView(R.id.btnClear)
    TextView btnClear;

    private MsAdapter mHistoryAdapter;
    /**
     * History shown in the history panel, read from preferences once when the screen is set up.
     */
    private ArrayList<String> history;

    private MsAdapter mAdapter;
    /**
     * Holds the most recently received page; the adapter starts with this empty list.
     */
    private ArrayList<TalkItem> talkList = new ArrayList<>();

    /**
     * Number of the next page to request. It is reset to 1 for a fresh search or refresh and
     * advanced after each successful response.
     */
    private PageBean pageBean = new PageBean();
    /**
     * Trimmed keyword from the last submit, sent with every page request, including refresh and
     * load-more.
     */
    private String mSearchText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        // Binding must follow setContentView, because the views are looked up in the window's
        // content.
        ButterKnife.bind(this);
        // The HTTP client is initialized before the setup calls register listeners that can start
        // requests.
        ApiHttpClient.init(this);

        // History setup shows the history panel first, so the result list stays hidden until a
        // search is submitted.
        setupHistoryListView();
        setupListView();


        setupSearchView();
    }

    /**
     * The two panels are exclusive: exactly one of the history panel and the swipe list is
     * visible.
     */
    public void toggleHistoryView(Boolean showHistory) {
        if (showHistory) {
            historyView.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.GONE);
        } else {
            historyView.setVisibility(View.GONE);
            swipeRefreshView.setVisibility(View.VISIBLE);
        }
    }

    public void setupHistoryListView() {
        toggleHistoryView(true);
        String search_history = (String) SPUtil.get(this, "search_history", "");
        history = ToolUtils.stringToList(search_history);

        mHistoryAdapter = new MsAdapter<String>(history, R.layout.huashu_history_item) {
            @Override
            public void bindView(ViewHolder holder, String item) {
                holder.setText(R.id.historyItem, item);
            }
        };
        historyListView.setAdapter(mHistoryAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing true submits the query, so a tap follows the same path as a typed
                // search, through onQueryTextSubmit.
                mViewSearch.setQuery(history.get(position), true);
            }
        });
        deleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the stored history string and the list the adapter was built with,
                // then redraws the history list.
                SPUtil.put(mContext, "search_history", "");
                history.clear();
                mHistoryAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setupSearchView() {
        mViewSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mViewSearch.clearFocus();
                // Returning true from doSearch tells the SearchView the submit was handled, so it
                // takes no default action.
                return doSearch(query);
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to the SearchView; a search starts only on
                // submit.
                return false;
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button closes the screen rather than emptying the query.
                finish();
            }
        });
    }


    public void setupListView() {
        mAdapter = new MsAdapter<TalkItem>(talkList, R.layout.huashu_detail_item) {
            @Override
            public void bindView(ViewHolder holder, TalkItem item) {
                // Item views are reused, so the previous item's chat rows are removed before this
                // item's rows are added; without this, rows would pile up. The cast requires the
                // item layout's root to be a LinearLayout.
                LinearLayout itemView = (LinearLayout) holder.getItemView();
                itemView.removeAllViews();

                for(ChatItem chatItem: item.getChats()) {
                    final HuashuChatItem chatView = new HuashuChatItem(mContext);
                    // ans_sex picks the icon: "0" uses the talk drawable, "1" the man icon, and
                    // any other value the woman icon.
                    if (chatItem.getAns_sex().equals("0")) {
                        chatView.init(R.drawable.talk, chatItem.getContent());
                    } else if(chatItem.getAns_sex().equals("1")) {
                        chatView.init(R.drawable.ic_man, chatItem.getContent());
                    }else{
                        chatView.init(R.drawable.ic_woman, chatItem.getContent());
                    }

                    itemView.addView(chatView);

                    chatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the text back from the row's contentText view, so the copied
                            // text is exactly what the row displays.
                            TextView contentView = (TextView) chatView.findViewById(R.id.contentText);
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // The clip replaces the current primary clipboard content, and the
                            // toast repeats the copied text.
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", contentView.getText()));

                            Toast.makeText(mContext, "已复制: " + contentView.getText(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        listView.setAdapter(mAdapter);

        swipeRefreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light);

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes false, which restarts at page 1 and replaces the list.
                requestData(false);
            }
        });

        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more passes true, which requests the current page number and appends the
                // result.
                requestData(true);
            }
        });
    }

    public void requestData(final Boolean isLoadMore) {
        // Example: a new search sets page 1 and success moves it to 2; a load-more then requests
        // page 2 and leaves 3; a refresh goes back to 1.
        if (!isLoadMore) pageBean.setPage(1);
        RequestParams params = new RequestParams();
        params.put("page", pageBean.getPage());
        params.put("keyword", mSearchText);

        AppApi.getTalkList(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                // onFinish runs after success or failure and turns off whichever indicator this
                // request started, so the spinner does not stay on.
                if (isLoadMore) swipeRefreshView.setLoading(false);
                else
                    swipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    ResultBean<TalkList> resultBean = JSON.parseObject(content, new TypeReference<ResultBean<TalkList>>() {
                    });
                    int code = resultBean.getCode();
                    // When the result code equals Setting.accountActivatedFail, the membership
                    // dialog is shown and the list and page number are left unchanged.
                    if(Setting.accountActivatedFail.equals(code)){
                        showPayDialog();
                        return;
                    }
                    TalkList huashuList = resultBean.getData();

                    // The field is replaced by the received page. On load-more that page is
                    // appended to the adapter's data; otherwise it becomes the adapter's data.
                    talkList = huashuList.getList();
                    if (isLoadMore) mAdapter.getmData().addAll(talkList);
                    else mAdapter.setmData(talkList);
                    // The page advances only after the data is applied, so a failed request leaves
                    // the same page for the next load-more.
                    pageBean.setPage(pageBean.getPage() + 1);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(statusCode, headers, content, ex);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean doSearch(String s) {
        // Trimming makes " abc " and "abc" the same keyword for both the request and the history.
        mSearchText = s.trim();
        toggleHistoryView(false);
        // The spinner is turned on by hand because a swipe did not start this request; onFinish
        // turns it off.
        swipeRefreshView.setRefreshing(true);
        requestData(false);
        // Saving updates only the stored string; the history field loaded in setupHistoryListView
        // is not changed here.
        saveHistory();
        return true;
    }

    /**
     * 保存搜索历史
     */
    private void saveHistory() {
        // Nothing is stored until a search has set the keyword.
        if (mSearchText == null) return;
        String temp = (String) SPUtil.get(this, "search_history", "");
        ArrayList<String> history = ToolUtils.stringToList(temp);
        // A query already in the history is left where it is rather than moved to the front.
        if (history.contains(mSearchText)) return;
        // The newest entry goes first and the list is capped at ten. Example: with h1..h10 stored,
        // searching q gives q,h1..h10 (11 items), and removing the tail sublist leaves q,h1..h9.
        history.add(0, mSearchText);
        if (history.size() > 10) {
            history.removeAll(history.subList(10, history.size()));
        }
        SPUtil.put(this, "search_history", ToolUtils.listToString(history));
    }

    public void showPayDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("成为会员");
        builder.setIcon(R.mipmap.ic_launcher_round);
        builder.setMessage("会员解锁查看全部话术功能, 后续增值服务不收取任何费用");
        // Not cancelable, so back or an outside tap does not close it; the user must press one of
        // the two buttons, and both only dismiss the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("成为会员",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
