/*
 * Rebuilds a newest-first list of creation videos, picks the entry at the index passed in the
 * "video_info" bundle, and plays it in a VideoView with a media controller. On back it returns to
 * the creations screen and passes on the bundle's "is_from_preview" flag, then closes itself.
 */
package com.galretec.lyriq.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galretec.lyriq.support.FileUtils;
import com.s10plus.videoshare.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the video at "video_index" of the creations list, newest first.
 */
public class MyCreationPlayer extends AppCompatActivity {

    String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // The "video_info" bundle must be present. A missing "video_index" key reads as 0.
        int index = getIntent().getBundleExtra("video_info").getInt("video_index");
        ArrayList<String> paths = new ArrayList<>();
        // The query matches any path that contains the creations directory and sorts by DATE_TAKEN
        // descending, so index 0 is the newest matching video.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE},
                MediaStore.Video.Media.DATA + " like ?", new String[]{"%" + FileUtils.creationsDir.getAbsolutePath() + "%"},
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            // A row is dropped before indexing if its file is gone, its title starts with
            // "game_capturing", or its path contains "VideoCommunityDir". Each dropped row moves
            // the later indices down by one.
            if (new File(path).exists() && !cursor.getString(1).startsWith("game_capturing") && !path.contains("VideoCommunityDir")) {
                paths.add(path);
            }
        }
        // If the index is outside the filtered list, the screen closes without playing. This
        // includes every index when the list is empty.
        if (index < 0 || index >= paths.size()) {
            finish();
            return;
        }
        videoPath = paths.get(index);
        VideoView videoView = findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Back starts a new creations screen instead of returning to an existing one, then
        // finishes this player.
        Intent intent = new Intent(this, MyCreationActivity.class);
        intent.putExtra("is_from_preview", getIntent().getBundleExtra("video_info").getBoolean("is_from_preview"));
        startActivity(intent);
        finish();
    }
}
