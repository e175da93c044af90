package com.galretec.lyriq;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.galretec.lyriq.activity.LocalMusicPagerActivity;
import com.galretec.lyriq.activity.OnlineMusicActivity;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.support.DownloadQueue;
import com.galretec.lyriq.util.AudioUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import device.PhoneParts;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test and the start share: the phone's stand-ins, the content server on this
 * machine, a fresh app state, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Fixed, because startServer reuses any server already listening on this port.
     */
    public static final int PORT = 8642;
    static HttpServer server;

    @Before
    public void setUpPhone() {
        // The app keeps its state in statics, which outlive a test in the same JVM, so each one is
        // reset to its first-launch value.
        PhoneParts.register();
        MyApplication.isFirstLaunchApp = true;
        MyApplication.anotherDownloadRunning = false;
        MyApplication.categoryLoaded.clear();
        MyApplication.categoryCache.clear();
        MyApplication.finalImageList.clear();
        MyApplication.selectedAlbumPosition = 0;
        DownloadQueue.downloadTasks.clear();
        DownloadQueue.downloadStates.clear();
        AudioUtils.urls.clear();
        AudioUtils.folderNames.clear();
        AudioUtils.catIds.clear();
        AudioUtils.catNames.clear();
        OnlineMusicActivity.selectedIndex = -1;
        OnlineMusicActivity.selectedPath = "";
        LocalMusicPagerActivity.selectedTabIndex = -1;
        LocalMusicPagerActivity.selectedItemIndex = -1;
    }

    /**
     * Each test is a new process for the app: Glide's view tag is set again when it starts, and
     * FileProvider reads its roots, in the test's new external storage, again.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        // Looked up by name, so a Glide whose fields have other names fails here with
        // NoSuchFieldException.
        for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : false);
        }
        // The map is emptied in place; the field itself is left as it is.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Starts the content server from stubs/server unless one already answers on its port.
     */
    public static void startServer() throws IOException {
        // A successful connection means a server already listens, so it is left running and server
        // stays null.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return;
        } catch (IOException notRunning) {
            // Serves the files under stubs/server/data, relative to the working directory.
            server = ContentServer.start(PORT, new File("stubs/server/data"));
        }
    }

    public static void stopServer() {
        // Stops only a server started by startServer.
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Copies a file of the project (or any path) onto the emulated external storage.
     */
    public static File putFile(String source, String target) throws IOException {
        File dest = external(target);
        dest.getParentFile().mkdirs();
        // Replaces a file left by an earlier copy.
        Files.copy(new File(source).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return dest;
    }

    /**
     * Runs the main looper as the phone's frames would: its tasks and those due within a frame.
     */
    public static void idle() {
        // 16 ms is about one frame at 60 fps; the paused looper runs tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Lets the main looper and the app's background threads run until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Background threads run in real time, so this waits on the wall clock: up to 20 s,
        // checking every 30 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper runs before each check, so callbacks posted from background threads
            // count.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the app for about millis of real time with no condition, then idles once more for work
     * posted during the last sleep.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Starts the activity the app asked for last, as the system would.
     */
    public static Activity startNext() {
        // Null when the app started no activity, which ends in a NullPointerException below.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup takes the activity through create to resumed and visible, as a launch would.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth first, in child order. A view that is not visible hides its whole subtree, and empty
     * texts are left out.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * What the app sent to the Unity scene, in order.
     */
    public static List<String> unityMessages() {
        List<String> out = new ArrayList<>();
        // Messages are read from the log under the tag "Unity", in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        return out;
    }
}
