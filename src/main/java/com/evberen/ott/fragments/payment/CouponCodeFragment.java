/*
 * Shows the order total for one package, lets the user enter a coupon, and then hands the package
 * and the amount still due to the payment gateway screen. onCreateView reads every input from the
 * fragment arguments, fills the summary views and wires the listeners. couponClickListener then
 * reveals the coupon field, applies the code through the SDK, or removes it again. payAmount is
 * the state these paths share: it starts equal to basePrice, an applied coupon replaces it with
 * the discounted amount, cancel restores basePrice, and the proceed button passes on whatever
 * value it holds when tapped.
 */
package com.evberen.ott.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.frndlytv.R;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.payment.PaymentService.PaymentCallback;
import com.evberen.ottsdk.model.payments.AppliedCoupon;

import java.util.ArrayList;
import java.util.List;

public class CouponCodeFragment extends SubscriptionStateFragment {

    /**
     * Gateway entries copied from the arguments in onCreateView; nothing here reads them, they are
     * only handed on to the gateway screen.
     */
    private List packages = new ArrayList();
    /**
     * Holds the package id, parsed to a number, that the coupon request is sent for.
     */
    private List<Long> packageIds = new ArrayList<Long>();
    private String packageId;
    /**
     * Amount currently due, kept as text; it starts as the base price and is overwritten by an
     * applied coupon's pay amount.
     */
    private String payAmount;
    private String currency;
    private TitleHost titleHost;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * basePrice keeps the undiscounted amount so that cancelling a coupon can put payAmount back.
     */
    String packageName, packageData, packageType, currencySymbol,basePrice;
    private TextView couponLabel, applyButton, couponStatusView, packageNameView, packageDataView, packagePricingView, totalAmountView, couponPricingView,selectedPackView;
    private Button proceedButton;
    private EditText couponInput;
    private ImageView cancelButton;
    private LinearLayout couponLayout;
    Object selectedPackage;
    /**
     * Read with getBoolean, so it is false when the "FromTab" key is absent; it is only passed on
     * to the gateway screen.
     */
    private Boolean fromTab;
    private String selectedPackName = "";
    private String selectedPackDetail = "";
    /**
     * Stays false unless the arguments carry the free trial key; it chooses the proceed button
     * text and whether the selected pack line is shown.
     */
    private Boolean freeTrial = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement TitleHost, or this cast throws ClassCastException during
        // attach; onResume relies on it to set the title.
        titleHost = (TitleHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_code, container, false);
        couponLabel = (TextView) view.findViewById(R.id.textView);
        applyButton = (TextView) view.findViewById(R.id.coupon_apply);
        couponInput = (EditText) view.findViewById(R.id.coupon_code);
        couponStatusView = (TextView) view.findViewById(R.id.subtitle_coupon_code);
        cancelButton = (ImageView) view.findViewById(R.id.cancel_action);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        couponLabel.setOnClickListener(couponClickListener);
        applyButton.setOnClickListener(couponClickListener);
        cancelButton.setOnClickListener(couponClickListener);
        packageNameView = (TextView) view.findViewById(R.id.package_name);
        packageDataView = (TextView) view.findViewById(R.id.package_data);
        packagePricingView = (TextView) view.findViewById(R.id.package_pricing);
        totalAmountView = (TextView) view.findViewById(R.id.total_amount);
        couponLayout = (LinearLayout) view.findViewById(R.id.coupon);
        couponPricingView = (TextView) view.findViewById(R.id.coupon_pricing);
        selectedPackView = (TextView) view.findViewById(R.id.selectedPackText);
        // The gateway list must be present in the arguments, since addAll rejects a null
        // collection.
        packages.addAll(getArguments().getParcelableArrayList(BundleKeys.gateway));
        packageId = getArguments().getString(BundleKeys.purchaseIds);
        packageName = getArguments().getString(BundleKeys.purchasedPackages);
        selectedPackage = (Object) getArguments().getParcelable(BundleKeys.purchaseItem);
        // Both fields start from the same purchase value, for example "9.99", so basePrice
        // survives any later coupon change to payAmount.
        basePrice = payAmount = getArguments().getString(BundleKeys.purchaseValue);
        packageType = getArguments().getString(BundleKeys.purchasePackType);
        currencySymbol = getArguments().getString(BundleKeys.currencySymbol);
        packageData = getArguments().getString("ChannelsMovies");
        currency = getArguments().getString("Currency");
        fromTab = getArguments().getBoolean("FromTab");
        // The three free trial values are optional; when a key is missing the field keeps its
        // default of false or an empty string.
        if (getArguments().containsKey(BundleKeys.purchaseFreeTrial))
            this.freeTrial = getArguments().getBoolean(BundleKeys.purchaseFreeTrial);
        if (getArguments().containsKey(BundleKeys.purchaseFreeTrialText))
            this.selectedPackName = getArguments().getString(BundleKeys.purchaseFreeTrialText);
        if (getArguments().containsKey(BundleKeys.purchaseFreeTrialExpiry))
            this.selectedPackDetail = getArguments().getString(BundleKeys.purchaseFreeTrialExpiry);
        packageDataView.setText(packageData);
        // packageId must be a decimal integer string such as "42"; parseLong throws
        // NumberFormatException otherwise, including on null.
        packageIds.add(Long.parseLong(packageId));
        packageNameView.setText(packageName);
        // Price and total start identical: currency "USD", symbol "$" and amount "9.99" both show
        // "USD $9.99".
        packagePricingView.setText(currency + " " + currencySymbol + payAmount);
        totalAmountView.setText(currency + " " + currencySymbol + payAmount);
        proceedButton = (Button) view.findViewById(R.id.action_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current payAmount, so after a coupon is applied the gateway screen
                // receives the discounted amount.
                FragmentNavigator.openPaymentGateways(getActivity(), packages, packageId, payAmount,
                        packageName, selectedPackage, packageType, currencySymbol, fromTab, freeTrial, selectedPackName, selectedPackDetail);
            }
        });
        // All three callbacks apply one rule: apply shows for any non-blank text, and cancel stays
        // hidden while typing. beforeTextChanged sees the old text, so afterTextChanged is the
        // call that settles the final state.
        couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() == 0) {
                    applyButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    applyButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() == 0) {
                    applyButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    applyButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() == 0) {
                    applyButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    applyButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });
        // A free trial changes the proceed label and adds a line that names the selected pack
        // through the selected_pack_text_in_coupon format string.
        if (freeTrial) {
            selectedPackView.setText(String.format(getActivity().getResources().getString(R.string.selected_pack_text_in_coupon), selectedPackName));
            selectedPackView.setVisibility(View.VISIBLE);
            proceedButton.setText(getActivity().getResources().getString(R.string.btn_freetrial));
        } else {
            selectedPackView.setVisibility(View.GONE);
            proceedButton.setText(getActivity().getResources().getString(R.string.btn_proceed));
        }
        return view;
    }

    /**
     * One listener is shared by the label, apply and cancel views, and it dispatches on the id of
     * the clicked view.
     */
    View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Tapping the label swaps the prompt for the editable field and focuses it.
                case R.id.textView:
                    couponLabel.setVisibility(View.GONE);
                    couponInput.setVisibility(View.VISIBLE);
                    couponInput.requestFocus();
                    break;
                case R.id.coupon_apply:
                    // The UI switches to the applied state before the request returns: apply hides
                    // and cancel shows, so the user can clear the code while waiting.
                    applyButton.setVisibility(View.GONE);
                    couponStatusView.setVisibility(View.VISIBLE);
                    couponInput.clearFocus();
                    cancelButton.setVisibility(View.VISIBLE);
                    layoutParams = (RelativeLayout.LayoutParams) couponInput.getLayoutParams();
                    // The code is trimmed before it is sent, so "  SAVE10 " goes out as "SAVE10";
                    // the request covers every id in packageIds.
                    OttSdk.getInstance().getContentService().applyCoupon2(packageIds, couponInput.getText().toString().trim(), new PaymentCallback<AppliedCoupon>() {
                        @Override
                        public void onSuccess(AppliedCoupon response) {
                            couponLayout.setVisibility(View.VISIBLE);
                            couponInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.coupon_text_color));
                            couponStatusView.setTextColor(getActivity().getResources().getColor(R.color.rm_theme_color));
                            couponStatusView.setText(getActivity().getResources().getString(R.string.coupon_applied));
                            // The discount line gets a leading minus, so a discount of 2.0 shows
                            // as "-USD $2.0".
                            couponPricingView.setText("-"+currency+" "+currencySymbol + response.getDiscountAmount());
                            totalAmountView.setText(currency + " " +currencySymbol + response.getPayAmount());
                            // From here on, proceed sends the discounted amount instead of
                            // basePrice.
                            payAmount = response.getPayAmount().toString();
                        }

                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            // On failure the status line shows the SDK's message in the error
                            // color, while payAmount and the total stay unchanged.
                            couponStatusView.setVisibility(View.VISIBLE);
                            couponStatusView.setTextColor(getActivity().getResources().getColor(R.color.errorcolor));
                            couponStatusView.setText(error.getMessage());
                        }
                    });
                    break;
                case R.id.cancel_action:
                    // Cancel clears the code, hides the discount row and resets payAmount to
                    // basePrice, undoing any applied coupon. Clearing the text also fires the
                    // watcher, which hides both apply and cancel.
                    couponInput.getText().clear();
                    couponInput.requestFocus();
                    couponInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    couponStatusView.setText("");
                    couponLayout.setVisibility(View.GONE);
                    payAmount = basePrice;
                    totalAmountView.setText(currency + " " + currencySymbol + payAmount);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host title is set again on every resume, so returning to this screen restores the
        // order summary title.
        titleHost.setTitle(getActivity().getResources().getString(R.string.order_summary));
    }
}
