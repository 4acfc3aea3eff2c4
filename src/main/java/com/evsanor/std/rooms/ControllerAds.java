package com.evsanor.std.rooms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad networks, which are not part of this project: no ad ever loads, the banner
 * stays empty, and every call goes on the way the screens expect when no ad comes.
 */
public class ControllerAds {

    public interface adLockListener {
        void adFailed();
        void adLoaded();
        void adClosed();
    }

    private static ControllerAds instance;
    private adLockListener listener;

    public static synchronized ControllerAds getInstance() {
        if (instance == null) instance = new ControllerAds();
        return instance;
    }

    public void init(Context context) {}

    /**
     * The intro ad would show here; without one the main menu opens and the splash closes.
     */
    public void setAdIntro(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityStart.class));
        activity.finish();
    }

    public void setAdBanner(Activity activity, RelativeLayout banner) {}

    public void resumeAdBanner() {}

    public void pauseAdBanner() {}

    public void destroyAdBanner() {}

    public void setAdLevel(Activity activity) {}

    /**
     * The level ad would show before the game screen closes; the result it set goes back as is.
     */
    public void displayAdLevel(Activity activity) {
        activity.finish();
    }

    public void setAdClose(Activity activity) {}

    public void displayAdClose(Activity activity) {
        activity.finish();
    }

    public void setAdListener(adLockListener listener) {
        this.listener = listener;
    }

    public void releaseAdListener() {
        listener = null;
    }

    /**
     * Asks for the rewarded video of an ad-locked level: none ever comes, so the listener hears
     * adFailed.
     */
    public void setAdLocked() {
        listener.adFailed();
    }

    public void resumeVungle() {}

    public void pauseVungle() {}
}
