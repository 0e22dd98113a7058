/*
 * Exercises the chat screen end to end against the test server, with the other user played by a
 * PushPeer on the push socket. Each test signs up both users and reaches ChatActivity through the
 * message tab (chatWith) or opens a screen directly. It then acts through the toolbox pages opened
 * by keyboardPage and checks what her socket received: said() for text, and lastSay for the type
 * and content of the newest frame. The voice test finds the recorder's target file by reflection
 * and gives Robolectric's media player a duration for it.
 */
package com.elvelia.bottle.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.PushPeer;
import com.elvelia.bottle.R;
import com.elvelia.bottle.audio.library.AudioRecordManager;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.chat.emoji.DisplayRules;
import com.elvelia.bottle.biz.message.MessageJobsTest;
import com.elvelia.bottle.db.LiteChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class ChatJobsTest {

    @Before
    public void pauseAnimations() {
        // Runs before each test. With the choreographer paused, frame callbacks and animations run
        // only as the main looper's clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    /** She writes first; I open her chat from my message tab. */
    private static ChatActivity chatWith(Flow.Account me, Flow.Account her) throws InterruptedException {
        // The row is found by the name 小美, so callers must sign her up under exactly that name.
        // Her opening 你好 makes the row exist before the tab loads.
        MessageJobsTest.chatFrom(her, me, "你好");
        MainActivity main = MessageJobsTest.openMessageTab(me);
        ListView list = main.findViewById(R.id.list_view);
        Flow.until("her chat", () -> MessageJobsTest.row(list, "小美") >= 0);
        MessageJobsTest.tap(list, MessageJobsTest.row(list, "小美"));
        return Flow.next(main, ChatActivity.class);
    }

    private static ChatMessage lastMessage(ChatActivity chat) {
        ListView messages = chat.findViewById(R.id.matchinfo_listView);
        // The newest message sits at the last position of the chat's list view; the cast relies on
        // the adapter's items being ChatMessage objects.
        return (ChatMessage) messages.getItemAtPosition(messages.getCount() - 1);
    }

    /** Opens a page of the chat keyboard (its button shows the panel after 150 ms). */
    private static ViewPager keyboardPage(ChatActivity chat, int button) {
        Flow.click(chat, button);
        ViewPager pager = chat.findViewById(R.id.toolbox_pager);
        // Waiting for an adapter and at least one child makes sure the pager has built its first
        // page before callers reach into getChildAt(0).
        Flow.until("the keyboard page", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return pager;
    }

    @Test
    public void oneToOneChat() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        // She joins the chat first to get the chat_id that every say frame in this test carries.
        String chatId = Flow.call("cp-chat/join-online-chat?scene_id=2&to_uid=" + me.uid, her.skey)
                .getJSONObject("data").getString("chat_id");
        PushPeer peer = new PushPeer(her);
        // Her first message goes out before my app opens, so it must arrive as an unread row; the
        // checks below expect content 你好 and an unread count of 1.
        peer.say(chatId, me.uid, "你好");

        MainActivity main = MessageJobsTest.openMessageTab(me);
        ListView list = main.findViewById(R.id.list_view);
        Flow.until("her message in my list", () -> MessageJobsTest.row(list, "小美") >= 0);
        assertEquals("你好", MessageJobsTest.rowText(list, MessageJobsTest.row(list, "小美"), R.id.content));
        assertEquals("1", MessageJobsTest.rowText(list, MessageJobsTest.row(list, "小美"), R.id.unreadCount));
        MessageJobsTest.tap(list, MessageJobsTest.row(list, "小美"));
        ChatActivity chat = Flow.next(main, ChatActivity.class);

        Flow.type(chat, R.id.edit_input, "你好呀");
        Flow.click(chat, R.id.chat_tool_box_send);
        Flow.type(chat, R.id.edit_input, "在干嘛");
        Flow.click(chat, R.id.chat_tool_box_send);
        // said() joins every say frame her socket received. The expected tail begins with her own
        // 你好, so that frame reached her socket too, followed by my two messages in order.
        Flow.until("she gets both", () -> peer.said().endsWith("你好|你好呀|在干嘛|"));
        peer.say(chatId, me.uid, "在看电影");
        peer.say(chatId, me.uid, "一起吗");
        ListView messages = chat.findViewById(R.id.matchinfo_listView);
        // Five messages: her 你好, my two and her two replies. The count and the last content are
        // checked together so the wait doesn't pass on a partly filled list.
        Flow.until("her replies in the chat", () -> messages.getCount() == 5 && "一起吗".equals(lastMessage(chat).getContent()));

        Flow.until("her reply in my list", () -> "一起吗".equals(MessageJobsTest.rowText(list, MessageJobsTest.row(list, "小美"), R.id.content)));
        // The same five are also stored locally under this chat_id in LitePal.
        assertEquals(5, LitePal.where("chat_id = ?", chatId).find(LiteChatMessage.class).size());
        int row = MessageJobsTest.row(list, "小美");
        // A freshly inflated row shows the unread badge gone, since her replies arrived while the
        // chat was open.
        assertEquals(View.GONE, list.getAdapter().getView(row, null, list).findViewById(R.id.unreadCount).getVisibility());
        JSONObject herRow = Flow.call("cp-chat/get-cp-chat-list?page=1&page_size=65", her.skey)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("一起吗", herRow.getString("content"));
        // Her history on the server holds the same five messages, and its second entry carries
        // isMeSend 0.
        JSONArray herHistory = Flow.call("cp-chat/get-bottle-chat-message?page=1&page_size=20&chat_id=" + chatId, her.skey)
                .getJSONObject("data").getJSONArray("list");
        assertEquals(5, herHistory.size());
        assertEquals(0, herHistory.getJSONObject(1).getIntValue("isMeSend"));
        peer.close();
    }

    /** A sticker of a pack in use, an emoji, a photo from the album and a recorded voice message. */
    @Test
    public void stickersPhotosAndVoice() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        // Puts face pack 1 in use on the server; the face keyboard is then expected to have three
        // pages, with the pack on page 2.
        Flow.call("cp-biz/write-face-use?face_id=1", me.skey);
        ChatActivity chat = chatWith(me, her);
        PushPeer peer = new PushPeer(her);

        ViewPager pager = keyboardPage(chat, R.id.chat_tool_box_face);
        Flow.until("the pack page", () -> pager.getAdapter().getCount() == 3);
        GridView emoji = pager.getChildAt(0).findViewById(R.id.gridView);
        // Item 0 of the emoji grid on page 0 is expected to be the first entry of DisplayRules,
        // whose value is the text the send button delivers.
        emoji.performItemClick(null, 0, 0);
        Flow.click(chat, R.id.toolbox_send_ok);
        String smile = DisplayRules.getAllByType().get(0).getValue();
        Flow.until("the emoji sent", () -> peer.said().endsWith(smile + "|"));
        pager.setCurrentItem(2);
        // grid() runs again on each check because the pack's page exists only after the pager
        // moves to it; eight stickers are expected for pack 1.
        Flow.until("the stickers", () -> grid(pager, 2) != null && grid(pager, 2).getCount() == 8);
        grid(pager, 2).performItemClick(null, 0, 0);
        Flow.until("the sticker sent", () -> "3".equals(lastSay(peer).getString("type")));
        assertTrue(lastSay(peer).getString("content").endsWith("face/1-1.png"));

        // Storage and microphone permissions are granted up front, so the photo picker and the
        // recorder start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Flow.click(chat, R.id.chat_tool_box_select_photo);
        // The photo button starts an activity for a result. Its intent is answered below with a
        // file URI to a 60 by 40 PNG written with ImageIO, as a gallery returns a picked image.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("album", ".png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Flow.until("the photo sent", () -> "2".equals(lastSay(peer).getString("type")));
        // The photo frame's content is the URL of the upload under /oss/chat-image/.
        assertTrue(lastSay(peer).getString("content").contains("/oss/chat-image/"));

        ViewPager voice = keyboardPage(chat, R.id.chat_tool_box_voice);
        Flow.until("the recorder", () -> voice.findViewById(R.id.audio_btn) != null);
        View record = voice.findViewById(R.id.audio_btn);
        record.performClick();
        // The first click starts recording into the file the manager holds. No microphone writes
        // it, so the test fills it with 2048 zero bytes and registers a 3000 ms duration for that
        // path with ShadowMediaPlayer.
        File recorded = recording(chat);
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Three seconds of looper time pass before the second click stops the recording. The
        // registered 3000 ms shows up as size "3" in the sent frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.performClick();
        Flow.until("the recording kept", () -> voice.findViewById(R.id.audio_ok).getVisibility() == View.VISIBLE);
        voice.findViewById(R.id.audio_ok).performClick();
        Flow.until("the voice sent", () -> "4".equals(lastSay(peer).getString("type")));
        assertTrue(lastSay(peer).getString("content").contains("/oss/chat-audio/"));
        assertEquals("3", lastSay(peer).getString("size"));

        // Her voice message: tapping it downloads the file into chat_audio and plays it.
        String url = Flow.upload("chat-audio/her-voice.amr", new byte[1500]);
        // The varargs send builds an im_code 2 frame from these pairs, with the same fields say()
        // uses, but with type 4 and a voice URL as content.
        peer.send("push_type", "say", "chat_id", lastSay(peer).getString("chat_id"), "gi_uid", "", "from_uid", her.uid,
                "to_uid", me.uid, "content", url, "type", "4", "size", "2", "local_id", her.uid + "_voice");
        Flow.until("her voice in the chat", () -> url.equals(lastMessage(chat).getContent()));
        File heard = new File(chat.getExternalCacheDir(), "chat_audio/her-voice.amr");
        // The player is expected to open the downloaded file by its file: URI, so the duration is
        // registered under that string rather than under the bare path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(heard).toString()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ListView messages = chat.findViewById(R.id.matchinfo_listView);
        // Clicking the audio bar on a freshly inflated view for the last row downloads her file
        // into chat_audio. The wait checks that all 1500 bytes landed and that Flow's voice player
        // is playing.
        messages.getAdapter().getView(messages.getCount() - 1, null, messages).findViewById(R.id.audioBar).performClick();
        Flow.until("her voice downloaded and playing", () -> heard.length() == 1500 && Flow.voicePlayer() != null && Flow.voicePlayer().isPlaying());
        peer.close();
    }

    /**
     * Returns the first pager child that holds both a gridView and a faceStore view and whose grid
     * has items, or null while no page qualifies. The faceStore check keeps the plain emoji grid
     * from matching.
     */
    private static GridView grid(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            GridView g = v.findViewById(R.id.gridView);
            if (g != null && v.findViewById(R.id.faceStore) != null && g.getCount() > 0) {
                return g;
            }
        }
        return null;
    }

    /** The file the recorder was told to write (the microphone stands for the device's). */
    static File recording(Context context) throws ReflectiveOperationException {
        // Reads the private field mFile of the AudioRecordManager singleton, which names the file
        // being recorded. Renaming that field breaks this lookup with NoSuchFieldException.
        Field file = AudioRecordManager.class.getDeclaredField("mFile");
        file.setAccessible(true);
        return (File) file.get(AudioRecordManager.getInstance(context));
    }

    private static JSONObject lastSay(PushPeer peer) {
        List<JSONObject> frames = peer.received;
        // Returns the newest frame of any push type, not only say. With nothing received it
        // returns an empty object, whose getString gives null, so the waits keep polling instead
        // of throwing.
        return frames.isEmpty() ? new JSONObject() : frames.get(frames.size() - 1);
    }

    @Test
    public void talkScripts() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        ChatActivity chat = chatWith(me, her);
        PushPeer peer = new PushPeer(her);
        ViewPager pager = keyboardPage(chat, R.id.chat_tool_box_talk);
        ListView phrases = pager.getChildAt(0).findViewById(R.id.listView);
        // The talk page's list is expected to hold six quick phrases; tapping the first sends it
        // as a text message.
        Flow.until("the quick phrases", () -> phrases.getCount() == 6);
        phrases.performItemClick(null, 0, 0);
        Flow.until("the phrase sent", () -> peer.said().endsWith("你好呀，很高兴认识你|"));

        pager.getChildAt(0).findViewById(R.id.searchTalk).performClick();
        SearchActivity search = Flow.next(chat, SearchActivity.class);
        ((SearchView) search.findViewById(R.id.view_searcher)).setQuery("电影", true);
        ListView results = search.findViewById(R.id.list_view);
        // setQuery with submit set to true runs the search for 电影, and exactly one script is
        // expected to match.
        Flow.until("the scripts", () -> results.getCount() == 1);
        LinearLayout lines = (LinearLayout) results.getAdapter().getView(0, null, results);
        // Each result row is a LinearLayout of three child views. Tapping child 1 copies that
        // line, as both the toast and the clipboard's first item show.
        assertEquals(3, lines.getChildCount());
        lines.getChildAt(1).performClick();
        assertEquals("已复制: 你喜欢看什么类型的电影？", Flow.lastToast());
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你喜欢看什么类型的电影？", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second SearchActivity lists 电影 first in its history, so the earlier query outlives the
        // activity that made it.
        SearchActivity again = (SearchActivity) Flow.start(new Intent(chat, SearchActivity.class));
        ListView history = again.findViewById(R.id.history_list_view);
        assertEquals("电影", history.getAdapter().getItem(0));
        peer.close();
    }

    /** Past the first page of scripts a user without membership meets the member dialog (-115). */
    @Test
    public void scriptsPastTheFirstPageNeedMembership() {
        // saveLogin stores the session without opening MainActivity, so SearchActivity can be
        // started on its own.
        Flow.saveLogin(Flow.signUp("阿明", "1"));
        SearchActivity search = (SearchActivity) Flow.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((SearchView) search.findViewById(R.id.view_searcher)).setQuery("你", true);
        ListView results = search.findViewById(R.id.list_view);
        // More than three results fill the first page. The selection then moves to the last one,
        // and the wait ends once the list cannot scroll further down.
        Flow.until("the scripts", () -> results.getCount() > 3);
        results.setSelection(results.getCount() - 1);
        Flow.until("the end of the list", () -> !results.canScrollVertically(1));
        View swipe = search.findViewById(R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 400 to y 200 on the swipe layout pulls up past the end of the list, which
        // asks the server for the next page.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        Flow.until("the member dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("成为会员", shadowOf(dialog).getTitle());
    }
}
