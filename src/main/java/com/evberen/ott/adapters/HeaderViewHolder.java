/*
 * Holds the views of a header row and turns a tap on the row into a menu click. When the source is
 * a String array, the tap sends the row view, the adapter position, the title at that position and
 * the feature id to the listener. Taps are throttled: the first one turns clicks off and a Handler
 * turns them back on one second later, so taps in between are dropped.
 */
package com.evberen.ott.adapters;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerText, titleText, subTitleText, specialOfferText, closeText;
    public ImageView deviceImage;
    public View dividerLine;
    public AppCompatImageView primaryImage;
    public AppCompatImageView secondaryImage;

    public HeaderViewHolder(View itemView, MainActivity.OnMenuClickListener listener, final Object source, final int featureId) {
        super(itemView);
        headerText = itemView.findViewById(R.id.headerText);
        titleText = itemView.findViewById(R.id.titleTV);
        subTitleText = itemView.findViewById(R.id.subTitleTV);
        specialOfferText = itemView.findViewById(R.id.special_offer_text);
        closeText = itemView.findViewById(R.id.close_screen);
        deviceImage = itemView.findViewById(R.id.device_image);
        primaryImage = itemView.findViewById(R.id.imageView2);
        secondaryImage = itemView.findViewById(R.id.imageView1);
        dividerLine = itemView.findViewById(R.id.divider_line);
        RelativeLayout relativeLayout = itemView.findViewById(R.id.relative_layout);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnabled) {
                    clickEnabled = false;
                    clickHandler.postDelayed(reenableClick, 1000);
                    if (source instanceof String[]) {
                        String[] titles = (String[]) source;
                        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // The title array is indexed by adapter position, so it needs at least
                            // as many entries as the adapter has rows.
                            listener.onMenuClick(v, getAdapterPosition(), titles[getAdapterPosition()], featureId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by the click listener and reenableClick; the Handler posts to the looper of the
     * thread that builds the holder.
     */
    private boolean clickEnabled = true;
    private Handler clickHandler = new Handler();
    private Runnable reenableClick = new Runnable() {
        @Override
        public void run() {
            clickEnabled = true;
        }
    };
}
