/*
 * Deferred step of the collapse/expand chain: logs the TextView's current line count, then calls
 * applyExpand with the view, line limit, label and flag stored in the posting listener.
 */
package com.evberen.ott.player.detail;

import com.evberen.ott.utils.Logger2;

class ExpandTextRunnable implements Runnable {
    final ExpandTextLayoutListener listener;

    ExpandTextRunnable(ExpandTextLayoutListener expandTextLayoutListener) {
        this.listener = expandTextLayoutListener;
    }

    @Override
    public void run() {
        Logger2.log("getLineCount", "" + listener.view.getLineCount());
        ExpandTextLayoutListener listener1 = this.listener;
        listener1.fragment.applyExpand(listener1.view, listener1.line, listener1.text, listener1.expanded);
    }
}
