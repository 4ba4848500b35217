/*
 * Drives one RecyclerView list for several menus chosen by ListType. The constructor picks
 * parallel arrays of row titles and navigation keys from resources or the help JSON in the SDK
 * configs. For the active-screen list it takes a list of stream sessions instead, and getItemCount
 * and getItemViewType size and type the list from these. onCreateViewHolder inflates a layout per
 * view type and hands each holder the click listener and keys. onBindViewHolder fills each row by
 * parsing its key to a ScreenType and reading user, package, preference and SDK session data.
 * Closing an active screen goes through confirmRemoveScreen and ActiveScreenRemoveCallback, and
 * help rows open a web view behind a one-second tap lock.
 */
package com.evberen.ott.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ott.utils.ScreenTypeParser;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.user.ActiveStreamSessions;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.GuideDisplaySettings;
import com.evberen.ottsdk.model.user.VideoQualitySetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of stream sessions for the active-screen list; stays -1 for every other list type,
     * and getItemCount clamps that to zero rows when there are no titles.
     */
    private int sessionCount = -1;
    /**
     * Row titles, indexed by adapter position in step with navKeys; null for the active-screen
     * list and when the help JSON is missing or fails to parse before the arrays are made.
     */
    private String[] menuItems;
    private String[] navKeys;
    private String cardNumber;
    /**
     * Package-private, like activeSessions, listener and sourceScreen, so
     * ActiveScreenRemoveCallback and RemoveConfirmListener can read them from the adapter.
     */
    Context context;
    private ListType listType;
    private User user;
    private ActivePackagesResponse packagesResponse;
    List<ActiveStreamSessions> activeSessions =new ArrayList<>();
    private ScreenType currentScreen;
    private OttSdk sdk;
    private Configs configs;
    MainActivity.OnMenuClickListener listener;
    private PreferenceStore prefs;

    /**
     * Session of the row being bound; set only when there are no titles and at least one session,
     * then read later in the same bind call for the device icon.
     */
    private ActiveStreamSessions selectedSession;
    /**
     * Holds whichever view onCreateViewHolder inflated most recently.
     */
    private View currentView;
    private int selectedIndex=0;
    /**
     * Compared with BundleKeys.loadScreenSource, ignoring case, to choose the dialog wording and
     * what happens after the dialog closes.
     */
    String sourceScreen ="";
    /**
     * Help link and title for each help row, stored at the same index as the row position.
     */
    private String[] helpUrls=null;
    private String[] helpTitles=null;

    /**
     * One handler and one flag serve every help row, so the tap lock set by one row blocks taps on
     * all help rows until reenableClicks runs.
     */
    private final Handler handler = new Handler();
    private boolean clickEnabled = true;

    /**
     * What data must hold depends on type: a User for PROFILE_MENU, a List of
     * ActivePackagesResponse for SETTINGS_MENU, a List of ActiveStreamSessions for ACTIVE_SCREEN.
     * An ActivePackagesResponse is kept for the account rows whatever the list type.
     */
    public NavMenuAdapter(final Context applicationContext, final ListType type, Object data, String source, String cardNumber) {
        context = applicationContext;
        sourceScreen=source;
        listType = type;
        sdk = OttSdk.getInstance();
        // Read for every type; the PROFILE_MENU case replaces it with the User passed in data.
        user = sdk.getSessionStore().getUser();
        configs = sdk.getInitService().getConfigs();
        this.cardNumber=cardNumber;
        if (data instanceof ActivePackagesResponse)
            packagesResponse = (ActivePackagesResponse) data;

        prefs = PreferenceStore.getInstance(context);

        switch (listType) {

            case MAIN_MENU:
                menuItems = context.getResources().getStringArray(R.array.menu_items);
                navKeys = context.getResources().getStringArray(R.array.nav_menu_items);
                break;
            case ACCOUNT_MENU:
                user = sdk.getSessionStore().getUser();
                menuItems = context.getResources().getStringArray(R.array.account_items);
                navKeys = context.getResources().getStringArray(R.array.nav_account_items);
                break;
            case PROFILE_MENU:
                user =(User) data;
                menuItems = context.getResources().getStringArray(R.array.profile_items);
                navKeys = context.getResources().getStringArray(R.array.nav_profile_items);
                break;
            case INFO_MENU:
                menuItems = context.getResources().getStringArray(R.array.info_items);
                navKeys = context.getResources().getStringArray(R.array.nav_info_items);
                break;
            case SETTINGS_MENU:
                List<ActivePackagesResponse> activePackagesResponses =(List<ActivePackagesResponse>) data;
                // The full settings list needs the bitrate feature config to read "true", ignoring
                // case and surrounding spaces, and at least one active package; otherwise the
                // basic list is used.
                if (configs !=null && configs.getEnableBitrateFeature() !=null && configs.getEnableBitrateFeature().trim().equalsIgnoreCase("true") && activePackagesResponses !=null && activePackagesResponses.size()>0){
                    // any non-basic package unlocks the full settings list
                    for (int i=0;i<activePackagesResponses.size();i++){
                        // The loop stops at the first non-null package whose code lacks "basic"
                        // and keeps the full list, while each earlier package sets the basic list.
                        // For codes basic_monthly then premium, the first pass picks basic and the
                        // second switches to full and stops.
                        if (activePackagesResponses.get(i)!=null && !activePackagesResponses.get(i).getCode().contains("basic")){
                            menuItems = context.getResources().getStringArray(R.array.settings_menu_list);
                            navKeys= context.getResources().getStringArray(R.array.nav_settings_menu_list);
                            break;
                        } else {
                            menuItems = context.getResources().getStringArray(R.array.basic_settings_menu_list);
                            navKeys= context.getResources().getStringArray(R.array.nav_basic_settings_menu_list);
                        }
                    }
                } else {
                    menuItems = context.getResources().getStringArray(R.array.basic_settings_menu_list);
                    navKeys= context.getResources().getStringArray(R.array.nav_basic_settings_menu_list);
                }
                break;

            case ACTIVE_SCREEN:
                // Only a List is taken as sessions; with anything else sessionCount stays -1 and
                // the list is empty.
                if (data instanceof List) {
                    activeSessions =(List<ActiveStreamSessions>) data;
                    sessionCount = activeSessions.size();
                }
                break;
            case HELP_OPTIONS:
                // A null help string ends the constructor at the next line, so menuItems stays
                // null and the list shows no rows.
                String data2 = sdk.getInitService().getConfigs().getHelpJsonString();
                // help entries come as a JSON array of objects with "name" and "webUrl"
                if (data2 == null) return;
                try {
                    JSONArray jsonArray = new JSONArray(data2);
                    // Both arrays are sized to the JSON array before the loop; a missing name or
                    // webUrl becomes an empty string through optString.
                    helpTitles = new String[jsonArray.length()];
                    helpUrls = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject explrObject = jsonArray.getJSONObject(i);
                        helpTitles[i] = explrObject.optString("name");
                        helpUrls[i] = explrObject.optString("webUrl");
                    }
                    Logger2.debug("JSONArray ", jsonArray + "");
                } catch (JSONException e) {
                    Logger2.debug("Error",e.toString());
                } catch (Exception e) {
                    Logger2.debug("Error",e.toString());
                }
                // navKeys stays null for help options, so onCreateViewHolder builds help holders
                // the same way as active-screen holders, with no menu listener; their taps are
                // handled by the listener set in onBindViewHolder.
                menuItems = helpTitles;
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Titles win over sessions, and with neither the -1 sentinel gives 0. Three sessions and
        // no titles give 3 rows.
        return menuItems !=null?menuItems.length:Math.max(sessionCount, 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only MAIN_MENU rows in range get type 1, the small layout bound as a ContentViewHolder;
        // every other list uses type 2.
        if (listType == ListType.MAIN_MENU && position>-1 && position<(menuItems !=null?menuItems.length:sessionCount)){
            return  1;//small main menu row
        }
        return  2; //regular row
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Hidden first so a recycled row shows special-offer text only when the
            // ACTIVE_PACKAGES case sets it again.
            viewHolder.specialOfferText.setVisibility(View.GONE);
            if (menuItems !=null) {
                viewHolder.titleText.setText(menuItems[position]);
            }else if(sessionCount >0){
                selectedSession=activeSessions.get(position);
                viewHolder.titleText.setText(selectedSession.getDeviceName());
            }
            switch (listType) {
                case MAIN_MENU:
                    currentScreen = ScreenTypeParser.parse(navKeys[position]);
                    if (currentScreen !=null) {
                        switch (currentScreen) {
                            case VIEW_LANGUAGES:
                                // Languages from the session store come first, then the stored
                                // user's own languages; with neither the subtitle is hidden.
                                if (sdk.getSessionStore().getUserLanguages() !=null && !sdk.getSessionStore().getUserLanguages().isEmpty()) {
                                    viewHolder.subTitleText.setText(AppUtils.getLanguageName(sdk.getSessionStore().getUserLanguages()));
                                    viewHolder.subTitleText.setVisibility(View.VISIBLE);
                                }  else {
                                    User poLang = sdk.getSessionStore().getUser();
                                    if (poLang !=null ) {
                                        if (poLang.getLanguages().isEmpty()) {
                                            viewHolder.subTitleText.setVisibility(View.GONE);
                                        } else {
                                            viewHolder.subTitleText.setText(AppUtils.getLanguageName(poLang.getLanguages()));
                                            viewHolder.subTitleText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        viewHolder.subTitleText.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            default:
                                viewHolder.subTitleText.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        viewHolder.subTitleText.setVisibility(View.GONE);
                    }
                    break;
                case ACCOUNT_MENU:

                    currentScreen = ScreenTypeParser.parse(navKeys[position]);
                    Logger2.debug("meulist :", "*******" + ScreenTypeParser.parse(navKeys[position]));
                    switch (currentScreen) {
                        case MY_PROFILE:
                            // Without a phone number the subtitle is left as it was.
                            if(user!=null && user.getPhoneNumber() != null ) {
                                viewHolder.subTitleText.setText("" + user.getPhoneNumber());
                            }
                            break;
                        case BILLING_INFO:
                            viewHolder.subTitleText.setText(R.string.card_available);
                            break;
                        case PROFILE_EMAIL:
                            viewHolder.subTitleText.setText("" + user.getEmail());
                            viewHolder.primaryImage.setVisibility(View.GONE);
                            break;
                        case UPDATE_PASSWORD:
                            // The password variation makes the subtitle text show masked.
                            viewHolder.subTitleText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            viewHolder.primaryImage.setVisibility(View.VISIBLE);
                            break;
                        case PAYMENT_METHOD:
                            if (packagesResponse != null ) {
                                viewHolder.subTitleText.setText(packagesResponse.getGatewayName());
                            } else {
                                viewHolder.subTitleText.setVisibility(View.GONE);
                            }

                            // The card number replaces the gateway name only on first launch and
                            // when not blank, so cardNumber must be non-null whenever
                            // isFirstLaunch is set. A masked value is spread out: XXXX1234 becomes
                            // XXXX - XXXX - XXXX - 1234.
                            if (MainActivity.isFirstLaunch && !cardNumber.trim().equals("")) {
                                viewHolder.subTitleText.setText(cardNumber.contains("XXXX")?cardNumber.replace("XXXX","XXXX - XXXX - XXXX - "):cardNumber);
                            }

                            viewHolder.primaryImage.setVisibility(View.VISIBLE);
                            break;
                        case ACTIVE_PACKAGES:
                            if (packagesResponse != null ) {
                                // Package name and message are joined with a dash; without a
                                // package a fixed no-subscription line is shown.
                                viewHolder.subTitleText.setText(packagesResponse.getName() + " - " + packagesResponse.getMessage());
                            } else
                            {
                                viewHolder.subTitleText.setText("There are no Active Subscriptions");
                            }

                            // The offer line appears only for a non-blank special-offer message in
                            // the package's additional info.
                            if(packagesResponse != null && packagesResponse.getAdditionalInfo()!=null && packagesResponse.getAdditionalInfo().getSpecialOfferMessage()!=null && packagesResponse.getAdditionalInfo().getSpecialOfferMessage().trim().length()>0){
                                viewHolder.specialOfferText.setText(packagesResponse.getAdditionalInfo().getSpecialOfferMessage());
                                viewHolder.specialOfferText.setVisibility(View.VISIBLE);
                            }
                            viewHolder.primaryImage.setVisibility(View.VISIBLE);
                            break;
                        case TRANSACTIONS:
                            if (packagesResponse != null ) {
                                // The purchase date is turned into a string before DateUtils
                                // formats it as MM/dd/yy.
                                viewHolder.subTitleText.setText("Last Transaction " + DateUtils.format("" + packagesResponse.getPurchaseDate(), "MM/dd/yy"));
                            } else
                            {
                                viewHolder.subTitleText.setVisibility(View.GONE);
                            }
                            viewHolder.primaryImage.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case PROFILE_MENU:
                    currentScreen = ScreenTypeParser.parse(navKeys[position]);
                    Logger2.debug("meulist :", "*******" + ScreenTypeParser.parse(navKeys[position]));
                    currentScreen = ScreenTypeParser.parse(navKeys[position]);
                    // Profile rows read the User passed to the constructor, which must be non-null
                    // for the email, name and mobile rows.
                    if (currentScreen !=null) {
                        switch (currentScreen) {
                            case PROFILE_EMAIL:
                                viewHolder.subTitleText.setText("" + user.getEmail());
                                viewHolder.primaryImage.setVisibility(View.INVISIBLE);
                                break;
                            case UPDATE_PASSWORD:
                                viewHolder.subTitleText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                viewHolder.primaryImage.setVisibility(View.VISIBLE);
                                break;
                            case PROFILE_NAME:
                                viewHolder.subTitleText.setText("" + user.getName());
                                break;
                            case UPDATE_MOBILE:
                                viewHolder.subTitleText.setText("" + user.getPhoneNumber());
                                viewHolder.primaryImage.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                    break;
                    case INFO_MENU:
                        currentScreen = ScreenTypeParser.parse(navKeys[position]);
                        if (currentScreen !=null) {
                            switch (currentScreen) {
                                case VERSION:
                                    // The version number goes into the title, so a title of
                                    // Version reads Version 1.21, and the subtitle and primary
                                    // image are hidden.
                                    viewHolder.titleText.setText(menuItems[position] + " 1.21");
                                    viewHolder.subTitleText.setVisibility(View.GONE);
                                    viewHolder.subTitleText.setText("1.21");
                                    viewHolder.primaryImage.setVisibility(View.GONE);
                                    break;
                                case CONTACTUS:
                                    viewHolder.subTitleText.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        }
                        break;
                    case SETTINGS_MENU:
                        currentScreen = ScreenTypeParser.parse(navKeys[position]);
                        if (currentScreen !=null) {
                            switch (currentScreen) {
                                case CLOSED_CAPTION:
                                    viewHolder.secondaryImage.setVisibility(View.VISIBLE);
                                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                                    viewHolder.primaryImage.setVisibility(View.GONE);
                                    viewHolder.subTitleText.setVisibility(View.GONE);
                                    // Caption state comes from the enableCC preference flag and
                                    // picks the on or off icon.
                                    if (prefs.getFlag("enableCC")) {
                                        viewHolder.secondaryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cc_on));
                                    } else {
                                        viewHolder.secondaryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cc_off));
                                    }
                                    break;
                                case AUDIO_DESCRIPTOR:
                                    viewHolder.secondaryImage.setVisibility(View.VISIBLE);
                                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                                    viewHolder.primaryImage.setVisibility(View.GONE);
                                    viewHolder.subTitleText.setVisibility(View.GONE);
                                    // Audio description state is a stored string; only "true", in
                                    // any case, shows the on icon, reusing the caption icons.
                                    if (prefs.getStoredString("AudioDescriptors").equalsIgnoreCase("true")) {
                                        viewHolder.secondaryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cc_on));
                                    } else {
                                        viewHolder.secondaryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cc_off));
                                    }
                                    break;
                                case SIGN_OUT:
                                    viewHolder.secondaryImage.setVisibility(View.GONE);
                                    viewHolder.primaryImage.setVisibility(View.GONE);
                                    viewHolder.subTitleText.setVisibility(View.GONE);
                                    viewHolder.dividerLine.setVisibility(View.GONE);
                                    break;
                                case VIDEO_QUALITY:
                                    viewHolder.secondaryImage.setVisibility(View.GONE);
                                    viewHolder.primaryImage.setVisibility(View.VISIBLE);
                                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                                    viewHolder.subTitleText.setVisibility(View.VISIBLE);
                                    viewHolder.subTitleText.setTextSize(16);
                                    List<VideoQualitySetting> qualityOptions = OttSdk.getInstance().getSessionStore().getVideoQualitySettings2();
                                    // The user's video quality code is matched, ignoring case,
                                    // against each option code, and a matching option's display
                                    // title becomes the subtitle. For quality hd and options SD
                                    // and HD, the second option's title is shown. With no saved
                                    // quality or no options the subtitle reads HD; with options
                                    // but no match it keeps its earlier text.
                                    if (user !=null && user.getAttributes()!=null && user.getAttributes().getVideoQuality()!=null && user.getAttributes().getVideoQuality().trim().length()>0 && qualityOptions!=null && qualityOptions.size()>0){
                                        for (int i=0;i<qualityOptions.size();i++){
                                            if (user.getAttributes().getVideoQuality().equalsIgnoreCase(qualityOptions.get(i).getCode())){
                                                viewHolder.subTitleText.setText(qualityOptions.get(i).getDisplayTitle());
                                            }
                                        }
                                    } else {
                                        viewHolder.subTitleText.setText("HD");
                                    }
                                    break;

                                case GUIDE_DISPLAY:
                                    GuideDisplaySettings guideDisplaySettings = OttSdk.getInstance().getSessionStore().getGuideDisplaySettings2();
                                    String title = "";
                                    // A non-blank main title from the guide settings replaces the
                                    // row title, but only for the row whose title is
                                    // Guide_Display.
                                    if (guideDisplaySettings !=null && guideDisplaySettings.getMainTitle() !=null && guideDisplaySettings.getMainTitle().trim().length()>0){
                                        title = guideDisplaySettings.getMainTitle();
                                    }
                                    if (menuItems !=null) {
                                        viewHolder.titleText.setText(menuItems[position].equalsIgnoreCase("Guide_Display") && title.trim().length()>0?title:menuItems[position]);
                                    }
                                    viewHolder.secondaryImage.setVisibility(View.GONE);
                                    viewHolder.primaryImage.setVisibility(View.VISIBLE);
                                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                                    viewHolder.subTitleText.setVisibility(View.VISIBLE);
                                    viewHolder.subTitleText.setTextSize(16);
                                    List<GuideDisplaySettings.GuideDisplayOptions> guideDisplayOptions = guideDisplaySettings !=null?guideDisplaySettings.getOptions():null;
                                    // Same matching as video quality, against the user's guide
                                    // sort order; the fallback text is Default.
                                    if (user !=null && user.getAttributes()!=null && user.getAttributes().getTvGuideSortOrder()!=null && user.getAttributes().getTvGuideSortOrder().trim().length()>0 && guideDisplayOptions!=null && guideDisplayOptions.size()>0){
                                        for (int i=0;i<guideDisplayOptions.size();i++){
                                            if (user.getAttributes().getTvGuideSortOrder().equalsIgnoreCase(guideDisplayOptions.get(i).getCode())){
                                                viewHolder.subTitleText.setText(guideDisplayOptions.get(i).getDisplayTitle());
                                            }
                                        }
                                    } else {
                                        viewHolder.subTitleText.setText("Default");
                                    }
                                    break;
                                default:
                                    viewHolder.secondaryImage.setVisibility(View.GONE);
                                    viewHolder.primaryImage.setVisibility(View.VISIBLE);
                                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                                    viewHolder.subTitleText.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        }
                    break;
                case ACTIVE_SCREEN:
                    // Only the first session row shows the section header, whose text comes from
                    // the init configs.
                    if (position > 0){
                        viewHolder.headerText.setVisibility(View.GONE);
                    } else {
                        viewHolder.headerText.setText(OttSdk.getInstance().getInitService().getConfigs().getActiveScreensTitleFromSettings());
                        viewHolder.headerText.setVisibility(View.VISIBLE);
                    }
                    // The icon URL comes from the session stored above; the default image shows
                    // while loading and on error.
                    Glide.with(viewHolder.deviceImage.getContext())
                            .load(selectedSession.getDeviceIconUrl())
                            .placeholder(R.drawable.default_img)
                            .error(R.drawable.default_img)
                            .into(viewHolder.deviceImage);


                    viewHolder.deviceImage.setVisibility(View.VISIBLE);

                    viewHolder.closeText.setVisibility(View.VISIBLE);
                    // The view id carries the row position to the click handler, which passes it
                    // to confirmRemoveScreen as the session index.
                    viewHolder.closeText.setId(position);
                    viewHolder.closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmRemoveScreen(v, v.getId());
                        }
                    });

                    viewHolder.secondaryImage.setVisibility(View.GONE);
                    viewHolder.primaryImage.setVisibility(View.GONE);
                    viewHolder.subTitleText.setVisibility(View.GONE);
                    break;
                case HELP_OPTIONS:
                    // As with the close button, the item view id holds the row index used to pick
                    // the help URL and title.
                    viewHolder.itemView.setId(position);
                    viewHolder.subTitleText.setVisibility(View.GONE);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ignore repeated taps for a second
                            if (clickEnabled) {
                                // The flag is cleared before navigating and reenableClicks sets it
                                // back after 1000 ms, so any tap in between does nothing.
                                clickEnabled = false;
                                handler.postDelayed(reenableClicks, 1000);
                                // The view's context is cast to FragmentActivity, so these rows
                                // must sit in one.
                                FragmentNavigator.openWebViewWithTitle((FragmentActivity) view.getContext(),
                                        BundleKeys.navHelp, helpUrls[view.getId()], helpTitles[view.getId()], BundleKeys.helpSource);
                            }
                        }
                    });
                    break;
            }
        } else if (holder instanceof LanguageViewHolder2) {
            // toggle rows need no binding
        } else if (holder instanceof ContentViewHolder) {
            ContentViewHolder viewHolder = (ContentViewHolder) holder;
            // Title and image are made visible on every bind, so a recycled row does not keep the
            // last row's hidden views.
            viewHolder.titleView.setText(menuItems[position]);
            viewHolder.subtitleView.setVisibility(View.GONE);
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            try {
                // The last main menu row always hides its image, and also hides its title when the
                // session store has no user. A null pointer in this check is caught and printed.
                if (position == (menuItems.length - 1)) {
                    if (sdk.getSessionStore().getUser() == null) {
                        viewHolder.titleView.setVisibility(View.GONE);
                        viewHolder.imageView.setVisibility(View.GONE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
            User curUser = sdk.getSessionStore().getUser();
            if (curUser != null) {
                // The button layout is shown only for a user whose status is 1; with no user or
                // any other status it is hidden.
                if (curUser.getStatus() == 1) {
                    viewHolder.layout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.layout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each view type maps to its own layout and holder. The listener and navKeys are passed in
        // at creation, so setListener must run before rows are created.
        if (viewType == 1) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_menu_item_small, parent, false);
            holder = new ContentViewHolder(currentView, listener, navKeys, viewType);
        } else if (viewType == 2) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_menu_item, parent, false);
            // active screen lists have no menu keys and are bound from the sessions
            holder = navKeys != null ? new HeaderViewHolder(currentView, listener, navKeys, viewType) : new HeaderViewHolder(currentView, null, activeSessions, viewType);
        } else if (viewType == 3) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_menu_item_toggle, parent, false);
            holder = new LanguageViewHolder2(currentView, listener, navKeys, viewType);
        } else if (viewType == 4) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_menu_item_button, parent, false);
            holder = new ButtonViewHolder(currentView, listener, navKeys, viewType);
        } else {
            // Any other type falls back to the regular row layout.
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_menu_item, parent, false);
            holder = new HeaderViewHolder(currentView, listener, navKeys, viewType);
        }
        return holder;
    }

    /**
     * Holders take the listener when they are created, so a later call does not reach rows already
     * made. RemoveConfirmListener reads this field only when a dialog closes.
     */
    public void setListener(MainActivity.OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
    }

    public String getMenuItemText(int index){
        // Returns an empty string for an out-of-range index or when there are no titles, as in the
        // active-screen list.
        if (menuItems !=null && index>-1 && index<menuItems.length) {
            return menuItems[index];
        }
        return "";
    }

    private void confirmRemoveScreen(View view, int position) {
        // The session at position supplies the stream poll key for the service manager's
        // deleteAccount call. The callback keeps the adapter, position and view for the dialog
        // that follows, and position must still index activeSessions when the close button is
        // tapped.
        OttSdk.getInstance().getServiceManager().deleteAccount(activeSessions.get(position).getStreamPollKey(), new ActiveScreenRemoveCallback( this, position,view));
    }
    /**
     * Posted by the help click handler to lift the tap lock.
     */
    private  final Runnable reenableClicks = new Runnable() {
        @Override
        public void run() {clickEnabled = true;}
    };


}
