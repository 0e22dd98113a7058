/*
 * Shows the current user's paired theme-task screen. On create it binds views, sets up the task
 * list adapter and click handlers, then fetches the task with getThemeTask. Each server call
 * (fetch, match, confirm step, dissolve, claim reward) posts through AppApi and parses a
 * ResultBean with fastjson. A nonzero code shows the server message as a toast, and a parse error
 * falls through to the same network-error toast as onFailure. The fetch result fills the shared
 * uid and task_index fields, which the row click handlers and the other calls read, and confirm,
 * dissolve and match each end by calling getThemeTask again to redraw from server state.
 */
package com.elvelia.bottle.biz.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.CpThemeTask;
import com.elvelia.bottle.biz.bean.CpThemeTaskItem;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.DressActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.ObservableScrollView;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class CpTaskActivity extends AppCompatActivity {
    private Context mContext;

    private App app;
    private UserInfo userInfo;

    /**
     * Stays empty until a partner is loaded. While empty, writeThemeTaskIndex and
     * deleteThemeTaskUser return silently and getThemeTaskReward only shows a toast. The
     * partner branch of getThemeTask assigns it, and the matching branch empties it again.
     */
    private String uid = "";
    /**
     * Index of the in-progress task row as last reported by the server; rows below it are ignored
     * on click and rows above it are locked. It starts at 0 and is only assigned in the partner
     * branch of getThemeTask, so after the partner is cleared it keeps its last value.
     */
    private Integer task_index = 0;

    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.header)
    View header;
    @BindView(R.id.backBtn)
    View backBtn;
    @BindView(R.id.rightText)
    View rightText;

    @BindView(R.id.matchBtn)
    View matchBtn;
    @BindView(R.id.taskProgress)
    TextView taskProgress;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.scrollView)
    ObservableScrollView scrollView;
    @BindView(R.id.userAvatar)
    ImageView userAvatar;
    @BindView(R.id.otherAvatar)
    ImageView otherAvatar;

    @BindView(R.id.userSVGAImageView)
    SVGAImageView userSVGAImageView;
    @BindView(R.id.anotherSVGAImageView)
    SVGAImageView anotherSVGAImageView;

    @BindView(R.id.placeHolderLayout)
    View placeHolderLayout;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.actionLayout)
    View actionLayout;

    /**
     * Status dialog used for the loading spinner while matching and for the short success and
     * failure popups from row clicks; initWidget builds it with a cancelable loading state and a
     * duration of 1800.
     */
    private StatusDialogManager mManager;
    /**
     * Adapter over CpThemeTaskItem rows; getThemeTask replaces its data with the payload list or
     * clears it when there is no partner.
     */
    private MsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, true, false, R.color.colorPrimary);

        setContentView(R.layout.activity_theme_task);
        mContext = this;
        ButterKnife.bind(this);
        app = (App) getApplication();
        userInfo = app.getUserInfo();
        initWidget();
        initData();
    }

    public void initWidget() {
        mManager = StatusDialogManager.with(this).enableLoadingCancel(true).duration(1800).create();

        // Pushes the header below the status bar by using the status bar height plus 3dp as top
        // padding.
        header.setPadding(0, StatusBarUtils.getStatusBarHeight(this) + DensityUtils.dp2px(mContext, 3), 0, 0);
        Glide.with(mContext).load(userInfo.getAvatar()).circleCrop().placeholder(R.color.colorImageGray).into(userAvatar);
        // Each row's status label is chosen in order: both hearts checked wins, else the row at
        // task_index is marked in progress, else it is marked not done. Example with task_index 2:
        // row 2 with only the user's heart lit shows in progress, row 3 shows not done, and row 1
        // shows finished only if both hearts are checked.
        mAdapter = new MsAdapter<CpThemeTaskItem>(new ArrayList<>(), R.layout.activity_theme_task_item) {
            @Override
            public void bindViewPosition(ViewHolder holder, CpThemeTaskItem obj, int position) {
                ImageView userLoveBtn = holder.getView(R.id.userLoveBtn);
                ImageView anotherLoveBtn = holder.getView(R.id.anotherLoveBtn);
                if (obj.getChecked() && obj.getAnother_checked()) {
                    holder.setText(R.id.statusText, "已完成");
                } else if (position == task_index) {
                    holder.setText(R.id.statusText, "进行中");
                } else {
                    holder.setText(R.id.statusText, "未完成");
                }
                // Each heart's selected state is set in both directions, so a recycled row view
                // never keeps the previous row's state.
                if (obj.getChecked()) {
                    userLoveBtn.setSelected(true);
                } else {
                    userLoveBtn.setSelected(false);
                }
                if (obj.getAnother_checked()) {
                    anotherLoveBtn.setSelected(true);
                } else {
                    anotherLoveBtn.setSelected(false);
                }
                holder.setText(R.id.content, obj.getContent());

                // Only the in-progress row sends a confirm: earlier rows return silently, later
                // rows show a failure popup. The request sends the field task_index, which equals
                // this row's position once both checks have passed.
                userLoveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position < task_index) {
                            return;
                        }
                        if (position > task_index) {
                            mManager.failedText("先完成进行中的任务再进行下一步");
                            mManager.failed();
                            return;
                        }
                        writeThemeTaskIndex();
                    }
                });
                // The partner's heart cannot be lit from this device; clicking it only warns while
                // the partner has not checked it, and does nothing once it is checked.
                anotherLoveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!obj.getAnother_checked()) {
                            mManager.failedText("该爱心需要对方确认点亮后进行下一步");
                            mManager.failed();
                            return;
                        }
                    }
                });
            }

            @Override
            public void bindView(ViewHolder holder, CpThemeTaskItem obj) {

            }
        };
        listView.setAdapter(mAdapter);

        // Pull-to-refresh reloads the task from the server; load more is switched off, and its
        // listener below is empty.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Dissolving the pair asks for confirmation first; the dialog cannot be cancelled by
        // tapping outside, and only the positive button calls deleteThemeTaskUser.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("解散cp")
                        .setMessage("解散后可重新参与匹配")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteThemeTaskUser();
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });
        matchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchThemeTaskUser();
            }
        });
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getThemeTaskReward();
            }
        });
        // The avatar frames depend only on userInfo, so they are set once here and not again on
        // refresh.
        setAvatarSvga();
    }

    public void initData() {
        getThemeTask();
    }

    /**
     * Fetches the pair's task state and redraws the screen from it; onFinish ends the
     * pull-to-refresh animation whether the call succeeded or failed.
     */
    public void getThemeTask() {
        RequestParams requestParams = new RequestParams();
        AppApi.getThemeTask(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<CpThemeTask> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<CpThemeTask>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CpThemeTask cpThemeTask = resultBean.getData();
                    // no partner matched yet
                    if (cpThemeTask == null || cpThemeTask.getAnother_user() == null) {
                        // Shows the match button and placeholder instead of the list, and clears
                        // uid so the uid-guarded actions stop sending requests.
                        matchBtn.setVisibility(View.VISIBLE);
                        taskProgress.setVisibility(View.GONE);
                        mAdapter.clear();
                        placeHolderLayout.setVisibility(View.VISIBLE);
                        otherAvatar.setVisibility(View.GONE);
                        uid = "";
                    } else {
                        placeHolderLayout.setVisibility(View.GONE);
                        matchBtn.setVisibility(View.GONE);
                        taskProgress.setVisibility(View.VISIBLE);
                        // The progress text reads as complete once task_index has reached the
                        // payload size, otherwise index/size; for example task_index 2 with 5
                        // tasks shows 2/5.
                        if (cpThemeTask.getTask_index() == cpThemeTask.getPayload().size()) {
                            taskProgress.setText("已完成");
                        } else {
                            taskProgress.setText(String.format("%s/%s", String.valueOf(cpThemeTask.getTask_index()), String.valueOf(cpThemeTask.getPayload().size())));
                        }
                        otherAvatar.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(cpThemeTask.getAnother_user().getAvatar()).circleCrop().placeholder(R.color.colorImageGray).into(otherAvatar);
                        mAdapter.setmData(cpThemeTask.getPayload());
                        // From here the partner's id and the server's task index drive the later
                        // requests and the row states.
                        uid = cpThemeTask.getAnother_user().getId();
                        task_index = cpThemeTask.getTask_index();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Confirms the current step for this user, sending the partner's uid and the stored
     * task_index, then refetches so the row states and progress update.
     */
    public void writeThemeTaskIndex() {
        if (uid.isEmpty()) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        requestParams.put("task_index", task_index);
        AppApi.writeThemeTaskIndex(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mManager.success("你已确认完成该任务");
                    getThemeTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Dissolves the pair using the partner's uid, then refetches so the screen reflects the
     * server's new state.
     */
    public void deleteThemeTaskUser() {
        if (uid.isEmpty()) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        AppApi.deleteThemeTaskUser(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getThemeTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Asks the server for a partner while a loading dialog shows; onFinish closes that dialog on
     * both success and failure.
     */
    public void matchThemeTaskUser() {
        RequestParams requestParams = new RequestParams();
        mManager.loading("");
        AppApi.matchThemeTaskUser(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<CpThemeTask> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<CpThemeTask>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        // Code 10003 also opens VipActivity with index "0" and charge_index 2,
                        // after the toast is shown.
                        if (resultBean.getCode() == 10003) {
                            Intent intent = new Intent(mContext, VipActivity.class);
                            intent.putExtra("index", "0");
                            intent.putExtra("charge_index", 2);
                            startActivity(intent);
                        }
                        return;
                    }
                    // The match response data is not used; the screen is rebuilt from a fresh
                    // getThemeTask instead.
                    getThemeTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mManager.dismiss();
            }
        });
    }

    /**
     * Claims the pair's reward and opens DressActivity when the server returns code 0; without a
     * partner it only shows a toast.
     */
    public void getThemeTaskReward() {
        if (uid.isEmpty()) {
            Toast.makeText(mContext, "请先匹配cp任务", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        AppApi.getThemeTaskReward(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(mContext, DressActivity.class);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Picks the two avatar frames from bundled assets by the user's sex field: when it equals "1"
     * the user gets frame 1 and the partner frame 2, otherwise the two swap. Both decodes run
     * asynchronously and each view starts its own animation when ready; decode errors are ignored,
     * leaving that frame empty.
     */
    public void setAvatarSvga() {
        if (userInfo != null) {
            String avatar_frame_1_svga = "avatar_frame_1.svga";
            String avatar_frame_2_svga = "avatar_frame_2.svga";
            String avatarSvga = userInfo.getSex().equals("1") ? avatar_frame_1_svga : avatar_frame_2_svga;
            String anotherAvatarSvga = userInfo.getSex().equals("1") ? avatar_frame_2_svga : avatar_frame_1_svga;
            SVGAParser svgaParser = new SVGAParser(mContext);
            // own avatar frame
            svgaParser.decodeFromAssets(avatarSvga, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    userSVGAImageView.setImageDrawable(drawable);
                    userSVGAImageView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
            // partner's avatar frame
            svgaParser.decodeFromAssets(anotherAvatarSvga, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    anotherSVGAImageView.setImageDrawable(drawable);
                    anotherSVGAImageView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        }
    }

}
