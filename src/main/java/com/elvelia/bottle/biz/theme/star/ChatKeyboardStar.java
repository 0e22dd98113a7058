/*
 * A chat input bar with a text field, a send button and a collapsible tool panel whose ViewPager
 * holds one StarFragment page per content type. Tab clicks hide the soft keyboard and then, after
 * a short delay, either toggle the panel or switch it to another page. Opening the keyboard or
 * tapping the text field collapses the panel. Sending, from the button or the keyboard action,
 * goes to the OnOperationListener, which setOnOperationListener also hands to the page adapter
 * before the pager gets its pages; initWidget must run first because it creates that adapter and
 * finds the pager.
 */
package com.elvelia.bottle.biz.theme.star;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.chat.OnOperationListener;
import com.elvelia.bottle.biz.chat.PagerSlidingTabStrip;
import com.elvelia.bottle.biz.chat.SoftKeyboardStateHelper;

import java.util.ArrayList;

public class ChatKeyboardStar extends RelativeLayout {
	private Context context;
	private EditText mEtMsg;
	private PagerSlidingTabStrip mFaceTabs;
	private SoftKeyboardStateHelper mKeyboardHelper;

	private View send, tab1, tab2, tab3, tab4, toolboxLayout;
	private int REQUEST_CODE = 273;
	/**
	 * The pager page currently chosen for the panel; it starts at 0, so the first tab2 click
	 * toggles visibility instead of switching pages.
	 */
	private int layoutType = 0;

	private StarFragmentAdapter adapter;
	private OnOperationListener listener;

	private ViewPager viewPager;

	/**
	 * Tabs 2 to 4 map to pager pages 0 to 2; tab1 is registered too but has no case here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.chat_tool_box_tab2:
					toggleLayout(0);
					break;
				case R.id.chat_tool_box_tab3:
					toggleLayout(1);
					break;
				case R.id.chat_tool_box_tab4:
					toggleLayout(2);
					break;
				case R.id.chat_tool_box_send:
					if (listener != null) {
						// The typed text is passed as it is, empty or not; only the
						// keyboard-action path below skips empty text.
						listener.send(mEtMsg.getText().toString(), "1", "");
					}
					break;
			}
		}
	};

	public ChatKeyboardStar(Context context) {
		super(context);
		init(context);
	}

	public ChatKeyboardStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatKeyboardStar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	// 同一按钮切换布局的显示隐藏，不同按钮切换页面并显示布局
	public void doToggleLayout(int type) {
		// Example: with layoutType 1 and the panel visible, type 1 hides the panel, while type 2
		// switches to page 2 and shows it.
		if (layoutType == type) {
			if (toolboxLayout.getVisibility() == VISIBLE) {
				toolboxLayout.setVisibility(GONE);
			} else {
				toolboxLayout.setVisibility(VISIBLE);
			}
		} else {
			layoutType = type;
			toolboxLayout.setVisibility(VISIBLE);
			viewPager.setCurrentItem(type);
		}
	}

	public void toggleLayout(final int type) {
		hideKeyboard(context);
		final int delayDuration = 150;
		// The toggle runs 150 ms after the request to hide the keyboard, not at once.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				doToggleLayout(type);
			}
		}, delayDuration);
	}

	private void init(Context context) {
		this.context = context;
		// Children are inflated here, in the constructor, so the findViewById calls in initWidget
		// can find them.
		addView(View.inflate(context, R.layout.chat_tool_box_star, null));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initWidget();
		initData();
	}

	private void initData() {
		// The context must be an Activity here, and initWidget likewise needs a FragmentActivity
		// for the fragment manager.
		mKeyboardHelper = new SoftKeyboardStateHelper(((Activity)getContext()).getWindow().getDecorView());
		mKeyboardHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			@Override
			public void onSoftKeyboardOpened(int visibleHeight) {
				// The panel collapses whenever the keyboard opens, so the two are not shown
				// together.
				hideLayout();
			}

			@Override
			public void onSoftKeyboardClosed() {
			}
		});
	}

	private void initWidget() {
		send = findViewById(R.id.chat_tool_box_send);
		mEtMsg = (EditText)findViewById(R.id.edit_input);

		tab1 = findViewById(R.id.chat_tool_box_tab1);
		tab2 = findViewById(R.id.chat_tool_box_tab2);
		tab3 = findViewById(R.id.chat_tool_box_tab3);
		tab4 = findViewById(R.id.chat_tool_box_tab4);

		toolboxLayout = findViewById(R.id.toolbox_layout);
		viewPager = (ViewPager)findViewById(R.id.toolbox_pager);
		mFaceTabs = (PagerSlidingTabStrip)findViewById(R.id.toolbox_tabs);
		adapter = new StarFragmentAdapter(((FragmentActivity)getContext()).getSupportFragmentManager());

		tab1.setOnClickListener(clickListener);
		tab2.setOnClickListener(clickListener);
		tab3.setOnClickListener(clickListener);
		tab4.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {}
		});

		mEtMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout();
			}
		});

		mEtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Compares the editor action id with the constant 4. Empty text is consumed
				// without sending; every other outcome returns false, so default handling still
				// runs.
				if(actionId == 4) {
					String found = view.getText().toString();

					if (found.isEmpty())
						return true;

					if (listener != null) {
						listener.send(mEtMsg.getText().toString(), "1", "");
					}
				}

				return false;
			}
		});
	}

	public EditText getEditText() {
		return mEtMsg;
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.listener = listener;
		this.adapter.setOnOperationListener(listener);
		// Content types "1", "2" and "3" become the pager's three pages, and each page fetches its
		// own list. The adapter is set on the pager only after its data, so the pager sees a count
		// of 3.
		this.adapter.setDatas(new ArrayList<String>() {{
			add("1");
			add("2");
			add("3");
		}});
		viewPager.setAdapter(adapter);
	}

	public void hideLayout() {
		toolboxLayout.setVisibility(View.GONE);
	}

	public void hideKeyboard(Context context) {
		Activity activity = (Activity)context;
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the input method is active and some view in the
			// activity has focus.
			if (imm.isActive() && activity.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	public static void showKeyboard(Context context) {
		Activity activity = (Activity)context;
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Requests the keyboard for the focused view's window, then toggles soft input.
			imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
