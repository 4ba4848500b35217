/*
 * Renders a content details page from a ContentPage read from fragment arguments or a cached JSON
 * string. loadContent parses the page's panes into header fields, action buttons, card rows and
 * pending sections. It then shows them as a season or tab pager, a network card pager or a
 * vertical row list. onCreateView must run first to bind views and build the RowController.
 * onActivityCreated and onResume both call loadContent, and openSignIn reloads the page by path
 * before repeating it. Sections sent without cards load in batches as the scroll view reaches its
 * bottom, and the activity-owned toolbar widgets are set up here and hidden on destroy.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.frndlytv.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.controllers.RowController;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.enums.PosterType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ott.views.VerticalRecyclerView;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService.ContentCallback;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.network.callback.UserService.Callback2;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PageButtons;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.Tabs;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.utils.SdkLogger;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Card taps from rows and child lists arrive through the CardClickCallbacks methods near the end.
 * The same instance is handed to RecordClickListener, ContentListFragment and RowController as
 * their owner.
 */
public class DetailsFragment extends RowFragment implements CardClickCallbacks {

    /**
     * Root of the inflated details layout. loadContent uses its context when truncating the
     * description.
     */
    private View rootView;
    private TextView descriptionView;
    private AppCompatImageView favouriteButton;
    private RecyclerView buttonRecycler;
    private RelativeLayout descriptionLayout;
    private String logTag = DetailsFragment.class.getSimpleName();
    /**
     * Sections with cards that feed the section pager. loadContent clears and rebuilds this list
     * on every run. Pages index it by pager position, or by selectedSeason on series pages.
     */
    private List<Section> sections;
    /**
     * Banners of the current page. When the list is non-empty, addBannerRow inserts them as the
     * first row.
     */
    private List<Banner> banners;
    private ViewPager suggestionsPager;
    /**
     * tabLayout and partnerTabLayout are both bound to suggestionsPager. menuTabLayout only
     * changes selectedTab and the visibility of the tab row and error views.
     */
    private TabLayout tabLayout, partnerTabLayout, menuTabLayout;
    private RelativeLayout seasonTabsLayout;
    private TextView viewAllButton;
    /**
     * errorLayout2, errorImage2 and errorTitle3 make up the in-page error state that showError
     * fills.
     */
    private LinearLayout errorLayout2;
    private AppCompatImageView errorImage2;
    private TextView errorTitle3;
    /**
     * Activity captured in onCreate. ButtonAdapter uses it for colours and navigation, and
     * RecordClickListener uses it for its sign-in toast.
     */
    Context context2;

    /**
     * sectionAdapter backs tabbed and series pages, and cardAdapter backs network pages. Whichever
     * is current is set on suggestionsPager.
     */
    private SectionPagerAdapter sectionAdapter;
    private CardPagerAdapter cardAdapter;
    /**
     * Host activity cast in onAttach. It receives the title, options, header and showPage calls.
     */
    private AppSettings detailsHost;
    /**
     * Record toggle taken from the activity's toolbar rather than this layout. That is why
     * onDestroyView has to hide it again through openSignUp.
     */
    private TextView recordBadge;
    /**
     * Separate progress bar in this layout, toggled by setProgressVisible2 while the packages
     * screen is being opened.
     */
    public ProgressBar paymentProgress;
    /**
     * Custom toast layout passed to AppUtils.showToast for favourite results.
     */
    private View customToastView;
    private Spinner seasonsSpinner;

    /**
     * Page being shown. When it is null, loadContent returns at once and openSignIn ignores its
     * response. The record callbacks read its page path.
     */
    ContentPage contentPage;

    /**
     * Vertical list of rows, fed by rowController's adapter on pages that use neither pager.
     */
    public VerticalRecyclerView detailRecyclerView;
    public LinearLayoutManager verticalLayoutManager;
    public LinearLayoutManager horizontalLayoutManager;
    /**
     * Outer scroll container. Its scroll listener drives lazy section loading.
     */
    private NestedScrollView mainContent;
    /**
     * Rows handed to rowController. The banner row comes first when present, then one row per
     * section with cards, then rows appended by lazy loading.
     */
    private List<ListHeaderItem> rows = new ArrayList<>();
    private RowController rowController;
    /**
     * View pool shared by detailRecyclerView and rowController so nested lists reuse item views.
     * It is cleared in onDestroyView.
     */
    private RecyclerView.RecycledViewPool recycledViewPool2 = new RecyclerView.RecycledViewPool();

    /**
     * Opens the page behind the View All hyperlink as a ContentListFragment stacked on top of this
     * one.
     */
    View.OnClickListener viewAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            final MainActivity activity = (MainActivity) getActivity();
            // Taps are ignored while the activity reports busy. This keeps a double tap from
            // loading and adding the list twice.
            if (!activity.isBusy()) {

                activity.setBusy(true);
                // The activity's resetBusyTask is queued on its clickHandler to run 1000 ms after
                // the tap that set the busy flag.
                activity.clickHandler.postDelayed(activity.resetBusyTask, 1000);
                // Only the View All button uses this listener, but the id check keeps other views
                // from starting the load.
                if (view.getId() == R.id.viewAll) {
                    setProgressVisible(true);
                    // viewAllTarget was set by loadContent from the hyperlink element's target.
                    OttSdk.getInstance().getConfigManager().loadContentPageById(viewAllTarget, new ContentCallback<ContentPage>() {
                        @Override
                        public void onSuccess(ContentPage contentData) {
                            setProgressVisible(false);
                            // A null page only hides the progress; nothing opens.
                            if (contentData == null) {
                                return;
                            }
                            if (contentData != null) {
                                // A page that carries an error message is shown as a toast instead
                                // of being opened.
                                if (contentData.getError() != null && contentData.getError().getMessage() != null) {
                                    Toast.makeText(getActivity(), contentData.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Collapsing the header flag here lets onResume restore a collapsed
                            // header when the user comes back.
                            isExpanded = false;
                            ContentListFragment fragment = new ContentListFragment(DetailsFragment.this);
                            Bundle bundle = new Bundle();
                            // The list screen gets the loaded page, this page's content name as
                            // its title, the view-all path and the details view-all page type.
                            bundle.putParcelable(BundleKeys.sectionData, contentData);
                            bundle.putString(BundleKeys.screenTitle, contentName);
                            PageInfo pageInfo = contentData.getPageInfo();
                            // The subtitle is only added when the page attributes carry EPG
                            // view-all info.
                            if (pageInfo != null && pageInfo.getAttributes() != null && pageInfo.getAttributes().getEpgViewAllinfo() != null) {
                                bundle.putString(BundleKeys.screenSubTitle, pageInfo.getAttributes().getEpgViewAllinfo());
                            }
                            bundle.putString(BundleKeys.pagePath, viewAllTarget);
                            bundle.putString(BundleKeys.pageType, AnalyticsManager.detailsViewAllEvent);
                            fragment.setArguments(bundle);
                            // The transaction is skipped if the activity has gone or is finishing
                            // while the page loaded.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // add keeps this fragment alive underneath, and the back-stack
                                // entry lets Back return to it. commitAllowingStateLoss avoids the
                                // exception that commit throws once the activity has saved its
                                // state.
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.contentframe, fragment, "DetailsViewAll").addToBackStack("DetailsViewAll").commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            // On a failed load the progress is hidden and the error message is
                            // shown as a short toast.
                            setProgressVisible(false);
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Sections sent without cards but flagged as having more data. They are requested in page
     * order, sectionBatchSize at a time, and loadedSectionCount marks how many have been
     * requested.
     */
    private List<Section> pendingSections = new ArrayList<>();
    private int sectionBatchSize = 3;
    private int loadedSectionCount = 0;
    /**
     * Source name passed to loadFilteredSections and stored on the headers of lazily built rows.
     */
    private String sectionSource = "details";
    /**
     * Target path from the arguments. It is used for favourite calls, the sign-in and packages
     * screens, and openSignIn reloads.
     */
    private String pagePath = "";
    /**
     * Screen source from the arguments, sent with every screen and control analytics event.
     */
    private String analyticsScreen = "";
    /**
     * When true, the section pager takes its pages from sectionsByTab under the code of
     * tabs.get(selectedTab). The loadContent branches that set up a pager set it to false.
     */
    private boolean isTabbed = false;
    private HashMap<String, List<Section>> sectionsByTab = new HashMap<>();
    private List<Tabs> tabs = new ArrayList<>();
    /**
     * Cards of button-type sections on network pages. Each card becomes one CardPagerAdapter page.
     */
    private List<Card> networkCards = new ArrayList<>();
    /**
     * selectedTab stays -1 until a menu tab is selected. selectedSeason stays -1 until loadContent
     * sets 0 on a series page.
     */
    private int selectedTab = -1;
    private int selectedSeason = -1;
    /**
     * Starts as an empty string and is only ever replaced with non-null values. The unguarded
     * equalsIgnoreCase calls therefore never see null.
     */
    private String contentType = "";
    /**
     * Section names shown in the season spinner, in the same order as sections.
     */
    private ArrayList<String> seasonNames = new ArrayList<>();

    /**
     * Whether MainActivity's details header is expanded. While it is true the toolbar title is
     * kept empty. Navigating away or destroying the fragment resets it to false.
     */
    private boolean isExpanded = false;

    /**
     * Holder for one action button. onBindViewHolder replaces the click listener set here, so only
     * the bind-time listener acts.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ButtonViewHolder(Context context, View itemView, MainActivity.OnMenuClickListener listner, List buttonElements) {
            super(itemView);
            this.button = itemView.findViewById(R.id.detail_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Lays out the page's action buttons in a horizontal row. elements holds Content.Elements, and
     * each of them gets view type 0.
     */
    public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private MainActivity.OnMenuClickListener clickHelper;
        Context context;
        List elements;

        public ButtonAdapter(Context context, List elements) {
            this.context = context;
            this.elements = elements;
        }

        @Override
        public int getItemCount() {
            return elements.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Content.Elements map to type 0, the type that onCreateViewHolder inflates.
            if (elements.get(position) instanceof Content.Elements)
                return 0;
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder itemHolder = (ButtonViewHolder) holder;
                Content.Elements button = (Content.Elements) elements.get(position);
                itemHolder.button.setText(button.getData());
                itemHolder.button.setTextColor(ContextCompat.getColor(context, R.color.white));
                // Elements marked non-clickable still render, but the button ignores taps.
                itemHolder.button.setClickable(button.getIsClickable());

                // The item layout places the button in a RelativeLayout, so its params are cast to
                // that type to add a right-hand gap between buttons.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.button.getLayoutParams();
                params.setMargins(0, 0, AppUtils.pixelsToDp(itemHolder.button.getResources(), R.dimen.dimen10dp), 0);
                itemHolder.button.setLayoutParams(params);
                itemHolder.button.setTextSize(AppUtils.pixelsToDp(itemHolder.button.getResources(), R.dimen.textsize_14sp));
                // The button's background must be a GradientDrawable. It is repainted with a black
                // fill and a white stroke one dimen wide, keeping the layout's shape.
                GradientDrawable drawable = (GradientDrawable) itemHolder.button.getBackground();
                drawable.setColor(ContextCompat.getColor(context, R.color.black));
                drawable.setStroke(AppUtils.pixelsToDp(itemHolder.button.getResources(), R.dimen.dimen1dp), ContextCompat.getColor(context, R.color.white));
                // setBackground needs API 16. Older devices use the deprecated
                // setBackgroundDrawable for the same effect.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    itemHolder.button.setBackground(drawable);
                } else {
                    itemHolder.button.setBackgroundDrawable(drawable);
                }
                // Subscribe buttons go to the packages flow. Every other button, and any element
                // that is not a button, navigates to its target path.
                itemHolder.button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openPackages();

                        Content.Elements elementButton = ((Content.Elements) elements.get(position));
                        // Only elements of type button are tracked, labelled with their text.
                        if (elementButton.getElementType().equalsIgnoreCase("button")) {
                            trackControls(AnalyticsManager.detailsPageEvent, ((Content.Elements) elements.get(position)).getData(), ScreenType.DETAILS); // Track buttons
                            // A subscribe button on a transactional movie goes through
                            // navigateToPackages, which first checks sign-in and phone
                            // verification. Any other subscribe button opens the packages screen
                            // directly.
                            if (!((Content.Elements) elements.get(position)).getElementSubtype().equalsIgnoreCase("signin") && !((Content.Elements) elements.get(position)).getElementSubtype().equalsIgnoreCase("signup")
                                    && elementButton.getElementSubtype().equalsIgnoreCase("subscribe")) {
                                if (contentType != null && contentType.equalsIgnoreCase("movie") && isTransactional) {
                                    navigateToPackages();
                                    return;
                                }
                                // The packages screen opens from details, non-transactional, with
                                // this page's path and request code 20.
                                Intent intent = new Intent(getActivity(), LoadScreenActivity.class);
                                intent.putExtra(BundleKeys.screenType, ScreenType.PACKAGES_MAIN);
                                intent.putExtra(BundleKeys.navFrom, BundleKeys.navFromDetailsKey);
                                intent.putExtra(BundleKeys.fromDetails, true);
                                intent.putExtra(BundleKeys.isTransactionalPack, false);
                                intent.putExtra(BundleKeys.pagePath, pagePath);
                                getActivity().startActivityForResult(intent, 20);
                                return;
                            }
                        }
                        // The element's target path opens in the hosting activity, which is
                        // context2 cast to FragmentActivity.
                        FragmentNavigator.navigateToPathInActivity(((Content.Elements) elements.get(position)).getTarget(), (FragmentActivity) context);
                    }


                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.detail_button_item, parent, false);
                    viewHolder = new ButtonViewHolder(getActivity(), itemView, clickHelper,elements);
            }
            return viewHolder;
        }

    }

    private void populateContent() {
        loadContent();
        // loadContent may show content or errors before the progress set in onActivityCreated is
        // hidden here.
        setProgressVisible(false);
    }

    private List<Content.Elements> buttonElements;

    PageButtons.Record recordInfo;


    /**
     * Configures MainActivity's favourite icon from the page buttons and sets its click listener
     * again. loadContent and updateToolbar both call it, so it runs several times per page.
     */
    private void setupFavouriteButton() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            favouriteButton = ((MainActivity) getActivity()).favouriteButton;
            PageButtons buttons = contentPage.getPageButtons();
            // The icon shows only when the page asks for it and the preference is_no_pack_user is
            // not set. A missing preference store also allows it.
            if (buttons != null && buttons.getShowFavouriteButton() != null && buttons.getShowFavouriteButton() && (PreferenceStore.getInstance(getActivity()) == null || !PreferenceStore.getInstance(getActivity()).getBoolean("is_no_pack_user"))) {
                favouriteButton.setVisibility(View.VISIBLE);
                // The tag records which action the next tap performs. The click handler and
                // setFavouriteState read it back.
                if (buttons.getIsFavourite()) {
                    favouriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_remove_from_fav));
                    favouriteButton.setTag("show_remove_from_favourites");
                } else {
                    favouriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_to_fav));
                    favouriteButton.setTag("show_add_to_favourites");
                }
            } else {
                // The icon is hidden on pages without a favourite option.
                favouriteButton.setVisibility(View.GONE);
            }
            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On success the server message is shown and the icon and tag flip. Add
                    // becomes remove, and anything else becomes add.
                    Callback2<String> favouriteCallback = new Callback2<String>() {
                        @Override
                        public void onSuccess(String s) {
                            AppUtils.showToast(customToastView, getActivity(), s, true, true);
                            if (favouriteButton.getTag() != null && favouriteButton.getTag().toString().equalsIgnoreCase("show_add_to_favourites")) {
                                favouriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_remove_from_fav));
                                favouriteButton.setTag("show_remove_from_favourites");
                            } else {
                                favouriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_to_fav));
                                favouriteButton.setTag("show_add_to_favourites");
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            // A null error produces no toast.
                            if (error != null) {
                                AppUtils.showToast(customToastView, getActivity(), error.getMessage(), false, true);
                            }
                        }
                    };
                    PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
                    PageInfo pageInfo = contentPage.getPageInfo();
                    // Basic users with page info get a bottom dialog instead of a direct call. The
                    // dialog reports the resulting state through onActionResult.
                    if (preferenceStore != null && preferenceStore.getBoolean("is_basic_user") && pageInfo != null) {

                        String key = pageInfo.getPath();
                        PageInfo.Attributes attributes = pageInfo.getAttributes();
                        HashMap data = new HashMap<>();

                        // The dialog receives the page's favourite form template (null without
                        // attributes), the page path and a favourite flag.
                        data.put("dialog_template_code", attributes != null ? attributes.getFavouriteForm() : null);
                        data.put("dialog_key_target_path", key);
                        data.put("dialog_key_favorite", "true");
                        FragmentNavigator.showBottomDialog(getActivity(), DialogType.DIALOG_PLAYER_BOTTOM_RENDERING, data, null, new DialogActionListener() {

                            @Override
                            public void onActionResult(boolean actionResult, Object obj) {
                                // The dialog's result sets the icon and tag directly instead of
                                // flipping them.
                                setFavouriteState(actionResult);
                            }

                            @Override
                            public void onButtonAction(Button button, Object obj, ButtonType btnType) {
                                // A button action in the dialog shows the gateway error for the
                                // stored user_gateway value.
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).showGatewayError(preferenceStore.getStoredString("user_gateway"));
                                }
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                    } else if (favouriteButton.getTag() != null && favouriteButton.getTag().toString().equalsIgnoreCase("show_add_to_favourites")) {
                        // An add-state tag calls getSubscription with pagePath and the shared
                        // callback.
                        OttSdk.getInstance().getServiceManager().getSubscription(pagePath, favouriteCallback);
                    } else {
                        // Any other tag, including a missing one, calls sendPasswordReset with
                        // pagePath and the same callback.
                        OttSdk.getInstance().getServiceManager().sendPasswordReset(pagePath, favouriteCallback);
                    }

                }
            });

        }
    }

    private void showLoadedContent() {
        // setContentVisible shows the row list and hides the error layout.
        setContentVisible(true);
        setProgressVisible(false);
    }

    /**
     * Hides the description, pager, both tab rows and the season selector, then shows the error
     * layout, image and message.
     */
    private void showError(String error) {
        descriptionLayout.setVisibility(View.GONE);
        suggestionsPager.setVisibility(View.GONE);
        partnerTabLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        seasonTabsLayout.setVisibility(View.GONE);
        errorLayout2.setVisibility(View.VISIBLE);
        errorImage2.setVisibility(View.VISIBLE);
        errorTitle3.setText(error);
    }

    /**
     * Fetches the rows for a comma-separated list of pending section codes. Calls with isMoreData
     * false do nothing.
     */
    private void loadSections(String sections, boolean isMoreData) {
        if (isMoreData) {
            OttSdk.getInstance().getConfigManager().loadFilteredSections(sectionSource, sections, -1, 10, null,null,new ContentCallback<List<Section.SectionData>>() {
                @Override
                public void onSuccess(List<Section.SectionData> response) {
                    // An empty or null response leaves rows and the progress state untouched.
                    if (response != null && response.size() >= 1) {

                        // One Section object is reused for every response item. Only its section
                        // data is read before the next item overwrites it.
                        Section currentSection = new Section();
                        for (int i = 0; i < response.size(); i++) {
                            currentSection.setSectionData(response.get(i));
                            int pos = -1;

                            if (pendingSections.size() > 0) {
                                for (int j = 0; j < pendingSections.size(); j++) {
                                    // Each response item is matched to its pending entry by
                                    // section identifier. Items with no match add no row.
                                    if (pendingSections.get(j).getSectionData().getSection().equals(currentSection.getSectionData().getSection())) {
                                        pos = j;
                                        break;
                                    }
                                }
                                if (pos >= 0) {
                                    Logger2.log("HomeFragment", "requestSectionData : " + pendingSections.get(pos).getSectionInfo().getCode());
                                    HeaderItemWithControls currentrow = null;
                                    // A matched section adds a row only when it has cards, so
                                    // empty sections vanish.
                                    if (response.get(i).getCards().size() > 0) {
                                        // only attempt to populate a row if we have cards to load
                                        currentrow = new HeaderItemWithControls(pos, pendingSections.get(pos).getSectionInfo().getName(), sectionSource, pendingSections.get(pos).getSectionInfo().getDataType(), pendingSections.get(pos).getSectionControls());
                                        ListHeaderItem row = new ListHeaderItem("section", currentrow, response.get(i).getCards());
                                        rows.add(row);
                                    }
                                }
                            }
                        }

                        Logger2.log(logTag, "listrowsize=" + rows.size());

                        // While pending sections remain unrequested, rows are set with true. After
                        // the last batch this call is skipped, and the check below can pass false
                        // instead.
                        if (pendingSections != null && pendingSections.size() > 0 && loadedSectionCount < pendingSections.size()) {
                            rowController.setData(rows, true);
                        }

                        Logger2.log(logTag, "copyofmodels size = " + rowController.getAdapter().getCopyOfModels().size());

                        // Showing the content also hides the progress that was shown when the page
                        // loaded.
                        showLoadedContent();

                        // When the adapter's model copy is exactly one longer than rows, the data
                        // is set again with false. For example, 4 rows with 5 models triggers it,
                        // and 4 rows with 4 models does not.
                        if (rows != null && (rows.size() + 1) == rowController.getAdapter().getCopyOfModels().size()) {
                            Logger2.log(logTag, "copyofmodels size = " + rowController.getAdapter().getCopyOfModels().size());
                            rowController.setData(rows, false);

                        }
                    }
                }

                @Override
                public void onError(Error error) {
                    setProgressVisible(false);
                    // if the request failed, stop row controller loading
                    if (rowController != null && rows != null) {
                        // A failed batch still hands the rows loaded so far to rowController with
                        // false, the same call used once all sections are requested.
                        rowController.setData(rows, false);
                    }

                    Logger2.log(logTag, "on failure");
                }
            });
        }
    }

    /**
     * Builds a comma-separated list of the next pending section codes and fetches them. With 5
     * pending and a batch size of 3, the first call sends codes 0 to 2 ("a,b,c,") and leaves the
     * count at 3. The second call sends 3 and 4 and leaves it at 6. A third call builds an empty
     * string and only calls setData with false.
     */
    private void loadMoreSections(boolean isMoreData) {
        String sections = "";
        // The loop runs min(pendingSections.size(), sectionBatchSize) times, however many sections
        // are still unrequested.
        for (int i = 0; i < (pendingSections.size() < sectionBatchSize ? pendingSections.size() : sectionBatchSize); i++) {
            if (loadedSectionCount < pendingSections.size()) {
                sections = sections.concat(pendingSections.get(loadedSectionCount).getSectionInfo().getCode() + ",");
            }
            // The counter is incremented outside the range check, so it can exceed
            // pendingSections.size(). The less-than tests elsewhere treat that as finished.
            loadedSectionCount++;
        }
        // Each code carries a trailing comma, and the string is sent with the last one still
        // attached.
        if (!sections.isEmpty()) {
            loadSections(sections, isMoreData);
        } else {
            if (rowController != null) {
                rowController.setData(rows, false);
            }
        }
    }

    /**
     * Header fields that loadContent parses and setupPlayerBar passes to
     * MainActivity.showDetailsHeader. loadContent only overwrites them when a matching non-empty
     * element appears.
     */
    private String titleText = "";
    private String subtitleText = "";
    private String markerText = "";
    private String descriptionText = "";
    private String imageUrl = "";
    /**
     * Target path of the View All hyperlink. viewAllClickListener loads it.
     */
    private String viewAllTarget = "";
    private String addOnSubscribeText = "";
    /**
     * Set when the page has an addonsubscribe button. It is passed to setEpgHeaderState together
     * with the expanded flag.
     */
    private boolean hasAddOnSubscribe = false;

    /**
     * Reads the page from the arguments and renders it. It runs after onCreateView, which built
     * rowController and bound every view that loadContent touches.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set; the bundle is read without a null check. The activity must be a
        // MainActivity.
        Bundle bundle = getArguments();
        ((MainActivity) getActivity()).setSeriesExpanded(false);

        if (bundle.getString(BundleKeys.targetPage) != null) {
            pagePath = bundle.getString(BundleKeys.targetPage);
        }

        if (bundle.getString(BundleKeys.screenSource) != null) {
            analyticsScreen = bundle.getString(BundleKeys.screenSource);
        }

        try {
            // The preferred source is a JSON string in the application's string cache, under the
            // key given by contentPagePathString, parsed with Gson. The parcelable page in the
            // arguments is used only when that key is blank or not cached.
            if (bundle.getString(BundleKeys.contentPagePathString) != null && bundle.getString(BundleKeys.contentPagePathString).trim().length() > 0 && OTTApplication.getInstance().getStringCache() != null && OTTApplication.getInstance().getStringCache().containsKey(bundle.getString(BundleKeys.contentPagePathString))) {
                contentPage = new Gson().fromJson(OTTApplication.getInstance().getStringCache().get(bundle.getString(BundleKeys.contentPagePathString)), ContentPage.class);
            } else if (bundle.getParcelable(BundleKeys.contentPage) != null) {
                contentPage = bundle.getParcelable(BundleKeys.contentPage);
            }
        } catch (Exception ex) {
            // Any read or parse failure leaves contentPage null, so the error layout is shown
            // below instead of a crash.
            ex.printStackTrace();
            contentPage = null;
        }

        // The progress shows before populateContent, which hides it again once loadContent has
        // run.
        setProgressVisible(true);

        if (contentPage != null) {
            populateContent();
        } else {
            // Without a page, only the error layout is shown. The rest of the screen keeps its
            // initial visibility.
            setProgressVisible(false);
            if (errorLayout2 != null) {
                errorLayout2.setVisibility(View.VISIBLE);
            }
        }

        // Applies the regular font to every TextView currently inside tabLayout, descending
        // through its tab views.
        applyFontRecursive(((ViewGroup) tabLayout), "fonts/nunito_regular.ttf");
        // contentType was filled by loadContent above. contentName is only set by updateToolbar,
        // which first runs from onResume. On a fresh instance the screen is therefore tracked with
        // an empty name and no episode attribute.
        if (contentType != null && contentType.equalsIgnoreCase("network")) {
            trackScreen(AnalyticsManager.networkPageEvent, ScreenType.DETAILS, contentName); // Track screens
        } else {
            trackScreen(AnalyticsManager.detailsPageEvent, ScreenType.DETAILS, contentName); // Track screens
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement AppSettings, or this cast throws ClassCastException.
        detailsHost = (AppSettings) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured after attach for later use by ButtonAdapter and RecordClickListener.
        context2 = getActivity();
        contentTitle = "";

    }

    /**
     * Title of the last content pane parsed by loadContent. Section pages use it as their screen
     * title, and record confirmations use it in their text.
     */
    String contentTitle;

    /**
     * Title of the first content pane, set by updateToolbar. It is used as the collapsed toolbar
     * title, the view-all screen title, and the prefix of network click events.
     */
    String contentName = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_detail, null);
        // A retained instance keeps contentPage, rows and the parsed header text across
        // configuration changes. This method still rebinds every view each time.
        setRetainInstance(true);
        bindViews(rootView);
        mainContent = rootView.findViewById(R.id.main_content);
        // The toast layout is inflated once and reused for every favourite message.
        customToastView = inflater.inflate(R.layout.custom_toast, rootView.findViewById(R.id.toast_layout));

        sections = new ArrayList<>();

        // The badge belongs to the activity's toolbar, so that toolbar must already be inflated.
        // It starts hidden until loadContent finds record info.
        recordBadge = getActivity().findViewById(R.id.toolbar_record);
        recordBadge.setVisibility(View.GONE);

        descriptionView = rootView.findViewById(R.id.detail_description);
        descriptionLayout = rootView.findViewById(R.id.desc_layout);
        buttonRecycler = rootView.findViewById(R.id.button_rv);
        detailRecyclerView = (VerticalRecyclerView) rootView.findViewById(R.id.detail_recycler_view);
        suggestionsPager = rootView.findViewById(R.id.details_suggestions_pager);
        tabLayout = rootView.findViewById(R.id.tabs);
        partnerTabLayout = rootView.findViewById(R.id.partnertabs);
        // Both tab rows follow the same pager, so whichever one is visible shows the pager's page
        // titles.
        tabLayout.setupWithViewPager(suggestionsPager);
        partnerTabLayout.setupWithViewPager(suggestionsPager);
        menuTabLayout = rootView.findViewById(R.id.menu_tab);
        paymentProgress = rootView.findViewById(R.id.payment_progress);
        errorLayout2 = rootView.findViewById(R.id.errorLayout1);
        // The error layout starts hidden. onActivityCreated or showError reveals it.
        errorLayout2.setVisibility(View.GONE);
        errorImage2 = rootView.findViewById(R.id.sadavatar_imageview);
        errorTitle3 = rootView.findViewById(R.id.errortitle);
        seasonTabsLayout = rootView.findViewById(R.id.seasonTabs);
        seasonsSpinner = rootView.findViewById(R.id.seasonsSpinner);
        viewAllButton = rootView.findViewById(R.id.viewAll);
        viewAllButton.setOnClickListener(viewAllClickListener);

        // Bold font for the description title and regular font for the description body, both
        // loaded from app assets.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nunito_bold.ttf");
        Typeface font_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nunito_regular.ttf");
        ((TextView) rootView.findViewById(R.id.des_title)).setTypeface(font);

        descriptionView.setTypeface(font_regular);

        // The horizontal manager serves the action buttons, and the vertical one serves the rows.
        horizontalLayoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        buttonRecycler.setLayoutManager(horizontalLayoutManager);
        detailRecyclerView.setLayoutManager(verticalLayoutManager);
        // Nested scrolling is off so the outer NestedScrollView scrolls the whole page. Its
        // listener below is what triggers lazy loading.
        detailRecyclerView.setHasFixedSize(true);
        detailRecyclerView.setRecycledViewPool(recycledViewPool2);
        detailRecyclerView.setNestedScrollingEnabled(false);

        // The controller shares the view pool with detailRecyclerView. It must exist before
        // onActivityCreated calls loadContent, which hands it rows.
        rowController = new RowController(DetailsFragment.this, recycledViewPool2, BundleKeys.intZeroAlt);
        rowController.setFilterDuplicates(true);

        // Triggers lazy loading when the user scrolls down to the bottom of the scroll view's last
        // child. For example, a child 3000 px tall in a view 1800 px tall triggers at scrollY 1200
        // or more, but only while scrollY exceeds oldScrollY, so scrolling up does nothing.
        mainContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A scroll view with no children skips the check.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() &&
                            scrollY > oldScrollY) {
                        Logger2.log("load data", "load data");
                        //load more data into recycler view here
                        if (loadedSectionCount < pendingSections.size()) {
                            // Rows are first set with true, then the next batch is requested.
                            // loadSections later passes false once no batches remain.
                            rowController.setData(rows, true);
                            loadMoreSections(true);
                        } else {
                            // With nothing left to request, rows are handed over with false.
                            if (rowController != null && rows != null)
                                rowController.setData(rows, false);
                        }

                    }
                }
            }
        });

        // Only network pages recolour tab labels: white when selected and taupegray when not. The
        // initializer takes the tab strip, which is the TabLayout's first child and holds the tab
        // views.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            ViewGroup tabStrip;

            {
                tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            }

            public void onTabSelected(TabLayout.Tab tab) {

                if (contentType != null && contentType.equalsIgnoreCase("network")) {

                    // Each tab view is searched for its TextView instead of assuming a fixed child
                    // index.
                    ViewGroup vgTab = (ViewGroup) tabStrip.getChildAt(tab.getPosition());
                    int tabChildCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            ((TextView) tabViewChild).setTextColor(getActivity().getResources().getColor(R.color.white));
                        }
                    }

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                if (contentType != null && contentType.equalsIgnoreCase("network")) {
                    ViewGroup vgTab = (ViewGroup) tabStrip.getChildAt(tab.getPosition());
                    int tabChildCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            ((TextView) tabViewChild).setTextColor(getActivity().getResources().getColor(R.color.taupegray));
                        }
                    }
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Selecting a menu tab stores selectedTab and highlights the tab. It then shows either the
        // section tab row or the error layout, depending on whether sectionsByTab has sections for
        // that tab.
        menuTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            ViewGroup tabStrip;

            {
                tabStrip = (ViewGroup) menuTabLayout.getChildAt(0);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // selectedTab must be set before the lookup below and before the pager rebuilds.
                // Both read tabs.get(selectedTab).
                selectedTab = tab.getPosition();
                ViewGroup vgTab = (ViewGroup) tabStrip.getChildAt(tab.getPosition());
                tabStrip.getChildAt(tab.getPosition()).setBackgroundColor(getActivity().getResources().getColor(R.color.background_login));
                int tabChildCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTextColor(getActivity().getResources().getColor(R.color.prussinblue));
                    }
                }
                if (sectionsByTab != null && tabs != null && sectionsByTab.size() > 0) {
                    // A missing entry for the tab code counts as zero sections. That hides
                    // tabLayout and shows the error image.
                    int sectionSize = (sectionsByTab.get(tabs.get(selectedTab).getCode()) != null) ? sectionsByTab.get(tabs.get(selectedTab).getCode()).size() : 0;
                    if (sectionSize == 0) {
                        tabLayout.setVisibility(View.GONE);
                        errorLayout2.setVisibility(View.VISIBLE);
                        errorImage2.setVisibility(View.VISIBLE);
                    } else {
                        tabLayout.setVisibility(View.VISIBLE);
                        errorLayout2.setVisibility(View.GONE);
                        errorImage2.setVisibility(View.GONE);
                    }
                } else {
                    // With no tab data at all, the section tabs stay visible and the error is
                    // hidden.
                    tabLayout.setVisibility(View.VISIBLE);
                    errorLayout2.setVisibility(View.GONE);
                    errorImage2.setVisibility(View.GONE);
                }
                // Pages report POSITION_NONE, so this recreates every page from the new tab's
                // sections.
                if (sectionAdapter != null)
                    sectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vgTab = (ViewGroup) tabStrip.getChildAt(tab.getPosition());
                // Resource 0 clears the background highlight set on selection.
                tabStrip.getChildAt(tab.getPosition()).setBackgroundResource(0);
                int tabChildCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTextColor(getActivity().getResources().getColor(R.color.dimgray));
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // RecordClickListener keeps this fragment so it can read recordInfo and contentTitle, and
        // so the record callbacks can reload the page.
        recordBadge.setOnClickListener(new RecordClickListener(this));


        return rootView;
    }


    @Override
    public void onDestroy() {
        // The activity-owned toolbar pieces return to their defaults: header collapsed, menu
        // enabled, arrow reset and hidden, favourite icon hidden. The activity is cast without a
        // null check.
        super.onDestroy();
        isExpanded = false; // Reset the toolbar expanded state

        ((MainActivity) getActivity()).setEpgHeaderState(isExpanded, false);
        ((MainActivity) getActivity()).menuEnabled = true;
        ((MainActivity) getActivity()).collapseImage.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
        ((MainActivity) getActivity()).collapseImage.setVisibility(View.GONE);
        ((MainActivity) getActivity()).favouriteButton.setVisibility(View.GONE);
        // Drops any queued orderStatusPoller run so it cannot fire after the fragment is gone.
        if (orderHandler != null) {
            orderHandler.removeCallbacks(orderStatusPoller);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the host's options, and through openSignUp the record badge. It then empties the
        // shared view pool now that its recycler is gone.
        if (detailsHost != null) {
            detailsHost.setOptionsVisible(false);
        }
        openSignUp();
        recycledViewPool2.clear();
        ((MainActivity) getActivity()).setToolbarMode(1, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending update reloads the page through openSignIn. The flag is cleared first so the
        // reload happens once.
        if (((MainActivity) getActivity()).hasPendingUpdate) {
            ((MainActivity) getActivity()).hasPendingUpdate = false;
            openSignIn();
        } else {
            // updateToolbar runs before loadContent, so its checks on sections and networkCards
            // see the lists from the previous render. On a first show this is loadContent's second
            // run, after the one in onActivityCreated.
            updateToolbar();
            loadContent();
        }
        ((MainActivity) getActivity()).setEpgHeaderState(isExpanded, hasAddOnSubscribe);
    }

    /**
     * Sends the user to the screen they need before buying. With no session user that is sign-in,
     * with an unverified phone number it is OTP verification, and otherwise it is the packages
     * screen. Each passes request code 20 and isTransactional.
     */
    private void navigateToPackages() {
        if (OttSdk.getInstance() != null) {
            if (OttSdk.getInstance().getSessionStore().getUser() == null) {
                FragmentNavigator.startLoadScreenWithFlags(getActivity(), ScreenType.SIGNIN, BundleKeys.navFromDetailsKey, pagePath, 20, false, isTransactional);
            } else {
                if (!OttSdk.getInstance().getSessionStore().getUser().getIsPhoneNumberVerified()) {
                    FragmentNavigator.startLoadScreenWithFlags(getActivity(), ScreenType.OTP_VERIFY, BundleKeys.navFromDetailsKey, pagePath, 20, false, isTransactional);
                } else {
                    // The payment progress shows only on the direct path to the packages screen.
                    setProgressVisible2(true);
                    FragmentNavigator.startLoadScreenWithFlags(getActivity(), ScreenType.PACKAGES_MAIN, BundleKeys.navFromDetailsKey, pagePath, 20, false, isTransactional);
                }
            }
        }

    }

    /**
     * Rebuilds the whole page from contentPage. It runs from onActivityCreated, onResume and
     * openSignIn, so every list, counter and flag it fills is reset first.
     */
    private void loadContent() {
        if (contentPage == null) {
            return;
        }
        buttonElements = new ArrayList<>();
        if (sections != null)
            sections.clear();
        // getPageButtons() must return non-null here. Only getRecord() may be null, in which case
        // the badge is left as it was.
        recordInfo = contentPage.getPageButtons().getRecord();
        // A recorded page shows the badge in its stoprec state through setRecordBadge(false). An
        // unrecorded one shows rec.
        if (recordInfo != null && recordInfo.getIsRecorded() != null) {
            if (recordInfo.getIsRecorded()) {
                setRecordBadge(false);
            } else {
                setRecordBadge(true);
            }
        }

        if (contentPage != null) {
            PageInfo pageInfo = contentPage.getPageInfo();
            // contentType is refreshed before setupFavouriteButton and before the pane loop, whose
            // routing depends on it.
            if (pageInfo != null && pageInfo.getAttributes() != null && pageInfo.getAttributes().getContentType() != null) {
                contentType = pageInfo.getAttributes().getContentType();
            }

            setupFavouriteButton();
        }

        // rows, networkCards and pendingSections are rebuilt from scratch. loadedSectionCount
        // restarts at 0 so lazy loading begins with the first pending section again.
        isTransactional = false;
        hasAddOnSubscribe = false;
        banners = contentPage.getBanners();
        rows.clear();
        networkCards.clear();
        pendingSections.clear();
        loadedSectionCount = 0;
        // Walks the panes in page order. Content panes fill the header fields and buttons. Section
        // panes become rows, network cards or pending sections.
        for (int pagedataIndex = 0; pagedataIndex < contentPage.getPageData().size(); pagedataIndex++) {
            if (contentPage.getPageData().get(pagedataIndex).getPaneType().equalsIgnoreCase("content")) {

                Content content = contentPage.getPageData().get(pagedataIndex).getContent();
                // With several content panes, the last one's title is the one kept.
                contentTitle = content.getTitle();
                for (int contentRowIndex = 0; contentRowIndex < content.getDataRows().size(); contentRowIndex++) {

                    // Content rows carry the header elements. The first matching branch applies to
                    // each element, and empty data is ignored everywhere except hyperlinks.
                    if (content.getDataRows().get(contentRowIndex).getRowDataType().equalsIgnoreCase("content")) {
                        for (int autoRowIndex = 0; autoRowIndex < content.getDataRows().get(contentRowIndex).getElements().size(); autoRowIndex++) {
                            Content.Elements row = contentPage.getPageData().get(pagedataIndex).getContent().getDataRows().get(contentRowIndex).getElements().get(autoRowIndex);
                            if (row.getElementType().equalsIgnoreCase("text") && row.getElementSubtype().equalsIgnoreCase("title") && !row.getData().isEmpty()) {
                                titleText = row.getData();
                            } else if (row.getElementType().equalsIgnoreCase("text") && row.getElementSubtype().equalsIgnoreCase("subtitle") && !row.getData().isEmpty()) {
                                subtitleText = row.getData();
                            } else if (row.getElementType().equalsIgnoreCase("description") && !row.getData().isEmpty()) {
                                descriptionView.setText(row.getData());
                                descriptionText = row.getData();
                                // Limits the description to four lines, with the expand label
                                // appended.
                                AppUtils.truncateText(rootView.getContext(), descriptionView, 4, getActivity().getResources().getString(R.string.txt_expand), true);
                            } else if (row.getElementType().equalsIgnoreCase("image") && !row.getData().isEmpty()) {
                                imageUrl = row.getData();
                                // Network pages also show this image as the toolbar logo.
                                if (contentType != null && contentType.equalsIgnoreCase("network")) {
                                    ((MainActivity) getActivity()).loadToolbarLogo(row.getData());
                                }
                            } else if (row.getElementType().equalsIgnoreCase("marker") &&
                                    (row.getElementSubtype().equalsIgnoreCase("exipiryDays") ||
                                    row.getElementSubtype().equalsIgnoreCase("expiryDays") ||
                                    row.getElementSubtype().equalsIgnoreCase("expiry") ||
                                    row.getElementSubtype().equalsIgnoreCase("available_soon") ||
                                    row.getElementSubtype().equalsIgnoreCase("availableUntil")) &&
                                    !row.getData().isEmpty()) {
                                // Several expiry and availability subtype spellings are accepted.
                                // The last non-empty one seen is kept.
                                markerText = row.getData();
                            } else if (row.getElementType().equalsIgnoreCase("hyperlink")) {
                                // A hyperlink with a non-blank target becomes the View All button.
                                // Blank data falls back to the label "View All", and a blank
                                // target hides the button.
                                if (row.getTarget() != null && row.getTarget().trim().length() > 0) {
                                    if (row.getData() != null && row.getData().trim().length() > 0)
                                        viewAllButton.setText(row.getData());
                                    else viewAllButton.setText("View All");
                                    viewAllButton.setVisibility(View.VISIBLE);
                                    viewAllTarget = row.getTarget();
                                } else viewAllButton.setVisibility(View.GONE);
                            }
                        }

                    }

                    // Button rows feed the action list. A row can be both a content row and a
                    // button row, since the two checks are separate.
                    if (content.getDataRows().get(contentRowIndex).getRowDataType().equalsIgnoreCase("button")) {
                        for (int autoRowIndex = 0; autoRowIndex < content.getDataRows().get(contentRowIndex).getElements().size(); autoRowIndex++) {
                            Content.Elements row = contentPage.getPageData().get(pagedataIndex).getContent().getDataRows().get(contentRowIndex).getElements().get(autoRowIndex);
                            if (row.getElementType().equalsIgnoreCase("button")) {
                                // Every button with properties overwrites MainActivity's
                                // subscribeEnabled and subscribeMessage, defaulting to "false" and
                                // an empty message, so the last such button decides them.
                                if (row.getProperties() != null && getActivity() != null) {
                                    ((MainActivity) getActivity()).subscribeEnabled = row.getProperties().getShow_popup_addonsubscribe() != null ? row.getProperties().getShow_popup_addonsubscribe() : "false";
                                    ((MainActivity) getActivity()).subscribeMessage = row.getProperties().getMessage_addonsubscribe() != null ? row.getProperties().getMessage_addonsubscribe() : "";
                                }
                                // The addonsubscribe button is kept out of the list. Its text
                                // reaches the header through addOnSubscribeText and
                                // hasAddOnSubscribe.
                                if (row.getElementSubtype().equalsIgnoreCase("addonsubscribe")) {
                                    hasAddOnSubscribe = true;
                                    addOnSubscribeText = row.getData();
                                } else {
                                    buttonElements.add(row);
                                }
                            }
                        }

                    }
                }

                // Each content pane sets a new adapter over the shared buttonElements list. The
                // last one therefore shows every button collected so far in this run.
                ButtonAdapter buttonAdapter = new ButtonAdapter(context2, buttonElements);
                buttonRecycler.setAdapter(buttonAdapter);

            } else if (contentPage.getPageData().get(pagedataIndex).getPaneType().equalsIgnoreCase("section")) {

                // Sections that arrive with cards are used immediately.
                if (contentPage.getPageData().get(pagedataIndex).getSection().getSectionData().getCards().size() > 0) {
                    Section.SectionInfo sectionInfo = contentPage.getPageData().get(pagedataIndex).getSection().getSectionInfo();

                    // On network pages, button-type sections feed networkCards for the card pager
                    // instead of becoming rows.
                    if (contentType.equalsIgnoreCase("network") && sectionInfo.getDataType().equalsIgnoreCase("button")) {
                        networkCards.addAll(contentPage.getPageData().get(pagedataIndex).getSection().getSectionData().getCards());
                    } else {
                        sections.add(contentPage.getPageData().get(pagedataIndex).getSection());
                        // The header id is the pane's index in the page data.
                        HeaderItemWithControls header = new HeaderItemWithControls(pagedataIndex, sectionInfo.getName(), "", sectionInfo.getDataType(), contentPage.getPageData().get(pagedataIndex).getSection().getSectionControls());
                        ListHeaderItem row = new ListHeaderItem(contentPage.getPageData().get(pagedataIndex).getPaneType(), header, contentPage.getPageData().get(pagedataIndex).getSection().getSectionData().getCards());
                        // On movie pages, isTransactional is read from the page attributes by
                        // comparing with "true" ignoring case. Once it is true, later sections
                        // skip the check.
                        if (!isTransactional && contentType != null && contentType.equalsIgnoreCase("movie") && contentPage.getPageInfo() != null && contentPage.getPageInfo().getAttributes() != null && contentPage.getPageInfo().getAttributes().getIsTransactional() != null) {
                            isTransactional = contentPage.getPageInfo().getAttributes().getIsTransactional().equalsIgnoreCase("true");
                        }
                        rows.add(row);
                    }
                } else if (contentPage.getPageData().get(pagedataIndex).getSection().getSectionData().getHasMoreData()) {
                    // Sections without cards but with more data are queued for lazy loading. Empty
                    // sections without more data are dropped.
                    pendingSections.add(contentPage.getPageData().get(pagedataIndex).getSection());
                }
            }

        }

        // Runs after the loop so the banner row goes ahead of every section row.
        addBannerRow();
        int size;
        // Network pages get MainActivity's details header with seriesExpanded false. Series pages
        // get it with true below.
        if (contentType.equalsIgnoreCase("network")) {
            setupPlayerBar(false);
        }
        // Extract Tabs (Click Menu Item)
        if (contentPage != null && contentPage.getTabsInfo() != null && contentPage.getTabsInfo().getShowTabs()) {
            // Tabbed pages need at least one section with cards; otherwise the error replaces the
            // pager.
            if (this.sections != null && this.sections.size() > 0) {
                suggestionsPager.setVisibility(View.VISIBLE);
                errorLayout2.setVisibility(View.GONE);
                errorImage2.setVisibility(View.GONE);
                SdkLogger.log(logTag, "viewpager set adapter ");
                isTabbed = false;
                menuTabLayout.setVisibility(View.GONE);
                // Series pages keep a single pager page and choose its section with the season
                // spinner instead of tabs, starting at the first season.
                if (contentType.equalsIgnoreCase("tvshowdetails") || contentType.equalsIgnoreCase("epgseriesdetails")) {
                    size = sections.size();
                    if (seasonNames != null) seasonNames.clear();
                    // setupPlayerBar runs here, before the loop, so the header uses the fields
                    // parsed above.
                    setupPlayerBar(true);
                    for (int i = 0; i < size; i++) {
                        seasonNames.add(sections.get(i).getSectionInfo().getName());
                    }
                    seasonTabsLayout.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.GONE);
                    selectedSeason = 0;
                    // Drop-down rows mark the selected season with the theme colour and a tinted
                    // check mark. The other rows get a transparent check mark.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.season_spinner, seasonNames) {
                        @Override
                        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                            CheckedTextView view = (CheckedTextView) super.getDropDownView(position, convertView, parent);
                            if (position == selectedSeason) {
                                view.setBackgroundColor(getResources().getColor(R.color.season_spinner_selected_dropdown_bg));
                                view.setTextColor(getResources().getColor(R.color.rm_theme_color));
                                view.setCheckMarkTintList(ColorStateList.valueOf(getResources().getColor(R.color.rm_theme_color)));
                            } else {
                                view.setBackgroundColor(getResources().getColor(R.color.season_spinner_bg));
                                view.setTextColor(getResources().getColor(R.color.card_text_color));
                                view.setCheckMarkTintList(ColorStateList.valueOf(getResources().getColor(R.color.transparent)));
                            }
                            return view;
                        }
                    };

                    adapter.setDropDownViewResource(R.layout.season_spinner_item);
                    seasonsSpinner.setAdapter(adapter);
                    seasonsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Setting the same adapter again rebuilds the single page, which then
                            // takes sections.get(selectedSeason).
                            selectedSeason = parent.getSelectedItemPosition();
                            suggestionsPager.setAdapter(sectionAdapter);
                            // While the header is expanded, the toolbar title stays empty.
                            if (isExpanded) {
                                detailsHost.setTitle("");
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    // Non-series tabbed pages show the section tabs and hide the season selector.
                    tabLayout.setVisibility(View.VISIBLE);
                    seasonTabsLayout.setVisibility(View.GONE);
                }
                // Created after the spinner listener is attached. The listener reads the field
                // only when it fires, so it picks up this adapter.
                sectionAdapter = new SectionPagerAdapter(getChildFragmentManager());
                suggestionsPager.setAdapter(sectionAdapter);
            } else {
                showError(getResources().getString(R.string.no_suggestions));
            }
        } else if (contentType != null && (contentType.equalsIgnoreCase("tvshowdetails") || contentType.equalsIgnoreCase("epgseriesdetails"))) {
            // Series pages without tabs have nothing to show in the pager.
            showError(getResources().getString(R.string.no_suggestions));
        } else if (contentType != null && contentType.equalsIgnoreCase("network") && networkCards != null && networkCards.size() > 0) {
            // The card pager needs non-empty networkCards and is set up only when rows is
            // non-empty too. Otherwise the error is shown.
            if (rows != null && rows.size() > 0) {
                suggestionsPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                errorLayout2.setVisibility(View.GONE);
                errorImage2.setVisibility(View.GONE);
                SdkLogger.log(logTag, "viewpager set adapter ");
                isTabbed = false;
                menuTabLayout.setVisibility(View.GONE);
                cardAdapter = new CardPagerAdapter(getChildFragmentManager());
                suggestionsPager.setAdapter(cardAdapter);
            } else {
                showError(getResources().getString(R.string.no_suggestions));
            }
        } else if (this.rows.size() > 0) {
            // Plain pages list their rows vertically. The flag passed to setData is true while
            // pending sections remain unrequested.
            if (pendingSections != null && pendingSections.size() > 0 && loadedSectionCount < pendingSections.size()) {
                rowController.setData(rows, true);
            } else {
                rowController.setData(rows, false);
            }
            // When the adapter already holds one model more than rows and nothing is pending, rows
            // are set again with false.
            if (rows != null && (rows.size() + 1) == rowController.getAdapter().getCopyOfModels().size()) {
                if (pendingSections.size() < 1) {
                    rowController.setData(rows, false);
                }
            }
            // Switching to the row list hides the pager, tabs, season selector and error views.
            if (detailRecyclerView != null) {
                detailRecyclerView.setVisibility(View.VISIBLE);
                suggestionsPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                seasonTabsLayout.setVisibility(View.GONE);
                errorLayout2.setVisibility(View.GONE);
                errorImage2.setVisibility(View.GONE);
                detailRecyclerView.setAdapter(rowController.getAdapter());
            }
        }
    }

    /**
     * Pager over networkCards. Each page is a content fragment for one card's target path, titled
     * with the card's display title.
     */
    public class CardPagerAdapter extends FragmentStatePagerAdapter {

        public CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the state adapter detaches the page, the fragment is also removed from its
            // manager with commitAllowingStateLoss. The tab row is switched to scrollable mode.
            super.destroyItem(container, position, object);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            Fragment fragment = (Fragment) object;
            FragmentManager manager = fragment.getFragmentManager();
            if (manager != null) {
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return networkCards == null ? 0 : networkCards.size();
        }

        @Override
        public Fragment getItem(int position) {
            SdkLogger.log("position", "++++++++++" + position);

            return FragmentNavigator.createContentFragment(networkCards.get(position).getDisplay().getTitle(), networkCards.get(position).getTarget().getPath(), position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return networkCards.get(position).getDisplay().getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged or a new adapter recreate every page
            // instead of keeping the old fragments.
            return POSITION_NONE;
        }
    }

    /**
     * Pager over sections, where each page is a ContentListFragment for one section.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            Fragment fragment = (Fragment) object;
            FragmentManager manager = fragment.getFragmentManager();
            if (manager != null) {
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
            }
        }

        @Override
        public int getCount() {
            // When isTabbed, the count is the selected menu tab's section count. Series pages
            // always get exactly 1, and other pages get one page per section. For example, a show
            // with 3 seasons has 1 page, and a tabbed page with 3 sections has 3.
            return isTabbed ? sectionsByTab.get(tabs.get(selectedTab).getCode()).size()
                    : contentType.equalsIgnoreCase("tvshowdetails") || contentType.equalsIgnoreCase("epgseriesdetails") ? 1 : sections.size();
        }

        @Override
        public Fragment getItem(int position) {
            SdkLogger.log("position", "++++++++++" + position);
            ContentListFragment fragment = new ContentListFragment(DetailsFragment.this);
            Bundle bundle = new Bundle();
            // Series pages ignore position and pass the selected season's section.
            bundle.putParcelable(BundleKeys.sectionData, isTabbed ? sectionsByTab.get(tabs.get(selectedTab).getCode()).get(position) :
                    contentType.equalsIgnoreCase("tvshowdetails") || contentType.equalsIgnoreCase("epgseriesdetails") ? sections.get(selectedSeason) : sections.get(position));
            // contentPage and its page info must be non-null when pages are built.
            bundle.putString(BundleKeys.pagePath, contentPage.getPageInfo().getPath());
            if (contentTitle != null) {
                bundle.putString(BundleKeys.screenTitle, contentTitle);
            }
            bundle.putString(BundleKeys.pageType, PageType.Details.getValue());
            // navFromPath joins the details-tab marker and the section title with the analytics
            // separator.
            bundle.putString(BundleKeys.navFromPath, AnalyticsTracker.DETAILS_TAB + AnalyticsTracker.EVENT_SEPARATOR + getSectionTitle(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getSectionTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Returns the name of the section at position. It reads the selected menu tab's list when
     * isTabbed and sections otherwise.
     */
    private String getSectionTitle(int position) {
        return isTabbed ? sectionsByTab.get(tabs.get(selectedTab).getCode()).get(position).getSectionInfo().getName() : sections.get(position).getSectionInfo().getName();
    }

    /**
     * Shows the row list and hides the error layout, or the reverse.
     */
    @Override
    public void setContentVisible(boolean visible) {
        setErrorLayoutVisible(!visible);

        if (detailRecyclerView != null) {
            detailRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * A null progress bar, before onCreateView runs, is ignored.
     */
    public void setProgressVisible2(boolean visible) {
        if (paymentProgress != null) {
            paymentProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * true shows the rec label on the badge colour, and false shows stoprec on grey. loadContent
     * passes false for recorded pages. The badge is made visible in both cases.
     */
    public void setRecordBadge(boolean isRecorded) {
        recordBadge.setVisibility(View.VISIBLE);
        if (isRecorded) {
            recordBadge.setText(getResources().getString(R.string.rec));
            recordBadge.setBackgroundColor(getResources().getColor(R.color.badge_bg_color));
        } else {
            recordBadge.setText(getResources().getString(R.string.stoprec));
            recordBadge.setBackgroundColor(getResources().getColor(R.color.greyish));
        }
        recordBadge.setVisibility(View.VISIBLE);
    }

    /**
     * The icon only changes while it is shown. The tag keeps the state that the click listener
     * reads.
     */
    public void setFavouriteState(boolean active) {
        if (favouriteButton != null && favouriteButton.getVisibility() == View.VISIBLE) {
            if (active) {
                favouriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_remove_from_fav));
                favouriteButton.setTag("show_remove_from_favourites");
            } else {
                favouriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_to_fav));
                favouriteButton.setTag("show_add_to_favourites");
            }
        }
    }

    public void openPackages() {
        OttSdk.getInstance().getServiceManager().getUserProfile(new Callback2<User>() {
            @Override
            public void onSuccess(User response) {
            }

            @Override
            public void onError(Error error) {

            }
        });
    }

    /**
     * Clears the config manager's cache and reloads the page by pagePath, then runs updateToolbar
     * and loadContent on the new page. It is used after a pending update, after a purchase and
     * after a record toggle.
     */
    public void openSignIn() {
        OttSdk.getInstance().getConfigManager().clearCache();
        setProgressVisible(true);
        OttSdk.getInstance().getConfigManager().loadContentPageById(pagePath, new ContentCallback<ContentPage>() {
            @Override
            public void onSuccess(ContentPage contentPage) {
                Logger2.log("details", "got page response");
                // A response that arrives after the fragment detached, or when no page was shown
                // before, is dropped.
                if (getActivity() == null || DetailsFragment.this.contentPage == null) {
                    return;
                }
                setProgressVisible(false);

                if (DetailsFragment.this.contentPage != null) {
                    DetailsFragment.this.contentPage = null;
                }
                DetailsFragment.this.contentPage = contentPage;
                // The toolbar is updated for the new page before its rows are rebuilt.
                updateToolbar();
                loadContent();
            }

            @Override
            public void onError(Error error) {
                // Errors arriving after the activity is gone or finishing are ignored.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setProgressVisible(false);

                ((MainActivity) getActivity()).collapseImage.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                ((MainActivity) getActivity()).collapseImage.setVisibility(View.GONE);
                ((MainActivity) getActivity()).favouriteButton.setVisibility(View.GONE);

                // The reload error replaces the page content with its message.
                showError(error.getMessage());

            }
        });
    }

    /**
     * Puts the banners at the top of rows. It needs the fragment to be added and at least one
     * banner.
     */
    private void addBannerRow() {
        if (banners != null && banners.size() > 0 && isAdded()) {
            Logger2.log(logTag, "Banner List :" + rows.toString());
            // The banner header has id -1, the fixed banner code, the banner poster type and no
            // controls.
            HeaderItemWithControls bannerRow = new HeaderItemWithControls(-1L, "banner", BundleKeys.bannerHeaderCode, PosterType.BANNER.getValue(), null);
            ListHeaderItem header = new ListHeaderItem(bannerRow, banners);
            if (rows != null) {
                // Index 0 puts the banners above every section row.
                rows.add(0, header);
                // Uses the same pending-section rule as the other setData calls.
                if (pendingSections != null && pendingSections.size() > 0 && loadedSectionCount < pendingSections.size()) {
                    rowController.setData(rows, true);
                } else {
                    rowController.setData(rows, false);
                }
            }
        }
    }

    /**
     * Only hides the record badge. onDestroyView calls it.
     */
    public void openSignUp() {
        recordBadge.setVisibility(View.GONE);
    }

    /**
     * Sets the toolbar, title and in-page visibility for the current page type. Channel, network
     * and series pages return early. Every other page hands the page to the host.
     */
    private void updateToolbar() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setToolbarMode(0, false);
            ((MainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.detailpage_toolbar_bg_color));
        }
        // contentName is recomputed from the first content pane's title. It stays empty when there
        // is no host or no content pane.
        contentName = "";
        if (detailsHost != null) {
            if (contentPage != null && contentPage.getPageData() != null) {
                for (int pagedataIndex = 0; pagedataIndex < contentPage.getPageData().size(); pagedataIndex++) {
                    if (contentPage.getPageData().get(pagedataIndex).getPaneType().equalsIgnoreCase("content")) {
                        // The title is skipped while the header is expanded, matching the collapse
                        // toggle.
                        if (!isExpanded) {
                            detailsHost.setTitle(contentPage.getPageData().get(pagedataIndex).getContent().getTitle());
                        }
                        contentName = contentPage.getPageData().get(pagedataIndex).getContent().getTitle();
                        break;
                    }
                }
            }
            if (contentPage != null) {
                PageInfo pageInfo = contentPage.getPageInfo();
                if (pageInfo != null && pageInfo.getAttributes() != null && pageInfo.getAttributes().getContentType() != null) {
                    contentType = pageInfo.getAttributes().getContentType();
                }
                // tabLayout is shown here and may be hidden again by the series and pager
                // branches.
                tabLayout.setVisibility(View.VISIBLE);
                setupFavouriteButton();
                // Channel, network and series pages use MainActivity's header instead of the
                // in-page description and buttons.
                if (contentType != null && (contentType.equalsIgnoreCase("channel") || contentType.equalsIgnoreCase("network") || contentType.equalsIgnoreCase("tvshowdetails") || contentType.equalsIgnoreCase("epgseriesdetails"))) {
                    detailsHost.setOptionsVisible(false);
                    // networkCards still holds the previous render's cards when called from
                    // onResume, so the row list is hidden whenever those existed.
                    if (networkCards != null && networkCards.size() > 0) {
                        detailRecyclerView.setVisibility(View.GONE);
                    }
                    buttonRecycler.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.GONE);
                    if (contentType.equalsIgnoreCase("tvshowdetails") || contentType.equalsIgnoreCase("epgseriesdetails")) {
                        if (contentPage != null && contentPage.getTabsInfo() != null && contentPage.getTabsInfo().getShowTabs()) {
                            if (sections != null && sections.size() > 0) {
                                if (isExpanded) {
                                    // When the header is expanded, the title is cleared and the
                                    // toolbar colour set again after a 50 ms delay.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            detailsHost.setTitle("");
                                            ((MainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.detailpage_toolbar_bg_color));
                                        }
                                    }, 50);
                                }
                                // Series pages with tabs and sections hide the host header, show
                                // the season selector and show the collapse arrow.
                                detailsHost.setHeaderVisible(false);
                                seasonTabsLayout.setVisibility(View.VISIBLE);
                                tabLayout.setVisibility(View.GONE);
                                ((MainActivity) getActivity()).collapseImage.setVisibility(View.VISIBLE);
                            } else {
                                // Series pages without sections, or without tabs, show the
                                // not-found error.
                                showError(getResources().getString(R.string.error_content_not_found_title));
                            }
                        } else {
                            showError(getResources().getString(R.string.error_content_not_found_title));
                        }
                    }

                    if (contentType.equalsIgnoreCase("network")) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).setToolbarMode(0, false);
                            ((MainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.detailpage_toolbar_bg_color));
                        }
                        // Network pages with cards style the tab row for the card pager.
                        if (networkCards != null && networkCards.size() > 0) {
                            tabLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                            tabLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.tab_partner_bg));
                            tabLayout.setSelectedTabIndicatorColor(getActivity().getResources().getColor(R.color.white));
                        }
                    }
                    return;
                }
            }
            // All other pages hand the page to the host and show the in-page description, buttons
            // and rows.
            detailsHost.showPage(contentPage, 0);
            detailsHost.setOptionsVisible(true);
            detailsHost.setHeaderVisible(false);
            detailRecyclerView.setVisibility(View.VISIBLE);
            buttonRecycler.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills MainActivity's details header with the parsed title, subtitle, description, marker,
     * image and add-on text. It also disables the menu and wires the collapse arrow.
     * seriesExpanded is true for series pages and false for network pages.
     */
    private void setupPlayerBar(boolean seriesExpanded) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showDetailsHeader(titleText, subtitleText, descriptionText, markerText, imageUrl, addOnSubscribeText, seriesExpanded);
            ((MainActivity) getActivity()).menuEnabled = false;
            ((MainActivity) getActivity()).collapseImage.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).collapseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        // Collapsing shows contentName as the title with the down arrow. Expanding
                        // clears the title and shows the up arrow. Both pass the new state and
                        // hasAddOnSubscribe to setEpgHeaderState.
                        if (isExpanded) {
                            isExpanded = false;
                            ((MainActivity) getActivity()).collapseImage.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                            detailsHost.setTitle(contentName);
                            ((MainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.detailpage_toolbar_bg_color));
                            ((MainActivity) getActivity()).setEpgHeaderState(isExpanded, hasAddOnSubscribe);
                        } else {
                            isExpanded = true;
                            ((MainActivity) getActivity()).collapseImage.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
                            detailsHost.setTitle("");
                            ((MainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.detailpage_toolbar_bg_color));
                            ((MainActivity) getActivity()).setEpgHeaderState(isExpanded, hasAddOnSubscribe);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(Object data, int position) {
        // Network pages collapse the header and hide the arrow before opening the card.
        if (contentType != null && contentType.equalsIgnoreCase("network")) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setEpgHeaderState(false, hasAddOnSubscribe);
                ((MainActivity) getActivity()).collapseImage.setVisibility(View.GONE);
            }
            // The click is only tracked when a content name exists, under that name plus the
            // legacy suffix.
            if (contentName != null && contentName.trim().length() > 0) {
                trackCardClick(data, contentName + AnalyticsManager.networkPageLegacyEvent);
            }
        }
        // Every page then opens the card's target under the network page name.
        FragmentNavigator.openCardTarget(DetailsFragment.this, getActivity(), data, position, AnalyticsManager.networkPageName);
    }

    @Override
    public void onItemImageClick(Object data, int position, ImageView imageView) {
        // Same tracking rule as onItemClick, without collapsing the header.
        if (contentType != null && contentType.equalsIgnoreCase("network") && contentName != null && contentName.trim().length() > 0) {
            trackCardClick(data, contentName + AnalyticsManager.networkPageLegacyEvent);
        }
        FragmentNavigator.openCardTarget(DetailsFragment.this, getActivity(), data, position, AnalyticsManager.networkPageName);
    }

    @Override
    public void onItemViewClick(Object data, int position, View view, int colorPosition) {

    }

    @Override
    public void onItemTap(Object data) {
        // A header tap clears isExpanded and is tracked even with an empty content name. It then
        // opens the header's fragment and hides the host options.
        isExpanded = false;
        trackCardClick(data, contentName + AnalyticsManager.networkPageLegacyEvent);
        FragmentNavigator.openHeaderFragment(DetailsFragment.this, getActivity(), PageType.Details, data);
        if (detailsHost != null)
            detailsHost.setOptionsVisible(false);
    }

    /**
     * Tracks a tap as a network screen event. Cards add their show name as an attribute, and
     * headers are named as a view-all tile.
     */
    private void trackCardClick(Object selectedCard, String screenName) {
        String tileName = "";
        HashMap<String, String> attributeMap = new HashMap<>();
        if (selectedCard != null && selectedCard instanceof Card) {
            // A card without display data throws NullPointerException. It is caught so the event
            // is still sent without the show name.
            try {
                attributeMap.put(AnalyticsTracker.SHOW_NAME, ((Card) selectedCard).getDisplay().getTitle());
            } catch (NullPointerException e) {
                // pass
            }
        } else if (selectedCard != null && selectedCard instanceof HeaderItemWithControls) {
            // Header taps use the view-all event followed by the header title as the tile name.
            tileName = AnalyticsManager.viewAllEvent + ((HeaderItemWithControls) selectedCard).getTitle();
        }
        AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.NETWORK, null, selectedCard, null, tileName, screenName, attributeMap);
    }

    private void trackScreen(String action, ScreenType screen, String episodeName) {
        try {
            HashMap<String, String> attributeMap = new HashMap<String, String>();
            // Names shorter than two characters after trimming are left out. "A" adds nothing,
            // while "Ep" is sent.
            if (episodeName != null && episodeName.trim().length() > 1) {
                attributeMap.put(AnalyticsManager.episodeNameEvent, episodeName);
            }
            Logger2.log(logTag, "#ATTRIBUTE_EPISODE_NAME : " + episodeName);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(screen, null, null, null, action, analyticsScreen, attributeMap);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Sends one control event for a tapped details button, with the button text as the controls
     * attribute and analyticsScreen as the source.
     */
    private void trackControls(String actionName, String screenName, ScreenType screenType) { // Track Details Page Buttons Events
        try {
            HashMap<String, String> attributeMap = new HashMap<>();
            attributeMap.put(AnalyticsManager.controlsEvent, screenName);
            Logger2.log(logTag, "#ATTRIBUTE_DETAILS_CONTROLS : " + screenName);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(screenType, null, null, null, actionName, analyticsScreen, attributeMap);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Depth-first walk of parent. TextView subclasses such as Button get the font, and other
     * ViewGroups are descended into. Views added afterwards are not covered.
     */
    void applyFontRecursive(ViewGroup parent, String fontName) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The TextView test comes first, so a view that is a TextView is styled and not
            // descended into.
            if (TextView.class.isAssignableFrom(child.getClass())) {
                CalligraphyUtils.applyFontToTextView(child.getContext(), (TextView) child, fontName);
            } else if (ViewGroup.class.isAssignableFrom(child.getClass())) {
                applyFontRecursive(((ViewGroup) parent.getChildAt(i)), fontName);
            }
        }
    }

    private String orderId = "";
    public boolean orderFinished = false;
    /**
     * Set by loadContent for movie pages whose attributes mark them transactional. It decides
     * whether a subscribe button uses navigateToPackages, and it is passed on to the sign-in,
     * verification and packages screens.
     */
    public boolean isTransactional = false;
    private long orderTimeoutMillis = 45000;
    private long orderPollIntervalMillis = 10000;
    private long elapsedOrderTime = 0;
    final Handler orderHandler = new Handler();

    public DetailsFragment() {
        new PaymentService.PaymentCallback<List<PackagesV2>>() {
            @Override
            public void onSuccess(List<PackagesV2> packages) {
                setProgressVisible2(false);
                if (packages != null && packages.size() >= 1 && packages.get(0).getPackageInfo() != null && packages.get(0).getPackageInfo().getPackages() != null && packages.get(0).getPackageInfo().getPackages().size() > 0) {
                    if (packages.get(0).getSupportedPaymentGateways() != null && packages.get(0).getSupportedPaymentGateways().size() > 0) {
                        packages.get(0).getSupportedPaymentGateways().get(0).getCode();
                    }
                    packages.get(0).getPackageInfo().getPackages().get(0).getId().intValue();
                    Double price = packages.get(0).getPackageInfo().getPackages().get(0).getSalePrice();
                    if (packages.get(0).getPackageInfo().getMaster() != null) {
                        packages.get(0).getPackageInfo().getMaster().getName();
                    }
                    String packString = packages.get(0).getPackageInfo().getPackages().get(0).getCurrency() + " " + price;
                }
            }

            @Override
            public void onError(Error error) {
                setProgressVisible2(false);
            }
        };
    }

    /**
     * Flags MainActivity with returnToHome, needsReload and pendingFavouriteUpdate, turns off the
     * API client cache, then reloads this page through openSignIn.
     */
    public void refreshAfterPurchase() {
        ((MainActivity) getActivity()).returnToHome = true;
        ((MainActivity) getActivity()).needsReload = true;
        ((MainActivity) getActivity()).pendingFavouriteUpdate = true;
        ApiClientProvider.setCacheEnabled(false);
        openSignIn();
    }

    private final Runnable orderStatusPoller = new Runnable() {
        @Override
        public void run() {
            SdkLogger.log(logTag, "checking order status " + elapsedOrderTime);
            if (getActivity() == null) {
                orderFinished = true;
                setProgressVisible(false);
                orderHandler.removeCallbacks(this);
                return;
            }
            if (!orderFinished && (elapsedOrderTime < orderTimeoutMillis)) {
                checkOrderStatus(orderId);
                elapsedOrderTime += orderPollIntervalMillis;
                orderHandler.postDelayed(this, orderPollIntervalMillis);
            } else {
                orderFinished = false;
                orderHandler.removeCallbacks(this);
                if (elapsedOrderTime >= orderTimeoutMillis) {
                    orderFinished = true;
                }
            }
        }
    };

    private void checkOrderStatus(String orderId) {
        setProgressVisible(true);
        OttSdk.getInstance().getContentService().loadOrderStatus(orderId, new PaymentService.PaymentCallback<OrderStatusResponse>() {
            @Override
            public void onSuccess(OrderStatusResponse orderStatusResponse) {

                if (getActivity() == null) {
                    orderFinished = true;
                    setProgressVisible(false);
                    orderHandler.removeCallbacks(orderStatusPoller);
                    return;
                }
                String status = orderStatusResponse.getStatus();
                switch (status.toUpperCase()) {
                    case "F":
                        setProgressVisible(false);
                        orderFinished = true;
                        if (orderHandler != null) {
                            orderHandler.removeCallbacks(orderStatusPoller);
                        }
                        Toast.makeText(getActivity(), orderStatusResponse.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                    case "S":
                        orderFinished = true;
                        if (orderHandler != null) {
                            orderHandler.removeCallbacks(orderStatusPoller);
                        }
                        Toast.makeText(getActivity(), orderStatusResponse.getMessage(), Toast.LENGTH_LONG).show();
                        ApiClientProvider.setCacheEnabled(false);
                        openSignIn();
                        break;
                    case "P":
                        orderFinished = false;
                        Toast.makeText(getActivity(), orderStatusResponse.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(Error error) {
                setProgressVisible(false);
                orderFinished = true;
                if (getActivity() == null) {
                    orderFinished = true;
                    setProgressVisible(false);
                    orderHandler.removeCallbacks(orderStatusPoller);
                    return;
                }
                Toast.makeText(getActivity(), R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

}
