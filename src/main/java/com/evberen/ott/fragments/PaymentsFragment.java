/*
 * Shows the purchasable packages of one tab of a subscription screen and drives the flow from
 * picking a package to paying for it. onCreateView reads the tab index and package lists from the
 * arguments and wires the continue button. onActivityCreated then builds rows of PurchaseItem
 * options, reusing rows cached in the host LoadScreenActivity's tabItems so that selected flags
 * are shared across tabs. Item taps rewrite those flags in both tabItems and this fragment's rows,
 * and the continue button routes to a multi-selection screen, sign-in, OTP verification or the
 * order summary. A Handler-driven runnable polls order status at a fixed interval and confirms the
 * order once its timeout is reached, while static fields feed nested adapters that draw a
 * package's contents as poster grids.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.controllers.PaymentsRowController;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.EndlessScrollListener;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.SpacingItemDecoration;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.payment.PaymentService.PaymentCallback;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.payments.AvailableContent;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.PackageInfo;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.utils.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentsFragment extends SubscriptionStateFragment implements CardClickCallbacks {

    /**
     * Assigned in onActivityCreated and read by the static CategoryAdapter and PosterAdapter for
     * inflating views, loading images and reading resources, so those adapters need some instance
     * of this fragment to have reached onActivityCreated first.
     */
    private static Activity hostActivity;
    private String tag = PaymentsFragment.class.getSimpleName();

    private Bundle arguments;
    private PackagesV2 selectedPackages;
    private View rootView;
    private TextView errorTitle;
    private TextView detailDescription;
    public RecyclerView paymentRecyclerView;
    public LinearLayoutManager layoutManager;
    public Button continueButton;
    private ProgressBar progressBar;
    private Resources resources;
    private OttSdk sdkInstance;
    private PaymentsRowController rowController;
    private TitleHost titleHost;
    public List<PackagesV2> packageList;
    public boolean pollStopped = false;
    /**
     * Poll timing in milliseconds. Each run of pollRunnable adds pollIntervalMs to elapsedPollMs,
     * so with 45000 and 10000 the status is polled at elapsed 0, 10000, 20000, 30000 and 40000
     * (five polls), and the next run sees 50000 >= 45000 and confirms the order instead.
     */
    private long pollTimeoutMs = 45 * 1000;
    private long pollIntervalMs = 10 * 1000;
    private long elapsedPollMs = 0;
    /**
     * Created on the thread that builds the fragment, so pollRunnable runs on that thread's
     * looper; onDestroy removes any pending run from it.
     */
    final Handler handler = new Handler();

    /**
     * Order id sent with both the status polls and the confirm request.
     */
    private String orderId = "";

    /**
     * One pool shared by the row controller and paymentRecyclerView so row views can be reused
     * between them.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Rows shown on this tab: each ListHeaderItem is one package master and its items are that
     * package's price options.
     */
    private List<ListHeaderItem<PurchaseItem>> contentRows = new ArrayList<>();
    /**
     * Static so the static CategoryAdapter can read it; onItemViewClick overwrites it, and the
     * value is shared by every instance of this fragment.
     */
    private static List<AvailableContent.PackageContent> packageContents = new ArrayList<>();
    /**
     * Filled by collectSelectedItems; the first item of the first row is what
     * proceedWithSelection, submitPaymentRequest, trackPaymentEvent and the success screen treat
     * as the chosen package, so those paths need this list to be non-empty.
     */
    public List<ListHeaderItem<PurchaseItem>> selectedRows = new ArrayList<>();
    /**
     * Comma-joined package names set by proceedWithSelection and cleared on each continue click;
     * sent as the package name of payment analytics events.
     */
    private String selectedNames = "";
    /**
     * Target path from the arguments; when it contains "/", the segment after the first slash is
     * matched against package master codes in onCreateView.
     */
    private String packageParam = "";
    private String sourceScreen = "";
    private String sourceId = "";
    /**
     * Tab position from the arguments; every PurchaseItem built here stores it in
     * categoryPosition, which is how rows of this tab are picked out of the activity-wide
     * tabItems.
     */
    public int categoryIndex = 0;

    /**
     * One purchasable price option of a package, with its selection and subscription state;
     * Parcelable so it can be put into bundles for the purchase and success screens.
     */
    public static class PurchaseItem implements Parcelable {
        public String displayName;
        public String packageName;
        public String contentMessage;
        public String freeTrialText;
        public String packageType;
        public String gatewayCode;
        public String packageTag;
        public String currency;
        public int packageId;
        public double salePrice;
        public int packageMasterId;
        public boolean selected;
        public boolean subscribed;
        public int rowPosition;
        public int categoryPosition;
        /**
         * The raw package the option was built from; its sale price and duration code are read
         * again at checkout and for analytics.
         */
        public PackageInfo.Package packageData;

        public PurchaseItem() {
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor must read back in
            // exactly the same order; booleans travel as single bytes, 1 for true and 0 for false.
            dest.writeString(this.displayName);
            dest.writeString(this.packageName);
            dest.writeString(this.contentMessage);
            dest.writeString(this.freeTrialText);
            dest.writeString(this.packageType);
            dest.writeString(this.gatewayCode);
            dest.writeString(this.packageTag);
            dest.writeString(this.currency);
            dest.writeInt(this.packageId);
            dest.writeDouble(this.salePrice);
            dest.writeInt(this.packageMasterId);
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            dest.writeByte(this.subscribed ? (byte) 1 : (byte) 0);
            dest.writeInt(this.rowPosition);
            dest.writeInt(this.categoryPosition);
            dest.writeParcelable(this.packageData, flags);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them; any byte other than 0 is read as
         * true.
         */
        protected PurchaseItem(Parcel in) {
            this.displayName = in.readString();
            this.packageName = in.readString();
            this.contentMessage = in.readString();
            this.freeTrialText = in.readString();
            this.packageType = in.readString();
            this.gatewayCode = in.readString();
            this.packageTag = in.readString();
            this.currency = in.readString();
            this.packageId = in.readInt();
            this.salePrice = in.readDouble();
            this.packageMasterId = in.readInt();
            this.selected = in.readByte() != 0;
            this.subscribed = in.readByte() != 0;
            this.rowPosition = in.readInt();
            this.categoryPosition = in.readInt();
            // The class loader of PackageInfo.Package is passed so readParcelable can find that
            // class's creator.
            this.packageData = in.readParcelable(PackageInfo.Package.class.getClassLoader());
        }

        /**
         * Android looks up this static CREATOR field to rebuild PurchaseItem objects and arrays
         * from a Parcel.
         */
        public static final Parcelable.Creator<PurchaseItem> CREATOR = new Parcelable.Creator<PurchaseItem>() {
            @Override
            public PurchaseItem createFromParcel(Parcel source) {
                return new PurchaseItem(source);
            }

            @Override
            public PurchaseItem[] newArray(int size) {
                return new PurchaseItem[size];
            }
        };
    }

    @Override
    public void onItemTap(Object item) {
    }


    /**
     * Confirms the current order with the gateway code of the first selected item. Every outcome
     * first calls openPackages to hide the progress bar and unblock touch; success shows the
     * server's text and pops the back stack and finishes through LoadScreenActivity, an error
     * shows its message, and a missing SDK instance shows payment_unsuccessful.
     */
    private void submitPaymentRequest() {
        if (OttSdk.getInstance() != null) {
            OttSdk.getInstance().getContentService().confirmOrder(orderId,
                    selectedRows.get(0).getItems().get(0).gatewayCode, new PaymentCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // Called before the activity check so the progress bar is hidden even
                            // when the fragment is no longer attached.
                            openPackages();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data, Toast.LENGTH_LONG).show();
                                ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            openPackages();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            openPackages();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds a fresh controller, replacing the one made in onCreateView, fills it with the rows
     * from buildRows, hides the progress bar and attaches the controller's adapter to the list.
     */
    private void setupRecycler() {
        this.rowController = new PaymentsRowController(this, recycledViewPool, BundleKeys.intZeroAlt);
        // Duplicate filtering is switched on in the controller, as in onCreateView.
        this.rowController.setFilterDuplicates(true);
        buildRows();
        rowController.setData(contentRows, false);
        refreshRows();

        // When the adapter holds exactly one model more than there are rows, the same rows are
        // handed to the controller a second time.
        if (contentRows != null && contentRows.size() + 1 == rowController.getAdapter().getCopyOfModels().size()) {
            rowController.setData(contentRows, false);
        }
        if (paymentRecyclerView != null) {
            paymentRecyclerView.setVisibility(View.VISIBLE);
            paymentRecyclerView.setAdapter(rowController.getAdapter());
        }
    }

    /**
     * Only hides the progress bar and unblocks touch; the row data is already in the controller at
     * this point.
     */
    private void refreshRows() {
        setProgressVisible(false);
    }

    /**
     * Leaves contentRows as it is when no package arrived in the arguments.
     */
    private void buildRows() {
        if (selectedPackages == null) {
            return;
        }
        if (contentRows != null) {
            contentRows.clear();
        }
        // Rows built earlier for this tab are reused from the activity's tabItems: a row is taken
        // if any of its items carries this categoryIndex, and break adds it only once. For
        // example, with cached rows A in category 0 and B in category 1 and categoryIndex 1,
        // contentRows becomes [B] and nothing is rebuilt, so earlier selected flags survive.
        if (((LoadScreenActivity) getActivity()).tabItems.size() > 0) {
            List<ListHeaderItem<PurchaseItem>> tabItems = ((LoadScreenActivity) getActivity()).tabItems;
            for (int i = 0; i < tabItems.size(); i++) {
                for (int j = 0; j < tabItems.get(i).getItems().size(); j++) {
                    if (tabItems.get(i).getItems().get(j).categoryPosition == categoryIndex) {
                        contentRows.add(tabItems.get(i));
                        break;
                    }
                }
            }
            if (contentRows.size() > 0) {
                return;
            }
        }
        // Otherwise one row is built per PackagesV2 in packageList, with one PurchaseItem per
        // package option.
        for (int i = 0; i < packageList.size(); i++) {
            List<PurchaseItem> purchaseItems = new ArrayList<>();
            boolean isSubscribed = false;
            int size = packageList.get(i).getPackageInfo().getPackages().size();
            for (int j = 0; j < size; j++) {
                PurchaseItem item = new PurchaseItem();

                // A name longer than one character gives "currency name"; otherwise the label is
                // made from price and duration, so currency "USD", sale price 9.99 and code "M"
                // give "USD 9.99 / " followed by the monthly string.
                if (packageList.get(i).getPackageInfo().getPackages().get(j).getName() != null
                        && packageList.get(i).getPackageInfo().getPackages().get(j).getName().length() > 1)
                    item.displayName = packageList.get(i).getPackageInfo().getPackages().get(j).getCurrency()
                            + " " + packageList.get(i).getPackageInfo().getPackages().get(j).getName();
                else
                    item.displayName = packageList.get(i).getPackageInfo().getPackages().get(j).getCurrency()
                            + " "
                            + packageList.get(i).getPackageInfo().getPackages().get(j).getSalePrice()
                            + " / " + getDurationLabel(packageList.get(i).getPackageInfo().getPackages().get(j).getDurationCode());

                item.selected = false;
                item.subscribed = packageList.get(i).getPackageInfo().getPackages().get(j).getIsSubscribed();
                item.rowPosition = 0;
                // Tags the item with this tab so collectSelectedItems and onItemClick can filter
                // the shared tabItems by tab.
                item.categoryPosition = categoryIndex;
                item.packageId = packageList.get(i).getPackageInfo().getPackages().get(j).getId();
                item.salePrice = packageList.get(i).getPackageInfo().getPackages().get(j).getSalePrice();
                item.packageMasterId = packageList.get(i).getPackageInfo().getPackages().get(j).getPackageMasterId();
                item.packageName = packageList.get(i).getPackageInfo().getMaster().getName();
                item.contentMessage = packageList.get(i).getAvailableContent().getMessage();
                // Built from the free trial's quantity and text, for example 7 and "days" giving
                // "7 days"; an empty string when the option has no free trial.
                item.freeTrialText = packageList.get(i).getPackageInfo().getPackages().get(j).getFreeTrial() != null ?
                        (packageList.get(i).getPackageInfo().getPackages().get(j).getFreeTrial().getDurationQuantity() + " "
                                + packageList.get(i).getPackageInfo().getPackages().get(j).getFreeTrial().getDurationText()) : "";
                item.currency = packageList.get(i).getPackageInfo().getPackages().get(j).getCurrency();
                item.packageType = packageList.get(i).getPackageInfo().getMaster().getPackageType();
                // Only the first supported payment gateway is used; the code is empty when the
                // package lists none.
                item.gatewayCode = packageList.get(i).getSupportedPaymentGateways() != null && packageList.get(i).getSupportedPaymentGateways().size() > 0 ?

                        packageList.get(i).getSupportedPaymentGateways().get(0).getCode() : "";
                item.packageData = packageList.get(i).getPackageInfo().getPackages().get(j);
                // The tag is copied only when master, attributes and tag are all present;
                // otherwise packageTag stays null.
                if (packageList.get(i).getPackageInfo().getMaster() != null &&
                        packageList.get(i).getPackageInfo().getMaster().getAttributes() != null &&
                        packageList.get(i).getPackageInfo().getMaster().getAttributes().getTag() != null) {
                    item.packageTag = packageList.get(i).getPackageInfo().getMaster().getAttributes().getTag();
                }
                purchaseItems.add(item);
                // A row counts as subscribed as soon as any of its options is subscribed.
                if (item.subscribed) {
                    isSubscribed = true;
                }
            }
            // The header takes the master name and content message, and the same item list is kept
            // inside the row.
            ListHeaderItem<PurchaseItem> subscriptionDetails = new ListHeaderItem<>(packageList.get(i).getPackageInfo().getMaster().getName(),
                    packageList.get(i).getAvailableContent().getMessage(),
                    isSubscribed, null,
                    purchaseItems);
            // The same row object goes into both lists, so selected flags set through tabItems are
            // visible in contentRows and the reverse.
            contentRows.add(subscriptionDetails);
            ((LoadScreenActivity) getActivity()).tabItems.add(subscriptionDetails);
        }
    }

    /**
     * Gathers the selected items of this tab from the activity-wide tabItems into selectedRows,
     * which is cleared first. Each match is appended to a single list and a row wrapping that list
     * is added per match, so with one selected item, as the continue button requires before
     * calling this, selectedRows holds one row holding that item.
     */
    private void collectSelectedItems() {
        List<ListHeaderItem<PurchaseItem>> tabItems = ((LoadScreenActivity) getActivity()).tabItems;
        List<PurchaseItem> purchaseItems = new ArrayList<>();
        selectedRows.clear();
        for (int i = 0; i < tabItems.size(); i++) {
            for (int j = 0; j < tabItems.get(i).getItems().size(); j++) {
                if (tabItems.get(i).getItems().get(j).categoryPosition == categoryIndex &&
                        tabItems.get(i).getItems().get(j).selected) {
                    purchaseItems.add(tabItems.get(i).getItems().get(j));
                    ListHeaderItem<PurchaseItem> item = new ListHeaderItem<>(purchaseItems);
                    selectedRows.add(item);
                }
            }
        }
    }

    /**
     * Each run first checks that the fragment is still attached; a detached fragment stops
     * polling, hides the progress bar and drops any queued run.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            SdkLogger.error(tag, "checking order status " + elapsedPollMs);
            if (getActivity() == null) {
                pollStopped = true;
                openPackages();
                handler.removeCallbacks(this);
            } else {
                // While polling is active and the timeout has not been reached, it requests the
                // status, advances the elapsed time by one interval and reschedules itself one
                // interval later.
                if (!pollStopped && elapsedPollMs < pollTimeoutMs) {
                    pollOrderStatus(orderId);
                    elapsedPollMs += pollIntervalMs;
                    handler.postDelayed(this, pollIntervalMs);
                } else {
                    // Polling stopped by a status result resets the flag and ends without
                    // confirming; only reaching the timeout calls submitPaymentRequest, and that
                    // happens whether or not the flag was set.
                    pollStopped = false;
                    handler.removeCallbacks(this);
                    if (elapsedPollMs >= pollTimeoutMs) {
                        pollStopped = true;
                        submitPaymentRequest();
                    }
                }
            }
        }
    };

    @NonNull
    private EndlessScrollListener createLoadMoreListener() {
        return new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, RecyclerView totalItemsCount) {
                refreshPackageView(true);
            }
        };
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so selectedPackages, packageList and categoryIndex are already
        // read from the arguments when refreshPackageView builds the rows.
        super.onActivityCreated(savedInstanceState);
        // Stored statically for the nested adapters, which have no fragment reference of their
        // own.
        this.hostActivity = getActivity();
        getArguments();

        // The progress bar is shown here and hidden again through refreshRows once the rows are
        // built.
        setProgressVisible(true);
        refreshPackageView(false);
        createLoadMoreListener();
    }


    // OnAttach:
    // Will be called when this Fragment instance is associated with a Context instance
    @Override
    public void onAttach(Context context) {
        // Keeps the resources for onResume and requires the host to implement TitleHost; any other
        // host makes this cast throw ClassCastException.
        super.onAttach(context);
        resources = context.getResources();
        titleHost = (TitleHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, sets up the vertical list with the shared view pool, a left padding
        // and card spacing, and reads the arguments before this returns.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_payments, container, false);
        paymentRecyclerView = (RecyclerView) rootView.findViewById(R.id.payment_recycler_view);
        continueButton = (Button) rootView.findViewById(R.id.continue_button);
        layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        errorTitle = (TextView) rootView.findViewById(R.id.errortitle);
        detailDescription = (TextView) rootView.findViewById(R.id.detail_description);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        LinearSnapHelper snapHelper2 = new LinearSnapHelper();

        paymentRecyclerView.setLayoutManager(layoutManager);
        paymentRecyclerView.setHasFixedSize(true);
        paymentRecyclerView.setRecycledViewPool(recycledViewPool);
        paymentRecyclerView.setNestedScrollingEnabled(false);
        paymentRecyclerView.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.recyclerview_padding), 0, 0, 0);
        paymentRecyclerView.addItemDecoration(
                new SpacingItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.card_spacing), true));
        Logger2.log("Activity", "" + getActivity());
        // A controller is ready from this point on, and setupRecycler later replaces it with a new
        // one.
        rowController = new PaymentsRowController(this, recycledViewPool, BundleKeys.intZeroAlt);
        rowController.setFilterDuplicates(true);

        sdkInstance = OttSdk.getInstance();
        // The button starts in the off-focus colour; onItemClick switches it to the theme colour
        // on the first tap.
        continueButton.setBackgroundColor(getActivity().getResources().getColor(R.color.button_offFocus_color));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts the selected options across this tab's rows: none shows a toast, more
                // than one opens the SELECTEDPAYMENTS screen with this tab's position, and exactly
                // one gathers the selection and goes on to checkout.
                selectedNames = "";
                if (contentRows != null || contentRows.size() >= 1) {
                    boolean packageSelected = false;
                    int selectedItemCount = 0;
                    for (int j = 0; j < contentRows.size(); j++) {
                        for (int k = 0; k < contentRows.get(j).getItems().size(); k++) {
                            if (contentRows.get(j).getItems().get(k).selected) {
                                selectedItemCount++;
                                packageSelected = true;
                            }
                        }
                    }
                    if (packageSelected) {
                        if (selectedItemCount > 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(BundleKeys.payTabPosition, categoryIndex);
                            FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.SELECTEDPAYMENTS, bundle);
                        } else {
                            collectSelectedItems();
                            proceedWithSelection();
                        }
                    } else
                        Toast.makeText(getActivity(), R.string.please_select_a_pack, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), R.string.please_select_a_pack, Toast.LENGTH_LONG).show();
            }
        });
        arguments = getArguments();
        if (arguments != null) {
            selectedPackages = arguments.getParcelable(BundleKeys.paymentPage);
            categoryIndex = arguments.getInt(BundleKeys.payTabPosition);
            packageList = arguments.getParcelableArrayList(BundleKeys.paymentPageList);
            packageParam = arguments.getString(BundleKeys.targetPath);
            sourceScreen = arguments.getString(BundleKeys.pagePath);
            sourceId = arguments.getString(BundleKeys.navFrom);
            // The free trial description from the SDK configs takes priority; failing that, the
            // first payment gateway's description is shown, with a single space when that
            // description is null.
            Configs configs = OttSdk.getInstance().getInitService().getConfigs();
            if (configs != null && configs.getPackageFreeTrailDescription() != null) {
                detailDescription.setText(configs.getPackageFreeTrailDescription());
            } else if (selectedPackages != null && selectedPackages.getSupportedPaymentGateways() != null &&
                    selectedPackages.getSupportedPaymentGateways().size() > 0) {

                detailDescription.setText(selectedPackages.getSupportedPaymentGateways().get(0).getDescription() == null ? " " : selectedPackages.getSupportedPaymentGateways().get(0).getDescription());

            }
        }

        // With a target path such as "packages/gold", the package whose master code equals "gold"
        // ignoring case is scrolled to the top and its info dialog opened. When several codes
        // match the last one wins, and when none match position 0 is used; packageList must be set
        // here.
        if (packageParam != null && !packageParam.isEmpty() && packageParam.contains("/")) {
            int targetPosition = 0;
            String[] packageCodes = packageParam.split("/");
            int packageSize = packageList.size();
            for (int i = 0; i < packageSize; i++) {
                if (packageCodes[1].equalsIgnoreCase(packageList.get(i).getPackageInfo().getMaster().getCode())) {
                    targetPosition = i;
                }
            }
            // This local manager shadows the field but refers to the same instance set on the list
            // above.
            LinearLayoutManager layoutManager = (LinearLayoutManager) paymentRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(targetPosition, 0);
            // pageType 8 is the only value onItemViewClick acts on.
            onItemViewClick(null, targetPosition, null, 8);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops any queued poll run so it does not fire after the fragment is destroyed.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    //OnResume:
    //* Fragment is visible and running
    @Override
    public void onResume() {
        super.onResume();
        // Uses the resources captured in onAttach to set the screen title on every resume.
        titleHost.setTitle(resources.getString(R.string.packages));
    }

    /**
     * Hides the progress bar and lets the host take touches again, undoing openSignIn; nothing
     * changes when the view has not been created yet.
     */
    public void openPackages() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            if (getActivity() != null)
                ((LoadScreenActivity) getActivity()).setTouchBlocked(false);

        }
    }

    /**
     * Shows the progress bar and blocks touches on the host while an order status request is
     * running.
     */
    public void openSignIn() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            if (getActivity() != null)
                ((LoadScreenActivity) getActivity()).setTouchBlocked(true);

        }
    }


    /**
     * Blocks the screen and asks for the order's status. The status is upper-cased and only "S",
     * "P" and "F" lead to any action; any other value leaves the screen blocked and the poll flag
     * unchanged.
     */
    private void pollOrderStatus(String mOrderId) {
        openSignIn();
        OttSdk.getInstance().getContentService().loadOrderStatus(mOrderId, new PaymentCallback<OrderStatusResponse>() {
            @Override
            public void onSuccess(OrderStatusResponse response) {
                if (getActivity() == null) {
                    pollStopped = true;
                    openPackages();
                    handler.removeCallbacks(pollRunnable);
                    return;
                }
                // For "S" polling stops, a success event is tracked and PaymentSuccessFragment
                // opens with the start time, reference id and items of the first selected row; for
                // "F" polling stops and a failure event is tracked with the server message as
                // reason.
                switch (response.getStatus().toUpperCase()) {
                    case "S":
                        openPackages();
                        pollStopped = true;
                        if (handler != null)
                            handler.removeCallbacks(pollRunnable);
                        trackPaymentEvent(AnalyticsManager.paymentEvent, selectedNames, "", true);
                        Bundle bundle = new Bundle();
                        bundle.putLong("StartTime", response.getStartTime());
                        bundle.putString("referenceId", response.getReferenceId());
                        // The item list must be an ArrayList at run time, or this cast throws
                        // ClassCastException.
                        bundle.putParcelableArrayList("selectedListRows", (ArrayList<? extends Parcelable>) selectedRows.get(0).getItems());
                        PaymentSuccessFragment purchaseSuccessFragment = new PaymentSuccessFragment();
                        purchaseSuccessFragment.setArguments(bundle);
                        // commitAllowingStateLoss lets the transaction go through even if the
                        // activity has already saved its state when the callback arrives.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_frame, purchaseSuccessFragment, "paymentSuccess").addToBackStack("paymentSuccess").commitAllowingStateLoss();
                        break;

                    case "P":
                        // Pending keeps polling on and shows the server message; the progress bar
                        // and touch block stay until a final result arrives.
                        pollStopped = false;
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                        break;

                    case "F":
                        openPackages();
                        pollStopped = true;
                        if (handler != null)
                            handler.removeCallbacks(pollRunnable);
                        trackPaymentEvent(AnalyticsManager.paymentEvent, selectedNames, response.getMessage(), false);
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(Error error) {
                // Polling is stopped and the screen unblocked before the attachment check, so both
                // happen even for a detached fragment.
                openPackages();
                pollStopped = true;
                if (getActivity() == null) {
                    pollStopped = true;
                    openPackages();
                    handler.removeCallbacks(pollRunnable);
                    return;
                }
                Toast.makeText(getActivity(), R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Grid spacing that splits one spacing value across the columns of a row so every gap has the
     * same total width.
     */
    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private boolean reverseLayout;

        @Override
        public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
            // The list must use a GridLayoutManager, or this cast throws ClassCastException.
            int span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int pos = parent.getChildAdapterPosition(view);
            int col = pos % span;
            if (reverseLayout) {
                // With reverseLayout the offsets are negative and pull items into the spacing:
                // spacing 4, span 4, column 0 gives left -4 and right -1; the first row also gets
                // a negative top and every item a negative bottom.
                out.left = -(this.spacing - this.spacing * col / span);
                out.right = -((col + 1) * this.spacing / span);
                if (pos < span) {
                    out.top = -this.spacing;
                }
                out.bottom = -this.spacing;
                return;
            }
            // Integer division spreads the gaps: with spacing 4 and span 4, columns 0 to 3 get
            // left 0, 1, 2, 3 and right 3, 2, 1, 0, so each inner gap adds up to 4, and rows after
            // the first get a top of 4.
            out.left = this.spacing * col / span;
            out.right = this.spacing - ((col + 1) * this.spacing / span);
            if (pos >= span) {
                out.top = this.spacing;
            }
        }

        private SpacingDecoration(int spacing, boolean reverseLayout) {
            this.spacing = spacing;
            this.reverseLayout = reverseLayout;
        }
    }

    /**
     * Reads the static packageContents that onItemViewClick last assigned. It inflates through the
     * static hostActivity, so both must be set before this adapter is bound.
     */
    public static class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the data type of the item bound most recently.
         */
        private String dataType = "";

        /**
         * Each holder creates its own PosterAdapter once and keeps it across rebinds; that
         * adapter's constructor reads the static hostActivity.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private TextView sectionName;
            private PosterAdapter posterAdapter;
            private RecyclerView categoryRecycler;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                sectionName = (TextView) itemView.findViewById(R.id.section_name);
                categoryRecycler = (RecyclerView) itemView.findViewById(R.id.pack_info_category_recyclerview);
                categoryRecycler.setHasFixedSize(true);
                posterAdapter = new PosterAdapter();
                categoryRecycler.setAdapter(posterAdapter);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the static list, so a new assignment in onItemViewClick shows
            // up only when this adapter is next notified or rebuilt.
            return packageContents.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The section title is the data type plus the first word of the message, for example
            // "Channels" and "120 channels" giving "Channels - 120"; a null message makes split
            // throw, and the card count is shown instead.
            if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
                RecyclerView categoryRecycler = viewHolder.categoryRecycler;
                AvailableContent.PackageContent packageContent = packageContents.get(position);
                List<Card> cards = packageContent.getData();
                String message = packageContent.getMessage();
                dataType = packageContent.getDataType();
                try {
                    String[] elementCount = message.split(" ");
                    viewHolder.sectionName.setText(dataType + " - " + elementCount[0]);
                } catch (Exception e) {
                    viewHolder.sectionName.setText(dataType + " - " + cards.size());
                }

                // Removing every decoration first keeps a recycled holder from stacking one
                // spacing decoration per bind.
                while (categoryRecycler.getItemDecorationCount() > 0) {
                    categoryRecycler.removeItemDecorationAt(0);
                }
                // Channels use a four-column grid with reverse spacing and no padding; any other
                // type uses three columns, a white background and 20 pixels of padding.
                if (dataType != null && dataType.equalsIgnoreCase("Channels")) {
                    categoryRecycler.setLayoutManager(new GridLayoutManager(hostActivity, 4));
                    categoryRecycler.addItemDecoration(
                            new SpacingDecoration((int) hostActivity.getResources().getDimension(R.dimen.dimen1dp), true));
                    categoryRecycler.setPadding(0, 0, 0, 0);
                } else {
                    categoryRecycler.setLayoutManager(new GridLayoutManager(hostActivity, 3));
                    categoryRecycler.addItemDecoration(
                            new SpacingDecoration((int) hostActivity.getResources().getDimension(R.dimen.dimen1dp), false));
                    categoryRecycler.setBackgroundColor(hostActivity.getResources().getColor(R.color.white));
                    categoryRecycler.setPadding(20, 20, 20, 20);
                }

                viewHolder.posterAdapter.setCards(cards, dataType);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates through the static hostActivity instead of the parent's context.
            return new CategoryViewHolder(LayoutInflater.from(hostActivity).inflate(R.layout.package_info_category_popup, parent, false));
        }
    }

    private String getDurationLabel(String code) {
        // Matching is case-sensitive and covers only the listed spellings, so "hY" is returned
        // unchanged, as is any unknown code; a null code makes the switch throw
        // NullPointerException.
        switch (code) {
            case "HY":
            case "hy":
            case "Hy":
                return getString(R.string.halfyearly);
            case "Y":
            case "y":
                return getString(R.string.yearly);
            case "M":
            case "m":
                return getString(R.string.montly);
            case "W":
            case "w":
                return getString(R.string.weekly);
            case "D":
            case "d":
                return getString(R.string.daily);
        }
        return code;
    }

    // Shows the package rows, or the error title when there are no packages
    private void refreshPackageView(boolean loadMore) {
        // Rows are built only when the argument package has at least one option, and each call
        // rebuilds the controller through setupRecycler.
        if (selectedPackages != null && selectedPackages.getPackageInfo().getPackages().size() >= 1) {
            errorTitle.setVisibility(View.GONE);
            setupRecycler();
            return;
        }
        errorTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Shows at most twelve posters of one content section and uses the twelfth cell for a "many
     * more" label.
     */
    private final static class PosterAdapter extends RecyclerView.Adapter<PaymentsFragment.PosterAdapter.PosterViewHolder> {


        private final List<Card> cards = new ArrayList<>();
        private String contentType = "";
        private final ContentService imageUrlResolver;
        private final Context context;
        private final RequestManager glideManager;

        public PosterAdapter() {
            // Image paths are resolved through the SDK's config manager, and Glide loads are bound
            // to the static host activity.
            this.imageUrlResolver = OttSdk.getInstance().getConfigManager();
            this.context = hostActivity;
            this.glideManager = Glide.with(context);
        }

        @Override
        public int getItemCount() {
            // Caps the count at twelve: 30 cards give 12 cells, 11 with images and one "many more"
            // label, while 11 cards give 11 images.
            if (cards.size() < 12) {
                return cards.size();
            } else {
                return 12;
            }
        }

        /**
         * Copies the cards into this adapter's own list and records the data type, which also
         * picks the cell layout for holders created afterwards.
         */
        private void setCards(List<Card> cards, String dataType) {
            this.contentType = dataType;
            this.cards.clear();
            this.cards.addAll(cards);
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public PaymentsFragment.PosterAdapter.PosterViewHolder onCreateViewHolder(
                @NonNull ViewGroup viewGroup, int type) {
            // The layout depends on the stored content type, not the viewType argument: the
            // channel layout for "Channels" and the movie layout for anything else.
            if (contentType != null && contentType.equalsIgnoreCase("Channels")) {
                return new PosterViewHolder(
                        LayoutInflater.from(hostActivity)
                                .inflate(R.layout.pack_info_images, viewGroup, false));
            }
            return new PaymentsFragment.PosterAdapter.PosterViewHolder(
                    LayoutInflater.from(hostActivity)
                            .inflate(R.layout.pack_info_movie_images, viewGroup, false));
        }


        @Override
        public void onBindViewHolder(
                @NonNull PaymentsFragment.PosterAdapter.PosterViewHolder viewHolder, int position) {
            boolean isAllowed = true;
            List<Card.PosterDisplay.Marker> marker = cards.get(position).getDisplay().getMarkers();
            // A null marker list dims the poster, while an empty list leaves it fully visible.
            if (marker != null) {
                int markerLength = marker.size();
                // a card with markers is dimmed unless one of them allows the channel
                if (markerLength != 0) {
                    isAllowed = false;
                    for (int j = 0; j < markerLength; j++) {
                        try {
                            Card.PosterDisplay.Marker currentMarker = marker.get(j);
                            if (currentMarker.getMarkerType().equalsIgnoreCase("isAllowedChannel")
                                    && currentMarker.getValue().equalsIgnoreCase("true")) {
                                isAllowed = true;
                            }
                        } catch (NumberFormatException nfe) {
                        }
                    }
                }
            } else {
                isAllowed = false;
            }
            if (!isAllowed) {
                // Dimmed posters are drawn with alpha 80 out of 255; allowed ones are fully
                // opaque.
                viewHolder.channelImage.setImageAlpha(80);
            } else {
                viewHolder.channelImage.setImageAlpha(255);
            }

            // Position 11 is the twelfth and last cell, so it shows the "many more" label in place
            // of an image.
            boolean shouldShowManyMore = position >= 11;
            if (shouldShowManyMore) {
                viewHolder.channelImage.setVisibility(View.GONE);
                viewHolder.manyMoreText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.channelImage.setVisibility(View.VISIBLE);
                // An image request is made only for a non-empty resolved URL; a failed load falls
                // back to the square placeholder for channels and the default image otherwise.
                if (imageUrlResolver.getContentUrl(cards.get(position).getDisplay().getImageUrl()) != null &&
                        !(imageUrlResolver.getContentUrl(cards.get(position).getDisplay().getImageUrl()).isEmpty())) {
                    BaseRequestOptions requestOptions = glideManager.load(imageUrlResolver.getContentUrl(cards.get(position).getDisplay().getImageUrl()));
                    ((RequestBuilder) requestOptions.error(contentType != null && contentType.equalsIgnoreCase("Channels") ?
                            R.drawable.default_square_image : R.drawable.default_img)).into(viewHolder.channelImage);
                }
                viewHolder.manyMoreText.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the poster image and the "many more" label of a cell.
         */
        final class PosterViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatImageView channelImage;
            private TextView manyMoreText;

            private PosterViewHolder(View itemView) {
                super(itemView);
                channelImage = itemView.findViewById(R.id.channel_image);
                manyMoreText = itemView.findViewById(R.id.many_more);
            }
        }
    }

    // Toggles the tapped package and clears the other selections of the tab
    @Override
    public void onItemClick(Object item, int position) {

        // The button is recoloured on every tap, even one that is then ignored because of a
        // negative row position.
        continueButton.setBackgroundColor(getActivity().getResources().getColor(R.color.rm_theme_color));

        int rowPosition = ((PurchaseItem) item).rowPosition;

        if (rowPosition < 0)
            return;

        // On tabs after the first, the tapped option's row in tabItems is looked up:
        // finalRowPosition becomes the last tabItems index whose item at this position belongs to
        // this tab and carries the same rowPosition, and stays rowPosition when none does.
        if (categoryIndex > 0) {

            int finalRowPosition = rowPosition;
            for (int i = 0; i < ((LoadScreenActivity) getActivity()).tabItems.size(); i++) {
                if (((LoadScreenActivity) getActivity()).tabItems.get(i).getItems() != null &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().size() > position &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(position).categoryPosition == categoryIndex &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(position).rowPosition == rowPosition) {
                    finalRowPosition = i;
                }
            }

            // Other rows of this tab lose all their selections, so only one package of the tab
            // stays selected.
            for (int i = 0; i < ((LoadScreenActivity) getActivity()).tabItems.size(); i++) {
                if (((LoadScreenActivity) getActivity()).tabItems.get(i).getItems() != null &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().size() > position &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(position).categoryPosition == categoryIndex &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(position).rowPosition != finalRowPosition) {
                    for (int j = 0; j < ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().size(); j++) {

                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(j).selected = false;
                    }
                }
            }

            for (int i = 0; i < contentRows.size(); i++) {
                for (int j = 0; j < contentRows.get(i).getItems().size(); j++) {
                    contentRows.get(i).getItems().get(j).selected = false;
                }
            }
            // In the target row only the tapped option is flipped, and the result is copied into
            // the row of the same index in contentRows; every other option of that row is cleared
            // in both lists.
            for (int i = 0; i < ((LoadScreenActivity) getActivity()).tabItems.get(finalRowPosition).getItems().size(); i++) {
                if (i == position) {
                    ((LoadScreenActivity) getActivity()).tabItems.get(finalRowPosition).getItems().get(position).selected = !((LoadScreenActivity) getActivity()).tabItems.get(finalRowPosition).getItems().get(position).selected;
                    contentRows.get(rowPosition).getItems().get(position).selected = ((LoadScreenActivity) getActivity()).tabItems.get(finalRowPosition).getItems().get(position).selected;

                } else {
                    ((LoadScreenActivity) getActivity()).tabItems.get(finalRowPosition).getItems().get(i).selected = false;
                    contentRows.get(rowPosition).getItems().get(i).selected = false;
                }
            }

        } else {

            // On the first tab rowPosition is used directly as the index into tabItems; other rows
            // of this tab are cleared as in the branch above.
            for (int i = 0; i < ((LoadScreenActivity) getActivity()).tabItems.size(); i++) {
                if (((LoadScreenActivity) getActivity()).tabItems.get(i).getItems() != null &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().size() > position &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(position).categoryPosition == categoryIndex &&
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(position).rowPosition != rowPosition) {
                    for (int j = 0; j < ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().size(); j++) {
                        ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(j).selected = false;
                    }
                }
            }

            for (int i = 0; i < contentRows.size(); i++) {
                for (int j = 0; j < contentRows.get(i).getItems().size(); j++) {
                    contentRows.get(i).getItems().get(j).selected = false;
                }
            }
            for (int i = 0; i < ((LoadScreenActivity) getActivity()).tabItems.get(rowPosition).getItems().size(); i++) {
                if (i == position) {
                    ((LoadScreenActivity) getActivity()).tabItems.get(rowPosition).getItems().get(position).selected = !((LoadScreenActivity) getActivity()).tabItems.get(rowPosition).getItems().get(position).selected;
                    contentRows.get(rowPosition).getItems().get(position).selected = ((LoadScreenActivity) getActivity()).tabItems.get(rowPosition).getItems().get(position).selected;

                } else {
                    ((LoadScreenActivity) getActivity()).tabItems.get(rowPosition).getItems().get(i).selected = false;
                    contentRows.get(rowPosition).getItems().get(i).selected = false;
                }
            }
        }
        // Swapping in the same adapter makes the list rebind its rows so the changed selected
        // flags are drawn.
        paymentRecyclerView.swapAdapter(rowController.getAdapter(), false);
    }

    @Override
    public void onItemImageClick(Object item, int position, ImageView imageView) {

    }

    @Override
    public void onItemViewClick(Object item, int position, View caller, int pageType) {
        // Only pageType 8 with a position inside packageList is handled; the package's contents
        // are stored in the static list before the info dialog opens, and the dialog's callbacks
        // do nothing.
        if (pageType == 8) {
            if (packageList != null && packageList.size() > 0 && position < packageList.size()) {
                PackagesV2 packageDetails = packageList.get(position);
                packageContents = packageDetails.getAvailableContent().getPackageContent();
                Logger2.log("contentList", "" + packageContents);
                Logger2.log("contentList", "" + packageContents);
                FragmentNavigator.showPackageInfoDialog(getActivity(), DialogType.PACKAGE_INFO_DIALOG, packageDetails, new DialogCallback() {
                    @Override
                    public void onDialogAction(boolean decision, int pageType) {

                    }

                    @Override
                    public void onDialogAction(boolean decision, int pageType, int extra) {

                    }
                });
            }
        }
    }

    private void proceedWithSelection() {
        // Needs at least one selected row. A missing user or status 0 sends the first selected
        // item to sign-in with pageType 12; when OTP is supported and mandatory, a user with
        // status 1 and an unverified phone number goes to OTP verification instead.
        if (selectedRows != null && selectedRows.size() > 0) {
            double oneDayPrice = 0.0;
            String packageIds = "";
            String packageDisplayNames = "";
            String gatewayCode = "";
            // Without an SDK instance the sign-in and OTP checks are skipped and checkout goes on.
            if (sdkInstance != null) {

                //checking for signIn
                if (sdkInstance.getSessionStore().getUser() == null ||
                        sdkInstance.getSessionStore().getUser().getStatus() == 0) {
                    int pageType = 12;
                    //navigate to signIn
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PAYMENT_SIGN_IN);
                    FragmentNavigator.startLoadScreenWithPurchase(getActivity(),
                            ScreenType.SIGNIN,
                            BundleKeys.purchaseSource, null, pageType, selectedRows.get(0).getItems().get(0));

                    return;
                }
                //checking for OTP
                else if (AppUtils.otpSupported &&
                        AppConfig.packageOtpMandatory &&
                        sdkInstance.getSessionStore().getUser().getStatus() == 1 &&
                        !sdkInstance.getSessionStore().getUser().getIsPhoneNumberVerified()) {
                    int pageType = 12;
                    //navigate to OTP verify
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PAYMENT_OTP);
                    FragmentNavigator.startLoadScreenWithPurchase(getActivity(),
                            ScreenType.OTP_VERIFY, BundleKeys.purchaseSource, null,
                            pageType, selectedRows.get(0).getItems().get(0));

                    return;
                }


            }
            // Builds comma-joined ids and names and sums the sale prices; one selected row with
            // package id 101 gives "101," and the trailing comma is trimmed below to "101".
            for (int i = 0; i < selectedRows.size(); i++) {

                packageIds += selectedRows.get(i).getItems().get(i).packageId + ",";
                oneDayPrice += selectedRows.get(i).getItems().get(i).packageData.getSalePrice();
                packageDisplayNames += selectedRows.get(i).getItems().get(i).packageName + ",";
            }

            if (packageIds != null && packageIds.endsWith(","))
                packageIds = packageIds.substring(0, packageIds.length() - 1);

            if (packageDisplayNames != null && packageDisplayNames.endsWith(","))
                packageDisplayNames = packageDisplayNames.substring(0, packageDisplayNames.length() - 1);

            gatewayCode = selectedRows.get(0).getItems().get(0).gatewayCode;

            // The joined names are stored so the later payment success or failure events report
            // the same packages.
            this.selectedNames = packageDisplayNames;

            trackPaymentEvent(AnalyticsManager.packagesPageEvent, selectedNames, "", null);

            // The packages page event is tracked without a payment status, then the order summary
            // opens for the first selected item.
            FragmentNavigator.openOrderSummary(getActivity(), selectedRows.get(0).getItems().get(0), sourceId, true);
        }
    }

    /**
     * Adds the package name and reason only when they are not blank, duration and type from the
     * first selected item, and a success or failure status only when result is not null. A
     * NullPointerException anywhere in here is swallowed, so a missing field skips the event
     * instead of stopping the payment flow.
     */
    private void trackPaymentEvent(String event, String packageName, String reason, Boolean result) {
        try {
            HashMap<String, String> attributes = new HashMap<String, String>();
            if (packageName != null && packageName.trim().length() > 0) {
                attributes.put(AnalyticsManager.packageNameEvent, packageName);
            }
            Logger2.log("TAG", "#ATTRIBUTE_PACKAGE_NAME : " + packageName);
            if (reason != null && reason.trim().length() > 0) {
                attributes.put(AnalyticsManager.reasonEvent, reason);
            }

            if (selectedRows != null && selectedRows.size() > 0) {
                attributes.put(AnalyticsManager.packageDurationEvent, getDurationLabel(selectedRows.get(0).getItems().get(0).packageData.getDurationCode()));
                attributes.put(AnalyticsManager.packageTypeEvent, selectedRows.get(0).getItems().get(0).packageType);
                Logger2.log("TAG", "#ATTRIBUTE_PACKAGE_DURATION : " + getDurationLabel(selectedRows.get(0).getItems().get(0).packageData.getDurationCode()));
                Logger2.log("TAG", "#ATTRIBUTE_PACKAGE_TYPE : " + selectedRows.get(0).getItems().get(0).packageType);
            }

            if (result != null) {
                attributes.put(AnalyticsManager.paymentStatusEvent,
                        result ? AnalyticsManager.successValue : AnalyticsManager.failureValue);
            }

            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PAYMENTS,
                    null, null, null, event, AnalyticsManager.notAvailableName, attributes);
        } catch (NullPointerException nullPointerException) {
        }
    }
}
