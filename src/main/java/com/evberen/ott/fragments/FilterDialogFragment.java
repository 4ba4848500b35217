/*
 * Shows the options of one filter type as a two-column grid inside a full-screen dialog with no
 * title. Save reads the checked items from the adapter's filter holder, stores them in the SDK
 * session store under the filter type, reports them to analytics and passes their comma-joined
 * codes to the target fragment. Cancel restores the holder from the stored selection. Both buttons
 * then dismiss the dialog.
 */
package com.evberen.ott.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.adapters.ContentListAdapter;
import com.evberen.ott.adapters.FilterViewHolder;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.EpgInteractions;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.GridEdgeDecoration;
import com.evberen.ott.utils.LocaleUtils;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterDialogFragment extends DialogFragment implements PackageActionListener {
    private Button cancelButton, saveButton, clearButton;
    private ContentListAdapter filterAdapter;
    private RecyclerView filtersList;
    private String filterKey;
    /**
     * Replaced in onCreateView by the Filter parcel from the arguments, so this initial instance
     * is not what the adapter shows.
     */
    Filter filter = new Filter();
    /**
     * Bundle.getBoolean returns false when the key is absent, so this default only lasts until
     * onCreateView.
     */
    private boolean multiSelect = true;

    /**
     * Sends nothing for a null or empty selection string. The filter type attribute is added only
     * when filterKey is non-empty, and a NullPointerException from the tracker is swallowed so
     * saving still completes.
     */
    private void sendFilterAnalytics(String savedFilters) {
        if (savedFilters != null && savedFilters.length() > 0) {
            try {
                HashMap<String, String> params = new HashMap<>();
                if (filterKey != null && filterKey.length() > 0) {
                    params.put(AnalyticsTracker.FILTER_TYPE, filterKey);
                }
                params.put(AnalyticsTracker.FILTERS, savedFilters);
                AnalyticsTracker.getInstance().trackEventWithAttributes(AnalyticsTracker.FILTERS_EVENT, params);
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Without a dialog the hosting activity is closed instead of embedding the fragment.
        if (getDialog() == null) {
            Context context = getContext();
            // Walks through LocaleUtils wrappers via getBaseContext until a FragmentActivity turns
            // up or the chain stops at some other context.
            while (context instanceof LocaleUtils && !(context instanceof FragmentActivity)) {
                context = ((LocaleUtils) context).getBaseContext();
            }
            if (context instanceof FragmentActivity) {
                ((FragmentActivity) context).finish();
                return;
            }

            // Reached only when no FragmentActivity was found; the fragment then runs without a
            // dialog and its view is used as a plain fragment view.
            setShowsDialog(false);
        }
        // Skipped after finish(), so the base dialog setup does not run for a closing activity.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog gets an empty full-size layout, no title bar, a solid background drawable and
        // a window stretched to match the parent in both directions.
        RelativeLayout layout = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff00));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.saveButton:
                    ((EpgInteractions) getTargetFragment()).onFiltersApplied(collectSelectedFilters());
                    dismiss();
                    break;
                case R.id.cancelButton:
                    if (OttSdk.getInstance() != null) {
                        // Cancel puts back the selection last saved for this filter type and
                        // discards unsaved taps; when nothing was saved for filterKey, the map
                        // lookup yields null.
                        HashMap<String, List<Filter.FilterItem>> filterData = OttSdk.getInstance().getSessionStore().getFilters();
                        if (filterData != null && filterAdapter != null && filterAdapter.getFilterHolder() != null)
                            filterAdapter.getFilterHolder().restoreSelection(filterData.get(filterKey));
                    }
                    dismiss();
                    break;
                case R.id.clearButton:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filters_dialog_fragment, container);
        filtersList = (RecyclerView) view.findViewById(R.id.view_filters);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        saveButton = (Button) view.findViewById(R.id.saveButton);
        clearButton = (Button) view.findViewById(R.id.clearButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        filtersList.setHasFixedSize(true);
        // Filter options are laid out two per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        filtersList.addItemDecoration(new GridEdgeDecoration(5, 5, false));
        filtersList.setLayoutManager(mLayoutManager);
        filtersList.setItemAnimator(new DefaultItemAnimator());
        saveButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // These keys are written by newInstance, which is the expected way to create this
        // fragment.
        filter = getArguments().getParcelable(BundleKeys.filtersListKey);
        filterKey = getArguments().getString(BundleKeys.filtersTypeKey);
        multiSelect = getArguments().getBoolean(BundleKeys.filtersSelectionKey);
        filterAdapter = new ContentListAdapter(getActivity(), ScreenType.VIEW_FILTERS, filter, multiSelect);
        filtersList.setAdapter(filterAdapter);
        // The adapter reports selection changes back through onItemSelected below.
        filterAdapter.setItemClickListener(this);
        return view;
    }

    /**
     * Joins the codes of the selected items in list order. For example, A (code "x", selected), B
     * ("y", not selected) and C ("z", selected) give "x,z". Those items are saved under filterKey
     * in the session-store map, replacing only that type's entry. With no holder, the result is ""
     * and an empty list is saved, and analytics is then skipped.
     */
    String collectSelectedFilters() {
        HashMap<String, List<Filter.FilterItem>> savedFilters = null;
        if (OttSdk.getInstance() != null)
            savedFilters = OttSdk.getInstance().getSessionStore().getFilters();
        List<Filter.FilterItem> itemsSelected = new ArrayList<>();
        FilterViewHolder holder = filterAdapter.getFilterHolder();
        String filterVal = "";
        if (holder != null) {
            List<Filter.FilterItem> items = new ArrayList<>();
            if (filterAdapter.getFilterHolder().getItems() != null) {
                // Works on a copy of the holder's items.
                items.addAll(filterAdapter.getFilterHolder().getItems());
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getIsSelected()) {
                        filterVal += items.get(i).getCode() + ",";
                        itemsSelected.add(items.get(i));
                    }
                }
            }
            // Drops the comma left after the last selected code; with nothing selected the string
            // is already empty.
            if (filterVal != null && filterVal.endsWith(",")) {
                filterVal = filterVal.substring(0, filterVal.length() - 1);
            }
        }
        if (savedFilters == null) {
            savedFilters = new HashMap<>();
        }
        if (savedFilters != null) {
            savedFilters.put(filterKey, itemsSelected);
            OttSdk.getInstance().getSessionStore().setFilters(savedFilters);
            sendFilterAnalytics(filterVal);
        }
        Logger2.debug("savedFilters : ", "+++++++++++" + filterVal);
        return filterVal;
    }

    /**
     * Packs the filter type, selection mode and Filter into the arguments read in onCreateView.
     * The caller must also set a target fragment that implements EpgInteractions before Save is
     * pressed.
     */
    public static FilterDialogFragment newInstance(String filterType, Filter filter, boolean multiselect) {
        FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BundleKeys.filtersTypeKey, filterType);
        bundle.putBoolean(BundleKeys.filtersSelectionKey, multiselect);
        bundle.putParcelable(BundleKeys.filtersListKey, filter);
        filterDialogFragment.setArguments(bundle);
        return filterDialogFragment;
    }

    @Override
    public void onItemClick(int eventType, Object eventData) {

    }

    @Override
    public void onItemSelected(int canBeUsedAsIndex, Object data) {
        // Any selection event, whatever its index or data, resets colorIndex to -1 and redraws
        // every item.
        filterAdapter.colorIndex = -1;
        filterAdapter.notifyDataSetChanged();
    }
}
