package com.evberen.ott.cast;

import android.os.Bundle;

import com.evberen.ott.activity.LocaleActivity;

/**
 * Remote controls for what plays on the connected TV, opened from a mini controller
 * (CastManager.onOpenPlayer): hosts CastFragment, which puts the media title in the action bar and
 * closes the activity when the device cannot be queried.
 */
public class CastPlayerActivity extends LocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CastFragment())
                    .commit();
        }
    }
}
