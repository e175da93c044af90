package com.galretec.lyriq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galretec.lyriq.activity.UnityPlayerActivity;
import com.galretec.lyriq.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as the phone would and does the Unity scene's part, opening the screen
 * named by -Dscreen (default MainActivity). Files of -Dmedia=DIR go onto external storage first:
 * videos (.mp4) into the app's videos folder, the rest in their own folders.
 * Saves target/screens/SCREEN.png and prints the texts on the screen.
 * Run: mvn -q test -Dtest=StartApp -Dscreen=MainActivity [-Dmedia=DIR]
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        // Files go onto storage before the app starts, so they are there from the first screen.
        if (media != null && !media.isEmpty()) {
            putMedia(new File(media), "");
        }
        startServer();
        // The launcher activity starts as it would from the home screen; any other screen is
        // opened from it.
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        String screen = System.getProperty("screen", "MainActivity");
        Activity shown = unity;
        // For UnityPlayerActivity, the launcher screen itself is the one saved.
        if (!screen.equals("UnityPlayerActivity")) {
            Class<?> type;
            try {
                // Looked for in activity first, then customgallery. A name in neither throws
                // ClassNotFoundException and fails the run.
                type = Class.forName("com.galretec.lyriq.activity." + screen);
            } catch (ClassNotFoundException e) {
                type = Class.forName("com.galretec.lyriq.customgallery." + screen);
            }
            unity.startActivity(new Intent(unity, type));
            shown = startNext();
        }
        // Four seconds of real time for background loads and images before the screen is drawn.
        settle(4000);
        View root = shown.getWindow().getDecorView();
        // Uses the decor view's laid-out size, set by the w360dp-h640dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen + " saved as " + png);
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        stopServer();
    }

    /**
     * Videos go to the app's videos folder; other files keep their folders under external storage,
     * the top-level ones under Media/.
     */
    static void putMedia(File dir, String folder) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                // folder holds the path below DIR, ending in '/', for example "music/rock/".
                putMedia(files[i], folder + name + "/");
            } else if (name.endsWith(".mp4")) {
                // Every .mp4 goes straight into MyVideos whatever its subfolder, so videos with
                // the same name replace each other.
                putFile(files[i].getPath(), MyApplication.appDirName + "/MyVideos/" + name);
            } else {
                // Top-level files go under Media/; nested ones keep their path, for example
                // DIR/music/a.mp3 becomes music/a.mp3.
                putFile(files[i].getPath(), (folder.isEmpty() ? "Media/" : folder) + name);
            }
        }
    }
}
