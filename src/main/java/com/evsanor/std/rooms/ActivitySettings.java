/*
 * Settings screen that mirrors and flips the audio flags held by ControllerAudio and the vibrate
 * flag stored by ControllerData, and offers a two-step progress reset. The toggles' checked state
 * is set once in onCreate; after that, each handler flips the stored flag by reading it back
 * rather than reading the button.
 */
package com.evsanor.std.rooms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ActivitySettings extends Activity {
	private ToggleButton btnMusic;
	private ToggleButton btnMute;
	private ToggleButton btnSound;
    private ToggleButton btnVibrate;
    private Button btnReset;
    private RelativeLayout resetAsk;
    private TextView resetAck;
	private ControllerAudio audio;
    private ControllerAds ads;
    private boolean keepMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_screen);
        ads = ControllerAds.getInstance();
        audio = ControllerAudio.getInstance();

		btnMute = (ToggleButton) findViewById(R.id.btnMuteAll);
		btnMusic = (ToggleButton) findViewById(R.id.btnMuteMusic);
		btnSound = (ToggleButton) findViewById(R.id.btnMuteSound);
        btnVibrate = (ToggleButton) findViewById(R.id.btnVibrate);
        btnReset = (Button) findViewById(R.id.btnReset);
		resetAsk = (RelativeLayout) findViewById(R.id.resetAsk);
		resetAck = (TextView) findViewById(R.id.resetAck);

		btnMute.setChecked(audio.getMuteFlag());
		btnMusic.setChecked(audio.getMusicFlag());
		btnSound.setChecked(audio.getSoundFlag());

        ControllerData data = new ControllerData(this);
        btnVibrate.setChecked(data.getVibrateFlag());

		// While everything is muted, the music and sound toggles are disabled; actionToggleMute
		// applies the same rule on each change.
		if(audio.getMuteFlag()) {
			btnMusic.setEnabled(false);
			btnSound.setEnabled(false);
		}

		// With levelAt 1 there is no progress to reset.
		if(data.getLevelAt() == 1)
			btnReset.setEnabled(false);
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

	public void actionToggleMute(View view){
		// The new mute state comes from the controller, not from the toggle's checked state.
		boolean mute = !audio.getMuteFlag();
		btnMusic.setEnabled(!mute);
		btnSound.setEnabled(!mute);
		audio.setMuteFlag(mute);
		audio.playClick();
	}
	
	public void actionToggleMusic(View view){
		audio.setMusicFlag(!audio.getMusicFlag());
		audio.playClick();
	}
	
	public void actionToggleSound(View view){
		audio.setSoundFlag(!audio.getSoundFlag());
		audio.playClick();
	}

    public void actionToggleVibrate(View view){
        ControllerData data = new ControllerData(this);
        data.setVibrateFlag(!data.getVibrateFlag());
        audio.playClick();
    }
	
	/**
	 * The reset has two steps: this shows the confirmation panel, and actionResetConfirm or
	 * actionResetCancel hides it.
	 */
	public void actionResetAsk(View view){
		audio.playClick();
		resetAsk.setVisibility(RelativeLayout.VISIBLE);
	}
	
	/**
	 * Reset is then disabled, as onCreate does for levelAt 1, and the acknowledgement stays
	 * visible while this screen is open.
	 */
	public void actionResetConfirm(View view){
		audio.playClick();
		resetAsk.setVisibility(RelativeLayout.GONE);
		resetAck.setVisibility(RelativeLayout.VISIBLE);
		btnReset.setEnabled(false);
        ControllerData data = new ControllerData(this);
        data.resetLevels();
	}
	
	public void actionResetCancel(View view){
		audio.playClick();
		resetAsk.setVisibility(RelativeLayout.GONE);
	}
}
