/*
 * One-shot global layout listener holding the arguments of a setExpandable call. Once the TextView
 * has been laid out, it passes them on through an ExpandTextRunnable posted on that view.
 */
package com.evberen.ott.player.detail;

import android.view.ViewTreeObserver;
import android.widget.TextView;

class ExpandTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextView view;
    final int line;
    final String text;
    final boolean expanded;
    final MetaInfoFragment fragment;

    ExpandTextLayoutListener(MetaInfoFragment metaInfoFragment, TextView textView, int lineNo, String readMoreTxt, boolean flag) {
        this.fragment = metaInfoFragment;
        this.view = textView;
        this.line = lineNo;
        this.text = readMoreTxt;
        this.expanded = flag;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps it one-shot, since applyExpand later resets the text and
        // would otherwise trigger it again.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        view.post(new ExpandTextRunnable(this));
    }
}
