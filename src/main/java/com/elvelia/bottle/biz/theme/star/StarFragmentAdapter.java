/*
 * Supplies the tool panel's pages: one new StarFragment for each entry in datas, given that entry
 * as its "content_type" argument and given the current operation listener. The page count is the
 * size of datas, so the list must be set before the pager uses the adapter.
 */
package com.elvelia.bottle.biz.theme.star;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elvelia.bottle.biz.chat.OnOperationListener;

import java.util.ArrayList;

public class StarFragmentAdapter extends FragmentStatePagerAdapter {
	public static final int LAYOUT_TYPE_FACE = 1;
	public static final int LAYOUT_TYPE_VOICE = 2;
	public static final int LAYOUT_TYPE_TALK_MESSAGE = 3;
	private int mode;
	private ArrayList<String> datas = new ArrayList<>();
	private OnOperationListener listener;

	public StarFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new StarFragment();
		((StarFragment)fragment).setOnOperationListener(listener);
		String contentType = datas.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("content_type", contentType);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override public int getCount() {
		return datas.size();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public ArrayList<String> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<String> datas) {
		this.datas = datas;
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.listener = listener;
	}
}
