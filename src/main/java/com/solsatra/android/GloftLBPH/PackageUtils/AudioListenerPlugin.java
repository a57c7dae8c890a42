/*
 * Requests music-stream audio focus when the plugin starts and gives it up when it is destroyed.
 * The same AudioFocusListener object is kept in a field so the abandon call matches the request.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

import app.plugin.AudioFocusListener;
import app.plugin.loader.Plugin;

/** Plugin: holds the audio focus for the game's music; focus changes go to the engine. */
public class AudioListenerPlugin implements Plugin {
	public AudioManager audioManager;
	public AudioFocusListener listener;

	@Override
	public void onInit(Activity activity, ViewGroup viewGroup) {
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		listener = new AudioFocusListener();
		// AUDIOFOCUS_GAIN asks for focus for an unknown length of time.
		audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onDestroy() {
		audioManager.abandonAudioFocus(listener);
	}

	@Override public void onResume() {}
	@Override public void onPause() {}
	@Override public void onStart() {}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
