package com.evberen.ott.events;

/**
 * Choice made in a ChoiceAdapter list. items is the adapter's list and otherText the free text
 * typed for the "other" choice.
 */
public interface ChoiceListener {

    void onChoiceSelected(int position, Object items, String otherText);
}
