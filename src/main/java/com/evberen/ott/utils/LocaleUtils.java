package com.evberen.ott.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Context wrapper whose resources use a given locale. The wrapped context stays the base context,
 * so an activity can be found again through getBaseContext().
 */
public class LocaleUtils extends ContextWrapper {

    private final Resources localizedResources;

    private LocaleUtils(Context base, Resources localizedResources) {
        super(base);
        this.localizedResources = localizedResources;
    }

    @Override
    public Resources getResources() {
        return localizedResources;
    }

    /**
     * Returns a wrapper of context whose resources carry locale. The passed context's own
     * resources are updated too, so callers that ignore the result still get the locale.
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return new LocaleUtils(context, context.createConfigurationContext(configuration).getResources());
    }
}
