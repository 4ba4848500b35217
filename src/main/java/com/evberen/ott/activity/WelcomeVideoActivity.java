package com.evberen.ott.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.frndlytv.R;

/**
 * Plays the welcome video and finishes with RESULT_OK on completion, on skip and on back, so every
 * exit shown here reports the same result.
 */
public class WelcomeVideoActivity extends AppCompatActivity {

    private VideoView videoView;
    private TextView skipText;

    @Override
    public void onBackPressed() {
        // Back is treated like a skip, not a cancel.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_video);
        videoView = findViewById(R.id.welcome_video);
        skipText = findViewById(R.id.skip_text);
        startVideo();

        skipText.setOnClickListener(v -> {
            // Playback is stopped before finishing so the video does not keep running while the
            // activity closes.
            videoView.stopPlayback();
            videoView = null;
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    public void startVideo() {
        videoView.setVisibility(View.VISIBLE);
        // Keeps the screen awake for the length of the video.
        videoView.setKeepScreenOn(true);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131820544"));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        videoView.start();
    }
}
