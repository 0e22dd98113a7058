/*
 * Shows every emoji from DisplayRules.getAllByType in a grid and reports taps to an
 * OnOperationListener. Tapping the delete entry becomes a backspace, and tapping any other entry
 * becomes a selected emoji.
 */
package com.elvelia.bottle.biz.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvelia.bottle.R;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.chat.bean.Emojicon;
import com.elvelia.bottle.biz.chat.emoji.DisplayRules;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息表情选择器界面
 */

public class EmojiFragment extends SupportFragment {

    private OnOperationListener listener;
    private GridView gridView;
    /**
     * The same list the grid adapter displays, so a click position indexes it directly.
     */
    private List<Emojicon> datas;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.chat_fragment_emoji, null);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        gridView = (GridView) parentView.findViewById(R.id.gridView);
        datas = DisplayRules.getAllByType();
        // MsAdapter takes an ArrayList, so the list is cast. Each cell shows the emoji's value in
        // an EmojiconTextView.
        gridView.setAdapter(new MsAdapter<Emojicon>((ArrayList<Emojicon>) datas, R.layout.chat_item_emoji) {

            @Override
            public void bindView(ViewHolder holder, Emojicon obj) {
                EmojiconTextView textView = (EmojiconTextView) holder.getView(R.id.itemEmoji);
                textView.setText(obj.getValue());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    Emojicon emojicon = datas.get(position);
                    if (DisplayRules.isDeleteEmojicon(emojicon)) {
                        listener.selectedBackSpace();
                    } else {
                        listener.selectedEmoji(emojicon);
                    }
                }
            }
        });
    }

    /**
     * Stored for grid clicks; until it is set, taps do nothing.
     */
    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

}
