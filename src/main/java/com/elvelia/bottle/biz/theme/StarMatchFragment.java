/*
 * Runs a phrase-matching screen: on load it fetches word entries from the server and shows them in
 * a tag cloud, and the user submits a 2 to 20 character phrase through either a dialog or the
 * custom chat keyboard. A successful write triggers a match fetch, and the result fills a
 * full-screen popup that shows the user's entry beside the other person's. Pressing chat in that
 * popup posts a match action and then, only if that succeeds, asks the server to open a chat,
 * which launches ChatActivity. Two boolean flags keep requests in this chain from overlapping. The
 * popup lives in a field so that the popup buttons, the chat callback and view teardown can all
 * close it.
 */
package com.elvelia.bottle.biz.theme;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.CpStarBottle;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.chat.OnOperationListener;
import com.elvelia.bottle.biz.chat.bean.Emojicon;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.elvelia.bottle.biz.theme.star.ChatKeyboardStar;
import com.elvelia.bottle.biz.theme.star.StarNoticeActivity;
import com.elvelia.bottle.biz.theme.star.TextTagsAdapter;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.elvelia.bottle.widget.tagcloud.TagCloudView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class StarMatchFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {

    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.tag_cloud)
    TagCloudView tagCloud;

    @BindView(R.id.backBtn)
    View backBtn;

    @BindView(R.id.rightText)
    View rightText;


    @BindView(R.id.chatKeyboard)
    ChatKeyboardStar chatKeyboard;

    @BindView(R.id.edit_input)
    EmojiconEditText editInput;

    @BindView(R.id.noticeLy)
    View noticeLy;

    @BindView(R.id.unreadCount)
    TextView unreadCount;


    @BindView(R.id.submit)
    View submit;

    private UserInfo userInfo;
    private App app;

    private MsAdapter mAdapter;
    private String uid = "";
    private Integer task_index = 0;

    /**
     * Loading indicator that writeCpStar shows before its request and dismisses in onFinish.
     */
    private StatusDialogManager mManager;
    /**
     * Holds the most recently created match popup. Each initMessagePop call replaces it, and the
     * drop button, a successful chat join and onDestroyView dismiss whatever it currently points
     * to.
     */
    private PopupWindow messagePop;

    /**
     * Source list for the tag cloud. getStarBasicData appends each returned entry's content here
     * before it builds the adapter.
     */
    private List<String> tagList = new ArrayList<>();
    /**
     * True from the start of a writeStarChat request until its success or failure callback.
     * writeMatchAction also checks it, so a new match action cannot start while a chat is still
     * being opened.
     */
    private Boolean joinChatLoading = false;
    /**
     * True while a writeMatchAction request is in flight, so repeated taps on chat send only one
     * action.
     */
    private Boolean matchActionLoading = false;

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the status bar colour every time the fragment resumes.
        StatusBarUtils.setStatusColor(getActivity(), true, false, R.color.colorPrimary);
    }

    @Override
    public void onDestroyView() {
        // Closes a match popup that is still showing before the views are torn down, so the popup
        // window is not left attached to a destroyed view hierarchy.
        if (messagePop != null && messagePop.isShowing()) {
            messagePop.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void initWidget(View root) {
        app = ((App) getActivity().getApplication());
        userInfo = app.getUserInfo();

        // Pushes the content down by the status bar height so it is not drawn under the status
        // bar.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);

        // Built once here and reused by every writeCpStar call.
        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true)
                .duration((long) 1800)
                .create();

        // Builds the input dialog in code on each tap, so every dialog starts with an empty field.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText input = new EditText(mContext);
                input.setGravity(Gravity.TOP);
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                input.setBackgroundResource(R.drawable.a_shape_bg_radius);
                input.setHint("请输入任意内容...");

                FrameLayout layout = new FrameLayout(mContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );

                // Both values are pixel sizes converted from dp: 10 dp of inner padding and 14 dp
                // of outer margin.
                int paddingPx = DensityUtils.dp2px(mContext, 10);
                int marginDp = DensityUtils.dp2px(mContext, 14);

                params.topMargin = marginDp;
                params.leftMargin = marginDp;
                params.rightMargin = marginDp;

                // The input has a fixed height of 100 dp, whatever its content.
                params.height = DensityUtils.dp2px(mContext, 100);

                input.setLayoutParams(params);
                input.setPadding(
                        paddingPx,
                        paddingPx,
                        paddingPx,
                        paddingPx
                );

                TextView tip = new TextView(mContext);
                tip.setText("算法：时间优先/相关性优先");
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                tipParams.leftMargin = marginDp;
                tipParams.rightMargin = marginDp;
                // A 120 dp top margin places the tip below the input: 14 dp margin plus 100 dp
                // height ends at 114 dp, which leaves a 6 dp gap.
                tipParams.topMargin = DensityUtils.dp2px(mContext, 120);
                tip.setLayoutParams(tipParams);

                layout.addView(input);
                layout.addView(tip);

                // Not cancelable, so only the two buttons close it. On a rejected length the toast
                // shows, but the dialog still closes, because AlertDialog dismisses itself after
                // the button listener returns.
                new AlertDialog.Builder(mContext)
                        .setTitle("相同的词语/语句自动匹配")
                        .setCancelable(false)
                        .setView(layout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                String content = input.getText().toString();
                                // Accepts lengths 2 to 20 inclusive. For example, "a" (1
                                // character) is rejected by this check, a 21-character phrase is
                                // rejected by the next one, and "hi" is sent.
                                if (content.isEmpty() || content.length() < 2) {
                                    Toast.makeText(mContext, "字符数不能小于2", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (content.length() > 20) {
                                    Toast.makeText(mContext, "字符数不能大于20", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                writeCpStar(
                                        content
                                );
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // 文本框事件
        chatKeyboard.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content, String type, String size) {
                if (content.isEmpty() || content.length() < 2) {
                    Toast.makeText(mContext, "字符数不能小于2", Toast.LENGTH_LONG).show();
                    return;
                }
                if (content.length() > 20) {
                    Toast.makeText(mContext, "字符数不能大于20", Toast.LENGTH_LONG).show();
                    return;
                }

                writeCpStar(
                        content
                );
            }

            @Override
            public void onSelectPhoto() {

            }

            @Override
            public void onTakePhoto() {

            }

            @Override
            public void selectedFace(Faceicon content) {

            }

            @Override
            public void selectedEmoji(Emojicon emoji) {
                // Appends the emoji's text at the end of the field, not at the cursor position.
                chatKeyboard.getEditText().append(emoji.getValue());
            }

            @Override
            public void selectedBackSpace() {
                // Simulates a soft-keyboard delete key press, so the edit text removes input the
                // same way it would for a real key.
                KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                chatKeyboard.getEditText().dispatchKeyEvent(keyEvent);
            }

            @Override
            public void sendTalkMessage(String message) {
                // Places the message into editInput rather than sending it.
                editInput.setText(message);
            }
        });

        noticeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StarNoticeActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void initData() {
        // Loads only the tag cloud data. The match popup appears only after the user submits a
        // phrase.
        getStarBasicData();
    }

    /**
     * Collapses the keyboard panel and the soft keyboard, then clears the focus and text of
     * editInput.
     */
    private void hideKeyBoard() {
        chatKeyboard.hideLayout();
        chatKeyboard.hideKeyboard(mContext);
        editInput.clearFocus();
        editInput.setText("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_star;
    }


    /**
     * Reselecting this tab in the navigation host does nothing.
     */
    @Override
    public void onReselect(NavigationButton navigationButton) {
    }

    /**
     * Posts the phrase with the loading indicator shown. A server code of 0 starts
     * getStarMatchBottle. Any other code shows the server message. A response that cannot be
     * parsed is routed to onFailure. onFinish dismisses the indicator after either outcome.
     */
    private void writeCpStar(String content) {
        RequestParams params = new RequestParams();
        params.put("content", content);

        mManager.loading("");
        AppApi.writeCpStar(params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });

                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getStarMatchBottle(true);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reuses the network-error toast for parse errors, so the user sees one
                    // message for both cases.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                mManager.dismiss();
            }
        });
    }

    /**
     * Sends an empty request with no loading indicator. Only a response with code 0 opens the
     * match popup. Other codes show the server message.
     */
    private void getStarMatchBottle(Boolean open) {
        RequestParams params = new RequestParams();
        AppApi.getStarMatchBottle(params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<CpStarBottle> result = JSON.parseObject(responseString, new TypeReference<ResultBean<CpStarBottle>>() {
                    });

                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    initMessagePop(result.getData());

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Creates a new full-screen popup on each call and stores it in messagePop. It then fills two
     * identical blocks, one from getUser/getUser_content and one from
     * getAnother_user/getAnother_content.
     */
    public void initMessagePop(final CpStarBottle curBottle) {
        // Used only as the anchor passed to showAtLocation, which centres the popup over the
        // window.
        final RelativeLayout parent = (RelativeLayout) findView(R.id.rootView);

        View inflate = LayoutInflater.from(mContext).inflate(R.layout.star_message_pop, null);
        messagePop = new PopupWindow(inflate, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // ARGB colour with alpha 0x59 (89 of 255, roughly 35%) over black, which dims the screen
        // behind the popup.
        ColorDrawable colorDrawable = new ColorDrawable(0x59000000);
        messagePop.setBackgroundDrawable(colorDrawable);
        // Lets the popup extend beyond the screen bounds instead of being clipped to them.
        messagePop.setClippingEnabled(false);
        messagePop.showAtLocation(parent, Gravity.CENTER, 0, 0);

        View drop = inflate.findViewById(R.id.drop);
        View chat = inflate.findViewById(R.id.chat);

        ImageView avatar = inflate.findViewById(R.id.avatar);
        TextView name = inflate.findViewById(R.id.name);
        ImageView sex = inflate.findViewById(R.id.sex);
        TextView content = inflate.findViewById(R.id.content);

        ImageView anotherAvatar = inflate.findViewById(R.id.anotherAvatar);
        TextView anotherName = inflate.findViewById(R.id.anotherName);
        ImageView anotherSex = inflate.findViewById(R.id.anotherSex);
        TextView anotherContent = inflate.findViewById(R.id.anotherContent);

        // 内容赋值
        Glide.with(mContext)
                .load(curBottle.getUser().getAvatar())
                .placeholder(R.color.colorImageGray)
                .error(curBottle.getUser().getSex().equals("1") ?
                        R.drawable.man_avatar : R.drawable.woman_avatar)
                .circleCrop()
                .into(avatar);
        name.setText(curBottle.getUser().getName());
        // Uses the same rule as the avatar fallback: "1" selects the male icon and anything else
        // the female icon.
        if (curBottle.getUser().getSex().equals("1")) {
            sex.setImageResource(R.drawable.ic_man);
        } else {
            sex.setImageResource(R.drawable.ic_woman);
        }
        content.setText(curBottle.getUser_content());


        // Same avatar, name, sex and content handling as above, applied to the other user.
        Glide.with(mContext)
                .load(curBottle.getAnother_user().getAvatar())
                .placeholder(R.color.colorImageGray)
                .error(curBottle.getAnother_user().getSex().equals("1") ?
                        R.drawable.man_avatar : R.drawable.woman_avatar)
                .circleCrop()
                .into(anotherAvatar);
        anotherName.setText(curBottle.getAnother_user().getName());
        if (curBottle.getAnother_user().getSex().equals("1")) {
            anotherSex.setImageResource(R.drawable.ic_man);
        } else {
            anotherSex.setImageResource(R.drawable.ic_woman);
        }
        anotherContent.setText(curBottle.getAnother_content());


        // Closes the popup without sending any request.
        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagePop.dismiss();

            }
        });

        // Starts the chain of match action, then chat creation, then ChatActivity for this bottle.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeMatchAction(curBottle);
            }
        });
    }


    public void writeMatchAction(final CpStarBottle curBottle) {
        // Ignores the call while a match action or a chat request is in flight, so repeated taps
        // send at most one chain at a time.
        if (curBottle == null || matchActionLoading || joinChatLoading)
            return;

        RequestParams params = new RequestParams();
        params.put("another_id", curBottle.getAnother_user().getId());
        params.put("like_type", 2);
        params.put("type", 1);

        // Set just before the request and cleared in onFinish, which runs after either success or
        // failure.
        matchActionLoading = true;
        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultBean<Boolean> res = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {
                    });

                    // Only code 0 moves on to writeCpChat. Any other code stops the chain with the
                    // server message.
                    if (res.getCode() == 0) {
                        writeCpChat(curBottle);
                    }else{
                        Toast.makeText(mContext, res.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                matchActionLoading = false;
            }

        });
    }

    public void writeCpChat(final CpStarBottle curBottle) {
        // Returns early while a chat request is pending, which guards against being entered twice
        // from overlapping callbacks.
        if (curBottle == null || joinChatLoading) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("to_uid", curBottle.getAnother_user().getId());
        params.put("user_star_id", curBottle.getUser_star_id());
        params.put("another_star_id", curBottle.getAnother_star_id());
        // scene_id is always sent as 20 from this screen.
        params.put("scene_id", 20);

        joinChatLoading = true;
        AppApi.writeStarChat(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // Cleared first, so the early returns below still allow a retry. The catch
                    // path resets it again through onFailure.
                    joinChatLoading = false;
                    ResultBean<JoinBottle> res = JSON.parseObject(s, new TypeReference<ResultBean<JoinBottle>>() {
                    });

                    // Code 10000 is checked before the generic non-zero branch and shows a dialog
                    // instead of a toast. The dialog leads to VipActivity with "index" passed as
                    // the String "0" and "charge_index" as the int 2, so a receiver must read them
                    // with matching types.
                    if (res.getCode() == 10000) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("会员圈子特权")
                                .setCancelable(false)
                                .setMessage(res.getMsg())
                                .setPositiveButton("加入会员圈子", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        Intent intent = new Intent(mContext, VipActivity.class);
                                        intent.putExtra("index", "0");
                                        intent.putExtra("charge_index", 2);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();

                        return;
                    }

                    if (res.getCode() != 0) {
                        Toast.makeText(mContext, res.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Forwards the chat fields from the server response to ChatActivity.
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("from_uid", res.getData().getFrom_uid());
                        intent.putExtra("to_uid", res.getData().getTo_uid());
                        intent.putExtra("chat_id", res.getData().getChat_id());
                        intent.putExtra("user_avatar", res.getData().getUser_avatar());
                        intent.putExtra("another_avatar", res.getData().getAnother_avatar());
                        intent.putExtra("another_name", res.getData().getAnother_name());
                        intent.putExtra("another_sex", res.getData().getAnother_sex());
                        startActivity(intent);
                        // Closes the match popup only after ChatActivity has been started.
                        messagePop.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                // Resetting here too keeps a failed or unparsable response from leaving chat
                // requests blocked.
                joinChatLoading = false;
            }

        });
    }

    /**
     * Requests entries with content_type "0". Unlike the other calls, a non-zero result code is
     * ignored with no message.
     */
    private void getStarBasicData() {
        RequestParams params = new RequestParams();
        params.put("content_type", "0");
        AppApi.getStarBasicData(params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<BasicEntity>> res = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {
                            });
                    if (res.getCode() != 0) {
                        return;
                    }

                    // 迭代list 组装数据
                    for (BasicEntity temp : res.getData()) {
                        tagList.add(temp.getContent());
                    }

                    // A new adapter is set on each successful load, built from the whole
                    // accumulated tagList.
                    tagCloud.setAdapter(new TextTagsAdapter(tagList));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }
}
