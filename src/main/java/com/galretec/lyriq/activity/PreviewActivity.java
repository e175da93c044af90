/*
 * Screen with a single music button that opens OnlineMusicActivity; Back starts MainActivity and
 * closes this screen.
 */
package com.galretec.lyriq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.s10plus.videoshare.R;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener  {

    Button musicButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Views are bound before listeners are set, because setListeners uses musicButton.
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        musicButton = (Button) findViewById(R.id.btnMusic);
    }

    private void initData() {

    }

    private void setListeners() {
        musicButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnMusic) {
            startActivity(new Intent(this, OnlineMusicActivity.class));
        }
    }

    /**
     * Back starts MainActivity explicitly rather than returning to whatever screen is below this
     * one in the stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
