/*
 * Builds a yes-or-no prompt from a fixed layout on a rounded white window. The actions of the two
 * buttons are kept in fields that callers set after construction. The constructor has already
 * called show, so texts and listeners set afterwards change a dialog that is already on screen.
 */
package com.elvelia.live.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvelia.live.R;

/**
 * A question with a title, a message and two buttons. It shows itself when created; the texts and
 * listeners are filled in afterwards. Either button closes the dialog and then calls its listener.
 * When not cancelable, only the buttons close it.
 */
public class BaseInquiryDialog extends Dialog {
    private final TextView title;
    private final TextView content;
    private final TextView leftButton;
    private final TextView rightButton;
    /**
     * Either listener may stay null, and its button then only dismisses the dialog.
     */
    private View.OnClickListener cancelListener;
    private View.OnClickListener sureListener;

    public BaseInquiryDialog(Context context, boolean cancelable) {
        super(context);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.w_inquiry_dialog);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // 12 dp converted to pixels with the screen density, so 36 px at density 3.0.
        background.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        getWindow().setBackgroundDrawable(background);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        title = findViewById(R.id.w_inquiry_title);
        content = findViewById(R.id.w_inquiry_content);
        leftButton = findViewById(R.id.w_inquiry_left);
        rightButton = findViewById(R.id.w_inquiry_right);
        leftButton.setOnClickListener(v -> {
            // Dismiss runs before the listener, so a listener that opens another dialog does so
            // after this one is gone.
            dismiss();
            if (cancelListener != null) cancelListener.onClick(v);
        });
        rightButton.setOnClickListener(v -> {
            dismiss();
            if (sureListener != null) sureListener.onClick(v);
        });
        show();
    }

    public void setMsgTitle(String text) {
        title.setText(text);
    }

    public void setMsgContent(String text) {
        content.setText(text);
    }

    public void setLeftButtonContent(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonContent(String text) {
        rightButton.setText(text);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setSureListener(View.OnClickListener listener) {
        this.sureListener = listener;
    }
}
