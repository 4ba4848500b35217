/*
 * Shows a tabbed TV guide: day-range tabs across the top, an OldEPGView grid of channels and
 * programs below it, and loading, empty and error layouts around it. openPackages does the first
 * load. It reuses the EPG cached on MainActivity when no reload was flagged, or else fetches one
 * with loadEpg, then hands it to setupTabs and showEpgData. Tab selection and grid paging call
 * loadTabPrograms or loadPrograms, and mergeEpgData folds their results into the shared epgData
 * map while initPageStates records per-tab paging. A one-minute Timer refreshes the grid while the
 * fragment is visible. Tapping a program opens a bottom dialog built from a cached template, and
 * its buttons can re-fetch that program through recordProgram.
 */
package com.evberen.ott.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.frndlytv.R;
import com.google.android.material.tabs.TabLayout;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.events.EpgInteractions;
import com.evberen.ott.interfaces.ScrollCallbacks;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.epg.data.EpgChannelData;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.models.ContentDetails;
import com.evberen.ott.utils.AppCache;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService.ContentCallback;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.EPGTab;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.network.ApiClientProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")

public class EpgFragment extends SubscriptionStateFragment implements TabLayout.OnTabSelectedListener, EpgScrollListener, EpgInteractions, ScrollCallbacks {

    /**
     * The guide grid. onDestroyView sets it to null, and openPackages and onDestroy look it up
     * again from rootView, which is kept.
     */
    private OldEPGView epgView;
    private RelativeLayout noEpgLayout, sideArrowsLayout;
    private TextView noEpgText;
    /**
     * Set by setupTabs and used by initPageStates to decide how many page states to create; tabs
     * below holds the same list from the EPG response and supplies the start and end times of each
     * tab.
     */
    private List<EPGTab> tabList;
    /**
     * Channel-to-programs map shown by epgView. showEpgData replaces it, mergeEpgData appends to
     * it in place, and resetEpgState empties it.
     */
    private EpgChannelData epgData;
    private TabLayout tabLayout;
    /**
     * Position of the tab titled "today". Grid pages are counted relative to it, so with tabs
     * [Yesterday, Today, Tomorrow] todayIndex is 1 and tab 2 maps to grid page 2 - 1 = 1.
     */
    private int todayIndex = 0;
    /**
     * -1 until setupTabs or a tab selection sets it; it names the tab currently drawn in the
     * highlight color.
     */
    private int currentTabIndex = -1;
    private List<EPGTab> tabs = null;
    /**
     * Keyed by tab position as a string. A missing key or a false value makes tab selection and
     * paging call loadTabPrograms for that tab. In the cached path it is replaced by
     * MainActivity's getFeatureFlags map.
     */
    private HashMap<String, Boolean> fetchedTabs = new HashMap<>();
    /**
     * True for 500 ms after a scroll started by this code, so that onPageSelected only moves the
     * tab indicator and does not start a load.
     */
    private boolean tabScrolling = false;
    /**
     * Set by openPackages and cleared only after setupTabs has selected today's tab 50 ms later,
     * so the tab events raised while the tabs are rebuilt do not trigger loads.
     */
    private boolean suppressTabSelect = false;
    /**
     * Per-tab paging state keyed by tab position as a string. resetEpgState sets it to null, and
     * onRefresh and initPageStates create it again on demand.
     */
    HashMap<String, PageState> pageStates = new HashMap<>();
    /**
     * Start of the first tab and end of the last tab, taken by setupTabs and used by recordProgram
     * to reload a program over the whole guide span.
     */
    private String rangeStart, rangeEnd;
    /**
     * Set while a load is in flight. loadPrograms returns without a request while it is true; the
     * other loaders set it without checking it.
     */
    private boolean loading = false;
    /**
     * Page number that loadPrograms sends, incremented before each request, so the first call
     * after a reset sends 2. initPageStates copies it into every PageState.
     */
    private int requestCounter = 1;
    /**
     * Tracks setUserVisibleHint; the refresh timer only redraws the grid while it is true.
     */
    private boolean visibleToUser = false;
    private ObservableScrollView scrollView;

    /**
     * Passed to the SDK as a filter only when longer than 3 characters, so "news" is sent and
     * "abc" gives an unfiltered load.
     */
    private String searchKeyword;
    private Timer refreshTimer;
    private Bundle arguments;
    private boolean recordingSet;
    /**
     * templateCode comes from the first program of the first channel in showEpgData.
     * dialogTemplate is the AppUtils.modelCache entry whose key matches it, ignoring case.
     */
    private ContentDetails dialogTemplate = null;
    private String templateCode = null;
    /**
     * Taken from MainActivity when that value is positive; otherwise falls back to the display
     * width in pixels.
     */
    private int screenWidth = 0;
    private FragmentActivity hostActivity;
    private View rootView;


    public EpgFragment() {
        // Required empty public constructor
    }

    /**
     * Performs the initial guide load. It returns at once when neither the grid nor the root view
     * exists, as happens when setUserVisibleHint runs from onCreate.
     */
    private void openPackages() {
        if (epgView == null && rootView==null)
            return;
        else if (epgView == null) {
            if(rootView!=null)
                epgView = rootView.findViewById(R.id.epg);
        }
        // Reads needsReload and then sets it to true. After a cached load the flag stays true, so
        // the next visible call fetches from the network; the network path sets it back to false.
        boolean reloadFlagged = ((MainActivity) getActivity()).needsReload;
        ((MainActivity) getActivity()).needsReload = true;
        showProgress(true);

        // Everything is hidden before the visibility check. When the fragment is not marked
        // visible, the method stops here and setUserVisibleHint repeats the load later.
        suppressTabSelect = true;
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        epgView.setVisibility(View.GONE);
        setErrorLayoutVisible(false);
        if (!getUserVisibleHint()) {
            return;
        }
        loading = true;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            EPG cachedEpg = ((MainActivity) getActivity()).getEpg();
            if (cachedEpg != null && !reloadFlagged) {
                // The cached path runs 100 ms later on the main thread. It swaps fetchedTabs for
                // the activity's map, reapplies the stored filter, and rebuilds the tabs and grid
                // from the cached EPG without calling initPageStates.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {
                            fetchedTabs = ((MainActivity) getActivity()).getFeatureFlags();
                            ((MainActivity) getActivity()).applyEpgFilter(AppCache.getInstance().getFilter());
                        }
                        if (cachedEpg.getTabs() != null && cachedEpg.getTabs().size() > 0) {
                            tabs = cachedEpg.getTabs();
                            setupTabs(cachedEpg.getTabs());
                            if (cachedEpg != null) {
                                if (cachedEpg.getData() != null && cachedEpg.getData().size() > 0) {
                                    setFetchPending("" + todayIndex, true);
                                    showEpgData(cachedEpg.getData());
                                } else {
                                    noEpgText.setVisibility(View.VISIBLE);
                                    noEpgLayout.setVisibility(View.VISIBLE);
                                }
                                showProgress(false);
                            }
                        } else {
                            showProgress(false);
                            noEpgText.setVisibility(View.VISIBLE);
                            noEpgLayout.setVisibility(View.VISIBLE);
                        }
                        loading = false;
                    }
                }, 100);

                // The timer starts at once, before the delayed Runnable has built the grid;
                // refreshEpgView only calls refresh on a non-null view.
                startRefreshTimer();
                return;
            }
        }
        ((MainActivity) getActivity()).needsReload = false;
        // Same argument layout as loadPrograms, so this asks for page 0 with 50 items, with no
        // time range and no filter.
        OttSdk.getInstance().getConfigManager().loadEpg(null, null, null, 0,50, 0,null, new ContentCallback<EPG>() {
            @Override
            public void onSuccess(EPG epg) {
                Logger2.log("epg fragment","fetch epgdata success");
                // The response can arrive after onDestroyView has cleared epgView, so it is looked
                // up again from rootView.
                if (epgView == null && rootView== null){
                    return;
                }else if(epgView==null && rootView!=null){
                    epgView = rootView.findViewById(R.id.epg);
                }
                epgView.setVisibility(View.VISIBLE);
                loading = false;

                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A response that arrives while the fragment is hidden is dropped, but loading
                    // was already cleared above, so a later load is not blocked.
                    if (!getUserVisibleHint()) {
                        showProgress(false);
                        return;
                    }
                    // Caches the response on the activity so a later openPackages can skip the
                    // network while needsReload is false.
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).setEpg(epg);
                    if (epg != null) {
                        ((MainActivity) getActivity()).applyEpgFilter(AppCache.getInstance().getFilter());
                        Logger2.log("epg fragment","fetch epgdata success1");
                        if (epg.getTabs() != null && epg.getTabs().size() > 0) {

                            tabs = epg.getTabs();
                            setupTabs(epg.getTabs());
                            if (epg != null) {
                                if (epg.getData() != null && epg.getData().size() > 0) {
                                    // Only a non-empty result shows the side arrows, records page
                                    // states for every tab and starts the refresh timer; an empty
                                    // result shows the no-EPG layout.
                                    sideArrowsLayout.setVisibility(View.VISIBLE);
                                    Logger2.log("epg fragment","fetch epgdata success2");
                                    setFetchPending("" + todayIndex, true);
                                    showEpgData(epg.getData());
                                    initPageStates(todayIndex, true);
                                    startRefreshTimer();
                                    Logger2.log("epg fragment","fetch epgdata success3");
                                } else {
                                    noEpgText.setVisibility(View.VISIBLE);
                                    noEpgLayout.setVisibility(View.VISIBLE);
                                }
                                Logger2.log("epg fragment","fetch epgdata success4");
                                showProgress(false);
                            }
                        } else {
                            showProgress(false);
                            noEpgText.setVisibility(View.VISIBLE);
                            noEpgLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showProgress(false);
                }
            }

            @Override
            public void onError(Error error) {
                // Loading is cleared first so a retry is not blocked, and the error layout is only
                // touched while the activity is alive.
                loading = false;
                showProgress(false);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (epgView != null)
                        epgView.setVisibility(View.GONE);
                    setErrorLayoutVisible(true);
                    showError(true, error.getMessage(), "", null);
                }
            }
        });
    }

    /**
     * Cancels the refresh timer and drops the reference. It does nothing when no timer exists, so
     * callers can invoke it unconditionally.
     */
    private void openSignIn() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Fetches a version string from the SDK and stores it in AppCache.setConfig, but only while
     * the activity is alive and the grid exists; errors are ignored.
     */
    private void openSignUp() {
        OttSdk.getInstance().getConfigManager().fetchVersion(new ContentCallback<String>() {
            @Override
            public void onSuccess(String version) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (epgView != null) {
                        AppCache.getInstance().setConfig(version);
                    }
                }
            }

            @Override
            public void onError(Error error) {

            }
        });
    }

    /**
     * Any earlier timer is cancelled first so that only one runs. The daemon Timer fires at once
     * and then every 60,000 ms (1 * 60 * 1000).
     */
    private void startRefreshTimer() {
        openSignIn();
        final TimerTask task = new RefreshTask();
        refreshTimer = new Timer(true);
        refreshTimer.scheduleAtFixedRate(task, 0, 1 * 60 * 1000);
    }

    /**
     * Runs on the Timer's thread, so it hands the work to the UI thread. It skips the tick when
     * the fragment has no activity.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppCache.getInstance().setRefreshInterval(60000L);
                        refreshEpgView();
                    }
                });
            }
        }
    }

    /**
     * Redraws the grid only while it exists and the fragment is visible, so hidden pages cost
     * nothing on each tick.
     */
    private void refreshEpgView() {
        if (epgView != null && visibleToUser) {
            epgView.refresh();
        }
    }

    /**
     * Clears fetchedTabs in place and hands it back to MainActivity, drops the cached EPG so the
     * next openPackages call fetches, resets requestCounter to 1, sets the page offset to 2, and
     * discards page states and channel data before a filtered reload.
     */
    private void resetEpgState() {
        if (fetchedTabs != null) {
            fetchedTabs.clear();

            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setFeatureFlags(fetchedTabs);
            }
        }
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setEpg((EPG) null);
        }

        requestCounter = 1;
        if (epgView != null)
            epgView.setPageOffset(2);


        if (pageStates != null) {
            pageStates.clear();
            pageStates = null;
        }

        if (epgData != null) {
            epgData.clear();


            epgView.refresh();
        }
    }

    /**
     * Passes the activity and screen width to the grid, then starts the first load through
     * openPackages.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(BundleKeys.screenTitle))
                arguments.getString(BundleKeys.screenTitle);
            if (arguments.containsKey(BundleKeys.menuItemCode))
                arguments.getString(BundleKeys.menuItemCode);
            if (arguments.containsKey(BundleKeys.navFromPath))
                arguments.getString(BundleKeys.navFromPath);
        }

        if (epgView != null)
            epgView.setActivityContext(getActivity());
        if (getActivity() != null && getActivity() instanceof MainActivity)
            screenWidth = ((MainActivity) getActivity()).screenWidth;
        if (screenWidth < 1) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        if (epgView != null)
            epgView.setWidthInPixels(screenWidth);

        openPackages();
    }

    /**
     * The cast throws ClassCastException when the host activity does not implement AppSettings.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppSettings mainInterface = (AppSettings) activity;
        hostActivity = getActivity();
        PreferenceStore.getInstance(hostActivity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment visible at creation. Any openPackages call this triggers returns
        // early, because the views are not yet inflated.
        setUserVisibleHint(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            rootView  = inflater.inflate(R.layout.old_epg_main_layout, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        // The retained instance keeps fields such as tabs, fetchedTabs and pageStates across
        // configuration changes, while the view references are rebuilt here.
        setRetainInstance(true);
        bindViews(rootView);
        final RelativeLayout progressLayout = rootView.findViewById(R.id.progresslayout);
        sideArrowsLayout = rootView.findViewById(R.id.sidearrows_layout);
        noEpgLayout = rootView.findViewById(R.id.noepglayout);
        noEpgText = rootView.findViewById(R.id.noepg);
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.setHorizontalScrollBarEnabled(true);
        tabLayout.addOnTabSelectedListener(this);
        scrollView = rootView.findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
        if (getActivity() != null && getActivity() instanceof MainActivity)
            screenWidth = ((MainActivity) getActivity()).screenWidth;
        if (screenWidth < 1) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }
        epgView = rootView.findViewById(R.id.epg);
        if (epgView != null)
            epgView.setWidthInPixels(screenWidth);

        // The grid is given a reference to itself.
        epgView.setEPGObject(epgView);
        // Callbacks from the grid that drive tab syncing, lazy tab loading, paging and the program
        // dialog.
        epgView.setEPGClickListener(new EpgEventListener() {

            @Override
            public void onIndexChanged(int eventId, Integer bitrate) {

                // Turns off the API client cache; the event arguments are not used.
                ApiClientProvider.setCacheEnabled(false);
            }

            @Override
            public void onClear() {
                // Loads today's tab when it has not been fetched yet, then lets the grid
                // auto-scroll. It marks the scroll as programmatic for 500 ms so that
                // onPageSelected does not start another load.
                if (fetchedTabs != null) {
                    if (!fetchedTabs.containsKey("" + todayIndex) || !fetchedTabs.get("" + todayIndex))
                        loadTabPrograms("" + tabs.get(todayIndex).getStartTime(), "" + tabs.get(todayIndex).getEndTime(), todayIndex);
                }
                tabScrolling = true;
                epgView.setAutoScroll(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabScrolling = false;
                    }
                }, 500);
            }

            @Override
            public void onProgramsDataUpdated(int index, int size, String instanceId, EPGProgramsData.Program details) {

            }

            @Override
            public void onProgramUpdated(int tabIndex, int size, String eventId, EPG.EPGProgram details) {
                // Placeholder programs titled "No Info Available..." only show a toast; every
                // other program opens the bottom dialog.
                recordingSet = epgView.isRecorded(details);
                if (details.getDisplay().getTitle().startsWith("No Info Available")) {
                    Toast.makeText(hostActivity, details.getDisplay().getTitle(), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The template is resolved on first use. The matched key replaces
                        // templateCode so that it carries the cache's exact casing.
                        if (dialogTemplate == null) {
                            Iterator<Map.Entry<String, ContentDetails>> itr = AppUtils.modelCache.entrySet().iterator();
                            while (itr.hasNext()) {
                                Map.Entry<String, ContentDetails> entry = itr.next();
                                String key = entry.getKey();
                                if (key.equalsIgnoreCase(templateCode)) {
                                    templateCode = key;
                                    dialogTemplate = entry.getValue();
                                    break;
                                }
                            }
                        }

                        // Without a template code it asks loadTemplate to fill the cache and shows
                        // a toast; the next tap can then find the template.
                        if (templateCode != null && !templateCode.equalsIgnoreCase("")) {
                            final HashMap<String, Object> dialogContext = new HashMap<>();
                            dialogContext.put("dialog_template_code", templateCode);
                            dialogContext.put("dialog_key_target_path", details.getTarget().getPath());
                            dialogContext.put("dialog_key_message_title", details.getDisplay().getTitle());
                            dialogContext.put("navigation_fragment", "navigation_tv_guide");
                            FragmentNavigator.showBottomDialog(hostActivity, DialogType.DIALOG_BOTTOM_RENDERING, dialogContext, dialogTemplate, new DialogActionListener() {
                                @Override
                                public void onButtonAction(Button button, Object object, ButtonType callBackEvent) {
                                    // The button's tag is used as the action URL. When the tag is
                                    // null, empty or not a String, the cast's ClassCastException
                                    // is caught and the URL falls back to the program's target
                                    // path.
                                    String actionUrl;
                                    try {
                                        actionUrl = (String) button.getTag();
                                        if (actionUrl == null || actionUrl.equalsIgnoreCase(""))
                                            actionUrl = details.getTarget().getPath();
                                    } catch (Exception e) {
                                        actionUrl = details.getTarget().getPath();
                                    }
                                    Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                                    // A delete only re-fetches the program when the tv-guide
                                    // refresh preference has been set. It then clears the record,
                                    // refresh and series preferences so the same refresh does not
                                    // run twice.
                                    if (callBackEvent.equals(ButtonType.DELETE_RECORD)) {
                                        try {

                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                PreferenceStore store = PreferenceStore.getInstance(getActivity());
                                                boolean refresh = store.getBoolean("pref_key_tv_guide_refresh");
                                                if (refresh) {
                                                    recordProgram(tabIndex, eventId, epgView.getRecordId(details), details);
                                                    store.putString("pref_key_tv_guide_record", "");
                                                    store.putBoolean("pref_key_tv_guide_refresh", false);
                                                    store.putBoolean("pref_key_tv_guide_series", false);
                                                    ((MainActivity) getActivity()).needsReload = false;
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                    } else if (callBackEvent.equals(ButtonType.UPGRADE)) {
                                        // UPGRADE and SUBSCRIBE show the same subscribe dialog and
                                        // differ only in which configured message goes into
                                        // "msg2".
                                        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        DialogFragment dialog;
                                        HashMap<String, Object> context = new HashMap<>();
                                        context.put("msg2", configs.getAndroidUpgradeMessage());
                                        dialog = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, context, null);
                                        final FragmentTransaction ft = fragmentManager.beginTransaction();
                                        ft.commitAllowingStateLoss();
                                        dialog.show(fragmentManager, "subscriptionpopup");
                                    } else if (callBackEvent.equals(ButtonType.SUBSCRIBE)) {
                                        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        DialogFragment dialog;
                                        HashMap<String, Object> context = new HashMap<>();
                                        context.put("msg2", configs.getAndroidBuyMessage());
                                        dialog = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, context, null);
                                        final FragmentTransaction ft = fragmentManager.beginTransaction();
                                        ft.commitAllowingStateLoss();
                                        dialog.show(fragmentManager, "subscriptionpopup");
                                    } else
                                        FragmentNavigator.handleButtonAction(hostActivity, callBackEvent, actionUrl, AnalyticsManager.tvGuideName);
                                }

                                @Override
                                public void onActionResult(boolean isOpen, Object object) {

                                }

                                // Repeats the preference check from DELETE_RECORD, so a dismiss
                                // after the refresh flag was set also re-fetches the program and
                                // resets the flags.
                                @Override
                                public void onDismiss() {
                                    try {

                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            PreferenceStore store = PreferenceStore.getInstance(getActivity());
                                            boolean refresh = store.getBoolean("pref_key_tv_guide_refresh");
                                            if (refresh) {
                                                recordProgram(tabIndex, eventId, epgView.getRecordId(details), details);
                                                store.putString("pref_key_tv_guide_record", "");
                                                store.putBoolean("pref_key_tv_guide_refresh", false);
                                                store.putBoolean("pref_key_tv_guide_series", false);

                                                ((MainActivity) getActivity()).needsReload = false;
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } else {
                            loadTemplate(OttSdk.getInstance());
                            Toast.makeText(hostActivity, "Somthing went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // The grid reports pages relative to today, so adding todayIndex gives the tab
            // position: with todayIndex 2, grid page -1 is tab 1.
            @Override
            public void onPageSelected(int index) {

                index += todayIndex;

                // During a programmatic scroll only the indicator follows, and currentTabIndex is
                // updated without recoloring the tab.
                if (tabScrolling) {
                    if (tabLayout != null) {
                        tabLayout.setScrollPosition(index, 0, true);
                        currentTabIndex = index;
                    }
                    return;
                }
                if (suppressTabSelect)
                    return;
                // The bounds check keeps swipes past the tab list from indexing tabs out of range.
                if (fetchedTabs != null) {
                    if (index >= 0 && index < tabs.size()) {
                        if (!fetchedTabs.containsKey("" + index) || !fetchedTabs.get("" + index))
                            loadTabPrograms("" + tabs.get(index).getStartTime(), "" + tabs.get(index).getEndTime(), index);
                    }
                }
                // Unhighlights the previous tab before highlighting the new one, because
                // setScrollPosition moves the indicator without firing tab selection callbacks.
                if (tabLayout != null) {
                    if (currentTabIndex > -1 && currentTabIndex < tabLayout.getTabCount()) {
                        setTabColor(tabLayout.getTabAt(currentTabIndex), R.color.white30);
                    }
                    tabLayout.setScrollPosition(index, 0, true);
                    currentTabIndex = index;
                    setTabColor(tabLayout.getTabAt(index), R.color.white_color);
                }

            }

            // Paging request for the current tab.
            @Override
            public void onRefresh() {

                PageState pageState = null;
                if (pageStates != null && pageStates.containsKey("" + currentTabIndex))
                    pageState = pageStates.get("" + currentTabIndex);
                else {
                    if (pageStates == null)
                        pageStates = new HashMap<String, PageState>();
                }
                // A tab without a stored state starts at page 45
                if (pageState == null) {
                    pageState = new PageState();
                    pageState.pageNumber = 45;
                    pageState.loaded = true;
                    pageStates.put("" + currentTabIndex, pageState);
                }
                // A newly created state is loaded, so this return happens only for a stored state
                // with loaded false. That is set by initPageStates after an empty or failed page,
                // and it stops further paging until the states are rebuilt.
                if (pageState == null || !pageState.loaded) {
                    return;
                }
                String currentFilter = null;
                if (searchKeyword != null && searchKeyword.length() > 3)
                    currentFilter = searchKeyword;
                if (tabs != null && currentTabIndex > -1 && currentTabIndex < tabs.size())
                    loadPrograms("" + tabs.get(currentTabIndex).getStartTime(), "" + tabs.get(currentTabIndex).getEndTime(), currentFilter, pageState.pageNumber, 1, currentTabIndex);
            }

            @Override
            public void onChannelUpdated(int index, EPG.EPGChannel details) {

            }
        });
        openSignUp();
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(BundleKeys.menuItemCode))
                arguments.getString(BundleKeys.menuItemCode);
        }
        loadTemplate(OttSdk.getInstance());

        return rootView;
    }

    /**
     * Looks the grid up again if onDestroyView has already cleared it, so release still runs on
     * it.
     */
    @Override
    public void onDestroy() {
        if (epgView == null && rootView != null)
            epgView = rootView.findViewById(R.id.epg);
        if (epgView != null)
            epgView.release();
        super.onDestroy();
    }

    /**
     * Drops the grid and data references and stops the refresh timer. rootView is kept, so a later
     * openPackages can find the grid again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (epgView != null) {
            epgView = null;
        }

        if (epgData != null) {
            epgData = null;
        }
        openSignIn();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the version again on every resume through openSignUp.
     */
    @Override
    public void onResume() {
        super.onResume();

        openSignUp();
    }

    /**
     * Scrolls the grid back to the reselected tab's page relative to today, for example tab 3 with
     * todayIndex 1 goes to page 2.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        if (epgView != null)
            epgView.scrollToPosition(tab.getPosition() - todayIndex, false, true);
    }

    /**
     * Recolors the tabs, loads the selected day if needed, and scrolls the grid to it.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        if (currentTabIndex > -1 && currentTabIndex < tabLayout.getTabCount()) {
            setTabColor(tabLayout.getTabAt(currentTabIndex), R.color.white30);
        }
        setTabColor(tab, R.color.white_color);
        currentTabIndex = tab.getPosition();

        // When today is the first tab, selecting position 0 stops here, because the initial load
        // already showed it.
        if (currentTabIndex == 0 && todayIndex == 0)
            return;
        if (suppressTabSelect)
            return;
        if (fetchedTabs != null) {
            if (!fetchedTabs.containsKey("" + tab.getPosition()) || !fetchedTabs.get("" + tab.getPosition()))
                loadTabPrograms("" + tabs.get(tab.getPosition()).getStartTime(), "" + tabs.get(tab.getPosition()).getEndTime(), tab.getPosition());
        }
        // Marks the scroll as programmatic for 500 ms so that the onPageSelected callbacks it
        // causes only sync the indicator.
        tabScrolling = true;
        if (epgView != null)
            epgView.scrollToPosition(tab.getPosition() - todayIndex, true, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabScrolling = false;
            }
        }, 500);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        setTabColor(tab, R.color.white30);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {

    }

    @Override
    public void resetScroll() {

    }

    @Override
    public void onScroll(int scrollY, boolean firstScroll, boolean dragging) {

    }

    /**
     * Becoming visible only counts once the fragment is resumed or the activity's pager is loaded.
     * A pending reload then disables the API cache and runs openPackages.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (getActivity() == null)
                return;

            if (isResumed() || ((MainActivity) getActivity()).isPagerLoaded()) {
                visibleToUser = true;
                if (((MainActivity) getActivity()).needsReload) {
                    ApiClientProvider.setCacheEnabled(false);
                    openPackages();
                }
            }
        } else {
            visibleToUser = false;
        }
    }

    private void showProgress(boolean loading) {
        setProgressVisible(loading);

    }

    /**
     * Folds a page of results into the current channel map and redraws. It does nothing when no
     * map exists yet.
     */
    private void mergeEpgData(final List<EPG.EPGData> epgProgramData) {
        if (epgData == null || epgData.getChannelMap() == null || epgProgramData == null)
            return;
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        // The merge runs on the UI thread and changes epgData's channel map in place.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (epgView == null || epgData == null)
                    return;
                // Append programs to channels already shown, then add channels not yet present
                for (int i = 0; i < epgProgramData.size(); i++) {
                    if (epgData != null) {
                        for (int j = 0; j < epgData.getChannelMap().size(); j++) {
                            // The key set is converted to an array on each inner step. Channels
                            // match by display title ignoring case, so "ABC" and "abc" merge into
                            // one row.
                            Object obj = epgData.getChannelMap().keySet().toArray()[j];
                            if (obj instanceof EPG.EPGChannel) {
                                EPG.EPGChannel channel = (EPG.EPGChannel) obj;
                                if (channel.getDisplay().getTitle().equalsIgnoreCase(epgProgramData.get(i).getChannel().getDisplay().getTitle())) {

                                    List<EPG.EPGProgram> oldPrograms = epgData.getChannelMap().get(obj);
                                    oldPrograms.addAll(epgProgramData.get(i).getPrograms());
                                    epgData.getChannelMap().put(channel, oldPrograms);
                                }
                            }
                        }
                    }
                }

                // Second pass: any incoming channel whose title matches no existing key is added
                // with its own program list. Incoming {b, C} against existing {A, B} appends b's
                // programs to B and adds C.
                boolean updated = false;
                for (int i = 0; i < epgProgramData.size(); i++) {

                    boolean matchFound = false;
                    for (int j = 0; j < epgData.getChannelMap().size(); j++) {
                        Object obj = epgData.getChannelMap().keySet().toArray()[j];
                        if (obj instanceof EPG.EPGChannel)
                            if (((EPG.EPGChannel) obj).getDisplay().getTitle().equalsIgnoreCase(epgProgramData.get(i).getChannel().getDisplay().getTitle())) {
                                matchFound = true;
                                break;
                            }
                    }
                    if (!matchFound) {
                        epgData.getChannelMap().put(epgProgramData.get(i).getChannel(), epgProgramData.get(i).getPrograms());
                        updated = true;
                    }
                }
                // When channels were added, the map is copied into a new HashMap before it is set
                // back on epgData.
                if (updated) {
                    Map newData = com.google.common.collect.Maps.newHashMap();
                    newData.putAll(epgData.getChannelMap());
                    epgData.setChannelMap(newData);
                }
                epgView.setEPGData(epgData);
            }
        });
        // Activity.runOnUiThread runs at once when called on the UI thread and posts otherwise, so
        // in either case the refresh follows setEPGData.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (epgView != null)
                    epgView.refresh();

            }
        });

    }

    /**
     * Rebuilds every tab from the response and finds today's position, then selects today after a
     * delay.
     */
    private void setupTabs(List<EPGTab> tabData) {
        tabList = tabData;
        todayIndex = 0;
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabData.size(); i++) {
            // rangeStart comes from the first tab and rangeEnd from the last, so with a single tab
            // both come from that tab.
            if (i == 0)
                rangeStart = "" + tabData.get(i).getStartTime();
            if (i == tabData.size() - 1)
                rangeEnd = "" + tabData.get(i).getEndTime();

            @SuppressLint("InflateParams")
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.nunito_textview, null);
            TextView tabTitle = customView.findViewById(R.id.customFontTabLayout);
            // The font asset is loaded once per tab.
            Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_regular.ttf");
            tabTitle.setTypeface(custom_font);
            // Display uses a case-sensitive contains("Today"), while the index test below needs
            // the whole title to equal the today string resource ignoring case. When several tabs
            // match, the last one wins.
            if (tabData.get(i).getTitle().contains("Today"))
                tabTitle.setText(tabData.get(i).getTitle());
            else {
                tabTitle.setText(" " + tabData.get(i).getTitle() + ", " + tabData.get(i).getSubtitle() + " ");
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
            if (tabData.get(i).getTitle().equalsIgnoreCase(getString(R.string.today)))
                todayIndex = i;
        }
        setFetchPending("" + todayIndex, true);

        if (epgView != null && tabData != null) {
            // The grid gets the number of pages before and after today: with 7 tabs and today at 2
            // that is (2, 4).
            epgView.setPageRange(todayIndex, tabData.size() - 1 - todayIndex);
        }
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            currentTabIndex = todayIndex;
            // Selecting today 50 ms later clears suppressTabSelect, so later user selections start
            // loads.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(todayIndex).select();
                    suppressTabSelect = false;

                }
            }, 50);
        }
    }

    /**
     * Reloads the whole guide span filtered by name, which callers pass the event id as. The first
     * returned channel's programs replace the programs of page pageIndex, but only when data is
     * already shown.
     */
    private void recordProgram(final int pageIndex, String name, Long recordId, final EPG.EPGProgram details) {
        showProgress(true);
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getConfigManager() != null) {
            OttSdk.getInstance().getConfigManager().loadEpg(rangeStart, rangeEnd, null, 0, 50, 1, name, new ContentCallback<EPG>() {
                @Override
                public void onSuccess(EPG epg) {
                    showProgress(false);
                    if (epg != null) {
                        if (epg.getData().size() > 0) {
                            if (epgData != null && epgData.size() > 0) {
                                epgData.setPrograms(pageIndex, epg.getData().get(0).getPrograms());

                                epgView.refresh();
                            }
                        }
                    }
                }

                @Override
                public void onError(Error error) {
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Paging loader. It returns without a request while another load is in flight, and the request
     * page comes from the incremented requestCounter.
     */
    private void loadPrograms(String rangeStart, String rangeEnd, final String filter, final int page, final int pageSize, final int tabIndex) {
        showProgress(false);
        if (loading)
            return;
        loading = true;
        if (epgView != null)
            epgView.setVisibility(View.VISIBLE);
        OttSdk.getInstance().getConfigManager().loadEpg(rangeStart, rangeEnd, filter, ++requestCounter, pageSize, 1, null, new ContentCallback<EPG>() {
            @Override
            public void onSuccess(EPG epg) {
                showProgress(false);
                loading = false;
                if (epgView != null)
                    epgView.setVisibility(View.VISIBLE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A response for a hidden fragment is dropped after loading is cleared.
                    if (!getUserVisibleHint()) {
                        showProgress(false);
                        return;
                    }

                    if (epg != null) {

                        // A non-empty page is merged and every tab's state is marked loaded. An
                        // empty or null result marks them not loaded, which stops onRefresh
                        // paging.
                        if (epg.getData() != null && epg.getData().size() > 0) {
                            mergeEpgData(epg.getData());
                            initPageStates(tabIndex, true);
                        } else {
                            initPageStates(tabIndex, false);
                        }
                    } else {
                        initPageStates(tabIndex, false);
                    }
                }
            }

            @Override
            public void onError(Error error) {
                if (epgView != null)
                    epgView.setVisibility(View.VISIBLE);

                loading = false;
                showProgress(false);
            }
        });
    }

    /**
     * Loads a whole tab's range, page 0 with 50 items. Unlike loadPrograms it does not return when
     * loading is set, and it applies the search filter only for keywords longer than 3 characters.
     */
    private void loadTabPrograms(String rangeStart, String rangeEnd, final int tabIndex) {
        showProgress(true);
        loading = true;
        String currentFilter = null;
        if (searchKeyword != null && searchKeyword.length() > 3)
            currentFilter = searchKeyword;

        if (epgView != null)
            epgView.setVisibility(View.VISIBLE);
        OttSdk.getInstance().getConfigManager().loadEpg(rangeStart, rangeEnd, currentFilter,0,50, 0, null, new ContentCallback<EPG>() {
            @Override
            public void onSuccess(EPG epg) {
                loading = false;
                showProgress(false);
                if (epgView != null)
                    epgView.setVisibility(View.VISIBLE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (!getUserVisibleHint()) {
                        showProgress(false);
                        return;
                    }
                    // Empty results change nothing, so the tab stays unfetched and the next
                    // selection requests it again.
                    if (epg != null && epg.getData() != null && epg.getData().size() > 0) {
                        setFetchPending("" + tabIndex, true);
                        mergeEpgData(epg.getData());
                        initPageStates(tabIndex, true);
                    }
                }

            }

            @Override
            public void onError(Error error) {
                if (epgView != null)
                    epgView.setVisibility(View.VISIBLE);
                loading = false;
                showProgress(false);
            }
        });

    }

    /**
     * Rebuilds a state for every tab in tabList, with loaded set to successful and pageNumber set
     * to the current requestCounter. The first argument does not pick a tab. A failure also resets
     * the grid's page offset to 0.
     */
    private void initPageStates(int pageNumber, boolean successful) {
        if (!successful)
            epgView.setPageOffset(0);
        if (tabList != null) {
            if (pageStates == null)
                pageStates = new HashMap<String, PageState>();
            for (int i = 0; i < tabList.size(); i++) {
                PageState pageState = new PageState();
                pageState.loaded = successful;
                pageState.pageNumber = requestCounter;
                pageStates.put("" + i, pageState);
            }
        }
    }

    private void setFetchPending(String key, boolean status) {
    }

    /**
     * Colors the tab's custom title view. A null tab, for example from getTabAt out of range, is
     * ignored.
     */
    private void setTabColor(TabLayout.Tab tab, int resource) {
        if (tab != null) {
            TextView textView = tab.getCustomView().findViewById(R.id.customFontTabLayout);
            if (getActivity() != null && textView != null)
                textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), resource));
        }
    }

    /**
     * A null keyword only shows progress. Otherwise the guide state is reset and the current tab's
     * range is reloaded, with keywords of 3 characters or fewer sent as no filter.
     */
    @Override
    public void onFiltersApplied(String searchKeyword) {
        showProgress(true);
        this.searchKeyword = searchKeyword;
        if (searchKeyword != null) {
            resetEpgState();
            if (tabs != null && tabs.size() > 0 && currentTabIndex < tabs.size()) {

                loadEpgRange("" + this.tabs.get(currentTabIndex).getStartTime(), "" + this.tabs.get(currentTabIndex).getEndTime(), searchKeyword.length() > 3 ? searchKeyword : null);
            }
        }
    }

    /**
     * With a non-empty model cache, it picks the entry whose key equals templateCode ignoring
     * case; equalsIgnoreCase(null) is false, so a null code finds nothing. With an empty cache it
     * asks the navigator to load the bottom templates. Any exception is logged.
     */
    private void loadTemplate(OttSdk instance) {
        try {
            if (AppUtils.modelCache.size() > 0) {
                Iterator<Map.Entry<String, ContentDetails>> itr = AppUtils.modelCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, ContentDetails> entry = itr.next();
                    String key = entry.getKey();
                    if (key.equalsIgnoreCase(templateCode)) {
                        dialogTemplate = entry.getValue();
                        break;
                    }
                }
            } else {
                FragmentNavigator.loadBottomTemplates(instance);
            }
        }catch (Exception ex){
            Log.e("TAG", "crash#templateCode :: "+ ex.getMessage());
        }
    }

    /**
     * Replaces the shown guide with a fresh load of the given range, as used by onFiltersApplied. An
     * empty result shows the no-EPG layout.
     */
    private void loadEpgRange(String rangeStart, String rangeEnd, String searchKeyword) {
        epgView.setVisibility(View.VISIBLE);
        showProgress(true);
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        OttSdk.getInstance().getConfigManager().loadEpg(rangeStart, rangeEnd, searchKeyword, 0, 50, 0, null, new ContentCallback<EPG>() {
            @Override
            public void onSuccess(EPG epg) {
                epgView.setVisibility(View.VISIBLE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (!getUserVisibleHint()) {
                        showProgress(false);
                        return;
                    }
                    // The tab index is captured when the response arrives, and that tab is
                    // selected again 50 ms later. TabLayout reports a repeat selection of the same
                    // tab through onTabReselected, which scrolls the grid back to it.
                    final int currentTab = currentTabIndex;
                    if (epg != null) {
                        if (epg.getData() != null && epg.getData().size() > 0) {
                            showEpgData(epg.getData());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tabLayout.getTabAt(currentTab).select();
                                }
                            }, 50);
                        } else {
                            noEpgText.setVisibility(View.VISIBLE);
                            noEpgLayout.setVisibility(View.VISIBLE);
                        }
                        showProgress(false);
                    }
                } else {
                    showProgress(false);
                }
            }

            @Override
            public void onError(Error error) {
                epgView.setVisibility(View.VISIBLE);

                showProgress(false);
                if (getActivity() != null && getActivity().isFinishing()) {

                }
            }
        });

    }

    /**
     * Replaces epgData with a new map built from the response; channels whose keys are equal keep
     * the last program list. It also takes the dialog template code from the first program of the
     * first channel and turns auto-scroll off.
     */
    private void showEpgData(List<EPG.EPGData> responseData) {
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        HashMap<EPG.EPGChannel, List<EPG.EPGProgram>> epgChannelData = com.google.common.collect.Maps.newHashMap();
        int size = responseData.size();
        for (int i = 0; i < size; i++) {
            epgChannelData.put(responseData.get(i).getChannel(), responseData.get(i).getPrograms());
        }
        if (size > 0 && responseData.get(0).getPrograms() != null && responseData.get(0).getPrograms().size() > 0) {
            templateCode = responseData.get(0).getPrograms().get(0).getTemplate();
        }
        if (epgChannelData != null && epgChannelData.size() > 0) {
            epgData = new EpgChannelData(epgChannelData);
            epgView.setEPGData(epgData);
            epgView.setAutoScroll(false);
        } else {
            noEpgText.setVisibility(View.VISIBLE);
            noEpgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paging record per tab: loaded decides whether onRefresh may request more, and pageNumber is
     * the page passed along with that request.
     */
    class PageState {
        public boolean loaded;
        public int pageNumber;
    }

}
