// Stand-in for play-services-cast-framework's OptionsProvider (the framework cannot start without the
// Play services app): the app class named by the manifest meta-data that CastContext reads.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
