package com.elvelia.bottle.biz.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MeJobsTest {

    private static MainActivity meTab(Flow.Account me) {
        Flow.saveLogin(me);
        Activity launch = Flow.startApp();
        MainActivity main = Flow.next(launch, MainActivity.class);
        Flow.click(main, R.id.nav_item_me);
        return main;
    }

    @Test
    public void meTabShowsMyHeader() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        Flow.until("my name", () -> main.findViewById(R.id.userName) != null && Flow.text(main, R.id.userName).equals("阿明"));
    }
}
