/*
 * Hosts the player's suggestions screen: onCreateView inflates the layout, links the tab strip to
 * the view pager and places a new MetaInfoFragment into the meta-info container through the
 * activity's fragment manager. The container's visibility follows orientation. It is recomputed at
 * view creation and again on configuration changes, so the panel is hidden only in landscape on
 * layouts where portrait_only is false. onActivityCreated then hands the stored data object to
 * that MetaInfoFragment, which relies on onCreateView having run first.
 */
package com.evberen.ott.player.detail;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.frndlytv.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evberen.ott.interfaces.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class UpNextFragment extends Fragment {
    /**
     * Replaced by a fresh instance each time the view is created, so it refers to the fragment
     * placed by the latest onCreateView.
     */
    MetaInfoFragment metaInfoFragment;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FrameLayout metaInfoContainer;
    private boolean isLandscape;
    private boolean isPortraitOnly;

    /**
     * Re-reads the orientation and the portrait_only resource on every call, so the result follows
     * the current configuration. It must run only once onCreateView has assigned
     * metaInfoContainer.
     */
    private void updateMetaInfoVisibility() {
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        isPortraitOnly = getResources().getBoolean(R.bool.portrait_only);

        // Example: a landscape device with portrait_only false hides the panel; the same device in
        // portrait, or any device with portrait_only true, shows it.
        if (isLandscape && !isPortraitOnly) {
            metaInfoContainer.setVisibility(View.GONE);
        } else {
            metaInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lifecycle runs onCreateView, which assigns the fragment, before this callback. data
        // is passed as it stands and is null unless assigned.
        if(metaInfoFragment!=null)
            metaInfoFragment.setContent(data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AppSettings, otherwise this cast throws
        // ClassCastException during attach.
        AppSettings appSettings=(AppSettings)activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity handles the configuration change itself;
        // otherwise the view is recreated and onCreateView recomputes visibility.
        super.onConfigurationChanged(newConfig);
        updateMetaInfoVisibility();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.player_suggestions, container, false);

        viewPager = rootView.findViewById(R.id.viewpager);
        FrameLayout errorLayout = rootView.findViewById(R.id.player_errorframe);
        CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(R.id.collapse_toolbar);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        // Must be assigned before updateMetaInfoVisibility, which sets its visibility.
        metaInfoContainer = rootView.findViewById(R.id.meta_info_fragment1);
        updateMetaInfoVisibility();
        metaInfoFragment = new MetaInfoFragment();
        // getActivity is null when the fragment is detached. commitAllowingStateLoss lets the
        // replace go through even after the activity has saved its state, but the change can be
        // lost if that state is restored.
        if(getActivity() !=null)
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.meta_info_fragment1, metaInfoFragment).commitAllowingStateLoss();


        List<Fragment> fragmentList = new ArrayList<>();

        return rootView;
    }
    /**
     * Forwarded to MetaInfoFragment in onActivityCreated; a value assigned after that callback is
     * not passed on by this class.
     */
    Object data;


}
