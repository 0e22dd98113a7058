/*
 * A FrameLayout that inflates its own layout holding a sex icon and a text line. Every constructor
 * runs the private init(), so both child views exist before init(int, String) fills them.
 */
package com.elvelia.bottle.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelia.bottle.R;

public class HuashuChatItem extends FrameLayout{
    private ImageView imageSex;
    private TextView contentText;

    public HuashuChatItem(Context context) {
        super(context);
        init();
    }

    public HuashuChatItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HuashuChatItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HuashuChatItem(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById finds them right away.
        LayoutInflater.from(getContext()).inflate(R.layout.huashu_chat_item, this, true);

        imageSex = (ImageView) findViewById(R.id.imageSex);
        contentText = (TextView) findViewById(R.id.contentText);
    }

    /**
     * sex is passed straight to setImageResource, so it must be a drawable resource id.
     */
    public void init(int sex,String content){
        imageSex.setImageResource(sex);
        contentText.setText(content);
    }
}
