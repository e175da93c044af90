package com.galretec.lyriq.support;

import android.os.Environment;

import com.galretec.lyriq.application.MyApplication;

import java.io.File;

/**
 * The folder on external storage where theme files are kept.
 */
public class StorageHelper {

    /**
     * This is static, so a change moves the folder for every later call, theme file paths
     * included.
     */
    public static String folderName = "Themes";

    public String getStoragePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.appDirName + File.separator + folderName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
