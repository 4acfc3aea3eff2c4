/*
 * Exercises the settings screen, opened from a main menu built by ScreenTest's helpers, together
 * with the persistence and audio effects of its toggles. Each test clicks toggles and then reads
 * the outcome from four places: the music player captured in freshInstall, the sound pool shadow
 * from sounds(), a new ControllerData on the same application, and the view state. Saved flags are
 * checked by opening a second settings screen, or by clearing the audio controller's singleton so
 * it is rebuilt from stored values.
 */
package com.evsanor.std.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends ScreenTest {

    /**
     * openMenuAt unlocks levels 2 to levelAt first, so levelAt 1 runs that loop zero times and
     * leaves only level 1 open, while 3 unlocks levels 2 and 3.
     */
    private ActivitySettings openSettings(int levelAt) {
        ActivityStart menu = openMenuAt(levelAt);
        menu.findViewById(R.id.btnSettings).performClick();
        return follow(menu, ActivitySettings.class).get();
    }

    @Test
    public void musicOffStopsTheMusicAndStaysOffAfterARestart() {
        ActivitySettings settings = openSettings(1);
        // The menu opened by openSettings starts the music, so the player caught by the create
        // listener must already be playing.
        assertTrue(music.isPlaying());
        settings.findViewById(R.id.btnMuteMusic).performClick();
        assertFalse(music.isPlaying());

        // A new start of the app: the audio controller is made anew and reads its saved flags.
        ReflectionHelpers.setStaticField(ControllerAudio.class, "instance", null);
        // The new menu creates a new ControllerAudio that must restore the muted flag; music now
        // refers to whichever player was created last.
        settings = openSettings(1);
        assertFalse(music.isPlaying());
        ToggleButton musicToggle = settings.findViewById(R.id.btnMuteMusic);
        assertFalse(musicToggle.isChecked());
        musicToggle.performClick();
        assertTrue(music.isPlaying());
    }

    @Test
    public void muteAllSilencesEverythingAndLocksTheOtherToggles() {
        ActivitySettings settings = openSettings(1);
        settings.findViewById(R.id.btnMuteAll).performClick();
        assertFalse(settings.findViewById(R.id.btnMuteMusic).isEnabled());
        assertFalse(settings.findViewById(R.id.btnMuteSound).isEnabled());
        assertFalse(music.isPlaying());

        // Clearing the pool's play record makes the two click checks below see only sounds played
        // after this point.
        sounds().clearPlayed();
        settings.findViewById(R.id.btnVibrate).performClick();
        assertFalse(sounds().wasResourcePlayed(R.raw.sound_click));
        // Turning mute-all off again must bring back both the click sound and the music.
        settings.findViewById(R.id.btnMuteAll).performClick();
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_click));
        assertTrue(music.isPlaying());
    }

    @Test
    public void vibrationOffIsKeptAndAMissNoLongerVibrates() {
        // A second settings screen is opened, so the unchecked toggle has to come from saved data
        // rather than from the first screen's views.
        openSettings(1).findViewById(R.id.btnVibrate).performClick();
        assertFalse(((ToggleButton) openSettings(1).findViewById(R.id.btnVibrate)).isChecked());

        ActivityLevels levels = openLevels(1);
        levels.findViewById(R.id.btnNext).performClick();
        ActivityGame game = openGame(levels);
        // The test expects a tap at (1, 1) to miss: one life is lost, shown as sprite_lives_2, yet
        // the vibrator stays idle.
        tap(game.findViewById(R.id.imageA), 1, 1);
        assertEquals(R.drawable.sprite_lives_2, shadowOf(((ImageView) game.findViewById(R.id.spriteLives)).getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void resetAsksThenConfirmsOrCancels() {
        // With levelAt 1 there is no progress to clear, so reset starts disabled.
        assertFalse(openSettings(1).findViewById(R.id.btnReset).isEnabled());

        ActivitySettings settings = openSettings(3);
        View ask = settings.findViewById(R.id.resetAsk);
        settings.findViewById(R.id.btnReset).performClick();
        assertEquals(View.VISIBLE, ask.getVisibility());
        settings.findViewById(R.id.btnResetCancel).performClick();
        assertEquals(View.GONE, ask.getVisibility());
        // Cancel hides the prompt and leaves the saved progress at level 3.
        assertEquals(3, new ControllerData(app).getLevelAt());

        settings.findViewById(R.id.btnReset).performClick();
        settings.findViewById(R.id.btnResetConfirm).performClick();
        assertEquals(View.GONE, ask.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.resetAck).getVisibility());
        // After confirming, progress is back to level 1 with level 2 locked, so reset is disabled
        // as in the levelAt 1 case.
        assertFalse(settings.findViewById(R.id.btnReset).isEnabled());
        ControllerData data = new ControllerData(app);
        assertEquals(1, data.getLevelAt());
        assertTrue(data.getLevelLocked(2));
    }

    @Test
    public void musicGoesOnBetweenScreensAndPausesWhenTheAppIsLeft() {
        ActivityController<ActivityStart> menu = openMenu();
        menu.get().findViewById(R.id.btnLevels).performClick();
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_click));
        // The menu is paused and stopped as the level grid takes over; the music must keep playing
        // through this hand-over.
        menu.pause().stop();
        ActivityController<ActivityLevels> levels = follow(menu.get(), ActivityLevels.class);
        assertTrue(music.isPlaying());

        // Back on the grid returns to the menu; pausing the menu afterwards, with no screen taking
        // over, counts as leaving the app and must pause the music.
        levels.get().onBackPressed();
        levels.pause();
        menu.restart().resume();
        assertTrue(music.isPlaying());
        menu.pause();
        assertFalse(music.isPlaying());
    }
}
