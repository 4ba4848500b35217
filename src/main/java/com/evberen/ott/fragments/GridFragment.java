/*
 * Shows a grid of content cards in a RecyclerView and fills it from one of several sources, chosen
 * by the fragment arguments: a section or content page passed in, a view-all page fetched by path,
 * the user's favourites, or a search by title. onCreateView builds the views, the grid layout
 * manager and an endless scroll listener. onActivityCreated then creates the GridController, reads
 * the arguments, starts the first load and attaches the adapter. Each load writes into the shared
 * itemList, lastIndex and hasMoreData, recomputes the column count and hands the list to the
 * controller. Up to three filter menus open a FilterDialogFragment, and onFiltersApplied reloads
 * in view-all mode with a query built from the filters in the SDK session store.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.EpgInteractions;
import com.evberen.ott.interfaces.PlayerControlListener;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.poster.LoaderModel;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.EndlessScrollListener;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.GridEdgeDecoration;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Filter;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.network.callback.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The flags sectionMode, searchMode, favouritesMode and viewAllMode decide which loader the scroll
 * listener and the retry button call. They are set during onActivityCreated, by loadPage and by
 * onFiltersApplied, so a new load path must set the matching flag or paging and retry will call
 * the wrong loader. The host activity is cast to MainActivity, AppSettings and
 * PlayerControlListener in several places, so this fragment only works inside a host that is all
 * three.
 */
public class GridFragment extends Fragment implements EpgInteractions {

    private final String tag = GridFragment.class.getSimpleName();
    public GridLayoutManager gridLayoutManager;
    public RecyclerView recyclerView;
    GridController gridController;
    RecyclerView.RecycledViewPool recycledViewPool;
    HeaderItemWithControls headerItem;
    Bundle arguments;
    List<Card> cards;
    private String title;
    private DisplayMetrics displayMetrics;
    private int spanCount;
    private AppSettings listener;
    /**
     * Holds the cards shown in the grid. After each successful load, cards is pointed at this same
     * list, so clearing either one empties both.
     */
    private List itemList = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private TextView errorTitle, errorSubtitle, errorRetry;
    public ImageView errorImage;
    /**
     * A value of -1 means no page has been read yet. Each successful response replaces it with the
     * server's last index, and the next page request passes it back as its start point.
     */
    private int lastIndex = -1;
    /**
     * Starts true and is only changed by responses that carry a non-null hasMoreData flag. When
     * false, the scroll listener stops paging and refreshItems leaves out the footer.
     */
    private boolean hasMoreData = true;
    /**
     * The number of cards asked for in each loadFilteredSections request, both on the first
     * view-all load and on every page after it.
     */
    private int pageSize = 20;
    /**
     * True whenever the grid shows a section: a header item, a content page or a Section argument.
     * loadPage uses it to choose between section paging and a search by title.
     */
    private boolean sectionMode = false;
    private List<Filter> filters;
    /**
     * Index into filters of the menu last tapped: 0, 1 or 2 for the sort, category or genre
     * container. It stays -1 until a menu is tapped. showFilterDialog and setFilterSubtitle both
     * read it, so it must be set before either is called.
     */
    private int selectedFilter = -1;
    public String pagePath = "", sectionCode;
    public boolean viewAllMode = false, searchMode, favouritesMode = false;
    public LinearLayout menuLayout, sortMenuContainer, categoryMenuContainer, genreMenuContainer;
    public TextView filter1Title, filter1SubTitle, filter2Title, filter2SubTitle, filter3SubTitle, filter3Title;
    public ImageView filter1Icon, filter2Icon, filter3Icon;
    private String sourceTab = "";
    private String pageType = "";
    private PlayerControlListener searchListener;

    /**
     * Set only when the DATA_MODEL argument is a Section. loadPage then takes the section code
     * from it and pairs it with pagePath, instead of using the header item.
     */
    private Object sectionData;

    private OttSdk sdkInstance;

    /**
     * Shows one menu container per filter, for at most three filters; any filters past the third
     * get no menu. For example, two filters show the sort and category containers and hide the
     * genre one. Each container gets the filter title plus a subtitle made of the apply string and
     * that title. A null or empty filter list hides the whole menu bar.
     */
    private void updateFilterMenus() {
        if (filters == null) {
            menuLayout.setVisibility(View.GONE);
            return;
        }
        if (filters.size() >= 0) {
            switch (filters.size()) {
                case 0:
                    menuLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    menuLayout.setVisibility(View.VISIBLE);
                    sortMenuContainer.setVisibility(View.VISIBLE);
                    categoryMenuContainer.setVisibility(View.GONE);
                    genreMenuContainer.setVisibility(View.GONE);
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
                default:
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

        } else {
            menuLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Joins the filters stored in the SDK session store into one query string, with key and codes
     * separated by a colon, codes by commas and keys by semicolons. For example, key genre with
     * codes a and b plus key sort with code x gives "genre:a,b;sort:x". Key order follows the
     * HashMap iteration order, so it is not fixed. It returns an empty string when the SDK
     * instance is null or no filters are stored.
     */
    private String buildFilterQuery() {
        String filterQuery = "";
        if (OttSdk.getInstance() != null) {
            HashMap<String, List<Filter.FilterItem>> filterList = OttSdk.getInstance().getSessionStore().getFilters();

            if (filterList != null && filterList.size() > 0) {
                for (Map.Entry<String, List<Filter.FilterItem>> mapEntry : filterList.entrySet()) {
                    String q = mapEntry.getKey() + ":";
                    String temp = "";
                    // Each code gets a trailing comma, and the comma after the last one is cut off
                    // just below. A key with an empty list still produces "key:" followed by the
                    // semicolon separator.
                    for (int i = 0; i < mapEntry.getValue().size(); i++) {
                        temp = temp + mapEntry.getValue().get(i).getCode() + ",";
                    }
                    if (temp.endsWith(",")) {
                        temp = temp.substring(0, temp.length() - 1);
                    }
                    temp = q + temp + ";";
                    filterQuery = filterQuery + temp;
                }

            }
        }
        // Only the final separator is removed, so the last key, like every key before it, ends
        // without a trailing semicolon.
        if (filterQuery.endsWith(";")) {
            filterQuery = filterQuery.substring(0, filterQuery.length() - 1);
        }
        return filterQuery;
    }

    /**
     * Takes the column count from AppUtils.getPosterColumns for the first card only, so that
     * card's poster type sets the layout for the whole grid. It falls back to 2 columns when there
     * are no cards or when the helper returns 0.
     */
    private void updateSpanCount() {
        if (cards != null && cards.size() > 0
                && AppUtils.getPosterColumns(cards.get(0), getActivity()) != 0) {
            spanCount = AppUtils.getPosterColumns(cards.get(0), getActivity());
        } else {
            spanCount = 2;
        }

        // Re-setting the layout manager and requesting a layout makes the new span count apply at
        // once, not on the next scroll. The span size lookup reads spanCount each time it is
        // asked, so the full-width loader row follows this value too.
        gridLayoutManager.setSpanCount(spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.postInvalidate();
        gridLayoutManager.requestLayout();
    }

    /**
     * Pushes itemList to the controller. The footer flag is true only in section mode, with at
     * least one card and more data still to load. For example, 20 section cards with hasMoreData
     * true are sent with the footer on.
     */
    private void refreshItems() {
        gridController.setFilterDuplicates(false);
        if (sectionMode && itemList.size() > 0 && hasMoreData)
            gridController.setData(itemList, BundleKeys.FOOTER_TYPE, true);
        else
            gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);

        if (itemList != null) {
            // When the adapter holds exactly one model more than itemList (for example 21 models
            // for 20 cards), the data is set again with the footer flag off.
            if (itemList.size() + 1 == gridController.getAdapter().getCopyOfModels().size()) {
                gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);
            }
        }
    }

    /**
     * A multi-selectable filter gets the category icon and a single-select filter gets the sort
     * icon. The first icon is set as the image drawable and the second and third as background
     * resources. Filters past the third are ignored, which matches the three menu containers.
     */
    private void updateFilterIcons() {
        if (filters == null) {
            return;
        }
        if (filters.size() > 0) {
            filter1Icon.setImageDrawable(filters.get(0).getMultiSelectable()
                    ? getActivity().getResources().getDrawable(R.drawable.ic_category)
                    : getActivity().getResources().getDrawable(R.drawable.ic_sort));
        }
        if (filters.size() > 1) {

            filter2Icon.setBackgroundResource(filters.get(1).getMultiSelectable()
                    ? R.drawable.ic_category
                    : R.drawable.ic_sort);
        }
        if (filters.size() > 2) {
            filter3Icon.setBackgroundResource(filters.get(2).getMultiSelectable()
                    ? R.drawable.ic_category
                    : R.drawable.ic_sort);
        }

    }

    /**
     * Runs after onCreateView, so recyclerView, gridLayoutManager and the error views already
     * exist here. The controller is created before the arguments are read because every load path
     * below hands its data to it. Some branches return early, which also skips the setGridAdapter
     * call at the end of this method.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        arguments = getArguments();
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The callbacks turn grid taps into navigation, analytics and mini player changes. All
        // four callbacks get the tapped item as a plain Object, so each checks for Card before
        // reading card fields.
        gridController = new GridController(new CardClickCallbacks() {
            @Override
            public void onItemClick(Object card, int selectedIndex) {
                boolean hideMiniPlayer = true;
                if (card != null && card instanceof Card) {

                    // If MainActivity accepts the card's target path through checkAndSetPath, the
                    // activity has handled the tap. The rest of the method, including analytics
                    // and navigation, is then skipped.
                    if (getActivity() != null && getActivity() instanceof MainActivity
                            && ((MainActivity) getActivity()).checkAndSetPath(((Card) card).getTarget().getPath())) {
                        return;
                    }

                    if (((Card) card) != null && ((Card) card).getDisplay() != null && ((Card) card).getDisplay().getMarkers() != null) {
                        for (int i = 0; i < ((Card) card).getDisplay().getMarkers().size(); i++) {
                            // A card with a marker of type "special" and value "targetPlayerPage"
                            // (both matched ignoring case) keeps the mini player open and resets
                            // the player overlay instead of collapsing it.
                            if (((Card) card).getDisplay().getMarkers().get(i).getMarkerType()
                                    .equalsIgnoreCase("special") && ((Card) card).getDisplay().getMarkers().get(i).getValue()
                                    .equalsIgnoreCase("targetPlayerPage")) {
                                hideMiniPlayer = false;
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).resetPlayerOverlay();
                                }

                            }
                        }
                    }

                }
                if (hideMiniPlayer) {
                    ((MainActivity) getActivity()).collapseMiniPlayer();
                }

                // Card-view analytics are sent first, then the screen event in openCardTarget,
                // then FragmentNavigator moves to the card target with the page name from
                // getPageSource.
                trackCardView(card);

                openCardTarget(card);
                FragmentNavigator.openCardTarget(GridFragment.this, getActivity(), card, selectedIndex, getPageSource());

                try {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // Sets the subtitle key for the screen being opened. A tap from search
                        // also closes the search through the PlayerControlListener host. Any
                        // exception here is printed and does not undo the navigation already done.
                        if (searchMode) {
                            ((MainActivity) getActivity()).setSubtitleKey("Search");
                            searchListener.closeSearch();
                        } else {
                            ((MainActivity) getActivity()).setSubtitleKey("Details");
                        }
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }

            // Differs from onItemClick in four ways: it has no checkAndSetPath check, it sends no
            // card-view analytics, it does not reset the player overlay, and in favourites mode it
            // sets a Favourites subtitle key.
            @Override
            public void onItemImageClick(Object card, int selectedIndex, ImageView imageView) {
                boolean hideMiniPlayer = true;
                if (card != null && card instanceof Card) {

                    if (((Card) card) != null && ((Card) card).getDisplay() != null && ((Card) card).getDisplay().getMarkers() != null) {
                        for (int i = 0; i < ((Card) card).getDisplay().getMarkers().size(); i++) {
                            if (((Card) card).getDisplay().getMarkers().get(i).getMarkerType()
                                    .equalsIgnoreCase("special") && ((Card) card).getDisplay().getMarkers().get(i).getValue()
                                    .equalsIgnoreCase("targetPlayerPage")) {
                                hideMiniPlayer = false;
                            }
                        }
                    }

                }
                if (hideMiniPlayer) {
                    ((MainActivity) getActivity()).collapseMiniPlayer();
                }

                openCardTarget(card);
                FragmentNavigator.openCardTarget(GridFragment.this, getActivity(), card, selectedIndex, getPageSource());
                try {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (searchMode) {
                            ((MainActivity) getActivity()).setSubtitleKey("Search");
                            searchListener.closeSearch();
                        } else if (favouritesMode) {
                            ((MainActivity) getActivity()).setSubtitleKey("Favourites");
                        } else {
                            ((MainActivity) getActivity()).setSubtitleKey("Details");
                        }
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                // In favourites mode the favourites screen is popped with a back press after
                // navigating, unless the activity is finishing.
                if (GridFragment.this.favouritesMode && (getActivity() != null && !getActivity().isFinishing())) {
                    getActivity().onBackPressed();
                }

            }

            // Record clicks go to AppUtils.handleRecordClick with this fragment as the caller, and
            // only when a view was passed in.
            @Override
            public void onItemViewClick(Object object, int position, View view, int requestCode) {
                if (view != null) {
                    AppUtils.handleRecordClick(object, position, view, requestCode, getActivity(), GridFragment.this);
                }
            }

            @Override
            public void onItemTap(Object object) {

            }
        });

        // Empties the session store's filters so buildFilterQuery starts with no filters every
        // time a grid is created.
        if (OttSdk.getInstance() != null) {
            OttSdk.getInstance().getSessionStore().setFilters(new HashMap<String, List<Filter.FilterItem>>());
        }
        // Resets the flags before the arguments are read, so only the chosen branch below turns a
        // mode on.
        viewAllMode = false;
        favouritesMode = false;
        pageType = "";
        if (arguments != null) {
            if (arguments.containsKey(BundleKeys.SOURCE_TAB)) {
                sourceTab = arguments.getString(BundleKeys.SOURCE_TAB);
            }
            if (arguments.containsKey(BundleKeys.PAGE_TYPE)) {
                pageType = arguments.getString(BundleKeys.PAGE_TYPE);
            }

            // The type of the DATA_MODEL parcelable picks the source. A header item fetches the
            // view-all page, a ContentPage or Section is shown from the data already passed in,
            // and without DATA_MODEL the SCREEN_TYPE or search branches run.
            if (arguments.containsKey(BundleKeys.DATA_MODEL)) {
                Object viewModel = arguments.getParcelable(BundleKeys.DATA_MODEL);
                // With a header item nothing is shown yet; loadPage(false) fetches the content
                // page at the header's view-all path, and its callback fills the grid.
                if (viewModel instanceof HeaderItemWithControls) {
                    sectionMode = true;
                    headerItem = (HeaderItemWithControls) viewModel;
                    title = arguments.getString(BundleKeys.TITLE);
                    if (listener != null)
                        listener.onSectionGridOpened(false);
                    loadPage(false);
                } else if (viewModel instanceof ContentPage) {
                    ContentPage contentPage = (ContentPage) arguments.getParcelable(BundleKeys.DATA_MODEL);
                    int index = -1;
                    // Uses the first pane whose type is "section", ignoring case; panes before it
                    // and any later section panes are skipped.
                    for (int i = 0; i < contentPage.getPageData().size(); i++) {
                        if (contentPage.getPageData().get(i).getPaneType().equalsIgnoreCase("section")) {
                            index = i;
                            break;
                        }
                    }

                    // A page with no section pane leaves the grid empty with the spinner still
                    // showing, and the adapter is not attached.
                    if (index < 0) {
                        return;
                    }
                    filters = contentPage.getFilters();
                    updateFilterIcons();
                    sectionMode = true;
                    // The section's last index and more-data flag are copied so the scroll
                    // listener can page from where the passed-in data ends.
                    lastIndex = contentPage.getPageData().get(index).getSection().getSectionData().getLastIndex();
                    hasMoreData = contentPage.getPageData().get(index).getSection().getSectionData().getHasMoreData();
                    setLoadingVisible(false);
                    itemList.addAll(contentPage.getPageData().get(index).getSection().getSectionData().getCards());
                    sectionCode = contentPage.getPageData().get(index).getSection().getSectionInfo().getCode();
                    pagePath = contentPage.getPageInfo().getPath();
                    if (arguments.containsKey(BundleKeys.TITLE)) {
                        title = arguments.getString(BundleKeys.TITLE);
                    }
                    // From here on cards and itemList are the same list, which updateSpanCount
                    // reads for its first card.
                    cards = itemList;
                    if (cards == null || cards.size() < 1) {
                        gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);

                        // An empty section shows the no-content message with the retry button
                        // hidden (retryRequired is false), and the adapter is not attached because
                        // of the early return.
                        showErrorWithRetry(true, getActivity().getResources().getString(R.string.nocontent), "", false);
                        return;
                    } else {
                        updateSpanCount();
                        if (isAdded()) {
                            gridLayoutManager.setSpanCount(spanCount);
                        }
                        refreshItems();
                    }
                } else if (viewModel instanceof Section) {

                    // Kept in sectionData so later paging in loadPage reads the section code from
                    // it and uses pagePath from the PATH argument.
                    sectionData = (Section) viewModel;

                    if (arguments.containsKey(BundleKeys.PATH)) {
                        pagePath = arguments.getString(BundleKeys.PATH);
                    }
                    if (arguments.containsKey(BundleKeys.TITLE)) {
                        title = arguments.getString(BundleKeys.TITLE);
                    }
                    sectionMode = true;
                    lastIndex = ((Section) sectionData).getSectionData().getLastIndex();
                    hasMoreData = ((Section) sectionData).getSectionData().getHasMoreData();
                    setLoadingVisible(false);
                    // Cleared before adding so that calling this again on the same fragment does
                    // not show duplicate cards.
                    if (itemList != null)
                        itemList.clear();
                    itemList.addAll(((Section) sectionData).getSectionData().getCards());
                    sectionCode = ((Section) sectionData).getSectionInfo().getCode();

                    cards = itemList;

                    if (cards == null || cards.size() < 1) {

                        gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);

                        showErrorWithRetry(true, getActivity().getResources().getString(R.string.nocontent), "", false);
                        return;
                    } else {
                        updateSpanCount();
                        if (isAdded())
                            gridLayoutManager.setSpanCount(spanCount);
                        refreshItems();
                    }

                }

            } else if (arguments.containsKey(BundleKeys.SCREEN_TYPE)) {
                // Only the favourites screen type is handled; any other SCREEN_TYPE leaves the
                // grid empty with the spinner showing.
                String screen = arguments.getString(BundleKeys.SCREEN_TYPE);
                if (screen.equalsIgnoreCase(ScreenType.FAVOURITES.getValue())) {
                    if (arguments.containsKey(BundleKeys.TITLE)) {
                        title = arguments.getString(BundleKeys.TITLE);
                    }
                    favouritesMode = true;
                    loadFavourites(false);
                }
            } else {
                // Without a data model or screen type, the title is used as the search term:
                // sectionMode is false, so loadPage runs a search.
                if (arguments.containsKey(BundleKeys.TITLE)) {
                    title = arguments.getString(BundleKeys.TITLE);
                }
                loadPage(false);
            }
        }

        // Attaches the controller's adapter once the first load has started or data has been set;
        // async loads fill it in later through the same controller.
        setGridAdapter(gridController);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AppSettings or this cast throws ClassCastException; the
        // listener is used for the title and the grid-opened notices.
        listener = (AppSettings) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridLayoutManager != null) {
            updateSpanCount();
            if (gridController != null)
                recyclerView.swapAdapter(gridController.getAdapter(), false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view tree and wires the list, error and filter views; the data sources are
        // chosen later in onActivityCreated.
        View view = inflater.inflate(R.layout.grid_fragment, container, false);
        recyclerView = view.findViewById(R.id.fragment_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressBar = view.findViewById(R.id.progressBar);

        errorLayout = view.findViewById(R.id.errorLayout);
        errorTitle = view.findViewById(R.id.errortitle);
        errorSubtitle = view.findViewById(R.id.errorsubtitle);
        errorRetry = view.findViewById(R.id.errorretry);
        errorImage = (ImageView) view.findViewById(R.id.imageView);
        menuLayout = view.findViewById(R.id.menuLayout);
        sortMenuContainer = view.findViewById(R.id.sortMenuContainer);
        categoryMenuContainer = view.findViewById(R.id.categoryMenuContainer);
        genreMenuContainer = view.findViewById(R.id.genreMenuContainer);

        filter1Title = view.findViewById(R.id.filter1Title);
        filter1SubTitle = view.findViewById(R.id.filter1SubTitle);
        filter1Icon = view.findViewById(R.id.filter1Icon);

        filter2Title = view.findViewById(R.id.filter2Title);
        filter2SubTitle = view.findViewById(R.id.filter2SubTitle);
        filter2Icon = view.findViewById(R.id.filter2Icon);


        filter3Title = view.findViewById(R.id.filter3Title);
        filter3SubTitle = view.findViewById(R.id.filter3SubTitle);
        filter3Icon = view.findViewById(R.id.filter3Icon);

        // Each container records its filter index before opening the dialog, because
        // showFilterDialog and setFilterSubtitle read selectedFilter rather than taking a
        // parameter.
        sortMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFilter = 0;
                showFilterDialog();
            }
        });
        categoryMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFilter = 1;
                showFilterDialog();
            }
        });
        genreMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFilter = 2;
                showFilterDialog();
            }
        });

        // Cleared here and set again from the arguments in onActivityCreated. onResume only pushes
        // a non-empty title.
        title = "";
        // Starts with a single column; updateSpanCount sets the real count once cards have
        // arrived.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        recycledViewPool = new RecyclerView.RecycledViewPool();
        recyclerView.addItemDecoration(new GridEdgeDecoration(
                getResources().getDimensionPixelSize(R.dimen.card_spacing),
                getResources().getDimensionPixelSize(R.dimen.card_spacing_top), false));
        recyclerView.setRecycledViewPool(recycledViewPool);

        recyclerView.setLayoutManager(gridLayoutManager);

        // When the user nears the end of the list, the next page is requested only while
        // hasMoreData holds: favourites mode calls loadFavourites and every other mode calls
        // loadPage, both with isPagination true. Otherwise the spinner is just hidden.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, RecyclerView view) {

                Logger2.log(GridFragment.class.getName(), "Scroll Listener :total item count" + totalItemsCount);
                if (hasMoreData) {
                    if (favouritesMode) {
                        loadFavourites(true);
                    }else {
                        loadPage(true);
                    }
                } else {
                    setLoadingVisible(false);
                }
            }

        });


        // The spinner shows until the first load's callback hides it. setLoadingVisible also hides
        // the error layout and shows the list.
        setLoadingVisible(true);

        // spanCount is read on every call, so after updateSpanCount the loader row stretches
        // across the new column count.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the trailing loader item takes the full row
                if (position == gridLayoutManager.getItemCount() - 1 && gridController.getAdapter().getModelAtPosition(gridLayoutManager.getItemCount() - 1) instanceof LoaderModel) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared view pool when the views go away. If this grid was a search, the
        // host's search UI is closed as well.
        recycledViewPool.clear();
        if (searchMode) {

            searchListener.closeSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the title to the host on each resume, except when opened from a source tab
        // containing "PlayerTab", where the title is left alone.
        if (title != null && title.length() > 0) {
            if (sourceTab != null && sourceTab.contains("PlayerTab")) {
                return;
            }
            listener.setTitle(title);
        }

        // Lets MainActivity refresh favourites that changed while another screen was on top.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).pendingFavouriteUpdate) {
                ((MainActivity) getActivity()).refreshFavouritesIfNeeded();
            }
        }
    }

    /**
     * Picks the analytics page name by priority: search first, then favourites, then a Details or
     * Player page type. It returns an empty string when none of these applies.
     */
    public String getPageSource() {
        String pageName = "";
        if (searchMode) {
            pageName = AnalyticsManager.searchPageName;
        } else if (favouritesMode) {
            pageName = AnalyticsManager.favouritesPageName;
        } else if (pageType != null && pageType.trim().length() > 0) {
            if (pageType.equalsIgnoreCase(PageType.Details.getValue())) {
                pageName = AnalyticsManager.detailsPageName;
            } else if (pageType.equalsIgnoreCase(PageType.Player.getValue())) {
                pageName = AnalyticsManager.recommendationsPageName;
            }
        }
        return pageName;

    }

    /**
     * Reloads the header item's view-all section from the start (index -1), with pageSize cards
     * and the current filter query. It needs headerItem and cards to be set, since both are used
     * directly. Callbacks that arrive after the fragment has left its activity are ignored.
     */
    public void loadViewAll() {
        setLoadingVisible(true);
        OttSdk.getInstance().getConfigManager().loadFilteredSections(headerItem.getControls().getViewAllTargetPath(), sectionCode, -1, pageSize, null, buildFilterQuery(), new ContentService.ContentCallback<List<Section.SectionData>>() {
            @Override
            public void onSuccess(List<Section.SectionData> sectionDatas) {
                if (getActivity() == null) {
                    return;
                }
                menuLayout.setVisibility(View.VISIBLE);
                // Paging state is reset before the result is read, so an empty filtered result
                // clears the grid instead of keeping the old cards.
                lastIndex = -1;
                itemList.clear();
                cards.clear();
                hasMoreData = true;
                setLoadingVisible(false);
                gridController.setFilterDuplicates(false);
                // Only the first SectionData of the response is used. A response with no cards
                // falls through to the no-content error below.
                if (sectionDatas != null && sectionDatas.size() >= 1) {
                    if (sectionDatas.get(0).getCards().size() >= 1) {
                        lastIndex = sectionDatas.get(0).getLastIndex();
                        itemList.addAll(sectionDatas.get(0).getCards());
                        if (sectionDatas.get(0).getHasMoreData() != null) {
                            hasMoreData = sectionDatas.get(0).getHasMoreData();
                        }
                        cards = itemList;
                        updateSpanCount();
                        if (isAdded())
                            gridLayoutManager.setSpanCount(spanCount);
                        gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);
                        return;
                    }

                }
                gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);
                showError(true, getActivity().getResources().getString(R.string.nocontent), "");
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if (getActivity() == null) {
                    return;
                }
                setLoadingVisible(false);
                showError(true, error.getMessage(), "");
                Logger2.log(tag, "on failure");
            }
        });

    }

    /**
     * Opens the dialog for the filter at selectedFilter, passing its code, the filter itself and
     * whether it allows more than one choice. This fragment is set as the target with request code
     * 333.
     */
    public void showFilterDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        FilterDialogFragment filterDialogFragment = FilterDialogFragment.newInstance(filters.get(selectedFilter).getCode(), filters.get(selectedFilter), filters.get(selectedFilter).getMultiSelectable());
        filterDialogFragment.setTargetFragment(GridFragment.this, 333);
        filterDialogFragment.show(fm, "fragment_alert");
    }

    /**
     * A subtitle longer than one character replaces the menu subtitle of the selected filter. An
     * empty, one-character or null subtitle restores the apply string plus the filter title. When
     * no filter has been selected (index -1), all three subtitles are blanked.
     */
    private void setFilterSubtitle(String subtitle) {
        switch (selectedFilter) {
            case 0:
                if (subtitle != null && subtitle.length() > 1) {
                    filter1SubTitle.setText(subtitle);
                } else {
                    filter1SubTitle.setText(getString(R.string.apply) + " " + filters.get(0).getTitle());
                }
                break;
            case 1:
                if (subtitle != null && subtitle.length() > 1) {
                    filter2SubTitle.setText(subtitle);
                } else {
                    filter2SubTitle.setText(getString(R.string.apply) + " " + filters.get(1).getTitle());
                }
                break;
            case 2:
                if (subtitle != null && subtitle.length() > 1) {
                    filter3SubTitle.setText(subtitle);
                } else {
                    filter3SubTitle.setText(getString(R.string.apply) + " " + filters.get(2).getTitle());
                }
                break;
            default:
                filter1SubTitle.setText("");
                filter2SubTitle.setText("");
                filter3SubTitle.setText("");
                break;
        }
    }

    /**
     * In section mode this either fetches the first page by path or appends the next page from
     * lastIndex. Outside section mode it turns on search mode and searches for title. Responses
     * that arrive after the fragment has left its activity are ignored.
     */
    public void loadPage(final boolean isPagination) {
        if (sectionMode) {
            String path;
            String code;
            // Picks the section path and code. A Section argument uses its own code with pagePath.
            // A header item uses sectionCode, falling back to the header subtitle, with the
            // view-all path. Otherwise a paging call uses the stored code and path, or empty
            // strings when they are null.
            if (sectionData != null && sectionData instanceof Section) {
                code = ((Section) sectionData).getSectionInfo().getCode();
                path = pagePath;
            } else {
                if (headerItem != null) {
                    code = sectionCode != null ? sectionCode : headerItem.getSubtitle();
                    path = headerItem.getControls().getViewAllTargetPath();
                } else {
                    if (isPagination) {
                        code = sectionCode != null ? sectionCode : "";
                        path = pagePath != null ? pagePath : "";
                    } else {
                        if (headerItem == null) {
                            return;
                        } else {
                            path = "";
                            code = "";
                        }

                    }

                }

            }
            // Paging requests pass lastIndex as the start point and, once filters are applied,
            // the same filter query that loadViewAll sends.
            if (isPagination) {
                // Each page's cards are appended to itemList, so lastIndex and hasMoreData from
                // the response decide where the next request starts and whether the footer stays.
                OttSdk.getInstance().getConfigManager().loadFilteredSections(path, code, lastIndex, pageSize, null, viewAllMode ? buildFilterQuery() : null, new ContentService.ContentCallback<List<Section.SectionData>>() {
                    @Override
                    public void onSuccess(List<Section.SectionData> sectionDatas) {
                        if (getActivity() == null) {
                            return;
                        }
                        setLoadingVisible(false);
                        if (sectionDatas != null && sectionDatas.size() >= 1) {
                            // lastIndex is replaced by the response's value each time, not added
                            // to, so the server's index is the only paging cursor.
                            lastIndex = sectionDatas.get(0).getLastIndex();
                            if (sectionDatas.get(0).getHasMoreData() != null) {
                                hasMoreData = sectionDatas.get(0).getHasMoreData();
                            }
                            itemList.addAll(sectionDatas.get(0).getCards());

                            cards = itemList;
                            if (itemList != null && itemList.size() >= 1) {
                                updateSpanCount();
                                if (isAdded())
                                    gridLayoutManager.setSpanCount(spanCount);
                                refreshItems();
                            } else {
                                gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);

                                showError(true, getActivity().getResources().getString(R.string.nocontent), "");
                            }
                        }

                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() == null) {
                            return;
                        }
                        setLoadingVisible(false);
                        // isPagination is always true in this callback, so a failed page only
                        // hides the spinner and logs, leaving the cards already shown in place.
                        if (!isPagination)
                            showError(true, error.getMessage(), "");
                        Logger2.log(tag, "on failure");
                    }
                });
            } else {
                // The first load fetches the whole content page at the header item's view-all
                // target path and takes its first pane's section as the grid content.
                OttSdk.getInstance().getConfigManager().loadContentPageById(headerItem.getControls().getViewAllTargetPath(), new ContentService.ContentCallback<ContentPage>() {
                    @Override
                    public void onSuccess(ContentPage contentPage) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a page of type List is shown; any other page type shows the no-page
                        // message instead.
                        if (PageType.List == PageType.getType(contentPage.getPageInfo().getPageType())) {
                            lastIndex = contentPage.getPageData().get(0).getSection().getSectionData().getLastIndex();
                            if (contentPage.getPageData().get(0).getSection().getSectionData().getHasMoreData() != null) {
                                hasMoreData = contentPage.getPageData().get(0).getSection().getSectionData().getHasMoreData();
                            }
                            setLoadingVisible(false);
                            if (itemList != null) {
                                itemList.clear();
                            }
                            itemList.addAll(contentPage.getPageData().get(0).getSection().getSectionData().getCards());
                            // The page's filters drive the filter icons and menus, and its section
                            // code becomes the code for later page requests.
                            filters = contentPage.getFilters();
                            updateFilterIcons();
                            sectionCode = contentPage.getPageData().get(0).getSection().getSectionInfo().getCode();
                            updateFilterMenus();

                            cards = itemList;
                            if (itemList == null || itemList.size() < 1) {

                                gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);

                                showError(true, getActivity().getResources().getString(R.string.nocontent), "");
                            } else {
                                updateSpanCount();
                                if (isAdded())
                                    gridLayoutManager.setSpanCount(spanCount);
                                refreshItems();
                            }
                        } else {
                            setLoadingVisible(false);
                            showError(true, getResources().getString(R.string.no_page), "");
                        }
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() == null) {
                            return;
                        }
                        setLoadingVisible(false);
                        if (!isPagination)
                            showError(true, error.getMessage(), "");
                        Logger2.log(tag, "on failure");
                    }
                });

            }

        } else {
            // Searching marks the fragment as a search so clicks, analytics and onDestroyView
            // close the search UI, and the host is told a search grid opened.
            searchMode = true;
            if (listener != null)
                listener.onSearchGridOpened(false);
            if (!isPagination) {
                // Old results are removed and refreshItems pushes the empty list, so the previous
                // search does not stay on screen while the new one loads.
                itemList.clear();
                if (cards != null) {
                    cards.clear();
                }

                refreshItems();

                // Searches by title. An empty result shows a no-results message with the search
                // term appended and a closing quote, with no retry button.
                OttSdk.getInstance().getConfigManager().loadCards(title, new ContentService.ContentCallback<List<Card>>() {
                    @Override
                    public void onSuccess(List<Card> cardList) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        if (cardList.size() > 0) {
                            setLoadingVisible(false);
                            itemList.addAll(cardList);
                            cards = itemList;

                            updateSpanCount();
                            if (isAdded())
                                gridLayoutManager.setSpanCount(spanCount);
                            refreshItems();
                        } else {
                            setLoadingVisible(false);
                            showErrorWithRetry(true, getString(R.string.sorry_no_results_matching) + title + "'", "", false);
                        }
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        setLoadingVisible(false);
                        if (!isPagination)
                            showErrorWithRetry(true, error.getMessage(), "", false);
                        Logger2.log(tag, "on failure");
                    }
                });
            }

        }
    }

    /**
     * Loads the favourites sections from the service manager and shows the first section's cards,
     * storing its lastIndex and hasMoreData. The spinner is hidden before the activity check, so
     * it goes away even when the result is discarded.
     */
    public void loadFavourites(final boolean isPagination) {
        if (!isPagination) {
            itemList.clear();
            if (cards != null) {
                cards.clear();
            }
            refreshItems();
            OttSdk.getInstance().getServiceManager().getSections(new UserService.Callback2<List<Section.SectionData>>() {
                @Override
                public void onSuccess(List<Section.SectionData> sectionDatas) {
                    setLoadingVisible(false);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (sectionDatas != null && sectionDatas.size() >= 1) {
                        if (sectionDatas.get(0).getCards().size() >= 1) {
                            lastIndex = sectionDatas.get(0).getLastIndex();
                            itemList.addAll(sectionDatas.get(0).getCards());
                            if (sectionDatas.get(0).getHasMoreData() != null) {
                                hasMoreData = sectionDatas.get(0).getHasMoreData();
                            }
                            cards = itemList;

                            updateSpanCount();
                            if (isAdded())
                                gridLayoutManager.setSpanCount(spanCount);
                            refreshItems();
                            return;
                        }

                    }
                    // Reached when the response has no sections or its first section has no cards.
                    // In favourites mode showError replaces the message with the no-favourites
                    // text.
                    gridController.setData(itemList, BundleKeys.FOOTER_TYPE, false);
                    showError(true, getActivity().getResources().getString(R.string.nocontent), "");

                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    setLoadingVisible(false);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (!isPagination)
                        showError(true, error.getMessage(), "");
                    Logger2.log(tag, "on failure");
                }
            });
        }
    }

    /**
     * Passing true hides the error layout and shows the list; passing false shows the error layout
     * and hides the list. Null views are skipped, so it can be called before the views exist.
     */
    public void setErrorVisible(boolean visibility) {
        if (errorLayout != null) {
            errorLayout.setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(!visibility ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows or hides the spinner and, in both cases, hides the error layout and shows the list, so
     * any error shown earlier is cleared.
     */
    public void setLoadingVisible(boolean visibility) {
        progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);

        setErrorVisible(true);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        searchListener = (PlayerControlListener) getActivity();
    }


    /**
     * Sends the card-view event for Card taps. A sourceTab containing the event separator is split
     * so that part 0 is the event name and part 1 the tab attribute, and the Details tab also gets
     * the grid title as name. A sourceTab equal to the search value sends that as the event name.
     * A String item is sent as an event name on its own. NullPointerExceptions from missing card
     * fields are swallowed, so the tap still navigates.
     */
    private void trackCardView(Object card) {
        try {
            if (card != null && card instanceof Card) {
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put(AnalyticsTracker.SHOW_NAME, ((Card) card).getDisplay().getTitle());
                if (sourceTab != null && sourceTab.contains(AnalyticsTracker.EVENT_SEPARATOR)) {
                    String[] data = sourceTab.split(AnalyticsTracker.EVENT_SEPARATOR);
                    if (data != null && data.length > 1) {
                        attributes.put(AnalyticsTracker.TAB, data[1]);
                        if (data[0] != null && data[0].equalsIgnoreCase(AnalyticsTracker.DETAILS_TAB)) {
                            if (title != null) {
                                attributes.put(AnalyticsTracker.NAME, title);
                            }
                        }
                        AnalyticsTracker.getInstance().trackEventWithAttributes(data[0], attributes);
                    }
                } else if (sourceTab != null && sourceTab.equalsIgnoreCase(AnalyticsTracker.SEARCH)) {
                    AnalyticsTracker.getInstance().trackEventWithAttributes(sourceTab, attributes);
                }
            } else if (card != null && card instanceof String) { // here card can be string event name
                AnalyticsTracker.getInstance().trackEvent((String) card);
            }
        } catch (NullPointerException ex) {
            //do nothing
        }
    }

    /**
     * Empties the view pool and detaches the old adapter before attaching the controller's, so no
     * views built for the previous adapter are reused.
     */
    public void setGridAdapter(GridController gridController) {
        recycledViewPool.clear();
        recyclerView.setAdapter(null);
        if (recyclerView != null) {
            recyclerView.setAdapter(gridController.getAdapter());
        }
    }

    /**
     * Shows the error layout with the given messages and hides the list when status is true. In
     * favourites mode the title is always the no-favourites text and the image is hidden. The
     * retry button is not hidden here, so it stays in whatever visibility an earlier call set.
     */
    public void showError(boolean status, String message, String submsg) {
        if (errorLayout != null) {
            errorLayout.setVisibility(status ? View.VISIBLE : View.GONE);

        }
        if (favouritesMode) {
            errorTitle.setText(getString(R.string.not_choosen_favorites));
            errorImage.setVisibility(View.GONE);
        } else {
            errorTitle.setText(message);

        }
        errorSubtitle.setText(submsg);
        recyclerView.setVisibility(status ? View.GONE : View.VISIBLE);
        // Retry clears the error, shows the spinner and reruns the loader for the current mode:
        // view-all first, then favourites, else loadPage.
        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setErrorVisible(true);
                setLoadingVisible(true);
                if (viewAllMode) {
                    loadViewAll();
                } else if (favouritesMode) {
                    loadFavourites(false);
                }else {
                    loadPage(false);
                }
            }
        });


    }

    /**
     * Sends the screen analytics event for the tapped card, using the same priority as
     * getPageSource: favourites, search, then a Details or Player page type. Other cases send
     * nothing; navigation itself is done by FragmentNavigator.
     */
    private void openCardTarget(Object card) {
        if (card != null && card instanceof Card) {
            if (favouritesMode) {
                AnalyticsManager.getInstance().trackScreenEvent(ScreenType.FAVOURITES, null, card, null, AnalyticsManager.favouriteCtaEvent, AnalyticsManager.favouritesPageName);
            } else if (searchMode) {
                AnalyticsManager.getInstance().trackScreenEvent(ScreenType.SEARCH, null, card, null, AnalyticsManager.searchResultsEvent, AnalyticsManager.searchPageName);
            } else if (pageType != null && pageType.trim().length() > 0) {
                if (pageType.equalsIgnoreCase(PageType.Details.getValue())) {
                    AnalyticsManager.getInstance().trackScreenEvent(ScreenType.DETAILS, null, card, null, AnalyticsManager.detailsPageEvent, AnalyticsManager.detailsPageName);
                } else if (pageType.equalsIgnoreCase(PageType.Player.getValue())) {
                    AnalyticsManager.getInstance().trackScreenEvent(ScreenType.PLAYER, null, card, null, AnalyticsManager.playerRecommendationsEvent, AnalyticsManager.recommendationsPageName);
                }
            }

        }
    }

    /**
     * Like showError but with no favourites override, and the retry button is shown only when
     * retryRequired is true. Retry here reruns loadViewAll in view-all mode and loadPage
     * otherwise.
     */
    public void showErrorWithRetry(boolean status, String message, String submsg, boolean retryRequired) {
        if (errorLayout != null) {
            errorLayout.setVisibility(status ? View.VISIBLE : View.GONE);
        }

        errorTitle.setText(message);
        errorSubtitle.setText(submsg);
        recyclerView.setVisibility(status ? View.GONE : View.VISIBLE);
        errorRetry.setVisibility(retryRequired ? View.VISIBLE : View.GONE);
        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setErrorVisible(true);
                setLoadingVisible(true);
                if (viewAllMode) {
                    loadViewAll();
                } else {
                    loadPage(false);
                }
            }
        });


    }

    /**
     * Acts only when position is 28 and this grid sits on a Details page. It then asks the
     * DetailsFragment in the content frame to refresh after a purchase. Any exception, including
     * missing arguments or activity, is ignored.
     */
    public void refreshDetailsFragment(Object card, int position) {
        try {
            if (position == 28) {
                if (arguments.containsKey(BundleKeys.PAGE_TYPE)
                        && arguments.getString(BundleKeys.PAGE_TYPE).equalsIgnoreCase(PageType.Details.getValue())) {
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.contentframe);
                    if (fragment instanceof DetailsFragment) {
                        ((DetailsFragment) fragment).refreshAfterPurchase();
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Called with the dialog's result text, which becomes the selected menu's subtitle. Setting
     * viewAllMode makes later paging send the filter query and makes retry call loadViewAll.
     */
    @Override
    public void onFiltersApplied(String index) {
        viewAllMode = true;
        setFilterSubtitle(index);
        // When the SDK has no instance, it is set up first and loadViewAll runs only after set-up
        // succeeds; a failed set-up only logs. Debug mode is turned on right after the set-up call
        // is made, not when it finishes.
        if (OttSdk.instance == null) {
            OttSdk.initWithCallback(getActivity(),
                    Device.MOBILE,
                    AppUtils.getBuildType(),
                    new OttSdk.ProgressCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            sdkInstance = OttSdk.getInstance();
                            loadViewAll();

                        }

                        @Override
                        public void onProgress(double progress) {

                        }

                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            Logger2.log("Grid", "initSDK failure" + error.getMessage());
                        }
                    });
            OttSdk.setDebugMode(true);

        } else {
            // With the SDK ready, the view-all section is reloaded at once, starting from the
            // first page with the new filters.
            OttSdk.getInstance();
            loadViewAll();
        }
    }


}
