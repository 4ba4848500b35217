/*
 * Clickable "more" span on a shortened description. On click it reports the owning model's
 * subtitle2 and position through its callbacks.
 */
package com.evberen.ott.poster;

import android.view.View;

import com.evberen.ott.utils.AppUtils;

class MoreSpanClickListener extends AppUtils.ReadMoreSpan {

    final ListPoster2 owner;

    MoreSpanClickListener(ListPoster2 owner, boolean underlined) {
        super(underlined);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.callbacks.onItemClick(owner.card.getDisplay().getSubtitle2(), owner.position);
    }
}
