/*
 * Shows the home screen as horizontally paged menu sections from the OTT SDK, with a scrollable
 * main tab strip bound to the pager and a second strip for the chosen menu's sub-menus.
 * onCreateView inflates the views, wires both tab listeners and calls refreshMenus, which uses the
 * SDK's held menus or fetches tenant config; onActivityCreated then builds the adapter in
 * setupViewPager. The shared menus list drives the adapter's page count, titles and fragment
 * choice, while subMenus, selectedMainTab, selectedLangTab and subTabPositions hold the sub-tab
 * state. Picking a sub tab tells the current page, if it is a HomeFragment, to switch to that
 * sub-menu's target path.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.frndlytv.R;
import com.google.android.material.tabs.TabLayout;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.SubMenu;
import com.evberen.ottsdk.network.ApiClientProvider;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeViewPagerFragment extends SubscriptionStateFragment implements MainActivity.OnMenuItemListener{
    TabLayout mainTabLayout,langTabLayout;
    ViewPager viewPager;
    String title;
    MenuPagerAdapter pagerAdapter;
    boolean needsRefresh=false;
    public List<Menu> menus;
    List<SubMenu> subMenus;
    /**
     * -1 means no tab has been picked yet; selectedLangTab is compared with each tapped sub tab so
     * tapping the same index again does not reload.
     */
    int selectedLangTab = -1,selectedMainTab = -1;
    boolean userSelectedTab;
    /**
     * Maps a main tab index to the last sub tab index picked under it, so loadSubTabs can reselect
     * it when that main tab is shown again.
     */
    HashMap<Integer,Integer> subTabPositions=new HashMap<>();

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement AppSettings
     * fails there with a ClassCastException.
     */
    AppSettings hostCallbacks;
    public HomeViewPagerFragment() {

    }

    /**
     * Turns off API caching, then fetches tenant config; on success it reloads AppConfig, takes
     * the menus from the init service, rebuilds the host's bottom tabs and refreshes the pager.
     * When the list is null or empty the retry error is shown, and the later steps still run with
     * that list.
     */
    private void loadMenus() {
        boolean enableCache = false;
        ApiClientProvider.setCacheEnabled(enableCache);
        // fetch configurations
        OttSdk.getInstance().getInitService().fetchTenantConfig((TenantBuildType) null, new ApiService.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                setProgressVisible(false);
                AppConfig.loadConfigs();
                menus = OttSdk.getInstance().getInitService().getMenus();
                if (menus ==null || menus.size()==0){
                    // dataCallback's retry runs refreshMenus and then setupViewPager again.
                    showError(true,getString(R.string.data_unavailable),"",dataCallback);
                }
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).buildBottomTabs(menus);
                }
                // pagerAdapter exists only once setupViewPager has run; notifying makes getCount
                // read the new menus.
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error e) {
                setProgressVisible(false);
                // On failure the progress indicator is hidden and an error with a retry is shown.
                if (getActivity()==null || getActivity().isFinishing())
                    return;
                showError(true,getString(R.string.data_unavailable),"",dataCallback);
            }
        });
    }
    /**
     * Uses menus the SDK's init service already holds and goes to the network through loadMenus
     * only when that list is null or empty; otherwise the bottom tabs are built at once.
     */
    private void refreshMenus(){
        menus= OttSdk.getInstance().getInitService().getMenus();
        if (menus ==null || menus.size() == 0){
            loadMenus();
        }else {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).buildBottomTabs(menus);
            }
        }

    }

    /**
     * Each call makes a new adapter, so a retry replaces any earlier pages, and it resets the
     * pager and selectedMainTab to the first section.
     */
    private void setupViewPager() {
        mainTabLayout.setVisibility(View.GONE);
        langTabLayout.setVisibility(View.GONE);

        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        Logger2.log("ViewPagerFragment", "getCurrentItem : " + viewPager.getCurrentItem());
        viewPager.setCurrentItem(0);
        // Needs an attached host activity. Without one, getActivity() here throws before the
        // pager is finished.
        viewPager.setPadding(0,0,0,getActivity().getResources().getDimensionPixelSize(R.dimen.viewpager_padding_bottom));
        selectedMainTab = 0;
        // Binds the main strip to the pager so taps and swipes stay in step; tab labels come from
        // the adapter's getPageTitle.
        mainTabLayout.setupWithViewPager(viewPager);
        // menus.get(0) throws when menus is null or empty; the catch prints it and setup goes on.
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectFirstTab();
                ((MainActivity) getActivity()).setSubtitleKey(menus.get(0).getDisplayText());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setSubtitleKey(menus.get(position).getDisplayText());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Logger2.log("Lang", "tab set pref lang langfra3");

        // The menus may have arrived after the adapter was made, so this makes the pager recount
        // its pages.
        pagerAdapter.notifyDataSetChanged();
        setProgressVisible(false);


    }

    /**
     * Any NullPointerException from the tracker is swallowed, so a failed log never breaks tab
     * handling.
     */
    private void logEvent(String AnalyticsEvent) {
        try {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsEvent);
        } catch (NullPointerException e) { }
    }

    /**
     * Rebuilds the sub tab strip for the main menu at pos. Example: with subTabPositions holding
     * 2→1 and main tab 2 owning three sub-menus, tabs 0 to 2 are added and tab 1 is selected.
     */
    private void loadSubTabs(int pos){
        // A pos outside menus leaves the strip as it was.
        if (menus!=null && menus.size()>0 && pos<menus.size()) {
            if (subMenus != null) {
                subMenus.clear();
            }
            // A menu with no sub-menu list clears and hides the strip before anything is added.
            if (menus.get(pos).getSubMenus() == null) {
                if (langTabLayout != null) {
                    langTabLayout.removeAllTabs();
                    langTabLayout.setVisibility(View.GONE);
                }
                return;
            }
            if (subMenus == null) {
                subMenus = new ArrayList<>();
            }
            subMenus.addAll(menus.get(pos).getSubMenus());
            if (langTabLayout != null) {
                langTabLayout.removeAllTabs();
            }
            if (subMenus != null && subMenus.size() != 0) {
                langTabLayout.setVisibility(View.VISIBLE);
                int prevSubTabIdx = 0;
                // The saved index is looked up by selectedMainTab rather than pos, so callers must
                // set selectedMainTab first, as the main tab listener does.
                if (subTabPositions != null && subTabPositions.containsKey(selectedMainTab)) {
                    prevSubTabIdx = subTabPositions.get(selectedMainTab);
                }
                for (int i = 0; i < subMenus.size(); i++) {
                    langTabLayout.addTab(langTabLayout.newTab().setText(subMenus.get(i).getDisplayText()), i);
                }
                // getTabAt gives null when the saved index is past the new tab count, and then no
                // tab is selected here.
                TabLayout.Tab prevTab = langTabLayout.getTabAt(prevSubTabIdx);
                if (prevTab != null) {
                    prevTab.select();
                }
            } else {
                langTabLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * instantiateItem returns the fragment already at the current index or creates it. With
     * refreshDataOnly and the index inside menus, a HomeFragment is pointed back to that menu's
     * target path; otherwise refreshPage runs. Pages that are not HomeFragments are left alone.
     */
    public void refreshCurrentFragment(boolean refreshDataOnly) {
        if (viewPager != null) {
            if (pagerAdapter != null) {
                Fragment fragment = (Fragment)(pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
                if (fragment!=null && fragment instanceof HomeFragment) {
                    if (refreshDataOnly && menus!=null && menus.size()>viewPager.getCurrentItem()){

                        ((HomeFragment) fragment).changePath(menus.get(viewPager.getCurrentItem()).getTargetPath(),true);
                    }else {
                        ((HomeFragment) fragment).refreshPage();
                    }
                }
            }
        }
    }

    /**
     * Scrolls smoothly; ViewPager clamps an index outside its page count.
     */
    public void selectPage(int section) {
        if (viewPager != null) {
            viewPager.setCurrentItem(section,true);
        }
    }

    /**
     * Runs after onCreateView, so the views and any menus found by refreshMenus are in place
     * before the adapter is built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViewPager();
        // Done after setupViewPager so the tab views made by setupWithViewPager receive the font.
        applyFontRecursively(mainTabLayout, "fonts/nunito_regular.ttf");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostCallbacks = (AppSettings) activity;
    }

    /**
     * progressBar is a field of the parent class; listeners are wired before refreshMenus so tabs
     * built later are handled.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View v=inflater.inflate(R.layout.viewpager,container,false);
        mainTabLayout = v.findViewById(R.id.tabLayout);
        langTabLayout = v.findViewById(R.id.langTabLayout);
        progressBar = v.findViewById(R.id.progressBar);
        OttSdk ottSdk = OttSdk.getInstance();
        applyTypeface(mainTabLayout);
        applyTypeface(langTabLayout);
        progressBar.setVisibility(View.VISIBLE);

        langTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger2.log("viewpager", "tab set selected " + tab.getText() + ": " + tab.getPosition());

                if (selectedLangTab == tab.getPosition())
                    return;
                selectedLangTab = tab.getPosition();
                // Saves the pick under the current main tab for loadSubTabs to restore.
                if (subTabPositions!=null){
                    subTabPositions.put(selectedMainTab,selectedLangTab);
                }

               // openSignUp returns the current page fragment, captured at tap time.
               final Fragment currentFragment=openSignUp();
                // load the selected sub menu shortly after the tab change settles
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // selectedLangTab is read when the runnable runs, so a second tap inside
                        // 50 ms decides the path; null lists and bad indexes are swallowed.
                        try {
                            if (currentFragment instanceof HomeFragment) {
                                ((HomeFragment)currentFragment).changePath(subMenus.get(selectedLangTab).getTargetPath(),false);
                            }
                        }catch (NullPointerException | IndexOutOfBoundsException e){
                        }
                    }
                },50);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Logger2.log("viewpager", "tab set unselected " + tab.getText());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The analytics event is the tab prefix plus the menu's display text.
                logEvent(AnalyticsTracker.TAB_PREFIX + menus.get(tab.getPosition()).getDisplayText());
                // selectedMainTab must be set before loadSubTabs, which uses it to find the saved
                // sub tab.
                selectedMainTab = tab.getPosition();
                userSelectedTab = true;
                loadSubTabs(tab.getPosition());

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // The pager is found here, before setupViewPager needs it in onActivityCreated.
        viewPager = v.findViewById(R.id.pager);

        mainTabLayout.setVisibility(View.GONE);
        langTabLayout.setVisibility(View.GONE);
        applyTypeface((ViewGroup) v);
        // May build the bottom tabs at once or start an asynchronous config fetch.
        refreshMenus();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            hostCallbacks.setTitle(title);
        }
        // Hides the host header each time the fragment resumes.
        if (hostCallbacks != null) {

            hostCallbacks.setHeaderVisible(false);
        }
    }

    /**
     * Returns the selected sub tab index, which TabLayout gives as -1 when none is selected, or -1
     * before the view exists.
     */
    public int openPackages() {
        if (langTabLayout != null) {
            return langTabLayout.getSelectedTabPosition();
        }
        return -1;
    }

    /**
     * Returns the current pager index, or -1 before the view exists.
     */
    public int openSignIn() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return -1;
    }

    /**
     * Returns the fragment at the current pager index; viewPager and pagerAdapter must both be set
     * first.
     */
    public Fragment openSignUp() {
        return (Fragment)(pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
    }

    /**
     * Gives null until both the pager and its adapter exist.
     */
    public Fragment getCurrentFragmentOrNull(){
        if (viewPager != null) {
            if (pagerAdapter != null) {
                return (Fragment) (pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
            }
        }
        return null;
    }

    /**
     * Compares the current menu's code, ignoring case, with the four guide codes that getItem also
     * maps to the EPG page; for example "TVGuide" matches.
     */
    public boolean isGuideSelected(){
        if (viewPager!=null && menus!=null){
            return menus.get(viewPager.getCurrentItem()).getCode().equalsIgnoreCase("tv_guide") ||
                    menus.get(viewPager.getCurrentItem()).getCode().equalsIgnoreCase("tvguide") ||
                    menus.get(viewPager.getCurrentItem()).getCode().equalsIgnoreCase("guide") ||
                    menus.get(viewPager.getCurrentItem()).getCode().equalsIgnoreCase("guide__2") ;
        }
        return false;
    }
    /**
     * Same check against the three recording codes.
     */
    public boolean isRecordingsSelected(){
        if (viewPager!=null && menus!=null){
            return menus.get(viewPager.getCurrentItem()).getCode().equalsIgnoreCase("myrecordings") ||
                    menus.get(viewPager.getCurrentItem()).getCode().equalsIgnoreCase("my_recordings") ||
                    menus.get(viewPager.getCurrentItem()).getCode().equalsIgnoreCase("my_recordings__2") ;
        }
        return false;
    }
    /**
     * Syncs the timezone, then notifies; since getItemPosition returns POSITION_NONE, every
     * existing page is dropped and rebuilt through getItem.
     */
    public void refreshPages() {
        AppUtils.syncTimezone(getActivity());
        if (viewPager != null) {
            if(viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * One page per menu entry, reading the outer menus list on every call, so it follows whatever
     * list the fragment holds.
     */
    class MenuPagerAdapter extends FragmentStatePagerAdapter {

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm);
            // Scrollable mode lets many menu tabs fit by scrolling instead of shrinking.
            mainTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
           // NullPointerException and IllegalStateException from committing page changes are
           // swallowed so the pager keeps running.
           try {
              super.finishUpdate(container);
           }catch (NullPointerException | IllegalStateException e){

           }
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (menus.get(position) != null && menus.get(position).getCode()!=null  &&
                ( menus.get(position).getCode().equalsIgnoreCase("tv_guide") ||
                menus.get(position).getCode().equalsIgnoreCase("tvguide") ||
                menus.get(position).getCode().equalsIgnoreCase("guide") ||
                menus.get(position).getCode().equalsIgnoreCase("guide__2") )) {
                return FragmentNavigator.createEpgFragment("TVGUIDE", menus.get(position).getTargetPath(),position);
            } else if (menus.get(position) != null && menus.get(position).getCode()!=null && menus.get(position).getCode().equalsIgnoreCase("pricing")) {
                return FragmentNavigator.createTabFragment("PACKAGES", menus.get(position).getTargetPath(),position);
            }
            else if (menus.get(position) != null && menus.get(position).getCode()!=null && (menus.get(position).getCode().equalsIgnoreCase("settings") ||
                    menus.get(position).getCode().equalsIgnoreCase("settings__2")
                    )) {
                return FragmentNavigator.createSettingsMenuFragment("ACCOUNTS", menus.get(position).getTargetPath(),position);
            } else {
                return FragmentNavigator.createContentFragmentWithSection(menus.get(position).getDisplayText(), getMenuTargetPath(position), menus.get(position).getTargetPath(),position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getDisplayText();
        }

        @Override
        public int getItemPosition(Object object) {
            // Both branches give POSITION_NONE, so every notifyDataSetChanged rebuilds all pages
            // whatever needsRefresh holds.
            return needsRefresh ? POSITION_NONE : POSITION_NONE;
        }

    }


    /**
     * Loads the font from assets on every call and walks the tree depth first, setting it on each
     * TextView; it needs an attached activity.
     */
    protected void applyTypeface(ViewGroup viewTree) {
        final Typeface typeFace = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/nunito_regular.ttf");
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            final View child = viewTree.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeFace);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }

    /**
     * Gives the first sub-menu's path when the menu has sub-menus, else the menu's own path.
     * Example: a menu whose sub-menus are [A, B] yields A's target path.
     */
    public String getMenuTargetPath(int position) {
        if (menus.get(position).getSubMenus() != null && menus.get(position).getSubMenus().size() > 0) {
            if (menus.get(position).getSubMenus().size() > 0) {
                return menus.get(position).getSubMenus().get(0).getTargetPath();
            } else {
                return menus.get(position).getTargetPath();
            }
        }
        return menus.get(position).getTargetPath();
    }

    /**
     * isAssignableFrom also matches TextView subclasses such as Button, and Calligraphy applies
     * the asset font to each of them.
     */
    void applyFontRecursively(ViewGroup parent, String font) {
        for (int idx = 0; idx < parent.getChildCount(); ++idx) {
            Class<TextView> TextViewClass = TextView.class;
            View child = parent.getChildAt(idx);
            if (TextViewClass.isAssignableFrom(child.getClass())) {
                CalligraphyUtils.applyFontToTextView(child.getContext(), (TextView) child, font);
            } else if (ViewGroup.class.isAssignableFrom(child.getClass())) {
                applyFontRecursively((ViewGroup) parent.getChildAt(idx), font);
            }
        }
    }
    /**
     * A retry first gets the menus again and then rebuilds the pager; each rebuild adds one more
     * page change listener.
     */
    RetryListener dataCallback=new RetryListener() {
        @Override
        public void onRetry() {
            refreshMenus();
            setupViewPager();
        }
    };

    @Override
    public void onMenuItemAction(View v,  int position, Object item) {
        // The page switch waits 20 ms and is skipped for a negative position.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(position >= 0) {
                    selectPage(position);
                }
            }
        }, 20);
        // The subtitle updates at once; a position outside menus throws there and is caught and
        // printed.
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setSubtitleKey(menus.get(position).getDisplayText());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
