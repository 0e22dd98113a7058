/*
 * End-to-end tests of the dynamic tab: the recommend, near and heart feeds, likes and notices,
 * post detail, topics, voice posts, paid greetings and the tile strip that opens rooms and pages.
 * Each test signs up accounts, seeds posts and actions through Flow.call on the cp-dynamic and
 * cp-chat endpoints, or edits the server store directly for diamonds, rooms and whitelists. It
 * then drives the app through DynamicFlow helpers and checks the screens, the intents started and
 * the server state afterwards. The helpers post, imagePost, openFromHeartFeed, tile and joined
 * hold the setup and steps that several tests share.
 */
package com.elvelia.bottle.biz.dynamic;

import static com.elvelia.bottle.biz.dynamic.DynamicFlow.dialog;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.openDynamicTab;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.page;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.row;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.PushPeer;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.user.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;


@RunWith(AppTestRunner.class)
public class DynamicJobsTest {

    /**
     * The "data" of the write-dynamic reply is the new post's id; callers pass it on as dynamic_id
     * to like, comment or attach assets.
     */
    static String post(Flow.Account who, String query) {
        return Flow.call("cp-dynamic/write-dynamic?" + query, who.skey).getString("data");
    }

    @Test
    public void feedTabShowsRecommendNearAndTheNoticeCount() {
        Flow.Account author = Flow.signUp("小红", "2");
        Flow.Account me = Flow.signUp("阿明", "1");
        // The author's post is placed at 31.23,121.47 so the near page can show its distance from
        // the simulated location below.
        post(author, "type=1&content=hello&lat=31.23&lng=121.47");
        // The author likes my post (action type 2), which gives me exactly one unread notice, the
        // count asserted on the bell.
        Flow.call("cp-dynamic/write-dynamic-action?type=2&dynamic_id=" + post(me, "type=1&content=mine"), author.skey);
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted before the app starts, so the near page can read the
        // simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.20);
        here.setLongitude(121.47);
        // The device is put at 31.20,121.47, 0.03 degrees of latitude south of the post; 0.03 ×
        // about 111 km per degree gives the 3.3 km the row must end with.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity main = openDynamicTab(me);
        View recommend = page(main, 1, RecommendFragmentV2.class).getView();
        // My post, written after the author's, is the newer one and so sits on top of the
        // recommend list.
        assertEquals("mine", text(row(recommend, R.id.list_view, 0), R.id.tv_content));
        assertEquals("hello", text(row(recommend, R.id.list_view, 1), R.id.tv_content));
        TextView bell = DynamicFlow.tab(main).getView().findViewById(R.id.unreadCount);
        Flow.until("unread count", () -> bell.getVisibility() == View.VISIBLE);
        assertEquals("1", bell.getText().toString());

        View near = page(main, 2, NearFragment.class).getView();
        String line = text(row(near, R.id.list_view, 0), R.id.tv_createTime);
        assertTrue(line, line.endsWith(" 3.3公里"));
        // The submit button on the near page leads to the VIP screen, which Flow.next waits for.
        near.findViewById(R.id.submit).performClick();
        Flow.next(main, VipActivity.class);
    }

    @Test
    public void likeCountsAndTellsTheAuthor() throws Exception {
        Flow.Account author = Flow.signUp("小红", "2");
        post(author, "type=1&content=hello");
        // Collects what the server pushes to the author, so the like can be checked from the
        // author's side.
        PushPeer authorsPhone = new PushPeer(author);
        MainActivity main = openDynamicTab(Flow.signUp("阿明", "1"));
        View recommend = page(main, 1, RecommendFragmentV2.class).getView();
        // With no likes yet the like label reads "首赞"; one like turns it into the count "1".
        assertEquals("首赞", text(row(recommend, R.id.list_view, 0), R.id.like_text));

        row(recommend, R.id.list_view, 0).findViewById(R.id.like_action).performClick();
        Flow.until("count 1", () -> text(row(recommend, R.id.list_view, 0), R.id.like_text).equals("1"));
        // The push must be a dynamic_notice carrying a notice count of 1, the one like just given.
        Flow.until("the author's push", () -> authorsPhone.received.stream().anyMatch(f ->
                "dynamic_notice".equals(f.getString("push_type")) && "1".equals(f.getString("dynamic_notice_count"))));
    }

    @Test
    public void payToGreetChargesAndOpensTheChat() {
        Flow.Account author = Flow.signUp("小红", "2");
        post(author, "type=1&content=hello");
        Flow.Account me = Flow.signUp("阿明", "1");
        // Setting the balance in the store to 30 lets the assertion below show the charge: 30 − 10
        // = 20.
        Flow.server().store().user(me.uid).diamond = 30;
        MainActivity main = openDynamicTab(me);
        View recommend = page(main, 1, RecommendFragmentV2.class).getView();

        row(recommend, R.id.list_view, 0).findViewById(R.id.avatar).performClick();
        assertTrue(DynamicFlow.shows(dialog().getWindow().getDecorView(), "认识Ta需要消耗10钻石"));
        // w_inquiry_right is the dialog's confirm button; confirming charges the diamonds and
        // opens the chat with the author.
        dialog().findViewById(com.elvelia.live.R.id.w_inquiry_right).performClick();
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        assertEquals(author.uid, chat.getIntent().getStringExtra("to_uid"));
        assertEquals(20, Flow.server().store().user(me.uid).diamond);
    }

    /** A post of the author with two images and a topic, shown in my heart feed (I liked an older one). */
    static String imagePost(Flow.Account author, Flow.Account me) {
        Flow.call("cp-dynamic/write-dynamic-action?type=2&dynamic_id=" + post(author, "type=1&content=first"), me.skey);
        // A type 2 picture post with URL-encoded content and topic 3; its id is returned for the
        // assets and for callers.
        String id = post(author, "type=2&content=" + "%E7%9C%8B%E6%B5%B7&topic_ids=3");
        // Attaches two images at index 1 and 2, poster-1 and poster-2, so the detail grid shows
        // two tiles and tile 1 is poster-2.
        for (int i = 1; i <= 2; i++) {
            Flow.call("cp-dynamic/write-dynamic-assets?type=2&size=2.08&index=" + i + "&dynamic_id=" + id
                    + "&src=" + Flow.server().ossUrl() + "topic/poster-" + i + ".png", author.skey);
        }
        return id;
    }

    /**
     * Opens the top heart-feed row's detail through its comment button; with imagePost as setup
     * that row is the image post.
     */
    static DynamicDetailActivity openFromHeartFeed(MainActivity main) {
        View heart = page(main, 0, HeartFragment.class).getView();
        row(heart, R.id.list_view, 0).findViewById(R.id.comment_action).performClick();
        return Flow.next(main, DynamicDetailActivity.class);
    }

    /** A voice post in the feed: tapping its bar downloads the file into chat_audio and plays it. */
    @Test
    public void voicePostPlaysInTheFeed() {
        Flow.Account author = Flow.signUp("小红", "2");
        // A type 4 voice post with empty content; the audio is attached as an asset below.
        String id = post(author, "type=4&content=");
        // The 900-byte upload is what the app must download; its length is the check that the
        // whole file arrived.
        String src = Flow.upload("dynamic-audio/voice-" + id + ".amr", new byte[900]);
        // The asset size of 5 is what the feed shows as the duration, 5''.
        Flow.call("cp-dynamic/write-dynamic-assets?type=4&size=5&index=1&dynamic_id=" + id + "&src=" + src, author.skey);
        MainActivity main = openDynamicTab(Flow.signUp("阿明", "1"));
        View voice = row(page(main, 1, RecommendFragmentV2.class).getView(), R.id.list_view, 0);
        assertEquals("5''", text(voice, R.id.audioBarDuration));
        File heard = new File(main.getExternalCacheDir(), "chat_audio/voice-" + id + ".amr");
        // Registers a 5000 ms duration for the path the download lands at, so the player can
        // prepare that file once it exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(heard).toString()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        voice.findViewById(R.id.audioBar).performClick();
        Flow.until("the voice downloaded and playing", () -> heard.length() == 900 && Flow.voicePlayer() != null && Flow.voicePlayer().isPlaying());
    }

    @Test
    public void detailShowsMediaAndTakesCommentsLikesAndReports() {
        Flow.Account author = Flow.signUp("小红", "2");
        Flow.Account me = Flow.signUp("阿明", "1");
        imagePost(author, me);
        DynamicDetailActivity detail = openFromHeartFeed(openDynamicTab(me));
        Flow.until("the post", () -> Flow.text(detail, R.id.tv_content).equals("看海"));
        Flow.until("two images", () -> ((android.view.ViewGroup) detail.findViewById(R.id.nineGrid)).getChildCount() == 2);
        assertTrue(DynamicFlow.shows(detail.findViewById(R.id.tagTopicLayout), "周末去哪儿"));
        ((android.view.ViewGroup) detail.findViewById(R.id.nineGrid)).getChildAt(1).performClick();
        android.content.Intent photos = Flow.next(detail, com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity.class).getIntent();
        assertEquals(1, photos.getIntExtra("position", 0));
        assertEquals(Flow.server().ossUrl() + "topic/poster-2.png", photos.getStringArrayListExtra("paths").get(1));

        Flow.type(detail, R.id.edit_input, "真好看");
        Flow.click(detail, R.id.chat_tool_box_send);
        // The new comment is the first row of the comment list once the send succeeds.
        View comment = row(detail.getWindow().getDecorView(), R.id.listView, 0);
        assertEquals("真好看", text(comment, R.id.tv_content));
        comment.findViewById(R.id.like_action).performClick();
        Flow.until("comment liked", () -> text(row(detail.getWindow().getDecorView(), R.id.listView, 0), R.id.like_text).equals("1"));
        Flow.click(detail, R.id.like_action);
        Flow.until("post liked", () -> Flow.text(detail, R.id.like_text).equals("1"));

        android.widget.ListView comments = detail.findViewById(R.id.listView);
        // The long-click listener is called directly with row 0; pick(0) then takes the first menu
        // item, which deletes the comment.
        comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(0), 0, 0);
        DynamicFlow.pick(0);
        Flow.until("comment deleted", () -> comments.getAdapter().getCount() == 0);

        // The right menu's first item is the report, which opens the feedback screen for the
        // author's uid.
        Flow.click(detail, R.id.rightMenu);
        DynamicFlow.pick(0);
        assertEquals(author.uid, Flow.next(detail, com.elvelia.bottle.biz.user.FeedbackActivity.class)
                .getIntent().getStringExtra("uid"));
        JSONObject stored = Flow.call("cp-dynamic/get-dynamic-comment?dynamic_id=" + detail.getIntent().getStringExtra("dynamic_id"), me.skey);
        // The comment deleted in the UI must be gone on the server too, leaving no comments on the
        // post.
        assertEquals(0, stored.getJSONArray("data").size());
    }

    @Test
    public void ownerDeletesThePost() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account fan = Flow.signUp("小红", "2");
        String id = post(me, "type=1&content=bye");
        Flow.call("cp-dynamic/write-dynamic-comment?type=1&content=hi&dynamic_id=" + id, fan.skey);
        MainActivity main = openDynamicTab(me);
        Flow.click(main, R.id.noticeLy);
        DynamicNoticeActivity notices = Flow.next(main, DynamicNoticeActivity.class);
        android.widget.ListView list = notices.findViewById(R.id.list_view);
        list.performItemClick(row(notices.getWindow().getDecorView(), R.id.list_view, 0), 0, 0);
        DynamicDetailActivity detail = Flow.next(notices, DynamicDetailActivity.class);
        Flow.until("owner menu", () -> detail.findViewById(R.id.actionLy).getVisibility() == View.VISIBLE);
        Flow.click(detail, R.id.actionLy);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.deleteLy).performClick();
        ((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.until("closed", detail::isFinishing);
        // After deletion the detail call on the post's id answers with code 1, which the test
        // takes as the post being gone.
        assertEquals(1, Flow.call("cp-chat/get-dynamic-detail?dynamic_id=" + id, me.skey).getIntValue("code"));
    }

    @Test
    public void noticesListLikesAndCommentsAndResetTheCount() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account fan = Flow.signUp("小红", "2");
        String id = post(me, "type=1&content=mine");
        // A like then a comment from the fan give me two notices, hence the bell reads "2".
        Flow.call("cp-dynamic/write-dynamic-action?type=2&dynamic_id=" + id, fan.skey);
        Flow.call("cp-dynamic/write-dynamic-comment?type=1&content=" + "%E8%B5%9E&dynamic_id=" + id, fan.skey);
        MainActivity main = openDynamicTab(me);
        TextView bell = DynamicFlow.tab(main).getView().findViewById(R.id.unreadCount);
        Flow.until("unread count", () -> "2".equals(bell.getText().toString()));

        Flow.click(main, R.id.noticeLy);
        DynamicNoticeActivity notices = Flow.next(main, DynamicNoticeActivity.class);
        // The comment came after the like, so it is row 0 and the like row 1, whose like icon is
        // visible.
        View comment = row(notices.getWindow().getDecorView(), R.id.list_view, 0);
        assertEquals("赞", text(comment, R.id.content));
        assertEquals("小红", text(comment, R.id.username));
        assertEquals(View.VISIBLE, row(notices.getWindow().getDecorView(), R.id.list_view, 1).findViewById(R.id.like).getVisibility());
        // Opening the notice list must reset the unread count on the server to "0".
        Flow.until("count reset", () -> "0".equals(Flow.call("cp-chat/get-dynamic-notice-unread-count", me.skey).getString("data")));

        android.widget.ListView list = notices.findViewById(R.id.list_view);
        list.performItemClick(comment, 0, 0);
        assertEquals(id, Flow.next(notices, DynamicDetailActivity.class).getIntent().getStringExtra("dynamic_id"));
    }

    @Test
    public void topicPageShowsItsPosts() {
        Flow.Account author = Flow.signUp("小红", "2");
        Flow.Account me = Flow.signUp("阿明", "1");
        imagePost(author, me);
        // My post in topic 3 is written after the image post, so on the topic page it is row 0 and
        // the image post row 1.
        post(me, "type=1&content=" + "%E5%91%A8%E6%9C%AB&topic_ids=3");
        DynamicDetailActivity detail = openFromHeartFeed(openDynamicTab(me));
        Flow.until("topic tag", () -> ((android.view.ViewGroup) detail.findViewById(R.id.tagTopicLayout)).getChildCount() > 0);
        ((android.view.ViewGroup) detail.findViewById(R.id.tagTopicLayout)).getChildAt(0).performClick();
        TopicDetailActivity topic = Flow.next(detail, TopicDetailActivity.class);
        Flow.until("title", () -> Flow.text(topic, R.id.topicTitle).equals("周末去哪儿"));
        View posts = topic.getWindow().getDecorView();
        assertEquals("周末", text(row(posts, R.id.list_view, 0), R.id.tv_content));
        assertEquals("看海", text(row(posts, R.id.list_view, 1), R.id.tv_content));
    }

    /** Taps the tile and, where it asks first, confirms. */
    static void tile(View recommend, int index, boolean confirm) {
        android.view.ViewGroup tiles = recommend.findViewById(R.id.topicContainer);
        Flow.until("tiles", () -> tiles.getChildCount() == 6);
        tiles.getChildAt(index).performClick();
        // Only tiles that open a paid room ask for confirmation first; the callers pass true for
        // indices 0 and 2.
        if (confirm) {
            dialog().findViewById(com.elvelia.live.R.id.w_inquiry_right).performClick();
        }
    }

    /** The open room of the type the user is in (other tests may have left rooms open too). */
    static stubserver.Rooms.Room joined(stubserver.Rooms rooms, String type, Flow.Account me) {
        return rooms.openRooms(type, null).stream().filter(r -> r.members.containsKey(me.uid)).findFirst().get();
    }

    @Test
    public void tilesLeadToRoomsMatchAndPages() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account anchor = Flow.signUp("主播", "2");
        // Whitelists me for create_room in the store; the two rooms the host opens below give the
        // tiles something to join.
        stubserver.ConfigApi.whitelist(Flow.server().store()).add(me.uid + ":create_room");
        stubserver.Rooms rooms = stubserver.Rooms.of(Flow.server().store());
        stubserver.User host = Flow.server().store().user(anchor.uid);
        rooms.open(host, "live_video");
        rooms.open(host, "video");
        try {
            // 100 diamonds are enough for both paid rooms, so neither tile is refused.
            Flow.server().store().user(me.uid).diamond = 100;
            MainActivity main = openDynamicTab(me);
            View recommend = page(main, 1, RecommendFragmentV2.class).getView();
            Flow.until("the strip", () -> recommend.findViewById(R.id.topicContainerWrap).getVisibility() == View.VISIBLE);

            // Tile 2 joins the live video room; the intent must carry that room's id and the
            // anchor's stream id.
            tile(recommend, 2, true);
            android.content.Intent room = DynamicFlow.started(main, com.elvelia.live.liveRoom.LiveUserRoomActivity.class);
            assertEquals(joined(rooms, "live_video", me).roomId, room.getStringExtra("roomId"));
            assertEquals(joined(rooms, "live_video", me).anchorStreamId, room.getStringExtra("anchorStreamId"));
            // Tile 0 joins the video room and passes the anchor's id.
            tile(recommend, 0, true);
            room = DynamicFlow.started(main, com.elvelia.live.LiveChatAudienceRoomActivity.class);
            assertEquals(joined(rooms, "video", me).anchor.id, room.getStringExtra("anchorId"));
            tile(recommend, 1, false);
            DynamicFlow.started(main, com.elvelia.bottle.GlobalDialogAudioMatchActivity.class);
            tile(recommend, 3, false);
            DynamicFlow.started(main, com.elvelia.live.liveRoom.PlayRoomActivity.class);
            tile(recommend, 4, false);
            // Tile 4 opens the games page with my skey appended as a query parameter.
            assertEquals(Flow.server().ossUrl() + "page/games.html?skey=" + me.skey,
                    DynamicFlow.started(main, com.elvelia.bottle.biz.game.GameWebActivity.class).getStringExtra("url"));
            tile(recommend, 5, false);
            // started() matches by component class name, so the view intent of tile 5 is checked
            // by its action and data instead.
            android.content.Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, link.getAction());
            assertEquals(Flow.server().ossUrl() + "page/event.html", link.getDataString());
        } finally {
            // Rooms stay in the shared store after the test, so the host's rooms are closed here
            // to keep them out of other tests' room lists.
            for (stubserver.Rooms.Room r : rooms.held(host)) {
                r.open = false;
                r.closed = true;
            }
        }
    }

    @Test
    public void payToGreetRefusedWhenShortOrOverTheMemberLimit() {
        Flow.Account author = Flow.signUp("小红", "2");
        post(author, "type=1&content=hello");
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = openDynamicTab(me);
        View recommend = page(main, 1, RecommendFragmentV2.class).getView();
        // With no diamonds set in the store the greeting is refused with a top-up toast.
        row(recommend, R.id.list_view, 0).findViewById(R.id.avatar).performClick();
        dialog().findViewById(com.elvelia.live.R.id.w_inquiry_right).performClick();
        Flow.until("short of diamonds", () -> "钻石不足，认识Ta需要10钻石，请先充值".equals(Flow.lastToast()));

        Flow.server().store().user(me.uid).diamond = 100;
        // Three paid greetings of 10 each through the API bring 100 down to 70, as asserted below.
        for (int i = 0; i < 3; i++) {
            Flow.call("cp-live/write-pay-hello?scene_id=11&to_uid=" + Flow.signUp("路人" + i, "2").uid, me.skey);
        }
        // A fourth greeting, from the comment button, is refused without a charge and sends me to
        // the VIP screen at charge index 2 with a toast about membership.
        row(recommend, R.id.list_view, 0).findViewById(R.id.comment_action).performClick();
        dialog().findViewById(com.elvelia.live.R.id.w_inquiry_right).performClick();
        VipActivity vip = Flow.next(main, VipActivity.class);
        assertEquals(2, vip.getIntent().getIntExtra("charge_index", 0));
        assertTrue(Flow.lastToast(), Flow.lastToast().contains("开通会员"));
        assertEquals(70, Flow.server().store().user(me.uid).diamond);
    }

    @Test
    public void roomRefusalOffersRecharge() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = openDynamicTab(me);
        View recommend = page(main, 1, RecommendFragmentV2.class).getView();
        // Without diamonds set, joining the live video room is refused; confirming the refusal
        // dialog opens the recharge screen.
        tile(recommend, 2, true);
        assertTrue(DynamicFlow.shows(dialog().getWindow().getDecorView(), "钻石不足，每分钟需要10钻石"));
        dialog().findViewById(com.elvelia.live.R.id.w_inquiry_right).performClick();
        DynamicFlow.started(main, com.elvelia.bottle.biz.user.AccountChargeActivity.class);
    }
}
