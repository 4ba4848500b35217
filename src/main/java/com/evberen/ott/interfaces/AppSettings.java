package com.evberen.ott.interfaces;

import com.evberen.ottsdk.model.ContentPage;

/**
 * The host activity's chrome, as the fragments it holds drive it: title, header, toolbar, bottom
 * bar and the pages opened from a fragment.
 */
public interface AppSettings {

    void setTitle(String title);

    void setSubTitle(String subTitle);

    void setHeaderVisible(boolean visible);

    void setOptionsVisible(boolean visible);

    void setToolbarVisible(boolean visible);

    void setBottomBarVisible(boolean visible);

    void onSectionGridOpened(boolean opened);

    void onSearchGridOpened(boolean opened);

    void resume();

    void onAdContainerClosed();

    void onCastStarted();

    void showPage(ContentPage page, int position);
}
