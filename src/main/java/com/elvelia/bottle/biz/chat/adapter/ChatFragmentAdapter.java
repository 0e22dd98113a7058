/*
 * Supplies the pages of the chat input panel's pager, chosen by the mode passed to setMode. In
 * face mode there are two fixed pages: an EmojiFragment, then a FaceFragment with id "0". These
 * are followed by one FaceFragment per entry in datas, each carrying that entry's face id. Voice
 * and talk modes show a single page. Every fragment created gets the same OnOperationListener, so
 * the listener and datas must be set before pages are built.
 */
package com.elvelia.bottle.biz.chat.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elvelia.bottle.biz.chat.EmojiFragment;
import com.elvelia.bottle.biz.chat.FaceFragment;
import com.elvelia.bottle.biz.chat.OnOperationListener;
import com.elvelia.bottle.biz.chat.TalkFragment;
import com.elvelia.bottle.biz.chat.VoiceFragment;
import com.elvelia.bottle.biz.chat.bean.Faceicon;

import java.util.ArrayList;

public class ChatFragmentAdapter extends FragmentStatePagerAdapter{

	public static final int LAYOUT_TYPE_FACE = 1;
	public static final int LAYOUT_TYPE_VOICE = 2;
	public static final int LAYOUT_TYPE_TALK_MESSAGE = 3;

	private ArrayList<Faceicon> datas = new ArrayList<Faceicon>();
	/**
	 * Defaults to 0, which matches no layout type; in that case getCount returns 1 and getItem
	 * returns null.
	 */
	private int mode;
	private OnOperationListener listener;

	public ChatFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Bundle bundle = null;
		Fragment mFragment = null;
		if(mode == LAYOUT_TYPE_FACE){
			if (i == 0) {
				EmojiFragment emojiFragment = new EmojiFragment();
				emojiFragment.setOnOperationListener(listener);
				mFragment = emojiFragment;
			} else if (i == 1) {
				FaceFragment faceFragment = new FaceFragment();
				faceFragment.setOnOperationListener(listener);
				mFragment = faceFragment;
				
				bundle = new Bundle();
				bundle.putString("id", "0");
				mFragment.setArguments(bundle);
			} else {
				FaceFragment faceFragment = new FaceFragment();
				faceFragment.setOnOperationListener(listener);
				// Pages from index 2 onward map onto datas, shifted past the two fixed pages; for
				// example, page 4 reads datas.get(2).
				String face_id = datas.get(i - 2).getFace_id();
				mFragment = faceFragment;
				
				bundle = new Bundle();
				bundle.putString("id", face_id);
				mFragment.setArguments(bundle);
			}
		}else if(mode == LAYOUT_TYPE_VOICE){
			// 使用语音
			VoiceFragment voiceFragment = new VoiceFragment();
			voiceFragment.setOnOperationListener(listener);
			mFragment = voiceFragment;
		}else if(mode == LAYOUT_TYPE_TALK_MESSAGE){
			TalkFragment talkFragment = new TalkFragment();
			talkFragment.setOnOperationListener(listener);
			mFragment = talkFragment;
		}
		return mFragment;
	}

	@Override
	public int getCount() {
		if(mode == LAYOUT_TYPE_FACE){
			// Two fixed pages plus one per face entry; for example, 3 entries give 5 pages.
			return datas.size() + 2;
		}else{
			return 1;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public ArrayList<Faceicon> getDatas() {
		return datas;
	}

	/**
	 * Stores the caller's list reference without copying it, and does not notify the pager of the
	 * change.
	 */
	public void setDatas(ArrayList<Faceicon> datas) {
		this.datas = datas;
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.listener = listener;
	}
	
}
