/*
 * Shows a scrollable list of wish bottles in three modes and runs the network calls behind it. A
 * list method (own wishes, claimed wishes or matched wishes) posts the current page from the
 * shared pageBean and parses the JSON reply. It then replaces or appends the adapter's rows and
 * advances the page, and each list request's onFinish closes the attached refresh layout. The type
 * field, set by the first two list methods or by setType, decides at bind time how each row looks
 * and what its button does: delete, open chat, or claim. Claiming reloads the match list and then
 * opens the chat dialog, whose confirm button asks the server for a chat before launching
 * ChatActivity.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.CpBottle;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * FrameLayout that inflates its own list layout; rows appear only after a host calls one of the
 * list methods, and setRefreshLayout is needed if pull gestures should be closed when a request
 * ends.
 */
public class BasicBottleView extends FrameLayout {

    ListView listView;
    private Context mContext;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;

    private MsAdapter mAdapter;
    private StatusDialogManager mManager;
    /**
     * Page cursor shared by all three list methods: reset to 1 on a refresh, sent as the "page"
     * parameter, and advanced by one only after a code 0 reply has been applied to the adapter.
     */
    private PageBean pageBean = new PageBean();
    public OnRequestCallBack onRequestCallBack;
    /**
     * Row backgrounds for the match mode: rows 0 to 5 take these in order, and later rows pick one
     * at random.
     */
    private String[] colorList = new String[]{"#ee6b94", "#52d598", "#6ba8e5", "#ee6991", "#d157f7", "#edc252"};
    /**
     * Row mode read in bindViewPosition: "self" and "get" select the delete and chat branches, and
     * any other value selects the claim branch. It must stay non-null because it is compared
     * through type.equals.
     */
    private String type = "";

    public BasicBottleView(@NonNull Context context) {
        super(context);
        init();
    }

    public BasicBottleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasicBottleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Needed before getMatchBottleList, which leaves type as it is; without it the field keeps
     * whatever an earlier list call set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Called from every constructor. Inflating with attachToRoot true puts the layout inside this
     * view, so findViewById can locate list_view. initWidget must run after that because it sets
     * the adapter on listView.
     */
    public void init() {
        mContext = getContext();

        LayoutInflater.from(getContext()).inflate(R.layout.wishbottle_list_view, this, true);

        listView = (ListView) findViewById(R.id.list_view);

        initWidget();
    }

    protected void initWidget() {
        // Status dialog used for the delete and recommendation messages and one chat error code; 3
        // * 600 gives a duration of 1800.
        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true)
                .duration(3 * 600)
                .create();

        // The adapter starts empty; rows come only from setmData or addmData in the list methods,
        // and deleteUserBottle removes them.
        mAdapter = new MsAdapter<CpBottle>(new ArrayList<>(), R.layout.wishbottle_item) {

            @Override
            public void bindView(ViewHolder holder, CpBottle obj) {

            }

            @Override
            public void bindViewPosition(ViewHolder holder, final CpBottle obj, final int position) {
                View itemView = holder.getItemView();
                ImageView avatar = (ImageView) holder.getView(R.id.avatar);
                TextView tv_username = (TextView) holder.getView(R.id.tv_username);
                TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                View itemBtn = holder.getView(R.id.actionBtn);

                // Circular-cropped avatar with a gray placeholder shown until the image loads.
                Glide.with(mContext)
                        .load(obj.getUser().getAvatar())
                        .placeholder(R.color.colorImageGray)
                        .circleCrop()
                        .into(avatar);
                tv_username.setText(obj.getUser().getName());
                holder.setText(R.id.tv_createTime, StringUtils.formatSomeAgo(obj.getCreate_time(), 3));
                tv_content.setText(obj.getContent());

                // Own-wish rows get a fixed yellow background and a delete button.
                if (type.equals("self")) {
                    holder.setText(R.id.actionText, "删除心愿");
                    itemView.setBackgroundColor(Color.parseColor("#fed663"));
                    itemBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row with this bottle id is removed once the server confirms
                            // the delete.
                            deleteUserBottle(obj.getId(), position);
                        }
                    });

                } else if (type.equals("get")) {
                    // Claimed-wish rows get a fixed blue background and a claimed label, and the
                    // button opens the chat dialog with the wish owner's id.
                    itemView.setBackgroundColor(Color.parseColor("#73d5f7"));
                    holder.setText(R.id.actionText, "已领取");
                    itemBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startChat(obj.getUser().getId());
                        }
                    });
                } else {
                    // Matched rows show the claimed label when getHas_get is true and the
                    // offer-to-help label otherwise. The click listener is set either way, so a
                    // taken wish still sends a claim request.
                    if (obj.getHas_get()) {
                        holder.setText(R.id.actionText, "已领取");
                    } else {
                        holder.setText(R.id.actionText, "帮Ta实现");
                    }
                    // Example: position 2 uses #6ba8e5. Position 9 is past the six entries, so
                    // Math.random() * 6 truncated gives an index from 0 to 5, and the color can
                    // differ each time the row is rebound.
                    if (position < colorList.length) {
                        itemView.setBackgroundColor(Color.parseColor(colorList[position]));
                    } else {
                        itemView.setBackgroundColor(Color.parseColor(colorList[(int) (Math.random() * colorList.length)]));
                    }
                    itemBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Claims by getBottle_id rather than the getId used by the delete
                            // branch, and passes the owner's id for the follow-up chat.
                            writeUserBottleAction(obj.getBottle_id(), obj.getUser().getId());
                        }
                    });
                }
            }
        };
        listView.setAdapter(mAdapter);
    }

    // 获取列表--我的心愿
    public void getUserBottleList(Boolean isLoadMore, RequestParams params) {
        // Switching mode before the request means rows rendered after the reply use the delete
        // branch.
        type = "self";

        // A refresh restarts at page 1, while a load-more reuses the page left by the last
        // successful reply. Example: a refresh sends page 1 and leaves page 2, so the next
        // load-more asks for page 2.
        if (!isLoadMore) {
            pageBean.setPage(1);  // 刷新
        }
        // The caller's params object gains the page key, and any other keys it carries are sent
        // with it.
        params.put("page", pageBean.getPage());

        AppApi.getUserBottleList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<CpBottle>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<CpBottle>>>() {
                    });

                    // A non-zero code ends silently: no rows change and the page is not advanced,
                    // but onFinish still closes the refresh gestures.
                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    ArrayList<CpBottle> results = resultBean.getData().getList();

                    if (isLoadMore) {
                        // Load-more appends; a refresh replaces the whole list.
                        mAdapter.addmData(results);
                    } else {
                        mAdapter.setmData(results);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);  // 上拉加载
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or data errors fall back to the same network-error toast as a failed
                    // request.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure alike, so the pull indicators stop either way.
                dismissRefreshLayout();
            }
        });
    }

    // 获取列表--我领取的心愿
    public void getUserActionBottleList(Boolean isLoadMore, RequestParams params) {
        // Same flow as getUserBottleList but against the claimed-wishes endpoint; rows rendered
        // afterwards use the chat branch.
        type = "get";

        if (!isLoadMore) {
            pageBean.setPage(1);  // 刷新
        }
        params.put("page", pageBean.getPage());

        AppApi.getUserActionBottleList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<CpBottle>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<CpBottle>>>() {
                    });

                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    ArrayList<CpBottle> results = resultBean.getData().getList();

                    if (isLoadMore) {
                        mAdapter.addmData(results);
                    } else {
                        mAdapter.setmData(results);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);  // 上拉加载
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

    // 获取匹配列表
    public void getMatchBottleList(Boolean isLoadMore, RequestParams params) {
        // Does not touch type, so call setType first to choose the row branch; otherwise rows
        // follow the last mode set.
        if (!isLoadMore) {
            pageBean.setPage(1);  // 刷新
        }
        params.put("page", pageBean.getPage());

        AppApi.getMatchBottleList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // This reply carries a bare array under data, unlike the paged list wrapper
                    // used by the other two endpoints.
                    ResultBean<ArrayList<CpBottle>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<CpBottle>>>() {
                    });

                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    ArrayList<CpBottle> results = resultBean.getData();
                    // Checked before the new rows are applied, so the recommendation count shows
                    // only when the list was empty beforehand, for example on first load, and not
                    // on a typical load-more.
                    if (mAdapter.getmData().size() == 0) {
                        mManager.success("为你推荐" + results.size() + "个心愿");
                    }

                    if (isLoadMore) {
                        mAdapter.addmData(results);
                    } else {
                        mAdapter.setmData(results);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);  // 上拉加载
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

    // 领取心愿
    private void writeUserBottleAction(String bottle_id, final String user_id) {
        // Only the bottle id is sent; user_id is kept for the chat dialog that follows a
        // successful claim.
        RequestParams params = new RequestParams();
        params.put("bottle_id", bottle_id);

        AppApi.writeUserBottleAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });

                    if (resultBean.getCode() != 0) {
                        // Server refusals show the server's own message rather than the generic
                        // network text.
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Reloads matches from page 1 with fresh params, so extra keys the original
                    // match request carried are not resent, and then opens the chat dialog.
                    getMatchBottleList(false, new RequestParams());
                    startChat(user_id);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    // 删除心愿
    private void deleteUserBottle(String bottle_id, final int position) {
        RequestParams params = new RequestParams();
        params.put("bottle_id", bottle_id);

        AppApi.deleteUserBottle(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    mManager.success("删除成功");
                    // Linear search by id: only the first match is removed, and if the row is
                    // already gone nothing changes.
                    for (int i = 0; i < mAdapter.getmData().size(); i++) {
                        CpBottle bottle = (CpBottle) mAdapter.getmData().get(i);
                        if (bottle_id.equals(bottle.getId())) {
                            mAdapter.remove(i);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    // 开始CP
    public void startChat(final String user_id) {
        // Non-cancelable dialog: only the start-chat or cancel button closes it, and cancel sends
        // nothing.
        new AlertDialog.Builder(mContext)
                .setMessage("已领取该心愿，每个心愿都值得被实现，稍做准备一下，帮Ta实现吧")
                .setCancelable(false)
                .setPositiveButton("开始聊天", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Asks the server to open a chat with the wish owner; scene_id is always
                        // sent as 3.
                        RequestParams params = new RequestParams();
                        params.put("to_uid", user_id);
                        params.put("scene_id", 3);
                        AppApi.writeCpChat(params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    ResultBean<JoinBottle> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<JoinBottle>>() {
                                    });

                                    // Codes are tested in order: 10000 opens VipActivity, 10002
                                    // shows the status error dialog, any other non-zero code shows
                                    // a toast, and only 0 reaches ChatActivity.
                                    if (resultBean.getCode() == 10000) {  // 开启VIP
                                        Intent it = new Intent(mContext, VipActivity.class);
                                        // index is passed as the string "0" and charge_index as
                                        // the int 2, so the receiver must read them with matching
                                        // types.
                                        it.putExtra("index", "0");
                                        it.putExtra("charge_index", 2);
                                        mContext.startActivity(it);
                                        return;
                                    } else if (resultBean.getCode() == 10002) {
                                        mManager.error(resultBean.getMsg());
                                        return;
                                    } else if (resultBean.getCode() != 0) {
                                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // 跳转到聊天窗口
                                    Intent intent = new Intent(mContext, ChatActivity.class);
                                    // All chat details come from the JoinBottle in the reply, not
                                    // from the list row.
                                    intent.putExtra("from_uid", resultBean.getData().getFrom_uid());
                                    intent.putExtra("to_uid", resultBean.getData().getTo_uid());
                                    intent.putExtra("chat_id", resultBean.getData().getChat_id());
                                    intent.putExtra("user_avatar", resultBean.getData().getUser_avatar());
                                    intent.putExtra("another_avatar", resultBean.getData().getAnother_avatar());
                                    intent.putExtra("another_name", resultBean.getData().getAnother_name());
                                    intent.putExtra("another_sex", resultBean.getData().getAnother_sex());

                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(statusCode, headers, responseString, e);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 关闭刷新
    public void dismissRefreshLayout() {
        // Null until setRefreshLayout is called, and then nothing happens. Both finish calls run
        // because the handler does not know whether a refresh or a load-more started the request.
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

    public interface OnRequestCallBack {
        void onSuccess(String type);

        void onFail(String type);
    }

}
