/*
 * Builds a chat input bar from the chat_tool_box layout and manages a collapsible panel below it,
 * whose ViewPager content the ChatFragmentAdapter switches between face, voice and talk-message
 * modes. After inflation, initWidget looks up the views, wires button clicks to toggleLayout or to
 * an OnOperationListener, and registers a broadcast receiver. initData then hides the panel when
 * the soft keyboard opens and fetches face data through AppApi.getFaceUse. The receiver is
 * unregistered on detach and registered again on reattach, and faceReceiverRegistered keeps the
 * two calls paired. The hosting context must be a FragmentActivity, since it is cast to both
 * Activity and FragmentActivity.
 */
package com.elvelia.bottle.biz.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class ChatKeyboard extends RelativeLayout {
    private Context context;

    private int REQUEST_CODE = 273;
    /**
     * Mode last applied to the adapter; doToggleLayout compares a requested mode against it to
     * decide between toggling visibility and switching content.
     */
    private int layoutType = 0;

    private PagerSlidingTabStrip mFaceTabs;
    private ViewPager viewPager;
    private ChatFragmentAdapter adapter;
    private EditText mEtMsg;
    private SoftKeyboardStateHelper mKeyboardHelper;
    private View toolboxLayout;
    private CheckBox face;
    private CheckBox voice;
    private CheckBox talkMessage;
    private View selectPhoto;
    private View takePhoto;
    private View chat_tool_box_send;

    private View sendLayout;
    private View sendLayoutBack;
    private View sendLayoutSend;
    private OnOperationListener listener;
    private BroadcastReceiver faceReceiver;
    private IntentFilter faceFilter;
    /**
     * True while faceReceiver is registered with the context; it prevents registering twice or
     * unregistering a receiver that is not registered.
     */
    private boolean faceReceiverRegistered;

    public ChatKeyboard(Context context) {
        super(context);
        init(context);
    }

    public ChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared click handler for the tool-box buttons: mode buttons go through toggleLayout, and the
     * photo buttons forward to the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_tool_box_face:
                    toggleLayout(ChatFragmentAdapter.LAYOUT_TYPE_FACE);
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
     * Pressing the button of the current mode shows or hides the panel, while pressing another
     * mode rebuilds the pager content and shows the panel. For example, with face active and the
     * panel visible, a second face press hides it. A voice press instead switches the adapter to
     * voice and keeps the panel shown.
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
            // Reassigning the same adapter makes the ViewPager drop its pages and query the
            // adapter again, so the new mode takes effect.
            viewPager.setAdapter(adapter);
            toolboxLayout.setVisibility(View.VISIBLE);
            // Only face mode shows the tab strip and the send/backspace row. Binding the strip to
            // the pager here is what makes mFaceTabs.getViewPager() non-null for later refreshes.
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
     * Hides the soft keyboard first, then posts the panel change on this view's handler to run 150
     * ms later, after the hide request rather than within the same click.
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
        // The inflated layout is added as a child of this RelativeLayout; its views are looked up
        // later, in onFinishInflate.
        addView(View.inflate(context, R.layout.chat_tool_box, null));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initWidget();
        initData();
    }

    private void initData() {
        // Watches the window's decor view, and whenever the soft keyboard opens the panel is
        // hidden so it does not stay open beneath the keyboard.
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

        // Initial load of face data into the adapter.
        getFaceUse();
    }

    private void initWidget() {

        mEtMsg = (EditText) findViewById(R.id.edit_input);
        chat_tool_box_send = findViewById(R.id.chat_tool_box_send);
        face = (CheckBox) findViewById(R.id.chat_tool_box_face);
        voice = (CheckBox) findViewById(R.id.chat_tool_box_voice);
        talkMessage = (CheckBox) findViewById(R.id.chat_tool_box_talk);
        selectPhoto = findViewById(R.id.chat_tool_box_select_photo);
        takePhoto = findViewById(R.id.chat_tool_box_take_photo);


        sendLayout = findViewById(R.id.toolbox_send_layout);
        sendLayoutBack = findViewById(R.id.toolbox_back_delete);
        sendLayoutSend = findViewById(R.id.toolbox_send_ok);

        toolboxLayout = findViewById(R.id.toolbox_layout);
        viewPager = (ViewPager) findViewById(R.id.toolbox_pager);
        mFaceTabs = (PagerSlidingTabStrip) findViewById(R.id.toolbox_tabs);
        // The adapter uses the activity's support fragment manager, so this view needs a
        // FragmentActivity host.
        adapter = new ChatFragmentAdapter(((FragmentActivity) getContext()).getSupportFragmentManager());

        voice.setOnClickListener(clickListener);
        face.setOnClickListener(clickListener);
        talkMessage.setOnClickListener(clickListener);
        selectPhoto.setOnClickListener(clickListener);
        takePhoto.setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In face mode the send/backspace row belongs to the first page only; swiping to
                // any other page hides it.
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
        mEtMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLayout();
            }
        });
        chat_tool_box_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current text with fixed second and third arguments; nothing here
                // clears the input afterwards.
                listener.send(mEtMsg.getText().toString(), "1", "");
            }
        });
        sendLayoutBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace is delegated to the listener rather than applied to the text here.
                listener.selectedBackSpace();
            }
        });
        sendLayoutSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.send(mEtMsg.getText().toString(), "1", "");
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelia.bottle.broadcast");
        faceFilter = filter;
        // Listens for the app broadcast action and refreshes face data when the message extra is
        // refresh-face-use; other messages leave code at -1 and do nothing.
        faceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                int code = -1;
                try {
                    // A missing message extra makes this string switch throw, which the catch
                    // below logs.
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
        // Registered as soon as the widgets are built, before the view is attached. Because the
        // flag is already set, onAttachedToWindow skips registration the first time.
        getContext().registerReceiver(faceReceiver, filter);
        faceReceiverRegistered = true;

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only after an earlier detach has unregistered the receiver, so the first
        // attach does not register it twice.
        if (faceReceiver != null && !faceReceiverRegistered) {
            getContext().registerReceiver(faceReceiver, faceFilter);
            faceReceiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here, before the superclass call, drops the context's hold on this view's
        // receiver whenever the view leaves the window.
        if (faceReceiverRegistered) {
            getContext().unregisterReceiver(faceReceiver);
            faceReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    public EditText getEditText() {
        return mEtMsg;
    }

    /**
     * Must be called after inflation finishes, because the adapter is created in initWidget. The
     * listener is kept here and also handed to the adapter.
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
     * Casting a null context yields null, which the check below skips. The keyboard is hidden only
     * when the input method is active and some view holds focus, using that view's window token.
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
     * Asks the input method to show for the focused view's window, then toggles the soft input
     * with HIDE_NOT_ALWAYS as the hide flag.
     */
    public static void showKeyboard(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fetches face data over HTTP and, on success, replaces the adapter's data; results arrive
     * through the async text handler.
     */
    public void getFaceUse() {
        AppApi.getFaceUse(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, String responseString) {
                try {
                    // The TypeReference keeps the nested generic type, so fastjson builds Faceicon
                    // objects inside the list.
                    ResultBean<ArrayList<Faceicon>> result =
                            JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<Faceicon>>>() {
                            });
                    int code = result.getCode();
                    // A non-zero result code leaves the current data untouched and shows no
                    // message.
                    if (code != 0) {
                        return;
                    }
                    adapter.setDatas(result.getData());
                    adapter.notifyDataSetChanged();

                    // The strip can be refreshed only after doToggleLayout has bound it to the
                    // pager in face mode.
                    if (mFaceTabs.getViewPager() != null) {
                        mFaceTabs.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and unexpected response shapes are reported the same way as a
                    // network failure, with a toast.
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
