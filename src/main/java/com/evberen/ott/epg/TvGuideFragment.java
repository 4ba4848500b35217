/*
 * Runs the TV guide screen: a row of date tabs above an EPGView grid of channels and their
 * programs, fed by OttSdk's config manager. openPackages fetches the channel list with its day
 * tabs and today's programs and stores the response in MainActivity; setupTabs then builds the
 * tabs, and applyPrograms fills gaps with placeholders and hands a new EpgData to the grid.
 * Choosing a tab or paging the grid to another day loads that day's range with loadTabPrograms and
 * merges it in, while showChangePlanDialog merges the user's program entries for the same range.
 * loadedRanges, keyed by tab index and shared with MainActivity, records which days are loaded so
 * a day is not fetched twice. A daemon timer redraws the grid each minute, and the refreshing,
 * resumed and ignoreScroll flags stop reloads and programmatic scrolls from starting loads of
 * their own.
 */
package com.evberen.ott.epg;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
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

import com.frndlytv.R;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.Maps;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.epg.data.EpgData;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.events.EpgInteractions;
import com.evberen.ott.interfaces.ScrollCallbacks;
import com.evberen.ott.models.ContentDetails;
import com.evberen.ott.utils.AppCache;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.EPGTab;
import com.evberen.ottsdk.model.EPGUserChannels;
import com.evberen.ottsdk.model.UserPrograms;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.content.ContentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class TvGuideFragment extends SubscriptionStateFragment implements TabLayout.OnTabSelectedListener, EpgScrollListener, EpgInteractions, ScrollCallbacks {
    /**
     * End of the last tab's range as a decimal string, set by setupTabs; fetchUserPrograms and
     * fetchChannelPrograms send it, and fetchChannelPrograms parses it with Long.parseLong, so
     * setupTabs must run before them.
     */
    private String toTime;
    /**
     * Start of the first tab's range as a decimal string, set by setupTabs together with toTime;
     * the two span every tab in the guide.
     */
    private String fromTime;
    /**
     * Index of the tab whose title equals R.string.today ignoring case, or 0 when no tab matches;
     * grid pages are counted from it, so page p belongs to tab p + selectedTabIndex.
     */
    private int selectedTabIndex=0;
    /**
     * Tab the grid currently shows, -1 until setupTabs runs; applyPrograms and
     * mergeChannelPrograms index epgTabs with it, so it must be a valid index by the time programs
     * arrive.
     */
    private int currentTab=-1;
    private Bundle arguments;
    /**
     * Tabs from the last channel response; every load reads its start and end times from here by
     * tab index.
     */
    private List<EPGTab> epgTabs=null;
    private TabLayout dateTabs;
    private ObservableScrollView scrollView;
    private TextView noEpgText;
    private boolean loading;
    private RelativeLayout sideArrowsLayout;
    private RelativeLayout noEpgLayout;
    private boolean reminderSet;
    private FragmentActivity hostActivity;
    private EPGView epgView;
    private View rootView;
    /**
     * Comma-joined channel ids built by loadPrograms; each multi-channel program and user-entry
     * request sends it, so it stays null until loadPrograms has run with channels.
     */
    private String channelIds;
    private Timer refreshTimer;
    /**
     * Tab index as a decimal string to true once that day's programs are in the grid. MainActivity
     * receives the same map through setFeatureFlags after each change, and a missing key counts
     * the same as false.
     */
    private HashMap<String, Boolean> loadedRanges=new HashMap<>();
    /**
     * True while a scroll started by this code runs, so onPageSelected only moves the tab
     * indicator and loads nothing for the pages it passes.
     */
    private boolean ignoreScroll=false;
    /**
     * True from the start of openPackages until its program load ends (or until onResume's delayed
     * task); while set, onTabSelected and onPageSelected start no loads.
     */
    private boolean refreshing=false;
    /**
     * False between onPause and onResume; a reload that ends while it is false leaves refreshing
     * set for onResume to clear.
     */
    private boolean resumed=true;
    /**
     * One TabState per tab, keyed by tab index as a decimal string; resetGuide sets the map to
     * null and both onRefresh and resetTabStates create it again.
     */
    HashMap<String,TabState> tabStates=new HashMap<>();
    private EpgData epgData;
    /**
     * Start and end of today's tab as decimal strings, empty until setupTabs finds a tab titled
     * today; loadPrograms and the first user-entry load send them as they are.
     */
    private String todayStart="";
    private String todayEnd="";
    private int pageIndex=1;
    private String searchQuery;
    private List<EPGTab> tabs;
    /**
     * Set and cleared by setUserVisibleHint; redrawEpg skips the refresh while it is false.
     */
    private boolean userVisible=false;
    /**
     * Dialog layout from AppUtils.modelCache whose key matches templateCode ignoring case; found
     * lazily on the first program tap or by loadTemplate.
     */
    private ContentDetails dialogTemplate=null;
    /**
     * Template of the first program applyPrograms meets; kept once set, and replaced by the
     * exact-case cache key when the click handler finds its template.
     */
    private String templateCode=null;
    /**
     * Grid width in pixels: MainActivity.screenWidth when the host is a MainActivity and that
     * value is at least 1, otherwise the display width.
     */
    private int screenWidthValue = 0;
    /**
     * Channel id to the user's program entries shown on the grid; showChangePlanDialog combines
     * entries across ranges, fetchUserPrograms replaces one channel's list.
     */
    private HashMap<Integer, List<UserPrograms.UserEpgProgram>> userPrograms= new HashMap<>();
    /**
     * User program entries per channel from the last load of each range, keyed by start and end time.
     */
    private HashMap<String, HashMap<Integer, List<UserPrograms.UserEpgProgram>>> userProgramRanges = new HashMap<>();
    /**
     * Runs after onCreateView, so epgView already exists here; it passes the activity and width to
     * the grid again and then starts the first guide load through openPackages.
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
        if(epgView!=null)
            epgView.setActivityContext(getActivity());

        if (getActivity() != null && getActivity() instanceof MainActivity){
            screenWidthValue = ((MainActivity)getActivity()).screenWidth;
        }

        // A screenWidth of 0 or less from MainActivity, or a host that is not a MainActivity,
        // falls back to the display width.
        if (screenWidthValue < 1){
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidthValue = displayMetrics.widthPixels;
        }

        if(epgView!=null) epgView.setWidthInPixels(screenWidthValue);

        openPackages();
    }

    /**
     * The host must implement AppSettings, since the cast throws ClassCastException otherwise; the
     * activity is kept for toasts and dialogs fired from grid callbacks.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        AppSettings appSettings = (AppSettings) context;
        hostActivity = getActivity();
        PreferenceStore.getInstance(hostActivity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment visible at once, because openPackages and every load callback stop
        // early while getUserVisibleHint is false.
        setUserVisibleHint(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.epg_main_layout, parent, false);

        } catch (InflateException e) {
            e.printStackTrace();
        }
        // A retained instance survives configuration changes, so fields such as loadedRanges,
        // epgTabs and userPrograms outlive the view that is rebuilt here.
        setRetainInstance(true);

        bindViews(rootView);

        RelativeLayout progresslayout = (RelativeLayout) rootView.findViewById(R.id.progresslayout);

        sideArrowsLayout=(RelativeLayout) rootView.findViewById(R.id.sidearrows_layout);
        noEpgLayout=(RelativeLayout) rootView.findViewById(R.id.noepglayout);
        noEpgText=(TextView) rootView.findViewById(R.id.noepg);
        // The no-data text and layout stay hidden until a load finds no channels or no programs.
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);

        dateTabs = (TabLayout)rootView.findViewById(R.id.tabLayout);
        dateTabs.setHorizontalScrollBarEnabled(true);
        // Tab clicks arrive in onTabSelected, onTabReselected and onTabUnselected below.
        dateTabs.addOnTabSelectedListener(this);

        scrollView = (ObservableScrollView)rootView.findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);

        // The width is resolved here as well as in onActivityCreated because this method runs
        // first and the grid needs a width before any data arrives.
        if (getActivity() != null && getActivity() instanceof MainActivity){
            screenWidthValue = ((MainActivity)getActivity()).screenWidth;
        }

        if (screenWidthValue < 1){
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidthValue = displayMetrics.widthPixels;
        }

        epgView = (EPGView)rootView.findViewById(R.id.epg);
        if(epgView!=null)
            epgView.setWidthInPixels(screenWidthValue);
        epgView.setEPGObject(epgView);

        // Grid callbacks: taps on programs, page changes between days, returning to now and
        // refresh requests all come back through this listener.
        epgView
                .setEPGClickListener(new EpgEventListener(){
                    @Override
                    public void onIndexChanged(int currentPageInt, Integer currentPage){
                        // Only turns off the API client cache through ApiClientProvider; the page
                        // values passed in are not read.
                        ApiClientProvider.setCacheEnabled(false);
                    }

                    @Override
                    public void onClear() {

                        if(loadedRanges!=null){
                            // A missing key and a false value both mean today still needs loading.
                            if(!loadedRanges.containsKey(""+ selectedTabIndex) || !loadedRanges.get(""+ selectedTabIndex)){
                                loadTabPrograms(""+epgTabs.get(selectedTabIndex).getStartTime(), ""+epgTabs.get(selectedTabIndex).getEndTime(), selectedTabIndex);
                                showChangePlanDialog(""+epgTabs.get(selectedTabIndex).getStartTime(), ""+epgTabs.get(selectedTabIndex).getEndTime());
                            }
                        }

                        ignoreScroll=true;
                        epgView.scrollToNow(true);
                        // The Handler is bound to the calling thread's looper, which is the UI
                        // thread for grid callbacks.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ignoreScroll=false;
                            }
                        },500);
                    }
                    @Override
                    public void onProgramsDataUpdated(final int channelPosition, int day, final String channelId, final EPGProgramsData.Program epgProgram){
                        Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                        MainActivity mainActivity = (MainActivity)getActivity();
                        //prevent double clicks
                        if(!mainActivity.isBusy()){
                            mainActivity.setBusy(true);
                            // The busy flag is cleared by resetBusyTask 1000 ms later, so a second
                            // tap within that second is ignored.
                            mainActivity.clickHandler.postDelayed(mainActivity.resetBusyTask, 1000);

                            reminderSet=epgView.isLive(epgProgram);

                            // Cells whose title starts with this text only show the title as a
                            // toast and open no dialog.
                            if(epgProgram.getDisplay().getTitle().startsWith("No Info Available")){
                                Toast.makeText(hostActivity, epgProgram.getDisplay().getTitle(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                // The template is looked up once; the first cache key equal to
                                // templateCode ignoring case wins and its exact spelling replaces
                                // templateCode.
                                if (dialogTemplate == null) {
                                    for (Map.Entry<String, ContentDetails> pageItems : AppUtils.modelCache.entrySet()) {
                                        String key = pageItems.getKey();
                                        if (key.equalsIgnoreCase(templateCode)) {
                                            templateCode = key;
                                            dialogTemplate = pageItems.getValue();
                                            break;
                                        }
                                    }
                                }

                                // With no template code yet, no program has given one; templates
                                // are requested again and the tap ends with an error toast.
                                if(templateCode == null || templateCode.equalsIgnoreCase("")){
                                    loadTemplate(OttSdk.getInstance());
                                    Toast.makeText(hostActivity, "Somthing went wrong", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Parameters the bottom dialog reads: template code, the program's
                                // target path and title, and the screen the dialog was opened
                                // from.
                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("dialog_template_code", templateCode);
                                hashMap.put("dialog_key_target_path", epgProgram.getTarget().getPath());
                                hashMap.put("dialog_key_message_title", epgProgram.getDisplay().getTitle());
                                hashMap.put("navigation_fragment", "navigation_tv_guide");
                                FragmentNavigator.showBottomRenderingDialog(hostActivity, DialogType.DIALOG_BOTTOM_RENDERING, hashMap, dialogTemplate, new DialogActionListener() {
                                    @Override
                                    public void onButtonAction(Button button, Object eventMap, ButtonType buttonType) {
                                        // The content id is the button's tag when it is a
                                        // non-empty String; a null or empty tag, or a tag of
                                        // another type whose cast throws, falls back to the
                                        // program's target path.
                                        String contentId = null;
                                        try{
                                            contentId = (String) button.getTag();
                                            if (contentId == null || contentId.equalsIgnoreCase("")) {
                                                contentId = epgProgram.getTarget().getPath();
                                            }
                                        }catch (Exception e){
                                            contentId = epgProgram.getTarget().getPath();
                                        }

                                        if(buttonType.equals(ButtonType.DELETE_RECORD)){
                                            try{
                                                if (getActivity() != null && !getActivity().isFinishing()) {
                                                    PreferenceStore preferenceStore =
                                                            PreferenceStore.getInstance(getActivity());
                                                    preferenceStore.getBoolean("pref_key_tv_guide_refresh").booleanValue();
                                                }
                                            }catch (Exception e){}
                                        }
                                        else if(buttonType.equals(ButtonType.UPGRADE)){
                                            // Upgrade and subscribe both show the same
                                            // subscription dialog; only the message taken from
                                            // Configs differs.
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("msg2", configs.getAndroidUpgradeMessage());
                                            DialogFragment subscriptionDialog = MultiDialogFragment.newMapDialog(
                                                    DialogType.SUBSCRIBE_DIALOG,
                                                    map,
                                                    null);
                                            fm.beginTransaction().commitAllowingStateLoss();
                                            subscriptionDialog.show(fm, "subscriptionpopup");
                                        }
                                        else if(buttonType.equals(ButtonType.SUBSCRIBE)){
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("msg2", configs.getAndroidBuyMessage());
                                            DialogFragment subscriptionDialog = MultiDialogFragment.newMapDialog(
                                                    DialogType.SUBSCRIBE_DIALOG,
                                                    map,
                                                    null);
                                            fm.beginTransaction().commitAllowingStateLoss();
                                            subscriptionDialog.show(fm, "subscriptionpopup");
                                        }
                                        else if(buttonType.equals(ButtonType.BROWSE_EPISODES)){

                                            // The config manager's cache is cleared before the
                                            // page request; on success the page opens by its page
                                            // type with the content id, the program title and the
                                            // "guide" source.
                                            OttSdk.getInstance().getConfigManager().clearCache();
                                            String finalContentId = contentId;
                                            OttSdk.getInstance().getConfigManager().loadContentPageById(contentId, new ContentService.ContentCallback<ContentPage>() {
                                                @Override
                                                public void onSuccess(ContentPage responseBody) {
                                                    if(getActivity()==null)
                                                        return;

                                                    FragmentNavigator.openPageByType(getActivity(), responseBody, responseBody.getPageInfo().getPageType(), finalContentId, epgProgram.getDisplay().getTitle(), "guide");
                                                }
                                                @Override
                                                public void onError(com.evberen.ottsdk.model.Error error) {
                                                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                            return;
                                        }else if(buttonType.equals(ButtonType.HMN)) {
                                            // Only a String event with non-blank text becomes the
                                            // subscription dialog's message; any other event does
                                            // nothing.
                                            if(eventMap!=null&& eventMap instanceof String){
                                                if(eventMap.toString().trim().length()>0){
                                                    HashMap<String,String> map=new HashMap<>();
                                                    map.put("msg2", eventMap.toString());

                                                    FragmentNavigator.showDialogByType(getActivity(), DialogType.SUBSCRIBE_DIALOG, map, null);

                                                }
                                            }
                                        }
                                        else if(buttonType.equals(ButtonType.REOVE_FAVORITE)){

                                        }
                                        else {
                                            // Every other button type goes to the shared handler
                                            // with the guide's analytics name.
                                            FragmentNavigator.handleButtonAction(hostActivity, buttonType, contentId, AnalyticsManager.tvGuideName);
                                        }
                                    }
                                    @Override
                                    public void onDismiss() {
                                        try{
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
                                                if(preferenceStore.getBoolean("pref_key_tv_guide_refresh")){
                                                    fetchUserPrograms(""+epgTabs.get(currentTab).getStartTime(), ""+epgTabs.get(currentTab).getEndTime(), channelId);
                                                    // channelPosition is the row the tap came from, so
                                                    // only that row of the grid is replaced.
                                                    fetchChannelPrograms(channelPosition, channelId, epgTabs.get(currentTab).getStartTime(), epgTabs.get(currentTab).getEndTime(), epgProgram);
                                                    preferenceStore.putString("pref_key_tv_guide_record", "");
                                                    preferenceStore.putBoolean("pref_key_tv_guide_refresh",false);
                                                    preferenceStore.putBoolean("pref_key_tv_guide_series",false);
                                                    ((MainActivity)getActivity()).needsReload=false;
                                                }
                                            }
                                        }catch (Exception e){}
                                    }
                                    @Override
                                    public void onActionResult(boolean dismiss, Object eventMap) {

                                    }
                                });
                            }catch (Exception e){
                                // Any exception while building or showing the dialog ends in this
                                // toast.
                                Toast.makeText(hostActivity, "Somthing went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onProgramUpdated(int channelPosition, int day, String channelId, EPG.EPGProgram epgProgram){
                    }
                    @Override
                    public void onChannelUpdated(int day, EPG.EPGChannel epgChannel){}



                    @Override
                    public void onPageSelected(int pageIndexValue){
                        int day = pageIndexValue+ selectedTabIndex;
                        // During a programmatic scroll only the indicator and currentTab follow
                        // the page.
                        if(ignoreScroll){
                            if(dateTabs!=null){
                                dateTabs.setScrollPosition(day,0.0f,true);
                                currentTab = day;
                            }
                            return;
                        }
                        // While a reload runs or MainActivity has a popup pending, the page change
                        // loads nothing and the pending popup flag is cleared; when paused, the
                        // indicator snaps back to currentTab.
                        if (refreshing || (getActivity() != null && ((MainActivity)getActivity()).shouldShowPopup)) {
                            if(!resumed && dateTabs!=null){
                                dateTabs.setScrollPosition(currentTab,0.0f,true);
                            }
                            ((MainActivity)getActivity()).shouldShowPopup = false;
                            return;
                        }
                        Logger2.log("currentTimeMillis", ""+System.currentTimeMillis());
                        Logger2.log("currentTimeMillis", ""+epgTabs.get(selectedTabIndex).getEndTime());

                        // Once the clock passes the end of today's tab the day has rolled over, so
                        // the tab list is fetched again instead of loading a day from the old
                        // list.
                        if(System.currentTimeMillis() >= epgTabs.get(selectedTabIndex).getEndTime()){
                            loadChannels();
                        } else {
                            // check if tab selected changed
                            if(loadedRanges!=null){
                                // Pages outside the tab list, such as a negative day, load
                                // nothing.
                                if(day >=0 && day < epgTabs.size()){
                                    if(!loadedRanges.containsKey(""+ day) || !loadedRanges.get(""+ day)){
                                        loadTabPrograms(""+epgTabs.get(day).getStartTime(), ""+epgTabs.get(day).getEndTime(), day);
                                        showChangePlanDialog(""+epgTabs.get(day).getStartTime(), ""+epgTabs.get(day).getEndTime());
                                    }
                                }
                            }
                            if(dateTabs!=null){

                                // The previous tab goes back to the dim color and the new one
                                // turns white.
                                if(currentTab >-1 && currentTab < dateTabs.getTabCount())
                                    setTabColor(dateTabs.getTabAt(currentTab), R.color.white30);

                                dateTabs.setScrollPosition(day,0.0f,true);
                                currentTab = day;
                                setTabColor(dateTabs.getTabAt(day), R.color.white_color);
                            }
                        }
                    }
                    @Override
                    public void onRefresh() {
                        TabState tabState=null;
                        if(tabStates!=null && tabStates.containsKey(""+currentTab)){
                            tabState= tabStates.get(""+currentTab);
                        } else {
                            if(tabStates==null){
                                tabStates=new HashMap<>();
                            }
                        }
                        if(tabState==null){
                            tabState=new TabState();
                            int day = currentTab;
                            tabStates.put(""+currentTab, tabState);
                        }
                    }
                });

        // Fetches a version string and stores it in AppCache as the channel key, but only while
        // the grid still exists.
        openSignUp();

        arguments = getArguments();
        if (arguments != null)
        {
            if(arguments.containsKey(BundleKeys.menuItemCode))
                arguments.getString(BundleKeys.menuItemCode);
        }
        // Resolves dialogTemplate now so the first program tap does not have to search the cache.
        loadTemplate(OttSdk.getInstance());
        return rootView;
    }

    @Override
    public void onDestroy() {
        if(epgView!=null)
            epgView.clearBitmapCache();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dropping the grid and data references makes late callbacks find null and stop;
        // openSignIn then cancels the refresh timer.
        super.onDestroyView();
        if(epgView!=null)
            epgView=null;

        if(epgData!=null)
            epgData=null;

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

    @Override
    public void onPause() {
        super.onPause();

        // Read by openPackages, loadPrograms and onPageSelected to tell whether a reload ended
        // while the fragment was paused.
        resumed = false;
    }

    /**
     * A reload that started while paused has its flags cleared 3 seconds after resuming; otherwise
     * the fragment counts as resumed at once, so a later reload clears refreshing when it ends.
     */
    @Override
    public void onResume() {
        super.onResume();

        openSignUp();

        if (refreshing && !resumed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshing =false;
                    resumed = true;
                }
            }, 3000);
        } else {
            resumed = true;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Scrolls the grid back to the reselected tab's page, counted from today as in
        // onTabSelected.
        if(epgView!=null)
            epgView.scrollToDay(tab.getPosition()- selectedTabIndex,false,true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // currentTab is checked against the tab count because it is -1 before setupTabs and can
        // outlast a rebuilt, shorter tab list.
        if(currentTab >-1 && currentTab < dateTabs.getTabCount())
            setTabColor(dateTabs.getTabAt(currentTab), R.color.white30);

        setTabColor(tab, R.color.white_color);

        currentTab = tab.getPosition();

        // The first tab when today is also the first tab; selecting it never loads, as the first
        // load already filled today.
        boolean todayFirst = currentTab == 0 && selectedTabIndex == 0;

        // During a reload the selection only updates colors and currentTab; neither a load nor a
        // scroll starts.
        if (refreshing) {
            return;
        }

        // A day already marked loaded is not fetched again.
        if (!todayFirst && (loadedRanges == null || !Boolean.TRUE.equals(loadedRanges.get("" + currentTab)))) {
            loadTabPrograms("" + epgTabs.get(tab.getPosition()).getStartTime(), "" + epgTabs.get(tab.getPosition()).getEndTime(), tab.getPosition());
            showChangePlanDialog("" + epgTabs.get(tab.getPosition()).getStartTime(), "" + epgTabs.get(tab.getPosition()).getEndTime());
        }

        // ignoreScroll is held for 2000 ms so the onPageSelected calls fired while the grid
        // scrolls to the chosen day do not load each day they pass.
        ignoreScroll=true;
        if(epgView!=null)
            epgView.scrollToDay(tab.getPosition()- selectedTabIndex,true,true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreScroll=false;
            }
        },2000);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity()==null) return;

            // Before the fragment is resumed and while the pager is still loading, visibility is
            // ignored and userVisible is left as it was.
            if (!isResumed() && !((MainActivity)getActivity()).isPagerLoaded()) {
                return;
            }
            userVisible = true;
            if(((MainActivity)getActivity()).needsReload){
                ApiClientProvider.setCacheEnabled(false);
                openPackages();
            }

        } else {
            userVisible = false;
        }
    }

    /**
     * Starts a full guide load: hides the grid and no-data views, shows progress and sets
     * refreshing so tab and page events load nothing until the programs arrive.
     */
    private void openPackages(){
        if(epgView ==null && rootView==null){
            return;
        }
        // The grid reference is dropped in onDestroyView, so it is found again from rootView when
        // only the view was rebuilt.
        if(epgView ==null && rootView!=null){
            epgView = (EPGView)rootView.findViewById(R.id.epg);
        }
        ((MainActivity)getActivity()).needsReload=true;
        setLoading(true);
        refreshing=true;
        // A load started while the activity is not resumed marks the fragment paused, so onResume
        // clears refreshing 3 seconds later.
        if(getActivity()!=null && !((MainActivity)getActivity()).isResumed){
            resumed=false;
        }
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        epgView.setVisibility(View.GONE);
        setErrorLayoutVisible(false);
        // A hidden fragment ends here with the activity's loading state off; setUserVisibleHint
        // calls this method again once it is shown.
        if (!getUserVisibleHint()) {
            setActivityLoading(false);
            return;
        }
        if(getActivity()!=null && getActivity() instanceof MainActivity){
            final EPG cached = ((MainActivity)getActivity()).getEpg();
            final EPGUserChannels channelsCache = ((MainActivity)getActivity()).getUserChannels();
            final EPGProgramsData programsCache = ((MainActivity)getActivity()).getProgramsData();
            // When MainActivity holds a cached EPG and needsReload is false, the grid is rebuilt
            // 100 ms later from its cached tabs and programs and the refresh timer starts, with no
            // network load.
            if (cached !=null && !((MainActivity)getActivity()).needsReload) {
                Handler epgHandler = new Handler();
                epgHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity()!=null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {
                            loadedRanges = ((MainActivity) getActivity()).getFeatureFlags();
                            ((MainActivity) getActivity()).setEpgFilter(AppCache.getInstance().getEpgFilter());
                        }
                        if (channelsCache.getTabs()!=null && channelsCache.getTabs().size() > 0) {
                            epgTabs = channelsCache.getTabs();
                            setupTabs(channelsCache.getTabs());
                            if (programsCache!=null) {
                                if (programsCache.getData()!=null && programsCache.getData().size() > 0) {
                                    setTabLoaded(""+selectedTabIndex,true);
                                    applyPrograms(programsCache.getData());
                                } else {
                                    noEpgText.setVisibility(View.VISIBLE);
                                    noEpgLayout.setVisibility(View.VISIBLE);
                                }
                                setLoading(false);
                            }
                        } else {
                            setLoading(false);
                            noEpgText.setVisibility(View.VISIBLE);
                            noEpgLayout.setVisibility(View.VISIBLE);
                        }
                        loading=false;
                    }
                }, 100);
                startRefreshTimer();
                return;
            }
        }
        ((MainActivity) getActivity()).needsReload = false;
        OttSdk.getInstance().getConfigManager().loadUserChannels(0, null, null, new ContentService.ContentCallback<EPGUserChannels>() {
            @Override
            public void onSuccess(EPGUserChannels responseBody) {
                Logger2.log("epg fragment", "fetch epgdata success");

                // The view was destroyed while the request ran, so only the activity loading state
                // is reset.
                if (epgView ==null && rootView==null){
                    setActivityLoading(false);
                    return;
                }

                setLoading(true);

                if(epgView ==null && rootView!=null){
                    epgView = (EPGView)rootView.findViewById(R.id.epg);
                }
                epgView.setVisibility(View.VISIBLE);

                loading=false;
                // loading is cleared before these checks, so a finished or hidden screen leaves no
                // load marked as running.
                if (getActivity()==null || getActivity().isFinishing()) {
                    setLoading(false);
                    return;
                }
                if (!getUserVisibleHint()) {
                    setLoading(false);
                    return;
                }
                if(responseBody!=null) {
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).setUserChannels(responseBody);

                    epgTabs = responseBody.getTabs();

                    if(epgTabs!=null && epgTabs.size() > 0) {
                        // The grid is rebuilt with today only, so earlier loaded days are cleared.
                        if(loadedRanges!=null) loadedRanges.clear();
                        setupTabs(epgTabs);
                        // With channel data, today is marked loaded, its programs are fetched for
                        // those channels, and the user entries for today's range follow; without
                        // it the no-data layout shows.
                        if (responseBody.getData()!=null){
                            sideArrowsLayout.setVisibility(View.VISIBLE);
                            setTabLoaded(""+selectedTabIndex,true);
                            loadPrograms(responseBody.getData());
                            showChangePlanDialog(todayStart, todayEnd);
                        } else {
                            setLoading(false);
                            noEpgText.setVisibility(View.VISIBLE);
                            noEpgLayout.setVisibility(View.VISIBLE);
                        }
                        Logger2.log("epg fragment", "fetch epgdata success4");
                    }
                    else{
                        setLoading(false);
                        noEpgText.setVisibility(View.VISIBLE);
                        noEpgLayout.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                loading = false;
                setLoading(false);
                if (getActivity()==null || getActivity().isFinishing())
                    return;
                epgView.setVisibility(View.GONE);
                setErrorLayoutVisible(true);
                showError(true, error.getMessage(),"", null);
            }
        });
    }
    /**
     * Cancels and forgets the refresh timer; does nothing when no timer is running.
     */
    private void openSignIn(){
        if(refreshTimer !=null){
            refreshTimer.cancel();
            refreshTimer =null;
        }
    }

    /**
     * The fetched string is stored in AppCache as the EPG channel key; errors are ignored.
     */
    private void openSignUp(){
        OttSdk.getInstance().getConfigManager().fetchVersion(new ContentService.ContentCallback<String>() {
            @Override
            public void onSuccess(String responseBody) {
                if (getActivity()==null || getActivity().isFinishing() || epgView ==null)
                    return;

                AppCache.getInstance().setEpgChannelKey(responseBody);
            }
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
            }
        });
    }

    /**
     * Daemon timer: first run at once, then every 60 seconds. Each call cancels the running Timer,
     * then creates a new one and assigns it to refreshTimer.
     */
    private void startRefreshTimer(){
        openSignIn();
        // Timer runs RefreshTask on its own background thread, so the task posts its work to the
        // UI thread.
        RefreshTask refreshTask=new RefreshTask();
        refreshTimer = new Timer(true);
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 60*1000);
    }

    /**
     * Redraws only while the grid exists and the fragment is visible, so minute ticks on a hidden
     * guide do no drawing.
     */
    private void redrawEpg(){
        if(epgView !=null && userVisible){
            epgView.refreshView();
        }
    }

    /**
     * Clears everything built for the current filter before a new search: loaded days,
     * MainActivity's EPG, the day offset, the tab states and the grid data.
     */
    private void resetGuide(){
        if(loadedRanges!=null){
            loadedRanges.clear();
            // The empty map is pushed to MainActivity so its copy of the loaded days is cleared
            // too.
            if(getActivity()!=null && getActivity() instanceof MainActivity){
                ((MainActivity)getActivity()).setFeatureFlags(loadedRanges);
            }
        }
        if(getActivity()!=null && getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).setEpg((EPG) null);
        }
        pageIndex = 1;
        if(epgView!=null)
            epgView.resetDayOffset(2);

        if(tabStates!=null){
            tabStates.clear();
            tabStates=null;
        }

        // The EpgData object is kept and only emptied, so a merge that is still queued finds an
        // empty map rather than null.
        if (epgData != null) {
            epgData.clear();
            epgView.refreshView();
        }
    }

    /**
     * Loading on puts MainActivity into fullscreen mode and loading off leaves it; other hosts are
     * left unchanged.
     */
    private void setActivityLoading(boolean loading){
        if (loading) {
            if (getActivity()!=null && getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).setFullscreen(true);
            }
        } else {
            if (getActivity()!=null && getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).setFullscreen(false);
            }
        }
    }

    /**
     * Shows or hides this screen's progress indicator and the activity's loading state together.
     */
    private void setLoading(boolean flag){
        setProgressVisible(flag);
        setActivityLoading(flag);
    }

    /**
     * Requests user entries for one channel across fromTime to toTime, the span of all tabs, and
     * replaces that channel's list in userPrograms with the first entry of the response.
     */
    private void fetchUserPrograms(String startTime, String endTime, String channelId){
        setLoading(true);
        OttSdk.getInstance().getConfigManager().loadUserPrograms(channelId, fromTime, toTime, null, new ContentService.ContentCallback<UserPrograms>() {
            @Override
            public void onSuccess(UserPrograms responseBody) {
                setLoading(false);
                if (responseBody != null) {
                    try {
                        if (responseBody.getData()!= null) {
                            responseBody.getData().size();
                            if(userPrograms!=null){
                                // Removing before putting replaces the channel's entries instead
                                // of combining them as showChangePlanDialog does.
                                userPrograms.remove(responseBody.getData().get(0).getChannelId());
                            }
                            List <UserPrograms.UserEpgProgram> programs = responseBody.getData().get(0).getPrograms();
                            userPrograms.put(responseBody.getData().get(0).getChannelId(), programs);
                            epgView.setUserEPGData(userPrograms);
                            Logger2.log("requestUserEPGDataOfChannel", "fetchEPGChannel");
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                setLoading(false);
            }
        });
    }

    /**
     * Adds a newly loaded day to the existing grid: channels already shown get the day's
     * gap-filled programs appended, channels not yet shown are added with their programs and
     * banners as received.
     */
    private void mergeChannelPrograms(final List<EPGProgramsData.ProgramData> programData){
        if(epgData==null || epgData.getProgramMap()==null || programData == null){
            return;
        }
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
        // The merge is posted to the UI thread. epgData is checked again before each step because
        // onDestroyView can set it to null before this runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int len = programData.size();
                for (int i = 0; i < len; i++) {
                    if (epgData == null || epgData.getProgramMap() == null)
                        continue;

                    int len1 = epgData.getProgramMap().size();
                    for (int j = 0; j < len1; j++) {
                        if (epgData == null || epgData.getProgramMap() == null || epgData.getProgramMap().keySet() == null)
                            continue;

                        Object epgDataKey =  epgData.getProgramMap().keySet().toArray()[j];
                        if (epgDataKey instanceof Integer) {
                            if (epgDataKey.equals(programData.get(i).getChannelId())){
                                // The per-channel span in preferences only widens: with a stored
                                // span 1000 to 2000 and a tab 3000 to 4000, the start stays 1000
                                // and the end becomes 4000.
                                if (preferenceStore.getLong("epgDayStartTime"+epgDataKey)>epgTabs.get(currentTab).getStartTime()) {
                                    preferenceStore.putLong("epgDayStartTime"+epgDataKey, epgTabs.get(currentTab).getStartTime());
                                }
                                if (preferenceStore.getLong("epgDayEndTime"+epgDataKey)<epgTabs.get(currentTab).getEndTime()) {
                                    preferenceStore.putLong("epgDayEndTime"+epgDataKey, epgTabs.get(currentTab).getEndTime());
                                }

                                if (epgData == null || epgData.getProgramMap() == null)
                                    continue;
                                List<EPGProgramsData.Program> programs = epgData.getProgramMap().get(epgDataKey);

                                // A channel that already has programs is gap-filled against the
                                // current tab's range; an empty channel is filled against its
                                // stored span, which covers every day merged so far.
                                if (programData.get(i).getPrograms().size() > 0) {
                                    if (programs.size() > 0) {
                                        programs.addAll(fillProgramGaps(programData.get(i).getPrograms(), programData.get(i).getBanners(), epgTabs.get(currentTab).getStartTime(), epgTabs.get(currentTab).getEndTime()));
                                    } else {
                                        programs.addAll(fillProgramGaps(programData.get(i).getPrograms(), programData.get(i).getBanners(), preferenceStore.getLong("epgDayStartTime"+epgDataKey), preferenceStore.getLong("epgDayEndTime"+epgDataKey)));
                                    }
                                } else {
                                    // A day with no programs for a channel adds one placeholder
                                    // over the whole tab, reusing the id of the channel's last
                                    // program.
                                    if (programs.size() > 0) {
                                        programs.addAll(createPlaceholders(programs.get(programs.size()-1), epgTabs.get(currentTab).getStartTime(), epgTabs.get(currentTab).getEndTime()));
                                    }
                                }
                                if (epgData == null || epgData.getProgramMap() == null)
                                    continue;

                                // The same list is put back, so the map entry keeps the appended
                                // programs under the same key.
                                epgData.getProgramMap().put((Integer) epgDataKey, programs);
                            }
                        }
                    }
                }
                // Second pass: channels present in the response but missing from the map are added
                // as new rows.
                if (epgData != null && epgData.getProgramMap() != null) {
                    boolean addedNew = false;
                    for (int j = 0; j < programData.size(); j++) {
                        boolean found = false;
                        for (int k = 0; k < epgData.getProgramMap().size(); k++) {
                            Object epgDataKey = epgData.getProgramMap().keySet().toArray()[k];
                            if (epgDataKey instanceof Integer) {
                                if (epgDataKey.equals(programData.get(j).getChannelId())) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            epgData.getProgramMap().put(programData.get(j).getChannelId(), programData.get(j).getPrograms());
                            epgData.getBannerMap().put(programData.get(j).getChannelId(), programData.get(j).getBanners());

                            addedNew = true;
                        }
                    }
                    // When rows were added, copies of both maps go to epgData.setMaps so EpgData
                    // is given the enlarged maps.
                    if (addedNew) {
                        Map<Integer, List<EPGProgramsData.Program>> programMap = Maps.newHashMap();
                        Map<Integer, List<EPGProgramsData.MarketingBanner>> bannersMap = Maps.newHashMap();

                        programMap.putAll(epgData.getProgramMap());
                        bannersMap.putAll(epgData.getBannerMap());

                        epgData.setMaps(programMap, bannersMap);
                    }

                    if (epgView != null)
                        epgView.setEPGData(epgData);
                }
            }
        });

        // This redraw is posted 100 ms after the merge is posted, so it runs after the merge. The
        // merge also hands epgData to the view itself at the end.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (epgView!=null) {
                    epgView.refreshView();
                }
            }
        }, 100);
    }

    /**
     * Rebuilds the tab row from the response and picks today's tab. A title containing "Today" is
     * shown alone; any other reads " title, subtitle ".
     */
    private void setupTabs(List<EPGTab> responseBody) {
        tabs=responseBody;
        selectedTabIndex =0;
        if (dateTabs!=null) dateTabs.removeAllTabs();

        for (int i=0;i<responseBody.size();i++) {
            if(i==0){
                fromTime=""+responseBody.get(i).getStartTime();
            }
            if(i==responseBody.size()-1){
                toTime =""+responseBody.get(i).getEndTime();
            }
            // Tab views are only added while the fragment is attached, but fromTime and toTime are
            // set either way.
            if (isAdded() && getActivity() != null) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.nunito_textview, null);
                TextView customFontTabLayout = (TextView) v.findViewById(R.id.customFontTabLayout);
                customFontTabLayout.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_regular.ttf"));
                if (responseBody.get(i).getTitle().contains("Today"))
                    customFontTabLayout.setText(responseBody.get(i).getTitle());
                else
                    customFontTabLayout.setText(" "+responseBody.get(i).getTitle()+", " + responseBody.get(i).getSubtitle() + " ");
                dateTabs.addTab(dateTabs.newTab().setCustomView(v));
                if (responseBody.get(i).getTitle().equalsIgnoreCase(getString(R.string.today))) {
                    selectedTabIndex = i;
                    todayStart = ""+responseBody.get(i).getStartTime();
                    todayEnd = ""+responseBody.get(i).getEndTime();
                }
            }
        }

        // Today is marked loaded before any programs arrive, so the tab selection posted below
        // does not load it again.
        setTabLoaded(""+ selectedTabIndex,true);

        if(epgView!=null && responseBody!=null){
            // Tells the grid how many days lie before and after today: with 7 tabs and today at
            // index 2, that is 2 before and 4 after.
            epgView.setDayRange(selectedTabIndex,responseBody.size()-1-selectedTabIndex);
        }
        if (dateTabs!=null && dateTabs.getTabCount() > 0){
            currentTab = selectedTabIndex;
            // Selection is posted 50 ms later. It fires onTabSelected, which loads nothing, as
            // today was marked loaded above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(dateTabs!=null && dateTabs.getTabAt(selectedTabIndex)!=null)
                        dateTabs.getTabAt(selectedTabIndex).select();
                }
            },50);
        }
    }

    /**
     * Fetches the tab list again after the day rolls over and rebuilds the tabs; today's programs
     * load only if today is not already marked loaded.
     */
    private void loadChannels(){
        OttSdk.getInstance().getConfigManager().loadUserChannels(0, null, null, new ContentService.ContentCallback<EPGUserChannels>() {
            @Override
            public void onSuccess(EPGUserChannels responseBody) {
                // A response without tabs leaves the old tab list in place.
                if (responseBody.getTabs() == null) return;
                epgTabs = responseBody.getTabs();
                if(epgTabs!=null && epgTabs.size() > 0) {
                    setupTabs(epgTabs);
                }

                if(loadedRanges!=null){
                    if(selectedTabIndex >=0 && selectedTabIndex < epgTabs.size()){
                        if(!loadedRanges.containsKey(""+ selectedTabIndex) || !loadedRanges.get(""+ selectedTabIndex)){
                            loadTabPrograms(""+epgTabs.get(selectedTabIndex).getStartTime(), ""+epgTabs.get(selectedTabIndex).getEndTime(), selectedTabIndex);
                            showChangePlanDialog(""+epgTabs.get(selectedTabIndex).getStartTime(), ""+epgTabs.get(selectedTabIndex).getEndTime());
                        }
                    }
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
            }
        });
    }

    /**
     * Joins the ids of the channels into channelIds, skipping null ids (ids 5, null, 9 give
     * "5,9"), then loads today's programs for them and builds the grid.
     */
    private void loadPrograms(List<EPGUserChannels.ChannelData> channels){
        if(channels!=null && channels.size()>0){
            int len = channels.size();
            channelIds="";
            for (int i=0;i<len;i++) {
                if(channels.get(i).getId()!=null){
                    if(!channelIds.isEmpty()){
                        channelIds+=",";
                    }

                    channelIds+=channels.get(i).getId();
                }
            }

            OttSdk.getInstance().getConfigManager().loadEpgPrograms(channelIds, todayStart, todayEnd, null, new ContentService.ContentCallback<EPGProgramsData>() {
                @Override
                public void onSuccess(EPGProgramsData responseBody){
                    if(responseBody!=null && responseBody.getData()!=null){
                        List<EPGProgramsData.ProgramData> programs = responseBody.getData();
                        // MainActivity keeps the programs data because createPlaceholders builds
                        // its placeholder objects from it.
                        if(getActivity() instanceof MainActivity){
                            ((MainActivity)getActivity()).setProgramsData(responseBody);
                        }
                        applyPrograms(programs);
                        // The tab states are rebuilt and the minute refresh timer starts only
                        // after the first grid is in place.
                        resetTabStates(selectedTabIndex,true);
                        startRefreshTimer();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // refreshing is cleared 100 ms after a successful load while
                                // resumed; a paused fragment leaves it set for onResume to clear.
                                if(resumed){
                                    refreshing =false;
                                }
                            }
                        },100);
                        setLoading(false);
                    }
                }
                @Override
                public void onError(com.evberen.ottsdk.model.Error error){
                    // A failed program load hides progress, takes focus off the grid and toasts
                    // the error code and message.
                    setLoading(false);
                    try{
                        epgView.setFocusable(false);
                    }catch(Exception e){

                    }
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(), "program fetch failed " + error.getCode() + " " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Reloads one row: requests channelId over fromTime to toTime (all of channelIds when
     * channelId is null) and replaces the programs at channelPosition with the gap-filled first
     * entry of the response.
     */
    private void fetchChannelPrograms(final int channelPosition, final String channelId, final Long startTime, final Long endTime, final EPGProgramsData.Program program){
        setLoading(true);
            if (OttSdk.getInstance() == null || OttSdk.getInstance().getConfigManager() == null){
                return;
            }
            OttSdk.getInstance().getConfigManager().loadEpgPrograms(channelId == null ? channelIds : channelId, fromTime, toTime, null, new ContentService.ContentCallback<EPGProgramsData>() {
                @Override
                public void onSuccess(EPGProgramsData responseBody) {
                    setLoading(false);
                    if (responseBody != null && responseBody.getData().size() > 0 && epgData != null) {
                        if (epgData.getChannelCount() > 0) {
                            // Gaps are filled against the full span of all tabs, which is why
                            // fromTime and toTime are parsed here.
                            epgData.setChannelPrograms(channelPosition, fillProgramGaps(responseBody.getData().get(0).getPrograms(), responseBody.getData().get(0).getBanners(), Long.parseLong(fromTime), Long.parseLong(toTime)));
                            epgView.refreshView();
                        }
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    setLoading(false);
                }
            });
    }

    /**
     * Loads the user's program entries for all channels in the range and merges them into
     * userPrograms. Entries already held for a channel are appended after the new ones, except
     * those an earlier load of the same range gave, so the map grows with each new range loaded.
     */
    private void showChangePlanDialog(String startTime, String endTime){
        OttSdk.getInstance().getConfigManager().loadUserPrograms(channelIds, startTime, endTime, null, new ContentService.ContentCallback<UserPrograms>() {
            @Override
            public void onSuccess(UserPrograms responseBody) {
                if(responseBody!=null && responseBody.getData()!= null) {

                    HashMap<Integer, List<UserPrograms.UserEpgProgram>> rangePrograms = new HashMap<>();
                    // The put returns the map stored by an earlier load of the same start and end,
                    // or null for a range loaded for the first time.
                    HashMap<Integer, List<UserPrograms.UserEpgProgram>> previousRange = userProgramRanges.put(startTime + "-" + endTime, rangePrograms);
                    int itemSize = responseBody.getData().size();
                    for (int i = 0; i < itemSize; i++) {

                        List <UserPrograms.UserEpgProgram> programs = responseBody.getData().get(i).getPrograms();
                        Integer channelID = responseBody.getData().get(i).getChannelId();

                        if(programs!=null){
                            // The copy is made before the response list is extended below, so the
                            // range record holds only this load's entries.
                            rangePrograms.put(channelID, new ArrayList<>(programs));
                        }
                        if(userPrograms!=null && userPrograms.containsKey(channelID)){
                                List<UserPrograms.UserEpgProgram> existing = new ArrayList<>(userPrograms.get(channelID));
                                if(previousRange!=null && previousRange.get(channelID)!=null){
                                    // Entries this range gave before are removed from the old list
                                    // so a repeated load does not show them twice. With old [A,
                                    // B], B from an earlier load of this range, and a new response
                                    // [C], the channel ends up with [C, A].
                                    existing.removeAll(previousRange.get(channelID));
                                }
                                programs.addAll(existing);
                        }
                        userPrograms.put(channelID, programs);
                    }
                    if(epgView != null){
                        epgView.setUserEPGData(userPrograms);
                    }
                }
            }
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                setLoading(false);
            }
        });
    }
    /**
     * Every change to loadedRanges also goes to MainActivity, which holds the same map.
     */
    private void setTabLoaded(String key,boolean status){
        loadedRanges.put(key, status);

        if(getActivity()!=null && getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).setFeatureFlags(loadedRanges);
        }
    }

    /**
     * Gives every tab a fresh TabState keyed "0" to "n-1", replacing any held before; a false
     * append also resets the grid's day offset to 0.
     */
    private void resetTabStates(int day, boolean append){
        if(!append){
            epgView.resetDayOffset(0);
        }

        if(tabs != null){
            if(tabStates==null){
                tabStates=new HashMap<>();
            }
            for(int i=0;i<tabs.size();i++){
                TabState tabState=new TabState();
                tabStates.put(""+i, tabState);
            }
        }

    }



    /**
     * Loads one day for all channels and merges it into the grid; an empty response leaves the day
     * unmarked, so a later visit to it tries again.
     */
    private void loadTabPrograms(String startTtme, String endTime, final int day){
        setLoading(true);
        int len=0;
        if(searchQuery!=null) len=searchQuery.length();

            if(epgView !=null)
                epgView.setVisibility(View.VISIBLE);
            OttSdk.getInstance().getConfigManager().loadEpgPrograms(channelIds, startTtme, endTime, null, new ContentService.ContentCallback<EPGProgramsData>() {
                @Override
                public void onSuccess(EPGProgramsData responseBody) {
                    loading=false;
                    if(epgView !=null)
                        epgView.setVisibility(View.VISIBLE);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        setActivityLoading(false);
                        return;
                    }
                    // A response that arrives while the fragment is hidden is dropped without
                    // marking the day loaded.
                    if (!getUserVisibleHint()) {
                        setLoading(false);
                        return;
                    }
                    if(responseBody!=null && responseBody.getData()!=null && responseBody.getData().size() > 0){
                        setTabLoaded(""+day,true);
                        mergeChannelPrograms(responseBody.getData());
                        // The tab states are rebuilt after each merge, so each tab gets a new
                        // empty TabState.
                        resetTabStates(day, true);
                    }
                    setLoading(false);
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    if(epgView !=null)
                        epgView.setVisibility(View.VISIBLE);
                    loading=false;
                    setLoading(false);
                }
            });
    }

    /**
     * Loads the range, shows it in the grid and then selects currentTab again 50 ms later when data exists. Shows the
     * no-data layout when the data is empty.
     */
    private void loadAndSelectTab(String startTime, String endTime, String searchString){
        epgView.setVisibility(View.VISIBLE);
        setLoading(true);
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        // Unlike loadTabPrograms, this load sends the search string, and applyPrograms below
        // replaces the whole grid instead of merging into it.
        OttSdk.getInstance().getConfigManager().loadEpgPrograms(channelIds, startTime, endTime, searchString, new ContentService.ContentCallback<EPGProgramsData>() {
            @Override
            public void onSuccess(EPGProgramsData responseBody) {
                epgView.setVisibility(View.VISIBLE);
                if (getActivity() == null || getActivity().isFinishing()) {
                    setLoading(false);
                    return;
                }
                if (!getUserVisibleHint()) {
                    setLoading(false);
                    return;
                }

                // The tab is read when the response arrives, so a tab chosen during the request is
                // the one marked loaded and selected again.
                final int tabIndex = currentTab;
                if(responseBody!=null){
                    if (responseBody.getData()!=null && responseBody.getData().size() > 0) {
                        setTabLoaded(""+tabIndex,true);
                        applyPrograms(responseBody.getData());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dateTabs.getTabAt(tabIndex).select();
                            }
                        },50);
                    }
                    else{
                        noEpgText.setVisibility(View.VISIBLE);
                        noEpgLayout.setVisibility(View.VISIBLE);
                    }
                    setLoading(false);
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                epgView.setVisibility(View.VISIBLE);
                setLoading(false);
                if (getActivity()!=null && getActivity().isFinishing()) return;

            }
        });
    }

    /**
     * Builds a one-item list holding a placeholder cell from startTime to endTime, titled with
     * R.string.program_not_available and carrying the given program's id. The list is empty when
     * there is no activity or MainActivity holds no programs data, as the placeholder objects are
     * inner classes of that data.
     */
    private List<EPGProgramsData.Program> createPlaceholders(EPGProgramsData.Program epgProgram, long startTime, long endTime){
        List<EPGProgramsData.Program> epgProgramList = new ArrayList<>();
        if (getActivity()==null || ((MainActivity)getActivity()).getProgramsData()==null)
            return epgProgramList;
        EPGProgramsData.StartTime time = ((MainActivity)getActivity()).getProgramsData().new StartTime(""+startTime);
        EPGProgramsData.EndTime time2 = ((MainActivity)getActivity()).getProgramsData().new EndTime(""+ endTime);
        EPGProgramsData.ProgramMarkers markers = ((MainActivity)getActivity()).getProgramsData().new ProgramMarkers(null, time, time2, null);
        EPGProgramsData.ProgramDisplay display = ((MainActivity)getActivity()).getProgramsData().new ProgramDisplay(getActivity().getResources().getString(R.string.program_not_available), "", "","", markers,"");
        EPGProgramsData.Program program = ((MainActivity)getActivity()).getProgramsData().new Program(
                epgProgram.getId(),
                null,
                "",
                null,
                display
        );
        epgProgramList.add(program);
        return  epgProgramList;
    }

    /**
     * Inserts placeholders so a channel's programs cover the whole range; a channel with banners
     * is returned as it is. With range 100 to 500 and programs 150 to 200 and 250 to 400, the
     * result is placeholder 100 to 150, program, placeholder 200 to 250, program, placeholder 400
     * to 500.
     */
    private List<EPGProgramsData.Program> fillProgramGaps(List<EPGProgramsData.Program> epgProgramListCache, List<EPGProgramsData.MarketingBanner> banners, long programStartTime, long programEndTime){
        if (banners != null && banners.size()>0) {
            return epgProgramListCache;
        }
        List<EPGProgramsData.Program> temporaryProgramList = new ArrayList<>();
        // After the first program previousProgramStartTime holds the previous program's end, so a
        // placeholder goes in only where that end is earlier than the next start; overlapping
        // programs get none.
        long previousProgramStartTime = 0;
        int len = epgProgramListCache.size();
        for (int i=0;i<len;i++) {
            long currentProgramStartTime = AppUtils.getProgramStartTime(epgProgramListCache.get(i));
            long currentProgramEndTime = AppUtils.getProgramEndTime(epgProgramListCache.get(i));
            if (previousProgramStartTime==0) {
                previousProgramStartTime = currentProgramStartTime;
            }
            if (i==0 && programStartTime < currentProgramStartTime) {
                temporaryProgramList.addAll(createPlaceholders(epgProgramListCache.get(i), programStartTime, currentProgramStartTime));
            } else if(previousProgramStartTime<currentProgramStartTime){
                temporaryProgramList.addAll(createPlaceholders(epgProgramListCache.get(i), previousProgramStartTime, currentProgramStartTime));
            }
            temporaryProgramList.add(epgProgramListCache.get(i));
            if (i==(len-1) && currentProgramEndTime < programEndTime) {
                temporaryProgramList.addAll(createPlaceholders(epgProgramListCache.get(i), currentProgramEndTime, programEndTime));
            }
            previousProgramStartTime = currentProgramEndTime;
        }
        return temporaryProgramList;
    }

    /**
     * Replaces the grid with the given channels: each channel's programs are gap-filled against
     * the current tab's range and a new EpgData goes to the grid, which then scrolls to now.
     */
    private void applyPrograms(List<EPGProgramsData.ProgramData> programData){
        noEpgText.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        HashMap<Integer,List<EPGProgramsData.Program>> programMap=Maps.newHashMap();
        HashMap<Integer,List<EPGProgramsData.MarketingBanner>> bannerMap= Maps.newHashMap();
        int len = programData.size();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
        for(int i=0;i<len;i++){
            // A channel with no programs records the current tab's range as its span in
            // preferences, the span mergeChannelPrograms later widens and fills against.
            if (programData.get(i).getPrograms().size() == 0) {
                preferenceStore.putLong("epgDayStartTime"+programData.get(i).getChannelId(), epgTabs.get(currentTab).getStartTime());
                preferenceStore.putLong("epgDayEndTime"+programData.get(i).getChannelId(), epgTabs.get(currentTab).getEndTime());
            }
            programMap.put(programData.get(i).getChannelId(), fillProgramGaps(programData.get(i).getPrograms(), programData.get(i).getBanners(), epgTabs.get(currentTab).getStartTime(), epgTabs.get(currentTab).getEndTime()));
            bannerMap.put(programData.get(i).getChannelId(), programData.get(i).getBanners());
        }

        if(len>0){
            for (int i=0;i<len;i++) {
                // Only the first template found is kept: the first non-null program of each
                // channel is tried until one gives a non-null template.
                if(templateCode != null){
                    break;
                }
                if(programData.get(i)!=null && programData.get(i).getPrograms()!=null){
                    int plen=programData.get(i).getPrograms().size();
                    for(int p=0;p<plen;p++){
                        if(programData.get(i).getPrograms().get(p)!=null){
                            templateCode = programData.get(i).getPrograms().get(p).getTemplate();
                            break;
                        }
                    }
                }
            }
        }
        // No channels, or no grid view, shows the no-data layout instead of a grid.
        if(programMap!=null && programMap.size() > 0 && epgView != null){
            epgData = new EpgData(programMap, bannerMap);
            epgView.setEPGData(epgData);
            epgView.scrollToNow(false);
        } else {
            noEpgText.setVisibility(View.VISIBLE);
            noEpgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recolors the text of a tab's custom view; null tabs and views without the tab text view are
     * left unchanged.
     */
    private void setTabColor(TabLayout.Tab customTab, final int colorID) {
        if (customTab != null) {
            final TabLayout.Tab tab = customTab;
            View view = tab.getCustomView();
            TextView customFontTabLayout = (TextView) view.findViewById(R.id.customFontTabLayout);
            if(getActivity()!=null && customFontTabLayout!= null){
                customFontTabLayout.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), colorID));
            }
        }
    }

    @Override
    public void onScroll(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onScrollStateChanged(ScrollState state) {

    }

    @Override
    public void resetScroll(){

    }

    @Override
    public void onFiltersApplied(String query) {
        setLoading(true);
        searchQuery = query;

        // A null query returns before the guide is reset, leaving the current grid as it is.
        if (query == null) return;

        resetGuide();
        if(epgTabs ==null || epgTabs.size() <=0 || currentTab >= epgTabs.size()) return;

        // Queries of 3 characters or fewer are sent as null, so "abc" loads the day unfiltered
        // while "news" is sent as typed.
        loadAndSelectTab(""+epgTabs.get(currentTab).getStartTime(), ""+epgTabs.get(currentTab).getEndTime(), query.length() <= 3?null:query);
        showChangePlanDialog(""+epgTabs.get(currentTab).getStartTime(), ""+epgTabs.get(currentTab).getEndTime());
    }

    /**
     * Holds no state; tabStates only records that an entry exists for each tab.
     */
    class TabState{

    }



    /**
     * Looks up dialogTemplate by templateCode in AppUtils.modelCache ignoring case; with an empty
     * cache it asks FragmentNavigator to load the bottom templates instead, and any exception is
     * only logged.
     */
    private void loadTemplate(OttSdk ottSdk){
        try{
            if(AppUtils.modelCache.size() > 0){
                for (Map.Entry<String, ContentDetails> pageItems : AppUtils.modelCache.entrySet()) {
                    String key = pageItems.getKey();
                    if (key.equalsIgnoreCase(templateCode)) {
                        dialogTemplate = pageItems.getValue();
                        break;
                    }
                }
            }else{
                FragmentNavigator.loadBottomTemplates(ottSdk);
            }
        }catch (Exception e){
            Log.e("TAG", "crash#templateCode :: "+e.getMessage() );
        }
    }

    /**
     * Runs on the timer thread every 60 seconds; while the fragment has an activity it sets
     * AppCache's refresh interval to 60000 ms and redraws the grid on the UI thread.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppCache.getInstance().setEpgRefreshInterval(60*1000);
                        redrawEpg();
                    }
                });
        }
    }

}
