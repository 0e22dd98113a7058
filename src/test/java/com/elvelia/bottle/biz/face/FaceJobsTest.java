/*
 * Drives the sticker keyboard, sticker store and sticker collection screens end to end through the
 * Flow helpers, and checks the app against the server's own records. The stickerPage helper
 * creates the shared starting point: a chat opened by a second account, reached through the
 * message tab, with the keyboard's sticker page showing. Each test then follows one user action
 * from that point, checking both the on-screen result and the server's data. One test points
 * ApiHttpClient.API_URL at an unreachable address, so restore puts the saved value back after
 * every test.
 */
package com.elvelia.bottle.biz.face;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.message.MessageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(AppTestRunner.class)
public class FaceJobsTest {

    /**
     * Captured when the test instance is created, before any test changes the static URL, so
     * restore can always put it back.
     */
    private final String apiUrl = ApiHttpClient.API_URL;

    @After
    public void restore() {
        // Without this, a later test in the same process would still send its requests to the dead
        // address set by networkFailureShowsError.
        ApiHttpClient.API_URL = apiUrl;
    }

    /**
     * Another user has opened a chat with me; from the start I open it from the message tab and the
     * sticker page of its keyboard (my collection, page 1).
     */
    private static ChatActivity stickerPage(Flow.Account me) {
        // The second account, named 小美, joins an online chat aimed at me, so that chat is already
        // on the server when my app starts and appears in my message list.
        Flow.call("cp-chat/join-online-chat?scene_id=2&to_uid=" + me.uid, Flow.signUp("小美", "2").skey);
        Flow.saveLogin(me);
        MainActivity main = Flow.next(Flow.startApp(), MainActivity.class);
        Flow.click(main, R.id.nav_item_message);
        // Rows are built directly from the adapter of the MessageFragment's list, so a match
        // doesn't depend on what is currently laid out on screen; the wait fails if no row named
        // 小美 ever shows up.
        Flow.until("chat row", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                AdapterView<?> chats = f instanceof MessageFragment && f.getView() != null ? f.getView().findViewById(R.id.list_view) : null;
                for (int i = 0; chats != null && i < chats.getCount(); i++) {
                    View row = chats.getAdapter().getView(i, null, chats);
                    if (((TextView) row.findViewById(R.id.username)).getText().toString().equals("小美")) {
                        chats.performItemClick(row, i, i);
                        return true;
                    }
                }
            }
            return false;
        });
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        Flow.click(chat, R.id.chat_tool_box_face);
        ViewPager pager = chat.findViewById(R.id.toolbox_pager);
        // Index 1 of the toolbox pager is the sticker page; the wait below only passes once its
        // faceStore entry is in the view tree.
        pager.setCurrentItem(1);
        Flow.until("sticker page", () -> chat.findViewById(R.id.faceStore) != null);
        return chat;
    }

    /**
     * Returns a freshly built adapter view for the pack with the given title, so every call
     * reflects the adapter's current data. Clicking that view's button still reaches the adapter's
     * listener. If no title matches, it throws an AssertionError.
     */
    private static View packRow(FaceStoreListActivity store, String title) {
        AdapterView<?> list = store.findViewById(R.id.listView);
        // The store is expected to list exactly three packs; the wait blocks until the list has
        // filled to that count.
        Flow.until("packs", () -> list.getCount() == 3);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.faceTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no pack " + title);
    }

    /**
     * Asks the server directly which packs this account has in use, bypassing the UI.
     */
    private static JSONArray packsInUse(Flow.Account me) {
        return Flow.call("cp-biz/get-face-use?", me.skey).getJSONArray("data");
    }

    @Test
    public void job61_turnAPackOnAndOff() {
        Flow.Account me = Flow.signUp("阿明", "1");
        ChatActivity chat = stickerPage(me);
        ViewPager pager = chat.findViewById(R.id.toolbox_pager);
        // Before any pack is in use the toolbox pager has two pages; each pack in use is expected
        // to add one page, so this count shows whether the keyboard refreshed.
        assertEquals(2, pager.getAdapter().getCount());
        Flow.click(chat, R.id.faceStore);
        FaceStoreListActivity store = Flow.next(chat, FaceStoreListActivity.class);

        View row = packRow(store, "心情日记");
        assertEquals("使用", ((TextView) row.findViewById(R.id.useFaceText)).getText().toString());
        row.findViewById(R.id.useFace).performClick();
        Flow.until("in use", () -> "已使用".equals(Flow.lastToast()));
        Flow.until("keyboard refreshed", () -> pager.getAdapter().getCount() == 3);
        // The pack titled 心情日记 has face_id "2" on the server, and it is the only pack in use at
        // this point.
        assertEquals("2", packsInUse(me).getJSONObject(0).getString("face_id"));

        // A new row is requested on each poll, because the row fetched earlier still shows the old
        // 使用 label.
        Flow.until("label", () -> ((TextView) packRow(store, "心情日记").findViewById(R.id.useFaceText)).getText().toString().equals("取消使用"));
        packRow(store, "心情日记").findViewById(R.id.useFace).performClick();
        Flow.until("out of use", () -> "已取消".equals(Flow.lastToast()));
        Flow.until("keyboard refreshed", () -> pager.getAdapter().getCount() == 2);
    }

    @Test
    public void job62_collectAndDeleteStickers() throws IOException {
        Flow.Account me = Flow.signUp("阿明", "1");
        ChatActivity chat = stickerPage(me);
        Flow.click(chat, R.id.faceManage);
        FaceCollectActivity collect = Flow.next(chat, FaceCollectActivity.class);
        RecyclerView grid = collect.findViewById(R.id.recycler_view);
        // An empty collection shows only the add tile, so one child means nothing is collected
        // yet.
        Flow.until("add tile", () -> grid.getChildCount() == 1);

        // Granted up front so the photo picker opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        grid.getChildAt(0).findViewById(R.id.ivPictureAdd).performClick();
        Flow.answerPhoto(collect, Flow.image("sticker.png"));
        Flow.until("collected", () -> grid.getChildCount() == 2);
        // The server is checked as well as the grid, so the sticker counts as collected only once
        // it is actually stored.
        assertEquals(1, Flow.call("cp-biz/get-face-collect?", me.skey).getJSONArray("data").size());

        // Child 1 is the sticker just added, because child 0 is still the add tile.
        grid.getChildAt(1).findViewById(R.id.llDelete).performClick();
        Flow.until("deleted", () -> Flow.call("cp-biz/get-face-collect?", me.skey).getJSONArray("data").isEmpty());
        Flow.until("grid", () -> grid.getChildCount() == 1);
    }

    @Test
    public void networkFailureShowsError() {
        ChatActivity chat = stickerPage(Flow.signUp("阿明", "1"));
        Flow.click(chat, R.id.faceStore);
        // The URL is switched after the store entry is clicked but before the store activity is
        // taken, so the chat and sticker page load normally and only the store's requests go to
        // port 1 on localhost, where no connection is expected to succeed.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        Activity store = Flow.next(chat, FaceStoreListActivity.class);
        Flow.until("error", () -> store.getString(R.string.error_network).equals(Flow.lastToast()));
    }
}
