/*
 * Covers the level grid: what each cell shows, which taps start a game, how a finished game's
 * result changes the grid, the ad-lock and feedback dialogs, and the menu's Play jumping into the
 * current level. A started game is detected by the "position" extra of the next started activity,
 * which is the 0-based grid position; -1 means nothing was started.
 */
package com.evsanor.std.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LevelsTest extends ScreenTest {

    /**
     * getChildAt counts from the first laid-out child, so this matches the level position only
     * while the grid sits at its top.
     */
    private View cell(ActivityLevels levels, int position) {
        return ((GridView) levels.findViewById(R.id.gridView)).getChildAt(position);
    }

    private void tapLevel(ActivityLevels levels, int position) {
        GridView grid = levels.findViewById(R.id.gridView);
        // Passes position + 1 as the item id, the same 1-based level id the adapter reports.
        grid.performItemClick(grid.getChildAt(position), position, position + 1);
    }

    private int startedPosition(ActivityLevels levels) {
        Intent intent = shadowOf(levels).getNextStartedActivity();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // only what was started since the last one. Both "nothing started" and "no extra" give -1.
        return intent == null ? -1 : intent.getIntExtra("position", -1);
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling lets any work the button handler posted run before the next check.
        idle(0);
    }

    @Test
    public void gridShowsEveryLevelAndPlaysOnlyOpenOnes() {
        ActivityLevels levels = openLevels(1);
        // Ten cells, one per level in the data. On a fresh start only level 1 is open, so the
        // second cell shows a lock and a tap on it starts nothing.
        assertEquals(10, ((GridView) levels.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("1", ((TextView) cell(levels, 0).findViewById(R.id.levelNumber)).getText().toString());
        assertEquals(View.GONE, cell(levels, 0).findViewById(R.id.levelLock).getVisibility());
        assertEquals(View.VISIBLE, cell(levels, 1).findViewById(R.id.levelLock).getVisibility());

        tapLevel(levels, 1);
        assertEquals(-1, startedPosition(levels));
        tapLevel(levels, 0);
        assertEquals(0, startedPosition(levels));
    }

    @Test
    public void playFromTheMenuJumpsIntoTheCurrentLevelOnceThereIsProgress() {
        ActivityStart menu = openMenu().get();
        menu.findViewById(R.id.btnPlay).performClick();
        ActivityLevels fromPlay = follow(menu, ActivityLevels.class).get();
        // With only level 1 open, Play just shows the grid. Once level 2 is unlocked, Play also
        // starts position 1, the furthest open level.
        assertEquals(-1, startedPosition(fromPlay));

        new ControllerData(app).updateLevelLocked(2);
        menu.findViewById(R.id.btnPlay).performClick();
        fromPlay = follow(menu, ActivityLevels.class).get();
        assertEquals(1, startedPosition(fromPlay));
    }

    @Test
    public void wonGameShowsItsScoreAndOpensTheNextLevel() {
        ActivityLevels levels = openLevels(1);
        levels.findViewById(R.id.btnNext).performClick();
        ActivityGame game = openGame(levels);
        findAll(game);
        game.findViewById(R.id.btnWinBack).performClick();
        // Back from a win leaves the first cell showing 300 and 5 stars, with level 2 unlocked and
        // playable.
        returnTo(levels, game);

        assertEquals("SCORE 300", ((TextView) cell(levels, 0).findViewById(R.id.levelScore)).getText().toString());
        assertEquals(5f, ((RatingBar) cell(levels, 0).findViewById(R.id.levelRating)).getRating(), 0f);
        assertEquals(View.GONE, cell(levels, 1).findViewById(R.id.levelLock).getVisibility());
        tapLevel(levels, 1);
        assertEquals(1, startedPosition(levels));
    }

    @Test
    public void retryReplaysAndNextPlaysTheFollowingLevel() {
        ActivityLevels levels = openLevels(1);
        tapLevel(levels, 0);
        ActivityGame game = openGame(levels);
        findAll(game);
        // Retry starts the same position 0 again, and Next from that replay's win starts position
        // 1.
        game.findViewById(R.id.btnWinRetry).performClick();
        returnTo(levels, game);

        game = openGame(levels);
        assertEquals(0, game.getIntent().getIntExtra("position", -1));
        findAll(game);
        game.findViewById(R.id.btnLevelNext).performClick();
        returnTo(levels, game);
        assertEquals(1, startedPosition(levels));
    }

    @Test
    public void musicPausesOnLeavingWhenTheFeedbackPromptHoldsBackPlayNext() {
        // Winning level 9 and pressing Next brings the grid back with the feedback prompt up, so
        // no game is started. The music must still follow the grid's own resume and pause.
        ActivityStart menu = openMenuAt(9);
        menu.findViewById(R.id.btnLevels).performClick();
        ActivityController<ActivityLevels> screen = follow(menu, ActivityLevels.class);
        ActivityLevels levels = screen.get();
        idle(0);
        tapLevel(levels, 8);
        // The grid is paused by hand before the game opens, as the system would do when the game
        // covers it.
        screen.pause();
        ActivityGame game = openGame(levels);
        findAll(game);
        game.findViewById(R.id.btnLevelNext).performClick();
        returnTo(levels, game);
        screen.resume();
        idle(0);
        assertEquals(-1, startedPosition(levels));
        assertTrue(music.isPlaying());
        screen.pause();
        assertFalse(music.isPlaying());
    }

    @Test
    public void finishingTheLastLevelOpensMoreGames() {
        // Feedback is marked as given so no prompt interferes. For level 10, the last, Next is
        // disabled on the grid and hidden in the game, and Back after the win opens
        // ActivityMoreGames.
        new ControllerData(app).setFeedbackFlag();
        ActivityLevels levels = openLevels(10);
        assertFalse(levels.findViewById(R.id.btnNext).isEnabled());
        tapLevel(levels, 9);
        ActivityGame game = openGame(levels);
        findAll(game);
        assertEquals(View.GONE, game.findViewById(R.id.btnLevelNext).getVisibility());
        game.findViewById(R.id.btnWinBack).performClick();
        returnTo(levels, game);
        assertEquals(ActivityMoreGames.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adLockedLevelUnlocksWhenNoVideoComes() {
        ActivityLevels levels = openLevels(4);
        assertEquals(View.VISIBLE, cell(levels, 3).findViewById(R.id.levelLock).getVisibility());
        // Tapping an open but ad-locked level asks for a video. None comes, so the level is
        // unlocked for good, the mark goes after idling, and the next tap starts the level.
        tapLevel(levels, 3);
        assertEquals(-1, startedPosition(levels));
        assertTrue(ShadowToast.showedToast("LOADING..."));
        assertEquals("NO VIDEO: UNLOCKED!", ShadowToast.getTextOfLatestToast());
        idle(0);
        assertEquals(View.GONE, cell(levels, 3).findViewById(R.id.levelLock).getVisibility());
        assertFalse(new ControllerData(app).loadLevels().get(3).getAdLocked());

        tapLevel(levels, 3);
        assertEquals(3, startedPosition(levels));
    }

    @Test
    public void adLockedFirstLevelHoldsNextUntilTheAlertIsAcknowledged() {
        ActivityStart menu = openMenu().get();
        // Writes the ad-lock flag straight into the "data" preferences, under ControllerData's key
        // for level 1, before the grid opens.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("level_1_adlocked", true).apply();
        menu.findViewById(R.id.btnLevels).performClick();
        ActivityLevels levels = follow(menu, ActivityLevels.class).get();
        assertEquals(levels.getString(R.string.adalert_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Next stays disabled while the ad alert is up; the positive answer enables it.
        assertFalse(levels.findViewById(R.id.btnNext).isEnabled());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(levels.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void feedbackLikedAndReviewedOpensTheStorePage() {
        ActivityLevels levels = openLevels(10);
        // Reaching level 10 without feedback raises the like prompt at once, and grid taps start
        // nothing until it is answered.
        assertEquals(levels.getString(R.string.feedback_ask_like_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapLevel(levels, 0);
        assertEquals(-1, startedPosition(levels));

        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.evsanor.std.rooms", shadowOf(levels).getNextStartedActivity().getDataString());
        assertTrue(new ControllerData(app).getFeedbackFlag());
    }

    @Test
    public void feedbackDislikedAndEmailedOpensAnEmailChooser() {
        ActivityLevels levels = openLevels(10);
        // No then yes opens a chooser that wraps an ACTION_SEND intent.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(levels).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(new ControllerData(app).getFeedbackFlag());
    }

    @Test
    public void feedbackDeclinedThanksAndLetsLevelsStart() {
        ActivityLevels levels = openLevels(10);
        // No then no shows a thank-you, and with the feedback recorded a tapped level starts.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(levels.getString(R.string.feedback_ask_thank_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new ControllerData(app).getFeedbackFlag());
        tapLevel(levels, 0);
        assertEquals(0, startedPosition(levels));
    }
}
