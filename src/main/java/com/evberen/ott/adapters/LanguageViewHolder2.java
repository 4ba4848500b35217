/*
 * Two-button language toggle row: on creation it highlights one button from the session's default
 * locale, and each click highlights the pressed button and reports it to a
 * MainActivity.OnMenuClickListener. The selection is shown only through the button colors, which
 * highlightLanguage sets.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ottsdk.OttSdk;

public class LanguageViewHolder2 extends RecyclerView.ViewHolder {
    public Button englishButton;
    public Button brazilButton;

    public LanguageViewHolder2(View view, final MainActivity.OnMenuClickListener listener, final String[] items, int position) {
        super(view);

        englishButton = (Button) view.findViewById(R.id.langenglish);
        brazilButton = (Button) view.findViewById(R.id.langbrazil);
        // Without an SDK instance the English button is highlighted. Locale codes compare ignoring
        // case: "eng" and any unlisted code highlight English, while "pot" and "fre" both
        // highlight the second button.
        if (OttSdk.getInstance() != null) {

            if (OttSdk.getInstance().getSessionStore().getDefaultLocale().equalsIgnoreCase("eng")) {
                highlightLanguage(false);
            } else if (OttSdk.getInstance().getSessionStore().getDefaultLocale().equalsIgnoreCase("pot")) {
                highlightLanguage(true);
            } else if (OttSdk.getInstance().getSessionStore().getDefaultLocale().equalsIgnoreCase("fre")) {
                highlightLanguage(true);
            } else {
                highlightLanguage(false);
            }
        } else {
            highlightLanguage(false);
        }

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightLanguage(false);

                // The listener receives the other button, brazilButton, as its item argument,
                // along with the adapter position and the position fixed at construction.
                listener.onMenuClick(v, getAdapterPosition(), brazilButton, position);
            }
        });
        brazilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static language code is set before the listener runs, so the listener can
                // already read "POT".
                MainActivity.languageCode = "POT";
                highlightLanguage(true);
                listener.onMenuClick(v, getAdapterPosition(), englishButton, position);
            }
        });
    }

    /**
     * true gives the second button white text on rm_theme_color and dims English to warmGrey on
     * bg_color; false swaps the two. Colors are read through OTTApplication.appContext, which must
     * be set before any holder is built.
     */
    private void highlightLanguage(boolean status) {
        if (status) {
            brazilButton.setTextColor(OTTApplication.appContext.getResources().getColor(R.color.white));
            brazilButton.setBackgroundColor(OTTApplication.appContext.getResources().getColor(R.color.rm_theme_color));
            englishButton.setTextColor(OTTApplication.appContext.getResources().getColor(R.color.warmGrey));
            englishButton.setBackgroundColor(OTTApplication.appContext.getResources().getColor(R.color.bg_color));
        } else {
            englishButton.setTextColor(OTTApplication.appContext.getResources().getColor(R.color.white));
            englishButton.setBackgroundColor(OTTApplication.appContext.getResources().getColor(R.color.rm_theme_color));
            brazilButton.setTextColor(OTTApplication.appContext.getResources().getColor(R.color.warmGrey));
            brazilButton.setBackgroundColor(OTTApplication.appContext.getResources().getColor(R.color.bg_color));
        }
    }

}
