/*
 * Routes the send button and the keyboard's send action to one send method. send trims the text;
 * if it is empty, send shows a toast and the dialog stays open. Otherwise it calls the listener,
 * clears the field and dismisses. dismiss is overridden to hide the soft keyboard first, so every
 * close that goes through dismiss, including send, leaves no keyboard open.
 */
package com.elvelia.live.input;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvelia.live.R;

/**
 * A one-line chat input at the bottom of the screen. Send (the button or the keyboard's send key)
 * hands the trimmed text to the listener, clears the input and closes the dialog; empty text is
 * not sent.
 */
public class InputEditDialog extends Dialog {

    public interface OnTextSendListener {
        void onTextSend(String content);
    }

    private final EditText input;
    private OnTextSendListener mOnTextSendListener;

    public InputEditDialog(AppCompatActivity activity, int themeResId, String hint) {
        super(activity, themeResId);
        setContentView(R.layout.w_input_edit_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        input = findViewById(R.id.w_input_text);
        input.setHint(hint);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false, so their default handling still runs.
            if (actionId != EditorInfo.IME_ACTION_SEND) return false;
            send();
            return true;
        });
        findViewById(R.id.w_input_send).setOnClickListener(v -> send());
    }

    public void setmOnTextSendListener(OnTextSendListener listener) {
        this.mOnTextSendListener = listener;
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOnTextSendListener != null) mOnTextSendListener.onTextSend(text);
        // Cleared after the listener call, so the listener gets the text and the next opening
        // starts empty.
        input.setText("");
        dismiss();
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token, which is still valid before super.dismiss removes the
        // window.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        super.dismiss();
    }
}
