/*
 * Runs one theme download on the calling thread, posting each change the user sees to the main
 * thread. It reports the start to MainActivity, progress while bytes arrive, and at the end either
 * markDownloadDone or clearDownloads. The sound file is not fetched again when one of the expected
 * size already exists, but the animation is always fetched. The final main-thread step removes the
 * task and its state records from DownloadQueue and clears MyApplication.anotherDownloadRunning.
 * setup must be called before run.
 */
package com.galretec.lyriq.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galretec.lyriq.activity.MainActivity;
import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.model.DownloadInfo;
import com.galretec.lyriq.support.DownloadQueue;
import com.galretec.lyriq.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one theme's sound and animation files, reporting to the home screen on the UI
 * thread. Either way it ends, the task leaves the queue so the next download can start.
 */
public class DownloadTask {

    /**
     * Passed back to the home screen with each progress and done report. It is not set in this
     * class.
     */
    public int index;
    public String fileName;
    /**
     * Set by the download service when it hands the task to its worker, so each task is taken
     * once.
     */
    public boolean started;
    Context context;
    DownloadInfo info;
    /**
     * Bytes counted across both files for the percentage. It is never reset, so one instance
     * downloads once.
     */
    private long done;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void setup(DownloadInfo info, String assetFileName) {
        this.info = info;
        this.fileName = assetFileName;
    }

    public void run() {
        // Assumes the activity stored in MyApplication.mainActivity is the home screen.
        final MainActivity home = (MainActivity) MyApplication.mainActivity;
        handler.post(new Runnable() {
            @Override
            public void run() {
                home.markDownloadStarted(fileName);
            }
        });
        boolean ok;
        try {
            // Denominator for progress. With a 2 MB sound and a 6 MB animation, the total is 8 MB;
            // if the sound is already present, done starts at 2 MB and progress begins at 25
            // percent.
            long total = info.soundSize + info.animSize;
            if (info.soundFile.exists() && info.soundFile.length() == info.soundSize) {
                done = info.soundSize;
            } else {
                fetch(info.soundUrl, info.soundFile, total, home);
            }
            fetch(info.animUrl, info.animFile, total, home);
            // A transfer that ended without an exception but left a file of the wrong length still
            // counts as a failure.
            ok = info.soundFile.length() == info.soundSize && info.animFile.length() == info.animSize;
        } catch (Exception e) {
            Logger.log("DownloadTask", fileName + ": " + e);
            ok = false;
        }
        // A final copy, so the posted runnable can read the result.
        final boolean finished = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    home.markDownloadDone(index, fileName, info.animFile.getParent());
                } else {
                    home.clearDownloads(fileName);
                }
                // These queue edits run on the main thread after the report. The worker does not
                // wait for them, because it picks its next task by the started flag.
                DownloadQueue.downloadTasks.remove(DownloadTask.this);
                // Walks backwards so removing at i does not shift the entries not yet visited.
                // Every record with this file name is removed, not just the first.
                for (int i = DownloadQueue.downloadStates.size() - 1; i >= 0; i--) {
                    if (DownloadQueue.downloadStates.get(i).assetFileName.equals(fileName)) {
                        DownloadQueue.downloadStates.remove(i);
                    }
                }
                MyApplication.anotherDownloadRunning = false;
            }
        });
    }

    private void fetch(URL url, File file, final long total, final MainActivity home) throws IOException {
        file.getParentFile().mkdirs();
        // Try-with-resources closes both streams even when a read or write throws. The output
        // stream writes the file from the start.
        try (InputStream in = AdLoader.open(url).getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop stops as soon as read returns zero or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // The zero check avoids dividing by zero. For example, 4 MB done of 8 MB gives
                // 50.0. One progress message is posted per buffer read.
                final float percent = total > 0 ? done * 100f / total : 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        home.setDownloadProgress(index, fileName, percent);
                    }
                });
            }
        }
    }
}
