/*
 * Shows the level grid, starts the game screen for a chosen level, and applies the game's result
 * to the in-memory level list. onCreate loads the levels, the furthest reached level (levelAt,
 * 1-based) and the feedback flag from ControllerData. Taps on the grid and the Next button go
 * through playLevel, which starts ActivityGame for a result; onActivityResult updates score,
 * rating and locks and may start the following level. Each launch of another screen of the app
 * sets keepMusic so that onPause leaves the music running, and onResume or onActivityResult clears
 * it again.
 */
package com.evsanor.std.rooms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

public class ActivityLevels extends Activity {
    static final int PLAY_LEVEL_REQUEST = 0; // The request code
    /**
     * Recipient and subject prefix of the mail built in actionFeedback; the package name is
     * appended to the subject.
     */
    private static final String FEEDBACK_EMAIL = "feedback@studio.example";
    private static final String FEEDBACK_SUBJECT = "STD: ";
    /**
     * Value of levelAt at which onResume shows the feedback dialogs and playLevel refuses to start
     * a level, until feedbackFlag is set.
     */
    private static final int FEEDBACK_TRIGGER = 10;

    private List<ObjectLevelList> levels;
    private ImageAdapterLevels adapter;
    private GridView gridview;
    private Button btnNext;
    private ControllerAudio audio;
    private ControllerAds ads;
    /**
     * fromNext marks a level started from code rather than by a tap, so the next onResume keeps
     * the keepMusic set by playLevel; keepMusic tells onPause not to pause the music.
     */
    private boolean fromNext, keepMusic;
    /**
     * levelAt is 1-based, so its grid position is levelAt - 1 (levelAt 3 is cell 2); selectedPos
     * is the cell scrolled to on resume; adUnlockPos is the cell whose ad unlock was last
     * requested, -1 for none.
     */
    private int totalLevels, levelAt, selectedPos, adUnlockPos;
    private boolean feedbackFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels_screen);
        ads = ControllerAds.getInstance();
        audio = ControllerAudio.getInstance();

        fromNext = false;
        adUnlockPos = -1;

        ControllerData data = new ControllerData(this);
        feedbackFlag = data.getFeedbackFlag();
        levels = data.loadLevels();
        totalLevels = levels.size();
        levelAt = data.getLevelAt();
        // Preselect the furthest reached level: levelAt 4 scrolls the grid to position 3.
        selectedPos = levelAt -1;

        btnNext = (Button) findViewById(R.id.btnNext);

        adapter = new ImageAdapterLevels(this, levels);
        gridview = (GridView) findViewById(R.id.gridView);
        gridview.setAdapter(adapter);
        // Taps on locked cells are ignored; open cells that are still ad-locked go to unlockAdLock
        // instead of starting the game.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if(!levels.get(position).getLocked()) {
                    audio.playClick();
                    if(levels.get(position).getAdLocked()) {
                        unlockAdLock(position);
                    }else{
                        playLevel(position);
                    }
                }
            }
        });

        // Once every level is reached, Next is disabled. A start with the "next" extra jumps
        // straight into the current level when playNext allows it.
        if (levelAt == totalLevels) {
            btnNext.setEnabled(false);
        }
        if (getIntent().getBooleanExtra("next", false)) {
            // Set before playNext so that the onResume following this onCreate keeps the keepMusic
            // set by playLevel, and the music survives the hand-over to the game.
            fromNext = true;
            playNext();
        }

        // An ad lock on the first level shows a non-cancelable notice and disables Next until its
        // button is pressed.
        if(levels.get(0).getAdLocked()) {
            actionAdLockAlert();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        audio.resume();
        // After a code-started launch, fromNext is consumed and keepMusic is left for the coming
        // onPause; otherwise keepMusic is reset.
        if(!fromNext) {
            keepMusic = false;
        }else{
            fromNext = false;
        }
        gridview.clearFocus();
        gridview.post(new Runnable() {
            @Override
            public void run() {
                gridview.setSelection(selectedPos);
                // At the trigger level, the dialogs come back on each resume until one of the
                // answers stores the feedback flag.
                if(levelAt == FEEDBACK_TRIGGER && !feedbackFlag) {
                    actionAskLike();
                }
            }
        });
        ads.resumeVungle();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(!keepMusic) {
            audio.pause();
        }
        ads.pauseVungle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The result carries "position" (the 0-based level played). "retry" replays it. Otherwise
        // "updated" brings score and rating, "unlocked" opens the following level, and "playNext"
        // launches it. The launch that set keepMusic is over; playLevel sets it again if it starts
        // another level.
        keepMusic = false;
        if (requestCode == PLAY_LEVEL_REQUEST && resultCode == RESULT_OK) {
            int position = intent.getIntExtra("position", -1);
            if (position >= 0) {
                if (intent.getBooleanExtra("retry", false)) {
                    fromNext = true;
                    playLevel(position);
                }else{
                    if (intent.getBooleanExtra("updated", false)) {
                        int score = intent.getIntExtra("score", -1);
                        int rating = intent.getIntExtra("rating", -1);
                        // Score and rating are applied only if both came back; -1 marks a missing
                        // extra.
                        if (score >= 0 && rating >= 0) {
                            levels.get(position).setScore(score);
                            levels.get(position).setRating(rating);
                            if (intent.getBooleanExtra("unlocked", false)) {
                                // Opens the following cell and moves levelAt to its 1-based
                                // number: finishing position 4 (level 5) gives levelAt 6.
                                levels.get(position + 1).setLocked(false);
                                levelAt = position + 2;
                            }
                        }
                        if(levelAt == totalLevels) {
                            btnNext.setEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Compares 1-based level numbers: playing position 14 (level 15) or the last
                    // level opens the more-games screen.
                    if((position+1) == 15 || (position+1) == 25 || (position+1) == 50 || (position+1) == totalLevels) {
                        actionMoreGames();
                    }
                    int nextPos = position + 1;
                    if (intent.getBooleanExtra("playNext", false)) {
                        fromNext = true;
                        playLevel(nextPos);
                    } else if (nextPos < totalLevels) {
                        selectedPos = nextPos;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // keepMusic is set after super.onBackPressed starts finishing, but before the later
        // onPause, so going back does not pause the music.
        super.onBackPressed();
        audio.playClick();
        keepMusic = true;
    }

    /**
     * Handler for the Next button; starts the furthest reached level (position levelAt - 1)
     * through playLevel, which may still refuse it.
     */
    public void playNext(View view) {
        audio.playClick();
        int position = levelAt -1;
        playLevel(position);
    }

    private void actionAdLockAlert() {
        btnNext.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.adalert_title))
                .setMessage(getString(R.string.adalert_content));

        builder.setPositiveButton(getString(R.string.adalert_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                btnNext.setEnabled(true);
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes leads to the review request, no to the email request. Every dialog in this chain is
     * non-cancelable, so it ends only through a button, and each final answer stores the flag.
     */
    private void actionAskLike() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feedback_ask_like_title))
                .setMessage(getString(R.string.feedback_ask_like_content));

        builder.setPositiveButton(getString(R.string.feedback_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actionAskReview();
            }
        });
        builder.setNegativeButton(getString(R.string.feedback_button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actionAskFeedback();
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void actionAskReview() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feedback_ask_review_title))
                .setMessage(getString(R.string.feedback_ask_review_content));

        builder.setPositiveButton(getString(R.string.feedback_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actionReview();
            }
        });
        builder.setNegativeButton(getString(R.string.feedback_button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actionThank();
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void actionAskFeedback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feedback_ask_email_title))
                .setMessage(getString(R.string.feedback_ask_email_content));

        builder.setPositiveButton(getString(R.string.feedback_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actionFeedback();
            }
        });
        builder.setNegativeButton(getString(R.string.feedback_button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actionThank();
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the flag both in ControllerData and in the field, so neither onResume nor playLevel
     * asks again.
     */
    private void actionThank() {
        ControllerData data = new ControllerData(this);
        data.setFeedbackFlag();
        feedbackFlag = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feedback_ask_thank_title))
                .setMessage(getString(R.string.feedback_ask_thank_content));

        builder.setPositiveButton(getString(R.string.feedback_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The store app's scheme is tried first and the web page second; a toast reports when neither
     * can be opened.
     */
    private void actionReview() {
        ControllerData data = new ControllerData(this);
        data.setFeedbackFlag();
        feedbackFlag = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try{
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            try{
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(this, getString(R.string.feedback_error_review), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The flag is stored before the chooser opens, even if no mail app is found.
     */
    private void actionFeedback() {
        ControllerData data = new ControllerData(this);
        data.setFeedbackFlag();
        feedbackFlag = true;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { FEEDBACK_EMAIL });
        intent.putExtra(Intent.EXTRA_SUBJECT, FEEDBACK_SUBJECT + getPackageName());
        try{
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_email_chooser)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.feedback_error_email), Toast.LENGTH_LONG).show();
        }
    }

    private void actionMoreGames() {
        keepMusic = true;
        Intent intentMore = new Intent(this, ActivityMoreGames.class);
        startActivity(intentMore);
    }

    /**
     * Only a tap on a different cell than the last request registers a listener and asks for the
     * ad; repeated taps on the same cell do nothing. Both a failed and a closed ad unlock the
     * level, in ControllerData under its 1-based number position + 1 and in the list, refresh the
     * grid on the UI thread and release the listener.
     */
    private void unlockAdLock(final int position) {
        if(adUnlockPos != position){
            adUnlockPos = position;
            ads.setAdListener(new ControllerAds.adLockListener() {
                @Override
                public void adFailed() {
                    ControllerData data = new ControllerData(ActivityLevels.this);
                    data.updateLevelAdLocked(position+1);
                    levels.get(position).setAdLocked(false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            Toast.makeText(ActivityLevels.this, "NO VIDEO: UNLOCKED!", Toast.LENGTH_SHORT).show();
                        }
                    });

                    ads.releaseAdListener();
                }

                @Override
                public void adLoaded() {}

                @Override
                public void adClosed() {
                    ControllerData data = new ControllerData(ActivityLevels.this);
                    data.updateLevelAdLocked(position+1);
                    levels.get(position).setAdLocked(false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            Toast.makeText(ActivityLevels.this, "UNLOCKED!", Toast.LENGTH_SHORT).show();
                        }
                    });

                    ads.releaseAdListener();
                }
            });

            Toast.makeText(ActivityLevels.this, "LOADING...", Toast.LENGTH_SHORT).show();
            ads.setAdLocked();
        }
    }

    /**
     * Runs on a start with the "next" extra: it starts the furthest reached level when levelAt
     * lies strictly between 1 and totalLevels, or when it is the last level and still has score 0.
     * With levelAt 1, nothing starts and the grid stays shown.
     */
    private void playNext() {
        if((levelAt > 1 && levelAt < totalLevels) || (levelAt == totalLevels && levels.get(levelAt -1).getScore() == 0)) {
            playLevel(levelAt -1);
        }
    }

    /**
     * Does nothing while the feedback trigger is pending or the cell is ad-locked. The game gets
     * totalLevels, levelAt and the 0-based position, and its answer arrives in onActivityResult.
     */
    private void playLevel(int position) {
        if((levelAt != FEEDBACK_TRIGGER || feedbackFlag) && !levels.get(position).getAdLocked()) {
            keepMusic = true;
            selectedPos = position;
            Intent intent = new Intent(this, ActivityGame.class);
            intent.putExtra("totalLevels", totalLevels);
            intent.putExtra("levelAt", levelAt);
            intent.putExtra("position", position);
            startActivityForResult(intent, PLAY_LEVEL_REQUEST);
        }
    }
}
