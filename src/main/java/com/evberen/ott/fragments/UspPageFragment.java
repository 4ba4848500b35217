/*
 * Displays a promotional page whose content path comes from SDK configuration, then leads the user
 * on to the payments screen. onCreate finds the path in the comma-separated staticPagePaths entry
 * tagged "usp" and starts loading it. The load callback fills the title, background and dataRows,
 * then attaches UspAdapter. The adapter renders each row's image and text elements and turns any
 * button element into the fragment's continue button. The background comes from the configured
 * mobile image URL when one is set, and from the page content otherwise. A clickGuard flag,
 * cleared in onResume, limits the help link and the continue button to one navigation per visit.
 */
package com.evberen.ott.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.frndlytv.R;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;

import java.util.ArrayList;
import java.util.List;

public class UspPageFragment extends Fragment {

    private Button continueButton;
    private TextView titleView, helpView;
    private ProgressBar progressBar;
    private RecyclerView uspList;
    private UspAdapter uspAdapter;
    private String uspPagePath, uspImageUrl = "";
    private String staticPagePaths;
    /**
     * Rows collected from every content pane. The adapter's item count is this list's size.
     */
    private List<Content.DataRow> dataRows = new ArrayList<>();
    private RelativeLayout backgroundLayout;
    /**
     * Set on the first tap of help or continue and reset in onResume, which blocks double
     * navigation.
     */
    private OttSdk sdkClient; private boolean clickGuard = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to initializing the SDK as a mobile device when no instance exists yet.
        sdkClient = OttSdk.getInstance();
        if (sdkClient == null) {
            sdkClient = OttSdk.init(getActivity(), Device.MOBILE);
        }
        staticPagePaths = sdkClient.getInitService().getConfigs().getStaticPagePaths();
        uspImageUrl = sdkClient.getInitService().getConfigs().getUspPageImageMobileUrl();

        // Example: "about:a,usp:promo/page" yields uspPagePath "promo/page". Entries without a
        // colon are skipped, the tag match ignores case, and the first "usp" entry wins.
        if (staticPagePaths != null && staticPagePaths.trim().length() > 0 && staticPagePaths.contains(":")) {
            String[] staticPages = staticPagePaths.split(",");
            for (int i = 0; i < staticPages.length; i++) {
                if (staticPages[i].contains(":")) {
                    String[] internalTypes = staticPages[i].split(":");
                    if (internalTypes[0].equalsIgnoreCase("usp")) {
                        uspPagePath = internalTypes[1];
                        break;
                    }
                }
            }
            // With no usable path, nothing loads and the list stays empty.
            if (uspPagePath != null && uspPagePath.trim().length() > 0) {
                loadUspPage();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.usp_page, null);
        backgroundLayout = view.findViewById(R.id.usp_relative_layout);
        titleView = view.findViewById(R.id.headerTitle);
        helpView = view.findViewById(R.id.help);
        uspList = view.findViewById(R.id.usp_recyclerview);

        continueButton = view.findViewById(R.id.continue_button);
        // Hidden until the adapter binds a button element, which then shows it.
        continueButton.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap until the next resume can open the help page, and only
                    // when a help URL is configured.
                    if(!clickGuard) {
                        clickGuard = true;
                        if (AppConfig.helpPageUrl.trim().length() > 0) {
                            FragmentNavigator.openWebViewWithTitle(getActivity(), BundleKeys.navHelp, AppConfig.helpPageUrl, getResources().getString(R.string.help_center), BundleKeys.fromUsp);
                        }
                    }
                }
        });
        // The configured image takes priority over the page's own background. A Glide
        // IllegalArgumentException is caught, so the page still shows without a background.
        if (uspImageUrl != null && uspImageUrl.trim().length() > 0) {
            try {
                Glide.with(getActivity()).asBitmap().load(uspImageUrl).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(),resource);
                        backgroundLayout.setBackground(bitmapDrawable);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        super.onLoadFailed(drawable);
                    }
                });
            } catch (IllegalArgumentException exp) {

            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        clickGuard = false;
    }

    private void loadUspPage() {
        sdkClient.getConfigManager().loadContentPageCached(uspPagePath, true, new ContentService.ContentCallback<ContentPage>() {

            @Override
            @SuppressLint("ShowToast")
            public void onSuccess(ContentPage data) {
                // Every pane of type "content" sets the title, adds its rows and builds a new
                // adapter. With several such panes, rows accumulate and the last adapter shows
                // them all.
                for (int page = 0; page < data.getPageData().size(); page++) {
                    PageData pageData = data.getPageData().get(page);
                    data.getPageInfo();
                    if (pageData.getPaneType().equalsIgnoreCase("content")) {
                        titleView.setText(pageData.getContent().getTitle());
                        titleView.setVisibility(View.VISIBLE);

                        // Uses the page's background image only when no configured URL exists and
                        // the fragment is still attached.
                        if ((uspImageUrl == null || uspImageUrl.trim().length() == 0) && getActivity() != null) {
                            try {
                                Glide.with(getActivity()).asBitmap().load(OttSdk.getInstance().getConfigManager().getContentUrl(pageData.getContent().getBackgroundImage())).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // The bitmap can arrive after the fragment has detached,
                                        // when getActivity returns null.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(),resource);
                                        backgroundLayout.setBackground(bitmapDrawable);
                                    }
                                });
                            } catch (IllegalArgumentException exp) {

                            }
                        }

                        List<Content.DataRow> rows = pageData.getContent().getDataRows();
                        if (rows.size() > 0) {
                            dataRows.addAll(rows);
                        }
                        uspList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                        uspList.setHasFixedSize(true);
                        uspAdapter = new UspAdapter();
                        uspList.setAdapter(uspAdapter);
                    }
                }
            }

            // Load errors are ignored, which leaves the list empty.
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {

            }
        });
    }

    /**
     * Binds one row per entry of dataRows and writes to the fragment's continueButton, which sits
     * outside the list.
     */
    private class UspAdapter extends RecyclerView.Adapter<UspAdapter.ItemViewHolder> {
        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // Each element is handled by its type. An image loads into the row image, text sets
            // the row title, and a button configures the single continue button. A later element
            // of the same type overwrites an earlier one.
            List<Content.Elements> elements = dataRows.get(position).getElements();
            int elementSize = elements.size();
            for (int i = 0; i < elementSize; i++) {
                if (elements.get(i).getElementType().equalsIgnoreCase("image")) {
                    Glide.with(getActivity()).load(OttSdk.getInstance().getConfigManager().getContentUrl(elements.get(i).getData())).into(holder.imageView);
                } else if (elements.get(i).getElementType().equalsIgnoreCase("text")) {
                    holder.titleText.setText(elements.get(i).getData());
                } else if (elements.get(i).getElementType().equalsIgnoreCase("button")) {
                    // Every bound row with a button element re-shows the one continue button and
                    // re-sets its text and listener, so the last row bound wins.
                    continueButton.setVisibility(View.VISIBLE);
                    continueButton.setText(elements.get(i).getData());
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!clickGuard) {
                                clickGuard = true;
                                // When the session key holds a campaign path, it is cleared 200 ms
                                // after the tap.
                                if(OTTApplication.sessionKey.contains("campaign/")){
                                    // Reset the campaign path after a short delay
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            OTTApplication.sessionKey = "";
                                        }
                                    }, 200);
                                }
                                // Opens LoadScreenActivity on the payments screen with an empty
                                // payment type and the USP page recorded as the origin.
                                Intent intent = new Intent(getActivity(), LoadScreenActivity.class);
                                intent.putExtra(BundleKeys.screenType, ScreenType.PAYMENTS);
                                intent.putExtra(BundleKeys.paymentType, "");
                                intent.putExtra(BundleKeys.navFrom, BundleKeys.fromUsp);
                                startActivity(intent);
                            }
                        }
                    });

                }
            }
        }

        @Override
        public int getItemCount() {
            return dataRows.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.usp_page_item, parent, false);
            // Rows are not focusable, so focus and touch stay with the continue button and help
            // link.
            itemView.setFocusableInTouchMode(false);
            itemView.setFocusable(false);
            return new ItemViewHolder(itemView);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleText;
            public ItemViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.usp_item_img);
                titleText = view.findViewById(R.id.usp_item_title);
            }
        }
    }
}
