package com.galretec.lyriq.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.galretec.lyriq.support.Logger;

/**
 * The local music screen's player. The screen polls it from a background thread, so every call
 * is synchronized, and a call in a state the player does not allow is only logged.
 */
public class MusicPlayerService {

    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;

    public MusicPlayerService(Context context) {
    }

    public synchronized void setDataSource(String path) {
        try {
            // reset returns the player to idle, the only state where setDataSource is allowed.
            player.reset();
            player.setDataSource(path);
            dataSource = path;
        } catch (Exception e) {
            Logger.log("MusicPlayerService", path + ": " + e);
        }
    }

    public synchronized String getDataSource() {
        return dataSource;
    }

    /**
     * Prepares synchronously while holding the lock, so other calls wait until it ends.
     */
    public synchronized void prepare() {
        try {
            player.prepare();
        } catch (Exception e) {
            Logger.log("MusicPlayerService", "prepare: " + e);
        }
    }

    public synchronized void start() {
        try {
            // Without a song the player is idle, where start only reports an error
            if (dataSource != null) {
                player.start();
            }
        } catch (IllegalStateException e) {
            Logger.log("MusicPlayerService", "start: " + e);
        }
    }

    public synchronized void pause() {
        try {
            player.pause();
        } catch (IllegalStateException e) {
            Logger.log("MusicPlayerService", "pause: " + e);
        }
    }

    public synchronized void seekTo(long position) {
        try {
            player.seekTo((int) position);
        } catch (IllegalStateException e) {
            Logger.log("MusicPlayerService", "seekTo: " + e);
        }
    }

    public synchronized int getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            // A state that forbids the query reads as position 0, which looks like a real start.
            return 0;
        }
    }

    public synchronized boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized void release() {
        // A released player cannot be used again. Clearing dataSource stops start from trying.
        player.release();
        dataSource = null;
    }
}
