/*
 * Shows paged search results for one query, split into categories that come from the session
 * store's static search menus. setQuery or onActivityCreated resets the paging cursor and cache
 * and then calls fetchResults. fetchResults asks the SDK config manager for one page for
 * currentCode. On success it appends the cards to resultsByCode, keyed by the response's source
 * type, and posts ResultsUpdater to the UI thread; ResultsUpdater refills the category dropdown
 * and pushes the current category's cards into the Epoxy controller. Picking another category
 * clears the cache and fetches again, and the scroll listeners request further pages while a
 * cursor remains. Card clicks record analytics, open the target through FragmentNavigator and set
 * the host's subtitle.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.Typed3EpoxyController;
import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.controllers.ListController;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.interfaces.PlayerControlListener;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.poster.LoaderModel;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.EndlessScrollListener;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.GridEdgeDecoration;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.SearchCategoryData;
import com.evberen.ottsdk.model.SearchSortingData;
import com.evberen.ottsdk.model.StaticContent.SearchStaticMenus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fragment to show the results of a content search.
 */
public class SearchFragment extends Fragment {
    /**
     * When true, clicks and onDestroyView clear the host player state through pageListener, clicks
     * set the subtitle to "Search", and getPageType reports the search page name.
     */
    public boolean searchMode;

    private final String logTag = SearchFragment.class.getSimpleName();

    public GridLayoutManager gridLayoutManager;
    public RecyclerView recyclerView;
    public TextView headerText;
    public ImageView emptyImage;
    Bundle fragmentArgs;
    TextView queryLabel;
    LinearLayout categoryLayout;
    RecyclerView.RecycledViewPool recycledViewPool;
    List<Card> currentResults;
    Handler handler;
    /**
     * Paging cursor taken from the last successful response and sent with the next request; an
     * empty value asks for the first page. It is reset on a new query, a new category or an error.
     */
    private String lastDocId = "";
    private String lastSearchOrder = "";
    /**
     * Cards now shown in the list, always rebuilt from resultsByCode for currentCode rather than
     * filled straight from a response.
     */
    private List resultCards = new ArrayList<>();
    private String query;
    /**
     * Item count at which the scroll-state listener last requested a page, so the same count does
     * not trigger a second request.
     */
    private int loadedCount = 0;
    /**
     * True only when the last page came back full, that is, with at least pageSize cards.
     */
    private boolean hasMore = true;
    private int spanCount;
    private PlayerControlListener pageListener;
    private AutoCompleteTextView searchInput;
    private List<SearchStaticMenus> categoryMenus;
    private CategoryAdapter categoryAdapter;
    private ResultsUpdater resultsUpdater;
    private AppSettings callbacks;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private TextView errorTitle;
    private TextView errorSubtitle;
    private TextView errorRetry;
    private boolean loading = false;
    /**
     * Chooses the third setData argument in refreshData, together with hasMore and a non-empty
     * list.
     */
    private boolean preserveScroll = false;
    private DisplayMetrics displayMetrics;
    /**
     * Code of the selected category: it is both the request filter and the key used to read
     * resultsByCode.
     */
    private String currentCode = "";
    public boolean favouritesMode = false;
    private String sourcePage = "";
    private String pageTypeValue = "";
    /**
     * Index into both categoryNames and categoryMenus; both lists are built in menu order, so one
     * index names the same category in each.
     */
    private int selectedIndex = 0;
    public String pageType = "";
    ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Cards per source type in insertion order; later pages are appended to the list already
     * stored under their key.
     */
    LinkedHashMap<String, List<Card>> resultsByCode = new LinkedHashMap<>();
    /**
     * A code mapped to true stops onLoadMore from paging that category; a code with no entry falls
     * back to the hasMore and cursor check.
     */
    HashMap<String, Boolean> endReached = new HashMap<>();
    Typed3EpoxyController listController;
    /**
     * Builds the Epoxy controller and its click callbacks; pageType is read when the controller is
     * created, so set it before this runs.
     */
    private void setupListController() {
        listController = new ListController(new CardClickCallbacks() {
            @Override
            public void onItemViewClick(@Nullable final Object model, int pos, @NonNull final View view, int actionList) {
                if (view != null) {
                    AppUtils.handleRecordClick(model, pos, view, actionList, getActivity(), SearchFragment.this);
                }
            }

            @Override
            public void onItemTap(@Nullable Object model) {
            }

            @Override
            public void onItemClick(@Nullable Object model, int pos) {
                boolean isFullScreen = true;
                if (model != null) {
                    if (model instanceof Card) {
                        Card d = (Card) model;
                        // A true result means the host activity handled the target path itself, so
                        // none of the steps below run, including analytics.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            boolean status = ((MainActivity) getActivity()).checkAndSetPath(d.getTarget().getPath());
                            if (status)
                                return;
                        }
                        // A marker of type "special" with value "targetPlayerPage" means the
                        // target opens in the player page, so the mini player is left as it is.
                        if (d != null && d.getDisplay() != null && d.getDisplay().getMarkers() != null) {
                            for (int i = 0; i < d.getDisplay().getMarkers().size(); i++) {
                                if (d.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("special") && d.getDisplay().getMarkers().get(i).getValue().equalsIgnoreCase("targetPlayerPage")) {
                                    isFullScreen = false;
                                }
                            }
                        }
                    }
                }
                if (isFullScreen) {
                    ((MainActivity) getActivity()).collapseMiniPlayer();
                }
                // Analytics are recorded before navigation, while model is still the tapped card.
                recordCardClick(model);//record analytic event
                openCard(model);//track screen event
                FragmentNavigator.openCardTarget(SearchFragment.this, getActivity(), model, pos, getPageType());
                try {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if(searchMode) {
                            ((MainActivity)getActivity()).setSubtitleKey("Search");
                            pageListener.clearState();
                        }else {
                            ((MainActivity)getActivity()).setSubtitleKey("Details");
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}

            }

            // Uses the same marker rule as onItemClick but skips the host path check and
            // recordCardClick; in favourites mode it also leaves this screen after opening the
            // target.
            @Override
            public void onItemImageClick(@Nullable Object model, int pos, @NonNull ImageView imageview) {
                boolean isFullScreen = true;
                if (model != null) {
                    if (model instanceof Card) {
                        Card d = (Card) model;
                        if (d != null && d.getDisplay() != null && d.getDisplay().getMarkers() != null) {
                            for (int i = 0; i < d.getDisplay().getMarkers().size(); i++) {
                                if (d.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("special") && d.getDisplay().getMarkers().get(i).getValue().equalsIgnoreCase("targetPlayerPage")) {
                                    isFullScreen = false;
                                }
                            }
                        }
                    }
                }
                if (isFullScreen) {
                    ((MainActivity) getActivity()).collapseMiniPlayer();
                }
                openCard(model);//track screen event
                FragmentNavigator.openCardTarget(SearchFragment.this, getActivity(), model, pos, getPageType());
                try {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if(searchMode) {
                            ((MainActivity)getActivity()).setSubtitleKey("Search");
                            pageListener.clearState();
                        }else if(favouritesMode){
                            ((MainActivity)getActivity()).setSubtitleKey("Favourites");
                        }else {
                            ((MainActivity) getActivity()).setSubtitleKey("Details");
                        }
                    }
                } catch (Exception e){e.printStackTrace();}

                // Favourites mode closes this screen with a back press once the target is opened,
                // unless the activity is already finishing.
                if(favouritesMode && (getActivity()!=null && !getActivity().isFinishing()))
                    getActivity().onBackPressed();

            }
        }, pageType);
    }


    /**
     * Always sets one column and reapplies the layout manager, so spanCount is 1 wherever it is
     * read, the loader row's span included.
     */
    private void applySpanCount() {
        spanCount = 1;
        gridLayoutManager.setSpanCount(spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.postInvalidate();
        gridLayoutManager.requestLayout();
    }

    /**
     * Pushes resultCards with BundleKeys.intOne. If the adapter then holds exactly one model more
     * than there are cards (for example 12 cards and 13 models), the data is set again with a
     * false third argument.
     */
    private void refreshData() {
        try {
            listController.setFilterDuplicates(false);
            if (hasMore && resultCards.size() > 0 && preserveScroll) {
                listController.setData(resultCards, BundleKeys.intOne, true);
            } else {
                listController.setData(resultCards, BundleKeys.intOne, false);
            }

            if (resultCards != null && resultCards.size() + 1 == listController.getAdapter().getCopyOfModels().size()) {
                listController.setData(resultCards, BundleKeys.intOne, false);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Resets filters and paging, reads the query from the screenTitle argument, fetches a first
     * page of 12, binds the controller and locks the host search view for two seconds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments();
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ((MainActivity) getActivity()).setSeriesExpanded(false);
        handler = new Handler();
        setupListController();
        if (OttSdk.getInstance() != null) {
            // Reset filter criteria
            OttSdk.getInstance().getSessionStore().setFilters(new HashMap<>());
        }

        favouritesMode = false;
        sourcePage = "";
        lastDocId = "";
        lastSearchOrder = "";
        // Stays false until the first response tells whether a full page came back.
        hasMore = false;
        spanCount = 1;

        if (fragmentArgs.containsKey(BundleKeys.screenTitle)) {
            query = fragmentArgs.getString(BundleKeys.screenTitle);
        }

        fetchResults(false,12);
        setupListController();
        bindAdapter(listController);
        ((MainActivity) getActivity()).searchView.setSearchEnabled(false);
        ((MainActivity) getActivity()).searchView.queryEnabled = false;
        ((MainActivity) getActivity()).resetSearchAdapter();
        ((MainActivity) getActivity()).searchView.searchIcon.setVisibility(View.GONE);
        ((MainActivity) getActivity()).searchView.setQueryOnly(query);
        // Shows the query in single quotes, e.g. news becomes 'news'.
        queryLabel.setText("'" + query + "'");
        // After 2000 ms the host search view accepts queries again; exceptions are ignored so a
        // detached fragment does not crash here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Actions to do after 2 seconds

                    ((MainActivity) getActivity()).searchView.queryEnabled = true;
                    ((MainActivity) getActivity()).resetSearchAdapter();
                } catch (Exception e) {
                }
                Log.e("-=======>", "------TEST--------------------------");
            }
        }, 2000);


    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AppSettings, or this cast throws ClassCastException.
        callbacks = (AppSettings) activity;
    }

    /**
     * Keeps the single column after a rotation and swaps in the same adapter; the false argument
     * keeps the existing views instead of removing and recycling them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridLayoutManager != null) {
            applySpanCount();
            if (listController != null) recyclerView.swapAdapter(listController.getAdapter(), false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_fragment, container, false);

        recyclerView = v.findViewById(R.id.fragment_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        progressBar = v.findViewById(R.id.progressBar);
        errorLayout = v.findViewById(R.id.errorLayout);
        errorTitle = v.findViewById(R.id.errortitle);
        errorSubtitle = v.findViewById(R.id.errorsubtitle);
        errorRetry = v.findViewById(R.id.errorretry);
        emptyImage = v.findViewById(R.id.imageView);
        // Each menu entry supplies a display name for the dropdown and a code used as the request
        // filter.
        categoryMenus = OttSdk.getInstance().getSessionStore().getSearchStaticMenus2();

        categoryLayout = v.findViewById(R.id.spinnerCategory);
        searchInput = v.findViewById(R.id.tv_with_spinner_behavior);

        // Names are rebuilt in menu order, and the first menu's code is the default category.
        categoryNames.clear();
        for (SearchStaticMenus r : categoryMenus) {
            categoryNames.add(r.getDisplayName());
        }
        if (categoryMenus != null && categoryMenus.size() > 0) {
            currentCode = categoryMenus.get(0).getCode();
        }

        // Starts empty; ResultsUpdater fills it with categoryNames after the first response.
        categoryAdapter = new CategoryAdapter(getActivity(), new ArrayList<String>());
        searchInput.setAdapter(categoryAdapter);
        // Not focusable, so the field acts as a dropdown picker and not as text entry.
        searchInput.setFocusable(false);
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires both for user picks and for ResultsUpdater's setText. The category is
                // found by case-insensitive name match, the last match wins and no match gives 0;
                // e.g. names [All, Movies] and text "movies" give index 1.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideKeyboard();
                }
                selectedIndex = 0;
                for (int j = 0; j < categoryNames.size(); j++) {
                    if (categoryNames.get(j).equalsIgnoreCase(String.valueOf(charSequence))) {
                        selectedIndex = j;
                    }
                }
                // Refetches only when the matched code differs from currentCode, so setting the
                // name of the category already selected does nothing.
                if (!currentCode.equalsIgnoreCase(categoryMenus.get(selectedIndex).getCode())) {
                    if (resultsByCode != null && categoryNames.size() != 0 && selectedIndex >= 0) {
                        resultCards.clear();
                        if (selectedIndex < categoryNames.size()) {
                            // The whole cache is dropped, not just one category, so a later switch
                            // back fetches again from the first page.
                            resultsByCode.clear();
                            currentCode = categoryMenus.get(selectedIndex).getCode();
                            lastDocId = "";
                            lastSearchOrder = "";
                            // Empties the list while the first page of the new category loads.
                            listController.setData(resultCards, BundleKeys.intTwoAlt, false);
                            bindAdapter(listController);
                            fetchResults(false,12);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Rebuilds the list from cached cards for the index chosen in onTextChanged; with nothing
        // cached or no categories it returns early.
        searchInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideKeyboard();
                }
                if (resultsByCode == null || resultsByCode.size() <= 0 || categoryNames.size() == 0) {
                    return;
                }
                resultCards.clear();
                if (selectedIndex < categoryNames.size()) {
                    currentCode = categoryMenus.get(selectedIndex).getCode();
                    if (resultsByCode.containsKey(currentCode)) {
                        resultCards.addAll(resultsByCode.get(currentCode));
                    }
                }

                currentResults = resultCards;

                if (resultCards.size() > 0) {
                    headerText.setText("results for: ");
                }

                listController.setData(resultCards, BundleKeys.intTwoAlt, false);

                // An empty category shows the no-content state instead of the list.
                if (resultCards == null || resultCards.size() < 1) {
                    listController.setData(resultCards, BundleKeys.intOne, false);
                    showEmptyState(true, getActivity().getResources().getString(R.string.nocontent), "");
                    return;
                }
                if (resultCards != null || resultCards.size() > 0) {
                    showResults(true);
                }
                applySpanCount();
                if (isAdded()) {
                    gridLayoutManager.setSpanCount(spanCount);
                }
                refreshData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        queryLabel = v.findViewById(R.id.headerValue);
        headerText = v.findViewById(R.id.header);
        query = "";
        // One column at first; applySpanCount keeps it at one.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recycledViewPool = new RecyclerView.RecycledViewPool();

        // Equal horizontal and vertical spacing taken from card_spacing.
        GridEdgeDecoration edgeDecoration = new GridEdgeDecoration(getResources().getDimensionPixelSize(R.dimen.card_spacing),
                getResources().getDimensionPixelSize(R.dimen.card_spacing),
                false);
        recyclerView.addItemDecoration(edgeDecoration);
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Requests the next page when loading is set and the item count has grown past
        // loadedCount; loadedCount is updated first so the same count fires only once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int count = gridLayoutManager.getItemCount();
                if (loading && count > loadedCount) {
                    loadedCount = count;
                    fetchResults(true,12);
                }
            }

        });
        // The page argument is only logged. Paging needs hasMore and a non-blank lastDocId, and a
        // code marked true in endReached is never paged.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, RecyclerView recyclerView) {
                Logger2.log(SearchFragment.class.getName(), "Scroll Listener :total item count" + page);
                if (endReached.containsKey(currentCode)) {
                    if (!endReached.get(currentCode)) {
                        if (hasMore && lastDocId != null && !lastDocId.trim().isEmpty()) {
                            setProgressVisible(true);
                            fetchResults(true,12);
                        } else {
                            setProgressVisible(false);
                        }
                    }
                } else {
                    if (hasMore && lastDocId != null && !lastDocId.trim().isEmpty()) {
                        setProgressVisible(true);
                        fetchResults(true,12);
                    } else {
                        setProgressVisible(false);
                    }
                }

            }
        });
        // The progress bar shows from creation until the first response arrives.
        setProgressVisible(true);

        // The trailing loader item spans the full row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position== gridLayoutManager.getItemCount()-1 && listController.getAdapter().getModelAtPosition(gridLayoutManager.getItemCount()-1) instanceof LoaderModel)
                    return spanCount;
                else
                    return 1;
            }
        });

        return v;
    }

    /**
     * Clears the paging counters and the shared view pool, and resets the host player state in
     * search mode.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
        loadedCount = 0;
        recycledViewPool.clear();
        if(searchMode) pageListener.clearState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the screen title to the query, but a source page containing "PlayerTab" returns
        // here and also skips the favourites refresh and the search view lock below.
        if (query != null && query.length() > 0) {
            if(sourcePage!=null && sourcePage.contains("PlayerTab")) {
                return;
            }
            callbacks.setTitle(query);
        }
        if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).pendingFavouriteUpdate) {
            ((MainActivity) getActivity()).refreshFavouritesIfNeeded();
        }
        if (isDetached()) return;
        ((MainActivity) getActivity()).searchView.setSearchEnabled(false);
        ((MainActivity) getActivity()).resetSearchAdapter();
        ((MainActivity) getActivity()).searchView.searchIcon.setVisibility(View.GONE);
    }

    /**
     * searchMode takes priority, then favouritesMode, then pageTypeValue matched ignoring case
     * against the Details or Player value; anything else, blank included, gives "".
     */
    public String getPageType() {
        String pageName = "";
        if (searchMode) {
            pageName = AnalyticsManager.searchPageName;
        } else if (favouritesMode) {
            pageName = AnalyticsManager.favouritesPageName;
        } else {
            if (pageTypeValue != null && pageTypeValue.trim().length() > 0) {
                if (pageTypeValue.equalsIgnoreCase(PageType.Details.getValue())) {
                    pageName = AnalyticsManager.detailsPageName;
                } else if (pageTypeValue.equalsIgnoreCase(PageType.Player.getValue())) {
                    pageName = AnalyticsManager.recommendationsPageName;
                }
            } else {
                pageName = "";
            }
        }
        return pageName;
    }

    /**
     * fetchResults sets this to true while a request runs and to false when it finishes.
     */
    private void setFullscreen(boolean isFullscreen) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setFullscreen(isFullscreen);
        }
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void showResults(boolean mode) {
        if (errorLayout != null)
            errorLayout.setVisibility(mode ? View.GONE : View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    /**
     * Also shows the list and hides the error layout on every call, whichever way the progress bar
     * is set.
     */
    public void setProgressVisible(boolean mode) {
        progressBar.setVisibility(mode ? View.VISIBLE : View.GONE);
        showResults(true);
    }

    /**
     * Starts a new search: it clears the cursor, cache, end flags and counters, returns to the
     * first category and fetches page 1. It needs a non-empty categoryMenus (get(0)) and a created
     * view (queryLabel, handler).
     */
    public void setQuery(String query) {
        this.query = query;
        lastDocId = "";
        lastSearchOrder = "";
        hasMore = false;
        resultsByCode.clear();
        endReached.clear();
        currentCode = categoryMenus.get(0).getCode();
        selectedIndex = 0;
        loading = false;
        loadedCount = 0;
        resultCards.clear();
        // The category row is hidden first and shown again below only when category names exist.
        if (categoryLayout != null) {
            categoryLayout.setVisibility(View.GONE);
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        categoryNames.clear();
        for (SearchStaticMenus r : categoryMenus) {
            categoryNames.add(r.getDisplayName());
        }
        if (categoryNames.size() <= 0) {
            selectedIndex = 0;
            queryLabel.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
        } else {
            queryLabel.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.VISIBLE);
        }
        listController.setData(resultCards, BundleKeys.intTwoAlt, false);
        ((MainActivity) getActivity()).searchView.setSearchEnabled(false);
        ((MainActivity) getActivity()).searchView.queryEnabled = false;
        ((MainActivity) getActivity()).searchView.setQueryOnly(this.query);
        // After 300 ms the host search container is shown with this query and its suggestions are
        // refreshed; the host search adapter is reset after 4000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).searchView!=null) {
                    ((MainActivity) getActivity()).searchView.searchContainer.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).searchView.setSearchEnabled(false);
                    ((MainActivity) getActivity()).searchView.setQueryOnly(SearchFragment.this.query);
                    ((MainActivity) getActivity()).searchView.refreshSuggestions();
                }
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MainActivity) getActivity()).resetSearchAdapter();
                } catch (Exception e) {
                }
                Log.e("-=======>", "------TEST--------------------------");
            }
        }, 4000);
        setProgressVisible(true);
        bindAdapter(listController);
        fetchResults(false,12);
        queryLabel.setText("'" + query + "'");
    }


    /**
     * Splits sourcePage on EVENT_SEPARATOR: the first part is the event name and the second the
     * tab, and a DETAILS_TAB event also carries the query as NAME. A sourcePage equal to SEARCH
     * sends only the show name, and a String model is sent as an event name.
     */
    private void recordCardClick(Object model) {
        try {
            if (model != null && model instanceof Card) {
                HashMap<String, String> attributesMap = new HashMap<>();
                attributesMap.put(AnalyticsTracker.SHOW_NAME, ((Card) model).getDisplay().getTitle());
                if (sourcePage != null && sourcePage.contains(AnalyticsTracker.EVENT_SEPARATOR)) {
                    String[] sourceKey = sourcePage.split(AnalyticsTracker.EVENT_SEPARATOR);
                    if (sourceKey != null && sourceKey.length > 1) {
                        String tab = sourceKey[1];
                        attributesMap.put(AnalyticsTracker.TAB, tab);
                        if (sourceKey[0] != null && sourceKey[0].equalsIgnoreCase(AnalyticsTracker.DETAILS_TAB)) {
                            if (query != null)
                                attributesMap.put(AnalyticsTracker.NAME, query);
                        }
                        AnalyticsTracker.getInstance().trackEventWithAttributes(sourceKey[0], attributesMap);
                    }
                } else if (sourcePage != null && sourcePage.equalsIgnoreCase(AnalyticsTracker.SEARCH)) {
                    AnalyticsTracker.getInstance().trackEventWithAttributes(sourcePage, attributesMap);
                }
            } else if (model != null && model instanceof String) {
                AnalyticsTracker.getInstance().trackEvent((String) model);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Clears the shared pool and detaches the old adapter before attaching the new one, so view
     * holders from the previous adapter are not reused.
     */
    public void bindAdapter(Typed3EpoxyController adapter) {
        recycledViewPool.clear();

        recyclerView.setAdapter(null);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter.getAdapter());
        }
    }


    /**
     * mode true shows the error layout and hides the list. Favourites mode shows a fixed title and
     * hides the image; the category header stays visible while categories exist.
     */
    public void showEmptyState(boolean mode, String title, String subTitle) {
        if (errorLayout != null)
            errorLayout.setVisibility(mode ? View.VISIBLE : View.GONE);
        if (favouritesMode) {
            errorTitle.setText(getString(R.string.not_choosen_favorites));
            emptyImage.setVisibility(View.GONE);
        } else {
            errorTitle.setText(title);
        }
        if (categoryNames.size() > 0) {
            headerText.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
        }
        errorSubtitle.setText(subTitle);
        recyclerView.setVisibility(mode ? View.GONE : View.VISIBLE);
        // Retry drops the cached cards for the current code and fetches again with the cursor as
        // it stands; onError has already reset that cursor to the first page.
        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResults(true);
                setProgressVisible(true);
                resultsByCode.remove(currentCode);
                fetchResults(false,12);
            }
        });
    }

    /**
     * reset does not touch the cursor; it is passed to ResultsUpdater to choose between rebuilding
     * and refilling the dropdown adapter. pageSize is both the request size and the fullness
     * threshold: with 12, a page of 12 sets hasMore and a page of 11 clears it.
     */
    public void fetchResults(final boolean reset, int pageSize) {
        String q = query;
        // Each "&" is replaced with AppConfig.searchReplaceString before the query is sent.
        if (q.contains("&")) {
            q = q.replace("&", AppConfig.searchReplaceString);
        }

        setProgressVisible(true);
        setFullscreen(true);

        OttSdk.getInstance().getConfigManager().loadSearchSorting(q,pageSize,lastDocId,lastSearchOrder,currentCode, new ContentService.ContentCallback<SearchSortingData>() {
            @Override
            public void onSuccess(SearchSortingData data) {
                setProgressVisible(false);
                setFullscreen(false);
                // Progress and fullscreen are reset before this check, so they are cleared even
                // when the activity has gone.
                if (getActivity() == null||getActivity().isFinishing()) {
                    return;
                }
                if (data == null) {
                    showEmptyState(true, "No data Found", "");
                    return;
                }

                // Advances the cursor that the next page request sends.
                lastDocId = data.getLastDoc();
                lastSearchOrder = data.getLastSearchOrder();
                SearchCategoryData searchCategoryData = data.getSearchResults();

                if (searchCategoryData.getData() == null || searchCategoryData.getData().size() < pageSize) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }

                // Cards are stored under the response's source type, not under currentCode;
                // ResultsUpdater reads resultsByCode at currentCode, so the two must match for
                // cards to appear.
                if (resultsByCode.containsKey(searchCategoryData.getSourceType())) {
                    List<Card> cards = resultsByCode.get(searchCategoryData.getSourceType());
                    for (Card poster : searchCategoryData.getData() != null ? searchCategoryData.getData() : new ArrayList<Card>()) {
                        cards.add(poster);
                    }
                    resultsByCode.put(searchCategoryData.getSourceType(), cards);
                } else {
                    resultsByCode.put(searchCategoryData.getSourceType(), searchCategoryData.getData() != null ? searchCategoryData.getData() : new ArrayList<Card>());
                }

                if (categoryNames.size() > 0) {
                    queryLabel.setVisibility(View.VISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                    categoryLayout.setVisibility(View.VISIBLE);
                } else {
                    selectedIndex = 0;
                }

                // One ResultsUpdater is reused, and each response overwrites its flag, so a run
                // still pending reads the latest value.
                if (resultsUpdater == null) {
                    resultsUpdater = new ResultsUpdater(reset);
                } else {
                    resultsUpdater.setReloadRequested(reset);
                }

                if (resultsUpdater != null) {
                    getActivity().runOnUiThread(resultsUpdater);
                }
            }

            // Resets the cursor so the next request starts from the first page, and shows the SDK
            // error message in the empty state.
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                setProgressVisible(false);
                setFullscreen(false);
                if (getActivity() == null||getActivity().isFinishing()) {
                    return;
                }
                loading = false;
                lastDocId = "";
                lastSearchOrder = "";
                showEmptyState(true, error.getMessage(), "");
                Logger2.log(logTag, "on failure");
            }
        });
    }

    //When list or grid single click
    private void openCard(Object model) {


        {
            // Always sends the search screen type and search page name, whichever mode the
            // fragment is in.
            if (model != null && model instanceof Card) {
                AnalyticsManager.getInstance().trackScreenEvent(ScreenType.SEARCH,
                        null,
                        model,
                        null,
                        AnalyticsManager.searchResultsEvent,
                        AnalyticsManager.searchPageName);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PlayerControlListener, or this cast throws
        // ClassCastException.
        pageListener = (PlayerControlListener) getActivity();
    }

    /**
     * Dropdown rows inflate spinner_dropdown_item and show the category name in white.
     */
    class CategoryAdapter extends ArrayAdapter<String> {
        public CategoryAdapter(@NonNull Activity context, @NonNull ArrayList<String> countries) {
            super(context, 0, countries);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            }
            String country = getItem(position);
            TextView tvName = convertView.findViewById(R.id.tvItem);
            tvName.setText(country);
            tvName.setTextColor(Color.WHITE);
            return convertView;
        }
    }

    /**
     * Runs on the UI thread after each successful page to refill the dropdown and show the cards
     * for currentCode.
     */
    private class ResultsUpdater implements Runnable {
        boolean reloadRequested;

        ResultsUpdater(boolean reloadRequested) {
            this.reloadRequested = reloadRequested;
        }

        public void setReloadRequested(boolean reloadRequested) {
            this.reloadRequested = reloadRequested;
        }

        @Override
        public void run() {
                // When reloadRequested is false, a fresh adapter filled with categoryNames
                // replaces the existing one; when it is true, the existing adapter is refilled in
                // place.
                if (!reloadRequested) {
                    if (categoryAdapter != null) {
                        categoryAdapter = new CategoryAdapter(getActivity(), new ArrayList<String>());
                        categoryAdapter.clear();
                        categoryAdapter.addAll(categoryNames);
                        searchInput.setAdapter(categoryAdapter);
                    }
                } else {
                    categoryAdapter.clear();
                    categoryAdapter.addAll(categoryNames);
                    categoryAdapter.notifyDataSetChanged();
                }
                // Passing false shows the name without filtering the dropdown; the text change
                // still reaches onTextChanged, which refetches only if the code differs.
                if (selectedIndex < categoryNames.size())
                    searchInput.setText(categoryNames.get(selectedIndex), false);
            try {
                if (getActivity() == null)
                    return;
                setProgressVisible(false);
                // && binds tighter than ||, so the test reads (cache not empty and currentCode
                // blank) or (index in range and currentCode equal to the selected menu's code).
                if (resultsByCode != null && resultsByCode.size() > 0 && currentCode.trim().length() == 0 || selectedIndex < categoryNames.size() && currentCode.equalsIgnoreCase(categoryMenus.get(selectedIndex).getCode())) {
                    resultCards.clear();
                    if (selectedIndex < categoryNames.size()) {
                        currentCode = categoryMenus.get(selectedIndex).getCode();
                        if (resultsByCode.containsKey(currentCode)) {
                            resultCards.addAll(resultsByCode.get(currentCode));
                        }
                    }

                    // currentResults refers to the same list object as resultCards, so both change
                    // together.
                    currentResults = resultCards;
                    listController.setData(resultCards, BundleKeys.intTwoAlt, false);
                    if (resultCards.size() > 0) {
                        headerText.setText("results for: ");
                    }

                    // When the current code has no cards, the no-content empty state replaces the
                    // list.
                    if (resultCards == null || resultCards.size() < 1) {
                        listController.setData(resultCards, BundleKeys.intTwoAlt, false);
                        showEmptyState(true, getActivity().getResources().getString(R.string.nocontent), "");
                        return;
                    }
                    // Reapplies the single column and then pushes the rebuilt cards through
                    // refreshData.
                    applySpanCount();
                    if (isAdded()) {
                        gridLayoutManager.setSpanCount(spanCount);
                    }
                    refreshData();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
    }


}
