/*
 * Starting activity: on creation it restores state through the superclass, then inflates its main
 * layout.
 */
package com.evberen.ottsdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);

    }
}
