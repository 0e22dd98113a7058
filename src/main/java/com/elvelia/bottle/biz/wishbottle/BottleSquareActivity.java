/*
 * Shows the wish-bottle square: a pull-to-refresh list loaded through BasicBottleView, plus
 * buttons to go back, open the rules, open the user's own bottles, or release a new bottle.
 * onCreate binds the views, initWidget wires the listeners, and then initData registers a
 * broadcast receiver and loads the list; pulling to refresh runs initData again. Releasing is
 * gated by a stored FIRST_READ_BOTTLE flag, which only the rule popup's cancel button sets. The
 * receiver shows a success status after a release broadcast and is unregistered in onDestroy.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class BottleSquareActivity extends AppCompatActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.basicListView)
    BasicBottleView basicListView;

    @BindView(R.id.backBtn)
    View            backBtn;
    @BindView(R.id.wenhao)
    View            wenhao;
    @BindView(R.id.myBottle)
    View            myBottle;
    @BindView(R.id.release)
    View            release;

    private Context  mContext;
    private App      app;

    /**
     * Built in initWidget before initData registers the receiver, so it exists by the time any
     * delayed success callback uses it.
     */
    private StatusDialogManager        mManager;
    /**
     * Null until doRegisterReceiver runs and again after onDestroy; the null check also serves as
     * the registered flag.
     */
    private BroadcastReceiver          mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);

        setContentView(R.layout.activity_bottle_square);

        mContext = this;
        app = (App) getApplication();

        // Must run before initWidget, which dereferences every bound view.
        ButterKnife.bind(this);

        initWidget();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregister only when registered, and clear the field so the guard in doRegisterReceiver
        // stays accurate.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    private void doRegisterReceiver() {
        // Pull-to-refresh calls initData again, so this guard keeps a single receiver registered.
        if (mReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter("com.elvelia.bottle.broadcast");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String messageStr = intent.getStringExtra("message");
                try {
                    // A broadcast without a message extra yields null, and switching on a null
                    // String throws NullPointerException, which the catch absorbs; other messages
                    // fall through with no effect.
                    switch(messageStr) {
                        case "release-bottle-ok":
                            // Shows the success status 500 ms later, on a Handler bound to the
                            // main thread, where onReceive runs for this registration.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mManager.success("发布成功, 等待被领取");
                                }
                            }, 500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mContext.registerReceiver(mReceiver, filter);
    }

    protected void initWidget() {
        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration(1500)
                .create();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRulePopupWindow();
            }
        });
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty default means the rules popup was never closed with its cancel button.
                // Any stored value opens BottleReleaseActivity directly. Otherwise the popup opens
                // instead, and the user has to tap release again afterwards.
                String state = SPUtils.getInstance().getString("FIRST_READ_BOTTLE", "");
                if (!state.isEmpty()) {     // 已经看过规则了
                    Intent intent = new Intent(mContext, BottleReleaseActivity.class);
                    startActivity(intent);
                } else { // 没看过
                    showRulePopupWindow();
                }
            }
        });
        myBottle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyBottleActivity.class);
                startActivity(intent);
            }
        });

        // Load-more is off, so pull-to-refresh calling initData is the only reload path.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() { // 下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        basicListView.setRefreshLayout(refreshLayout);
    }

    protected void initData() {
        doRegisterReceiver();
        // A fresh empty RequestParams each time; false matches the fragment's refresh call, where
        // true is used only for load-more.
        basicListView.getMatchBottleList(false, new RequestParams());
    }

    /**
     * 心愿瓶规则弹出框
     */
    private void showRulePopupWindow() {
        // rootView only anchors the popup; the popup itself is full screen.
        View v = findViewById(R.id.rootView);
        View popupView = LayoutInflater.from(this).inflate(R.layout.wishbottle_use_notice, null);
        // The top padding equals the status bar height because clipping is disabled below, which
        // lets the full-screen popup reach under the status bar; the other sides get 14 dp.
        popupView.setPadding(DensityUtils.dp2px(mContext, 14), StatusBarUtils.getStatusBarHeight(this),
                             DensityUtils.dp2px(mContext, 14), DensityUtils.dp2px(mContext, 14));

        View cancelView = popupView.findViewById(R.id.cancelText);

        // create a pw instance
        final PopupWindow pw = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setTouchable(true);

        // The popup is focusable and has a background, so a back press can close it without
        // recording the FIRST_READ_BOTTLE flag.
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        // display the pw at the bottom of the view
        pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        pw.setAnimationStyle(R.style.PopupAnimation);

        pw.setClippingEnabled(false);
        pw.update();

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                // Any non-empty value unlocks the release button on later taps.
                SPUtils.getInstance().put("FIRST_READ_BOTTLE", "1");
            }
        });
    }
}
