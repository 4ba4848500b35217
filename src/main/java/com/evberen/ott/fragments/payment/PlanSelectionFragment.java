/*
 * Shows a subscription plan picker: it loads the plan catalogue through the SDK, fills the
 * duration buttons (monthly and annual) and the tier buttons (basic, classic, premium), and lists
 * a feature comparison where each row shows a tick, a cross or a text value for each tier.
 * onCreateView reads the arguments and calls openPackages, whose result arrives in
 * packageCallback; onSuccess fills packageResponses and features and only then attaches
 * FeatureAdapter. Clicks change selectedDuration, selectedPlanType and the three tier flags, then
 * ask the adapter to rebind. Binding restyles the tier buttons and stores the chosen package's id,
 * price, duration, currency and gateways in fragment fields. The Continue button reads only those
 * stored fields, so a row must have been bound after the last selection change before Continue
 * sees the current choice.
 */
package com.evberen.ott.fragments.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.google.gson.JsonObject;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.payments.packagefeature.Feature;
import com.evberen.ottsdk.model.payments.packagefeature.PackageGeneric;
import com.evberen.ottsdk.model.payments.packagefeature.PackageResponse;
import com.evberen.ottsdk.model.payments.packagefeature.SupportedGateway;
import com.evberen.ottsdk.payment.PaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subscription screen fragment, built on SubscriptionStateFragment, whose progress indicator is
 * shown while the catalogue loads.
 */
public class PlanSelectionFragment extends SubscriptionStateFragment {

    /**
     * All six buttons share clickListener, which tells them apart by view id.
     */
    private Button monthlyButton, annualButton, basicButton ,standardButton, premiumButton, continueButton;
    private LinearLayout basicArrow, standardArrow, premiumArrow;
    private TextView headerTitle, headerSubtitle, priceOfferText, basicPlanText, standardPlanText, premiumPlanText, billingCycleText ;
    private RecyclerView featureList;
    private FeatureAdapter featureAdapter;
    private RelativeLayout specialOfferLayout;
    private TextView specialOfferText;
    /**
     * A tier click sets exactly one of these flags to true. They stay all false until the user
     * clicks a tier or onSuccess preselects the default package.
     */
    private boolean basicSelected = false, standardSelected = false,premiumSelected = false;
    /**
     * One entry per tier from the last successful load. onSuccess replaces the contents, and both
     * the adapter and the Continue handler index into it.
     */
    private List<PackageResponse> packageResponses = new ArrayList<>();
    /**
     * Rows of the comparison list, one per feature. getItemCount returns its size.
     */
    private List<Feature> features = new ArrayList<>();
    /**
     * The feature map of the package currently being bound. Binding overwrites it for each tier,
     * and each value is looked up by the feature's code.
     */
    private JsonObject featureValues = new JsonObject();
    /**
     * durationIndex is the index of the package with the selected duration inside the tier being
     * bound, reset for each tier. packageIndex is that index inside the tier that matches
     * selectedPlanType. responseIndex is the position of the selected, selectable tier in
     * packageResponses. Continue refuses to go on while responseIndex is below 0.
     */
    private int  durationIndex = -1, packageIndex = -1, responseIndex = -1;
    
    /**
     * selectedDuration holds a duration code: "M" or "Y" after a click, or the response's default
     * duration after a load. The two titles replace the {duration} placeholder in feature
     * descriptions.
     */
    private String selectedDuration= "", monthlyDurationTitle = "", annualDurationTitle = "";
    /**
     * These package details are written by onBindViewHolder and read by the Continue handler and
     * the analytics call. They keep their empty defaults until a row has been bound with a tier
     * selected.
     */
    List<SupportedGateway> supportedGateways = new ArrayList<SupportedGateway>();
    String packageId = "", packageName = "", durationCode = "", currency = "";
    /**
     * requestedDuration holds the ARG_PACKAGE_FLOW argument, an empty string if it is missing. It
     * picks the load call in openPackages and is passed on when navigating.
     */
    private String requestedDuration = "", sourceType = "", selectedPlanType = "", packageType = "", couponCode = "";
    /**
     * freeTrialExpiry stays 0 when the chosen package has no free trial. salePrice is the chosen
     * package's sale price.
     */
    private long freeTrialExpiry = 0;
    private double salePrice = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.package_new_screen, container, false);
        bindViews(view);
        headerTitle = view.findViewById(R.id.headerTitle);
        headerSubtitle = view.findViewById(R.id.headerSubTitle);
        billingCycleText = view.findViewById(R.id.billing_cycle);
        priceOfferText = view.findViewById(R.id.price_offer);
        monthlyButton = view.findViewById(R.id.monthly_button);
        annualButton = view.findViewById(R.id.annual_button);
        basicButton = view.findViewById(R.id.basic_button);
        standardButton = view.findViewById(R.id.standard_button);
        premiumButton = view.findViewById(R.id.premium_button);
        continueButton = view.findViewById(R.id.continue_button);
        basicArrow = view.findViewById(R.id.basic_button_arrow);
        standardArrow = view.findViewById(R.id.standard_button_arrow);
        premiumArrow = view.findViewById(R.id.premium_button_arrow);
        basicPlanText = view.findViewById(R.id.basic_button_text);
        standardPlanText = view.findViewById(R.id.standard_button_text);
        premiumPlanText = view.findViewById(R.id.premium_button_text);
        LinearLayout pack_duration_button_layout = view.findViewById(R.id.pack_duration_button_layout);
        featureList = view.findViewById(R.id.pack_feature_list_recyclerview);
        // The features are stacked in a single vertical list.
        featureList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        featureList.setHasFixedSize(true);
        // The adapter is created here but attached only in onSuccess, so the list stays empty
        // until the catalogue arrives.
        featureAdapter = new FeatureAdapter();
        
        monthlyButton.setOnClickListener(clickListener);
        annualButton.setOnClickListener(clickListener);
        basicButton.setOnClickListener(clickListener);
        standardButton.setOnClickListener(clickListener);
        premiumButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
        specialOfferLayout = view.findViewById(R.id.special_offer_layout);
        ImageView specialOfferImage = view.findViewById(R.id.special_offer_img);
        specialOfferText = view.findViewById(R.id.special_offer_text);
        
        // Every argument is optional. A key that is absent leaves its field at the empty-string
        // default.
        if (getArguments() != null) {
            requestedDuration = getArguments().getString(BundleKeys.ARG_PACKAGE_FLOW) != null ?
                         getArguments().getString(BundleKeys.ARG_PACKAGE_FLOW) : "";
            if(getArguments().containsKey(BundleKeys.ARG_SOURCE))
                sourceType = getArguments().getString(BundleKeys.ARG_SOURCE);

            if(getArguments() != null && getArguments().containsKey("OFFER_COUPON_CODE")){
                couponCode = getArguments().getString("OFFER_COUPON_CODE");
            }
            
        }
        // This call must come after the arguments are read, because openPackages uses
        // requestedDuration and couponCode to build its request.
        openPackages();
        
        // Records the packages screen view, tagged with the source read from the arguments.
        AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PAYMENTS, null, null, null, AnalyticsManager.packagesPageEvent, sourceType, null);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the shared cachedIndex means a later Continue on a new instance depends only
        // on whether a user is in the session store.
        AppUtils.cachedIndex = -1;

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Chooses the catalogue request by comparing requestedDuration, ignoring case: the upgrade
     * flow calls loadPackageInfo with true, the downgrade flow calls it with false, and any other
     * value, including empty, calls loadPackageFeature. Each path passes couponCode and reports to
     * packageCallback, which hides the progress indicator again.
     */
    public void openPackages(){
        // The same literal string is passed as the first argument on every path.
        String user_id = "true";
        setProgressVisible(true);

        if(requestedDuration.equalsIgnoreCase(BundleKeys.PACKAGE_FLOW_UPGRADE))
            OttSdk.getInstance().getContentService().loadPackageInfo(user_id, true, couponCode,packageCallback);
        else if(requestedDuration.equalsIgnoreCase(BundleKeys.PACKAGE_FLOW_DOWNGRADE))
            OttSdk.getInstance().getContentService().loadPackageInfo(user_id, false, couponCode,packageCallback);
        else 
            OttSdk.getInstance().getContentService().loadPackageFeature(user_id, couponCode, packageCallback);
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For each branch, the handler updates the selection state first and then calls
            // notifyDataSetChanged. The rebind recomputes the cells, the button styling and the
            // stored package details from the new state.
            switch (v.getId()){
                case R.id.monthly_button:
                {
                    // Monthly selection. The feature cells, {duration} text and the chosen package
                    // are recomputed for the "M" packages on rebind.
                    selectedDuration = "M";
                    monthlyButton.setTextColor(getResources().getColor(R.color.rm_theme_color));
                    monthlyButton.setBackground(getResources().getDrawable(R.drawable.package_button_border_selected));
                    annualButton.setTextColor(getResources().getColor(R.color.text_50_wite_color));
                    annualButton.setBackground(getResources().getDrawable(R.drawable.package_button_border_normal));
                    featureAdapter.notifyDataSetChanged();
                    break;
                }
                    case R.id.annual_button:
                    {
                        // Annual selection. Binding then matches packages whose duration code
                        // equals "Y", ignoring case.
                        selectedDuration = "Y";
                        monthlyButton.setTextColor(getResources().getColor(R.color.text_50_wite_color));
                        monthlyButton.setBackground(getResources().getDrawable(R.drawable.package_button_border_normal));
                        annualButton.setTextColor(getResources().getColor(R.color.rm_theme_color));
                        annualButton.setBackground(getResources().getDrawable(R.drawable.package_button_border_selected));
                        featureAdapter.notifyDataSetChanged();
                        break;
                    }
                    case R.id.basic_button:
                    {
                        // selectedPlanType is matched against each tier's master code with
                        // contains during binding. The standard button therefore uses "classic",
                        // the substring that the tier button setup in onSuccess also looks for.
                        basicSelected = true;
                        standardSelected = false;
                        premiumSelected = false;
                        selectedPlanType = "basic";
                        basicButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                        standardButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                        premiumButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                        basicArrow.setVisibility(View.VISIBLE);
                        standardArrow.setVisibility(View.GONE);
                        premiumArrow.setVisibility(View.GONE);
                        featureAdapter.notifyDataSetChanged();
                        break;
                    }
                    case R.id.standard_button:
                    {
                        basicSelected = false;
                        standardSelected = true;
                        premiumSelected = false;
                        selectedPlanType = "classic";
                        basicButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                        standardButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                        premiumButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                        basicArrow.setVisibility(View.GONE);
                        standardArrow.setVisibility(View.VISIBLE);
                        premiumArrow.setVisibility(View.GONE);
                        featureAdapter.notifyDataSetChanged();
                        break;
                    }
                case R.id.premium_button:
                {
                    basicSelected = false;
                    standardSelected = false;
                    premiumSelected = true;
                    selectedPlanType = "premium";
                    basicButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                    standardButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                    premiumButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                    basicArrow.setVisibility(View.GONE);
                    standardArrow.setVisibility(View.GONE);
                    premiumArrow.setVisibility(View.VISIBLE);
                    featureAdapter.notifyDataSetChanged();
                    break;
                }
                case R.id.continue_button:
                {
                    // responseIndex is set only while binding a tier that is both selected and
                    // selectable. packageIndex is the position of the package with the selected
                    // duration in that tier.
                    if(responseIndex >= 0) {
                        if (packageResponses.get(responseIndex).getPackageInfo().getPackages().get(packageIndex).getSelectable()){
                            // The package type is taken from the tier's master record, not from
                            // the individual package.
                            packageType = packageResponses.get(responseIndex).getPackageInfo().getMaster().getPackageType();
                            // In the shown code this only logs and sends a package-selected
                            // analytics event with the stored package fields. Any null inside it
                            // is swallowed.
                            showChangePlanDialog(AnalyticsManager.EVENT_PACKAGE_SELECTED, sourceType);

                            // Goes straight to the payment gateway screen when a user is in the
                            // session store or cachedIndex is above 0. Otherwise it goes to
                            // signup, passing the same package details.
                            if(AppUtils.cachedIndex > 0 || OttSdk.getInstance().getSessionStore().getUser() != null) {
                                Intent packInfoIntent = new Intent();
                                packInfoIntent.putExtra(BundleKeys.ARG_SOURCE, sourceType);
                                packInfoIntent.putExtra(BundleKeys.ARG_PACKAGE_FLOW, requestedDuration);
                                packInfoIntent.putExtra(BundleKeys.ARG_PACKAGE_TYPE, packageType);
                                packInfoIntent.putExtra(BundleKeys.ARG_PACKAGE_ID, packageId);
                                packInfoIntent.putExtra(BundleKeys.ARG_FREE_TRIAL_EXPIRY, freeTrialExpiry);
                                packInfoIntent.putExtra(BundleKeys.ARG_PACKAGE_NAME, packageName);
                                packInfoIntent.putExtra(BundleKeys.ARG_SALE_PRICE, salePrice);
                                packInfoIntent.putExtra(BundleKeys.ARG_DURATION_CODE, durationCode);
                                packInfoIntent.putExtra(BundleKeys.ARG_CURRENCY, currency);
                                packInfoIntent.putExtra("OFFER_COUPON_CODE", couponCode);
                                // The gateway list of the chosen tier travels as a parcelable list
                                // extra.
                                packInfoIntent.putParcelableArrayListExtra(BundleKeys.ARG_SUPPORTED_GATEWAYS, (ArrayList<? extends Parcelable>) supportedGateways);
                                // The Intent only serves to collect the extras. Its bundle is
                                // handed to the navigator, and the Intent itself is never started.
                                FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.PAYMENT_GATEWAYS, packInfoIntent.getExtras());


                            }else {
                                FragmentActivity currActivity = getActivity();
                                // The signup screen receives the package details as positional
                                // arguments in this order, so the arguments must stay aligned with
                                // startLoadScreenWithDetails.
                                FragmentNavigator.startLoadScreenWithDetails(currActivity, ScreenType.SIGNUP,
                                        BundleKeys.SIGNUP_FROM_PACKAGES, null , 12, packageId , packageName , freeTrialExpiry ,supportedGateways, salePrice, durationCode, currency, requestedDuration, packageType);
                            }

                        }else {
                            // Shown when the package with the selected duration in the chosen tier
                            // is not selectable, or, in the outer branch, when no selectable tier
                            // has been selected and bound yet.
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_package_selection), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_package_selection), Toast.LENGTH_LONG).show();
                    }
                    break;
                }

            }
        }
    };
    
    /**
     * Receives the catalogue from any of the three requests in openPackages. On success it fills
     * the header, duration buttons, tier buttons and the two shared lists before attaching the
     * adapter.
     */
    PaymentService.PaymentCallback<PackageGeneric> packageCallback = new PaymentService.PaymentCallback<PackageGeneric>() {
        @Override
        public void onSuccess(PackageGeneric packageGeneric) {
            setProgressVisible(false);
            headerTitle.setText(packageGeneric.getTitle());
            headerSubtitle.setText(packageGeneric.getDescription());
            // The description is set but then hidden, so it is never visible.
            headerSubtitle.setVisibility(View.GONE);
            priceOfferText.setText(packageGeneric.getNote());
            // The offer banner is shown only for a non-blank description. Its visibility is later
            // read by binding to decide the free-trial text.
            if (packageGeneric.getSpecialOfferDescription() != null && packageGeneric.getSpecialOfferDescription().trim().length() > 0) {
                specialOfferText.setText(packageGeneric.getSpecialOfferDescription());
                specialOfferLayout.setVisibility(View.VISIBLE);
            } else {
                specialOfferLayout.setVisibility(View.GONE);
            }

            // A load always resets the selected duration to the server default, discarding any
            // earlier click.
            selectedDuration = packageGeneric.getDefaultDuration();
            int durationSize = packageGeneric.getDurations().size();
            billingCycleText.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            // Each duration with code "M", in any case, fills the monthly button. Every other code
            // fills the annual button, so with durations [M, Y] both buttons appear, and a third
            // non-M code would overwrite the annual title. The titles are kept for the {duration}
            // placeholder.
            for (int i = 0; i < durationSize; i++){
                if (packageGeneric.getDurations().get(i).getCode().equalsIgnoreCase("M")){
                    monthlyButton.setText(monthlyDurationTitle = packageGeneric.getDurations().get(i).getTitle());
                    monthlyButton.setVisibility(View.VISIBLE);
                }else{
                    annualButton.setVisibility(View.VISIBLE);
                    annualButton.setText(annualDurationTitle = packageGeneric.getDurations().get(i).getTitle());
                }
                // The default duration's highlight sits inside the loop, so it is applied once per
                // duration, and not at all when the list is empty. A default other than M or Y
                // highlights neither button.
                if (packageGeneric.getDefaultDuration().equalsIgnoreCase("M")){
                    monthlyButton.setTextColor(getResources().getColor(R.color.rm_theme_color));
                    monthlyButton.setBackground(getResources().getDrawable(R.drawable.package_button_border_selected));
                }else if (packageGeneric.getDefaultDuration().equalsIgnoreCase("Y")){
                    annualButton.setTextColor(getResources().getColor(R.color.rm_theme_color));
                    annualButton.setBackground(getResources().getDrawable(R.drawable.package_button_border_selected));
                }
            }
            // Clearing before addAll makes a reload replace the tiers instead of appending to
            // them.
            if (packageResponses != null && packageResponses.size() > 0){
                packageResponses.clear();
            }
            packageResponses.addAll(packageGeneric.getPackageResponse());
            int packageSize = packageResponses.size();
            // Tier buttons are matched by substring of the master code, checked in the order
            // basic, classic, premium, so the first substring found decides which button a tier
            // fills. A tier matching none of them gets no button.
            for (int i = 0; i < packageSize; i++){
                if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("basic")){
                    basicButton.setText(packageResponses.get(i).getPackageInfo().getMaster().getName());
                    basicButton.setVisibility(View.VISIBLE);
                }else if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("classic")){
                    standardButton.setText(packageResponses.get(i).getPackageInfo().getMaster().getName());
                    standardButton.setVisibility(View.VISIBLE);
                }else if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("premium")){
                    premiumButton.setText(packageResponses.get(i).getPackageInfo().getMaster().getName());
                    premiumButton.setVisibility(View.VISIBLE);
                }
                // Preselect the default package when nothing is selected yet
                if (sourceType.equalsIgnoreCase(BundleKeys.SOURCE_PRESELECT_PRIMARY) ||sourceType.equalsIgnoreCase(BundleKeys.SOURCE_PRESELECT_SECONDARY)) {
                    if (packageGeneric.getDefaultPackageMasterId().equals(packageResponses.get(i).getPackageInfo().getMaster().getId())
                            && !basicSelected && !standardSelected && !premiumSelected) {
                        selectedPlanType = packageResponses.get(i).getPackageInfo().getMaster().getCode();
                        if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("basic")) {
                            basicSelected = true;
                            basicButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                            basicArrow.setVisibility(View.VISIBLE);
                        } else if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("classic")) {
                            standardSelected = true;
                            standardButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                            standardArrow.setVisibility(View.VISIBLE);
                        } else if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("premium")) {
                            premiumSelected = true;
                            premiumButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                            premiumArrow.setVisibility(View.VISIBLE);
                        }
                    }
                }
                    
            }
            // The feature rows are replaced the same way as the tiers.
            if (features != null && features.size() > 0){
                features.clear();
            }
            features.addAll(packageGeneric.getFeatures());
            // Attaching the adapter triggers the first binding. That binding sets responseIndex,
            // packageIndex and the stored package details, which Continue needs.
            featureList.setAdapter(featureAdapter);
        }

        @Override
        public void onError(com.evberen.ottsdk.model.Error error) {
            // If the fragment is already detached, the error is ignored without touching the
            // progress indicator or showing a toast.
            if(getActivity() == null)
                return;
            setProgressVisible(false);
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
    
    /**
     * Binds one feature per row. For every tier, each row recomputes the cell value, the tier
     * header labels and button state, and the currently chosen package.
     */
    private class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>{
        

        @Override
        public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_feature_list_item, parent, false);
            // Rows cannot take focus, in touch mode or otherwise.
            view.setFocusableInTouchMode(false);
            view.setFocusable(false);

            return new FeatureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FeatureViewHolder holder, int position) {
            // The number of tiers, walked once for every bound row.
            int responsePos = packageResponses.size();
            String dataType = features.get(position).getDataType();
            String descriptionValue = features.get(position).getDescription();;
            com.evberen.ottsdk.model.User user = OttSdk.getInstance().getSessionStore().getUser();
            String freeTrialDisclosureMessage = OttSdk.getInstance().getInitService().getConfigs().getFreeTrialFeatureMessage();
            // The free-trial placeholder is replaced only when the config has a message. With a
            // user and the offer banner visible, it gets the message. With a user who has already
            // used a trial and no banner, it gets an empty string. Otherwise, including when no
            // user is signed in, it gets the message. If the config message is null, the
            // placeholder text stays as it is.
            if(descriptionValue.contains("{FREE_TRIAL_FEATURE_MESSAGE}") && freeTrialDisclosureMessage != null) {
                descriptionValue = descriptionValue.replace("{FREE_TRIAL_FEATURE_MESSAGE}", (user != null && specialOfferLayout.getVisibility() == View.VISIBLE) ? freeTrialDisclosureMessage :
                        (user != null && user.getFreetrialAvailed()) ? "" : freeTrialDisclosureMessage);
            }
            
            // Any selected duration other than "M" uses the annual title.
            if (descriptionValue.contains("{duration}")){
                if (selectedDuration.equalsIgnoreCase("M"))
                    descriptionValue = descriptionValue.replace("{duration}", monthlyDurationTitle);
                else
                    descriptionValue = descriptionValue.replace("{duration}", annualDurationTitle);
            }
            
            holder.featureTitle.setText(descriptionValue);
            // For each tier, the inner loop finds the package whose duration code equals
            // selectedDuration, ignoring case. If several match, the last one wins.
            for (int i = 0; i < responsePos; i++){
                int packageSize = packageResponses.get(i).getPackageInfo().getPackages().size();
                durationIndex = -1;
                for (int j = 0; j < packageSize; j++){
                    if (selectedDuration.equalsIgnoreCase(packageResponses.get(i).getPackageInfo().getPackages().get(j).getDurationCode()))
                        durationIndex = j;
                    // packageIndex changes only for tiers whose code contains selectedPlanType.
                    // While selectedPlanType is still empty, contains("") matches every tier, so
                    // packageIndex ends up from the last tier that offers the duration.
                    if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains(selectedPlanType) && selectedDuration.equalsIgnoreCase(packageResponses.get(i).getPackageInfo().getPackages().get(j).getDurationCode()))
                        packageIndex = j;
                }
                if (durationIndex < 0) continue; // the tier has no package of the selected duration
                featureValues = packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getFeatures();
                // A feature code missing from the package's feature map defaults to "false", which
                // shows as a cross.
                String planTitleValue = "false";
                if (featureValues.get(features.get(position).getCode()) != null)
                    planTitleValue = featureValues.get(features.get(position).getCode()).getAsString();
                // The placeholder {salePrice} becomes the package's sale price as text. For
                // example, a value "{salePrice}/mo" with price 9.99 becomes "9.99/mo".
                String salePriceValue = packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getSalePrice().toString();
                if (planTitleValue.contains("{salePrice}"))
                    planTitleValue = planTitleValue.replace("{salePrice}", salePriceValue);
                else if (dataType.equalsIgnoreCase("days")) {
                    planTitleValue.equalsIgnoreCase("false");
                }
                // In the basic column, a value of "true" shows a tick and "false" shows a cross,
                // ignoring case; any other value shows as text. The icons are the bright variants
                // when basic is the selected tier and the dim ones otherwise.
                if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("basic")){
                    if (planTitleValue.equalsIgnoreCase("true")){
                        holder.basicImageItem.setImageDrawable(basicSelected ? getResources().getDrawable(R.drawable.ic_right_mark_white) : getResources().getDrawable(R.drawable.ic_right_mark_dim));
                        holder.basicImageItem.setVisibility(View.VISIBLE);
                        holder.basicItem.setVisibility(View.GONE);
                    }else if (planTitleValue.equalsIgnoreCase("false")){
                        holder.basicImageItem.setImageDrawable(basicSelected ? getResources().getDrawable(R.drawable.ic_close_mark_white) : getResources().getDrawable(R.drawable.ic_close_mark_dim));
                        holder.basicImageItem.setVisibility(View.VISIBLE);
                        holder.basicItem.setVisibility(View.GONE);
                    }else {
                        holder.basicImageItem.setVisibility(View.GONE);
                        holder.basicItem.setVisibility(View.VISIBLE);
                        holder.basicItem.setText(planTitleValue);
                    }
                    // The basic header says "current plan" when the package for the selected
                    // duration is already subscribed.
                    if (packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getIsSubscribed()){
                        basicPlanText.setText(getResources().getString(R.string.current_plan));
                        basicPlanText.setTextColor(getResources().getColor(R.color.manatee));
                        basicPlanText.setVisibility(View.VISIBLE);
                    }else {
                        basicPlanText.setVisibility(View.INVISIBLE);
                    }
                    // A package that is not selectable disables the basic button and gives it the
                    // current-plan background. Because of this branch, a selected but unselectable
                    // tier never sets responseIndex.
                    if (!packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getSelectable()){
                        basicButton.setEnabled(false);
                        basicButton.setBackground(getResources().getDrawable(R.drawable.package_current_plan_bg));
                        basicArrow.setVisibility(View.GONE);
                    }else {
                        basicButton.setEnabled(true);
                        if (basicSelected){
                            // Binding a selected, selectable basic tier records its position for
                            // Continue and for the details copied at the end of the method.
                            responseIndex = i;
                            // The "selected plan" label appears only when a package flow argument
                            // was given.
                            if(requestedDuration.trim().length() != 0) {
                                basicPlanText.setText(getResources().getString(R.string.selected_plan));
                                basicPlanText.setTextColor(getResources().getColor(R.color.white));
                                basicPlanText.setVisibility(View.VISIBLE);
                            }
                            basicButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                            basicArrow.setVisibility(View.VISIBLE);
                            // Only the cell view made visible above gets the highlight background.
                            if (holder.basicImageItem.getVisibility() == View.VISIBLE)
                                holder.basicImageItem.setBackgroundColor(getResources().getColor(R.color.package_button_bg_30_color));
                            else if (holder.basicItem.getVisibility() == View.VISIBLE){
                                holder.basicItem.setTextColor(getResources().getColor(R.color.white));
                                holder.basicItem.setBackgroundColor(getResources().getColor(R.color.package_button_bg_30_color));
                            }
                        }else {
                            // The unselected styling must be applied explicitly, because recycled
                            // holders may still carry the highlight from an earlier binding.
                            basicPlanText.setVisibility(View.INVISIBLE);
                            basicButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                            basicArrow.setVisibility(View.GONE);
                            holder.basicImageItem.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
                            holder.basicItem.setTextColor(getResources().getColor(R.color.text_50_wite_color));
                            holder.basicItem.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
                        }
                    }
                }else if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("classic")){
                    // The standard column follows the same tick, cross and text rules as basic,
                    // keyed on the standard selection flag.
                    if (planTitleValue.equalsIgnoreCase("true")){
                        holder.standardImageItem.setImageDrawable(standardSelected ? getResources().getDrawable(R.drawable.ic_right_mark_white) : getResources().getDrawable(R.drawable.ic_right_mark_dim));
                        holder.standardImageItem.setVisibility(View.VISIBLE);
                        holder.standardItem.setVisibility(View.GONE);
                    }else if (planTitleValue.equalsIgnoreCase("false")){
                        holder.standardImageItem.setImageDrawable(standardSelected ? getResources().getDrawable(R.drawable.ic_close_mark_white) : getResources().getDrawable(R.drawable.ic_close_mark_dim));
                        holder.standardImageItem.setVisibility(View.VISIBLE);
                        holder.standardItem.setVisibility(View.GONE);
                    }else {
                        holder.standardImageItem.setVisibility(View.GONE);
                        holder.standardItem.setVisibility(View.VISIBLE);
                        holder.standardItem.setText(planTitleValue);
                    }
                    // The standard header label, enabled state and highlight follow the same rules
                    // as the basic tier.
                    if (packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getIsSubscribed()){
                        standardPlanText.setText(getResources().getString(R.string.current_plan));
                        standardPlanText.setTextColor(getResources().getColor(R.color.manatee));
                        standardPlanText.setVisibility(View.VISIBLE);
                    }else {
                        standardPlanText.setVisibility(View.INVISIBLE);
                    }
                    if (!packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getSelectable()){
                        standardButton.setEnabled(false);
                        standardButton.setBackground(getResources().getDrawable(R.drawable.package_current_plan_bg));
                        standardArrow.setVisibility(View.GONE);
                    }else {
                        standardButton.setEnabled(true);
                        if (standardSelected){
                            // Binding a selected, selectable standard tier records its position
                            // for Continue.
                            responseIndex = i;
                            if(requestedDuration.trim().length() != 0) {
                                standardPlanText.setText(getResources().getString(R.string.selected_plan));
                                standardPlanText.setTextColor(getResources().getColor(R.color.white));
                                standardPlanText.setVisibility(View.VISIBLE);
                            }
                            standardButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                            standardArrow.setVisibility(View.VISIBLE);
                            if (holder.standardImageItem.getVisibility() == View.VISIBLE)
                                holder.standardImageItem.setBackgroundColor(getResources().getColor(R.color.package_button_bg_30_color));
                            else if (holder.standardItem.getVisibility() == View.VISIBLE){
                                holder.standardItem.setTextColor(getResources().getColor(R.color.white));
                                holder.standardItem.setBackgroundColor(getResources().getColor(R.color.package_button_bg_30_color));
                            }
                        }else {
                            standardPlanText.setVisibility(View.INVISIBLE);
                            standardButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                            standardArrow.setVisibility(View.GONE);
                            holder.standardImageItem.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
                            holder.standardItem.setTextColor(getResources().getColor(R.color.text_50_wite_color));
                            holder.standardItem.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
                        }
                    }
                }else if (packageResponses.get(i).getPackageInfo().getMaster().getCode().contains("premium")){
                    // The premium column follows the same tick, cross and text rules, keyed on the
                    // premium selection flag.
                    if (planTitleValue.equalsIgnoreCase("true")){
                        holder.premiumImageItem.setImageDrawable(premiumSelected ? getResources().getDrawable(R.drawable.ic_right_mark_white) : getResources().getDrawable(R.drawable.ic_right_mark_dim));
                        holder.premiumImageItem.setVisibility(View.VISIBLE);
                        holder.premiumItem.setVisibility(View.GONE);
                    }else if (planTitleValue.equalsIgnoreCase("false")){
                        holder.premiumImageItem.setImageDrawable(premiumSelected ? getResources().getDrawable(R.drawable.ic_close_mark_white) : getResources().getDrawable(R.drawable.ic_close_mark_dim));
                        holder.premiumImageItem.setVisibility(View.VISIBLE);
                        holder.premiumItem.setVisibility(View.GONE);
                    }else {
                        holder.premiumImageItem.setVisibility(View.GONE);
                        holder.premiumItem.setVisibility(View.VISIBLE);
                        holder.premiumItem.setText(planTitleValue);
                    }
                    // The premium header label, enabled state and highlight follow the same rules
                    // as the other two tiers.
                    if (packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getIsSubscribed()){
                        premiumPlanText.setText(getResources().getString(R.string.current_plan));
                        premiumPlanText.setTextColor(getResources().getColor(R.color.manatee));
                        premiumPlanText.setVisibility(View.VISIBLE);
                    }else {
                        premiumPlanText.setVisibility(View.INVISIBLE);
                    }
                    if (!packageResponses.get(i).getPackageInfo().getPackages().get(durationIndex).getSelectable()){
                        premiumButton.setEnabled(false);
                        premiumButton.setBackground(getResources().getDrawable(R.drawable.package_current_plan_bg));
                        premiumArrow.setVisibility(View.GONE);
                    }else {
                        premiumButton.setEnabled(true);
                        if (premiumSelected){
                            // Binding a selected, selectable premium tier records its position for
                            // Continue.
                            responseIndex = i;
                            if(requestedDuration.trim().length() != 0) {
                                premiumPlanText.setText(getResources().getString(R.string.selected_plan));
                                premiumPlanText.setTextColor(getResources().getColor(R.color.white));
                                premiumPlanText.setVisibility(View.VISIBLE);
                            }
                            premiumButton.setBackground(getResources().getDrawable(R.drawable.package_type_onfocus));
                            premiumArrow.setVisibility(View.VISIBLE);
                            if (holder.premiumImageItem.getVisibility() == View.VISIBLE)
                                holder.premiumImageItem.setBackgroundColor(getResources().getColor(R.color.package_button_bg_30_color));
                            else if (holder.premiumItem.getVisibility() == View.VISIBLE){
                                holder.premiumItem.setTextColor(getResources().getColor(R.color.white));
                                holder.premiumItem.setBackgroundColor(getResources().getColor(R.color.package_button_bg_30_color));
                            }
                        }else {
                            premiumPlanText.setVisibility(View.INVISIBLE);
                            premiumButton.setBackground(getResources().getDrawable(R.drawable.package_type_offfocus));
                            premiumArrow.setVisibility(View.GONE);
                            holder.premiumImageItem.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
                            holder.premiumItem.setTextColor(getResources().getColor(R.color.text_50_wite_color));
                            holder.premiumItem.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
                        }
                    }
                }
            }
            // Copies the chosen package into the fields Continue sends on. For example, with "Y"
            // selected, premium chosen, tiers [basic, classic, premium] and premium packages [M,
            // Y], binding gives responseIndex 2 and packageIndex 1, so the id and price come from
            // premium's Y package. This runs on every row bind, so the last binding wins.
            if (packageIndex > -1 && responseIndex > -1) {
                supportedGateways = packageResponses.get(responseIndex).getSupportedGateway();
                packageId = String.valueOf(packageResponses.get(responseIndex).getPackageInfo().getPackages().get(packageIndex).getId());
                packageName = packageResponses.get(responseIndex).getPackageInfo().getMaster().getName();
                // A package without a free trial stores expiry 0.
                freeTrialExpiry = (packageResponses.get(responseIndex).getPackageInfo().getPackages().get(packageIndex).getFreeTrial()==null)?
                        0:packageResponses.get(responseIndex).getPackageInfo().getPackages().get(packageIndex).getFreeTrial().getExpiryDate();
                salePrice = packageResponses.get(responseIndex).getPackageInfo().getPackages().get(packageIndex).getSalePrice();
                durationCode = packageResponses.get(responseIndex).getPackageInfo().getPackages().get(packageIndex).getDurationCode();
                currency = packageResponses.get(responseIndex).getPackageInfo().getPackages().get(packageIndex).getCurrency();
            }
        }

        @Override
        public int getItemCount() {
            return features.size();
        }

        /**
         * Each row has a title plus, for every tier, a text button and an image button. Binding
         * shows one of the pair and hides the other for each tier that offers the selected
         * duration.
         */
        class FeatureViewHolder extends RecyclerView.ViewHolder{
            private TextView featureTitle;
            private Button basicItem, standardItem, premiumItem;
            private ImageButton basicImageItem, standardImageItem, premiumImageItem;
            public FeatureViewHolder(View itemView) {
                super(itemView);
                featureTitle = itemView.findViewById(R.id.feature_title);
                basicItem = itemView.findViewById(R.id.basic_item);
                basicImageItem = itemView.findViewById(R.id.basic_image_item);
                standardItem = itemView.findViewById(R.id.standard_item);
                standardImageItem = itemView.findViewById(R.id.standard_image_item);
                premiumItem = itemView.findViewById(R.id.premium_item);
                premiumImageItem = itemView.findViewById(R.id.premium_image_item);
            }
        }
    }

    /**
     * Turns a duration code into a display label for analytics, using only the upper- and
     * lower-case spellings listed below. Any other code, for example "hY", is returned unchanged.
     */
    private String getDurationLabel(String duration){
        switch (duration){
            case "W":
            case "w":
                return getString(R.string.weekly);
            case "M":
            case "m":
                return getString(R.string.montly);
            case "Y":
            case "y":
                return getString(R.string.yearly);
            case "D":
            case "d":
                return getString(R.string.daily);
            case "HY":
            case "hy":
            case "Hy":
                return getString(R.string.halfyearly);
        }
        return duration;
    }

    /**
     * Sends the package-selected analytics event with the stored package name, duration label,
     * type, flow and payment value. A NullPointerException while building or sending it is caught
     * and dropped, so the Continue handler still goes on to navigation.
     */
    private void showChangePlanDialog(String action, String sourceType) {
        try {
            HashMap attributes = new HashMap<>();
            attributes.put(AnalyticsManager.packageNameEvent, packageName);
            Logger2.debug("TAG", "#ATTRIBUTE_PACKAGE_NAME : " + packageName);
            attributes.put(AnalyticsManager.packageDurationEvent, getDurationLabel(durationCode));
            attributes.put(AnalyticsManager.packageTypeEvent, packageType);
            attributes.put(AnalyticsManager.ATTRIBUTE_PACKAGE_FLOW, requestedDuration);
            // The payment value is the currency string followed directly by the price. For
            // example, currency "USD" and 9.99 give "USD9.99".
            attributes.put(AnalyticsManager.paymentValueEvent, currency + salePrice);
            Logger2.debug("TAG", "#ATTRIBUTE_PACKAGE_DURATION : " + getDurationLabel(durationCode));
            Logger2.debug("TAG", "#ATTRIBUTE_PACKAGE_TYPE : " + packageType);
            // A blank source is reported as notAvailableName.
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(
                    ScreenType.PAYMENTS, null, null, null, action,
                    (sourceType.trim().length() > 0 ? sourceType : AnalyticsManager.notAvailableName), attributes);
        } catch (NullPointerException pnpe) {

        }
    }

}
