/*
 * Binds one filter card and toggles the selected flag of its item in the list given at
 * construction. Clicks read the current flag through originalItems, a new list holding the same
 * item objects, write the inverse through items, then flip the check icon. In single-select mode
 * every other item is cleared first and the listener is told of the click; in multi-select mode
 * the listener is not called. restoreSelection clears all flags and copies flags back by code from
 * an earlier list.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ottsdk.model.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public CardView filterCard;
    public ImageView filterIcon;
    public ImageView checkIcon;
    public TextView titleText;

    public List<Filter.FilterItem> items;
    public final List<Filter.FilterItem> originalItems;
    public int selectedPosition = -1;

    public FilterViewHolder(View itemView, PackageActionListener listener, List items, boolean multiSelect) {
        super(itemView);

        filterCard = (CardView) itemView.findViewById(R.id.filterCard);
        filterIcon = (ImageView) itemView.findViewById(R.id.filterIcon);
        checkIcon = (ImageView) itemView.findViewById(R.id.filterCheckIcon);
        titleText = (TextView) itemView.findViewById(R.id.filterTitle);
        this.items = items;

        originalItems = new ArrayList<>(items);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!multiSelect) {
                    // Set before clearUnselected so the clicked item keeps its flag and can still
                    // be toggled off by the step below.
                    selectedPosition = FilterViewHolder.this.getAdapterPosition();
                    clearUnselected();
                }
                selectedPosition = FilterViewHolder.this.getAdapterPosition();
                if (selectedPosition != -1) {
                    // Both lists hold the same item objects, so this read and the write below
                    // touch the same item.
                    Filter.FilterItem item = originalItems.get(getAdapterPosition());
                    FilterViewHolder.this.items.get(getAdapterPosition()).setIsSelected(!item.getIsSelected());
                    checkIcon.setVisibility(checkIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    if (listener != null && !multiSelect)
                        listener.onItemSelected(FilterViewHolder.this.getAdapterPosition(), originalItems.get(FilterViewHolder.this.getAdapterPosition()));
                }
            }
        });

    }

    public void restoreSelection(List<Filter.FilterItem> oldItems) {
        // Clear current selected Items
        selectedPosition = -1;
        clearUnselected();

        // Restore old Selected items
        if(oldItems == null || oldItems.size() < 1
                || items==null)
            return;
        for(int i=0 ; i <items.size() ;i++) {
            for (int j = 0; j < oldItems.size(); j++) {
                // Matches codes ignoring case; items with no match stay cleared, and when oldItems
                // repeats a code the later entry's flag is kept.
                if(items.get(i).getCode().equalsIgnoreCase(oldItems.get(j).getCode())) {
                    items.get(i).setIsSelected(oldItems.get(j).getIsSelected());
                }
            }
        }
    }

    /**
     * Sets every flag except the one at selectedPosition to false, without calling the listener.
     */
    public void clearUnselected() {
        for(int i=0;i<items.size();i++) {
            if(!(selectedPosition == i))
                items.get(i).setIsSelected(false);
        }
    }

    public List<Filter.FilterItem> getItems() {
        return items;
    }
}
