package com.galretec.lyriq.ffmpeg;

import android.content.Context;

import java.io.File;

public class FfmpegCommands {

    /**
     * The app's own ffmpeg copy in its files folder when there is one, else ffmpeg from the PATH.
     */
    public static String getFfmpegPath(Context context) {
        File own = new File(context.getFilesDir(), "ffmpeg");
        // canExecute is false for a missing file too. Then the bare name is looked up on the PATH
        // when the process starts.
        return own.canExecute() ? own.getAbsolutePath() : "ffmpeg";
    }
}
