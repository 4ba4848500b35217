/*
 * Shows one section's cards as a vertical list and keeps that list filled and refreshed. Cards
 * come from the argument bundle in onActivityCreated, either a Section or ContentPage that is
 * already loaded or a header item that starts a fetch, or from loadPageData. loadPageData either
 * fetches a whole page by path or, with loadSection true, fetches the next page of a section after
 * lastIndex. Each path fills the one shared cards list and pushes it through updateListData into
 * the ListController adapter. The scroll listener asks for more pages while hasMoreData holds, and
 * refreshRunnable re-binds copies of the cards on a repeating timer that the click callbacks stop
 * and restart.
 */
package com.evberen.ott.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.controllers.ListController;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.EndlessScrollListener;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.SpacingItemDecoration;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAttach casts the host context to AppSettings without a check, and onResume and the load
 * callbacks write the title and subtitle through it.
 */
public class ContentListFragment extends SubscriptionStateFragment {
    private final String logTag = ContentListFragment.class.getSimpleName();
    View toastView;
    HeaderItemWithControls headerItem;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    ListController listController;
    RecyclerView.RecycledViewPool recycledViewPool;
    private AppSettings appSettings;
    /**
     * Set only by the one-argument constructor; when it is null, removeCardAndRefresh does
     * nothing.
     */
    private Fragment parentFragment = null;
    private DisplayMetrics displayMetrics;
    private String title = "", subTitle = "", viewAllPath = "";
    /**
     * The single card list that every load path clears or appends to and that updateListData hands
     * to the adapter; copyCards treats its entries as Card.
     */
    private List cards = new ArrayList();
    private String sectionCode, pageType = "";
    /**
     * hasMoreData gates endless-scroll loads and the flag given to setData; isContentPage and
     * isHeaderMode record which bundle object built the page; needsActivityReset is set by
     * content-page loads so that onDestroy flags MainActivity.
     */
    private boolean hasMoreData = false, isContentPage=false, needsActivityReset = false, isHeaderMode = false;
    /**
     * lastIndex starts at -1 and is replaced from each response's section data; it and pageSize go
     * into loadFilteredSections as the position and count for the next page.
     */
    private int lastIndex = -1, pageSize = 20;
    private TextView errorTitle4, errorMessage, retryButton;
    private RelativeLayout errorLayout3;
    /**
     * Holds the Section or ContentPage from the arguments; loadPageData tests for a Section to
     * pick the section-paging identifiers.
     */
    private Object pageObject;

    public ContentListFragment() {
    }

    public ContentListFragment(Fragment parent) {
        this.parentFragment = parent;
    }

    /**
     * Builds a new Card for each existing one by setting six fields from the old card, so the
     * adapter receives a different list of different Card objects each time. When cards is empty
     * it returns cards itself rather than the new empty list.
     */
    private List copyCards(){
        List newList = new ArrayList<>();
        for (Card oldCard : (List<Card>) cards){
            Card copy = new Card();
            copy.setAdObject(oldCard.getAdObject());
            copy.setCardType(oldCard.getCardType());
            copy.setDisplay(oldCard.getDisplay());
            copy.setMetadata(oldCard.getMetadata());
            copy.setTarget(oldCard.getTarget());
            copy.setTemplate(oldCard.getTemplate());
            newList.add(copy);
        }
        return newList.size()>0?newList:cards;
    }

    /**
     * Creates a new controller with the click callbacks and the current viewAllPath, then binds
     * its adapter. Because the path is read here, onActivityCreated calls this again after a
     * header item has set viewAllPath.
     */
    private void setupListController() {
        listController = new ListController(new CardClickCallbacks() {
            @Override
            public void onItemClick(Object obj, int position) {
                // A missing activity means the fragment is detached. Otherwise the busy flag stays
                // set until resetBusyTask runs 1000 ms later, so a double tap within that second
                // opens the target only once.
                if (getActivity() == null)
                    return;

                // the following 2 lines prevent multiple invocations of openCardTarget
                if (!(getActivity()instanceof MainActivity) || ((MainActivity)getActivity()).isBusy())
                    return;

                ((MainActivity)getActivity()).setBusy(true);
                ((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).resetBusyTask, 1000L);

                if (obj instanceof Card){
                    Card card = (Card)obj;
                    if (card == null){
                        return;
                    }
                    // openPackages supplies the analytics page name derived from pageType, or an
                    // empty string for other types.
                    FragmentNavigator.openCardTarget(ContentListFragment.this, getActivity(), card, position, openPackages());
                }
            }

            @Override
            public void onItemImageClick(Object object, int position, ImageView ivPoster) {
                // A String payload requests a page reload. The repeating refresh is stopped, and
                // refreshAllowed is cleared so further requests are ignored until refreshRunnable
                // runs again. After AppConfig's random delay the whole page is refetched, and its
                // callback restarts the timer because refreshAllowed is false.
                if(object instanceof String){
                    if(refreshAllowed) {
                        refreshAllowed = false;
                        handler.removeCallbacks(refreshRunnable);
                        new Handler().postDelayed(() -> loadPageData(false), AppConfig.getRandomLiveNowDelay());
                    }
                }
            }

            @Override
            public void onItemTap(Object obj) {
            }

            @Override
            public void onItemViewClick(Object object, int position, View cardView, int viewPosition) {
                // A ListController payload restarts the refresh timer; the pending run is removed
                // first so that only one refreshRunnable stays queued.
                if (object != null) {
                    if(object instanceof ListController) {
                        if(handler != null){
                            handler.removeCallbacks(refreshRunnable);
                            handler.postDelayed(refreshRunnable,AppConfig.liveProgressRefreshMs);
                        }
                    }
                }
            }

        }, viewAllPath);

        bindAdapter(listController);
    }

    /**
     * Reattaches the same layout manager and forces a redraw and relayout; it runs after each data
     * change and on configuration change.
     */
    private void applyLayoutManager() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.postInvalidate();
        layoutManager.requestLayout();
    }

    private void updateListData(){
        if (listController != null) {
            // The third setData argument is true only when there are cards and more pages remain:
            // 20 cards with hasMoreData gives true, while 0 cards gives false whatever hasMoreData
            // is.
            if (cards.size() > 0 && hasMoreData) {
                listController.setData(cards, BundleKeys.intTwoAlt, true);
            } else {
                listController.setData(cards, BundleKeys.intTwoAlt, false);
            }
            // When the size from getAdapter().getCopyOfModels() is exactly one more than cards, the data is set
            // again with false. For example, 20 cards against 21 entries triggers it.
            if(cards != null && cards.size() + 1 == listController.getAdapter().getCopyOfModels().size()) {
                listController.setData(cards, BundleKeys.intTwoAlt, false);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The controller is created before the bundle is read, so recyclerView and
        // recycledViewPool from onCreateView must already exist.
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setupListController();

        // Reset on every call so that values from an earlier argument set do not carry over when
        // the bundle lacks those keys.
        viewAllPath = "";
        pageType = "";
        isHeaderMode = false;
        if (bundle != null) {
            if (bundle.containsKey(BundleKeys.sectionData)) {
                Parcelable obj = bundle.getParcelable(BundleKeys.sectionData);

                if(bundle.containsKey(BundleKeys.pagePath))
                    viewAllPath = bundle.getString(BundleKeys.pagePath);

                if(bundle.containsKey(BundleKeys.navFromPath))
                    bundle.getString(BundleKeys.navFromPath);

                if(bundle.containsKey(BundleKeys.pageType))
                    pageType = bundle.getString(BundleKeys.pageType);

                // A ready Section fills the list at once with no network call; its code is kept in
                // sectionCode for later paging.
                if (obj instanceof Section) {
                    pageObject = obj;
                    Section.SectionData sectionData = ((Section) obj).getSectionData();
                    if (sectionData != null) {
                        lastIndex = sectionData.getLastIndex();
                        hasMoreData = sectionData.getHasMoreData();
                        if(cards!=null) cards.clear();
                        cards.addAll(sectionData.getCards());
                        sectionCode = ((Section)pageObject).getSectionInfo().getCode();
                        applyLayoutManager();

                        updateListData();
                        this.setProgressVisible(false);
                    }

                } else if (obj instanceof HeaderItemWithControls){
                    // Header mode takes its path from the header controls and starts an
                    // asynchronous page load. It then rebuilds the controller so it holds the new
                    // viewAllPath; the load callback later updates that new controller.
                    isHeaderMode = true;
                    headerItem = (HeaderItemWithControls)obj;
                    viewAllPath = headerItem.getControls().getViewAllTargetPath();
                    loadPageData(false);

                    setupListController();
                } else if (obj instanceof ContentPage) {
                    // A ContentPage uses only the first entry of its page data. The spinner is
                    // hidden even when that section or its data is missing.
                    isContentPage = true;
                    pageObject = obj;
                    ContentPage pObj = (ContentPage) obj;
                    Section section = pObj.getPageData().get(0).getSection();
                    if (section != null) {
                        Section.SectionData sectionData= section.getSectionData();
                        if(sectionData!=null) {
                            lastIndex = sectionData.getLastIndex();
                            hasMoreData = sectionData.getHasMoreData();

                            if(cards!=null) cards.clear();
                            cards.addAll(sectionData.getCards());
                            sectionCode = section.getSectionInfo().getCode();
                            applyLayoutManager();
                            updateListData();
                        }
                    }
                    this.setProgressVisible(false);
                }
            }

            // A key that is present but holds null still leaves the title or subtitle as an empty
            // string, which keeps the trim in onResume from seeing null.
            if (bundle.containsKey(BundleKeys.screenTitle))
                title = bundle.getString(BundleKeys.screenTitle) != null ? bundle.getString(BundleKeys.screenTitle) : "";
            if (bundle.containsKey(BundleKeys.screenSubTitle))
                subTitle = bundle.getString(BundleKeys.screenSubTitle) != null ? bundle.getString(BundleKeys.screenSubTitle) : "";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appSettings = (AppSettings) context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skipped until onCreateView has built the layout manager; swapAdapter with false sets the
        // same adapter again without recycling the current views, making the list rebind after
        // rotation.
        if (layoutManager != null) {
            applyLayoutManager();
            if(listController != null)
                recyclerView.swapAdapter(listController.getAdapter(), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linear, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        bindViews(view);

        toastView = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) view.findViewById(R.id.toast_layout));

        // The same manager instance is reused by applyLayoutManager and handed to the endless
        // scroll listener.
        layoutManager = new LinearLayoutManager(getActivity());

        recycledViewPool = new RecyclerView.RecycledViewPool();
        recyclerView.addItemDecoration(new SpacingItemDecoration(5, 5, 5, 20, false));
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, RecyclerView view) {
                Logger2.log(ContentListFragment.class.getName(), "Scroll Listener :total item count" + totalItemsCount);
                if (hasMoreData) {
                    loadPageData(true);
                } else {
                    setProgressVisible(false);
                }
            }
        });

        // The spinner stays until a bundle path in onActivityCreated or a load callback hides it.
        setProgressVisible(true);

        if (getActivity() != null) {
            if (getActivity()instanceof MainActivity) {

            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // After a content-page load MainActivity is told it has a pending update. The queued
        // refresh is then removed so the repeating runnable stops touching this controller.
        super.onDestroy();
        if(needsActivityReset)
            ((MainActivity)getActivity()).hasPendingUpdate = true;

        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume; the subtitle is set only when it is not blank, so an
        // empty one leaves the host's subtitle as it was.
        appSettings.setTitle(title);
        if(!(subTitle.trim().length()<=0)) {
            appSettings.setSubTitle(subTitle);
        }

        // Content and header pages hide MainActivity's collapse arrow and turn off both EPG header
        // states.
        if(isContentPage || isHeaderMode){
            ((MainActivity)getActivity()).collapseImage.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
            ((MainActivity)getActivity()).collapseImage.setVisibility(View.GONE);
            ((MainActivity)getActivity()).setEpgHeaderState(false,false);
        }
    }

    public String openPackages() {

        // Maps pageType, ignoring case, to an analytics page name. The Player type gives the
        // recommendations name, the two view-all event names return themselves, and null, blank or
        // any other value gives "".
        if (pageType != null && pageType.trim().length() > 0) {
            if (pageType.equalsIgnoreCase(PageType.Player.getValue())) {
                return AnalyticsManager.recommendationsPageName;
            } else if (pageType.equalsIgnoreCase(AnalyticsManager.viewAllEvent)) {
                return AnalyticsManager.viewAllEvent;
            } else if (pageType.equalsIgnoreCase(AnalyticsManager.detailsViewAllEvent)) {
                return AnalyticsManager.detailsViewAllEvent;
            }
        }
        return "";
    }

    /**
     * Removes one card and rebinds copies of the rest with the more-data flag false. A position at
     * or past the end is ignored, and any exception, such as one from a negative position, is
     * printed rather than thrown.
     */
    private void removeCardAt(boolean status, int position){
        try {
            if (cards!=null && position < cards.size()) {
                cards.remove(position);
                if(cards!=null) {
                    listController.setData(copyCards(), BundleKeys.intTwoAlt, false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeCardAndRefresh(boolean status, int position){
        // A DetailsFragment parent receives the new favourite state. The card leaves this list
        // only when the parent's activity is a MainActivity showing the recordings tab.
        if(parentFragment!=null && parentFragment instanceof DetailsFragment){
            DetailsFragment df = ((DetailsFragment)parentFragment);
            df.setFavouriteState(status);
        }

        if(parentFragment!=null){
            if(parentFragment.getActivity()!=null) {
                if (parentFragment.getActivity() instanceof MainActivity) {
                    if (((MainActivity) parentFragment.getActivity()).isRecordingsTab()) {
                        removeCardAt(status, position);
                    }
                }
            }
        }
    }


    /**
     * Chooses a target path and section identifier, then fetches a whole page (loadSection false)
     * or the next section page (true). The order of choice is a Section pageObject, then a header
     * item, then the stored code and path when paging. Otherwise a whole-page load goes ahead only
     * for a content page, whose empty path is replaced by viewAllPath below.
     */
    public void loadPageData(boolean loadSection) {
        String sectionIdentifier = "";
        String targetPath;
        if (pageObject != null && pageObject instanceof Section) {
            String sectionId = ((Section)pageObject).getSectionInfo().getCode();
            sectionIdentifier = sectionId;
            targetPath = viewAllPath;
        } else if (headerItem != null) {
            sectionIdentifier = sectionCode!=null?sectionCode:headerItem.getSubtitle();
            targetPath = headerItem.getControls().getViewAllTargetPath();
        } else if (loadSection){
            sectionIdentifier = sectionCode != null ? sectionCode : "";
            targetPath = viewAllPath != null ? viewAllPath : "";
        } else {
            if (!isContentPage && headerItem == null) {
                return;
            }
            targetPath = "";
        }

        if (!loadSection) {
            // Content pages always reload by viewAllPath, and other modes use the chosen
            // targetPath; sectionIdentifier matters only to the paging call.
            OttSdk.getInstance().getConfigManager().loadContentPageById(isContentPage ? viewAllPath : targetPath,
                    new ContentService.ContentCallback<ContentPage>() {
                        @Override
                        public void onSuccess(ContentPage contentPage) {
                            // Callbacks can arrive after the fragment is detached, so each one
                            // stops when there is no activity.
                            if(getActivity() == null)
                                return;
                            setProgressVisible(false);
                            // Reposted only when the reload came from onItemImageClick, which
                            // cleared refreshAllowed. refreshRunnable sets it back to true.
                            if(!refreshAllowed)
                                handler.postDelayed(refreshRunnable,AppConfig.liveProgressRefreshMs);

                            // An error inside the page body clears the subtitle and shows the
                            // not-found view with the error message and details description.
                            if(contentPage.getError()!=null){
                                if(isContentPage)
                                    needsActivityReset = true;
                                subTitle = "";
                                appSettings.setSubTitle(subTitle);
                                showContentNotFound(true,contentPage.getError().getMessage(),contentPage.getError().getDetails().getDescription(),null);
                            }else{
                                // A content page takes its subtitle from the EPG view-all info
                                // when the page attributes carry it.
                                if(isContentPage) {
                                    needsActivityReset = true;
                                    PageInfo pageInfo = contentPage.getPageInfo();
                                    if(pageInfo!=null && pageInfo.getAttributes() != null &&  pageInfo.getAttributes().getEpgViewAllinfo() != null) {
                                        subTitle = pageInfo.getAttributes().getEpgViewAllinfo();
                                        appSettings.setSubTitle(subTitle);
                                    }
                                }
                                // A whole-page load replaces rather than appends: cards, lastIndex
                                // and sectionCode are reset from the first page-data entry, and a
                                // null more-data flag keeps the previous hasMoreData.
                                lastIndex = contentPage.getPageData().get(0).getSection().getSectionData().getLastIndex();
                                hasMoreData = contentPage.getPageData().get(0).getSection().getSectionData().getHasMoreData()!=null?
                                        contentPage.getPageData().get(0).getSection().getSectionData().getHasMoreData():hasMoreData;
                                if(cards!=null) cards.clear();
                                cards.addAll(contentPage.getPageData().get(0).getSection().getSectionData().getCards());
                                sectionCode = contentPage.getPageData().get(0).getSection().getSectionInfo().getCode();
                                applyLayoutManager();
                                updateListData();
                            }
                        }
                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            if(getActivity() == null)
                                return;
                            setProgressVisible(false);
                            if(!refreshAllowed)
                                handler.postDelayed(refreshRunnable,AppConfig.liveProgressRefreshMs);
                            subTitle = "";
                            appSettings.setSubTitle(subTitle);
                            if(!loadSection)
                                showMessage(true, error.getMessage(), "");
                            Logger2.log(logTag, "on failure");
                        }
                    });
        } else {
            // Asks for pageSize cards from lastIndex within the section; the results are appended
            // to cards, unlike a whole-page load.
            OttSdk.getInstance().getConfigManager().loadFilteredSections(targetPath,sectionIdentifier, lastIndex, pageSize, null,
                    null,new ContentService.ContentCallback<List<Section.SectionData>>() {
                        @Override
                        public void onSuccess(List<Section.SectionData> sectionsData) {
                            if(getActivity() == null)
                                return;
                            setProgressVisible(false);
                            // A null or empty result leaves cards, lastIndex and hasMoreData
                            // unchanged.
                            if(sectionsData==null || sectionsData.size()<1) return;
                            lastIndex = sectionsData.get(0).getLastIndex();
                            // Boolean.TRUE.equals turns a null flag into false, which ends further
                            // scroll paging.
                            hasMoreData = Boolean.TRUE.equals(sectionsData.get(0).getHasMoreData());
                            cards.addAll(sectionsData.get(0).getCards());
                            // The no-content message appears only when the list is still empty
                            // after appending.
                            if(cards == null || cards.size()<1){
                                showMessage(true, getActivity().getResources().getString(R.string.nocontent), "");
                            }else{
                                applyLayoutManager();
                                updateListData();
                            }
                        }
                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            if(getActivity() == null)
                                return;
                            setProgressVisible(false);
                            if(!loadSection)
                                showMessage(true, error.getMessage(), "");
                            Logger2.log(logTag, "on failure");
                        }
                    });
        }

    }

    /**
     * Posts the card's id and content type as JSON; the id must parse as an integer. On success
     * the controller refreshes for that card, the screen goes back if the controller's list is now
     * empty, and the returned string is shown as a toast. A card without a target, id or content
     * type sends nothing.
     */
    public void loadCardContent(Card card) {

        try {
            if (card.getTarget() != null) {
                Target.PageAttributes attributes = card.getTarget().getPageAttributes();
                if (attributes != null && attributes.getId() != null && attributes.getContentType() != null) {

                    JSONObject obj = new JSONObject();
                    obj.put("contentId", Integer.parseInt(attributes.getId().trim()));
                    obj.put("contentType", attributes.getContentType().trim());

                    OttSdk.getInstance().getConfigManager().postJson(obj, new ContentService.ContentCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            if(getActivity() == null)
                                return;
                            listController.refreshPageData(card);
                            if(listController.cardList.size() <= 0){
                                getActivity().onBackPressed();
                            }
                            AppUtils.showToast(toastView,getActivity(),s,true,false);
                        }

                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            AppUtils.showToast(toastView,getActivity(),error.getMessage(),false,false);
                        }
                    });
                }
            }
        } catch (JSONException ex) {
        }
    }

    public void bindAdapter(final ListController list) {
        // Clears the pool and detaches the old adapter first, so views made by a previous
        // controller are not reused by the new adapter.
        recycledViewPool.clear();
        // Make sure we start with a clean state
        this.recyclerView.setAdapter(null);

        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(list.getAdapter());
        }
    }


    public void showMessage(boolean showError, String title, String subTitle) {
        // Toggles between the error layout and the list. The error views may be absent, but
        // recyclerView must exist; retry shows the spinner and reloads the whole page.
        if (errorLayout3 != null) {
            errorLayout3.setVisibility(showError ? View.VISIBLE : View.GONE);
        }
        if (errorTitle4 != null) {
            errorTitle4.setText(title);
        }
        if (errorMessage != null) {
            errorMessage.setText(subTitle);
        }
        recyclerView.setVisibility(showError ? View.GONE : View.VISIBLE);

        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProgressVisible(true);
                    loadPageData(false);
                }
            });
        }
    }

    /**
     * Cleared by onItemImageClick to block repeated reloads until refreshRunnable next runs; while
     * it is false, load callbacks restart the timer.
     */
    boolean refreshAllowed = true;
    /**
     * A Handler with no arguments posts to the looper of the thread that created the fragment; it
     * carries only the repeating refresh.
     */
    final Handler handler = new Handler();
    // Re-binds a copy of the cards and reschedules itself
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run(){
            // Re-enables reload requests, then hands the adapter new copies so it redraws its
            // items, using the same more-data rule as updateListData.
            refreshAllowed = true;

            if(cards!=null) {
                listController.setData(copyCards(), BundleKeys.intTwoAlt, cards.size() > 0 && hasMoreData);
            }

            // Runs every liveProgressRefreshMs until onDestroy or onItemImageClick removes it.
            handler.postDelayed(refreshRunnable, AppConfig.liveProgressRefreshMs );
        }
    };


}
