/*
 * Shows banners for other apps and opens the store entry chosen by each banner's tag. Music is
 * handled as on the other screens: onResume resumes it and clears keepMusic, and onPause pauses it
 * unless Back has set keepMusic to return to the previous screen of the app.
 */
package com.evsanor.std.rooms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class ActivityMoreGames extends Activity {
    private final static String PACKAGE_BANNER_1 = "com.Superswell.FindTheHiddenObjects";
    private final static String PACKAGE_BANNER_2 = "com.evsanor.std.houses";
    private final static String PACKAGE_BANNER_3 = "com.evsanor.std.findthedifference.rooms2";
    private final static String PACKAGE_BANNER_4 = "com.evsanor.std.desserts";
    private final static String PACKAGE_BANNER_5 = "com.sexyapps.std.buildings";
    private final static String PACKAGE_BANNER_6 = "com.sexyapps.std.cats";
    private final static String PACKAGE_BANNER_7 = "com.superswell.find.differences";
    /**
     * With tag 0, this value is used as a publisher name for a store search rather than as a
     * package id.
     */
    private final static String PACKAGE_BANNER_DEV = "TREFOIL apps";

    private ControllerAds ads;
    private ControllerAudio audio;
    private boolean keepMusic;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_screen);
        ads = ControllerAds.getInstance();
        audio = ControllerAudio.getInstance();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        audio.resume();
        keepMusic = false;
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
    public void onBackPressed() {
        super.onBackPressed();
        audio.playClick();
        keepMusic = true;
    }

    /**
     * The view's tag must be a String holding an integer, or Integer.valueOf throws. Tags 1 to 7
     * open that app's store page, tag 0 searches by publisher, and any other number leaves
     * appPackage empty, so nothing opens.
     */
    public void openBanner(View view)
    {
        String appPackage = "";
        int tag = Integer.valueOf((String) view.getTag());
        switch (tag) {
            case 0: appPackage = PACKAGE_BANNER_DEV;break;
            case 1: appPackage = PACKAGE_BANNER_1;break;
            case 2: appPackage = PACKAGE_BANNER_2;break;
            case 3: appPackage = PACKAGE_BANNER_3;break;
            case 4: appPackage = PACKAGE_BANNER_4;break;
            case 5: appPackage = PACKAGE_BANNER_5;break;
            case 6: appPackage = PACKAGE_BANNER_6;break;
            case 7: appPackage = PACKAGE_BANNER_7;break;

        }
        if (appPackage != "") {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (tag == 0) {
                intent.setData(Uri.parse("market://search?q=pub:" + appPackage));
            } else {
                intent.setData(Uri.parse("market://details?id=" + appPackage));
            }
            // The store app's scheme is tried first and the web address second; if neither can be
            // handled, the tap is ignored.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (tag == 0) {
                    intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + appPackage));
                } else {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                }
            }
        }
    }
}
