/*
 * Drives one RecyclerView over several list screens, choosing the row layout and view holder in
 * onCreateViewHolder from the ScreenType fixed at construction, so all rows of one adapter share
 * one holder type. Rows are read by position from the items list. The constructors, setItems,
 * addItems and the country search fill, extend or replace that list, and each refresh calls
 * notifyDataSetChanged. onBindViewHolder picks a branch by the holder's class to fill transaction,
 * active-package, language, country, filter and EPG filter rows. Active-package rows also start an
 * asynchronous add-on lookup through the SDK. The last bound language, filter and EPG holders are
 * kept in fields for callers to read.
 */
package com.evberen.ott.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.frndlytv.R;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.Filter;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.AddOnPackages;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.model.payments.packagefeature.Features;
import com.evberen.ottsdk.model.user.ContentLanguage;
import com.evberen.ottsdk.payment.PaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that shows different kinds of lists, depending on the screen type
 */
public class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows currently shown; every position argument indexes into this list, and the search filter
     * may point it at allItems or at a new filtered list.
     */
    List items = new ArrayList<>();
    /**
     * Unfiltered rows, filled only by the list constructor; an empty search query points items
     * back at this same list object, and the country search scans it.
     */
    List allItems = new ArrayList<>();

    /**
     * Index into filterColors for the next filter row to bind; it starts at -1 so the first bind
     * uses 0, and the bind step wraps it to 0 once it reaches the array length.
     */
    public int colorIndex = -1;
    /**
     * Filter whose items fill the list in the second constructor; markSelectedFilters casts it
     * back to Filter to read its code.
     */
    private Object filterSource;
    Context context;
    FragmentActivity activity;
    private PackageActionListener itemClickListener;
    private CardClickCallbacks selectionListener;

    ScreenType screenType;
    /**
     * Handed to each FilterViewHolder; when false, the bind step also sets the check icon from the
     * item's selection flag.
     */
    private boolean filterSelectable = true;

    /**
     * Passed as the position argument to each PackSelectionViewHolder; it keeps its default of 0
     * unless assigned.
     */
    private int selectionTag;
    /**
     * Colour array read from resources only on VIEW_FILTERS, the only screen whose rows cycle
     * through it by colorIndex.
     */
    private TypedArray filterColors;
    /**
     * Each of these holds the last holder of its kind passed to onBindViewHolder and is
     * overwritten on every bind of that kind; the getters and clearLanguageSelection read them.
     */
    LanguageViewHolder languageHolder;
    FilterViewHolder filterHolder;
    FilterLanguageViewHolder epgHolder;
    CountryViewHolder countryHolder;
    /**
     * When true, getItemCount reports a single placeholder row so the active-package screen can
     * show its no-package state.
     */
    private boolean emptyState = false;

    /**
     * Copies the given rows into both items and allItems. A null or empty list turns on the empty
     * state only for ACTIVE_PACKAGES; other screens then show zero rows. The context must be a
     * FragmentActivity because it is cast for dialog navigation.
     */
    public ContentListAdapter(Context context, ScreenType screenType, List list) {
        this.context = context;
        this.activity = (FragmentActivity) context;
        this.screenType = screenType;

        if (list != null && list.size() > 0) {
            items.addAll(list);
            allItems.addAll(list);
            emptyState = false;
        } else {
            if (screenType.equals(ScreenType.ACTIVE_PACKAGES)) {
                emptyState = true;
            }
        }

        if (screenType.equals(ScreenType.VIEW_FILTERS)) {
            filterColors = context.getResources().obtainTypedArray(R.array.filter_colors);
        }
    }

    /**
     * Fills the list from a Filter's items and marks the ones already chosen in the session store;
     * any other source type leaves the list empty, and allItems stays empty on this path.
     */
    public ContentListAdapter(Context context, ScreenType screenType, Object consumedSource, boolean filterSelectable) {
        this.context = context;
        this.activity = (FragmentActivity) context;
        this.screenType = screenType;

        if (consumedSource instanceof Filter) {
            items.addAll(((Filter) consumedSource).getFilterItems());
            filterSource = consumedSource;
            // Must run after the items are added and filterSource is set, because it compares
            // those items against the selection stored under filterSource's code.
            markSelectedFilters();
        }

        this.filterSelectable = filterSelectable;

        if (screenType.equals(ScreenType.VIEW_FILTERS)) {
            filterColors = context.getResources().obtainTypedArray(R.array.filter_colors);
        }
    }

    /**
     * Reads the session store's chosen items for this filter's code and sets isSelected on every
     * list item whose code matches one of them, ignoring case. Example: stored codes ["en"] and
     * list codes "EN" and "fr" mark only the first item. It never clears a flag, so an item
     * already selected stays selected. Every entry of items must be a Filter.FilterItem, since
     * each is cast to one.
     */
    private void markSelectedFilters() {
        HashMap<String, List<Filter.FilterItem>> consumedFilter = OttSdk.getInstance().getSessionStore().getFilters();
        if (consumedFilter != null && consumedFilter.size()>0 && consumedFilter.containsKey(((Filter) filterSource).getCode())) {
            List<Filter.FilterItem> selected = consumedFilter.get(((Filter) filterSource).getCode());
            if (selected != null) {
                for (int j = 0; j < items.size(); j++) {
                    for (int k = 0; k < selected.size(); k++) {
                        if (((Filter.FilterItem) items.get(j)).getCode()
                                .equalsIgnoreCase(selected.get(k).getCode())) {
                            ((Filter.FilterItem) items.get(j)).setIsSelected(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The holder type depends only on screenType, never on viewType, so every row of one
        // adapter gets the same layout.
        switch (screenType) {
            case TRANSACTIONS:
                // Each case stores the inflated view in lastInflatedView, whose context the bind
                // step later uses to read strings and colours.
                lastInflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
                viewHolder = new TransactionViewHolder(lastInflatedView, itemClickListener, items);
                break;
            case VIEW_LANGUAGES:
                lastInflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lang_item, parent, false);
                viewHolder = new LanguageViewHolder(lastInflatedView, itemClickListener, items);
                break;
            case ACTIVE_PACKAGES:
                lastInflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_package_item, parent, false);
                viewHolder = new ActivePackageViewHolder(lastInflatedView, itemClickListener, items);
                break;
            case EPG_FILTERS:
                lastInflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lang_item, parent, false);
                viewHolder = new FilterLanguageViewHolder(lastInflatedView, itemClickListener, items);
                break;
            case PAYMENTS:
                lastInflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item, parent, false);
                // Pack rows report taps to selectionListener, not to itemClickListener.
                viewHolder = new PackSelectionViewHolder(lastInflatedView, selectionListener, items, selectionTag);
                break;
            case SHOW_COUNTRIES:
                lastInflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item, parent, false);
                viewHolder = new CountryViewHolder(lastInflatedView, itemClickListener, items);
                break;
            case VIEW_FILTERS:
                lastInflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
                viewHolder = new FilterViewHolder(lastInflatedView, itemClickListener, items, filterSelectable);
                break;

        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // In the empty state one row is reported while items is empty, so binding that row must
        // not read items.
        return emptyState ? 1 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof ActivePackageViewHolder) {
            ActivePackageViewHolder activePackageViewHolder = (ActivePackageViewHolder) holder;
            if (items == null || emptyState) {
                // The placeholder row hides the package card but still runs the add-on lookup with
                // a null parent id, so the add-on card can appear on its own; on error, the
                // listener is told through onItemClick(-1, null).
                activePackageViewHolder.cardView.setVisibility(View.GONE);
                bindAddOnPackage(null, activePackageViewHolder);
                return;
            }

            ActivePackagesResponse activePackagesResponse = (ActivePackagesResponse) items.get(position);
            Features features = activePackagesResponse.getFeatures();
            // Falls back to a dollar sign when the package carries no custom attributes.
            String currencySymbol = "$";
            if (activePackagesResponse.getCusomAttributes() != null) {
                currencySymbol = activePackagesResponse.getCusomAttributes().getCurrencySymbol();
            }
            Double price = activePackagesResponse.getSaleAmount();
            String frequency = activePackagesResponse.getPackageType();
            activePackageViewHolder.packageName.setText(activePackagesResponse.getName());
            // Example: symbol "$", sale amount 9.99 and package type "Monthly" give "$9.99 /
            // Monthly".
            String priceText = currencySymbol + price + " / " + frequency;
            activePackageViewHolder.packageAmount.setText(priceText);
            // The add-on lookup runs only for an add-on-capable package that is not itself a
            // dependent package; both flags are Boolean objects, and null counts as no.
            if (activePackagesResponse.getAddonPackageAPI() != null
                    && activePackagesResponse.getAddonPackageAPI()
                    && activePackagesResponse.getDependentPackage() != null
                    && !activePackagesResponse.getDependentPackage()) {
                bindAddOnPackage(activePackagesResponse.getId(), activePackageViewHolder);
            }

            // Tracks whether any feature text was set; the after-free-trial note is shown only if
            // one was.
            boolean featureAssigned = false;

            // The HD flag arrives as a string and matches only "true", ignoring case.
            if (features.getHdAvailable() != null && features.getHdAvailable().equalsIgnoreCase("true")) {
                activePackageViewHolder.feature1.setText(lastInflatedView.getContext().getResources().getString(R.string.hd_available));
                activePackageViewHolder.feature1.setVisibility(View.VISIBLE);
                featureAssigned = true;
            } else {
                activePackageViewHolder.feature1.setVisibility(View.GONE);
            }

            if (features.getUnlimitedDvrRecording() != null && features.getUnlimitedDvrRecording().trim().length() > 0) {
                activePackageViewHolder.feature2.setVisibility(View.GONE);
                activePackageViewHolder.feature2.setText(features.getUnlimitedDvrRecording() + " day DVR");
                featureAssigned = true;
            } else {
                activePackageViewHolder.feature2.setVisibility(View.GONE);
            }

            if (features.getConcurrentScreens() != null && features.getConcurrentScreens().trim().length() > 0) {
                activePackageViewHolder.feature3.setVisibility(View.VISIBLE);
                activePackageViewHolder.feature3.setText(features.getConcurrentScreens() + " streams");
                featureAssigned = true;
            } else {
                activePackageViewHolder.feature3.setVisibility(View.GONE);
            }

            if (activePackagesResponse.getMessage() != null && activePackagesResponse.getMessage().trim().length() > 0) {
                activePackageViewHolder.renewalMessage.setText(activePackagesResponse.getMessage());
            }

            if (activePackagesResponse.getFreeTrail()) {
                // The expiry date is turned into a string and formatted by DateUtils with the
                // pattern dd MMM, yyyy.
                activePackageViewHolder.freeTrialAvailabilityDate.setText(DateUtils.format(activePackagesResponse.getExpiryDate() + "", "dd MMM, yyyy"));
                activePackageViewHolder.freeTrialLayout.setVisibility(View.GONE);
                if (featureAssigned) {
                    activePackageViewHolder.afterFreeTrial.setVisibility(View.VISIBLE);
                }
            } else {
                activePackageViewHolder.freeTrialLayout.setVisibility(View.GONE);
                activePackageViewHolder.afterFreeTrial.setVisibility(View.GONE);
            }

            activePackageViewHolder.feature1.setVisibility(View.GONE);
            activePackageViewHolder.feature2.setVisibility(View.GONE);
            activePackageViewHolder.feature3.setVisibility(View.GONE);
            activePackageViewHolder.freeTrialLayout.setVisibility(View.GONE);
            activePackageViewHolder.afterFreeTrial.setVisibility(View.GONE);
            activePackageViewHolder.freeTrialAvailabilityDate.setVisibility(View.GONE);

            // The button offers cancellation for a recurring package that is not yet unsubscribed.
            // Otherwise it offers resubscription when the package's resubscribe flag is true, with
            // the on-focus background and a fixed label. Both offers are withheld for the Demo
            // gateway, ignoring case, and the button is hidden in every other case. The recurring
            // and unsubscribed flags must both be non-null for the cancel branch.
            if (activePackagesResponse != null
                    && activePackagesResponse.getIsRecurring() != null
                    && activePackagesResponse.getIsUnSubscribed() != null
                    && (activePackagesResponse.getIsRecurring() && !activePackagesResponse.getIsUnSubscribed())
                    && !activePackagesResponse.getGateway().equalsIgnoreCase("Demo")) {
                activePackageViewHolder.cancelSubscriptionButton.setVisibility(View.VISIBLE);
                activePackageViewHolder.cancelSubscriptionButton.setBackground(context.getResources().getDrawable(R.drawable.us_action_background_offfocus));
                activePackageViewHolder.cancelSubscriptionButton.setText(context.getResources().getString
                        (R.string.cancel_subscription));
            } else if (activePackagesResponse != null && activePackagesResponse.getShowResubscribe() != null
                    && activePackagesResponse.getShowResubscribe() && !activePackagesResponse.getGateway().equalsIgnoreCase("Demo")) {
                activePackageViewHolder.cancelSubscriptionButton.setBackground(context.getResources().getDrawable(R.
                        drawable.us_action_background_onfocus));
                activePackageViewHolder.cancelSubscriptionButton.setVisibility(View.VISIBLE);
                activePackageViewHolder.cancelSubscriptionButton.setText("Resubscribe");
            } else {
                activePackageViewHolder.cancelSubscriptionButton.setVisibility(View.GONE);
            }

        } else if (holder instanceof TransactionViewHolder) {
            TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;
            final TransactionHistory history = (TransactionHistory) items.get(position);
            transactionViewHolder.transactionIdView.setText((history.getOrderId()));
            transactionViewHolder.packageNameView.setText(history.getPackageName());
            // Purchase time is turned into a string and formatted by DateUtils with the pattern
            // MM/dd/yy h:mm a.
            transactionViewHolder.paymentDateView.setText(DateUtils.format(history.getPurchaseTime() + "", "MM/dd/yy h:mm a"));
            transactionViewHolder.paymentModeView.setText(history.getGateway() + "");
            transactionViewHolder.statusMessageView.setText(history.getMessage());
            String dollar = "$";
            // Transaction amounts always use a dollar sign, unlike active-package prices, which
            // take the package's own symbol.
            String price = dollar + history.getTotalAmount();

            SpannableString textToSpan = new SpannableString(price);
            // Braintree and PayPal amounts, matched ignoring case, are drawn underlined in the
            // transaction amount colour, matching the taps that open the tax dialog below; other
            // gateways get plain white text.
            if (history.getGatewayCode() != null && (history.getGatewayCode()
                    .equalsIgnoreCase(BundleKeys.braintree) || history.getGatewayCode()
                    .equalsIgnoreCase(BundleKeys.paypal))) {
                transactionViewHolder.amountView.setTextColor(lastInflatedView.getContext().getResources().getColor(R.color
                        .transaction_amount_color));
                textToSpan.setSpan(new UnderlineSpan(), 0, price.length(), 0);
                transactionViewHolder.amountView.setText(textToSpan);
            } else {
                transactionViewHolder.amountView.setTextColor(lastInflatedView.getContext().getResources().getColor(R.color
                        .white));
                transactionViewHolder.amountView.setText(textToSpan);
            }

            // Status "S", ignoring case, gets the theme colour; any other status gets the failure
            // colour.
            if (history.getStatus().equalsIgnoreCase("S")) {
                transactionViewHolder.statusMessageView.setTextColor(lastInflatedView.getContext().getResources()
                        .getColor(R.color.rm_theme_color));
            } else {
                transactionViewHolder.statusMessageView.setTextColor(lastInflatedView.getContext().getResources()
                        .getColor(R.color.failed_text_color));
            }

            transactionViewHolder.amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tax info dialog for a Braintree, PayPal or missing gateway code,
                    // passing this row's TransactionHistory under the key "TransactionHistory".
                    // Both dialog callbacks are empty, so nothing happens here when the dialog
                    // reports back.
                    if (history.getGatewayCode() == null || (history.getGatewayCode()
                            .equalsIgnoreCase(BundleKeys.braintree) || history.getGatewayCode()
                            .equalsIgnoreCase(BundleKeys.paypal))) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("TransactionHistory", history);
                        FragmentNavigator.showDialogByType(activity,
                                DialogType.TAX_INFO_DIALOG, hashMap, new DialogCallback() {
                                    @Override
                                    public void onDialogAction(boolean isTaskComplete, int taskId) {

                                    }

                                    @Override
                                    public void onDialogAction(boolean isTaskComplete, int status, int taskId) {

                                    }
                                });
                    }
                }
            });
        }

        if (holder instanceof LanguageViewHolder) {
            // Kept so getLanguageHolder returns the language row bound most recently; the checkbox
            // mirrors the language's selected flag.
            languageHolder = (LanguageViewHolder) holder;
            ContentLanguage language = (ContentLanguage) items.get(position);
            languageHolder.languageText.setText(language.getName());
            languageHolder.languageCheckBox.setChecked(language.getIsSelected());

        } else if (holder instanceof CountryViewHolder) {
            countryHolder = (CountryViewHolder) holder;
            // Skips binding when the position lies beyond the current, possibly filtered, list.
            if (items != null && position < items.size()) {
                Country country = (Country) items.get(position);
                countryHolder.nameText.setText(country.getName());
                countryHolder.codeText.setText(country.getIsdCode() + "");
                Glide.with(context).load(country.getIconUrl())
                        .into(countryHolder.flagImage);
            }
        } else if (holder instanceof FilterViewHolder) {
            if (items == null) return;
            // Colour follows bind order, not position: each bind advances colorIndex and wraps to
            // 0 at the end of filterColors. With three colours, binds use 0, 1, 2, 0, so a row
            // bound again can change colour.
            colorIndex = colorIndex + 1;
            if (colorIndex >= filterColors.length() || colorIndex < 0) {
                colorIndex = 0;
            }
            filterHolder = (FilterViewHolder) holder;
            filterHolder.titleText.setText(((Filter.FilterItem) items.get(position)).getTitle());
            if (((Filter.FilterItem) items.get(position)).getIsSelected()) {
                filterHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                filterHolder.checkIcon.setVisibility(View.INVISIBLE);
            }
            filterHolder.filterCard.setCardBackgroundColor(filterColors.getColor(colorIndex, 0));
            // A null or empty image name hides the filter icon.
            if (((Filter.FilterItem) items.get(position)).getImage() == null ||
                    ((Filter.FilterItem) items.get(position)).getImage().length() < 1) {
                filterHolder.filterIcon.setVisibility(View.GONE);
            }

            if (!filterSelectable) {
                filterHolder.checkIcon.setVisibility(((Filter.FilterItem) items.get(position)).getIsSelected() ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (holder instanceof FilterLanguageViewHolder) {
            epgHolder = (FilterLanguageViewHolder) holder;
            Filter.FilterItem filterItem = (Filter.FilterItem) items.get(position);
            epgHolder.languageText.setText(filterItem.getTitle());
            epgHolder.languageCheckBox.setChecked(filterItem.getIsSelected());
            // The checkbox is tagged with its FilterItem so code reacting to the checkbox can
            // reach the item without a position.
            epgHolder.languageCheckBox.setTag(items.get(position));
        }
    }

    /**
     * Returns a new android.widget.Filter on each call; performFiltering runs on a worker thread
     * and publishResults on the UI thread, which assigns the result to items and redraws all rows.
     * An empty query points items at allItems itself, not a copy. A non-empty query narrows rows
     * only on SHOW_COUNTRIES and leaves items as they are on other screens.
     */
    public android.widget.Filter getFilter() {
        return new android.widget.Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String queryString = charSequence.toString();
                if (queryString.isEmpty()) {
                    items = allItems;
                } else {
                    if (screenType == ScreenType.SHOW_COUNTRIES) {
                        List filteredList = new ArrayList<>();
                        for (Object object : allItems) {
                            Country country = (Country) object;
                            Logger2.log("COUNTRIES FILTER", "Name : " + country.getName() + " querystring : " + queryString.toLowerCase() + " code : " + country.getCode());
                            // A country matches when its name, code or ISD code starts with the
                            // query, all compared in lower case. Example: query "in" matches name
                            // "India" and code "IN", and query "4" matches ISD code 44.
                            if (country.getName().toLowerCase().startsWith(queryString.toLowerCase())
                                    || (country.getCode() + "").toLowerCase().startsWith(queryString.toLowerCase())
                                    || (country.getIsdCode() + "").toLowerCase().startsWith(queryString.toLowerCase())) {
                                filteredList.add(object);
                            }
                        }
                        items = filteredList;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = items;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                items = (List) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns the language holder bound most recently, or null before any language row is bound.
     */
    public LanguageViewHolder getLanguageHolder() {
        return languageHolder;
    }

    public FilterViewHolder getFilterHolder() {
        return filterHolder;
    }

    public FilterLanguageViewHolder getEpgHolder() {
        return epgHolder;
    }

    /**
     * Last view inflated by onCreateViewHolder; binds use only its context to read strings and
     * colours, and RecyclerView creates a holder before its first bind, so it is set by then.
     */
    View lastInflatedView;

    /**
     * Row holder for one country; a tap reads the country from the adapter's current items at tap
     * time, so it reflects any active search.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, codeText;
        ImageView flagImage;

        public CountryViewHolder(View itemView, PackageActionListener listener, List countries) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.countryNameTV);
            codeText = (TextView) itemView.findViewById(R.id.countrycodeTV);
            flagImage = (ImageView) itemView.findViewById(R.id.flagImageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the row has no adapter position, such as during removal, is
                    // ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onItemClick(getAdapterPosition(), ContentListAdapter.this
                            .items.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Holders take the listener when they are created, so it must be set before rows are created;
     * the add-on click handlers instead read this field at tap time.
     */
    public void setItemClickListener(PackageActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Asks the SDK for the add-on tied to the given parent package id, which is null for the empty
     * placeholder row, and fills the add-on card of the captured holder when the answer arrives. A
     * null result hides the card. An error also hides it and, only in the empty state, calls the
     * listener with position -1 and a null item.
     */
    private void bindAddOnPackage(Integer parentId, ActivePackageViewHolder activePackageViewHolder) {
        OttSdk.getInstance().getContentService().loadAddOnPackages(parentId, new PaymentService.PaymentCallback<AddOnPackages>() {
            @Override
            public void onSuccess(AddOnPackages addOnPackages) {
                if (addOnPackages != null) {
                    activePackageViewHolder.addOnCardView.setVisibility(View.VISIBLE);
                    activePackageViewHolder.addOnChannelName.setText(addOnPackages.getName());
                    String price = addOnPackages.getCurrency() + addOnPackages.getSalePrice() + " / " + AppUtils.getFrequencyLabel(addOnPackages.getDurationCode());
                    activePackageViewHolder.addOnPackagePrice.setText(price);
                    activePackageViewHolder.addOnPackageDescription.setText(addOnPackages.getDescription());
                    activePackageViewHolder.addOnButton.setText(addOnPackages.getButtonMessage());
                    String imgURL = "";
                    // A non-blank configured image path takes precedence over the add-on's own
                    // image; the config manager turns the chosen path into a content URL, and
                    // Glide shows the logo drawable if loading fails.
                    if (AppConfig.hmnImagePath.trim().length() > 0) {
                        imgURL = AppConfig.hmnImagePath;
                    } else if (addOnPackages.getImage() != null && addOnPackages.getImage().trim().length() > 0) {
                        imgURL = addOnPackages.getImage();
                    }
                    ((RequestBuilder) Glide.with(activePackageViewHolder.addOnCardView.getContext()).load(OttSdk.getInstance().getConfigManager().getContentUrl(imgURL)).error(R.drawable.ic_hmn_logo)).into(activePackageViewHolder.addOnImage);
                    activePackageViewHolder.addOnButton.setText(addOnPackages.getButtonMessage());
                    activePackageViewHolder.addOnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                // Position -1 marks this as an add-on action rather than a row
                                // tap; the button and its surrounding layout send the same event.
                                itemClickListener.onItemClick(-1, addOnPackages);
                            }
                        }
                    });
                    activePackageViewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(-1, addOnPackages);
                            }
                        }
                    });
                } else {
                    activePackageViewHolder.addOnCardView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Error error) {
                activePackageViewHolder.addOnCardView.setVisibility(View.GONE);
                if (itemClickListener != null && emptyState) {
                    itemClickListener.onItemClick(-1, null);
                }
            }
        });
    }

    /**
     * Clears the selected flag on every language returned by the last bound language holder, then
     * redraws all rows; a language row must have been bound first, because languageHolder is
     * dereferenced.
     */
    public void clearLanguageSelection() {
        for (ContentLanguage language : languageHolder.getLanguages()) {
            language.setIsSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the list currently shown, which after a search may be a filtered list or allItems
     * itself, then redraws all rows; a null list is ignored.
     */
    public void addItems(List list, ScreenType screenType) {
        if (list == null) return;
        if (items != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents of the current items list in place, keeping the same list object, then
     * redraws all rows; emptyState keeps its value, and a null list is ignored.
     */
    public void setItems(List list) {
        if (list == null) return;
        if (items != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }
}
