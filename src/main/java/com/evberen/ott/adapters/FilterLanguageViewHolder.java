/*
 * Binds one checkbox row of a filter-language list and edits the caller's item list in place.
 * Clicking the checkbox or the row flips that item's selected flag and informs the listener. The
 * first flip of each position since the last reset is recorded in a static map shared by all
 * holders, so applySelections can undo pending changes. getSelectedCodes joins the codes of
 * selected items with commas.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ottsdk.model.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterLanguageViewHolder extends RecyclerView.ViewHolder {
    public TextView languageText;
    public CheckBox languageCheckBox;
    // Positions toggled since the last reset, mapped to the value they were first set to
    static HashMap<String, Boolean> selectionMap = new HashMap<>();
    ArrayList<Filter.FilterItem> selectedItems = new ArrayList<>();

    public FilterLanguageViewHolder(View itemView, PackageActionListener listener, List items) {
        super(itemView);
        selectedItems = new ArrayList<>();
        languageText = itemView.findViewById(R.id.languageTV);
        languageCheckBox = itemView.findViewById(R.id.language_checkBox);
        // Replaces the empty list with the caller's, so flags are set on the caller's objects; the
        // list must be an ArrayList of FilterItem or this cast fails.
        selectedItems =  (ArrayList<Filter.FilterItem>) items;
        languageCheckBox.setOnClickListener(v -> {
            Filter.FilterItem item = (Filter.FilterItem) items.get(getAdapterPosition());
            // item and the selectedItems entry are the same object, read before the flip, so the
            // stored value is the new state. Only the first toggle is kept, so a revert restores
            // the state before it.
            if (!selectionMap.containsKey("" + getAdapterPosition()))
                selectionMap.put("" + getAdapterPosition(), !item.getIsSelected());
            selectedItems.get(getAdapterPosition()).setIsSelected(!item.getIsSelected());
            if (listener != null)
                listener.onItemSelected(getAdapterPosition(), items.get(getAdapterPosition()));
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Filter.FilterItem item = (Filter.FilterItem) items.get(getAdapterPosition());
                if (!selectionMap.containsKey("" + getAdapterPosition()))
                    selectionMap.put("" + getAdapterPosition(), !item.getIsSelected());
                // A row click has to flip the checkbox by hand, while a checkbox click has already
                // toggled the box before its listener runs.
                languageCheckBox.setChecked(languageCheckBox.isChecked() ? false : true);
                selectedItems.get(getAdapterPosition()).setIsSelected(!item.getIsSelected());
                if (listener != null)
                    listener.onItemSelected(getAdapterPosition(), items.get(getAdapterPosition()));
            }
        });
    }


    /**
     * The map is static, so this drops pending toggles for every holder, not just this one.
     */
    public void clearSelections() {
        if(selectionMap!=null)
            selectionMap.clear();
    }

    /**
     * Builds the codes of selected items in list order; for items with codes a, b and c where a
     * and c are selected, the loop yields "a,c," and the trim gives "a,c". Nothing selected gives
     * an empty string.
     */
    public String getSelectedCodes() {
        String langs = "";
        if(selectedItems!=null) {
            for (int i = 0 ; i < selectedItems.size() ; i++) {
                if (selectedItems.get(i).getIsSelected()) {
                    langs = langs + selectedItems.get(i).getCode() + ",";
                }
            }
            // Drops the comma appended after the last code.
            if (langs.endsWith(",")) {
                langs = langs.substring(0, langs.length() - 1);
            }
        }
        return langs;
    }

    // Reverts the toggled items to their previous state and resets the tracked toggles
    public void applySelections() {
        if (selectionMap != null && selectedItems != null) {
            try {
                Iterator<Map.Entry<String, Boolean>> it = selectionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> pair = it.next();
                    int pos = Integer.parseInt(pair.getKey());
                    // The stored value is the state after the first toggle, so its negation is the
                    // state before it; later toggles of the same position have no effect on the
                    // result.
                    selectedItems.get(pos).setIsSelected(!pair.getValue());
                }
            } catch (Exception e) {
            }
            clearSelections();
        }
    }

}
