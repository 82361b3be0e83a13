package com.ixneren.etextbook;

import android.media.MediaPlayer;

public class MyAudioPlayer extends MediaPlayer {
	public void play(String dataPath) {
		// reset returns the player to the idle state, so it can be given a new source whatever it
		// was doing before.
		this.reset();
		
		try {
			this.setDataSource(dataPath);
			this.prepare();
		} catch (Exception e) {
			// Without a prepared source start would fail, so the caller gets the error instead.
			throw new RuntimeException(e);
		}
		
		this.start();
	}
	
	// 暂停播放
	public void pausePlay() {
		if (this.isPlaying()) {
			this.pause();
		}
	}
	// 恢复播放
	public void resumePlay() {
		this.start();
	}
}
