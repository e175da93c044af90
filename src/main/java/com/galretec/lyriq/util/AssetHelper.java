/*
 * Copies the mp3 files at the root of the assets into a "music" folder under the app's files
 * directory. hasCopiedAssets reports whether every such file already has a copy there.
 * CopyProgress shows and hides a progress dialog on the UI thread: a caller queues a flag with
 * setCopying and then posts the runnable through handler.
 */
package com.galretec.lyriq.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galretec.lyriq.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The bundled songs (the mp3 files of the assets) and their copies in the app's music folder.
 */
public class AssetHelper {

    public CopyProgress copyProgress;
    /**
     * Bound to the main looper, so a CopyProgress posted here runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public static File getMusicDir(Context context) {
        File dir = new File(context.getFilesDir(), "music");
        dir.mkdirs();
        return dir;
    }

    /**
     * The copy may take a different name than the asset and replaces any existing file; an
     * IOException is only logged.
     */
    public static void copyAsset(Context context, String assetName, String destName) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(getMusicDir(context), destName))) {
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.log("AssetHelper", assetName + ": " + e);
        }
    }

    /**
     * Lists only the asset root and skips names not ending in ".mp3"; returns false at the first
     * missing copy, and on IOException, so callers treat that case as not copied.
     */
    public static boolean hasCopiedAssets(Context context) {
        try {
            for (String name : context.getAssets().list("")) {
                if (name.endsWith(".mp3") && !new File(getMusicDir(context), name).exists()) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows a progress dialog while copying, hides it when done; posted to the UI thread. Each run
     * acts on the state set before its own post, in order.
     */
    public class CopyProgress implements Runnable {
        Context context;
        ProgressDialog dialog;
        /**
         * Each run consumes one flag in FIFO order, so every post needs its own setCopying first;
         * remove throws when the queue is empty.
         */
        final Queue<Boolean> copying = new ConcurrentLinkedQueue<>();

        public CopyProgress(Context context) {
            this.context = context;
        }

        public void setCopying(boolean copying) {
            this.copying.add(copying);
        }

        @Override
        public void run() {
            // true opens a new indeterminate, non-cancelable dialog; false dismisses the last
            // dialog opened, if it is still showing.
            if (copying.remove()) {
                dialog = ProgressDialog.show(context, null, "Copying songs...", true, false);
            } else if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
