/*
 * Wraps each activity's base context before it is attached. On API level 21 and below, when the
 * SDK instance and its stored session language are both present, the context is first rebuilt with
 * a fixed locale; the ViewPump wrap is then applied in every case.
 */
package com.evberen.ott.activity;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.evberen.ott.utils.LocaleUtils;
import com.evberen.ottsdk.OttSdk;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public class LocaleActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context context) {
        // On newer API levels the context passes through unchanged apart from the ViewPump wrap.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            if(OttSdk.getInstance()!=null && OttSdk.getInstance().getSessionStore().getLanguage()!=null){
                // "POT" selects pt-BR; any other non-null stored language uses the locale built
                // from "en" and "US".
                if (OttSdk.getInstance().getSessionStore().getLanguage().equalsIgnoreCase("POT")) {
                    context = LocaleUtils.setLocale(context, new Locale("pt", "BR"));
                } else {
                    context = LocaleUtils.setLocale(context, new Locale("en", "US"));
                }
            }
        }
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }
}
