/*
 * Checks how App keeps the in-memory chat list and how DbUtils stores and reads it. It covers
 * unread counts, row order, repeated messages, system rows, and the filters and paging of the
 * stored list. Each test signs in user 7 on the application object before it runs. Each message's
 * mill time doubles as its message id.
 */
package com.elvelia.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.db.LiteChatList;
import com.elvelia.bottle.db.LiteChatMessage;
import com.elvelia.bottle.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The chat-list rules of App and DbUtils, on the LitePal stand-in. */
@RunWith(AppTestRunner.class)
public class ChatListRulesTest {

    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        UserInfo me = new UserInfo();
        me.setId("7");
        app.setUserInfo(me);
    }

    /**
     * Builds a type "1" message from user 7 to user 8. The mill time serves both as the message id
     * and as the time used for ordering.
     */
    private static ChatMessage message(String chatId, String content, long mill) {
        ChatMessage m = new ChatMessage();
        m.setChat_id(chatId);
        m.setMessage_id(String.valueOf(mill));
        m.setContent(content);
        m.setType("1");
        m.setLast_time_mill(mill);
        m.setUser_id("7");
        m.setAnother_id("8");
        return m;
    }

    private static LiteChatList stored(String chatId) {
        return LitePal.where("chat_id = ?", chatId).findFirst(LiteChatList.class);
    }

    private static ArrayList<String> chatIds(ArrayList<ChatMessage> list) {
        ArrayList<String> ids = new ArrayList<>();
        for (ChatMessage m : list) {
            ids.add(m.getChat_id());
        }
        return ids;
    }

    @Test
    public void addChatItemCountsUnreadOutsideTheOpenChatAndMovesTheRowUp() {
        // Three messages in two chats: the third moves chat 1 to the top and raises its unread
        // count to 2, both in memory and in the stored row.
        app.addChatItem(message("1", "a", 1000));
        app.addChatItem(message("2", "b", 2000));
        app.addChatItem(message("1", "c", 3000));
        assertEquals("[1, 2]", chatIds(app.getChatList()).toString());
        assertEquals("c", app.getChatList().get(0).getContent());
        assertEquals(2, app.getChatList().get(0).getUnread());
        assertEquals(2, stored("1").getUnread());
        assertEquals("c", stored("1").getContent());

        // With chat 2 open, its unread count in memory stays 0, while the stored row still counts
        // the new message and goes from 1 to 2.
        app.curChatId = "2";
        app.addChatItem(message("2", "d", 4000));
        assertEquals(0, app.getChatList().get(0).getUnread());
        assertEquals(2, stored("2").getUnread());

        // Adding the same message again stores nothing new: one message stays at 4000, and there
        // are four in all, a, b, c and d.
        app.addChatItem(message("2", "d", 4000));
        assertEquals(1, LitePal.where("last_time_mill = ?", "4000").find(LiteChatMessage.class).size());
        assertEquals(4, LitePal.where("chat_id in ('1', '2')").find(LiteChatMessage.class).size());

        app.updateChatItemUnread("1");
        assertEquals(0, app.getChatList().get(1).getUnread());
        assertEquals(0, stored("1").getUnread());
        // getUnreadCount returns a boolean. It is true while chat 2 still has stored unread
        // messages and false once they are cleared.
        assertTrue(DbUtils.getUnreadCount());
        app.updateChatItemUnread("2");
        assertFalse(DbUtils.getUnreadCount());
    }

    @Test
    public void addChatItemSysTakesOnlyNewerRowsAndStoresNoMessage() {
        app.addChatItemSys(message("-2", "notice 1", 5000));
        app.curChatId = "-2";
        // An older notice, 4000 after 5000, changes neither the text nor the unread count.
        app.addChatItemSys(message("-2", "older", 4000));
        assertEquals("notice 1", app.getChatList().get(0).getContent());
        assertEquals(1, app.getChatList().get(0).getUnread());
        assertEquals(1, stored("-2").getUnread());
        // Unlike addChatItem, a system chat that is open still gains unread messages in memory:
        // notice 2 arrives while -2 is open and the count rises to 2.
        app.addChatItemSys(message("-2", "notice 2", 6000));
        assertEquals("notice 2", app.getChatList().get(0).getContent());
        assertEquals(2, app.getChatList().get(0).getUnread());
        assertEquals(2, stored("-2").getUnread());
        // System notices update the list row only. No message row is kept for chat -2.
        assertFalse(LitePal.isExist(LiteChatMessage.class, "chat_id = ?", "-2"));
    }

    @Test
    public void storedListKeepsMyOwnVisibleRowsNewestFirst() {
        app.addChatItem(message("1", "a", 1000));
        app.addChatItem(message("2", "b", 2000));
        // A message with user_id 9 belongs to another account and must not appear in user 7's
        // stored list.
        ChatMessage foreign = message("3", "c", 3000);
        foreign.setUser_id("9");
        app.addChatItem(foreign);
        ChatMessage system = message("-2", "d", 500);
        system.setUser_id("0");
        app.addChatItemSys(system);
        DbUtils.deleteChatList("1");

        app.initForceChatList();
        // The reload keeps only 2 and -2: chat 1's row was deleted and chat 3 belongs to another
        // user. Read from 2000, only the older row, -2 at 500, comes back.
        assertEquals("[2, -2]", chatIds(app.getChatList()).toString());
        assertEquals("[-2]", chatIds(DbUtils.initChatList(2000L, 70, "7")).toString());

        // A new message brings chat 1's row back at the top, and with 0 as the start all three
        // rows come back, newest first.
        app.addChatItem(message("1", "e", 7000));
        assertEquals("[1, 2, -2]", chatIds(DbUtils.initChatList(0L, 70, "7")).toString());

        app.addChatItem(message("1", "f", 8000));
        app.addChatItem(message("1", "g", 9000));
        // Paging: from 0, the two newest messages come back oldest first, f then g. From 8000, the
        // two messages before that time come back, ending with e.
        ArrayList<ChatMessage> newest = DbUtils.getDbChatMessage("1", 0L, 2);
        assertEquals("f", newest.get(0).getContent());
        assertEquals("g", newest.get(1).getContent());
        assertEquals("e", DbUtils.getDbChatMessage("1", 8000L, 2).get(1).getContent());
    }
}
