package com.elvelia.bottle.biz;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.PushPeer;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.message.MessageJobsTest;
import com.elvelia.bottle.db.LiteChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(AppTestRunner.class)
public class ChatJobsTest {

    @Before
    public void pauseAnimations() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void oneToOneChat() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        String chatId = Flow.call("cp-chat/join-online-chat?scene_id=2&to_uid=" + me.uid, her.skey)
                .getJSONObject("data").getString("chat_id");
        PushPeer peer = new PushPeer(her);
        peer.say(chatId, me.uid, "你好");

        MainActivity main = MessageJobsTest.openMessageTab(me);
        ListView list = main.findViewById(R.id.list_view);
        Flow.until("her message in my list", () -> MessageJobsTest.row(list, "小美") >= 0);
        int row = MessageJobsTest.row(list, "小美");
        assertEquals("你好", MessageJobsTest.rowText(list, row, R.id.content));
        assertEquals("1", MessageJobsTest.rowText(list, row, R.id.unreadCount));
        list.performItemClick(list, row, row);
        ChatActivity chat = Flow.next(main, ChatActivity.class);

        Flow.type(chat, R.id.edit_input, "你好呀");
        Flow.click(chat, R.id.chat_tool_box_send);
        Flow.type(chat, R.id.edit_input, "在干嘛");
        Flow.click(chat, R.id.chat_tool_box_send);
        Flow.until("she gets both", () -> peer.said().endsWith("你好|你好呀|在干嘛|"));
        peer.say(chatId, me.uid, "在看电影");
        peer.say(chatId, me.uid, "一起吗");
        ListView messages = chat.findViewById(R.id.matchinfo_listView);
        Flow.until("her replies in the chat", () -> messages.getCount() == 5
                && "一起吗".equals(((ChatMessage) messages.getItemAtPosition(4)).getContent()));

        assertEquals(5, LitePal.where("chat_id = ?", chatId).find(LiteChatMessage.class).size());
        assertEquals("一起吗", MessageJobsTest.rowText(list, MessageJobsTest.row(list, "小美"), R.id.content));
        JSONObject herRow = Flow.call("cp-chat/get-cp-chat-list?page=1&page_size=65", her.skey)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("一起吗", herRow.getString("content"));
        JSONArray herHistory = Flow.call("cp-chat/get-bottle-chat-message?page=1&page_size=20&chat_id=" + chatId, her.skey)
                .getJSONObject("data").getJSONArray("list");
        assertEquals(5, herHistory.size());
        assertEquals(0, herHistory.getJSONObject(1).getIntValue("isMeSend"));
        peer.close();
    }
}
