/*
 * Caches one RecyclerView row's title, subtitle and image views and reports row clicks to a
 * MainActivity.OnMenuClickListener, passing the current adapter position, the string at that
 * position in items, and the position fixed at construction.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;

public class ContentViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public AppCompatImageView imageView;

    public ContentViewHolder(View view, final MainActivity.OnMenuClickListener listener, String[] items, int position) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.titleTV);
        subtitleView = (TextView) view.findViewById(R.id.subTitleTV);
        imageView = (AppCompatImageView) view.findViewById(R.id.imageView2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is -1 when the row is no longer bound, so clicks during
                // removal are dropped; an empty items array drops every click.
                if (getAdapterPosition() > -1 && items.length > 0) {
                    listener.onMenuClick(v, getAdapterPosition(), items[getAdapterPosition()], position);
                }
            }
        });
    }
}
