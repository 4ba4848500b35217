/*
 * Shows a series details screen: a header child fragment placed in unify_series_details and, below
 * it, a tabbed ViewPager with one EpisodeListFragment per page section that has cards.
 * onCreateView inflates the layout and creates the sections list and the header fragment.
 * onActivityCreated then resolves the ContentPage from the arguments, hands it to the header
 * fragment and calls buildSections, so the view must exist first. loadContent fetches the page
 * again later and rebuilds the tabs, while showProgress keeps the progress bar and the host
 * activity's fullscreen state in step.
 */
package com.evberen.ott.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.frndlytv.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShowDetailsFragment extends Fragment {
    private View rootView;
    private ViewPager viewPager;
    private FrameLayout errorFrame;
    private SectionPagerAdapter pagerAdapter;
    private ContentPage contentPage;
    private TabLayout tabLayout;
    private UnifyDetailsFragment detailsFragment;
    private List<Section> sections;
    /**
     * Stays empty unless the arguments carry PAGE_URL; loadContent always requests this value, not
     * its url argument.
     */
    private String pageUrl = "";
    private String cacheKey = "";
    private ProgressBar progressBar;
    /**
     * Filled in step with sections by buildSections, one ListHeaderItem per tab, and cleared on
     * each rebuild.
     */
    private List<ListHeaderItem> sectionRows = new ArrayList<>();
    /**
     * Pages are read straight from the outer sections list, so any change to that list must be
     * followed by setting the adapter again.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // After the base class detaches the page, the fragment is also removed from its own
            // manager; commitAllowingStateLoss lets this run even after the host state is saved.
            // Tab mode is reset to scrollable on every page destruction.
            super.destroyItem(container, position, view);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            FragmentManager manager = ((Fragment) view).getFragmentManager();
            if (manager != null) {
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) view);
                trans.commitAllowingStateLoss();
            }
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public Fragment getItem(final int i) {
            Logger2.error("position", "++++++++++" + i);
            Bundle bundle = new Bundle();
            // Each tab gets a new EpisodeListFragment holding this fragment, with the section at
            // index i passed as a parcelable, so the cast requires the Section to implement
            // Parcelable.
            Fragment fragment = new EpisodeListFragment(ShowDetailsFragment.this);
            bundle.putParcelable(BundleKeys.SECTION, (Parcelable) sections.get(i));
            bundle.putString(BundleKeys.PAGE_PATH, contentPage.getPageInfo().getPath());
            if (cacheKey != null) {
                bundle.putString(BundleKeys.CACHE_KEY, cacheKey);
            }
            bundle.putString(BundleKeys.PAGE_TYPE, PageType.Details.getValue());
            bundle.putString(BundleKeys.ANALYTICS_SOURCE, AnalyticsTracker.DETAILS_TAB + AnalyticsTracker.EVENT_SEPARATOR);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getSectionTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone on a data-set change, so the pager
            // rebuilds all tabs from the current sections rather than keeping stale pages.
            return SectionPagerAdapter.POSITION_NONE;
        }
    }

    private String getSectionTitle(int position) {
        return sections.get(position).getSectionInfo().getName();
    }


    /**
     * Rebuilds the tab data from contentPage, which must be non-null, then shows either the pager
     * or the error frame.
     */
    private void buildSections() {
        if (sections != null) {
            sections.clear();
        }

        if (sectionRows != null) {
            sectionRows.clear();
        }
        // Only panes whose type is "section", ignoring case, and whose section has at least one
        // card become tabs; the pane index i, not the tab index, goes to HeaderItemWithControls.
        // For page data [banner, section with 3 cards, section with 0 cards] one tab results,
        // built from pane 1.
        for (int i = 0; i < contentPage.getPageData().size(); i++) {
            if (contentPage.getPageData().get(i).getPaneType().equalsIgnoreCase("section")) {
                if (contentPage.getPageData().get(i).getSection().getSectionData().getCards().size() > 0) {
                    Section.SectionInfo sectionInfo = (contentPage.getPageData().get(i)).getSection().getSectionInfo();
                    sections.add(contentPage.getPageData().get(i).getSection());
                    HeaderItemWithControls headerItemWithControls = new HeaderItemWithControls(i, sectionInfo.getName(), "", sectionInfo.getDataType()
                            , contentPage.getPageData().get(i).getSection().getSectionControls());
                    ListHeaderItem gridListHeaderitem = new ListHeaderItem(contentPage.getPageData().get(i).getPaneType(), headerItemWithControls, contentPage.getPageData().get(i).getSection().getSectionData().getCards());
                    sectionRows.add(gridListHeaderitem);
                } else if(contentPage.getPageData().get(i).getSection().getSectionData().getHasMoreData()){

                }
            }
        }
        if (sections != null && sections.size() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            errorFrame.setVisibility(View.GONE);
            // The adapter is created once and reused; setAdapter runs on every rebuild so the
            // pager reloads its pages.
            if (pagerAdapter == null) {
                pagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
            }
            viewPager.setAdapter(pagerAdapter);
        } else {
            // With no usable sections, an error fragment fills errorframe through the child
            // fragment manager.
            errorFrame.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            Fragment fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString(BundleKeys.ERROR_MESSAGE, getString(R.string.no_suggestions));
            fragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().replace(R.id.errorframe, fragment).commitAllowingStateLoss();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created with a bundle.
        Bundle bundle = getArguments();
        if( bundle.getString(BundleKeys.PAGE_URL) != null ) {
            pageUrl = bundle.getString(BundleKeys.PAGE_URL);
        }
        if( bundle.getString(BundleKeys.SHOW_ID) != null ) {
            bundle.getString(BundleKeys.SHOW_ID);
        }
        try {
            // A page id is used only when non-blank and present in the application string cache,
            // where the page is held as Gson JSON; otherwise the parcelable page is used. Any
            // failure while reading leaves contentPage null, and then nothing is built.
            if (bundle.getString(BundleKeys.CONTENT_PAGE_ID) != null && bundle.getString(
                    BundleKeys.CONTENT_PAGE_ID).trim().length() > 0 && OTTApplication.getInstance().getStringCache() != null
                    && OTTApplication.getInstance().getStringCache().containsKey(bundle.getString(BundleKeys.CONTENT_PAGE_ID))) {
                contentPage = new Gson().fromJson(OTTApplication.getInstance().getStringCache().get(bundle.getString(BundleKeys.CONTENT_PAGE_ID)), ContentPage.class);
            } else if (bundle.getParcelable(BundleKeys.CONTENT_PAGE) != null) {
                contentPage = bundle.getParcelable(BundleKeys.CONTENT_PAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentPage = null;
        }
        if (contentPage != null) {
            Bundle args = new Bundle();
            try {
                // From API 24 the page is serialized to JSON and stored in the string cache under
                // a new random UUID, and only that key goes to the header fragment. Below that
                // level, or if serializing throws, the page itself is passed as a parcelable. Each
                // call adds a new cache entry.
                if (contentPage != null && contentPage instanceof ContentPage
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final String contentPageStr = new Gson().toJson(contentPage);
                    final String uuid = UUID.randomUUID().toString();
                    OTTApplication.getInstance().getStringCache().put(uuid, contentPageStr);
                    args.putString(BundleKeys.CONTENT_PAGE_ID, uuid);
                } else {
                    args.putParcelable(BundleKeys.CONTENT_PAGE, contentPage);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                args.putParcelable(BundleKeys.CONTENT_PAGE, contentPage);
            }
            if (detailsFragment != null) {
                detailsFragment.setArguments(args);
            }
            // The header fragment is attached only while an activity is present, but buildSections
            // runs either way.
            if (getActivity() != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.unify_series_details, detailsFragment).commitAllowingStateLoss();
            }
            buildSections();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_unify_show_details, container, false);

        // sections and detailsFragment are created here because onActivityCreated and
        // buildSections use them; a recreated view gets a fresh header fragment.
        sections = new ArrayList<>();
        AppBarLayout appBar = rootView.findViewById(R.id.appBarContainer);
        CollapsingToolbarLayout appBarLayout = rootView.findViewById(R.id.collapsingtoolbarlayout);
        viewPager = rootView.findViewById(R.id.series_episodes_pager);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        progressBar = rootView.findViewById(R.id.progressBar);
        errorFrame = rootView.findViewById(R.id.errorframe);
        FrameLayout unifySeriesDetails = rootView.findViewById(R.id.unify_series_details);
        detailsFragment = new UnifyDetailsFragment();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view clears the series-expanded and fullscreen flags that onResume and
        // showProgress set on MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSeriesExpanded(false);
            ((MainActivity) getActivity()).setFullscreen(false);
        }
    }

    @Override
    public void onResume() {
        // The cast here is unchecked, so the host must be a MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setSeriesExpanded(true);
    }

    /**
     * The progress bar and the activity's fullscreen mode follow the same flag, so
     * showProgress(true) also requests fullscreen.
     */
    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setFullscreen(show);
        }
    }


    public void loadContent(String url, boolean isContentScreen, boolean isReload) {
        // Loading happens only if url matches pageUrl ignoring case, or for a content screen or a
        // reload. For example, with pageUrl "a", url "b" and both flags false, nothing is
        // requested.
        if (pageUrl.equalsIgnoreCase(url) || isContentScreen || isReload) {
            showProgress(true);
            OttSdk.getInstance().getConfigManager().loadContentPageById(pageUrl, new ContentService.ContentCallback<ContentPage>() {
                @Override
                public void onSuccess(ContentPage data) {
                    // The new page replaces the old one, but tabs are rebuilt only while an
                    // activity is attached; the spinner is hidden after both success and error.
                    contentPage = data;
                    if (getActivity() != null)
                        buildSections();
                    showProgress(false);
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    showProgress(false);
                }
            });
        }
    }
}
