/*
 * Shows one section's episode cards in a vertical RecyclerView, loads more pages as the user
 * scrolls, and sends card taps to a details target, a watch-options dialog or a description
 * dialog. onCreateView builds the list, layout manager and view pool. onActivityCreated then
 * creates the ListController, whose adapter is bound to that list, so the view must exist first.
 * It also fills the shared cards list, lastIndex, hasMoreData, sectionCode and seasonType from the
 * Section parcelable in the arguments. Each later page from loadCards updates those same fields
 * and pushes the whole grown cards list back into the controller through openSignIn and
 * openSignUp.
 */
package com.evberen.ott.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.controllers.ListController;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.EndlessScrollListener;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.SpacingItemDecoration;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.WatchOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on the inherited bindViews, setProgressVisible and showError for the shared view
 * binding, progress indicator and error-with-retry view.
 */
public class EpisodeListFragment extends SubscriptionStateFragment {
    private View rootView;
    /**
     * Null until onCreateView runs; onConfigurationChanged treats a non-null value as the sign
     * that the list view exists.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Created in onCreateView and cleared by bindAdapter whenever an adapter is attached.
     */
    RecyclerView.RecycledViewPool viewPool;
    private DisplayMetrics displayMetrics;
    private RecyclerView episodesList;
    /**
     * Set only when the argument parcelable is a Section; otherwise it stays null and no cards are
     * loaded.
     */
    private Object selectedSection;
    /**
     * Gates paging: while false, reaching the end of the list hides the progress instead of
     * requesting another page.
     */
    private boolean hasMoreData = false;
    /**
     * Paging cursor passed to loadSectionList; it is -1 until section data arrives and is then
     * replaced by each response's last index.
     */
    private int lastIndex = -1;
    /**
     * Every card loaded so far, in order; pages are appended and the whole list is handed to the
     * ListController each time.
     */
    private List cards = new ArrayList();
    /**
     * Page path from the arguments, used both as the key for page requests and as the details key
     * stored before navigating.
     */
    private String contentId = "";
    private String sectionCode = "";
    /**
     * Stays -1 until read from the section info, then forwarded unchanged to every page request.
     */
    private int seasonType = -1;

    public EpisodeListFragment(Fragment fr) {
    }

    public EpisodeListFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The controller is created before any data is read, so openSignUp below has a controller
        // to fill.
        openPackages();
        contentId = "";
        if(bundle!=null && bundle.containsKey(BundleKeys.sectionData)) {
            Parcelable selectable =  bundle.getParcelable(BundleKeys.sectionData);
            if(bundle.containsKey(BundleKeys.pagePath)) {
                contentId =  bundle.getString(BundleKeys.pagePath);
            }
            if (selectable instanceof  Section){
                selectedSection = selectable;
                Section.SectionData sectionData = ((Section)selectable).getSectionData();
                seasonType = ((Section)selectable).getSectionInfo().getSeasonType();
                if (sectionData != null) {
                    lastIndex = sectionData.getLastIndex();
                    hasMoreData = sectionData.getHasMoreData();
                    // Clearing first keeps a repeated run of this callback from duplicating cards
                    // already held.
                    if(cards != null)
                        cards.clear();
                    cards.addAll(sectionData.getCards());
                    sectionCode = ((Section)selectedSection).getSectionInfo().getCode();
                    // Reattaches the layout manager, then openSignUp pushes the cards into the
                    // controller; see openSignUp for how the more-data flag is chosen.
                    openSignIn();
                    openSignUp();
                    int count = cards.size();

                }
            }
        }
    }

    /**
     * Created once in onActivityCreated through openPackages; its adapter is what the list shows.
     */
    ListController listController;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (layoutManager != null) {
            openSignIn();
            if(listController!= null)
                episodesList.swapAdapter(listController.getAdapter(), false);
        }
    }

    /**
     * Builds the ListController whose click callback handles selection, then binds its adapter to
     * the list. Only onItemClick has behaviour; the tap, view-click and image-click callbacks are
     * empty.
     */
    private void openPackages() {
        listController = new ListController(new CardClickCallbacks() {
            @Override
            public void onItemClick(Object obj, int type) {
                // Clicks are ignored unless the host is a MainActivity, since every branch below
                // casts to it.
                if(getActivity() == null || !(getActivity() instanceof  MainActivity) ){
                    return;
                }
                MainActivity mainActivity = (MainActivity)getActivity();
                // A second click inside the busy window is dropped.
                if(mainActivity.isBusy())
                    return;
                // Ignore further clicks until the busy flag is reset
                mainActivity.setBusy(true);mainActivity.clickHandler.postDelayed(mainActivity.resetBusyTask, 1000);
                // A Card has three outcomes: a drawer card with a program id opens watch options,
                // a drawer card without one does nothing beyond setting the busy flag, and any
                // other card opens its own target.
                if (obj instanceof Card) {
                    if (obj == null)
                        return;
                    Card card = (Card) obj;
                    Card.Metadata metaData = card.getMetadata();
                    // showDrawer is compared case-insensitively, so "TRUE" or "True" also takes
                    // the drawer path.
                    if (metaData != null && metaData.getShowDrawer() != null && metaData.getShowDrawer().getValue().equalsIgnoreCase("true")) {
                        if(metaData.getUnifyProgramId() != null && metaData.getUnifyProgramId().getValue() != null)
                            OttSdk.getInstance().getConfigManager().loadWatchOptions(metaData.getUnifyProgramId().getValue(), new ContentService.ContentCallback<WatchOptions>() {
                                @Override
                                public void onSuccess(WatchOptions watchOptions) {
                                    // Returning when detached avoids navigating or opening dialogs
                                    // from a fragment that has left its activity.
                                    if (getActivity() == null) return;
                                    if(watchOptions != null && watchOptions.getAvailableOptions() != null && watchOptions.getAvailableOptions().size() >0 ) {
                                        // Exactly one available option is acted on directly; two
                                        // or more open a chooser dialog; null or empty options do
                                        // nothing.
                                        if(watchOptions.getAvailableOptions().size() == 1) {
                                            WatchOptions.AvailableOption item = watchOptions.getAvailableOptions().get(0);
                                            // Only an option that is both coming soon and linear,
                                            // with a non-blank template code, gets the bottom
                                            // dialog. The null checks keep a missing Boolean from
                                            // counting as true.
                                            if (item != null && item.getComingSoon() != null && item.getComingSoon() && item.getLinear() != null && item.getLinear()) {
                                                if (item.getTemplateCode() != null && !item.getTemplateCode().trim().isEmpty()) {
                                                    HashMap<String, String> hashMap = new HashMap();
                                                    // The dialog receives the template code and target
                                                    // path, with an empty message title.
                                                    hashMap.put("dialog_template_code", item.getTemplateCode());
                                                    hashMap.put("dialog_key_target_path", item.getTargetPath());
                                                    hashMap.put("dialog_key_message_title", "" );
                                                    FragmentNavigator.showBottomDialog(getActivity(), DialogType.DIALOG_BOTTOM_RENDERING, hashMap, null, new DialogActionListener() {
                                                        @Override
                                                        public void onActionResult(boolean success, Object data) {

                                                        }

                                                        @Override
                                                        public void onButtonAction(Button button, Object type, ButtonType buttonType) {
                                                            Logger2.debug("onButtonClicked", " ButtonType : " + buttonType.getValue());
                                                        }

                                                        @Override
                                                        public void onDismiss() {
                                                            // On dismissal, a pending page action that appears
                                                            // as a key in the
                                                            // disableNavbarItemsOnEventsAndCommands JSON
                                                            // triggers a details refresh. The action is then
                                                            // cleared whether or not it matched, but stays set
                                                            // if that config fails to parse.
                                                            if( getActivity()!= null && getActivity() instanceof MainActivity) {
                                                                String pageAction = ((MainActivity)getActivity()).getPageAction();
                                                                if(!pageAction.trim().isEmpty()) {
                                                                    String disableNavbarItemsOnEventsAndCommands =  AppConfig.disableNavbarItemsOnEventsAndCommands;
                                                                    try {
                                                                        if(new JSONObject(disableNavbarItemsOnEventsAndCommands).has(pageAction))
                                                                            ((MainActivity)getActivity()).refreshDetails(true);
                                                                        ((MainActivity)getActivity()).setPageAction("");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    ((MainActivity)getActivity()).setDetailsKey(contentId);
                                                    // A coming-soon linear option without a template
                                                    // code navigates straight to its target path, after
                                                    // contentId is stored as the details key.
                                                    FragmentNavigator.navigateToPath(getActivity(), item.getTargetPath());
                                                }
                                            } else {
                                                ((MainActivity)getActivity()).setDetailsKey(contentId);
                                                // Options that are not both coming soon and linear
                                                // also navigate straight to their target path.
                                                FragmentNavigator.navigateToPath(getActivity(), item.getTargetPath());
                                            }
                                        }
                                        else {
                                            // With several options the user picks one in the
                                            // dialog; onButtonAction receives that choice's path
                                            // as obj and navigates to it.
                                            FragmentNavigator.showViewingOptionsDialog(getActivity(), DialogType.DIALOG_VIEWING_OPTIONS_BOTTOM_RENDERING, watchOptions, new DialogActionListener() {
                                                @Override
                                                public void onActionResult(boolean success, Object data) {

                                                }

                                                @Override
                                                public void onButtonAction(Button button, Object obj, ButtonType buttonType) {
                                                    ((MainActivity)getActivity()).setDetailsKey(contentId);
                                                    FragmentNavigator.navigateToPath(getActivity(), (String) obj);
                                                }

                                                @Override
                                                public void onDismiss() {

                                                }


                                            });
                                        }

                                    }

                                }

                                // Load failures are silent; the tap simply has no visible effect.
                                @Override
                                public void onError(com.evberen.ottsdk.model.Error error) {

                                }
                            });
                    } else {
                        ((MainActivity)getActivity()).setDetailsKey(contentId);
                        // Cards without the drawer flag open their own target through the
                        // navigator, with contentId stored as the details key first.
                        FragmentNavigator.openCardTarget(EpisodeListFragment.this,getActivity(), card, type,"");
                    }
                } else if (obj instanceof String) {
                    // A String item is shown as the message text of a description dialog with a
                    // single Close button.
                    HashMap< String, String>hashMap = new HashMap();
                    hashMap.put("msg2",obj.toString());
                    hashMap.put("button1","Close");
                    FragmentNavigator.showDialogByType(getActivity(), DialogType.DESCRIPTION_DIALOG, hashMap, null);
                }    }
            @Override
            public void onItemTap(Object obj) {
            }

            @Override
            public void onItemViewClick(Object obj, int type, View view, int type2) {
            }

            @Override
            public void onItemImageClick(Object obj, int type, ImageView view) {
            }
        },contentId);
        bindAdapter(listController);
    }

    /**
     * Reattaches the layout manager and asks for a redraw and a new layout so newly set data is
     * shown; it requires both the list and layoutManager from onCreateView.
     */
    private void openSignIn() {
        episodesList.setLayoutManager(layoutManager);
        episodesList.postInvalidate();
        layoutManager.requestLayout();
    }

    /**
     * Hands the full cards list to the controller; before the controller exists nothing happens.
     */
    private void openSignUp() {
        if(listController != null) {
            // The last argument is true only while more cards can be loaded
            if (cards.size() > 0 && hasMoreData) {
                listController.setData(cards, BundleKeys.intThree, true);
            } else
                listController.setData(cards, BundleKeys.intThree, false);
            // When the adapter holds exactly one model more than there are cards, the data is set
            // again with the flag false. For example, 24 cards and 25 models triggers this; 24
            // cards and 24 models does not.
            if (cards != null && (cards.size() + 1 == listController.getAdapter().getCopyOfModels().size())) {
                listController.setData(cards, BundleKeys.intThree, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates everything the other callbacks touch (the list, layout manager and view pool), so it
     * must run before onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unify_episode, container, false);
        bindViews(rootView);

        episodesList = (RecyclerView) rootView.findViewById(R.id.episodes_recyclerview);
        episodesList.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getActivity());
        viewPool = new RecyclerView.RecycledViewPool();
        episodesList.addItemDecoration(new SpacingItemDecoration(5, 5, 5, 20, false));
        episodesList.setRecycledViewPool(viewPool);
        episodesList.setLayoutManager(layoutManager);
        // Scrolling to the end loads the next page only while hasMoreData holds; paging follows
        // lastIndex rather than the page number passed in.
        episodesList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, RecyclerView view) {
                if (hasMoreData) {
                    loadCards(contentId, sectionCode, seasonType);
                } else {
                    setProgressVisible(false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the shared view pool and detaches the old adapter before attaching the new one, so
     * views recycled under a previous adapter are not reused. viewPool and the list must already
     * exist.
     */
    public void bindAdapter(ListController listAdapter) {
        viewPool.clear();
        this.episodesList.setAdapter(null);
        if(this.episodesList != null)
            this.episodesList.setAdapter(listAdapter.getAdapter());
    }

    /**
     * Requests up to 24 cards of the section starting at lastIndex. On success only the first
     * SectionData in the response is used; a null or empty response list changes nothing.
     */
    private void loadCards(String contentId, String sectionCode, int seasonType) {
        OttSdk.getInstance().getConfigManager().loadSectionList(contentId, sectionCode, lastIndex, 24, seasonType, null, null, new ContentService.ContentCallback<List<Section.SectionData>>() {
            @Override
            public void onSuccess(List<Section.SectionData> sectionDataList) {
                // The response may arrive after getActivity() returns null. Returning here avoids touching
                // resources and views.
                if (getActivity() == null) return;
                if (sectionDataList != null && sectionDataList.size() >= 1) {
                    Section.SectionData sectionData = sectionDataList.get(0);
                    lastIndex = sectionData.getLastIndex();
                    // A null flag counts as no more data, which stops further loads on scroll.
                    hasMoreData = Boolean.TRUE.equals(sectionData.getHasMoreData());
                    // New cards are appended to those already held, and the full list is then
                    // pushed to the controller again.
                    cards.addAll(sectionData.getCards());
                    // Shows the no-content message instead of the list when, even after appending,
                    // there are still no cards.
                    if (cards == null || cards.size() < 1) {
                        showMessage(true, getActivity().getResources().getString(R.string.nocontent),  "");
                        return;
                    } else {
                        openSignIn();
                        openSignUp();
                    }
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if (getActivity() == null) return;
                // Shows the request's error message with a retry; because lastIndex was not
                // advanced, the retry asks for the same page again.
                showMessage(true, error.getMessage(),  "");
            }
        });

    }

    /**
     * Shows the inherited error view; its retry turns the progress back on and requests the page
     * at the current lastIndex.
     */
    public void showMessage(boolean visible, String title, String subTitle) {
        showError(visible, title, subTitle, new RetryListener() {
            @Override
            public void onRetry() {
                setProgressVisible(true);
                loadCards(contentId, sectionCode, seasonType);
            }
        });
    }

}
