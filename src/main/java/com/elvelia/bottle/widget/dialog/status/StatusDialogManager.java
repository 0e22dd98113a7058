/*
 * One dialog holds a spinner, an icon text and a message, and is reused for every state by
 * changing which of these are visible. Each state call goes through show. show cancels any pending
 * auto-close and updates the views. It then shows the dialog unless the host activity is
 * finishing. For the states other than loading, it also posts a delayed dismiss on the main-thread
 * handler. create may be skipped, because show builds the dialog on first use.
 */
package com.elvelia.bottle.widget.dialog.status;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small centred dialog showing one state at a time: loading (spinner, stays until dismiss or,
 * when enabled, Back), success and error/failed (icon and text, closing by itself after the
 * duration). Usage: with(ctx).enableLoadingCancel(b).duration(ms).create(), then the states.
 */
public class StatusDialogManager {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending auto-close.
     */
    private final Runnable mAutoDismiss = this::dismiss;
    private boolean mLoadingCancel;
    /**
     * Read each time an auto-close is posted, so a change affects only later states.
     */
    private long mDuration = 1500;
    private String mFailedText = "操作失败";
    private Dialog mDialog;
    private ProgressBar mProgress;
    private TextView mIcon;
    private TextView mMessage;

    private StatusDialogManager(Context context) {
        mContext = context;
    }

    public static StatusDialogManager with(Context context) {
        return new StatusDialogManager(context);
    }

    public StatusDialogManager enableLoadingCancel(boolean enable) {
        mLoadingCancel = enable;
        return this;
    }

    public StatusDialogManager duration(long millis) {
        mDuration = millis;
        return this;
    }

    /**
     * Sizes in dp: 20 padding, 120 minimum width and 8 corner radius, on black at alpha 0xCC.
     */
    public StatusDialogManager create() {
        int pad = dp(20);
        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(8));
        box.setBackground(bg);

        mProgress = new ProgressBar(mContext);
        mIcon = new TextView(mContext);
        mIcon.setTextColor(Color.WHITE);
        mIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        mIcon.setGravity(Gravity.CENTER);
        mMessage = new TextView(mContext);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setMaxWidth(dp(220));
        mMessage.setPadding(0, dp(8), 0, 0);
        box.addView(mProgress);
        box.addView(mIcon);
        box.addView(mMessage);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(box);
        // Touches outside never close it. Back closes it only when show has applied
        // setCancelable(true).
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent window with no dimming, so only the rounded dark box is visible.
            window.setDimAmount(0f);
        }
        return this;
    }

    public void loading(String text) {
        // Loading never closes by itself. Back closes it only if enableLoadingCancel(true) was set
        // earlier.
        show(null, text, mLoadingCancel, false);
    }

    public void success(String text) {
        show("✓", text, true, true);
    }

    public void error(String text) {
        show("✕", text, true, true);
    }

    /**
     * Affects only later failed() calls; text already shown stays unchanged.
     */
    public void failedText(String text) {
        mFailedText = text;
    }

    public void failed() {
        show("!", mFailedText, true, true);
    }

    public void dismiss() {
        // Cancels a pending auto-close so it cannot fire later. Works before create and when the
        // dialog is already hidden.
        mHandler.removeCallbacks(mAutoDismiss);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void show(String icon, String text, boolean cancelable, boolean autoDismiss) {
        if (mDialog == null) create();
        // Cancelled first, so a loading state shown right after a success is not closed by the
        // earlier timer.
        mHandler.removeCallbacks(mAutoDismiss);
        // A null icon marks the loading state: spinner shown, icon hidden.
        mProgress.setVisibility(icon == null ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        mIcon.setText(icon);
        // An empty or null text hides the message line.
        mMessage.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        mMessage.setText(text);
        mDialog.setCancelable(cancelable);
        // When the Context is a finishing Activity, the views are still updated, but nothing is
        // shown and no auto-close is posted.
        if (isFinishing()) return;
        if (!mDialog.isShowing()) mDialog.show();
        if (autoDismiss) mHandler.postDelayed(mAutoDismiss, mDuration);
    }

    private boolean isFinishing() {
        return mContext instanceof Activity && ((Activity) mContext).isFinishing();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 7dp at density 1.5 gives 10.5, plus 0.5 truncated to 11.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
