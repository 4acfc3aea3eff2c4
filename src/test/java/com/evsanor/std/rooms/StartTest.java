/*
 * Covers app launch and the main menu. The launcher intent must resolve to the splash, which
 * starts the menu once two seconds have passed unless back is pressed first. Every menu button is
 * checked against the screen, extra, dialog or link it opens, and back must disable the menu and
 * finish it. Time moves only when idle() advances the main looper, and hand-offs are read from
 * each activity's next started intent.
 */
package com.evsanor.std.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends ScreenTest {

    @Test
    public void launcherShowsTheSplashThenTheMainMenuAfterTwoSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        // At 1900 ms nothing has started; another 200 ms brings the total to 2100, past two
        // seconds, so the menu must then have been started.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        ActivityStart menu = follow(splash, ActivityStart.class).get();
        assertTrue(splash.isFinishing());
        assertTrue(menu.findViewById(R.id.btnPlay).isEnabled());
    }

    @Test
    public void backOnTheSplashDropsTheHandOff() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Back before the delay cancels the hand-off, so even 3000 ms later no screen has been
        // started.
        splash.onBackPressed();
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        ActivityStart menu = openMenu().get();
        // A fresh install has only level 1 open.
        ControllerData data = new ControllerData(menu);
        assertFalse(data.getLevelLocked(1));
        assertTrue(data.getLevelLocked(2));
        assertTrue(music.isPlaying());

        menu.findViewById(R.id.btnPlay).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityLevels.class.getName(), play.getComponent().getClassName());
        // Play opens the grid with next set to true, while the Levels button opens the same grid
        // without that extra.
        assertTrue(play.getBooleanExtra("next", false));
        menu.findViewById(R.id.btnLevels).performClick();
        assertFalse(shadowOf(menu).getNextStartedActivity().hasExtra("next"));
        menu.findViewById(R.id.btnSettings).performClick();
        follow(menu, ActivitySettings.class);
        menu.findViewById(R.id.btnMoreGames).performClick();
        follow(menu, ActivityMoreGames.class);

        menu.findViewById(R.id.btnDisclaimer).performClick();
        // The disclaimer is an alert dialog whose message must equal the disclaimer_msg string.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.disclaimer_msg), shadowOf(dialog).getMessage().toString());

        // The banner starts an activity carrying a store details link as its data.
        menu.findViewById(R.id.btnBanner).performClick();
        assertEquals("market://details?id=com.evsanor.std.findthedifference.rooms2",
                shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void backDisablesTheMenuAndLeavesTheApp() {
        ActivityStart menu = openMenu().get();
        // Only an ACTION_DOWN back key is sent, and that alone disables the buttons and finishes
        // the menu.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.findViewById(R.id.btnPlay).isEnabled());
        assertFalse(menu.findViewById(R.id.btnLevels).isEnabled());
        assertFalse(menu.findViewById(R.id.btnSettings).isEnabled());
        assertTrue(menu.isFinishing());
    }
}
