/*
 * Drives the game screen under Robolectric: each case reaches ActivityGame from the levels screen,
 * acts on it with clicks, taps and looper time, and checks labels, sprites, masks, sounds,
 * vibration and saved progress. The last case works on ObjectLevel alone to pin the scoring
 * numbers. The expected counts assume level 1 has three differences and level 3 has five.
 */
package com.evsanor.std.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameTest extends ScreenTest {

    /**
     * Presses Next on the levels screen opened for this level; the cases then expect "LEVEL 1", so
     * Next must start the level passed in.
     */
    private ActivityGame playLevel(int id) {
        ActivityLevels levels = openLevels(id);
        levels.findViewById(R.id.btnNext).performClick();
        return openGame(levels);
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the drawable resource the ImageView was built from, so a sprite swap can be checked by
     * resource id.
     */
    private int sprite(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findingEveryDifferenceWinsAndSavesTheBestScore() {
        ActivityGame game = playLevel(1);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameportView).getVisibility());
        assertEquals("LEVEL 1", text(game, R.id.labelLevel));
        assertEquals("0/3", text(game, R.id.labelStatus));
        // The clock counts down with looper time: after 2000 ms it reads 02:58.
        idle(2000);
        assertEquals("02:58", text(game, R.id.labelClock));

        findAll(game);
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_find));
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_win));
        assertEquals("3/3", text(game, R.id.labelStatus));
        // Three finds and no hints or misses give 300 and the top rating of 5. The win also
        // unlocks level 2, which makes it the furthest open level.
        assertEquals("SCORE 300", text(game, R.id.labelScore));
        assertEquals(View.VISIBLE, game.findViewById(R.id.winMask).getVisibility());
        ControllerData data = new ControllerData(app);
        assertEquals(300, data.getLevelScore(1));
        assertEquals(5, data.getLevelRating(1));
        assertEquals(2, data.getLevelAt());

        // Back after a win finishes the game with RESULT_OK rather than cancelling it.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
    }

    @Test
    public void aMissCostsALifeAndVibratesAndThreeLose() {
        ActivityGame game = playLevel(1);
        View picture = game.findViewById(R.id.imageB);
        // A tap at (1, 1), in the corner of the second picture, is expected to hit nothing. The
        // miss takes one life, so the lives sprite drops to its 2 frame.
        tap(picture, 1, 1);
        assertEquals(R.drawable.sprite_lives_2, sprite(game, R.id.spriteLives));
        assertEquals("0/3", text(game, R.id.labelStatus));
        assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        tap(picture, 1, 1);
        tap(picture, 1, 1);
        // The lose mask shows only after both game-over delays, so the test idles for their sum. A
        // loss leaves level 2 locked.
        idle(ActivityGame.GAMEOVER_DELAY_A + ActivityGame.GAMEOVER_DELAY_B);
        assertEquals(View.VISIBLE, game.findViewById(R.id.loseMask).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.winMask).getVisibility());
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_miss));
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_lose));
        assertTrue(new ControllerData(app).getLevelLocked(2));
    }

    @Test
    public void hintsCountAsFindsUntilNoneAreLeft() {
        // Level 3 has five differences. Three hints find three of them, which leaves the hint
        // button at 0 and disabled while two remain.
        ActivityGame game = playLevel(3);
        View hint = game.findViewById(R.id.btnHint);
        hint.performClick();
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_hint));

        // The sound toggle mutes the effects that follow.
        game.findViewById(R.id.btnSound).performClick();
        // Clearing the record after the toggle shows that the two later hints made no sound.
        sounds().clearPlayed();
        hint.performClick();
        hint.performClick();
        assertFalse(sounds().wasResourcePlayed(R.raw.sound_hint));
        assertEquals("3/5", text(game, R.id.labelStatus));
        assertEquals("0", text(game, R.id.btnHint));
        assertFalse(hint.isEnabled());
    }

    @Test
    public void pauseHidesThePicturesAndStopsTheClock() {
        ActivityGame game = playLevel(1);
        game.findViewById(R.id.btnPause).performClick();
        String clock = text(game, R.id.labelClock);
        idle(5000);
        assertEquals(clock, text(game, R.id.labelClock));
        assertEquals(View.GONE, game.findViewById(R.id.gameportView).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.pauseMask).getVisibility());

        game.findViewById(R.id.btnPause).performClick();
        idle(2000);
        assertNotEquals(clock, text(game, R.id.labelClock));
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameportView).getVisibility());
    }

    @Test
    public void theClockHurriesAtThirtySecondsAndLosesAtZero() {
        ActivityGame game = playLevel(1);
        // Stops half a second after the time left reaches HURRY_TIME, to see the hurry colour and
        // sprite. The rest of the time plus both delays then runs the clock to 00:00 and a loss.
        idle((ObjectLevel.TOTAL_TIME - ObjectLevel.HURRY_TIME) * 1000L + 500);
        assertEquals(game.getColor(R.color.hurry), ((TextView) game.findViewById(R.id.labelClock)).getCurrentTextColor());
        assertEquals(R.drawable.sprite_clock_hurry, sprite(game, R.id.spriteClock));

        idle(ObjectLevel.HURRY_TIME * 1000L + ActivityGame.GAMEOVER_DELAY_A + ActivityGame.GAMEOVER_DELAY_B);
        assertEquals("00:00", text(game, R.id.labelClock));
        assertEquals(View.VISIBLE, game.findViewById(R.id.loseMask).getVisibility());
    }

    @Test
    public void pictureInfoShowsADashForEmptyCredits() {
        ActivityGame game = playLevel(1);
        game.findViewById(R.id.btnInfo).performClick();
        // An empty url shows as a dash, and the three credits are separated by blank lines.
        assertEquals("From: Placeholder art\n\nName: Red room\n\nLink: -",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scoreAndRatingFollowHintsLivesAndTime() {
        // A flawless run of level 1 gives 3 × 100 = 300 and rating 5.
        ObjectLevel flawless = new ObjectLevel(app, 1);
        for (int i = 0; i < flawless.getDiffs(); i++) flawless.setFinded(i);
        flawless.CalculateFinalScore();
        assertEquals(300, flawless.getScore());
        assertEquals(5, flawless.getRating());

        ObjectLevel late = new ObjectLevel(app, 1);
        for (int i = 0; i < late.getDiffs(); i++) late.setFinded(i);
        // Finishing one second inside the hurry window costs a star, so 5 becomes 4.
        late.setTimeC(late.getTimeH() - 1);
        late.CalculateFinalScore();
        assertEquals(4, late.getRating());

        ObjectLevel helped = new ObjectLevel(app, 1);
        // useHint returns the index of the hinted difference. Finding it scores 50, one miss costs
        // 37, and the two plain finds add 200: 50 − 37 + 200 = 213, rated 3.
        int hinted = helped.useHint();
        helped.setFinded(hinted);
        assertEquals(50, helped.getScore());
        helped.susLife();
        for (int i = 0; i < helped.getDiffs(); i++) if (i != hinted) helped.setFinded(i);
        assertEquals(213, helped.getScore());
        helped.CalculateFinalScore();
        assertEquals(3, helped.getRating());

        ObjectLevel lost = new ObjectLevel(app, 1);
        // Loses one more life than there are. Lives stop at 0, and the score counts only
        // TOTAL_LIVES misses at −37 each, so the extra miss costs nothing.
        for (int i = 0; i <= ObjectLevel.TOTAL_LIVES; i++) lost.susLife();
        assertEquals(0, lost.getLives());
        assertEquals(-37 * ObjectLevel.TOTAL_LIVES, lost.getScore());
    }
}
