/*
 * Binds a content-language checkbox row and flips the selected flag of the matching item in the
 * caller's list on each click of the checkbox or the row, then informs the listener. Both click
 * paths do nothing when the holder has no adapter position and ask canSelect first; a true result
 * refuses the change with a toast.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ottsdk.model.user.ContentLanguage;

import java.util.ArrayList;
import java.util.List;

public class LanguageViewHolder extends RecyclerView.ViewHolder {
    public TextView languageText;
    public CheckBox languageCheckBox;
    ArrayList<ContentLanguage> languages = new ArrayList<>();

    public LanguageViewHolder(View itemView, PackageActionListener listener, List items) {
        super(itemView);
        languageText = itemView.findViewById(R.id.languageTV);
        languageCheckBox = itemView.findViewById(R.id.language_checkBox);
        // The cast requires an ArrayList of ContentLanguage; flags are set on the caller's items,
        // so the adapter sees each change.
        languages = (ArrayList<ContentLanguage>) items;
        languageCheckBox.setOnClickListener(v -> {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ContentLanguage item = (ContentLanguage) items.get(getAdapterPosition());

            if (canSelect(getAdapterPosition())) {
                // The checkbox has already toggled itself, so it is set back to the item's
                // unchanged flag.
                languageCheckBox.setChecked(item.getIsSelected());
                Toast.makeText(itemView.getContext(), "You can select only max 4", Toast.LENGTH_SHORT).show();
            } else {
                languages.get(getAdapterPosition()).setIsSelected(!item.getIsSelected());
                if (listener != null)
                    listener.onItemSelected(getAdapterPosition(), items.get(getAdapterPosition()));
            }
        });


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (canSelect(getAdapterPosition())) {
                    Toast.makeText(view.getContext(), "You can select only max 4", Toast.LENGTH_SHORT).show();
                } else {
                    ContentLanguage item = (ContentLanguage) items.get(getAdapterPosition());
                    languages.get(getAdapterPosition()).setIsSelected(!item.getIsSelected());
                    if (listener != null)
                        listener.onItemSelected(getAdapterPosition(), items.get(getAdapterPosition()));
                }
            }
        });
    }

    // Always returns false, so no selection limit is enforced
    public boolean canSelect(int position) {
        // An item that is already selected returns false at once, so it can always be cleared.
        if (languages.get(getAdapterPosition()).getIsSelected())
            return false;
        int selectCount = 0;
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getIsSelected()) selectCount++;
        }
        return false;
    }

    /**
     * Returns the list itself rather than a copy, so callers see the current flags.
     */
    public ArrayList<ContentLanguage> getLanguages() {
        return languages;
    }

}
