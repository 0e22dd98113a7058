/*
 * Checks the game web pages and the JavaScript bridge handlers they call: open_webview, which
 * opens a new GameWebActivity, and open_user_detail, which opens a user's page. The tests check
 * which URLs get the account's skey appended and how the separator is chosen: "?" when the URL has
 * no query, "&" when it already has one (?level=2 becomes ?level=2&skey=...). An address on the
 * game host gets the skey, while a page under the server's OSS URL is opened without it. The
 * hot-video page is free five times; after that it needs a membership payment, which the test
 * makes by setting the account's diamond balance on the server.
 */
package com.elvelia.bottle.biz.game;

import static com.elvelia.bottle.biz.dynamic.DynamicFlow.dialog;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.openDynamicTab;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.page;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.dynamic.DynamicFlow;
import com.elvelia.bottle.biz.dynamic.RecommendFragmentV2;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class GameJobsTest {

    /**
     * The hot-video page address used for the view-limit test; it has no query string, so the skey
     * is appended with "?".
     */
    static final String HOT_VIDEO = "https://www.host.example/game/hotvideo/7.html";

    @Test
    public void gameHubOpensPagesAndUsersAndGatesHotVideos() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = openDynamicTab(me);
        // Page 3 of the dynamic tab is the GameFragment; its bridge web view should first load the
        // game hub with the skey attached.
        BridgeWebView web = page(main, 3, GameFragment.class).getView().findViewById(R.id.bridge_webview);
        assertEquals(GameFragment.GAME_URL + "?skey=" + me.skey, shadowOf(web).getLastLoadedUrl());

        List<String> answers = new ArrayList<>();
        web.callHandler("open_webview", "https://www.host.example/game/tetris/index.html?level=2", answers::add);
        assertEquals("https://www.host.example/game/tetris/index.html?level=2&skey=" + me.skey,
                started(main, GameWebActivity.class).getStringExtra("url"));
        // The bridge reply for an opened page mentions the URL's path.
        assertTrue(answers.get(0).contains("game/tetris"));
        web.callHandler("open_user_detail", me.uid, answers::add);
        assertEquals(me.uid, started(main, UserPageActivity.class).getStringExtra("uid"));

        // Five hot-video opens go through without a prompt; started fails the test if a
        // GameWebActivity isn't launched each time.
        for (int i = 0; i < 5; i++) {
            web.callHandler("open_webview", HOT_VIDEO, answers::add);
            started(main, GameWebActivity.class);
        }
        // The sixth open is held back by the membership prompt instead of opening the page.
        web.callHandler("open_webview", HOT_VIDEO, answers::add);
        assertTrue(DynamicFlow.shows(dialog().getWindow().getDecorView(), "热门视频需开通会员观看"));
        // Twenty diamonds are set on the server just before confirming, and the balance is
        // expected to be 0 afterwards, so that exact amount is charged.
        Flow.server().store().user(me.uid).diamond = 20;
        dialog().findViewById(com.elvelia.live.R.id.w_inquiry_right).performClick();
        assertEquals(HOT_VIDEO + "?skey=" + me.skey, started(main, GameWebActivity.class).getStringExtra("url"));
        assertEquals(0, Flow.server().store().user(me.uid).diamond);
        // After paying, another open goes straight to a GameWebActivity with no prompt.
        web.callHandler("open_webview", HOT_VIDEO, answers::add);
        started(main, GameWebActivity.class);
    }

    @Test
    public void webPageOpensItsUrlAndBridgesTokenOnlyToTheGameHost() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account other = Flow.signUp("小红", "2");
        MainActivity main = openDynamicTab(me);
        ViewGroup tiles = page(main, 1, RecommendFragmentV2.class).getView().findViewById(R.id.topicContainer);
        // The recommend page shows six topic tiles; tile index 4 opens the games page under the
        // server's OSS URL.
        Flow.until("tiles", () -> tiles.getChildCount() == 6);
        tiles.getChildAt(4).performClick();
        GameWebActivity page = Flow.next(main, GameWebActivity.class);
        BridgeWebView web = page.findViewById(R.id.bridge_webview);
        assertEquals(Flow.server().ossUrl() + "page/games.html?skey=" + me.skey, shadowOf(web).getLastLoadedUrl());

        // A page under the OSS URL is passed on exactly as given, with no skey attached.
        web.callHandler("open_webview", Flow.server().ossUrl() + "page/event.html", data -> { });
        assertEquals(Flow.server().ossUrl() + "page/event.html", started(page, GameWebActivity.class).getStringExtra("url"));
        web.callHandler("open_webview", "https://www.host.example/game/main/rank.html", data -> { });
        assertEquals("https://www.host.example/game/main/rank.html?skey=" + me.skey,
                started(page, GameWebActivity.class).getStringExtra("url"));
        // An empty uid is sent first. The assertion that follows expects the next started profile
        // to carry the other account's uid.
        web.callHandler("open_user_detail", "", data -> { });
        web.callHandler("open_user_detail", other.uid, data -> { });
        assertEquals(other.uid, started(page, UserPageActivity.class).getStringExtra("uid"));
    }
}
