/*
 * Turns a page id from the arguments into a page and passes it on. onActivityCreated reads the
 * menu code, title and source, shows the spinner and calls openPackages, which fetches the page
 * with API caching turned off. On success the tab bar is hidden for Content, Details and List page
 * types and FragmentNavigator opens the page by its type; on failure the error fragment opens
 * instead. The retry listener repeats the same fetch.
 */
package com.evberen.ott.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.network.ApiClientProvider;

public class ContentPageFragment extends SubscriptionStateFragment {
    private String logTag = ContentPageFragment.class.getSimpleName();
    /**
     * Captured in onActivityCreated and used for navigation; callbacks return early when it or
     * getActivity() is null.
     */
    private FragmentActivity activity;
    private String pageId = "";
    private String pageTitle = "";
    private String pageExtra = "";
    private Bundle arguments;

    public ContentPageFragment() {
    }

    private RetryListener retryListener = new RetryListener() {
        @Override
        public void onRetry() {
            // Retry shows the spinner again and refetches the same pageId with the stored title
            // and source.
            setProgressVisible(true);
            openPackages();
        }
    };


    private void openPackages() {
        // API caching is turned off, so this page is always fetched fresh. Caching is not turned
        // back on here. The catalog's clearCache() is not called: it cancels every pending catalog
        // request, so the Home and Guide pages loading under this page showed a time-out.
        ApiClientProvider.setCacheEnabled(false);
        OttSdk.getInstance().getConfigManager().loadContentPageById(pageId, new ContentService.ContentCallback<ContentPage>() {
            @Override
            public void onSuccess(ContentPage pageData) {
                Logger2.log(logTag, "got page response");
                if (getActivity() == null || activity == null)
                    return;

                if (pageData!=null){
                    // Only these three page types hide the tab bar, and any other type leaves it
                    // alone. Every non-null page is then opened.
                    switch (PageType.getType(pageData.getPageInfo().getPageType())) {
                        case Content:
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity)getActivity()).showTabBar(false);
                            break;

                        case Details:
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity)getActivity()).showTabBar(false);
                            break;

                        case List:
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity)getActivity()).showTabBar(false);
                            break;

                        default:
                            break;
                    }
                    FragmentNavigator.openPageByType(activity, pageData,pageData.getPageInfo().getPageType(), pageId,pageTitle,pageExtra);
                } else {
                    // A null page only hides the spinner; no navigation or error screen follows.
                    setProgressVisible(false);
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                // This error path and an empty page response hide the spinner in this class.
                setProgressVisible(false);
                if (getActivity() == null || activity == null)
                    return;
                if (getActivity() instanceof MainActivity)
                    ((MainActivity)getActivity()).showTabBar(false);
                FragmentNavigator.openErrorFragment(activity, error.getMessage());
                Logger2.log(logTag, "on failure");
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Missing keys leave pageId, pageTitle and pageExtra as empty strings.
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(BundleKeys.menuItemCode))
                pageId = arguments.getString(BundleKeys.menuItemCode);
            if (arguments.containsKey(BundleKeys.screenTitle))
                pageTitle = arguments.getString(BundleKeys.screenTitle);
            if (arguments.containsKey(BundleKeys.screenSource))
                pageExtra = arguments.getString(BundleKeys.screenSource);
        }

        setProgressVisible(true);
        openPackages();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_fragment, container, false);
        // A retained instance keeps its fields across configuration changes, but onActivityCreated
        // still runs again and refetches the page.
        setRetainInstance(true);
        bindViews(view);
        return view;
    }
}
