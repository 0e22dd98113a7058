/*
 * ListView adapter for room messages. It uses the same sent and received layouts as the one-to-one
 * chat, but handles only text ("1") and images ("2"). Each message carries its own sender avatar,
 * sex, name and uid, which are shown on every row. Image taps go to one click listener supplied by
 * the caller. Avatar taps open the sender's profile together with the chat id and whether the
 * message is the user's own.
 */
package com.elvelia.bottle.biz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.utils.StringUtils;

import java.util.List;

public class Adapter_RoomMessage extends BaseAdapter {
    LayoutInflater inflater;

    class ViewHolder {
        private TextView tv_sendtime;
        private TextView tv_content;
        private TextView tv_isRead;
        private TextView tv_display_name;
        private ImageView tv_image;
        private ImageView avatar;
    }

    /**
     * Holds the caller's list directly. After changing it, the caller must call
     * notifyDataSetChanged.
     */
    List<ChatMessage> mChatMessageList;
    Context context;
    /**
     * Shared by every image in the list. The listener receives only the clicked ImageView, not a
     * position.
     */
    View.OnClickListener ac;
    String fromUid,toUid;

    public Adapter_RoomMessage(String fromUid, String toUid, Context context, List<ChatMessage> mChatMessageList, View.OnClickListener ac) {
        this.mChatMessageList = mChatMessageList;
        this.context = context;
        this.ac = ac;
        this.fromUid = fromUid;
        this.toUid = toUid;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // ListView需要按type来重用convertView。
    // ListView会缓存不同type的convertView，如果convertView的type和要showView的type不一致，ListView不会从缓存中拿convertView传给getView(int postion, View convertView, ViewGroup parent)
    @Override
    public int getItemViewType(int position) {
        // Own messages are type 0 and all others are type 1, so a recycled row always comes from
        // the matching layout.
        if (mChatMessageList.get(position).getIsMeSend() == 1)
            return 0;
        else
            return 1;
    }

    @Override
    public int getCount() {
        return mChatMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatMessageList.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ChatMessage mChatMessage = mChatMessageList.get(position);
        String content = mChatMessage.getContent();
        String last_time = StringUtils.formatChatTime(mChatMessage.getTime());
        final int isMeSend = mChatMessage.getIsMeSend();
        mChatMessage.getIsRead();

        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isMeSend == 0) {// 对方发来的消息
                convertView = inflater.inflate(R.layout.item_chat_receive_text, parent, false);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                viewHolder.tv_display_name = (TextView) convertView.findViewById(R.id.tv_display_name);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.jmui_avatar_iv);
            } else {
                // Both layouts bind tv_display_name here, because the name is shown on every row
                // below. Sent rows don't bind sending_iv.
                convertView = inflater.inflate(R.layout.item_chat_send_text, parent, false);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                viewHolder.tv_isRead = (TextView) convertView.findViewById(R.id.tv_isRead);
                viewHolder.tv_display_name = (TextView) convertView.findViewById(R.id.tv_display_name);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.jmui_avatar_iv);
            }

            viewHolder.tv_image = (ImageView) convertView.findViewById(R.id.tv_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 绑定图片点击事件
        viewHolder.tv_image.setOnClickListener(ac);

        // 跳转用户信息
        viewHolder.avatar.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The extras pass the message sender's uid, hide_action "1", the chat id and
                // is_me_send as a string, so 1 becomes "1".
                Intent intent = new Intent(context, UserPageActivity.class);
                intent.putExtra("uid", mChatMessage.getFrom_uid());
                intent.putExtra("hide_action","1");
                intent.putExtra("chat_id",mChatMessage.getChat_id());
                intent.putExtra("is_me_send",Integer.toString(isMeSend));

                context.startActivity(intent);
            }
        });

        // 显示消息时间
        if (position > 0) {
            ChatMessage preChatMessage = mChatMessageList.get(position - 1);
            long diffTime = StringUtils.calDateDifferent(preChatMessage.getTime(), mChatMessage.getTime());
            // 相隔大于300秒，显示日期
            if (diffTime > 300) {
                viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
                viewHolder.tv_sendtime.setText(last_time);
            } else {
                viewHolder.tv_sendtime.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
            viewHolder.tv_sendtime.setText(last_time);
        }

        // 消息类型判断
        if (mChatMessage.getType().equals("1")) {
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            viewHolder.tv_image.setVisibility(View.GONE);
            viewHolder.tv_content.setText(content);
        } else if (mChatMessage.getType().equals("2")) {
            viewHolder.tv_content.setVisibility(View.GONE);
            viewHolder.tv_image.setVisibility(View.VISIBLE);
            Glide.with(context).load(content).placeholder(R.color.colorImageGray).into(viewHolder.tv_image);
        }

        // The placeholder depends on getUser_sex: "1" gives the man drawable and any other value
        // gives the woman drawable. getUser_sex must be non-null.
        Glide.with(context).load(mChatMessage.getUser_avatar())
                .placeholder(mChatMessage.getUser_sex().equals("1") ? R.drawable.man_avatar : R.drawable.woman_avatar)
                .transform(new CenterCrop(), new RoundedCorners(12))
                .into(viewHolder.avatar);
        // The sender's name is made visible on every row, own messages included.
        viewHolder.tv_display_name.setVisibility(View.VISIBLE);
        viewHolder.tv_display_name.setText(mChatMessage.getUser_name());

        return convertView;
    }
}
