package com.evberen.ott.events;

/**
 * Filter result that the filter dialogs deliver to their target fragment.
 */
public interface EpgInteractions {

    void onFiltersApplied(String filter);
}
