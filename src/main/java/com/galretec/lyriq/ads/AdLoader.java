/*
 * Checks connectivity and fetches text from the content server, whose base URL comes from
 * resources through MyApplication. get() appends a path to that base, reads the whole body as
 * UTF-8, and returns null on any failure. open() sets both timeouts and rejects non-200 replies;
 * MusicListAdapter also uses it for downloads. fetchCategories and fetchThemes parse the replies
 * and cache the raw JSON through OfflineDataStore. Their calls block on the network, so they must
 * run off Android's main thread.
 */
package com.galretec.lyriq.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.model.CategoryResponse;
import com.galretec.lyriq.model.ThemeData;
import com.galretec.lyriq.support.Logger;
import com.galretec.lyriq.support.OfflineDataStore;
import com.s10plus.videoshare.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The connection checks and the requests to the content server (its address is the server_url
 * string). load() is the ad request: a plain stand-in, as no ad network is used here.
 */
public class AdLoader {

    public static final int TIMEOUT_MS = 15000;

    public void load(Activity activity, boolean showNow) {
        Logger.log("AdLoader", "no ad network: nothing to load for " + activity.getLocalClassName());
    }

    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Having no active network, or one that is still connecting, counts as offline.
        return info != null && info.isConnected();
    }

    public boolean checkNetwork(Context context, boolean showToast) {
        boolean connected = isConnected(context);
        if (!connected && showToast) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * The theme categories with the trending themes; both are stored for offline use.
     */
    public CategoryResponse fetchCategories() {
        // A null body means failure or time-out. It is reported as a new response whose status is
        // the marker "#TIME_OUT#".
        String json = get("categories");
        if (json == null) {
            CategoryResponse response = new CategoryResponse();
            response.status = "#TIME_OUT#";
            return response;
        }
        CategoryResponse response = OfflineDataStore.parseCategoryResponse(json);
        try {
            // The "Trending" array is saved before the full reply. If the reply is not a JSON
            // object or has no "Trending" array, neither is saved and the already parsed response
            // is marked "#TIME_OUT#".
            OfflineDataStore.save("themes_Trending", new JSONObject(json).getJSONArray("Trending").toString());
            OfflineDataStore.save("categories", json);
        } catch (org.json.JSONException e) {
            response.status = "#TIME_OUT#";
        }
        return response;
    }

    public ArrayList<ThemeData> fetchThemes(Context context, String category, int page) {
        // The request uses the page number, while the cache key uses the category name. A null
        // body or a null parse returns an empty list and leaves the cache unchanged.
        String json = get("themes?cat=" + page);
        ArrayList<ThemeData> themes = json == null ? null : OfflineDataStore.parseThemes(json, "data");
        if (themes == null) {
            return new ArrayList<>();
        }
        OfflineDataStore.save("themes_" + category, json);
        return themes;
    }

    /**
     * The body of a GET on the content server, or null on failure or time-out.
     */
    public static String get(String path) {
        try {
            HttpURLConnection connection = open(new URL(serverUrl() + path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.log("AdLoader", path + ": " + e);
            return null;
        }
    }

    public static HttpURLConnection open(URL url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // getResponseCode sends the request and waits for the status. Any code other than 200,
        // such as 204 or 404, becomes an IOException for the caller.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    public static String serverUrl() {
        return MyApplication.getInstance().getString(R.string.server_url);
    }
}
