/*
 * Splash screen that keeps the display on, initialises the ads controller and, after
 * SPLASH_TIME_OUT milliseconds, passes itself to ControllerAds.setAdIntro. Back cancels that
 * pending call.
 */
package com.evsanor.std.rooms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class ActivitySplash extends Activity {
    /**
     * Delay in milliseconds before main runs.
     */
    private static final int SPLASH_TIME_OUT = 2000;

    private Handler delayHandler;
    private ControllerAds ads;

    final Runnable main = new Runnable() {
        public void run() {
            ads.setAdIntro(ActivitySplash.this);
        }
    };
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ads = ControllerAds.getInstance();
        ads.init(this);

		delayHandler = new Handler();
		delayHandler.postDelayed(main, SPLASH_TIME_OUT);
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        ads.resumeVungle();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ads.pauseVungle();
    }
	
	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing the pending callback stops setAdIntro from running after Back has closed the
        // splash.
        delayHandler.removeCallbacks(main);
    }
}
