package com.galretec.lyriq.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.galretec.lyriq.application.MyApplication;

import java.io.File;

/**
 * The folder where the made videos are saved, and the file helpers the video screens use.
 */
public class FileUtils {

    public static File videoDir;
    public static File creationsDir;

    /**
     * Must run before the folders are read; they are null until then.
     */
    public static void init() {
        videoDir = new File(Environment.getExternalStorageDirectory(), MyApplication.appDirName + File.separator + "MyVideos");
        videoDir.mkdirs();
        // Both fields name the same folder.
        creationsDir = videoDir;
    }

    public static boolean isAppInstalled(String pkg, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes the file and its MediaStore row, so the video does not come back in the lists.
     */
    public static void deleteFile(File file) {
        file.delete();
        // The MediaStore row is matched by absolute path, and it is deleted even if the file
        // delete failed.
        MyApplication.getInstance().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
    }
}
