// Stand-in for play-services-cast-framework's SessionProvider (the framework cannot start without the
// Play services app): the type of the extra session kinds an OptionsProvider may list. The stand-in
// has Cast sessions only, and the app lists none.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
