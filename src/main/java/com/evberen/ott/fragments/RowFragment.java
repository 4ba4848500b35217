/*
 * Hosts a RecyclerView that starts as a vertical linear list and can be switched to a poster grid,
 * along with filter menu header views and a swipe-refresh container. Controllers supply adapters
 * through bindRowController and bindGridController. bindCard replaces the layout manager with a
 * GridLayoutManager whose column count comes from AppUtils.getPosterColumns for that card, and
 * adds edge spacing. On a configuration change, if a grid controller and layout manager exist, the
 * column count is recomputed and the grid adapter is swapped back in. Error display goes through
 * the inherited showError methods and setErrorLayoutVisible.
 */
package com.evberen.ott.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.frndlytv.R;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.controllers.RowController;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.GridEdgeDecoration;
import com.evberen.ottsdk.model.Card;

public class RowFragment extends SubscriptionStateFragment {

    public RecyclerView recyclerView;
    public ProgressBar progressBar7;
    public RecyclerView.LayoutManager layoutManager;
    public LinearLayout menuLayout, genreMenuContainer, categoryMenuContainer, sortMenuContainer;
    public TextView filter1Title, filter1SubTitle, filter2Title, filter2SubTitle, filter3Title, filter3SubTitle;
    public RelativeLayout bottomLayout;
    /**
     * Set only by bindGridController; a non-null value is what enables the grid rebuild in
     * onConfigurationChanged.
     */
    GridController gridController;
    /**
     * Created in onCreateView, so bindCard must run after the view exists.
     */
    GridEdgeDecoration spacingDecoration;
    /**
     * Starts at 0 and keeps its last value whenever getPosterColumns returns 0.
     */
    private int spanCount;
    private Card card;
    /**
     * Cached in onAttach and used by bindCard to build the grid layout manager.
     */
    private Context context;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The fragment's own pool, cleared each time the view is created so holders from an old view
     * are not reused.
     */
    RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    /**
     * Recomputes the column count for the current card and screen. For example, if rotation makes
     * getPosterColumns return 4, the grid becomes four columns; a result of 0 keeps the previous
     * count. Re-setting the layout manager and requesting layout makes the list re-measure with
     * the new span.
     */
    private void openPackages() {
        if (AppUtils.getPosterColumns(card, getActivity()) != 0)
            spanCount = AppUtils.getPosterColumns(card, getActivity());
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.postInvalidate();
        layoutManager.requestLayout();
    }

    /**
     * Unlike bindGridController, the controller is not stored, so its adapter is not re-attached
     * on a configuration change.
     */
    public void bindRowController(RowController rowController) {
        // If called before onCreateView, the adapter is not attached.
        if (recyclerView != null) {
            recyclerView.setAdapter(rowController.getAdapter());
        }
    }

    /**
     * Forwards the start index together with the error details to showErrorForActionCode.
     */
    public void showItemsIndexed(boolean cancellable, String errorMessage, String buttonLabel, int start, RetryListener listener) {
        showErrorForActionCode(cancellable, errorMessage, buttonLabel, start, listener);
    }

    public void showItems(boolean cancellable, String errorMessage, String buttonLabel, RetryListener listener) {
        showError(cancellable, errorMessage, buttonLabel, listener);
    }

    public void setContentVisible(boolean visible) {
        // The content list and the error layout are kept mutually exclusive.
        setErrorLayoutVisible(!visible);
        if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridController != null && layoutManager != null) {
            openPackages();
            if (gridController != null) {
                // Re-attaches the grid adapter without recycling the existing views first.
                recyclerView.swapAdapter(gridController.getAdapter(), false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_fragment, container, false);
        // Retaining the instance keeps fields such as card and gridController across activity
        // recreation.
        setRetainInstance(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_recycler_view);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        menuLayout = view.findViewById(R.id.menuLayout);
        sortMenuContainer = view.findViewById(R.id.sortMenuContainer);
        filter1Title = view.findViewById(R.id.filter1Title);
        filter1SubTitle = view.findViewById(R.id.filter1SubTitle);
        ImageView filter1Icon = view.findViewById(R.id.filter1Icon);
        filter2Title = view.findViewById(R.id.filter2Title);
        filter2SubTitle = view.findViewById(R.id.filter2SubTitle);
        ImageView filter2Icon = view.findViewById(R.id.filter2Icon);
        filter3Title = view.findViewById(R.id.filter3Title);
        filter3SubTitle = view.findViewById(R.id.filter3SubTitle);
        ImageView filter3Icon = view.findViewById(R.id.filter3Icon);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        categoryMenuContainer = view.findViewById(R.id.categoryMenuContainer);
        categoryMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        genreMenuContainer = view.findViewById(R.id.genreMenuContainer);
        genreMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        recyclerView.setHasFixedSize(false);
        viewPool.clear();
        recyclerView.setRecycledViewPool(viewPool);
        recyclerView.setNestedScrollingEnabled(true);
        // The initial layout is a vertical list; bindCard later replaces it with a grid.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        spacingDecoration = new GridEdgeDecoration(getResources().getDimensionPixelSize(R.dimen.card_spacing), getResources().getDimensionPixelSize(R.dimen.card_spacing_top), true);
        bindViews(view);
        return view;
    }

    public void bindGridController(GridController gridController) {
        this.gridController = gridController;
        if (recyclerView != null) {
            recyclerView.setAdapter(gridController.getAdapter());
        }
    }

    public void bindCard(Card card) {
        this.card = card;
        // GridLayoutManager requires a span count of at least 1, so getPosterColumns must return a
        // positive value for this card.
        layoutManager = new GridLayoutManager(context, AppUtils.getPosterColumns(card, context));
        // Removing before adding keeps repeated bindCard calls from stacking the same decoration
        // and doubling the spacing.
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setLayoutManager(layoutManager);
    }

}
