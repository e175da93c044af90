/*
 * Starts at most one live worker thread, which takes unstarted tasks from
 * DownloadQueue.downloadTasks in list order, runs each to completion, and calls stopSelf when none
 * are left. START_NOT_STICKY tells the system not to recreate the service after killing it.
 */
package com.galretec.lyriq.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galretec.lyriq.network.DownloadTask;
import com.galretec.lyriq.support.DownloadQueue;

/**
 * Runs the queued theme downloads one at a time off the UI thread, and stops when none is left.
 */
public class TheameDownloadService extends Service {

    private Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request while the worker is alive just returns. The worker still picks up tasks
        // added meanwhile, because next() rescans the list each time.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadTask task; (task = next()) != null; ) {
                        task.run();
                    }
                    stopSelf();
                }
            });
            worker.start();
        }
        return START_NOT_STICKY;
    }

    private static DownloadTask next() {
        // Locking the synchronized list is needed to iterate it. Marking the task started inside
        // the lock means each task is handed out only once.
        synchronized (DownloadQueue.downloadTasks) {
            for (DownloadTask task : DownloadQueue.downloadTasks) {
                if (!task.started) {
                    task.started = true;
                    return task;
                }
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
