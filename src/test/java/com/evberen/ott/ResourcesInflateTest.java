/*
 * Inflates every layout file under src/main/res/layout with a LayoutInflater wrapped in the app's
 * AppTheme. Before each inflation, missingClasses walks the layout's XML, following include tags,
 * and asks loads() whether each tag names a loadable class. A layout with any unloadable tag goes
 * into skipped instead of being inflated. Inflation failures are collected by root cause so that
 * one assertion reports them all, and the listed font assets must then load.
 */
package com.evberen.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Every layout of src/main/res/layout inflates under the app theme. A layout that names a view
 * class the build does not hold yet (a library or an app class still to come) is skipped and
 * listed; once the class is there, the layout is inflated too.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesInflateTest {

    private static final String[] FONTS = {"fonts/nunito_regular.ttf", "fonts/nunito_bold.ttf",
            "fonts/nunito_italic.ttf", "fonts/Nunito-SemiBold.ttf", "fonts/Lato-Regular.ttf",
            "fonts/Lato-Bold.ttf"};

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        // The path is relative to the working directory, so the test must run from the module
        // root; sorting keeps the output order stable.
        String[] files = new File("src/main/res/layout").list();
        assertNotNull(files);
        Arrays.sort(files);

        List<String> inflated = new ArrayList<>();
        Map<String, String> skipped = new TreeMap<>();
        Map<String, String> failed = new TreeMap<>();
        for (String file : files) {
            String name = file.replace(".xml", "");
            // getIdentifier returns 0 when no layout resource has that name, which fails the test
            // with the layout's name as the message.
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            assertTrue(name, id != 0);
            TreeSet<String> missing = missingClasses(app, id);
            if (!missing.isEmpty()) {
                skipped.put(name, String.join(", ", missing));
                continue;
            }
            try {
                // The throwaway FrameLayout lets the root's layout attributes resolve against a
                // parent, while false keeps the view unattached.
                View view = inflater.inflate(id, new FrameLayout(themed), false);
                assertNotNull(name, view);
                inflated.add(name);
            } catch (RuntimeException e) {
                // Inflation errors arrive wrapped, for example an InflateException around the
                // view's own exception, so the innermost cause is the one recorded.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.put(name, cause.toString());
            }
        }
        System.out.println("Inflated " + inflated.size() + " of " + files.length + " layouts.");
        skipped.forEach((name, classes) -> System.out.println("Skipped " + name + ": " + classes + " not in the build"));
        // Comparing against an empty map prints every failing layout and its cause in one message.
        assertEquals("layouts that fail to inflate", new TreeMap<String, String>(), failed);
        // Guards against a run in which every layout was skipped, so that nothing was actually
        // checked.
        assertTrue("no layout inflated", !inflated.isEmpty());

        for (String font : FONTS) {
            assertNotNull(font, Typeface.createFromAsset(app.getAssets(), font));
        }
    }

    /** View classes that the layout (with its includes) names and that cannot be loaded. */
    private static TreeSet<String> missingClasses(Context context, int layoutId) throws Exception {
        TreeSet<String> missing = new TreeSet<>();
        XmlResourceParser parser = context.getResources().getLayout(layoutId);
        // Each include is followed into the layout it names, so a missing class inside an included
        // layout also skips the outer layout.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("include")) {
                int included = parser.getAttributeResourceValue(null, "layout", 0);
                missing.addAll(missingClasses(context, included));
            } else if (!tag.equals("merge") && !tag.equals("requestFocus") && !loads(tag)) {
                missing.add(tag);
            }
        }
        parser.close();
        return missing;
    }

    private static boolean loads(String tag) {
        // A bare tag such as TextView is tried under android.widget, android.view and
        // android.webkit in turn; a dotted tag is taken as a full class name.
        String[] names = tag.contains(".") ? new String[]{tag}
                : new String[]{"android.widget." + tag, "android.view." + tag, "android.webkit." + tag};
        for (String name : names) {
            try {
                // Passing false avoids running the class's static initializer; LinkageError is
                // caught too, so a class whose own dependencies cannot load counts as not
                // loadable.
                Class.forName(name, false, ResourcesInflateTest.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException | LinkageError e) {
                // try the next package
            }
        }
        return false;
    }
}
