/*
 * Shows the EPG header title and opens a filter dialog when the filter container is tapped. The
 * dialog is sized from the screen and has one tab per Filter, with a RecyclerView listing the
 * chosen tab's filter items through a single ContentListAdapter that is reused across tabs. Apply
 * stores the adapter's selected codes under the current tab's filter code in appliedFilters, then
 * sends a query built from every stored entry to the EpgInteractions callback. The order of steps
 * in showFilterDialog matters: filterList and tabLayout must be bound before setupTabs calls
 * loadFilterItems. selectedTab, appliedFilters and filterAdapter are shared between the dialog,
 * its listeners and the list loader.
 */
package com.evberen.ott.epg;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.google.android.material.tabs.TabLayout;
import com.evberen.ott.adapters.ContentListAdapter;
import com.evberen.ott.events.EpgInteractions;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.DividerItemDecoration;
import com.evberen.ottsdk.model.Filter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * Fragment that displays the epg title and opens the filter dialog.
 */
public class EpgFilterFragment extends Fragment implements PackageActionListener {

    private TabLayout tabLayout;
    private TextView filterLabel;
    private TextView titleView;
    private Dialog filterDialog;
    private LinearLayout filterContainer;

    private ContentListAdapter filterAdapter;
    private RecyclerView filterList;
    private List<Filter> filters;
    private EpgInteractions filterCallback;
    private Resources resources;
    /**
     * Index of the last selected tab. Apply uses it to choose which filter code the selections are
     * stored under.
     */
    private int selectedTab = 0;
    /**
     * Maps a filter code to its selected codes string, one entry per filter. A later Apply on the
     * same filter replaces the earlier value, so the query combines the latest selection from each
     * tab.
     */
    private  HashMap<String, String > appliedFilters = new HashMap<>();


    /**
     * Joins entries as "key:value;" and skips values shorter than two characters. For example,
     * {"genre":"12,15", "lang":"x"} gives "genre:12,15;". An empty map gives "". HashMap iteration
     * order is unspecified, so the order of the segments can vary.
     */
    private String buildFilterQuery(){
        String query="";
        if(appliedFilters != null && appliedFilters.size() > 0){
            Iterator it = appliedFilters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();

                if(((String)pair.getValue()).length()> 1)
                    query += pair.getKey() + ":"+ pair.getValue() +";";
            }
        }
        return query;
    }


    /**
     * Does nothing unless filters is non-empty and tabLayout has been bound by showFilterDialog.
     * It adds one tab per filter, styles the tab strip, and loads the first filter's items.
     */
    private void setupTabs() {

        if (filters != null && filters.size() > 0 && tabLayout != null) {

            for (int i = 0; i < filters.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(filters.get(i).getTitle()));
                // The TabLayout's first child is the strip that holds the tab views. It gets
                // 2px-wide middle dividers so a line appears between neighbouring tabs.
                View v = tabLayout.getChildAt(0);
                if (v instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) v;
                    ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(getResources().getColor(R.color.line_divider));
                    drawable.setSize(2, 1);

                    ll.setDividerPadding(10);
                    ll.setDividerDrawable(drawable);
                }
            }

            // Gives the first tab the selected look (white background, TextViews with no padding)
            // to match onTabSelected, because tab 0 is the one shown by loadFilterItems(0).
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
            vg.getChildAt(0).setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    tabViewChild.setPadding(0, 0, 0, 0);
                }
            }
            loadFilterItems(0);
        }
    }

    /***
     * Shows the filters in a dialog
     */
    private void showFilterDialog() {

        // The value is in pixels, not dp: 90% of the screen width and 70% of the height. For
        // example, a 1080x1920 screen gives a 972x1344 dialog.
        double dpWidth = getResources().getDisplayMetrics().widthPixels;
        dpWidth *= 0.9;

        double dpHeight = getResources().getDisplayMetrics().heightPixels;
        dpHeight *= 0.7;

        // A new Dialog is built on every open. The field always points to the latest one, which
        // onDestroyView dismisses.
        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.epg_filters_dialog);
        filterDialog.getWindow().setLayout((int) dpWidth, (int) dpHeight);
        filterDialog.setCanceledOnTouchOutside(false);

        TextView cancelButton = filterDialog.findViewById(R.id.canceltext);
        TextView applyButton = filterDialog.findViewById(R.id.applytext);
        ProgressBar progress = filterDialog.findViewById(R.id.progressBar);
        int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.getResources().getDisplayMetrics());

        filterList = filterDialog.findViewById(R.id.view_filters);
        filterList.setHasFixedSize(false);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());

        filterList.addItemDecoration(new DividerItemDecoration(getActivity()));
        filterList.setLayoutManager(lm);
        filterList.setItemAnimator(new DefaultItemAnimator());

        // The listener is attached before setupTabs adds the tabs, so selection events raised
        // while the tabs are created already reach it.
        tabLayout = filterDialog.findViewById(R.id.filters_tab);
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.white));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Captured once, when the listener is created. Tab views are looked up in this strip
            // by tab position.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Skips the restyling and reload when the activity is gone or finishing, because
                // getActivity() is used for colours.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.getPosition());
                    vg.getChildAt(tab.getPosition()).setBackgroundColor(getActivity().getResources().getColor(R.color.white));

                    int tabChildsCount = vgTab.getChildCount();

                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            tabViewChild.setPadding(0, 0, 0, 0);
                        }
                    }
                    // Recorded before the load so that a later Apply files the selections under
                    // this tab's filter code.
                    selectedTab = tab.getPosition();
                    loadFilterItems(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(tab.getPosition());
                    // Clearing the background and adding 10px of top padding to the text (below)
                    // is the unselected look, the reverse of onTabSelected.
                    vg.getChildAt(tab.getPosition()).setBackgroundResource(0);

                    int tabChildsCount = vgTab.getChildCount();

                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            tabViewChild.setPadding(0, 10, 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        setupTabs();
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (filterDialog != null) {

                    if (filters != null && filters.size() > 0) {

                        // The adapter is non-null here: a non-empty filter list means setupTabs
                        // already created it through loadFilterItems. A null result means nothing
                        // is selected, so only the label colour changes and no query is sent.
                        String id = filterAdapter.getEpgHolder().getSelectedCodes();
                        if (id != null) {
                            if (filterCallback != null) {
                                appliedFilters.put(filters.get(selectedTab).getCode() ,id);
                                filterCallback.onFiltersApplied(buildFilterQuery());
                            }
                        } else {

                            filterLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }

                        // The dialog is dismissed only when filters is non-empty. Otherwise Apply
                        // leaves it open.
                        if (filterDialog != null) {
                            filterDialog.dismiss();
                        }
                    }
                }
                // Selections are cleared after every Apply, so the list starts empty the next time
                // it is shown.
                if (filterAdapter != null)
                    if (filterAdapter.getEpgHolder() != null)
                        filterAdapter.getEpgHolder().clearSelections();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls the holder's applySelections before closing, whether or not a
                // dialog exists.
                if (filterAdapter != null)
                    if (filterAdapter.getEpgHolder() != null)
                        filterAdapter.getEpgHolder().applySelections();
                if (filterDialog != null) {
                    filterDialog.dismiss();
                }
            }
        });

        filterDialog.show();

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epg_header_fiters_view, container, false);
        // Keeps this instance across configuration changes, so appliedFilters and selectedTab
        // survive while the views are rebuilt here.
        setRetainInstance(true);

        titleView = view.findViewById(R.id.epgTitle);

        filterLabel = view.findViewById(R.id.epgFilterTextView);
        filterContainer = view.findViewById(R.id.epgFilterContainer);
        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
        // Cached for showFilterDialog, which reads the tab indicator colour from it. The dialog
        // opens only from the container click, so this field is set by then.
        resources = getResources();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog that is still showing so it does not outlive the view. The adapter is
        // nulled so that the next loadFilterItems builds a new one.
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
        filterDialog = null;
        filterAdapter = null;
        super.onDestroyView();
    }

    /**
     * Indexes outside the filter list are ignored, but filters must be non-null. The first call
     * creates the adapter with this fragment as its click listener. Later calls swap in the items
     * and reattach the adapter, because filterList may be the RecyclerView of a newer dialog.
     */
    private void loadFilterItems(int position) {
        if (position < 0 || position >= filters.size()) return;
        if (filterAdapter == null) {

            filterAdapter = new ContentListAdapter(getActivity(), ScreenType.EPG_FILTERS, filters.get(position).getFilterItems());
            filterList.setAdapter(filterAdapter);
            filterAdapter.setItemClickListener(this);
        } else {
            filterAdapter.setItems(filters.get(position).getFilterItems());

            filterList.setAdapter(filterAdapter);
        }
    }


    /**
     * Item events have no effect here. The selection state is kept by the adapter's holder and
     * read on Apply.
     */
    @Override
    public void onItemSelected(int itemPos, Object item) {

    }

    @Override
    public void onItemClick(int itemPos, Object item) {

    }

    /**
     * A null or blank title falls back to the tv_guide string. The call does nothing before
     * onCreateView has bound titleView.
     */
    public void setTitle(String title) {
        if (titleView != null && title != null && title.trim().length() > 0)
            titleView.setText(title);
        else if (titleView != null)
            titleView.setText(getString(R.string.tv_guide));

    }

}
