package com.evberen.ott.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner row: a horizontal list that shows one banner image per page and settles on whole
 * pages. A tapped banner opens its target (FragmentNavigator.openBanner). setBannerData gives it
 * the banners; releaseAdapter drops them when the row view is recycled.
 */
public class RVPager extends RecyclerView {

    private final LinearLayoutManager layoutManager;

    public RVPager(@NonNull Context context) {
        this(context, null);
    }

    public RVPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RVPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    /**
     * Shows the given banners (com.evberen.ottsdk.model.Banner), one per page.
     */
    public void setBannerData(List banners) {
        setAdapter(new BannerAdapter(banners));
    }

    /**
     * Detaches the banners, so the recycled view holds none of them.
     */
    public void releaseAdapter() {
        setAdapter(null);
    }

    /**
     * Number of banner pages laid out ahead when the row scrolls into view.
     */
    public void setInitialPrefetchItemCount(int count) {
        layoutManager.setInitialPrefetchItemCount(count);
    }

    private FragmentActivity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private class BannerAdapter extends RecyclerView.Adapter<BannerHolder> {

        private final List<Banner> banners;

        BannerAdapter(List<Banner> banners) {
            this.banners = banners != null ? banners : new ArrayList<Banner>();
        }

        @NonNull
        @Override
        public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new BannerHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
            final Banner banner = banners.get(position);
            holder.imageView.setContentDescription(banner.getTitle());
            Glide.with(holder.imageView.getContext())
                    .load(OttSdk.getInstance().getConfigManager().getContentUrl(banner.getImageUrl()))
                    .placeholder(R.drawable.default_banner)
                    .error(R.drawable.default_banner)
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.openBanner(findActivity(), banner);
                }
            });
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }
    }

    private static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        BannerHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
