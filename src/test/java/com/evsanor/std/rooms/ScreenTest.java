package com.evsanor.std.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts each test on a fresh install, and walks the screens the way the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected Application app;
    protected MediaPlayer music;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // An hour long, so the looping music never completes in a test: Robolectric's player doubles its
        // pending events on each loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
    }

    /** The main menu as the splash hands over to it: saved data checked, audio started. */
    protected ActivityController<ActivityStart> openMenu() {
        return Robolectric.buildActivity(ActivityStart.class).setup();
    }

    /** The main menu, with levels 2 to levelAt unlocked as winning them would. */
    protected ActivityStart openMenuAt(int levelAt) {
        ActivityStart menu = openMenu().get();
        ControllerData data = new ControllerData(app);
        for (int id = 2; id <= levelAt; id++) data.updateLevelLocked(id);
        return menu;
    }

    /** Opens the screen that the given one started last. */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the level grid from the main menu, with levels 2 to levelAt unlocked. */
    protected ActivityLevels openLevels(int levelAt) {
        ActivityStart menu = openMenuAt(levelAt);
        menu.findViewById(R.id.btnLevels).performClick();
        ActivityLevels levels = follow(menu, ActivityLevels.class).get();
        idle(0);
        return levels;
    }

    /** Hands the game's result back to the grid that started it. */
    protected void returnTo(ActivityLevels levels, ActivityGame game) {
        assertTrue(game.isFinishing());
        shadowOf(levels).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        idle(0);
    }

    /** Opens the game the grid started and gives it focus, so the pictures are sized and the clock runs. */
    protected ActivityGame openGame(ActivityLevels levels) {
        ActivityController<ActivityGame> game = follow(levels, ActivityGame.class);
        game.windowFocusChanged(true);
        idle(1000);
        return game.get();
    }

    /** Taps every difference of the game's level at its centre, as the screen shows it, and waits for the result panel. */
    protected void findAll(ActivityGame game) {
        WidgetDifferenceView picture = game.findViewById(R.id.imageA);
        int id = game.getIntent().getIntExtra("position", 0) + 1;
        for (ObjectDifference difference : new ControllerData(app).loadDifferences(id)) {
            tap(picture, difference.getX() * picture.getScale(), difference.getY() * picture.getScale());
        }
        idle(ActivityGame.GAMEOVER_DELAY_A + ActivityGame.GAMEOVER_DELAY_B);
    }

    protected ShadowSoundPool sounds() {
        SoundPool pool = ReflectionHelpers.getField(ControllerAudio.getInstance(), "sounds");
        return shadowOf(pool);
    }

    protected void tap(View view, double x, double y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
    }

    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
