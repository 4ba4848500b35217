package com.evberen.ott.events;

/**
 * Host activity that shows the title of the fragment it holds.
 */
public interface TitleHost {

    void setTitle(String title);
}
