// Stand-in for the phone's parts that Robolectric lacks, for the start and the tests only:
// MediaStore (a content provider for the "media" authority that answers the image, video and audio
// queries from the files on external storage, through an in-memory SQLite table so selections,
// arguments and sort orders work) and the media player's knowledge of each file's length. The
// lengths come from Debian's ffprobe.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class PhoneParts extends ContentProvider {

    static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm");
    static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "wav", "ogg");
    static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png");

    /**
     * Registers the MediaStore provider and tells the media player each file's length.
     */
    public static void register() {
        Robolectric.buildContentProvider(PhoneParts.class).create("media");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo((int) durationOf(pathOf(dataSource)), 0));
    }

    static String pathOf(Object dataSource) {
        try {
            Field field = dataSource.getClass().getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The length in milliseconds that ffprobe reads, 0 when it reads none.
     */
    public static long durationOf(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A fresh table of the files of the uri's kind (images, video or audio) on external storage.
     */
    SQLiteDatabase table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        List<String> extensions = kind.equals("video") ? VIDEO : kind.equals("audio") ? AUDIO : IMAGES;
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, datetaken INTEGER, date_added INTEGER,"
                + " artist TEXT, is_music INTEGER, _size INTEGER, mime_type TEXT, title_key TEXT)");
        add(db, Environment.getExternalStorageDirectory(), extensions, !kind.equals("images"));
        return db;
    }

    void add(SQLiteDatabase db, File dir, List<String> extensions, boolean timed) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (f.isDirectory()) {
                add(db, f, extensions, timed);
            } else if (dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase())) {
                ContentValues v = new ContentValues();
                v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                v.put(MediaStore.MediaColumns.TITLE, name.substring(0, dot));
                v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                v.put("bucket_id", f.getParentFile().getAbsolutePath().toLowerCase().hashCode());
                v.put("bucket_display_name", f.getParentFile().getName());
                v.put("duration", timed ? durationOf(f.getAbsolutePath()) : 0);
                v.put("datetaken", f.lastModified());
                v.put(MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000);
                v.put("artist", "<unknown>");
                v.put("is_music", 1);
                v.put(MediaStore.MediaColumns.SIZE, f.length());
                v.put("title_key", name.substring(0, dot).toLowerCase());
                db.insert("media", null, v);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return table(uri).query("media", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Each call builds a fresh table, so unlike MediaStore, which also removes the files, the
        // matching files stay on disk and return in the next query. Only the count comes back.
        return table(uri).delete("media", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // MediaStore stores the row and returns its uri; this stub stores nothing and returns
        // null.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
