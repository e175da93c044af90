/*
 * Keeps server JSON answers as files in an "offline" folder under the app's files directory and
 * turns them into model objects. save and read both resolve a name to "<name>.json" through file,
 * so the name given to save is the one later read. read returns null when a file is absent or
 * unreadable. Each parser builds its result from the string it is given: CategoryResponse, a list
 * of ThemeData, or TabData. The file "song_categories" is written by AudioUtils.getNetworkStatus
 * and read back through readSavedData.
 */
package com.galretec.lyriq.support;

import com.galretec.lyriq.ads.AdLoader;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.model.CategoryResponse;
import com.galretec.lyriq.model.ThemeData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's answers kept in the app's own storage for offline use, and their parsing.
 */
public class OfflineDataStore {

    /**
     * Two parallel lists: entry i of urls and entry i of folderNames come from the same category
     * object.
     */
    public static class TabData {
        public List<String> urls = new ArrayList<>();
        public List<String> folderNames = new ArrayList<>();
    }

    /**
     * Creates the folder on every call, so save can open its output stream even on first use; for
     * example "themes_pop" maps to offline/themes_pop.json.
     */
    private static File file(String name) {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "offline");
        dir.mkdirs();
        return new File(dir, name + ".json");
    }

    /**
     * Overwrites any earlier file of that name; failures are only logged, so the caller cannot
     * tell whether the write happened.
     */
    public static void save(String name, String json) {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.log("OfflineDataStore", "save " + name + ": " + e);
        }
    }

    /**
     * Returns null both for a missing file and for any exception while reading.
     */
    private static String read(String name) {
        File f = file(name);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The buffer is sized from the file's length, and the loop repeats because a single
            // read may return fewer bytes than requested.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                off += in.read(data, off, data.length - off);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCategoriesJson() {
        return read("categories");
    }

    /**
     * Any exception, including a missing "categories" array or an entry without "name" or "id",
     * sets status to "#TIME_OUT#"; names and ids added before the failure stay in the lists.
     */
    public static CategoryResponse parseCategoryResponse(String json) {
        CategoryResponse response = new CategoryResponse();
        try {
            JSONObject root = new JSONObject(json);
            // optString yields "" rather than throwing when "status" is absent.
            response.status = root.optString("status");
            JSONArray categories = root.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                response.categoryNames.add(categories.getJSONObject(i).getString("name"));
                response.categoryPages.add(categories.getJSONObject(i).getString("id"));
            }
        } catch (Exception e) {
            response.status = "#TIME_OUT#";
        }
        return response;
    }

    public static String getThemesJson(String category) {
        // Each category has its own file, "themes_" followed by the category, e.g.
        // themes_pop.json.
        return read("themes_" + category);
    }

    /**
     * The themes under key, in an object ({"data": [...]}) or a bare array; null when the JSON
     * does not parse. Their files are placed in the theme folder.
     */
    public static ArrayList<ThemeData> parseThemes(String json, String key) {
        try {
            // Text whose trimmed form starts with "[" is read as a bare array; anything else must
            // be an object holding the array under key.
            JSONArray array = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json).getJSONArray(key);
            // Computed once per call, and StorageHelper creates the folder, so every sound and
            // animation path is this folder plus the file name given by the server.
            String folder = new StorageHelper().getStoragePath() + File.separator;
            ArrayList<ThemeData> themes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ThemeData theme = new ThemeData();
                // Every field is read with getString or getLong, so a single entry missing any
                // field makes the whole call return null.
                theme.themeId = o.getString("id");
                theme.name = o.getString("name");
                theme.categoryName = o.getString("category");
                theme.soundFileName = o.getString("sound_name");
                theme.soundUrl = o.getString("sound_url");
                theme.soundSize = o.getLong("sound_size");
                theme.soundFilePath = folder + theme.soundFileName;
                theme.animFileName = o.getString("anim_name");
                theme.animUrl = o.getString("anim_url");
                theme.animSize = o.getLong("anim_size");
                theme.animFilePath = folder + theme.animFileName;
                theme.previewUrl = o.getString("thumb_url");
                theme.previewName = o.getString("thumb_name");
                theme.previewSize = o.getString("thumb_size");
                theme.version = o.getString("version");
                theme.premiumFlag = o.getString("premium");
                theme.downloads = o.getString("downloads");
                themes.add(theme);
            }
            return themes;
        } catch (Exception e) {
            Logger.log("OfflineDataStore", "themes: " + e);
            return null;
        }
    }

    public static String readSavedData() {
        return read("song_categories");
    }

    /**
     * Any parse failure is logged and the lists built so far are returned, so the result is never
     * null. For example, id "7" becomes serverUrl() + "songs?cat=7", and AudioUtils later takes
     * the text after the last '=' back as the id.
     */
    public static TabData parseTabData(String raw) {
        TabData data = new TabData();
        try {
            JSONArray categories = new JSONObject(raw).getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                data.urls.add(AdLoader.serverUrl() + "songs?cat=" + categories.getJSONObject(i).getString("id"));
                data.folderNames.add(categories.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            Logger.log("OfflineDataStore", "song categories: " + e);
        }
        return data;
    }
}
