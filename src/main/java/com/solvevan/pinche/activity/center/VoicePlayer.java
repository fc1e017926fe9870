/*
 * Plays one audio file at a time through a single MediaPlayer kept behind a lazily created
 * singleton, and reports to the OnCompletion callback given with each play request. Starting a new
 * file first tells the previous callback it is finished. The player's own completion event stops
 * playback and fires the current callback once.
 */
package com.solvevan.pinche.activity.center;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * @ClassName: VoicePlayer
 * @Description: 播放器实体类
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener{


	static VoicePlayer vplayer = null;
	
	MediaPlayer player = new MediaPlayer();
	
	String path;
	
	OnCompletion listener ;
	
	public enum PalyerState{
		READ,PLAY,END
	}
	
	public static VoicePlayer getInstance(){
		if(vplayer == null){
			vplayer = new VoicePlayer();
		}
		return vplayer;
	}
	 
	private VoicePlayer(){
		player.setOnCompletionListener(this);
	}
	
	public void stop(){ 
		if(player.isPlaying()){
			player.stop();
		} 
	}
	
	public void player(String mPath,OnCompletion listener){
		// A callback still set here belongs to a file that has not completed, so it is told it is
		// finished before being replaced.
		if(this.listener!=null)this.listener.onCompletion();
		this.listener = listener;
		try { 
			File file = new File(mPath);
			if(!file.exists()){
				if(listener!=null)listener.onError();
			}else{
				player.reset();
				player.setDataSource(mPath);
				player.prepare();
				player.start();
			}
		} catch (IllegalArgumentException e) { 
			e.printStackTrace();
			if(listener!=null)listener.onError();
		} catch (SecurityException e) { 
			e.printStackTrace();
			if(listener!=null)listener.onError();
		} catch (IllegalStateException e) { 
			e.printStackTrace();
			if(listener!=null)listener.onError();
		} catch (IOException e) {
			e.printStackTrace();
			if(listener!=null)listener.onError();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		player.stop();
		if(listener!=null){
			OnCompletion finished = listener;
			// Cleared before the call so that a callback which starts another file is not finished
			// a second time from inside player().
			listener = null;
			finished.onCompletion();
		}
	}
	
}
