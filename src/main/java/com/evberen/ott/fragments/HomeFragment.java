/*
 * Shows one server-defined page and lets the user move through it. The page's type picks the
 * layout: a List page becomes a paged card grid with up to three filter buttons, and a Content or
 * Details page becomes stacked rows with an optional banner row on top. Loading starts in
 * onActivityCreated through initSdkAndLoad. That either renders a page passed in the arguments or
 * fetches pagePath. Sections that arrive without cards are fetched later: pending ones in batches
 * of three as the list scrolls, delayed ones together once a timer fires. The rows, filteredRows,
 * cards, pendingSections, delayedSections, nextSectionIndex, lastIndex and hasMoreData fields hold
 * the paging state, and every reset path clears them before reloading.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.controllers.RowController;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.enums.PosterType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.EpgInteractions;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.poster.ContentRowModel;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.EndlessScrollListener;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.MenuCodes;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ott.views.Carousel;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService.ContentCallback;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Filter;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.Target;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives card, header, image and view callbacks from the row and grid controllers it creates
 * with itself as listener, and turns them into navigation, analytics, carousel updates or removal
 * of a card.
 */
public class HomeFragment extends RowFragment implements CardClickCallbacks, EpgInteractions {
    /**
     * Page size passed to every loadFilteredSections call that asks for more cards or another
     * batch of sections; it is set once in the static block below.
     */
    private static final Integer limit;
    /**
     * Last value given to setUserVisibleHint; onResume and onItemViewClick only restart the
     * carousel timer while it is true.
     */
    boolean userVisible;
    /**
     * Replaced every time a controller is bound. The old instance is always removed from
     * recyclerView first, so only one listener calls onLoadMore.
     */
    EndlessScrollListener scrollListener;
    private final String tag = HomeFragment.class.getSimpleName();
    /**
     * Shared with each RowController so nested rows can reuse views, and cleared whenever the
     * adapter is swapped so grid and row layouts do not mix view holders.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Becomes true the first time the fragment turns visible and its data has been re-posted;
     * onDestroyView sets it back to false so the next visible view repeats that step.
     */
    boolean dataLoaded = false;
    /**
     * Grid paging flag. The grid scroll listener sets it false before each request, so scroll
     * events that come while the request is running make no second request. A reply sets it from
     * the server and an error sets it back to true.
     */
    private boolean hasMoreData = true;
    /**
     * Every row built for a Content or Details page, in the order built. A banner row, when
     * present, is at index 0.
     */
    List<ListHeaderItem> rows = new ArrayList<>();
    /**
     * Stays empty until the first card removal copies rows into it. While it is non-empty it is
     * the list shown, and batches loaded later are appended to it as well as to rows.
     */
    List<ListHeaderItem> filteredRows = new ArrayList<>();
    RowController rowController;
    /**
     * Page id sent to loadContentPageById. It is replaced by the menuItemCode argument or by
     * changePath, and the value "search" makes loadPage do nothing.
     */
    public String pagePath = "home";
    /**
     * Path of the last fetched List page, used with listSectionCode and lastIndex when the grid
     * asks for more cards.
     */
    private String listPath = "";
    private String listSectionCode = "";
    /**
     * Server paging cursor for the grid. It is -1 before the first page, is then copied from each
     * reply, and refreshPage resets it.
     */
    private int lastIndex = -1;
    /**
     * Position of this page in the main menu, or -1 when none was passed. Every check of
     * menus.get(selectedTabIndex) first tests that it is above -1.
     */
    private int selectedTabIndex = -1;
    private String pageTitle = "Home";
    private OttSdk sdk;
    private ContentPage contentPage;
    private List<PageData> pageData;
    private List<Banner> banners;
    private List<Filter> filters;
    private Card selectedCard;
    /**
     * How many pending sections are requested per scroll-triggered batch.
     */
    private int sectionBatchSize = 3;
    /**
     * Index into pendingSections of the next section to request. It grows by the whole batch bound
     * on each call, even past the end of the list.
     */
    private int nextSectionIndex = 0;
    /**
     * Cards of the grid, held by the current gridController. Later pages are appended to this same
     * list, and loadFilteredSections replaces it.
     */
    private List<Card> cards = new ArrayList<>();
    /**
     * Index of the filter button that opened the dialog: 0, 1 or 2 from the click listeners. It
     * indexes filters in showFilterDialog and loadFilteredSections and picks the subtitle in
     * setButtonLabel, where -1 clears all three.
     */
    private int selectedButton = -1;
    /**
     * True once a filter has been applied through onFiltersApplied; onActivityCreated sets it back to
     * false.
     */
    public boolean retryUsesSections = false;
    /**
     * Value of the navFrom argument. Any value other than "home" makes onActivityCreated and
     * onResume set the title and bottom layout differently.
     */
    private String requestedScreen = "home";
    /**
     * Sections that came with no cards, with more data to fetch and with no request delay;
     * loadNextSectionBatch requests them a batch at a time.
     */
    private List<Section> pendingSections = new ArrayList<>();
    /**
     * Sections that came with no cards, with more data to fetch and with a positive request delay;
     * loadDelayedSections requests all of them at once after the longest delay.
     */
    private List<Section> delayedSections = new ArrayList<>();
    private PageType pageType;
    private GridController gridController;
    /**
     * Single handler for delayedLoader and carouselRunnable, so onPause, onDestroyView and the
     * visibility callbacks can cancel both by reference.
     */
    final Handler handler = new Handler();
    /**
     * From the navFromPath argument; sent as the event name when a card selection is tracked.
     */
    private String analyticsScreen = "";

    /**
     * Refreshed from the SDK's init service in isAccessAllowed and read by every menu-code check
     * in this class.
     */
    List<Menu> menus = new ArrayList<>();

    //only live will have this
    private int liveRowIndex;
    /**
     * Last Carousel view reported through onItemViewClick; carouselRunnable advances it on each
     * tick.
     */
    private Carousel carousel;

    static {
        limit = 10;
    }

    /**
     * Posted by scheduleDelayedLoad and removed in onDestroyView. It fetches every delayed section
     * in one append request.
     */
    private final Runnable delayedLoader = new Runnable() {
        @Override
        public void run() {
            loadDelayedSections(true);
        }
    };

    private final Comparator<Section> sectionComparator = (s1, s2) ->
            (s1.getSectionData().getSection())
                    .compareTo(s2.getSectionData().getSection());

    /**
     * Used only as the screen type in analytics events; any host other than MainActivity gives
     * NONE.
     */
    private ScreenType getScreenType() {
        if (getActivity() != null && (getActivity() instanceof MainActivity))
            return ((MainActivity) getActivity()).getCurrentScreenType();
        return ScreenType.NONE;
    }

    /**
     * Blocks loading for a signed-out user on the favourites or library tab. It shows a sign-in
     * message with a retry and returns false, and renderContent and loadPage then stop. The check
     * runs only when a tab index was passed, the tab bar is visible and the index fits the menu
     * list; in every other case it returns true.
     */
    private boolean isAccessAllowed() {
        if (selectedTabIndex > -1 && ((MainActivity) getActivity()).isTabBarVisible()) {
            // The menu list is read again here, so the index checks below and those in later
            // methods use the current list.
            menus = OttSdk.getInstance().getInitService().getMenus();
            if (menus != null && menus.size() > 0 && selectedTabIndex < menus.size()) {
                if (OttSdk.getInstance().getSessionStore().getUser() == null) {
                    //user not logged in and favourites selected
                    if (menus.get(selectedTabIndex).getCode().equalsIgnoreCase("favourites")) {
                        // Example: tab 2 has code "favourites" and no user is in the session, so
                        // this message shows and the caller returns without requesting anything.
                        showItemsIndexed(true, getActivity().getResources().getString(R.string.favourites_signin_toview), "", 50, retryListener);
                        return false;
                    } else if (menus.get(selectedTabIndex).getCode().equalsIgnoreCase("my_library")
                            || menus.get(selectedTabIndex).getCode().equalsIgnoreCase("mylibrary")) {
                        showItemsIndexed(true, getActivity().getResources().getString(R.string.mylibrary_signin_toview), "", 50, retryListener);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Retry repeats the request that last failed: the filtered grid once a filter has been
     * applied, otherwise a full non-append page load.
     */
    RetryListener retryListener = new RetryListener() {
        @Override
        public void onRetry() {
            // Content and progress are shown again first because the error view is showing when
            // retry is tapped.
            setContentVisible(true);
            setProgressVisible(true);
            if (retryUsesSections) {
                loadFilteredSections();
            } else {
                initSdkAndLoad(false);
            }
        }
    };

    /**
     * A pull to refresh runs the same full reset as refreshPage.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshPage();
        }
    };
    private Bundle args;
    private Context appContext;
    private AppSettings appSettings;

    /**
     * Resets every paging cursor and list, then starts a non-append load. A page passed in the
     * arguments is rendered again rather than fetched, because initSdkAndLoad renders contentPage
     * whenever it is set.
     */
    void refreshPage() {
        // The swipe spinner stands for progress here, so the progress view is hidden after the
        // load starts; finishLoading stops the spinner on success.
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);
        // The grid restarts at its first page and the section batches restart at their first
        // section.
        hasMoreData = true;
        lastIndex = -1;
        nextSectionIndex = 0;
        setContentVisible(true);
        if (pendingSections != null)
            pendingSections.clear();
        if (delayedSections != null)
            delayedSections.clear();
        if (rows != null)
            rows.clear();
        if (filteredRows != null)
            filteredRows.clear();
        if (recycledViewPool != null)
            recycledViewPool.clear();
        // The scroll listener keeps its own paging count, which must restart with the cleared
        // lists.
        if (scrollListener != null)
            scrollListener.resetState();
        initSdkAndLoad(false);
        setProgressVisible(false);

    }

    /**
     * Puts the page's banners in front of every other row, with header index -1 and the banner
     * code and type. It runs before buildRows, so the section rows follow it and a live row's
     * index is shifted by one. The banners list must be non-null; an empty list or a detached
     * fragment adds nothing.
     */
    private void addBannerRow() {
        if (banners.size() > 0 && isAdded()) {
            //add banner row on top
            Logger2.log(tag, "Banner List :" + rows.toString());
            HeaderItemWithControls headerItem = new HeaderItemWithControls(-1, "banner", BundleKeys.bannerHeaderCode, PosterType.BANNER.getValue(), null);
            ListHeaderItem listHeaderItem = new ListHeaderItem(headerItem, banners);
            rows.add(0, listHeaderItem);
            // The flag is true only while pending sections remain to be fetched.
            rowController.setData(rows, pendingSections.size() > 0);
        }
    }

    /**
     * Renders a page handed over in the arguments instead of fetching it, with the same branches
     * as loadPage's reply handler. List pages rendered here do not set hasMoreData, listPath,
     * listSectionCode or lastIndex, so later grid pages use whatever those fields already hold.
     * Content and Details errors here show no plan-based messages.
     */
    private void renderContent() {
        // isAccessAllowed has already shown the sign-in message, so nothing else is done.
        if (!isAccessAllowed())
            return;
        if (contentPage != null) {
            pageData = contentPage.getPageData();
            banners = contentPage.getBanners();
            filters = contentPage.getFilters();
            updateFilterButtons();
            // Only List, Content and Details change the view; any other page type falls through to
            // default and leaves the screen as it was.
            pageType = PageType.getType(contentPage.getPageInfo().getPageType());
            switch (pageType) {
                case List:
                    // An error page on the recordings tab goes through checkActivePackages, and
                    // any other tab shows the server's message and description. Neither gets a
                    // retry listener.
                    if (contentPage.getError() != null) {
                        if (selectedTabIndex > -1 && menus != null && selectedTabIndex < menus.size() && menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings)) { //recordings
                            checkActivePackages(true, contentPage.getError().getMessage(), contentPage.getError().getDetails().getDescription(), null);
                        } else
                            showError(true, contentPage.getError().getMessage(), contentPage.getError().getDetails().getDescription(), null);
                        return;
                    }

                    // The old adapter is detached and the pool cleared before the grid controller
                    // takes over, so row view holders are not reused in the grid.
                    recyclerView.setAdapter(null);
                    if (filters != null && filters.size() > 0) {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                    recycledViewPool.clear();
                    gridController = new GridController(this);
                    gridController.setFilterDuplicates(false);
                    // The grid's cards always come from the first page-data entry's section.
                    cards = pageData.get(0).getSection().getSectionData().getCards();
                    if (cards != null && cards.size() >= 1) { //avoid null pointer issues if size is 0
                        // Example: 10 cards are set with the flag true. If the adapter then holds
                        // 11 models, the check below sets them again with false.
                        gridController.setData(cards, BundleKeys.gridDisplayMode, true);

                        finishLoading();

                        if (cards != null && cards.size() + 1 == gridController.getAdapter().getCopyOfModels().size()) {
                            gridController.setData(cards, BundleKeys.gridDisplayMode, false);
                        }
                        // The first card is bound to the header area above the grid.
                        if (cards.size() > 0) {
                            bindCard(cards.get(0));
                        }

                        // Removing first keeps exactly one listener; the new one is created in its
                        // not-loading state so the first scroll to the end can page.
                        recyclerView.removeOnScrollListener(scrollListener);
                        scrollListener = createScrollListener(true);
                        scrollListener.setLoading(false);
                        recyclerView.addOnScrollListener(scrollListener);
                        bindGridController(gridController);
                    } else {
                        // An empty grid on the "my_library" tab gets a retry listener through
                        // checkActivePackages; other tabs show a plain no-content error.
                        if (selectedTabIndex > -1 && menus != null && menus.size() > 0 && menus.get(selectedTabIndex).getCode().equalsIgnoreCase("my_library")) {
                            checkActivePackages(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), retryListener);
                        } else
                            showError(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), null);
                    }
                    return;

                case Content:
                case Details:
                    if (contentPage.getError() != null) {
                        if (selectedTabIndex > -1 && menus != null && selectedTabIndex < menus.size() && menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings)) { //recordings
                            checkActivePackages(true, contentPage.getError().getMessage(), contentPage.getError().getDetails().getDescription(), null);
                        } else
                            showError(true, contentPage.getError().getMessage(), contentPage.getError().getDetails().getDescription(), null);
                        return;
                    }

                    recyclerView.setAdapter(null);
                    // Row pages have no filter buttons.
                    menuLayout.setVisibility(View.GONE);
                    // Rows are de-duplicated, unlike grid cards, and share recycledViewPool.
                    rowController = new RowController(this, recycledViewPool, BundleKeys.intZeroAlt);
                    rowController.setFilterDuplicates(true);
                    // Details pages use toolbar mode 0 with false. A Content page uses mode 1 with
                    // true only when the back stack is empty and mode 0 with false otherwise.
                    if (pageType == PageType.Details) {
                        if (getActivity() != null && (getActivity() instanceof MainActivity))
                            ((MainActivity) getActivity()).setToolbarMode(0, false);
                    } else {
                        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                            int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                            ((MainActivity) getActivity()).setToolbarMode(backStackCount < 1 ? 1 : 0, backStackCount < 1);
                        }
                    }
                    // The banner goes in first so section and content rows are appended after it.
                    // buildRows also fills pendingSections and delayedSections and may schedule
                    // the delayed load.
                    addBannerRow();
                    buildRows();

                    Logger2.log(tag, "listrows size2 = " + rows.size());
                    // No rows means every section was empty and no content pane or banner applied,
                    // so the empty message is shown instead of a blank list.
                    if (rows == null || rows.size() < 1) {
                        if (selectedTabIndex > -1 && menus != null && menus.size() > 0 && menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings)) {
                            checkActivePackages(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), retryListener);
                        } else
                            showError(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), null);

                    } else {
                        // Rows are first set with the flag true; the check below decides whether
                        // to set them again with false.
                        rowController.setData(rows, true);

                        finishLoading();
                        Logger2.log(tag, "copyofmodels size2 = " + rowController.getAdapter().getCopyOfModels().size());
                        //if section data arrived before the page models were rendered
                        if (rows != null && rows.size() + 1 == rowController.getAdapter().getCopyOfModels().size() && pendingSections.size() < 1) {
                            Logger2.log(tag, "copyofmodels size3 = " + rowController.getAdapter().getCopyOfModels().size());
                            rowController.setData(rows, false);
                        }
                        recyclerView.removeOnScrollListener(scrollListener);
                        // This listener calls initSdkAndLoad(true), which reaches
                        // loadNextSectionBatch through loadPage.
                        scrollListener = createScrollListener(false);
                        scrollListener.setLoading(false);
                        recyclerView.addOnScrollListener(scrollListener);
                        bindRowController(rowController);
                    }
                    break;
                default:
                    break;
            }
            // The switch has already returned or rendered, so nothing follows this check.
            if (pageData == null) return;
        }
    }

    /**
     * Called after each successful render, to show the content, hide the progress view and stop
     * the pull-to-refresh spinner.
     */
    private void finishLoading() {
        setContentVisible(true);
        setProgressVisible(false);
        swipeRefresh.setRefreshing(false);
    }

    @NonNull
    private EndlessScrollListener createScrollListener(boolean isGrid) {
        if (!isGrid)
            return new EndlessScrollListener((LinearLayoutManager) (layoutManager)) {
                @Override
                public void onLoadMore(int page, RecyclerView view) {
                    initSdkAndLoad(true);
                }
            };
        else {
            return new EndlessScrollListener((GridLayoutManager) (layoutManager)) {
                @Override
                public void onLoadMore(int page, RecyclerView view) {
                    if (hasMoreData) {
                        // Cleared before the request so onLoadMore calls during the request take
                        // the else branch. The reply or the error sets it again.
                        hasMoreData = false;
                        loadNextGridPage(true);
                    } else {
                        // With no more data it only calls setLoading(true) and sends no request.
                        if (scrollListener != null)
                            scrollListener.setLoading(true);
                    }
                }
            };
        }
    }

    /**
     * Shows one filter button per filter, up to three, with each title and an apply-text subtitle.
     * Example: filters "Sort" and "Genre" show the sort and category containers. filter2Title
     * becomes "Genre" and filter2SubTitle becomes the apply string, a space and "Genre". No
     * filters hide the whole menu.
     */
    private void updateFilterButtons() {
        // A null list hides the menu before the size switch is reached.
        if (filters == null || filters.size() < 0) {
            menuLayout.setVisibility(View.GONE);
            return;
        }
        switch (filters.size()) {
            case 0:
                menuLayout.setVisibility(View.GONE);
                break;
            case 1:
                //Single filter
                menuLayout.setVisibility(View.VISIBLE);
                sortMenuContainer.setVisibility(View.VISIBLE);
                categoryMenuContainer.setVisibility(View.GONE);
                genreMenuContainer.setVisibility(View.GONE);

                // The subtitle is the localised apply string joined to the title by one space;
                // setButtonLabel later overwrites it with the chosen filter text.
                filter1Title.setText(filters.get(0).getTitle());
                filter1SubTitle.setText(getString(R.string.apply) + " " + filters.get(0).getTitle());
                break;
            case 2:
                menuLayout.setVisibility(View.VISIBLE);
                sortMenuContainer.setVisibility(View.VISIBLE);
                categoryMenuContainer.setVisibility(View.VISIBLE);
                genreMenuContainer.setVisibility(View.GONE);

                filter1Title.setText(filters.get(0).getTitle());
                filter1SubTitle.setText(getString(R.string.apply) + " " + filters.get(0).getTitle());
                filter2Title.setText(filters.get(1).getTitle());
                filter2SubTitle.setText(getString(R.string.apply) + " " + filters.get(1).getTitle());
                break;

            case 3:
                //show menu of 3 children
                menuLayout.setVisibility(View.VISIBLE);
                sortMenuContainer.setVisibility(View.VISIBLE);
                categoryMenuContainer.setVisibility(View.VISIBLE);
                genreMenuContainer.setVisibility(View.VISIBLE);

                filter1Title.setText(filters.get(0).getTitle());
                filter1SubTitle.setText(getString(R.string.apply) + " " + filters.get(0).getTitle());
                filter2Title.setText(filters.get(1).getTitle());
                filter2SubTitle.setText(getString(R.string.apply) + " " + filters.get(1).getTitle());
                filter3Title.setText(filters.get(2).getTitle());
                filter3SubTitle.setText(getString(R.string.apply) + " " + filters.get(2).getTitle());
                break;

            // Filters after the third get no button; only the first three titles are shown.
            default:
                //3 children and more
                menuLayout.setVisibility(View.VISIBLE);
                sortMenuContainer.setVisibility(View.VISIBLE);
                categoryMenuContainer.setVisibility(View.VISIBLE);
                genreMenuContainer.setVisibility(View.VISIBLE);

                filter1Title.setText(filters.get(0).getTitle());
                filter1SubTitle.setText(getString(R.string.apply) + " " + filters.get(0).getTitle());
                filter2Title.setText(filters.get(1).getTitle());
                filter2SubTitle.setText(getString(R.string.apply) + " " + filters.get(1).getTitle());
                filter3Title.setText(filters.get(2).getTitle());
                filter3SubTitle.setText(getString(R.string.apply) + " " + filters.get(2).getTitle());
                break;
        }
    }

    /**
     * Initialises the SDK first when no instance exists and then continues with the same branch. A
     * failed initialisation shows the error with a retry. A page from the
     * arguments is rendered rather than fetched unless this is an append.
     */
    private void initSdkAndLoad(boolean append) {
        // With no SDK instance, initialisation runs first, and its success callback makes the same
        // render-or-fetch choice as the else branch.
        if (OttSdk.instance == null) {
            OttSdk.initWithCallback(appContext, Device.MOBILE, AppUtils.getBuildType(), new OttSdk.ProgressCallback<String>() {
                @Override
                public void onSuccess(String aVoid) {
                    sdk = OttSdk.getInstance();
                    if (contentPage != null && !append)
                        renderContent();
                    else
                        loadPage(append);
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    // The error is shown to the user with a retry.
                    Logger2.log(tag, "initSDK failure" + error.getMessage());
                    // The reply may arrive after the fragment has left its activity, so the error
                    // is shown only while one is attached.
                    if (getActivity() != null)
                        showItems(true, error.getMessage(), "", retryListener);
                }

                @Override
                public void onProgress(double progress) {

                }
            });
            // Debug mode is switched on right after initialisation starts, whatever its result.
            OttSdk.setDebugMode(true);
        } else {
            sdk = OttSdk.getInstance();
            if (contentPage != null && !append)
                renderContent();
            else
                loadPage(append);
        }
    }

    /**
     * Asks for the next page of the List page's section, from lastIndex with up to limit cards,
     * and appends the reply to the grid. Only append calls send a request. The filter query goes
     * with it only after a filter has been applied; otherwise the query is null.
     */
    private void loadNextGridPage(final boolean append) {
        if (!append)
            return;
        OttSdk.getInstance().getConfigManager().loadFilteredSections(listPath, listSectionCode, lastIndex, limit, null, retryUsesSections ? buildFilterQuery() : null, new ContentCallback<List<Section.SectionData>>() {
            @Override
            public void onSuccess(List<Section.SectionData> models) {
                // The callback can outlive the view, so a detached fragment ignores the reply.
                if (getActivity() == null)
                    return;
                setProgressVisible(false);
                // An empty reply only hides the progress view. hasMoreData stays false from
                // onLoadMore, so later scrolls send no request.
                if (models == null || models.size() < 1) return;

                // Only the first SectionData of the reply is used. Example: lastIndex 9 and
                // hasMoreData true mean the next scroll asks from index 9.
                lastIndex = models.get(0).getLastIndex();
                // A null flag counts as no more data.
                hasMoreData = Boolean.TRUE.equals(models.get(0).getHasMoreData());
                if (cards != null) {
                    // New cards are appended to the same list the grid controller already holds,
                    // so setData below shows old and new cards together.
                    cards.addAll(models.get(0).getCards());
                }

                if (cards != null && cards.size() >= 1) {
                    // The trailing flag follows hasMoreData, so it is true only while another page
                    // can follow.
                    gridController.setData(cards, BundleKeys.gridDisplayMode, hasMoreData);
                    if (scrollListener != null) {
                        scrollListener.setLoading(true);
                    }
                } else {
                    // Nothing to show after the append: the grid is set with the flag false and
                    // the no-content message appears.
                    gridController.setData(cards, BundleKeys.gridDisplayMode, false);
                    showItems(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), null);
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if (getActivity() == null)
                    return;
                setProgressVisible(false);
                // Lets a later scroll ask for this page again.
                hasMoreData = true;
                if (scrollListener != null)
                    scrollListener.setLoading(false);
                if (!append)
                    showItems(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), null);
            }
        });
    }

    /**
     * Takes up to sectionBatchSize codes starting at nextSectionIndex and joins them as "code,"
     * each. With 7 pending sections, successive calls send "a,b,c,", "d,e,f," and "g,"; the next
     * call builds an empty string and only re-sets the shown rows (filteredRows once a live refresh
     * or a removal has changed them) with false.
     */
    private void loadNextSectionBatch(final boolean append) {  //3 sections at a time.
        String sectionCodeList = "";

        for (int i = 0; i < (pendingSections.size() < sectionBatchSize ? pendingSections.size() : sectionBatchSize); i++) {
            if (nextSectionIndex < pendingSections.size()) {
                sectionCodeList = sectionCodeList.concat(pendingSections.get(nextSectionIndex).getSectionInfo().getCode() + ",");
            }
            nextSectionIndex++;
        }
        if (!sectionCodeList.isEmpty()) {
            loadSectionsBatch(sectionCodeList, append);
        } else if (rowController != null)
            rowController.setData(filteredRows.isEmpty() ? rows : filteredRows, false);
    }

    /**
     * Requests every delayed section in one append call, with the trailing comma removed. Example:
     * delayed codes "x" and "y" give "x,y". With no delayed sections it only sets rows again with
     * false; unlike loadNextSectionBatch, it uses rows even when filteredRows is in use.
     */
    private void loadDelayedSections(final boolean append) {
        String sectionCodeList = "";
        for (int i = 0; i < delayedSections.size(); i++) {
            sectionCodeList = sectionCodeList.concat(delayedSections.get(i).getSectionInfo().getCode() + ",");
        }
        if (!sectionCodeList.isEmpty()) {
            // The length check keeps a lone "," from being cut to an empty string after the
            // emptiness test.
            if (sectionCodeList.endsWith(",") && sectionCodeList.length() > 1) {
                sectionCodeList = sectionCodeList.substring(0, sectionCodeList.length() - 1);
            }
            loadSectionsBatch(sectionCodeList, append);
        } else if (rowController != null)
            rowController.setData(rows, false);
    }

    /**
     * Fetches pagePath by id for a non-append call, and asks for the next pending section batch
     * for an append call. Access checks run first, and the "search" path never loads here. The
     * reply handler matches renderContent and adds the List page's paging fields and the
     * plan-based error messages.
     */
    private void loadPage(final boolean append) {
        if (!isAccessAllowed())
            return;
        if (pagePath.equalsIgnoreCase("search"))
            return;
        // A fresh load drops every row and section list and restarts the batch cursor, so the new
        // page does not mix with the old one.
        if (!append) {
            filteredRows.clear();
            rows.clear();
            filteredRows.clear();
            pendingSections.clear();
            if (delayedSections != null)
                delayedSections.clear();
            nextSectionIndex = 0;
            Logger2.log("Shared path ", "homefrag requestmeta " + pagePath);

            // Without an SDK instance nothing is requested; initSdkAndLoad sets sdk before calling
            // here.
            if (sdk != null) {
                // Progress is turned on only if it is not already showing, so a pull to refresh or
                // a path change does not trigger it twice.
                if (progressBar7 != null && progressBar7.getVisibility() != View.VISIBLE)
                    setProgressVisible(true);

                sdk.getConfigManager().loadContentPageById(pagePath, new ContentCallback<ContentPage>() {
                    @Override
                    public void onSuccess(ContentPage models) {
                        // The reply can arrive after the fragment has left its activity; it is
                        // then dropped.
                        if (getActivity() == null)
                            return;
                        pageData = models.getPageData();
                        banners = models.getBanners();
                        filters = models.getFilters();
                        updateFilterButtons();
                        pageType = PageType.getType(models.getPageInfo().getPageType());
                        switch (pageType) {
                            case List:
                                if (models.getError() != null) {
                                    if (selectedTabIndex > -1 && menus != null && selectedTabIndex < menus.size() && menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings)) { //recordings
                                        //create action button for norecording
                                        checkActivePackages(true, models.getError().getMessage(), models.getError().getDetails().getDescription(), null);
                                    } else
                                        showError(true, models.getError().getMessage(), models.getError().getDetails().getDescription(), null);
                                    return;
                                }

                                recyclerView.setAdapter(null);
                                if (filters != null && filters.size() > 0) {
                                    menuLayout.setVisibility(View.VISIBLE);
                                }
                                recycledViewPool.clear();
                                gridController = new GridController(HomeFragment.this);
                                gridController.setFilterDuplicates(false);
                                // Grid paging state comes from the reply: hasMoreData from the
                                // first entry and listPath from the page info.
                                hasMoreData =  pageData.get(0).getSection().getSectionData().getHasMoreData();
                                cards =  pageData.get(0).getSection().getSectionData().getCards();
                                listPath = models.getPageInfo().getPath();
                                // Cards come from the first entry, while the section code and
                                // cursor come from the first entry whose pane type is "section";
                                // the two agree when the first entry is a section. With no section
                                // entry, lastIndex keeps its old value.
                                int sectionIndex = -1;
                                for (int i = 0; i < models.getPageData().size(); i++)
                                    if (models.getPageData().get(i).getPaneType().equalsIgnoreCase("section")) {
                                        listSectionCode = models.getPageData().get(i).getSection().getSectionInfo().getCode();
                                        sectionIndex = i;
                                        break;
                                    }

                                if (sectionIndex>-1)
                                    lastIndex = models.getPageData().get(sectionIndex).getSection().getSectionData().getLastIndex();

                                if (cards != null && cards.size() >= 1) {
                                    gridController.setData(cards, BundleKeys.gridDisplayMode, true);
                                    finishLoading();
                                    if (cards != null && cards.size() + 1 == gridController.getAdapter().getCopyOfModels().size()) {
                                        gridController.setData(cards, BundleKeys.gridDisplayMode, false);
                                    }
                                    if (cards.size() > 0) {
                                        // The first card is remembered as selected and bound to
                                        // the header above the grid.
                                        selectedCard = cards.get(0); //first card selected
                                        bindCard(selectedCard);
                                    }

                                    recyclerView.removeOnScrollListener(scrollListener);
                                    scrollListener = createScrollListener(true);
                                    scrollListener.setLoading(false);
                                    recyclerView.addOnScrollListener(scrollListener);
                                    bindGridController(gridController);
                                } else {
                                    // An empty grid on the recordings tab shows the no-recordings
                                    // title with no retry; any other tab shows the no-content
                                    // message.
                                    if (menus != null && selectedTabIndex > -1 && selectedTabIndex < menus.size() && menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings)) { //recordings
                                        //create action button for norecordings
                                        checkActivePackages(true, getActivity().getResources().getString(R.string.error_no_recordings_title), getEmptyMessageSubtitle(), null);
                                    } else
                                        showError(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), null);
                                }
                                return;

                            case Content:
                            case Details:
                                // Content and Details errors choose their message in order:
                                // recordings tab, then a stored no-pack user, then a stored basic
                                // user, then the server error. A user flag that is set while its
                                // config text is missing shows nothing and still returns.
                                if (models.getError() != null) {
                                    if (selectedTabIndex > -1 && menus != null && selectedTabIndex < menus.size() && menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings)) { //recordings
                                        //create action button for norecordings
                                        checkActivePackages(true, models.getError().getMessage(), models.getError().getDetails().getDescription(), null);
                                        return;
                                    }
                                    if (PreferenceStore.getInstance(getActivity()) != null && PreferenceStore.getInstance(getActivity()).getBoolean("is_no_pack_user")) {
                                        if (OttSdk.getInstance().getInitService().getConfigs() != null && OttSdk.getInstance().getInitService().getConfigs().getNoPlanMessageDescription() != null) {
                                            checkActivePackages(true, OttSdk.getInstance().getInitService().getConfigs().getNoPlanMessageText(),
                                                    OttSdk.getInstance().getInitService().getConfigs().getNoPlanMessageDescription(), null);
                                        }
                                    } else if (PreferenceStore.getInstance(getActivity()) != null && PreferenceStore.getInstance(getActivity()).getBoolean("is_basic_user")) {
                                        // The basic-plan message needs its description, button
                                        // text and message text all present, though only the
                                        // message and description are passed on.
                                        if (OttSdk.getInstance().getInitService().getConfigs() != null
                                                && OttSdk.getInstance().getInitService().getConfigs().getBasicPlanMessageDescription() != null
                                                && OttSdk.getInstance().getInitService().getConfigs().getBasicPlanButtonText() != null
                                                && OttSdk.getInstance().getInitService().getConfigs().getBasicPlanMessageText() != null) {
                                            checkActivePackages(true, OttSdk.getInstance().getInitService().getConfigs().getBasicPlanMessageText(),
                                                    OttSdk.getInstance().getInitService().getConfigs().getBasicPlanMessageDescription(), null);
                                        }
                                    } else
                                        showError(true, models.getError().getMessage(), models.getError().getDetails().getDescription(), null);
                                    return;
                                }

                                recyclerView.setAdapter(null);
                                menuLayout.setVisibility(View.GONE);
                                rowController = new RowController(HomeFragment.this, recycledViewPool, BundleKeys.intZeroAlt);
                                rowController.setFilterDuplicates(true);
                                if (pageType == PageType.Details) {
                                    if (getActivity() != null && (getActivity() instanceof MainActivity))
                                        ((MainActivity) getActivity()).setToolbarMode(0, false);
                                } else {
                                    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                                        // If the back stack cannot be read, the toolbar falls back
                                        // to the same mode as an empty back stack.
                                        try {
                                            int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                                            ((MainActivity) getActivity()).setToolbarMode(backStackCount < 1 ? 1 : 0, backStackCount < 1);
                                        } catch (Exception e) {
                                            ((MainActivity) getActivity()).setToolbarMode(1, true);
                                        }
                                    }
                                }
                                // Same order as renderContent: banner first, then the sections and
                                // content panes in page order.
                                addBannerRow();
                                buildRows();

                                Logger2.log(tag, "listrows size2 = " + rows.size());
                                // Empty rows on the recordings tab show the no-recordings title
                                // with no retry, which differs from renderContent.
                                if (rows == null || rows.size() < 1) {
                                    if (selectedTabIndex > -1 && menus != null && selectedTabIndex < menus.size() && menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings)) {
                                        checkActivePackages(true, getActivity().getResources().getString(R.string.error_no_recordings_title), getEmptyMessageSubtitle(), null);
                                    } else
                                        showError(true, getActivity().getResources().getString(R.string.nocontent), getEmptyMessageSubtitle(), null);
                                    return;
                                } else {
                                    rowController.setData(rows, true);

                                    finishLoading();
                                    Logger2.log(tag, "copyofmodels size2 = " + rowController.getAdapter().getCopyOfModels().size());
                                    //if section data arrived before the page models were rendered
                                    if (rows != null && rows.size() + 1 == rowController.getAdapter().getCopyOfModels().size() && pendingSections.size() < 1) {
                                        Logger2.log(tag, "copyofmodels size3 = " + rowController.getAdapter().getCopyOfModels().size());
                                        rowController.setData(rows, false);
                                    }
                                    recyclerView.removeOnScrollListener(scrollListener);
                                    // The new listener is attached for scroll-driven section
                                    // batches.
                                    scrollListener = createScrollListener(false);
                                    recyclerView.addOnScrollListener(scrollListener);
                                    bindRowController(rowController);
                                }
                                break;

                            default:
                                break;
                        }
                        // The static flag on MainActivity is set once any page reply reaches a
                        // MainActivity, whatever the page type.
                        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                            if (!MainActivity.needPackageOpenHandled) {
                                MainActivity.needPackageOpenHandled = true;
                            }
                        }
                        if (pageData == null) return;
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() == null)
                            return;
                        showItems(true, error.getMessage(), "", retryListener);
                        Logger2.log(tag, "requestSectionMetaData failure" + error.getMessage());
                    }
                });
                // Half a second after each fresh request, whatever its result, a path stored in
                // OTTApplication.sessionKey is opened and then cleared so it is used only once.
                // Example: "/movies/abc" is opened as "movies/abc".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!OTTApplication.sessionKey.isEmpty()) {
                            Logger2.log("Shared path ", "homefrag" + OTTApplication.sessionKey);
                            FragmentNavigator.navigateToPath(getActivity(), OTTApplication.sessionKey.startsWith("/") ? OTTApplication.sessionKey.substring(1) : OTTApplication.sessionKey);
                            OTTApplication.sessionKey = "";
                        }
                    }
                }, 500);
            }
        } else
            loadNextSectionBatch(append);
    }

    /**
     * Turns pageData into rows in page order. A section pane with cards becomes a row. An empty
     * section with more data goes to delayedSections when its request delay is positive and to
     * pendingSections otherwise. Content panes become rows except on Details pages. One timer is
     * set for the longest delay, and it loads every delayed section together. Example: delays 2000
     * and 5000 give one post after 5000.
     */
    private void buildRows() {
        //build model
        Long longestDelay = 0L;
        // Row headers get the pane index i, not the row count, so skipped panes leave gaps in
        // those indexes.
        for (int i = 0; i < pageData.size(); i++) {
            if (pageData.get(i).getPaneType().equalsIgnoreCase("section")) {
                if (pageData.get(i).getSection().getSectionData().getCards().size() > 0) {
                    Section.SectionInfo sectionInfo = pageData.get(i).getSection().getSectionInfo();
                    // For a "live" subtype, liveRowIndex below becomes the pane index, plus 1 when
                    // banners exist. Example: live pane 2 with a banner row gives 3.
                    Section.SectionControls sectionControls = pageData.get(i).getSection().getSectionControls();
                    //track the live row index
                    if (sectionInfo.getDataSubType().equalsIgnoreCase("live"))
                        liveRowIndex = (banners != null && banners.size() >= 1) ? i + 1 : i;

                    // Only Details pages drop sections of data type "button". Example: a button
                    // section on a Content page still becomes a row.
                    if (pageType == null || pageType != PageType.Details || !sectionInfo.getDataType().equalsIgnoreCase("button")) {
                        HeaderItemWithControls headerItem = new HeaderItemWithControls(i, sectionInfo.getName(), sectionInfo.getCode(), sectionInfo.getDataType(), sectionControls);
                        ListHeaderItem listHeaderItem = new ListHeaderItem(pageData.get(i).getPaneType(), headerItem, pageData.get(i).getSection().getSectionData().getCards());
                        Logger2.log("HomeFragment", "CreateListrows : " + sectionInfo.getName());
                        if (rows != null) {
                            // Both branches append, so rows always follow page order.
                            if (pageType != null && pageType == PageType.Details)
                                rows.add(listHeaderItem);
                            else
                                rows.add(listHeaderItem);
                        }
                    }
                } else { //section with 0 cards
                    // An empty section that reports no more data is dropped; it never becomes a
                    // row or a pending entry.
                    if (pageData.get(i).getSection().getSectionData().getHasMoreData()) {
                        if (pageData.get(i).getSection().getSectionData().getDataRequestDelay() > 0) {
                            delayedSections.add(pageData.get(i).getSection());
                            // Keeps the largest delay seen: the first positive delay is taken as
                            // it is, and a later one replaces it only if it is larger.
                            if (longestDelay == 0) longestDelay = pageData.get(i).getSection().getSectionData().getDataRequestDelay();
                            else if (longestDelay < pageData.get(i).getSection().getSectionData().getDataRequestDelay()) longestDelay = pageData.get(i).getSection().getSectionData().getDataRequestDelay();
                        } else
                            pendingSections.add(pageData.get(i).getSection());
                    }
                }
            } else if (pageData.get(i).getPaneType().equalsIgnoreCase("content")) {
                // Content panes use the title, background image and description as their header
                // and the pane's data rows as items; Details pages leave them out.
                if (pageType == null || pageType != PageType.Details) {
                    HeaderItemWithControls headerItem = new HeaderItemWithControls(i,
                            pageData.get(i).getContent().getTitle(),
                            pageData.get(i).getContent().getBackgroundImage(),
                            pageData.get(i).getContent().getDescription(), null);
                    ListHeaderItem listHeaderItem = new ListHeaderItem(pageData.get(i).getPaneType(), headerItem, pageData.get(i).getContent().getDataRows());
                    rows.add(listHeaderItem);
                }
            }
        }
        // No timer is set when no section had a positive delay.
        if (longestDelay>0)
            scheduleDelayedLoad(longestDelay);
    }

    /**
     * Picks the subtitle for an empty page from the tab's code. No tab, an index past the menu
     * list or any other code gives "". Only "my_library" is matched here, not "mylibrary".
     */
    private String getEmptyMessageSubtitle() {
        if (menus == null || selectedTabIndex < 0)
            return "";
        if (selectedTabIndex >= menus.size()) return "";
        if (menus.get(selectedTabIndex).getCode().equalsIgnoreCase("favourites"))
            return getActivity().getResources().getString(R.string.error_favourites_subtitle);
        else if (menus.get(selectedTabIndex).getCode().equalsIgnoreCase("my_library"))
            return getActivity().getResources().getString(R.string.error_mylibrary_subtitle);
        else if (menus.get(selectedTabIndex).getCode().equalsIgnoreCase(MenuCodes.recordings))
            return getActivity().getResources().getString(R.string.error_norecordings_subtitle);
        return "";
    }

    /**
     * Puts the current adapter back on recyclerView, preferring the row controller over the grid
     * controller. It scrolls back to the first fully visible position after one second. The
     * position is read before the swap, which removes and recycles the existing views. Any
     * exception, such as a layout manager of another type, is only printed.
     */
    public void openPackages() {
        try {
            if (rowController != null) {
                final int position = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition();
                recyclerView.swapAdapter(rowController.getAdapter(), true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getLayoutManager().scrollToPosition(position);
                    }
                }, 1000);
            } else if (gridController != null) {
                final int position = ((GridLayoutManager) (recyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition();
                recyclerView.swapAdapter(gridController.getAdapter(), true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getLayoutManager().scrollToPosition(position);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = getActivity();
        args = getArguments();
        if (args != null) {
            // A missing title becomes "" rather than keeping the default "Home".
            pageTitle = args.containsKey(BundleKeys.screenTitle) ? args.getString(BundleKeys.screenTitle) : "";
            if (args.containsKey(BundleKeys.menuItemCode)) {
                pagePath = args.getString(BundleKeys.menuItemCode);
            }
            if (args.containsKey(BundleKeys.mainMenuTargetPath)) {
                args.getString(BundleKeys.mainMenuTargetPath);
            }
            if (args.containsKey(BundleKeys.menuItemPosition)) {
                selectedTabIndex = args.getInt(BundleKeys.menuItemPosition);
            }
            if (args.containsKey(BundleKeys.navFrom)) {
                requestedScreen = args.getString(BundleKeys.navFrom);
                // Pages opened from anywhere other than "home" start with an empty title; onResume
                // sets it again when the back stack has entries.
                if (requestedScreen != null && !requestedScreen.equalsIgnoreCase("home")) {
                    if (appSettings != null && pageTitle != null)
                        appSettings.setTitle("");
                }
            }
            if (args.containsKey(BundleKeys.navFromPath)) {
                analyticsScreen = args.getString(BundleKeys.navFromPath);
            }

            if (args.containsKey(BundleKeys.contentPage)) {
                contentPage = args.getParcelable(BundleKeys.contentPage);
            }
        }
        setProgressVisible(true);
        swipeRefresh.setOnRefreshListener(refreshListener);
        if (OttSdk.getInstance()!=null)
            OttSdk.getInstance().getSessionStore().setFilters(new HashMap<>());
        retryUsesSections = false;
        Logger2.log("HOmefragment", "handleGuidePopup onActivityCreated");
        initSdkAndLoad(false);

        // Each button records its index before opening the dialog, because showFilterDialog and
        // loadFilteredSections read filters at that index.
        sortMenuContainer.setOnClickListener(view -> {
            selectedButton = 0;
            showFilterDialog();
        });

        categoryMenuContainer.setOnClickListener(view -> {
            selectedButton = 1;
            showFilterDialog();
        });

        genreMenuContainer.setOnClickListener(view -> {
            selectedButton = 2;
            showFilterDialog();
        });

    }

    /**
     * Analytics screen name: the MainActivity page title, or the not-available name for any other
     * host.
     */
    private String getScreenName() {
        if (getActivity() != null && (getActivity() instanceof MainActivity))
            return ((MainActivity) getActivity()).getPageTitle();
        return AnalyticsManager.notAvailableName;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appSettings = (AppSettings) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(null);
        recycledViewPool.clear();
        rows.clear();
        filteredRows.clear();
        if (handler != null) {
            handler.removeCallbacks(delayedLoader);
            handler.removeCallbacks(carouselRunnable);
        }
        nextSectionIndex = 0;
        dataLoaded = false;
        if (sdk != null)
            sdk.getConfigManager().clearCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(carouselRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && handler != null)
            handler.postDelayed(carouselRunnable, AppConfig.liveProgressRefreshMs);
        if (appSettings != null) {
            //check if the details screen is loaded
            try {
                getActivity().getSupportFragmentManager().findFragmentById(R.id.contentframe);
                if (getActivity().getSupportFragmentManager() != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.contentframe) != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.contentframe) instanceof DetailsFragment) {
                    appSettings.setHeaderVisible(false);
                    return;
                }
                else {
                    appSettings.setHeaderVisible(false);
                }
            } catch (Exception e) {
                appSettings.setHeaderVisible(false);
                e.printStackTrace();
            }

            int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            //set title

            if (requestedScreen != null && !requestedScreen.equalsIgnoreCase("home") && appSettings != null && pageTitle != null) {
                // For pages opened from elsewhere, the title and bottom layout show only when the
                // back stack has entries; otherwise the title is cleared and the bottom layout
                // hidden.
                if (backStackCount > 0 && bottomLayout != null) {
                    appSettings.setTitle(pageTitle);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    appSettings.setTitle("");
                    bottomLayout.setVisibility(View.GONE);
                }
            } else if (pageTitle != null) {
                // A home-origin page sets its title only when the tab bar is hidden and the
                // content frame holds a fragment that is not a GridFragment.
                if (getActivity() != null && (getActivity() instanceof MainActivity) && !((MainActivity) getActivity()).isTabBarVisible() && getActivity().getSupportFragmentManager() != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.contentframe) != null && !(getActivity().getSupportFragmentManager().findFragmentById(R.id.contentframe) instanceof GridFragment)) {
                    appSettings.setTitle(pageTitle);
                }
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (handler != null && !isVisibleToUser) {
            handler.removeCallbacks(carouselRunnable);
        }

        if (carousel != null && isVisibleToUser) {
            postCarouselRunnable(AppConfig.liveProgressRefreshMs);
        }

        // dataLoaded becomes true even when nothing was loaded yet, so later visibility changes do
        // not post this again.
        if (isVisibleToUser && !dataLoaded) {
            if (rows.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are only filled after rowController has been created, so it is set
                        // whenever rows is non-empty.
                        rowController.setData(rows, false);
                        finishLoading();
                    }
                }, 100);
            } else if (cards.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridController.setData(cards, BundleKeys.gridDisplayMode, false);
                        finishLoading();
                        // The first grid card is selected and bound again, matching the initial
                        // load.
                        selectedCard = cards.get(0);
                        bindCard(selectedCard);
                    }
                }, 100);
            }
            dataLoaded = true;
        }
        if (isVisibleToUser && isResumed()) {
            if (pagePath != null && pagePath.equalsIgnoreCase("live")) {
                liveRowIndex = 0;
                if (banners != null && banners.size() >= 1)
                    liveRowIndex++; //offset = 1
                else
                    liveRowIndex = 0;

            }
            // The refresh runs only when something is already loaded, and needsRefresh is cleared
            // only in that case, so an empty page keeps the request.
            if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).needsRefresh) {
                if ((rows != null && rows.size() > 0) || (cards != null && cards.size() > 0)) {
                    refreshPage();
                    ((MainActivity) getActivity()).needsRefresh = false;
                }
            }
        }
    }

    /**
     * Fetches the whole filtered list for the filter at selectedButton, with -1 for both the
     * cursor and the limit and with the session's filter query, and rebuilds the grid from the
     * reply. selectedButton must index filters, which holds after a filter button opened the
     * dialog. An empty reply shows the no-content message with a retry.
     */
    public void loadFilteredSections() {
        OttSdk.getInstance().getConfigManager().loadFilteredSections(pagePath, filters.get(selectedButton).getCode(), -1, -1, null, buildFilterQuery(), new ContentCallback<List<Section.SectionData>>() {
            @Override
            public void onSuccess(List<Section.SectionData> models) {
                recyclerView.setAdapter(null);
                menuLayout.setVisibility(View.VISIBLE);
                recycledViewPool.clear();
                gridController = new GridController(HomeFragment.this);
                gridController.setFilterDuplicates(false);
                // The old card list is emptied before the reply is read, so an empty reply leaves
                // the grid with no cards.
                cards.clear();
                setProgressVisible(false);
                if (models != null && models.size() >= 1 && models.get(0).getCards().size() >= 1) { //to prevent exception
                    if (models != null && models.size() > 0)
                        cards = models.get(0).getCards();
                    // The cursor and hasMoreData come from the first SectionData, and further
                    // scroll pages then carry the filter query because retryUsesSections is true.
                    lastIndex = models.get(0).getLastIndex();
                    hasMoreData = Boolean.TRUE.equals(models.get(0).getHasMoreData());
                    gridController.setData(cards, BundleKeys.gridDisplayMode, true);
                    finishLoading();
                    if (cards != null && cards.size() + 1 == gridController.getAdapter().getCopyOfModels().size()) {
                        gridController.setData(cards, BundleKeys.gridDisplayMode, false);
                    }
                    if (cards.size() > 0) {
                        selectedCard = cards.get(0);
                        bindCard(selectedCard);
                    }
                    bindGridController(gridController);
                } else {
                    gridController.setData(cards, BundleKeys.gridDisplayMode, false);
                    showItems(true, getString(R.string.no_content_available), "", retryListener);
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if (getActivity() == null)
                    return;
                setProgressVisible(false);
                showItems(true, error.getMessage(), "", retryListener);
            }
        });
    }

    /**
     * Opens the filter dialog for the filter at selectedButton with its code, the filter itself
     * and whether several items may be chosen; this fragment is set as the dialog's target.
     */
    public void showFilterDialog() {
        FragmentManager fm = getParentFragmentManager();
        FilterDialogFragment alertDialog = FilterDialogFragment.newInstance(filters.get(selectedButton).getCode(), filters.get(selectedButton), filters.get(selectedButton).getMultiSelectable());
        alertDialog.setTargetFragment(this, 333);
        alertDialog.show(fm, "fragment_alert");
    }

    /**
     * Posts the card's content id and type as JSON. On success the reply text is shown in a toast
     * and, when rows are shown, the card is taken out of the first row that holds it. The page id
     * is trimmed and parsed as an int, so it must be decimal digits. A card without a target or
     * full page attributes sends nothing.
     */
    public void onCardClick(final Card selectedCard) {//on success the card is removed from its row
        try {
            if (selectedCard.getTarget() != null) {
                Target.PageAttributes page = selectedCard.getTarget().getPageAttributes();
                if (page != null && page.getId() != null && page.getContentType() != null) {
                    JSONObject object = new JSONObject();
                    object.put("contentId", Integer.parseInt(page.getId().trim()));
                    object.put("contentType", page.getContentType().trim());
                    OttSdk.getInstance().getConfigManager().postJson(object, new ContentCallback<String>() {
                        @Override
                        public void onSuccess(String models) {
                            if (rowController != null) {
                                // The first removal copies rows into filteredRows; from then on
                                // filteredRows is the list shown and the list later batches append
                                // to.
                                if (filteredRows != null && filteredRows.size() <= 0) {
                                    filteredRows = new ArrayList<>(rows);
                                }
                                for (int i = 0, listSize = filteredRows.size(); i < listSize; i++) {

                                    // Items are copied so the original row list is not changed.
                                    // Example: rows A[c1,c2] and B[c3]; removing c3 leaves B
                                    // empty, so B is dropped and filteredRows becomes [A].
                                    List items = new ArrayList<>(filteredRows.get(i).getItems());
                                    if (items.contains(selectedCard)) {

                                        items.remove(selectedCard);
                                        // The rebuilt row always gets pane type "section" and
                                        // keeps its old header.
                                        ListHeaderItem newItem = new ListHeaderItem("section", filteredRows.get(i).getHeader(), items);
                                        if (newItem.getItems() != null && newItem.getItems().size() <= 0) {
                                            filteredRows.remove(i);
                                        } else {
                                            filteredRows.set(i, newItem);
                                        }
                                        // Only the first row that holds the card is changed.
                                        break;
                                    }
                                }
                                rowController.setData(filteredRows, true);
                            }
                            AppUtils.showToast(((MainActivity) getActivity()).createToastView(), getActivity(), models, true, false);
                        }

                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            AppUtils.showToast(((MainActivity) getActivity()).createToastView(), getActivity(), error.getMessage(), false, false);
                        }
                    });
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Fetches the sections named in sectionCodeList; only append calls send a request. Each
     * returned SectionData is matched to a pending or delayed section by its section value. A
     * match with cards becomes a row appended after the existing ones, with the header index set
     * to the section's position in that list. The new rows also go to filteredRows when it is in
     * use.
     */
    private void loadSectionsBatch(String sectionCodeList, final boolean append) {
        if (append) {
            OttSdk.getInstance().getConfigManager().loadFilteredSections(pagePath, sectionCodeList, -1, limit, null, buildFilterQuery(), new ContentCallback<List<Section.SectionData>>() {
                @Override
                public void onSuccess(List<Section.SectionData> models) {
                    if (models != null && models.size() >= 1) {
                        // Marks where this batch's rows begin, so only they are copied into
                        // filteredRows below.
                        int firstNewRow = rows.size();
                        // One Section object is reused as a holder for each returned SectionData;
                        // it is only read for the matching below.
                        Section section = new Section();

                        for (int i = 0; i < models.size(); i++) {
                            section.setSectionData(models.get(i));
                            int pendingSectionIndex = -1;
                            if (pendingSections.size() > 0) {

                                for (int j = 0; j < pendingSections.size(); j++)
                                    if (pendingSections.get(j).getSectionData().getSection().equals(section.getSectionData().getSection())) {
                                        pendingSectionIndex = j;
                                        break;
                                    }
                                if (pendingSectionIndex >= 0) {
                                    Logger2.log("HomeFragment", "requestSectionData : " + pendingSections.get(pendingSectionIndex).getSectionInfo().getCode());

                                    // Both branches build the same row, so the page type does not
                                    // change what is added here.
                                    if (pageType != null && pageType == PageType.Details) {
                                        if (models.get(i).getCards().size() > 0) {
                                            HeaderItemWithControls headerItem = new HeaderItemWithControls(pendingSectionIndex,
                                                    pendingSections.get(pendingSectionIndex).getSectionInfo().getName(),
                                                    pendingSections.get(pendingSectionIndex).getSectionInfo().getCode(),
                                                    pendingSections.get(pendingSectionIndex).getSectionInfo().getDataType(),
                                                    pendingSections.get(pendingSectionIndex).getSectionControls());
                                            ListHeaderItem listHeaderItem = new ListHeaderItem("section", headerItem, models.get(i).getCards());
                                            rows.add(listHeaderItem);
                                        }
                                    } else {
                                        if (models.get(i).getCards().size() > 0) {
                                            HeaderItemWithControls headerItem = new HeaderItemWithControls(pendingSectionIndex,
                                                    pendingSections.get(pendingSectionIndex).getSectionInfo().getName(),
                                                    pendingSections.get(pendingSectionIndex).getSectionInfo().getCode(),
                                                    pendingSections.get(pendingSectionIndex).getSectionInfo().getDataType(),
                                                    pendingSections.get(pendingSectionIndex).getSectionControls());
                                            ListHeaderItem listHeaderItem = new ListHeaderItem("section", headerItem, models.get(i).getCards());
                                            rows.add(listHeaderItem);
                                        }
                                    }
                                }
                            }

                            // A returned section is matched against the delayed list too, since
                            // delayed and pending requests share this method.
                            if (delayedSections.size() > 0) {
                                int delayedSectionIndex = -1;
                                for (int j = 0; j < delayedSections.size(); j++)
                                    if (delayedSections.get(j).getSectionData().getSection().equals(section.getSectionData().getSection())) {
                                        delayedSectionIndex = j;
                                        break;
                                    }
                                if (delayedSectionIndex >= 0) {
                                    // An index error while building a delayed row is ignored and
                                    // that section is skipped.
                                    try {
                                        if (pageType != null && pageType == PageType.Details) {
                                            if (models.get(i).getCards().size() > 0) {
                                                HeaderItemWithControls headerItem = new HeaderItemWithControls(delayedSectionIndex,
                                                        delayedSections.get(delayedSectionIndex).getSectionInfo().getName(),
                                                        delayedSections.get(delayedSectionIndex).getSectionInfo().getCode(),
                                                        delayedSections.get(delayedSectionIndex).getSectionInfo().getDataType(),
                                                        delayedSections.get(delayedSectionIndex).getSectionControls());
                                                ListHeaderItem listHeaderItem = new ListHeaderItem("section", headerItem, models.get(i).getCards());
                                                rows.add(listHeaderItem);
                                            }
                                        } else {
                                            Logger2.log("HomeFragment", "requestSectionDataDelay : " + delayedSections.get(delayedSectionIndex).getSectionInfo().getCode());
                                            if (models.get(i).getCards().size() > 0) {
                                                HeaderItemWithControls headerItem = new HeaderItemWithControls(delayedSectionIndex,
                                                        delayedSections.get(delayedSectionIndex).getSectionInfo().getName(),
                                                        delayedSections.get(delayedSectionIndex).getSectionInfo().getCode(),
                                                        delayedSections.get(delayedSectionIndex).getSectionInfo().getDataType(),
                                                        delayedSections.get(delayedSectionIndex).getSectionControls());
                                                ListHeaderItem listHeaderItem = new ListHeaderItem("section", headerItem, models.get(i).getCards());
                                                rows.add(listHeaderItem);
                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        //do nothing
                                    }
                                }
                            }

                        }

                        Logger2.log(tag, "listrowsize=" + rows.size());
                        // filteredRows gets only the new rows, and only when a removal already put
                        // it in use; otherwise rows alone is shown.
                        if (!filteredRows.isEmpty())
                            filteredRows.addAll(rows.subList(firstNewRow, rows.size()));
                        List<ListHeaderItem> shownRows = filteredRows.isEmpty() ? rows : filteredRows;

                        // After every batch the shown rows (filteredRows once a removal has changed
                        // them) are set with true. If the adapter then holds exactly one model more
                        // than there are rows, they are set again with false to drop that extra model.
                        rowController.setData(shownRows, true);
                        Logger2.log(tag, "copyofmodels size = " + rowController.getAdapter().getCopyOfModels().size());
                        finishLoading();
                        //if section data arrived before the page models were rendered
                        if (shownRows != null && shownRows.size() + 1 == rowController.getAdapter().getCopyOfModels().size()) {
                            Logger2.log(tag, "copyofmodels size = " + rowController.getAdapter().getCopyOfModels().size());
                            rowController.setData(shownRows, false);
                        }
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    // A failed batch hides the loading view and moves the cursor back to the
                    // batch's first section, so a later scroll requests those sections again.
                    setProgressVisible(false);
                    // Example: with pending codes a to g, sending "d,e,f," moves the cursor to 6.
                    // On failure j = 3 is found because the list starts with "d,", so the cursor
                    // goes back to 3.
                    for (int j = 0; j < pendingSections.size() && j < nextSectionIndex; j++)
                        if (sectionCodeList.startsWith(pendingSections.get(j).getSectionInfo().getCode() + ",")) {
                            nextSectionIndex = j;
                            break;
                        }
                    if (scrollListener != null)
                        scrollListener.setLoading(false);
                    Logger2.log(tag, "on failure");
                }
            });
        }
    }

    /**
     * Posts delayedLoader once with the longest delay found by buildRows.
     */
    private void scheduleDelayedLoad(Long delay) {
        if (handler == null)
            return;
        handler.postDelayed(delayedLoader, delay);
    }

    /**
     * Writes the chosen filter text under the button that opened the dialog; any other index
     * clears all three subtitles.
     */
    private void setButtonLabel(String message) {
        switch (selectedButton) {
            case 0:
                filter1SubTitle.setText(message);
                break;
            case 1:
                filter2SubTitle.setText(message);
                break;

            case 2:
                filter3SubTitle.setText(message);
                break;

            default:
                filter1SubTitle.setText("");
                filter2SubTitle.setText("");
                filter3SubTitle.setText("");
                break;
        }
    }

    /**
     * Builds the filter query from the session filters as "key:code,code" entries joined by ";".
     * Example: genre with drama and comedy, and sort with new, gives
     * "genre:drama,comedy;sort:new", in HashMap iteration order. An entry with no items gives
     * "key:", and an empty map or a missing SDK gives "".
     */
    private String buildFilterQuery() {
        String filterQuery = "";

        OttSdk sdk = OttSdk.getInstance();
        if (sdk != null) {
            // This local map hides the filters field; only the session store's selections are read
            // here.
            HashMap<String, List<Filter.FilterItem>> filters = OttSdk.getInstance().getSessionStore().getFilters();
            if (filters != null && filters.size() > 0) {
                for (Map.Entry<String, List<Filter.FilterItem>> entry : filters.entrySet()) {
                    String value = "";
                    filterQuery = filterQuery + entry.getKey() + ":";
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        value = value + entry.getValue().get(i).getCode() + ",";
                    }
                    if (value.endsWith(","))
                        value = value.substring(0, value.length() - 1);
                    filterQuery = filterQuery + value + ";";
                }
            }
        }

        // Only the last separator is removed; each inner separator stays.
        filterQuery = filterQuery.endsWith(";") ? filterQuery.substring(0, filterQuery.length() - 1) : filterQuery;
        return filterQuery;
    }

    /**
     * Action code 28 resets the main view pager; every other code is ignored.
     */
    public void onItemAction(Object item, int code) {
        if (code == 28) {
            ((MainActivity) getActivity()).resetViewPager();
        }
    }

    /**
     * Switches the fragment to another page, or reloads the same one when isReload is set. The
     * path is compared without case, so "Movies" and "movies" reload only when isReload is true.
     * The SDK cache, the row lists and the scroll state are cleared and the list is hidden before
     * the new load starts.
     */
    public void changePath(String path, boolean isReload) {
        if (!pagePath.equalsIgnoreCase(path) || isReload) {
            pagePath = path;
            setContentVisible(false);
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (OttSdk.getInstance() != null && OttSdk.getInstance().getConfigManager() != null)
                OttSdk.getInstance().getConfigManager().clearCache();
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
            if (pendingSections != null)
                pendingSections.clear();
            if (delayedSections != null)
                delayedSections.clear();
            if (rows != null)
                rows.clear();
            if (filteredRows != null)
                filteredRows.clear();
            if (recycledViewPool != null)
                recycledViewPool.clear();
            if (scrollListener != null)
                scrollListener.resetState();
            setProgressVisible(true);
            initSdkAndLoad(false);
        }
    }

    /**
     * The card is not used; the page reloads only while MainActivity reports the recordings tab as
     * current.
     */
    public void onRecordingsRefresh(Card data) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).isRecordingsTab()) {
                refreshPage();
            }
        }
    }

    /**
     * Sends analytics for a selection. A Card also sends its show title under analyticsScreen, and
     * a missing display is skipped through the caught NullPointerException. A header makes the
     * sub-event the view-all event name joined to its title. The screen event then uses that
     * sub-event, or the screen name when it is blank.
     */
    private void trackContentSelection(Object item) {
        String subEvent = "";
        if (item != null && item instanceof Card) {
            try {
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put(AnalyticsTracker.SHOW_NAME, ((Card) item).getDisplay().getTitle());
                AnalyticsTracker.getInstance().trackEventWithAttributes(analyticsScreen, eventParams);
            } catch (NullPointerException ne) {

            }
        } else if (item != null && item instanceof HeaderItemWithControls) {
            subEvent = AnalyticsManager.viewAllEvent + ((HeaderItemWithControls) item).getTitle();
        }
        AnalyticsManager.getInstance().trackScreenEvent(getScreenType(), null, item, null, getScreenName(), subEvent.trim().length() > 0 ? subEvent : getScreenName());
    }

    /**
     * Ignores clicks while the activity is busy and marks it busy for one second, so taps in quick
     * succession open one screen. Content elements with the Subscribe, Signin or Signup subtype,
     * in any case, open the matching LoadScreenActivity screen for a result. Every other item goes
     * to FragmentNavigator.openCardTarget with the current page title.
     */
    @Override
    public void onItemClick(Object item, int position) {
        if (item == null) return;
        MainActivity activity = (MainActivity) getActivity();
        if (activity.isBusy())
            return;
        else {
            activity.setBusy(true);
            activity.clickHandler.postDelayed(activity.resetBusyTask, 1000L);
        }

        trackContentSelection(item);
        if (item instanceof Content.Elements) {
            Content.Elements element = (Content.Elements) item;
            if (element.getElementSubtype() != null && element.getElementSubtype().equalsIgnoreCase("Subscribe")) {
                Intent intent = new Intent(getActivity(), LoadScreenActivity.class);
                intent.putExtra(BundleKeys.screenType, ScreenType.PACKAGES_MAIN);
                intent.putExtra(BundleKeys.navFrom, "button");
                startActivityForResult(intent, 18);
            } else if (element.getElementSubtype() != null && element.getElementSubtype().equalsIgnoreCase("Signin")) {
                Intent intent = new Intent(getActivity(), LoadScreenActivity.class);
                intent.putExtra(BundleKeys.screenType, ScreenType.SIGNIN);
                intent.putExtra(BundleKeys.navFrom, ScreenType.SIGNIN.getValue());
                intent.putExtra(BundleKeys.navFromPath, AnalyticsTracker.CONTENTPANE_SIGNIN);
                startActivityForResult(intent, 15);

            } else if (element.getElementSubtype() != null && element.getElementSubtype().equalsIgnoreCase("Signup")) {
                Intent intent = new Intent(getActivity(), LoadScreenActivity.class);
                intent.putExtra(BundleKeys.screenType, ScreenType.SIGNUP);
                intent.putExtra(BundleKeys.navFromPath, AnalyticsTracker.CONTENTPANE_REGISTER);
                startActivityForResult(intent, 16);
            }
        } else {
            String screen = (getActivity() instanceof MainActivity) ? ((MainActivity) getActivity()).getPageTitle() : "";
            FragmentNavigator.openCardTarget(this, getActivity(), item, position, screen);
        }
    }

    /**
     * Cleared when an image click starts a view-all load and set again on the next carousel tick,
     * so only one such load starts per tick.
     */
    boolean carouselReady = true;

    /**
     * Advances the carousel, if one is set, and posts itself again, so it repeats every
     * liveProgressRefreshMs until removed from handler.
     */
    final Runnable carouselRunnable = new Runnable() {
        @Override
        public void run() {
            if (carousel != null)
                carousel.advance();
            carouselReady = true;
            handler.postDelayed(carouselRunnable, AppConfig.liveProgressRefreshMs);
        }
    };

    private void postCarouselRunnable(long delay) {
        handler.postDelayed(carouselRunnable, delay);
    }

    @Override
    public void onItemImageClick(Object item, int position, ImageView imageView) {
        if (item instanceof String && carouselReady) {
            carouselReady = false; //protect from spam
            handler.removeCallbacks(carouselRunnable);
            new Handler().postDelayed(() -> OttSdk.getInstance().getConfigManager().loadContentPageById(item.toString(),
                    new ViewAllPageCallback(this, item)), AppConfig.getRandomLiveNowDelay());
        } else
            trackContentSelection(item);
    }

    @Override
    public void onItemTap(Object item) {
        trackContentSelection(item);
        if (appSettings != null)
            appSettings.setBottomBarVisible(false);
        handler.removeCallbacks(carouselRunnable);
        FragmentNavigator.openHeaderFragment(this, getActivity(), PageType.Content, item);
    }

    @Override
    public void onItemViewClick(Object item, int code, View view, int position) {
        if (view != null && view instanceof TextView) {
            AppUtils.handleRecordClick(item, code, view, position, getActivity(), this);
            return;
        }
        if (item instanceof ContentRowModel && view != null && view instanceof Carousel) {
            carousel = (Carousel) view;
            if (userVisible && handler != null) {
                handler.removeCallbacks(carouselRunnable);
                handler.postDelayed(carouselRunnable, AppConfig.liveProgressRefreshMs);
            }
        }
    }

    @Override
    public void onFiltersApplied(String item) {
        setContentVisible(true);
        setProgressVisible(false);
        setButtonLabel(item);
        retryUsesSections = true;
        if (pendingSections != null)
            pendingSections.clear();
        rows.clear();
        filteredRows.clear();
        if (scrollListener != null)
            scrollListener.resetState();
        if (OttSdk.instance == null) {
            OttSdk.initWithCallback(appContext, Device.MOBILE, AppUtils.getBuildType(), new OttSdk.ProgressCallback<String>() {
                @Override
                public void onSuccess(String aVoid) {
                    sdk = OttSdk.getInstance();
                    loadFilteredSections();
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    Logger2.log(tag, "initSDK failure" + error.getMessage());
                }

                @Override
                public void onProgress(double progress) {

                }
            });
            OttSdk.setDebugMode(true);
        } else {
            sdk = OttSdk.getInstance();
            loadFilteredSections();
        }
    }
}
