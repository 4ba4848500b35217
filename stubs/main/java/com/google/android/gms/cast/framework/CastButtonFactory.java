// Stand-in for play-services-cast-framework's CastButtonFactory (the framework cannot start without
// the Play services app): makes a MediaRouteButton open a cast dialog over CastContext's receivers.
package com.google.android.gms.cast.framework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setDialogFactory(new MediaRouteDialogFactory() {
            @Override
            public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
                return new CastDialog();
            }
        });
    }

    /**
     * Lists the receivers; choosing one starts a session. During a session it names the receiver
     * and offers to stop casting (ending the receiver's playback as the CastOptions say).
     */
    public static class CastDialog extends MediaRouteChooserDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CastContext castContext = CastContext.getSharedInstance(requireContext());
            final SessionManager sessions = castContext.getSessionManager();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            CastSession session = sessions.getCurrentCastSession();
            if (session != null) {
                final boolean stop = castContext.getCastOptions().getStopReceiverApplicationWhenEndingSession();
                return builder.setTitle(session.getCastDevice().getFriendlyName())
                        .setPositiveButton("Stop casting", (dialog, which) -> sessions.endCurrentSession(stop))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            }
            final List<CastDevice> receivers = new ArrayList<>(castContext.getReceivers());
            String[] names = new String[receivers.size()];
            for (int i = 0; i < names.length; i++) names[i] = receivers.get(i).getFriendlyName();
            return builder.setTitle("Cast to")
                    .setItems(names, (dialog, which) -> sessions.startSession(receivers.get(which)))
                    .create();
        }
    }
}
