/*
 * Drives the room toolkit sheets on one anchor room activity that is started directly after login,
 * without navigating there. It covers the gift sheet's balance and charge button, then the beauty
 * sheet, where moving the whitening slider must write the new value into EffectsBeautyManager's
 * map, then the sound effects sheet, whose row taps and volume slider must update the
 * SoundEffectsManager singleton and start or stop its player. Sliders are moved with key events
 * and list rows are clicked through tap, which lays the list out first.
 */
package com.elvelia.live.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.live.LiveFlow;
import com.elvelia.live.R;
import com.elvelia.live.effects.EffectsBeautyManager;
import com.elvelia.live.effects.SoundEffectsManager;
import com.elvelia.live.liveRoom.LiveAnchorRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ToolkitJobsTest {

    /** Job 73: the gift sheet's list, balance and charge button; beauty; sound effects (no room opens this sheet: shown here as a room would). */
    @Test
    public void roomToolkit() {
        Flow.Account me = Flow.signUp("小美", "2");
        LiveFlow.user(me).diamond = 5;
        LiveFlow.login(me);
        LiveAnchorRoomActivity room = LiveFlow.start(new Intent(RuntimeEnvironment.getApplication(), LiveAnchorRoomActivity.class));

        Flow.click(room, R.id.send_gift);
        GiftDialog gifts = LiveFlow.sheet(room, GiftDialog.class, R.id.giftGrid);
        Flow.until("balance", () -> ((TextView) gifts.getDialog().findViewById(R.id.accountText)).getText().toString().equals("5"));
        LiveFlow.clickIn(gifts, R.id.chargeBtn);
        // The charge button must start AccountChargeActivity, which is checked by class name only.
        assertEquals("com.elvelia.bottle.biz.user.AccountChargeActivity", shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        gifts.dismiss();

        Flow.click(room, R.id.cl_beauty_setting);
        // The sheet is added to the fragment manager asynchronously, so the test waits for it and
        // then takes the first instance.
        Flow.until("beauty sheet", () -> room.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EffectsBeautyDialog));
        EffectsBeautyDialog beauty = (EffectsBeautyDialog) room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EffectsBeautyDialog).findFirst().get();
        ViewGroup rows = beauty.getDialog().findViewById(R.id.w_beauty_rows);
        // This relies on the layout: the first beauty row's second child is the whitening SeekBar.
        SeekBar whiten = (SeekBar) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        int before = EffectsBeautyManager.getInstance().getBeautyMap().get("whitenEffectStrength");
        whiten.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(whiten.getProgress() > before);
        // Equality with the map shows the slider writes its progress back to the manager, and not
        // only onto the screen.
        assertEquals(whiten.getProgress(), (int) EffectsBeautyManager.getInstance().getBeautyMap().get("whitenEffectStrength"));
        beauty.dismiss();

        SoundEffectsDialog effects = new SoundEffectsDialog();
        effects.show(room.getSupportFragmentManager(), null);
        // Lets the show transaction run so that the dialog and its lists exist before they are
        // tapped.
        LiveFlow.pass(1);
        SoundEffectsManager manager = SoundEffectsManager.getInstance();
        tap(effects, R.id.rv_voice_change, 2);
        assertEquals(2, manager.getVoiceChangePosition());
        tap(effects, R.id.rv_bg_sound, 0);
        assertEquals(0, manager.getBackgroundSoundPosition());
        // Worked case: tapping row 0 selects position 0 and must play bgm_1.wav; tapping the same
        // row again below gives -1 and an empty playing path.
        assertTrue(manager.getmSongFilePaths().get(0).endsWith("bgm_1.wav"));
        Flow.until("background sound", () -> LiveFlow.playing(LiveFlow.field(manager, "mPlayer")).endsWith("bgm_1.wav"));
        SeekBar music = ((SoundEffectsSeekBar) effects.getDialog().findViewById(R.id.music_sound_seekbar)).getSeekBar();
        music.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // DPAD_LEFT lowers the music slider, and the manager's volume must follow it.
        assertEquals(music.getProgress(), manager.getMusicVolume());
        tap(effects, R.id.rv_bg_sound, 0);
        assertEquals(-1, manager.getBackgroundSoundPosition());
        Flow.until("background sound stopped", () -> LiveFlow.playing(LiveFlow.field(manager, "mPlayer")).isEmpty());
        effects.dismiss();

        LiveFlow.closeRoom(room);
    }

    /**
     * Clicks the row at adapter position i in one of the sheet's lists.
     */
    private static void tap(SoundEffectsDialog sheet, int listId, int i) {
        RecyclerView list = sheet.getDialog().findViewById(listId);
        list.measure(0, 0);
        // A RecyclerView creates view holders only after a layout pass, so the list is given a
        // 2000x200 area; a row outside that area would have no holder, and the click would throw.
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }
}
