/*
 * Runs one spot-the-difference level. Two WidgetDifferenceView pictures receive touches, and each
 * touch is tested against the level's unfound difference areas: a hit counts as a find, a miss
 * costs a life. A CountDownTimer built from the level's remaining time drives the clock and the
 * progress bar. Pausing cancels that timer, and resuming builds a new one from the time saved at
 * the last tick. The game ends when all differences are found, lives reach zero or time runs out,
 * and the win or lose panel then appears after two chained delays. The result Intent carries back
 * the adapter position and, depending on the outcome, flags for a saved score, an unlocked level,
 * next or retry.
 */
package com.evsanor.std.rooms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

public class ActivityGame extends Activity {

    /**
     * Starts with the caller's adapter position and gains flags on a win, next or retry. It is
     * passed to setResult by next, retry and back-after-win, and by back after a win.
     */
    private Intent resultIntent;
    private ControllerAudio audio;

    private RelativeLayout gameportView;
    private RelativeLayout pauseMask;
    private RelativeLayout gameoverMask;
    /**
     * prepareUiFlag stays true until the first window focus lays out the board. checkFlags reads
     * gameoverFlag and pauseFlag to gate play. hurryFlag makes the hurry switch happen only once.
     * backFlag marks leaving through the back key.
     */
    private boolean prepareUiFlag, winFlag, pauseFlag, gameoverFlag, hurryFlag, backFlag, vibrateFlag;
    private static final int VIBRATOR_DURATION = 500;
    /**
     * Set by back and the result buttons so that onPause leaves the music playing across the move
     * to the next screen; onResume clears it again.
     */
    private boolean keepMusic;

    private int totalLevels;
    private int levelAt;
    private ObjectLevel level;

    private TextView labelScore;
    private TextView labelStatus;
    private TextView labelClock;
    private ProgressBar bar;
    private CountDownTimer timer;
    private Handler timerHandler;
    /**
     * Milliseconds from game over to the win or lose sound. B is the further wait from that sound
     * to showing the result panel: 150 + 1350 = 1500.
     */
    public static final int GAMEOVER_DELAY_A = 150;
    public static final int GAMEOVER_DELAY_B = GAMEOVER_DELAY_A + 1350;

    /**
     * Both pictures get the same size, and both receive the touches, hit or miss marks and hints.
     */
    private WidgetDifferenceView imageA;
    private WidgetDifferenceView imageB;

    private Button btnHint;

    private ControllerAds ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ads = ControllerAds.getInstance();
        audio = ControllerAudio.getInstance();

        Intent intent = getIntent();

        resultIntent = new Intent();
        // Returned under the same key the caller sent, so the caller can tell which list entry the
        // result belongs to.
        resultIntent.putExtra("position", intent.getIntExtra("position",0)); // return adapter position
        totalLevels = intent.getIntExtra("totalLevels", 0);
        levelAt = intent.getIntExtra("levelAt", 0);

        // Level ids start at 1 while adapter positions start at 0, so position 0 loads level 1.
        level = new ObjectLevel(this, intent.getIntExtra("position", 0) + 1); // initialize level

        winFlag = pauseFlag = gameoverFlag = hurryFlag = backFlag = false;
        prepareUiFlag = true;

        ControllerData data = new ControllerData(this);
        vibrateFlag = data.getVibrateFlag();

        gameportView = (RelativeLayout)findViewById(R.id.gameportView);

        pauseMask = (RelativeLayout)findViewById(R.id.pauseMask);
        gameoverMask = (RelativeLayout)findViewById(R.id.gameoverMask);
        labelScore = (TextView)findViewById(R.id.labelScore);
        labelStatus = (TextView)findViewById(R.id.labelStatus);
        labelClock = (TextView)findViewById(R.id.labelClock);
        bar = (ProgressBar)findViewById(R.id.progressBar);
        btnHint = (Button)findViewById(R.id.btnHint);

        TextView labelName = (TextView)findViewById(R.id.labelLevel);
        labelName.setText(getString(R.string.level_text_name) + " " + level.getId());

        updateLabelScore();
        updateLabelStatus();
        updateLabelHint();

        labelClock.setText(formatTime(level.getTimeT())); // initialize clock
        // The bar counts elapsed time, so its maximum is the full level time and onTick sets
        // progress to total minus remaining.
        bar.setMax((int)level.getTimeT());

        final ToggleButton btnSound = (ToggleButton)findViewById(R.id.btnSound);

        // With both music and sound off there is nothing to mute, so the mute toggle is shown
        // checked and locked.
        if (!audio.getMusicFlag() && !audio.getSoundFlag()) {
            btnSound.setChecked(true);
            btnSound.setEnabled(false);
        }
        else {
            btnSound.setChecked(audio.getMuteFlag());
        }

        imageA = (WidgetDifferenceView)findViewById(R.id.imageA);
        imageB = (WidgetDifferenceView)findViewById(R.id.imageB);

        // value for decodeResource's options. used in calculating scale and resized drawable size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size of the "a" picture without loading its pixels. Both views get that
        // size, so the "b" picture is expected to match it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("level_" + level.getId() + "a", "drawable", getPackageName()), options);

        // set image
        imageA.setImageResource(getResources().getIdentifier("level_" + level.getId() + "a", "drawable", getPackageName()), options.outWidth, options.outHeight);
        imageB.setImageResource(getResources().getIdentifier("level_" + level.getId() + "b", "drawable", getPackageName()), options.outWidth, options.outHeight);

        // Only the initial press counts; move and up events return false and are ignored.
        imageA.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    processTouch(event);
                    return true;
                }
                else return false;
            }
        });

        imageB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    processTouch(event);
                    return true;
                }
                else return false;
            }
        });

        // Created on the UI thread, so delayed timer starts posted through it run there too.
        timerHandler = new Handler();

        RelativeLayout banner = (RelativeLayout)findViewById(R.id.bannerB);
        ads.setAdBanner(this, banner);
        ads.setAdLevel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        audio.resume();
        keepMusic = false;
        ads.resumeAdBanner();
        ads.resumeVungle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!keepMusic) audio.pause();
        // Skipped when the game is already over or paused, because the timer is already stopped in
        // both cases.
        if (checkFlags()) {
            // Leaving by back only stops the clock, and drops a pending delayed start; otherwise
            // the game is paused and the pause toggle is checked to match.
            if (backFlag) {
                timerHandler.removeCallbacks(timerEvent);
                timer.cancel();
            }
            else if (!prepareUiFlag) {
                pauseGame();
                ToggleButton btnPause = (ToggleButton)findViewById(R.id.btnPause);
                btnPause.setChecked(true);
            }
        }
        ads.pauseAdBanner();
        ads.pauseVungle();
    }

    @Override
    public void onDestroy() {
        ads.destroyAdBanner();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on the first focus, when views are measured and the image scale is known;
        // later focus changes do nothing here.
        if (hasFocus && prepareUiFlag) {
            prepareUiFlag = false;
            // Difference coordinates are in picture pixels. Scaling them by the view's scale puts
            // them in the same space as touch coordinates.
            level.scaleBy(imageA.getScale());

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gameportView.getLayoutParams();
            params.width = imageA.getViewWidth() + gameportView.getPaddingLeft() + gameportView.getPaddingRight();
            // The height makes room for two picture heights plus the measured progress bar and the
            // container padding.
            params.height = (imageA.getViewHeight() * 2) + bar.getMeasuredHeight() + gameportView.getPaddingTop() + gameportView.getPaddingBottom();
            gameportView.setLayoutParams(params);
            gameportView.setVisibility(View.VISIBLE);

            // The clock starts one second after the board appears, through timerHandler, so a
            // pause or back in that second can drop the start.
            startTimer(1000L);
        }
    }

    @Override
    public void onBackPressed() {
        audio.playClick();
        keepMusic = true;
        backFlag = true;
        // After game over, back skips super. It records the result only on a win and then hands
        // off to the level ad.
        if (gameoverFlag) {
            if (winFlag) setResult(RESULT_OK, resultIntent);
            ads.displayAdLevel(ActivityGame.this);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Tests one press against the unfound differences, then plays the find or miss effects. It
     * does nothing while paused or after game over.
     */
    public void processTouch(MotionEvent event) {
        if (checkFlags()) {
            boolean change = false;
            double x = 0.0;
            double y = 0.0;
            int i = 0;

            // Scans in order and stops at the first unfound difference that contains the touch, so
            // i holds its index. With no hit, i ends equal to getDiffs() and is not used.
            for (i=0; i<level.getDiffs(); i++) {
                ObjectDifference diff = level.getDifference(i);
                if (!diff.getFinded()) {
                    x = diff.getX();
                    y = diff.getY();
                    if (diff.getType() == 0) { // circle
                        // Circle test: the touch is inside when its straight-line distance from
                        // the center is at most the radius. For example, center (100,100), radius
                        // 20 and touch (112,116) give a distance of 20, which counts.
                        double distance = Math.sqrt((Math.pow(x - event.getX(), 2) + Math.pow(y - event.getY(), 2)));
                        if (distance <= diff.getRadius()) {
                            change = true;
                            break;
                        }
                    }
                    else { // rect
                        // The square root of a square is the absolute difference, so this is a box
                        // around the center. With width 40 and height 20, a touch may be up to 20
                        // off horizontally and 10 off vertically.
                        double distanceX = Math.sqrt(Math.pow(x - event.getX(), 2));
                        double distanceY = Math.sqrt(Math.pow(y - event.getY(), 2));
                        if ((distanceX <= diff.getWidth()/2) && (distanceY <= diff.getHeight()/2)) {
                            change = true;
                            break;
                        }
                    }
                }
            }

            if (change) {
                audio.playFind();
                // A hit marks both pictures at the stored center, not at the touch point, so the
                // mark lines up with the difference area.
                imageA.touchView(true, (float)x, (float)y);
                imageB.touchView(true, (float)x, (float)y);

                addFind(i);
            }
            else {
                audio.playMiss();
                imageA.touchView(false, event.getX(), event.getY());
                imageB.touchView(false, event.getX(), event.getY());

                // A miss costs a life; when lives reach zero, susLife ends the game.
                susLife();

                if (vibrateFlag) {
                    Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(VIBRATOR_DURATION);
                }
            }
        }
    }

    /**
     * Shows the picture's source, name and link in a dialog that only its button closes; an empty
     * field is shown as "-".
     */
    public void picInfo(View view) {
        String picFrom = "-";
        if (!level.getPicFrom().equalsIgnoreCase("")) {
            picFrom = level.getPicFrom();
        }
        String picName = "-";
        if (!level.getPicName().equalsIgnoreCase("")) {
            picName = level.getPicName();
        }
        String picUrl = "-";
        if (!level.getPicUrl().equalsIgnoreCase("")) {
            picUrl = level.getPicUrl();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pic_info_title)).setMessage(
                getString(R.string.pic_info_from) + ": " + picFrom + "\n\n" +
                getString(R.string.pic_info_name) + ": " + picName + "\n\n" +
                getString(R.string.pic_info_url) + ": " + picUrl
        );
        builder.setPositiveButton(getString(R.string.adalert_button), null);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void useHint(View view) {
        // A negative index means no hint was given, and nothing changes.
        int i = level.useHint();
        if (i > -1) {
            audio.playHint();
            updateLabelHint();

            imageA.drawHint(level.getDifference(i).getX(), level.getDifference(i).getY());
            imageB.drawHint(level.getDifference(i).getX(), level.getDifference(i).getY());

            // A hinted difference counts as found, so using a hint on the last difference wins the
            // level.
            addFind(i);

            if (level.getHints() <= 0) {
                btnHint.setEnabled(false);
            }
        }
    }

    public void toggleSound(View view) {
        audio.setMuteFlag(!audio.getMuteFlag());
        audio.playClick();
    }

    public void togglePause(View view) {
        audio.playClick();
        if (pauseFlag) {
            unpauseGame();
        }
        else {
            pauseGame();
        }
    }

    /**
     * Hides the board so the pictures can't be studied while the clock is stopped, and lets the
     * screen sleep.
     */
    private void pauseGame() {
        pauseFlag = true;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameportView.setVisibility(View.GONE);
        pauseMask.setVisibility(View.VISIBLE);

        // Only changed when hints remain, since with none left the button is already disabled and
        // must stay so.
        if (level.getHints() > 0) btnHint.setEnabled(false);
        // drop a pending delayed start so the timer does not run while paused
        timerHandler.removeCallbacks(timerEvent);
        // timer is still null if pause comes before the first focus has built it.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void unpauseGame() {
        pauseFlag = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameportView.setVisibility(View.VISIBLE);
        pauseMask.setVisibility(View.GONE);

        if (level.getHints() > 0) btnHint.setEnabled(true);
        // Resumes at once from the time kept by the last onTick, because a fresh timer is built
        // from level.getTimeC().
        startTimer(0L);
    }

    /**
     * Records playNext in the result and hands off to the level ad; keepMusic keeps the music
     * running through onPause.
     */
    public void actionNext(View view) {
        keepMusic = true;
        audio.playClick();
        resultIntent.putExtra("playNext", true);
        setResult(RESULT_OK, resultIntent);
        ads.displayAdLevel(ActivityGame.this);
    }

    public void actionRetry(View view) {
        keepMusic = true;
        audio.playClick();
        resultIntent.putExtra("retry", true);
        setResult(RESULT_OK, resultIntent);
        ads.displayAdLevel(ActivityGame.this);
    }

    public void actionBackWin(View view) {
        keepMusic = true;
        audio.playClick();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A loss finishes without setResult, so the caller receives the default canceled result.
     */
    public void actionBackLose(View view) {
        keepMusic = true;
        audio.playClick();
        finish();
    }

    private void updateLabelScore() {
        int score = level.getScore();
        // Negative scores are shown as 0; the level's own value is left unchanged.
        if (score < 0) score = 0;
        labelScore.setText(getString(R.string.level_text_score) + " " + score);
    }

    private void updateLabelStatus() {
        labelStatus.setText(level.getFinds() + "/" + level.getDiffs());
    }

    private void updateLabelHint() {
        btnHint.setText(Integer.toString(level.getHints()));
    }

    /**
     * True while play is live, meaning neither paused nor over; it gates touches and the pause
     * handling in onPause.
     */
    private boolean checkFlags() {
        return (!gameoverFlag && !pauseFlag);
    }

    /**
     * Reads the timer field when it runs, so it starts whichever timer startTimer built last.
     */
    final Runnable timerEvent = new Runnable() {
        @Override
        public void run() { timer.start(); }
    };

    /**
     * Builds a new countdown from the level's remaining time, ticking every 100 ms. A positive
     * delay posts the start through timerHandler so that pause, back and game over can drop it by
     * removing timerEvent.
     */
    private void startTimer(long delay) {
        timer = new CountDownTimer(level.getTimeC(), 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                level.setTimeC(millisUntilFinished); // set current time
                labelClock.setText(formatTime(millisUntilFinished)); // update clock
                // Progress is elapsed time: with a total of 60000 and 45000 remaining, the bar
                // shows 15000 of 60000.
                bar.setProgress((int)(level.getTimeT() - level.getTimeC()));

                // Switches the clock to the hurry color and sprite once the remaining time reaches
                // timeH; hurryFlag stops the switch repeating on later ticks.
                if (!hurryFlag && level.getTimeC() <= level.getTimeH()) {
                    hurryFlag = true;
                    labelClock.setTextColor(getResources().getColor(R.color.hurry));
                    ImageView clockSprite = (ImageView)findViewById(R.id.spriteClock);
                    clockSprite.setImageResource(R.drawable.sprite_clock_hurry);
                }
            }

            @Override
            public void onFinish() {
                // The last tick can arrive before zero, so finish forces the clock and bar to
                // their end values before reporting the loss.
                labelClock.setText("00:00");
                bar.setProgress((int)level.getTimeT());
                gameOver(false);
            }
        };
        if (delay > 0L) timerHandler.postDelayed(timerEvent, delay);
        else timer.start();
    }

    /**
     * Turns milliseconds into "MM:SS" with leading zeros, so 2 minutes 5 seconds gives "02:05".
     * Minutes wrap at 60, and leftover milliseconds are dropped, so 59.9 s shows "00:59".
     */
    private String formatTime(long time) {
        int ms = (int)time;
        String clock;
        int minutes = (ms/(ObjectLevel.SEC_TO_MS*60))%60;
        int seconds = (ms/ObjectLevel.SEC_TO_MS)%60;
        if (minutes < 10) clock = "0" + String.valueOf(minutes);
        else clock = String.valueOf(minutes);
        if (seconds < 10) clock += ":0" + String.valueOf(seconds);
        else clock += ":" + String.valueOf(seconds);

        // The format only copies the string, and Locale.US keeps the output independent of the
        // device locale.
        return String.format(Locale.US, "%s", clock);
    }

    private void addFind(int i) {
        level.setFinded(i);
        updateLabelStatus();
        updateLabelScore();

        // The level is won when the find count equals the difference count, whether the finds came
        // from touches or hints.
        if (level.getFinds() == level.getDiffs()) {
            gameOver(true);
        }
    }

    private void susLife() {
        level.susLife();
        updateLabelScore();
        int lives = level.getLives();
        ImageView livesSprite = (ImageView)findViewById(R.id.spriteLives);
        // Picks the sprite by the remaining lives, "sprite_lives_" plus the number, so a drawable
        // must exist for each count that can occur, including 0.
        livesSprite.setImageResource(getResources().getIdentifier("sprite_lives_" + lives, "drawable", getPackageName()));
        if (lives == 0) {
            gameOver(false);
        }
    }

    /**
     * Ends the round once: it locks the controls, saves a winning score or unlock, and shows the
     * matching panel after the delays.
     */
    private void gameOver(boolean result) {
        gameoverFlag = true;
        winFlag = result;

        // Stops the clock and any pending delayed start so onFinish cannot report a second game
        // over.
        timer.cancel();
        timerHandler.removeCallbacks(timerEvent);

        btnHint.setEnabled(false);
        ToggleButton btnPause = (ToggleButton)findViewById(R.id.btnPause);
        btnPause.setEnabled(false);

        // initialize result layout
        RelativeLayout layout;

        if (result) {
            level.CalculateFinalScore();
            layout = (RelativeLayout)findViewById(R.id.winMask);

            // check if last level
            if (totalLevels == 0 || level.getId() == totalLevels) {
                Button buttonNext = (Button)findViewById(R.id.btnLevelNext);
                buttonNext.setVisibility(View.GONE);
            }

            // update score/rating
            ControllerData data = new ControllerData(this);
            int prevScore = data.getLevelScore(level.getId());
            int prevRating = data.getLevelRating(level.getId());
            // Saves only when the score or the rating beats the stored record; the extras tell the
            // caller to refresh that entry.
            if (level.getScore() > prevScore || level.getRating() > prevRating) {
                data.updateLevelData(level.getId(), level.getScore(), level.getRating());
                resultIntent.putExtra("updated", true);
                resultIntent.putExtra("score", level.getScore());
                resultIntent.putExtra("rating", level.getRating());
            }
            // check if accessing current level
            if (level.getId() == levelAt && level.getId() < totalLevels) {
                // update to unlock next level
                boolean isLocked = data.getLevelLocked(levelAt + 1);
                if (isLocked) {
                    data.updateLevelLocked(levelAt + 1);
                    resultIntent.putExtra("unlocked", true);
                }
            }
        }
        else {
            layout = (RelativeLayout)findViewById(R.id.loseMask);
        }

        // delay displaying the result layout
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (winFlag) audio.playWin();
                else audio.playLose();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshed here so a win shows the score set by CalculateFinalScore.
                        updateLabelScore();
                        gameportView.setVisibility(View.GONE);
                        gameoverMask.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                    }
                }, GAMEOVER_DELAY_B);
            }
        }, GAMEOVER_DELAY_A);
    }
}
