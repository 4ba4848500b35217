// Stand-in for play-services-cast-framework's NotificationOptions (the framework cannot start without
// the Play services app): kept as the app builds them; the stand-in shows no media notification.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {

    private List<String> actions;
    private int[] compactViewActionIndices;
    private String targetActivityClassName;

    public static class Builder {

        private final NotificationOptions options = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compactViewActionIndices) {
            options.actions = actions;
            options.compactViewActionIndices = compactViewActionIndices;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
