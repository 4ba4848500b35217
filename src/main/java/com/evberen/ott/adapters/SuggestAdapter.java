/*
 * List adapter for a suggestion dropdown: a source array of suggestions is narrowed by a prefix
 * filter that ignores case, and the matching strings become the displayed items. The Filter
 * computes matches in performFiltering and, in publishResults, swaps in the new list and notifies
 * observers; setItems replaces the source and the display list together. Each row is inflated from
 * suggest_item and reuses a holder stored in its tag, with an optional icon shared by all rows.
 */
package com.evberen.ott.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.frndlytv.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends BaseAdapter implements Filterable {

    /**
     * Strings currently shown; starts empty, so getCount is 0 until a filter publishes results or
     * setItems is called.
     */
    private ArrayList<String> items;
    /**
     * The source that filtering searches; filtering itself never changes it.
     */
    private String[] suggestions;
    private Drawable icon;
    private boolean singleLine;
    private LayoutInflater inflater;

    public SuggestAdapter(Context context, String[] suggestions, Drawable drawable, boolean singleLineItems) {

        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.suggestions = suggestions;
        this.icon = drawable;
        this.singleLine = singleLineItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Matches by prefix ignoring case: the constraint "mo" keeps "Movies" and "MOTO" but
            // not "Promo". An empty or null constraint leaves values null and count 0.
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();

                if (!TextUtils.isEmpty(constraint)) {
                    List<String> result = new ArrayList<>();

                    for (String item : suggestions) {
                        if (item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            result.add(item);
                        }
                    }

                    results.values = result;
                    results.count = result.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Null values come only from an empty constraint, so clearing the query keeps the
                // last shown list instead of emptying it.
                if (results.values != null) {
                    // The filtered list replaces `items` outright, leaving the caller's earlier
                    // list untouched.
                    items = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change whenever filtering reorders or shrinks the list.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        SuggestionViewHolder viewHolder;

        // A row is inflated only when no recycled view is passed in; the holder travels in the
        // view tag, so findViewById runs once per inflated row.
        if (v == null) {
            v = inflater.inflate(R.layout.suggest_item, parent, false);
            viewHolder = new SuggestionViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (SuggestionViewHolder) v.getTag();
        }

        String item = (String) getItem(position);
        viewHolder.text.setText(item);

        // The flag is fixed for the adapter's lifetime, so every row gets the same single-line
        // treatment.
        if (singleLine) {
            viewHolder.text.setSingleLine();
            viewHolder.text.setEllipsize(TextUtils.TruncateAt.END);
        }

        return v;
    }

    /**
     * Joins every source suggestion with commas and no trailing comma: {"a","b","c"} gives
     * "a,b,c", one element gives itself, and an empty array gives an empty string.
     */
    public String joinSuggestions() {
        int count = suggestions.length;
        String joinedSuggest = "";
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                joinedSuggest += suggestions[i] + ",";
            } else {
                joinedSuggest += suggestions[i];
            }
        }

        return joinedSuggest;
    }

    //Replaces both the suggestion source and the displayed items
    public void setItems(List<String> items) {
        if (this.items != null)
            this.items = new ArrayList<>();

        // The source array is rebuilt from the list, and that same list object then becomes the
        // display list. It must be an ArrayList, or the cast throws ClassCastException.
        this.suggestions = items.toArray(new String[items.size()]);
        this.items = (ArrayList<String>) items;
        this.notifyDataSetChanged();
    }

    /**
     * Finds the views once per inflated row; the icon view is looked up and given the adapter's
     * drawable only when one was supplied, otherwise icon stays null.
     */
    private class SuggestionViewHolder {
        TextView text;
        ImageView icon;

        public SuggestionViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.suggestion_text);

            if (SuggestAdapter.this.icon != null) {
                icon = (ImageView) v.findViewById(R.id.suggestion_icon);
                icon.setImageDrawable(SuggestAdapter.this.icon);
            }
        }
    }
}
