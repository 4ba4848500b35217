/*
 * Lists subscription packages in a one-page ViewPager and follows a purchase to its outcome.
 * onActivityCreated requests the user profile and calls loadPackages, which either binds
 * PackagesPagerAdapter at once when the host LoadScreenActivity already holds tabItems, or fetches
 * packages from the SDK content service. packagesCallback stores the result in packages and then
 * either binds the adapter, which gives each page to a PaymentsFragment, or, in auto-purchase mode
 * from a details page, jumps to the order summary. startOrderPolling arms statusPoller, which
 * calls checkOrderStatus every 10 seconds until the order reaches a final status, the fragment
 * detaches or pollTimeout is reached. handlePaymentResult redeems a verified payment, and
 * showLoading and openSignIn pair up to block and unblock the host's touches.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.widget.SlidingTabLayout;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.PackageInfo;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.PaymentGateWay;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Package listing
 */
public class PackagesFragment extends SubscriptionStateFragment {

    private static final String TAG = PackagesFragment.class.getSimpleName();
    private Activity activity;
    private Resources resources;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private PackagesPagerAdapter pagerAdapter;
    public ProgressBar loadingBar;
    private TextView errorView;
    private TitleHost titleHost;
    /**
     * Set only by packagesCallback on a non-empty result and read by PackagesPagerAdapter; it
     * stays null until the first successful load.
     */
    public List<PackagesV2> packages;
    /**
     * Written by checkOrderStatus and read by statusPoller on its next run: true ends the polling
     * loop, false lets it continue.
     */
    public boolean pollingStopped = false;
    /**
     * Polling budget in milliseconds. With a first run after 1 s and a 10 s step, checks go out at
     * pollElapsed 0, 10000, …, 50000 (six requests), and the run at 60000 ends with a timeout
     * about 61 s after startOrderPolling.
     */
    private long pollTimeout = 60000;
    /**
     * Counts scheduled delays, not wall time: each check adds 10000 whether or not its response
     * has arrived.
     */
    private long pollElapsed = 0;
    /**
     * Never reassigned in this class, so the pager always opens on page 0.
     */
    private int initialPage = 0;
    /**
     * These three values start as empty strings but are replaced in onCreateView from the
     * arguments, and the adapter forwards them to every page.
     */
    public String targetScreen = "";
    public String purchaseMode = "";
    public String orderId = "";
    /**
     * Read from the isTransactionalPack argument and is false when that key is absent. Only
     * together with the details-page navFrom value does it skip the pager and go straight to the
     * order summary.
     */
    private boolean autoPurchase = false;
    /**
     * Order id given to startOrderPolling; statusPoller passes it to every checkOrderStatus call.
     */
    private String currentOrderId = "";
    /**
     * Bound to the looper of the thread that constructs the fragment, so statusPoller runs on that
     * thread and can touch views.
     */
    final Handler pollHandler = new Handler();
    /**
     * Replaced by getArguments() in onCreateView; loadPackages still checks it for null before
     * reading pagePath.
     */
    private Bundle arguments = new Bundle();

    public PackagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment, container, false);
        tabLayout = (SlidingTabLayout) v.findViewById(R.id.tabs);
        errorView = (TextView) v.findViewById(R.id.errView);
        loadingBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // Converts 4 dp to pixels for the page margin, e.g. 8 px at a display density of 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        // Uses the child fragment manager so the PaymentsFragment pages are nested in this
        // fragment and go away with it.
        pagerAdapter = new PackagesPagerAdapter(getChildFragmentManager());
        viewPager.setPageMargin(margin);
        tabLayout.setTabViewIds(R.layout.tab_indicator, android.R.id.text1);
        Resources res = getResources();
        tabLayout.setSelectedIndicatorColors(res.getColor(R.color.rm_theme_color));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // selected tab
                TextView tabTitleView = ((TextView) tabLayout.getRootView().findViewById(android.R.id.text1));
                tabTitleView.setTextColor(res.getColor(R.color.rm_theme_color));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The arguments map to fields under different key names: orderId comes from pagePath,
        // purchaseMode from navFrom and autoPurchase from isTransactionalPack.
        arguments = getArguments();
        targetScreen = arguments.getString(BundleKeys.targetPath);
        orderId = arguments.getString(BundleKeys.pagePath);
        purchaseMode = arguments.getString(BundleKeys.navFrom);
        autoPurchase = arguments.getBoolean(BundleKeys.isTransactionalPack);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pollHandler != null) {
            // Drops any pending statusPoller run so the poller does not touch views after they are
            // destroyed.
            pollHandler.removeCallbacks(statusPoller);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The checkOrderStatus callbacks test activity for null to tell that the fragment has
        // detached and polling should stop.
        activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity that also implements TitleHost; otherwise these casts throw
        // ClassCastException.
        this.activity = (Activity) context;
        resources = context.getResources();
        titleHost = (TitleHost) context;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Update title
        if (purchaseMode.equalsIgnoreCase(BundleKeys.navFromDetailsKey))
            titleHost.setTitle(""); //from details page, hide the title
        else
            titleHost.setTitle(resources.getString(R.string.packages));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The profile request's callbacks are empty, so only loadPackages affects the screen.
        openPackages();
        loadPackages();
    }

    public void loadPackages() {
        // Requires the host to be a LoadScreenActivity. A null or empty tabItems list triggers a
        // fetch; otherwise the adapter is bound to whatever packages already holds.
        if (((LoadScreenActivity) getActivity()).tabItems == null || ((LoadScreenActivity) getActivity()).tabItems.size() < 1) {
            viewPager.setVisibility(View.GONE);
            showLoading();
            // A non-empty pagePath argument selects the filtered request, keyed by that value,
            // with the same packagesCallback as the unfiltered path.
            if (arguments != null && arguments.getString(BundleKeys.pagePath) != null && arguments.getString(BundleKeys.pagePath).length() > 0) {
                OttSdk.getInstance().getContentService().loadPackagesFiltered(arguments.getString(BundleKeys.pagePath), 0, 0, null, 20, packagesCallback);
            } else {

                OttSdk.getInstance().getContentService().loadPackages(0, 20, null, packagesCallback);
            }
        } else {
            errorView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
            // The tab strip stays hidden because the adapter reports one page.
            tabLayout.setVisibility(View.GONE);
            viewPager.setCurrentItem(initialPage, true);
        }
    }

    public void openPackages() {
        // The profile result is not used: both callbacks do nothing.
        OttSdk.getInstance().getServiceManager().getUserProfile(new UserService.Callback2<User>() {
                                                                    @Override
                                                                    public void onSuccess(User user) {
                                                                    }

                                                                    @Override
                                                                    public void onError(Error error) {
                                                                    }
                                                                }
        );
    }

    /**
     * Only ends the loading state: it hides the progress bar and re-enables touches on the host,
     * mirroring showLoading. It does nothing if the view was never created.
     */
    public void openSignIn() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
            if (getActivity() != null)
                ((LoadScreenActivity) getActivity()).setTouchBlocked(false);

        }
    }

    public void openSignUp() {
        // Clearing the host's tabItems makes the following loadPackages call fetch from the server
        // instead of reusing what is held.
        if (((LoadScreenActivity) getActivity()).tabItems != null)
            ((LoadScreenActivity) getActivity()).tabItems.clear();
        loadPackages();
    }

    public void showLoading() {
        // Shows the progress bar and blocks touches on the host until openSignIn runs; callbacks
        // call openSignIn before updating the screen.
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
            if (getActivity() != null)
                ((LoadScreenActivity) getActivity()).setTouchBlocked(true);
        }
    }

    /**
     * Reuses one PurchaseItem across every package of every tab, so each pass overwrites the
     * fields and the result describes the last package of the last tab. packageTag is written only
     * when a tag exists, so it can keep a value from an earlier tab. An empty list gives an item
     * with default fields.
     */
    private PaymentsFragment.PurchaseItem buildPurchaseItem(List<PackagesV2> tabs) {
        PaymentsFragment.PurchaseItem item = new PaymentsFragment.PurchaseItem();
        for (int j = 0; j < tabs.size(); j++) {

            for (int i = 0; i < tabs.get(j).getPackageInfo().getPackages().size(); i++) {

                // Names longer than one character are shown as "currency name", e.g. "USD Gold".
                // Otherwise price and period are shown, e.g. currency USD, sale price 9.99 and
                // duration code "M" give "USD 9.99 / " followed by the monthly string.
                if (tabs.get(j).getPackageInfo().getPackages().get(i).getName() != null && tabs.get(j).getPackageInfo().getPackages().get(i).getName().length() > 1) {
                    item.displayName = tabs.get(j).getPackageInfo().getPackages().get(i).getCurrency() + " " + tabs.get(j).getPackageInfo().getPackages().get(i).getName();
                } else {
                    item.displayName = tabs.get(j).getPackageInfo().getPackages().get(i).getCurrency() + " " + tabs.get(j).getPackageInfo().getPackages().get(i).getSalePrice() + " / " + getDurationLabel(tabs.get(j).getPackageInfo().getPackages().get(i).getDurationCode());
                }
                item.selected = false;
                item.subscribed = tabs.get(j).getPackageInfo().getPackages().get(i).getIsSubscribed();
                item.packageId = tabs.get(j).getPackageInfo().getPackages().get(i).getId();
                item.salePrice = tabs.get(j).getPackageInfo().getPackages().get(i).getSalePrice();
                item.packageMasterId = tabs.get(j).getPackageInfo().getPackages().get(i).getPackageMasterId();
                item.packageName = tabs.get(j).getPackageInfo().getMaster().getName();
                item.contentMessage = tabs.get(j).getAvailableContent().getMessage();
                // Free trial text is quantity and unit text joined by a space, or empty when the
                // package has no free trial.
                item.freeTrialText = tabs.get(j).getPackageInfo().getPackages().get(i).getFreeTrial() != null ? tabs.get(j).getPackageInfo().getPackages().get(i).getFreeTrial().getDurationQuantity() + " " + tabs.get(j).getPackageInfo().getPackages().get(i).getFreeTrial().getDurationText() : "";
                item.currency = tabs.get(j).getPackageInfo().getPackages().get(i).getCurrency();
                item.packageType = tabs.get(j).getPackageInfo().getMaster().getPackageType();
                // Only the first supported payment gateway is used; with none, the code is empty.
                item.gatewayCode = tabs.get(j).getSupportedPaymentGateways() != null && tabs.get(j).getSupportedPaymentGateways().size() > 0 ? tabs.get(j).getSupportedPaymentGateways().get(0).getCode() : "";
                item.packageData = tabs.get(j).getPackageInfo().getPackages().get(i);
                if (tabs.get(j).getPackageInfo().getMaster() != null && tabs.get(j).getPackageInfo().getMaster().getAttributes() != null && tabs.get(j).getPackageInfo().getMaster().getAttributes().getTag() != null)
                    item.packageTag = tabs.get(j).getPackageInfo().getMaster().getAttributes().getTag();
            }
        }
        return item;
    }

    /**
     * Each page is a fresh PaymentsFragment that receives its package, the whole list, its
     * position and the navigation values read in onCreateView.
     */
    public class PackagesPagerAdapter extends FragmentStatePagerAdapter {

        public PackagesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment payfragment = new PaymentsFragment();
            Bundle args = new Bundle();
            args.putParcelable(BundleKeys.paymentPage, packages.get(position));
            args.putString(BundleKeys.targetPath, targetScreen);
            args.putString(BundleKeys.pagePath, orderId);
            args.putString(BundleKeys.navFrom, purchaseMode);
            // The cast requires packages to be an ArrayList at run time; any other List type
            // throws ClassCastException here.
            args.putParcelableArrayList(BundleKeys.paymentPageList, (ArrayList<? extends Parcelable>) packages);
            args.putInt(BundleKeys.payTabPosition,position);
            payfragment.setArguments(args);
            return payfragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the first gateway's name of that package, or empty when packages is
            // null or the package lists no gateways.
            return packages != null && packages.get(position).getSupportedPaymentGateways() != null && packages.get(position).getSupportedPaymentGateways().size() > 0 ? packages.get(position).getSupportedPaymentGateways().get(0).getName() : "";
        }

        @Override
        public int getCount() {
            // Fixed at one page, so only packages.get(0) is ever shown, whatever the list's size.
            return 1;
        }
    }

    /**
     * Packages data callback
     * Handles success and error data state
     */
    private PaymentService.PaymentCallback<List<PackagesV2>> packagesCallback = new PaymentService.PaymentCallback<List<PackagesV2>>() {
        @Override
        public void onSuccess(List<PackagesV2> data) {
            // The loading state ends before the result is examined, so touches are re-enabled on
            // every outcome.
            openSignIn();
            if (data == null || data.size() < 1) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                viewPager.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                packages = data;
                // From a details page with autoPurchase on, a package already subscribed closes
                // the activity; otherwise the order summary opens for the item built from the
                // list.
                if (autoPurchase && purchaseMode.equalsIgnoreCase(BundleKeys.navFromDetailsKey)) {
                    PaymentsFragment.PurchaseItem selectedItem = buildPurchaseItem(packages);
                    if(selectedItem.subscribed)
                        getActivity().finish();
                    else
                        FragmentNavigator.openOrderSummary(getActivity(), selectedItem, purchaseMode, false);
                } else {
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setCurrentItem(initialPage, true);
                }
            }

        }

        @Override
        public void onError(com.evberen.ottsdk.model.Error error) {
            openSignIn();
            // Any load error only shows the error view; the pager keeps its earlier visibility.
            errorView.setVisibility(View.VISIBLE);
        }
    };

    private void checkOrderStatus(String id) {
        OttSdk.getInstance().getContentService().loadOrderStatus(id, new PaymentService.PaymentCallback<OrderStatusResponse>() {
            @Override
            public void onSuccess(OrderStatusResponse data) {
                if (activity == null) {
                    pollingStopped = true;
                    pollHandler.removeCallbacks(statusPoller);
                } else {
                    // The status is upper-cased, so "s", "f" and "p" match too. S and F stop
                    // polling, P keeps it going, and any other value changes nothing, so polling
                    // continues until timeout.
                    switch (data.getStatus().toUpperCase()) {
                        case "S":
                            openSignIn();
                            pollingStopped = true;
                            Toast.makeText(activity, data.getMessage(), Toast.LENGTH_LONG).show();
                            ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                            break;
                        case "F":
                            openSignIn();
                            pollingStopped = true;
                            Toast.makeText(activity, data.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        case "P":
                            pollingStopped = false;
                            Toast.makeText(activity, data.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            // unknown
                            break;
                    }
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                openSignIn();
                // A failed status request stops polling; the next statusPoller run sees the flag
                // and ends the loop.
                pollingStopped = true;
                if (activity == null) {
                    pollingStopped = true;
                    pollHandler.removeCallbacks(statusPoller);
                } else {
                    Toast.makeText(activity, R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private String getDurationLabel(String durationCode) {
        String durationName = "";
        // Matching is case-sensitive with each listed variant spelled out, e.g. "w" gives the
        // weekly string. Any unlisted code, such as "hY" or "Q", is returned unchanged as the
        // label.
        switch (durationCode) {
            case "D":
            case "d":
                durationName = getString(R.string.daily);
                break;
            case "W":
            case "w":
                durationName = getString(R.string.weekly);
                break;
            case "m":
            case "M":
                durationName = getString(R.string.montly);
                break;
            case "y":
            case "Y":
                durationName = getString(R.string.yearly);
                break;
            case "HY":
            case "Hy":
            case "hy":
                durationName = getString(R.string.halfyearly);
                break;
            default:
                durationName = durationCode;
                break;
        }
        return durationName;
    }

    public void startOrderPolling(String id) {
        // A null or empty id is ignored. Otherwise the counters reset, the loader blocks touches,
        // and the first check runs after 1 s.
        if (id != null && id.length() >= 1) {
            pollElapsed = 0;
            pollingStopped = false;
            currentOrderId = id;
            showLoading();
            pollHandler.postDelayed(statusPoller, 1000);
        }
    }

    private final Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            Logger2.error(TAG, "checking order status " + pollElapsed);
            // Once detached, polling stops and touches are re-enabled without further checks.
            if (getActivity() == null) {
                // stop polling once the fragment is detached
                pollingStopped = true;
                openSignIn();
                pollHandler.removeCallbacks(this);
                return;
            }
            if (pollingStopped || pollElapsed >= pollTimeout) {
                // A stop requested by checkOrderStatus clears the flag and ends the loop quietly.
                // Reaching the timeout sets it back to true and shows the payment-unsuccessful
                // message.
                pollingStopped = false;
                pollHandler.removeCallbacks(this);
                if (pollElapsed >= pollTimeout) {
                    pollingStopped = true;
                    openSignIn();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
                }
            } else {
                // The request is asynchronous, so its result usually arrives before the next run
                // 10 s later. A final status sets pollingStopped, which that run then reads.
                checkOrderStatus(currentOrderId);
                pollElapsed += 10 * 1000;
                pollHandler.postDelayed(this, 10 * 1000);
            }
        }
    };

    public void handlePaymentResult(Bundle data) {
        if (data != null) {
            boolean bSuccess = false;
            // Only a status equal to "VERIFIED" (ignoring case) counts as success; a missing
            // status key is a failure. A null bundle is ignored entirely.
            if (data.containsKey(BundleKeys.status)) {
                String status = data.getString(BundleKeys.status);
                if (status.equalsIgnoreCase("VERIFIED")) {
                    bSuccess = true;
                }
            }
            if (bSuccess) {
                showLoading();
                Toast.makeText(activity, R.string.payment_processing, Toast.LENGTH_LONG).show();
                String paymentId = data.getString(BundleKeys.paymentIdKey);
                String payerId = data.getString(BundleKeys.payerId);
                // Redeems with the payment and payer ids from the result bundle. The callbacks
                // check that the activity is still present and not finishing before showing
                // anything.
                OttSdk.getInstance().getContentService().redeemVoucher(paymentId, payerId, "true", false, new PaymentService.PaymentCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        openSignIn();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, R.string.payment_success, Toast.LENGTH_LONG).show();
                            ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        openSignIn();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                openSignIn();
                if (activity != null && !activity.isFinishing())
                    Toast.makeText(activity, R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
            }
        }
    }

}
