package com.elvelia.bottle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Hosts a translucent screen whose only job is to show an invitation dialog built from the
 * "content", "type" and "fromUid" extras. Confirming calls chatJoinRoomAuth, which asks the server
 * whether this room type may be joined. A code of 0 sends an "audio_video_create" message for the
 * inviter over the websocket through App.sendMsg and closes the screen. Any other code builds a
 * dialog with the server's text and a recharge option, and three seconds later sends a
 * "change_online_status" message. The createLoading flag stops a second request while one is still
 * pending.
 */
public class GlobalDialogActivity extends AppCompatActivity {

    Context mContext;
    App app;
    /**
     * True while the join check is pending; it is cleared on failure and as soon as a response is
     * parsed.
     */
    Boolean createLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_dialog);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Adds the translucent status bar flag to the window's existing flags rather than
        // replacing them.
        attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(attributes);
        mContext = this;
        app = (App) getApplication();

        String content = getIntent().getStringExtra("content");
        String type = getIntent().getStringExtra("type");
        String fromUid = getIntent().getStringExtra("fromUid");

        BaseInquiryDialog inquiryDialog = new BaseInquiryDialog(this, false);
        inquiryDialog.setMsgTitle("邀请通知");
        inquiryDialog.setMsgContent(content);
        inquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
        inquiryDialog.setRightButtonContent("确定");

        inquiryDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inquiryDialog.dismiss();
                GlobalDialogActivity.this.finish();
            }
        });
        // Closes the dialog but keeps the activity open until the server answers, since either
        // outcome finishes it or shows a further dialog.
        inquiryDialog.setSureListener(v -> {
            inquiryDialog.dismiss();
            chatJoinRoomAuth(type, fromUid);
        });
    }

    public void chatJoinRoomAuth(String room_type, String fromUid) {
        // Ignores taps that arrive while a request is still in flight.
        if (createLoading) return;
        createLoading = true;
        RequestParams param = new RequestParams();
        param.put("room_type", room_type);
        AppApi.chatJoinRoomAuth(param, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // Clearing the flag lets a later call send the request again.
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultBean<Boolean> rsp = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {
                    });
                    // Cleared before branching, so the flag is reset even if building the next
                    // dialog or message throws.
                    createLoading = false;
                    // A non-zero code means joining is refused; the server's msg text is shown
                    // with a choice between cancel and recharge.
                    if (rsp.getCode() != 0) {
                        BaseInquiryDialog inquiryDialog = new BaseInquiryDialog(GlobalDialogActivity.this, false);
                        inquiryDialog.setMsgTitle("提示");
                        inquiryDialog.setMsgContent(rsp.getMsg());
                        inquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        inquiryDialog.setRightButtonContent("充值");

                        inquiryDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inquiryDialog.dismiss();
                                GlobalDialogActivity.this.finish();
                            }
                        });
                        inquiryDialog.setSureListener(v -> {
                            inquiryDialog.dismiss();

                            Intent intent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(intent);
                            GlobalDialogActivity.this.finish();
                        });
                        // Runs as soon as the refusal arrives, whatever the user then picks in the
                        // dialog.
                        changeOnlineStatus(fromUid);
                    } else {
                        // The reply is addressed to the inviter through to_uid and carries the
                        // requested room type; the other fields are fixed values.
                        ChatMessage m = new ChatMessage();
                        m.setIm_code(2);
                        m.setPush_type("audio_video_create");
                        m.setChat_id("0");
                        m.setGi_uid("");
                        m.setTo_uid(fromUid);
                        m.setContent("ok");
                        m.setType(room_type);
                        m.setSize("");
                        m.setLocal_id("");
                        app.sendMsg(m);

                        GlobalDialogActivity.this.finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or send error is handled like a network failure: a toast is shown
                    // and the flag is cleared.
                    this.onFailure(statusCode, headers, s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void changeOnlineStatus(String toUid) {
        // The Handler uses the calling thread's Looper; the post is not cancelled when the
        // activity finishes, so the message still goes out after 3000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 接听失败
                ChatMessage m = new ChatMessage();
                m.setIm_code(2);
                m.setPush_type("change_online_status");
                m.setChat_id("0");
                m.setGi_uid("");
                m.setTo_uid("");
                // Here the uid travels in content while to_uid is left empty, unlike the create
                // message, which puts it in to_uid.
                m.setContent(toUid);
                m.setType("");
                m.setSize("");
                m.setLocal_id("");
                app.sendMsg(m);
            }
        }, 3000);   //3秒后执行Runnable中的run方法
    }
}
