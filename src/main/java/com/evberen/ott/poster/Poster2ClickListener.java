/*
 * Click listener for a shortened description that passes the owning ListPoster2's card and
 * position to its callbacks, read at click time.
 */
package com.evberen.ott.poster;

import android.view.View;

class Poster2ClickListener implements View.OnClickListener {

    final ListPoster2 owner;

    Poster2ClickListener(ListPoster2 liveTVPoster7) {
        owner = liveTVPoster7;
    }

    @Override
    public void onClick(View view) {
        owner.callbacks.onItemClick(owner.card, owner.position);
    }
}
