/*
 * Shows the effect-selection layout and logs how many images GalleryHolder.images currently holds;
 * the message says path, but the value logged is the list size.
 */
package com.galretec.lyriq.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.galretec.lyriq.customgallery.GalleryHolder;
import com.s10plus.videoshare.R;

public class SelectEffectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);

        Log.i("LOG_TAG", "Image path to create effect: " + GalleryHolder.images.size() );
    }
}
