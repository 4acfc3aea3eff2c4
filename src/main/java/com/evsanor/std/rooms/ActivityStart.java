/*
 * Main menu. On creation it checks the saved data, initialises the shared audio controller and
 * registers itself with the ads controller for the closing display. Play, Levels, Settings and
 * More games set keepMusic before starting their screen so the music keeps playing. The first Back
 * disables the menu buttons and asks the ads controller to show its closing display.
 */
package com.evsanor.std.rooms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class ActivityStart extends Activity {

	private ControllerAudio audio;
    private ControllerAds ads;
	private boolean keepMusic, closeFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_screen);

        ControllerData data = new ControllerData(this);
        data.checkSavedData();

        ads = ControllerAds.getInstance();
        audio = ControllerAudio.getInstance();
		// Only this screen calls init; the other screens fetch the instance and call resume, pause
		// and playClick.
		audio.init(this);
        closeFlag = false;

        ads.setAdClose(this);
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
	public void onDestroy() { 
		super.onDestroy(); 
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed by returning true; other keys get the default handling.
        boolean ret = true;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // closeFlag lets the close sequence run once, and later Back presses do nothing.
                // keepMusic is cleared so the next pause stops the music.
                if(!closeFlag) {
                    closeFlag = true;
                    audio.playClick();
                    keepMusic = false;

                    Button btnA = (Button) findViewById(R.id.btnPlay);
                    Button btnB = (Button) findViewById(R.id.btnLevels);
                    Button btnC = (Button) findViewById(R.id.btnSettings);
                    btnA.setEnabled(false);
                    btnB.setEnabled(false);
                    btnC.setEnabled(false);
                    ads.displayAdClose(this);
                }
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

	/**
	 * Play and Levels both open ActivityLevels; Play adds the "next" extra so that screen tries to
	 * start the furthest reached level at once.
	 */
	public void actionPlay(View view){
		audio.playClick();
		keepMusic = true;
		startGame(true);
	}
	
	public void actionLevels(View view){
		audio.playClick();
		keepMusic = true;
        startGame(false);
	}
	
	public void actionSettings(View view){
		audio.playClick();
		keepMusic = true;
		Intent intent = new Intent(this, ActivitySettings.class);
		startActivity(intent);
	}

    public void actionDisclaimer(View view){
        audio.playClick();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.disclaimer_title))
                .setMessage(getString(R.string.disclaimer_msg));

        // A null listener means the button only closes the dialog.
        builder.setPositiveButton(getString(R.string.adalert_button), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	public void actionMoreGames(View view){
		audio.playClick();
		keepMusic = true;
		Intent intent = new Intent(this, ActivityMoreGames.class);
		startActivity(intent);
	}

    /**
     * Opens a fixed store page, first through the store app's scheme and then the web address; if
     * both fail, the tap is ignored.
     */
    public void openBanner(View view)
    {
        String appPackage = "com.evsanor.std.findthedifference.rooms2";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackage));
        try{
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            try{
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
            }
        }
    }

    private void startGame(boolean next) {
        Intent intent = new Intent(this, ActivityLevels.class);
        if(next) {
            intent.putExtra("next", true);
        }
        startActivity(intent);
    }
}
