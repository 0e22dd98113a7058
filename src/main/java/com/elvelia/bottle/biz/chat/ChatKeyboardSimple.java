/*
 * Provides a reduced chat input bar inflated from chat_tool_box_simple, with a text field, a face
 * button, a send button and a collapsible panel whose ViewPager is filled by ChatFragmentAdapter.
 * onFinishInflate first runs initWidget, which wires clicks and the IME send action to an
 * OnOperationListener and registers a broadcast receiver. It then runs initData, which hides the
 * panel whenever the soft keyboard opens and loads face data via AppApi.getFaceUse. Attach and
 * detach keep the receiver registration balanced through faceReceiverRegistered. The host context
 * is cast to Activity and to FragmentActivity, so it must be a FragmentActivity.
 */
package com.elvelia.bottle.biz.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.chat.adapter.ChatFragmentAdapter;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ChatKeyboardSimple extends RelativeLayout {
    private Context context;

    private int REQUEST_CODE = 273;
    /**
     * Last mode passed to the adapter. It starts at 0, and doToggleLayout compares each requested
     * mode with it.
     */
    private int layoutType = 0;

    private PagerSlidingTabStrip mFaceTabs;
    private ViewPager viewPager;
    private ChatFragmentAdapter adapter;
    private EditText mEtMsg;
    private SoftKeyboardStateHelper mKeyboardHelper;
    private View toolboxLayout;
    private View face;
    private View send;

    private View sendLayout;
    private View sendLayoutBack;
    private View sendLayoutSend;
    private OnOperationListener listener;
    private BroadcastReceiver faceReceiver;
    private IntentFilter faceFilter;
    /**
     * Tracks whether faceReceiver is currently registered, so register and unregister calls stay
     * paired.
     */
    private boolean faceReceiverRegistered;

    public ChatKeyboardSimple(Context context) {
        super(context);
        init(context);
    }

    public ChatKeyboardSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatKeyboardSimple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Dispatches clicks by view id. In this layout initWidget attaches it to the face and send
     * views, and the send branch does nothing when no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_tool_box_face:
                    toggleLayout(ChatFragmentAdapter.LAYOUT_TYPE_FACE);
                    return;
                case R.id.chat_tool_box_send:
                    if (listener != null)
                        listener.send(mEtMsg.getText().toString(), "1", "");
                    return;
                case R.id.chat_tool_box_voice:
                    toggleLayout(ChatFragmentAdapter.LAYOUT_TYPE_VOICE);
                    return;
                case R.id.chat_tool_box_talk:
                    toggleLayout(ChatFragmentAdapter.LAYOUT_TYPE_TALK_MESSAGE);
                    return;
                case R.id.chat_tool_box_select_photo:
                    onSelectPhoto();
                    return;
                case R.id.chat_tool_box_take_photo:
                    onTakePhoto();
                    return;
                default:
                    return;
            }
        }
    };


    /**
     * Choosing the same mode twice flips the panel's visibility, while a new mode is stored, the
     * pager adapter is reset and the panel is shown. Example: with the face panel visible,
     * pressing face again hides the panel; pressing it once more shows it again with the same
     * pages.
     */
    public void doToggleLayout(int type) {
        if (layoutType == type) {
            if (toolboxLayout.getVisibility() == View.VISIBLE) {
                toolboxLayout.setVisibility(View.GONE);
            } else {
                toolboxLayout.setVisibility(View.VISIBLE);
            }
        } else {
            layoutType = type;
            adapter.setMode(type);
            // Setting the adapter again forces the pager to rebuild its pages for the new mode.
            viewPager.setAdapter(adapter);
            toolboxLayout.setVisibility(View.VISIBLE);
            // Only face mode shows the tabs and the send/backspace row, and it binds the tabs to
            // the pager.
            if (type == ChatFragmentAdapter.LAYOUT_TYPE_FACE) {
                mFaceTabs.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                mFaceTabs.setViewPager(viewPager);
            } else {
                mFaceTabs.setVisibility(View.GONE);
                sendLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The keyboard hide is requested now, and the panel change is posted to run 150 ms later on
     * this view's message queue.
     */
    public void toggleLayout(final int type) {
        hideKeyboard(context);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                doToggleLayout(type);
            }
        }, 150);
    }

    private void init(Context context) {
        this.context = context;
        // The inflated layout becomes a child of this view; view lookups wait for onFinishInflate.
        addView(View.inflate(context, R.layout.chat_tool_box_simple, null));
    }

    @Override
    protected void onFinishInflate() {
        // initWidget must run before initData, because the keyboard callback and the face refresh
        // use the views and the adapter it creates.
        super.onFinishInflate();
        initWidget();
        initData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped on the first attach, because initWidget has already registered the receiver; it
        // applies only after a detach.
        if (faceReceiver != null && !faceReceiverRegistered) {
            getContext().registerReceiver(faceReceiver, faceFilter);
            faceReceiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach runs and clears the flag, so a later reattach
        // registers again.
        if (faceReceiverRegistered) {
            getContext().unregisterReceiver(faceReceiver);
            faceReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private void initData() {
        // Observes the decor view of the hosting Activity; when the keyboard opens, the panel
        // collapses.
        mKeyboardHelper = new SoftKeyboardStateHelper(((Activity) getContext()).getWindow().getDecorView());
        mKeyboardHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                hideLayout();
            }

            @Override
            public void onSoftKeyboardClosed() {
            }
        });

        // First load of face data, made as soon as the view finishes inflating.
        getFaceUse();
    }

    private void initWidget() {

        mEtMsg = (EditText) findViewById(R.id.edit_input);
        face = findViewById(R.id.chat_tool_box_face);
        send = findViewById(R.id.chat_tool_box_send);

        sendLayout = findViewById(R.id.toolbox_send_layout);
        sendLayoutBack = findViewById(R.id.toolbox_back_delete);
        sendLayoutSend = findViewById(R.id.toolbox_send_ok);

        toolboxLayout = findViewById(R.id.toolbox_layout);
        viewPager = (ViewPager) findViewById(R.id.toolbox_pager);
        mFaceTabs = (PagerSlidingTabStrip) findViewById(R.id.toolbox_tabs);
        // Needs the support fragment manager of the host FragmentActivity.
        adapter = new ChatFragmentAdapter(((FragmentActivity) getContext()).getSupportFragmentManager());

        face.setOnClickListener(clickListener);
        send.setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The send/backspace row shows only on page 0, and the other pages hide it.
                if (position == 0) {
                    sendLayout.setVisibility(View.VISIBLE);
                } else {
                    sendLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping the text field collapses the panel; the keyboard listener does the same once the
        // keyboard actually opens.
        mEtMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLayout();
            }
        });
        // Handles the IME send key. Empty text is consumed and nothing is sent. Non-empty text is
        // sent and false is returned, so the editor's default handling still runs. Other actions
        // also return false.
        mEtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (v.getText().toString().isEmpty()) {
                        return true;
                    }
                    if (listener != null)
                        listener.send(mEtMsg.getText().toString(), "1", "");
                }
                return false;
            }
        });
        // Backspace and send on the panel row are forwarded only when a listener is set.
        sendLayoutBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.selectedBackSpace();
            }
        });
        sendLayoutSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.send(mEtMsg.getText().toString(), "1", "");
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelia.bottle.broadcast");
        faceFilter = filter;
        // Refreshes face data when the app broadcast carries the message refresh-face-use; any
        // other message leaves code at -1 and nothing happens.
        faceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                int code = -1;
                try {
                    // A null message extra makes this switch throw; the catch logs it and no
                    // refresh happens.
                    switch (message) {
                        case "refresh-face-use":
                            code = 0;
                            break;
                    }
                    switch (code) {
                        case 0:
                            getFaceUse();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Registered at inflation time, before the view is attached; the flag makes
        // onAttachedToWindow skip registration this first time.
        getContext().registerReceiver(faceReceiver, filter);
        faceReceiverRegistered = true;

    }


    public EditText getEditText() {
        return mEtMsg;
    }

    /**
     * Call only after inflation, because the adapter is created in initWidget. The listener is
     * stored here and also passed to the adapter.
     */
    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
        adapter.setOnOperationListener(listener);
    }

    public void hideLayout() {
        toolboxLayout.setVisibility(View.GONE);
    }

    public void onSelectPhoto() {
        if (listener != null) listener.onSelectPhoto();
    }

    public void onTakePhoto() {
        if (listener != null) listener.onTakePhoto();
    }

    /**
     * A null context passes through the cast as null and is skipped. The hide uses the focused
     * view's window token and runs only when the input method is active.
     */
    public void hideKeyboard(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Instance version of the show routine: it requests the input method for the focused window,
     * then toggles the soft input with HIDE_NOT_ALWAYS.
     */
    public void showKeyboard(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Loads face data with empty request parameters; results arrive through the async text
     * handler.
     */
    public void getFaceUse() {
        AppApi.getFaceUse(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, String responseString) {
                try {
                    // fastjson needs the TypeReference to keep the generic list of Faceicon inside
                    // ResultBean.
                    ResultBean<ArrayList<Faceicon>> result =
                            JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<Faceicon>>>() {
                            });
                    int code = result.getCode();
                    // Non-zero codes return silently, keeping whatever data the adapter already
                    // has.
                    if (code != 0) {
                        return;
                    }
                    adapter.setDatas(result.getData());
                    adapter.notifyDataSetChanged();

                    // The tab strip is refreshed only once face mode has attached it to the pager;
                    // before that, getViewPager() returns null.
                    if (mFaceTabs.getViewPager() != null) {
                        mFaceTabs.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parse or data error goes to onFailure, so the user sees the same
                    // network-error toast.
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
