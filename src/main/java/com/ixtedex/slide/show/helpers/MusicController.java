package com.ixtedex.slide.show.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.music.Music;

/**
 * Plays the chosen song (its path) with one MediaPlayer while the preview runs. A new song
 * replaces the player; each start plays from the point where the preview starts.
 */
public class MusicController {

    private static MusicController instance;
    private Music music;
    private String playerPath;
    private MediaPlayer mediaPlayer;

    public static MusicController getInstance() {
        if (instance == null)
            instance = new MusicController();
        return instance;
    }

    public void setMusicFile(Music music) {
        this.music = music;
    }

    /**
     * Starts the song, looping, at Slideshow.startTime. Does nothing when no music (or no file
     * for it) is set.
     */
    public void playSong(Context context) {
        if (music == null || music.path == null) {
            release();
            return;
        }
        if (mediaPlayer == null || !music.path.equals(playerPath)) {
            release();
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(music.path);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                playerPath = music.path;
            } catch (Exception e) {
                Log.e("MusicController", "Cannot play " + music.path, e);
                release();
                return;
            }
        }
        // In step with the pictures: the song, looping, is where the preview starts.
        mediaPlayer.seekTo((int) (Slideshow.getInstance().startTime % Math.max(1, mediaPlayer.getDuration())));
        mediaPlayer.start();
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    private void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        playerPath = null;
    }
}
