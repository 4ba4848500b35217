/*
 * Holds one selectable pack row and flips the selected flag of the item at the row's position on
 * each tap, then passes that item and its position to the listener. The given list must be an
 * ArrayList of ContentLanguage, since it is cast to one. The adapter passes its own items list, so
 * a toggle changes the shared rows; the row does not redraw itself.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ottsdk.model.user.ContentLanguage;

import java.util.ArrayList;
import java.util.List;

public class PackSelectionViewHolder extends RecyclerView.ViewHolder {
    ArrayList<ContentLanguage> languages = new ArrayList<>();
    public ImageView packSelector;
    public int selectedPosition;
    public PackSelectionViewHolder(View itemView, CardClickCallbacks listener, List languages, int position) {
        super(itemView);

        TextView messageText = itemView.findViewById(R.id.pack_title);
        packSelector = itemView.findViewById(R.id.pack_selector);
        this.languages = (ArrayList<ContentLanguage>)languages;
        packSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the row has no adapter position.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                selectedPosition = getAdapterPosition();
                ContentLanguage language = (ContentLanguage) languages.get(getAdapterPosition());
                // Example: an item whose selected flag is false becomes true, and a second tap
                // turns it back to false.
                PackSelectionViewHolder.this.languages.get(getAdapterPosition()).setIsSelected(!language.getIsSelected());
                if (listener != null) {
                    listener.onItemClick(languages.get(getAdapterPosition()), getAdapterPosition());
                }
            }
        });
    }
}
