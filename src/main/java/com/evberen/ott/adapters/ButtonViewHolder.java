/*
 * Holds one navigation button row and forwards each button click to the menu listener, with the
 * row's adapter position, the matching menu action string and the menu type given at construction.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout layout;
    public Button navButton;

    public ButtonViewHolder(View itemView,
                            MainActivity.OnMenuClickListener listener, String[] menuAction, int menuType)

    {
        super(itemView);
        layout = itemView.findViewById(R.id.layout);
        navButton = itemView.findViewById(R.id.nav_button);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position is read when the click happens, not when the row is bound, so
               // menuAction needs an entry for every adapter position.
               listener.onMenuClick(v, ButtonViewHolder.this.getAdapterPosition(), menuAction[ButtonViewHolder.this.getAdapterPosition()],menuType);
            }
        };
        navButton.setOnClickListener(onClickListener);
    }
}
