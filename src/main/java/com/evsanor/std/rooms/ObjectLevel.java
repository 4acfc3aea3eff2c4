/*
 * Holds one level's play state: the difference list and picture data loaded through
 * ControllerData, plus the remaining time, lives and hints, the find count and the running score.
 * A caller builds it for a level id, then reports play through setFinded, useHint, susLife and
 * setTimeC, and finally calls CalculateFinalScore to turn the score into a rating. useHint and
 * setFinded are linked by hintedFlag: a hint lowers the value of the next find. Lives and hints
 * both cost points, derived from the level's maximum score.
 */
package com.evsanor.std.rooms;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ObjectLevel {
    // default
    static final int TOTAL_TIME = 180;
    static final int TOTAL_LIVES = 3;
    static final int TOTAL_HINTS = 3;
    static final int SEC_TO_MS = 1000;
    static final int HURRY_TIME = 30;
    static final int FIND_SCORE_VALUE = 100;

    private int id;
    /**
     * Total and current time in milliseconds; timeT starts at 180 * 1000 = 180000.
     */
    private long timeT;
    private long timeC;
    private int lives;
    private int hints;
    /**
     * Points lost per hinted find (hintsV) and per lost life (livesV).
     */
    private int hintsV;
    private int livesV;
    private int diffs;
    private int finds;
    private int scoreT;
    private int scoreC;
    private int rating;

    private boolean hintedFlag;

    private String picFrom;
    private String picName;
    private String picUrl;

    private List<ObjectDifference> differences;

    public ObjectLevel(Context context, int id) {
        this.id = id;
        timeT = TOTAL_TIME * SEC_TO_MS;

        timeC = timeT;
        lives = TOTAL_LIVES;
        hints = TOTAL_HINTS;

        ControllerData controllerData = new ControllerData(context);
        differences = controllerData.loadDifferences(id);

        diffs = differences.size();
        finds = 0;
        scoreT = diffs * FIND_SCORE_VALUE;
        scoreC = 0;
        rating = 0;

        hintedFlag = false;
        // Worked example with 7 differences: scoreT = 700, hintsV = (int)(350.0) / 3 = 116, and
        // livesV = (int)(175.0) / 2 = 87.
        hintsV = (int) (scoreT * 0.5) / TOTAL_HINTS;
        livesV = (int) (scoreT * 0.25) / (TOTAL_LIVES - 1);

        // Index 2 is read, so the returned list needs at least three entries: source, name and
        // URL.
        ArrayList<String> picData = controllerData.loadPicData(id);
        picFrom = picData.get(0);
        picName = picData.get(1);
        picUrl = picData.get(2);
    }

    public void setTimeC(long time) {
        this.timeC = time;
    }

    public void scaleBy(double scale) {
        for (ObjectDifference differenceElement : differences) differenceElement.scaleBy(scale);
    }

    /**
     * diffId indexes the difference list. After a hint, the next call earns 100 - hintsV,
     * whichever difference it names, and then clears the flag.
     */
    public void setFinded(int diffId) {
        differences.get(diffId).setFinded();
        finds++;
        if (hintedFlag) {
            hintedFlag = false;
            scoreC += FIND_SCORE_VALUE - hintsV;
        } else scoreC += FIND_SCORE_VALUE;
    }

    /**
     * Returns the index of a randomly chosen difference that is neither found nor hinted, or -1 if
     * no hints are left or none qualify. The counting loop comes first so the retry loop below
     * never runs with nothing left to pick.
     */
    public int useHint() {
        int diffId = -1;
        if (hints > 0) {
            int pos = 0;
            for (ObjectDifference differenceElement : differences) {
                if (!differenceElement.getFinded() && !differenceElement.getHinted()) pos++;
            }
            if (pos > 0) {
                do {
                    Random random = new Random();
                    diffId = random.nextInt(diffs);
                } while (differences.get(diffId).getFinded() || differences.get(diffId).getHinted());
                hints--;
                differences.get(diffId).setHinted();
                hintedFlag = true;
            }
        }
        return diffId;
    }

    /**
     * Does nothing once lives reach 0; otherwise it removes livesV points, so scoreC can go below
     * zero.
     */
    public void susLife() {
        if (lives > 0) {
            lives--;
            scoreC -= livesV;
        }
    }

    public ObjectDifference getDifference(int id) {
        return differences.get(id);
    }

    /**
     * The rating is scoreC * 4 / scoreT, rounded and capped at 4. One more point is added when no
     * life or hint was used and at least 30000 ms remain. For example, a perfect 700 of 700 gives
     * 4, and 5 with the bonus.
     */
    public void CalculateFinalScore() {
        double dRating = (scoreC * 4);
        rating = (int) Math.round(dRating / scoreT);
        if (rating > 4) rating = 4;
        if (lives == TOTAL_LIVES && hints == TOTAL_HINTS && timeC >= getTimeH()) rating++;
    }

    public int getId() {
        return id;
    }

    public long getTimeT() {
        return timeT;
    }

    public long getTimeC() {
        return timeC;
    }

    public int getTimeH() {
        return HURRY_TIME * SEC_TO_MS;
    }

    public int getLives() {
        return lives;
    }

    public int getHints() {
        return hints;
    }

    public int getDiffs() {
        return diffs;
    }

    public int getFinds() {
        return finds;
    }

    public int getScore() {
        return scoreC;
    }

    public int getRating() {
        return rating;
    }

    public String getPicFrom() {
        return picFrom;
    }

    public String getPicName() {
        return picName;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
