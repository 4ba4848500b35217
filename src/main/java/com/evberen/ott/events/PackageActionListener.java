package com.evberen.ott.events;

/**
 * List item callback of the package, language and filter lists.
 */
public interface PackageActionListener {

    void onItemClick(int position, Object item);

    void onItemSelected(int position, Object item);
}
