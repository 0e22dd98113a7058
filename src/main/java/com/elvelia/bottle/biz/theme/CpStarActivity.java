/*
 * Runs a screen where the user sends a text of 2 to 20 characters through a custom keyboard. The
 * screen also shows a tag cloud of server-provided texts and a badge with the count of unread
 * matches. A successful writeCpStar calls getStarMatch(true), which opens StarNoticeActivity when
 * the unread count is positive and otherwise shows a no-match dialog. getStarMatch(false) runs at
 * creation and on every resume and only refreshes the badge. Views are bound before initWidget and
 * initData touch them, and the tag cloud is filled from getStarBasicData.
 */
package com.elvelia.bottle.biz.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.chat.OnOperationListener;
import com.elvelia.bottle.biz.chat.bean.Emojicon;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.elvelia.bottle.biz.theme.star.ChatKeyboardStar;
import com.elvelia.bottle.biz.theme.star.StarNoticeActivity;
import com.elvelia.bottle.biz.theme.star.TextTagsAdapter;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.elvelia.bottle.widget.tagcloud.TagCloudView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class CpStarActivity extends AppCompatActivity {

    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.tag_cloud)
    TagCloudView tagCloud;
    private App app;
    private Context mContext;
    private UserInfo userInfo;
    private String uid = "";
    /**
     * One dialog manager serves two purposes. writeCpStar uses it for a loading spinner, and
     * getStarMatch(true) uses it for the no-match failure message.
     */
    private StatusDialogManager mManager;
    private MsAdapter mAdapter;
    private Integer task_index = 0;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusColor(this, false, false, R.color.colorPageBg);
        setContentView(R.layout.activity_theme_star);
        mContext = this;

        // Binding needs the content view already set, because it searches the window's decor view.
        // The bound views are then used by initWidget and initData.
        ButterKnife.bind(this);

        this.app = (App) getApplication();
        this.userInfo = app.getUserInfo();

        initWidget();
        initData();
    }

    public void initWidget() {
        // The loading spinner is built as cancellable.
        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration(1800)
                .create();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chatKeyboard.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content, String type, String size) {
                // The limits are measured in UTF-16 units. "a" is refused and "ab" passes, while a
                // single emoji outside the Basic Multilingual Plane counts as 2 and also passes.
                if (content.isEmpty() || content.length() < 2) {
                    Toast.makeText(mContext, "字符数不能小于2", Toast.LENGTH_LONG).show();
                    return;
                }
                // A text of 21 or more units is refused, and one of exactly 20 is sent.
                if (content.length() > 20) {
                    Toast.makeText(mContext, "字符数不能大于20", Toast.LENGTH_LONG).show();
                    return;
                }
                writeCpStar(content);
            }

            @Override
            public void selectedFace(Faceicon content) {
            }

            @Override
            public void selectedEmoji(Emojicon emoji) {
                // A picked emoji is appended at the end of the text rather than at the cursor.
                chatKeyboard.getEditText().append(emoji.getValue());
            }

            @Override
            public void onTakePhoto() {

            }

            @Override
            public void onSelectPhoto() {

            }

            @Override
            public void sendTalkMessage(String talk) {
                editInput.setText(talk);
            }

            @Override
            public void selectedBackSpace() {
                // Sends a single Delete key-down event to the keyboard's edit text, so the text
                // widget carries out its own deletion.
                KeyEvent backEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0,0,0,  KeyEvent.KEYCODE_ENDCALL );
                chatKeyboard.getEditText().dispatchKeyEvent(backEvent);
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
    protected void onResume() {
        super.onResume();
        // Refreshes the unread badge each time the screen comes back to the front, for example
        // after StarNoticeActivity closes, without opening anything.
        getStarMatch(false);
    }

    public void initData() {
        // onResume also runs after onCreate, so the first launch requests the badge count twice.
        // Both requests only update the badge.
        getStarMatch(false);
        getStarBasicData();
    }

    public void hideKeyBoard() {
        chatKeyboard.hideLayout();
        chatKeyboard.hideKeyboard(mContext);
        editInput.clearFocus();
        editInput.setText("");
    }

    public void writeCpStar(String content) {
        // The keyboard is closed and the input cleared before the request goes out, so the typed
        // text is not kept if the send fails.
        hideKeyBoard();

        RequestParams params = new RequestParams();
        params.put("content", content);
        // The spinner shown here is dismissed in onFinish, which runs after both success and
        // failure.
        mManager.loading("");
        AppApi.writeCpStar(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                mManager.dismiss();
            }
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> starBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>(){});
                    if (starBean.getCode() != 0) {
                        Toast.makeText(mContext, starBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The match check runs with intent_flag true only after the write succeeds,
                    // and that check may navigate to the notice list.
                    getStarMatch(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Fetches the unread match count as a string. With intent_flag false it only updates the
     * badge; with true it also opens the notices or reports that there is no match.
     */
    public void getStarMatch(final Boolean intent_flag)
    {
        RequestParams params = new RequestParams();

        AppApi.getStarMatch(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                try {
                    ResultBean<String> starBean = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>(){});
                    if (starBean.getCode() != 0) {
                        Toast.makeText(mContext, starBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The data must parse as an integer, and anything else lands in the catch with
                    // the network-error toast. For example, "3" shows the badge with 3 (and with
                    // intent_flag opens StarNoticeActivity), while "0" hides the badge.
                    int unreadNum = Integer.parseInt(starBean.getData());
                    if (unreadNum > 0) {
                        unreadCount.setVisibility(View.VISIBLE);
                        unreadCount.setText(starBean.getData());
                        if (intent_flag) {
                            Intent intent = new Intent(mContext, StarNoticeActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        unreadCount.setVisibility(View.GONE);
                        // Only a check triggered by a send shows the no-match dialog. A silent
                        // refresh just hides the badge.
                        if (intent_flag) {
                            mManager.failedText("当前无相遇匹配，可稍后来查看");
                            mManager.failed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Tag texts build up here. Each successful getStarBasicData response appends to the list
     * rather than replacing it.
     */
    private List<String> tagList = new ArrayList<>();

    public void getStarBasicData()
    {
        RequestParams params = new RequestParams();
        params.put("content_type", "0");

        AppApi.getStarBasicData(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<BasicEntity>> approveResultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>(){});
                    // A non-zero code leaves the cloud unset and shows no message.
                    if (approveResultBean.getCode() != 0) {
                        return;
                    }
                    ArrayList<BasicEntity> newList = approveResultBean.getData();
                    for (BasicEntity basicEntity : newList) {
                        tagList.add(basicEntity.getContent());
                    }
                    // A new adapter is built over the whole accumulated list once the loop ends.
                    tagCloud.setAdapter(new TextTagsAdapter(tagList));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
