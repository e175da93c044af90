/*
 * Holds what one theme download needs: for the sound and the animation, the URL to fetch, the
 * local file to write and the expected size. DownloadTask treats a download as complete only when
 * each file's length in bytes equals its size field, so the sizes must be byte counts.
 * assetFileName names the download in the queue and in the home-screen reports.
 */
package com.galretec.lyriq.model;

import android.content.Context;

import java.io.File;
import java.net.URL;

public class DownloadInfo {
    /**
     * Kept alongside the download details.
     */
    public Context context;
    public File soundFile;
    public URL soundUrl;
    public String soundFileName;
    public long soundSize;
    public URL animUrl;
    public long animSize;
    public File animFile;
    public String assetFileName;

    public void setContext(Context context) { this.context = context; }
    public void setSoundFile(File soundFile) { this.soundFile = soundFile; }
    public void setSoundUrl(URL soundUrl) { this.soundUrl = soundUrl; }
    public void setSoundFileName(String soundFileName) { this.soundFileName = soundFileName; }
    public void setSoundSize(long soundSize) { this.soundSize = soundSize; }
    public void setAnimUrl(URL animUrl) { this.animUrl = animUrl; }
    public void setAnimSize(long animSize) { this.animSize = animSize; }
    public void setAnimFile(File animFile) { this.animFile = animFile; }
    public void setAssetFileName(String assetFileName) { this.assetFileName = assetFileName; }
}
