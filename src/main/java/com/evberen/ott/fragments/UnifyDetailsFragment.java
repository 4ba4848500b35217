/*
 * Builds a details screen from a ContentPage and lets the user act on it through generated
 * buttons. The page comes either from the application's string cache as JSON or from a parcelable
 * argument. onCreateView binds the layout views first; onActivityCreated then resolves the page
 * and calls populateDetails, which fills the title, description and genre tags and creates one
 * button per button element, placing row 1 buttons in the vertical layout and all others in the
 * horizontal one. Record and favourite buttons take their labels and subtypes from a JSON config,
 * and those values are kept in fields that the toggle and update methods reuse later. Taps are
 * routed by the button's tag: record and favourite paths flip the button in place through service
 * calls or an upgrade dialog, while other paths either open watch options or navigate directly.
 */
package com.evberen.ott.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.google.gson.Gson;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.WatchOptions;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.content.ContentService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view references are assigned in onCreateView, which the fragment lifecycle runs before
 * onActivityCreated, so they are already bound when populateDetails uses them.
 */
public class UnifyDetailsFragment extends Fragment {

    private AppCompatTextView titleView;
    private AppCompatTextView descriptionView;
    private LinearLayout verticalButtonsLayout, horizontalButtonsLayout, expandDescriptionLayout, genresLayout;
    /**
     * The page being displayed; it stays null when neither argument source yields one, and then
     * nothing is populated.
     */
    private ContentPage contentPage;

    private View toastView;
    private ProgressBar progressBar;
    private AppCompatImageView downArrow;
    /**
     * Path of the displayed page. It is passed to MainActivity.setDetailsKey before navigating
     * away and is the first argument of every service call in the toggle methods. It keeps its
     * empty default if the page info has no path.
     */
    private String pagePath = "";
    /**
     * Page metadata whose attributes supply the upgrade form template for basic or no-pack users;
     * while it is null, both toggle methods skip the dialog branch and call the service directly.
     */
    private PageInfo pageInfo;

    /**
     * Record labels, subtypes and hint, copied from the record config when a record button is
     * built; toggleRecord and updateRecordButton compare the tag against these subtypes and
     * relabel the button with these texts.
     */
    private String recordSelectedData = "", recordSelectedSubtype = "", recordUnselectedData = "", recordUnselectedSubtype= "", hintText= "";
    /**
     * Favourite labels and subtypes, copied from the favorite config while a favourite button is
     * built; toggleFavourite and updateFavouriteButton read them to decide which state the tag is
     * in and what to show next.
     */
    private String favoriteSelectedData = "", favoriteUnselectedData = "", favoriteSelectedSubtype ="", favoriteUnselectedSubtype ="";

    /**
     * Resolves the page in a fixed order: a non-blank path argument found as a key in the string
     * cache wins, and its JSON is parsed with Gson; otherwise the parcelable argument is used. Any
     * exception along the way, such as a null arguments bundle or JSON that Gson cannot parse, is
     * logged and leaves contentPage null, so populateDetails is skipped.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        try {
            // The path argument is the cache key; a blank or missing path, a null cache or an
            // absent key all fall through to the parcelable branch.
            if (bundle.getString(BundleKeys.contentPagePathString)!=null && bundle.getString(BundleKeys.contentPagePathString).trim().length()>0 && OTTApplication.getInstance().getStringCache()!=null && OTTApplication.getInstance().getStringCache().containsKey(bundle.getString(BundleKeys.contentPagePathString))) {
                contentPage = new Gson().fromJson(OTTApplication.getInstance().getStringCache().get(bundle.getString(BundleKeys.contentPagePathString)), ContentPage.class);
            }else if (bundle.getParcelable(BundleKeys.contentPage) != null) {
                contentPage = bundle.getParcelable(BundleKeys.contentPage);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            contentPage= null;
        }

        // populateDetails dereferences contentPage immediately, so it only runs once a page has
        // been resolved.
        if(contentPage!=null){
            populateDetails();
        }
    }

    /**
     * Walks every pane of type content, then each of its data rows and elements, to fill the views
     * and create the action buttons. pos numbers buttons across all rows of a pane, while
     * vertical_pos and horizontal_pos give each button its insert index inside its own layout. For
     * example, two row 1 buttons and one row 2 button get pos 0, 1, 2, vertical indexes 0 and 1,
     * and horizontal index 0. A second content pane resets these counters and overwrites the
     * title.
     */
    private void populateDetails() {

        // Genres and the marker start hidden; only a marker element with subtype tag shows the
        // genres again, and only a tag element with subtype coming_soon shows the badge.
        genresLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).setMarkerVisible(false);

        int len = contentPage.getPageData().size();
        // pageInfo and pagePath are replaced only when the page carries a path, so otherwise
        // pagePath keeps its default and pageInfo stays null.
        if(contentPage!=null && contentPage.getPageInfo()!=null && contentPage.getPageInfo().getPath()!=null){
            pageInfo  = contentPage.getPageInfo();
            pagePath = contentPage.getPageInfo().getPath();
        }

        JSONObject recordSelectedObject = null;
        JSONObject recordUnselectedObject = null;
        JSONObject favoriteSelectedObject = null;
        JSONObject favoriteUnselectedObject = null;
        JSONObject jsonObject = null;
        // Parses the button config string from AppConfig. Each of the four objects below stays
        // null when its key is absent or the string fails to parse; later code then keeps the
        // fields' defaults or, for favourites, uses fixed labels.
        String jsonStr = AppConfig.shofolioButtonsInfo;

        try {
            JSONObject rootObject = new JSONObject(jsonStr);
            if(rootObject.has("record")){
                // The same jsonObject variable holds the record section and then the favorite
                // section, so only the four extracted objects carry over past this block.
                jsonObject = rootObject.getJSONObject("record");
                if(jsonObject.has("unselected")){
                    recordUnselectedObject = jsonObject.getJSONObject("unselected");
                }
                if(jsonObject.has("selected")){
                    recordSelectedObject = jsonObject.getJSONObject("selected");
                }
            }

            if(rootObject.has("favorite")){
                jsonObject = rootObject.getJSONObject("favorite");
                if(jsonObject.has("unselected")){
                    favoriteUnselectedObject = jsonObject.getJSONObject("unselected");
                }
                if(jsonObject.has("selected")){
                    favoriteSelectedObject = jsonObject.getJSONObject("selected");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Layout params are rebuilt for each data row and shared by every button created in that
        // row.
        LinearLayout.LayoutParams params = null;
        for (int i = 0; i < len; i++) {
            // Panes of other types are skipped. Each content pane sets the title and, when it has
            // a background image, passes that image to MainActivity as the banner.
            if (contentPage.getPageData().get(i).getPaneType().equalsIgnoreCase("content")) {
                Content content = contentPage.getPageData().get(i).getContent();
                titleView.setText(content.getTitle());
                if(content.getBackgroundImage()!=null){
                    ((MainActivity)getActivity()).loadBanner(content.getBackgroundImage());
                }

                int vertical_pos = 0 ;
                int horizontal_pos = 0 ;
                int pos = 0 ;
                for (int j = 0; j < content.getDataRows().size(); j++) {
                    Content.DataRow dataRow = content.getDataRows().get(j);

                    // Each button is full width, takes its height from the dimension resource and
                    // has weight 1.0, with a 10 px right margin and a 20 px bottom margin.
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getActivity().getResources().getDimension(R.dimen.action_button_height), 1.0f);
                    params.setMargins(0,0,10,20);

                    int size = dataRow.getElements().size();
                    for (int k = 0; k < size; k++) {
                        Content.Elements element = dataRow.getElements().get(k);
                        // Type and subtype checks use equalsIgnoreCase, so matching ignores case.
                        // Of the text-like elements, only the description changes a view here.
                        if (element.getElementType().equalsIgnoreCase("text") && element.getElementSubtype().equalsIgnoreCase("title") && !element.getData().isEmpty()) {
                        } else if (element.getElementType().equalsIgnoreCase("text") && element.getElementSubtype().equalsIgnoreCase("subtitle") && !element.getData().isEmpty()) {
                        } else if (element.getElementType().equalsIgnoreCase("description") && !element.getData().isEmpty()) {
                            descriptionView.setText(element.getData());
                        } else if (element.getElementType().equalsIgnoreCase("image") && !element.getData().isEmpty()) {
                        }else if(element.getElementType().equalsIgnoreCase("marker")){
                            if(element.getElementSubtype() != null && !element.getData().isEmpty()) {
                                if (element.getElementSubtype().equalsIgnoreCase("exipiryDays") || element.getElementSubtype().equalsIgnoreCase("expiryDays") || element.getElementSubtype().equalsIgnoreCase("expiry")
                                        || element.getElementSubtype().equalsIgnoreCase("available_soon") || element.getElementSubtype().equalsIgnoreCase("availableUntil")) {
                                } else if (element.getElementSubtype().equalsIgnoreCase("tag")) {
                                    // Each tag marker clears the genre row before adding its
                                    // values, so only the values of the last tag marker processed
                                    // remain.
                                    genresLayout.setVisibility(View.VISIBLE);
                                    genresLayout.removeAllViews();
                                    String[] genres;
                                    // Values are split on the pipe character, which must be
                                    // escaped because split takes a regular expression. For
                                    // example, "Drama|Comedy| " yields "Drama", "Comedy" and " ",
                                    // and the blank third entry is skipped below.
                                    if(element.getData().contains("|")) {
                                        genres = element.getData().split("\\|");
                                    }else{
                                        genres = new String[] {element.getData()};
                                    }
                                    for (int x = 0; x < genres.length; x++) {
                                        if(!genres[x].trim().isEmpty()) {
                                            genresLayout.addView(AppUtils.createTagView(getActivity(), genres[x], R.drawable.bg_textview_border));
                                        }
                                    }
                                }
                            }
                        }else if(element.getElementType().equalsIgnoreCase("hyperlink")){
                            // do nothing
                        }else if(element.getElementType().equalsIgnoreCase("tag")){
                            // The element's properties go to MainActivity, which shows the badge
                            // that was hidden at the start of populateDetails.
                            if(element.getElementSubtype().equalsIgnoreCase("coming_soon")){
                                ((MainActivity)getActivity()).showMarkerBadge(element.getProperties());
                            }
                        }else if(element.getElementType().equalsIgnoreCase("button")){

                            // Each button starts with the element's data as its title and no icon.
                            // The subtype branches below replace both, and a subtype that matches
                            // no branch keeps the raw data title with no icon.
                            Drawable icon = null;
                            String title = element.getData();
                            String btnSubType = element.getElementSubtype();

                            boolean selected = false;
                            // Reset for every button, so a hint read from the record config does
                            // not carry over to buttons built after the record button.
                            hintText = "";
                            if(getActivity()!=null) {
                                // Subtype checks use contains, so a subtype only needs to include
                                // the keyword. The first keyword matched, in the order
                                // continue_watching, start_over, favourite, record, decides the
                                // branch.
                                if (btnSubType != null && btnSubType.contains("continue_watching")) {
                                    icon = getResources().getDrawable(R.drawable.ic_play);
                                    if(element.getProperties()!=null && element.getProperties().getHintText()!=null && !element.getProperties().getHintText().isEmpty()){
                                        // A non-empty hint is appended in parentheses; for
                                        // example, data "Resume" with hint "5 min left" becomes
                                        // "Resume (5 min left)".
                                        title += " (" + element.getProperties().getHintText() + ")";
                                    }
                                } else if (btnSubType != null && btnSubType.contains("start_over")) {
                                    icon = getResources().getDrawable(R.drawable.ic_startover);
                                } else if (btnSubType != null && btnSubType.contains("favourite")) {
                                    boolean isFavourite = false;
                                    // Favourite state comes from the page's buttons block; a
                                    // missing block or a null flag counts as not favourite.
                                    if (contentPage.getPageButtons() != null && contentPage.getPageButtons().getIsFavourite() != null) {
                                        isFavourite = contentPage.getPageButtons().getIsFavourite();
                                    }
                                    JSONObject actionObject = null;
                                    if (isFavourite) {
                                        actionObject = favoriteSelectedObject;
                                    }else {
                                        actionObject = favoriteUnselectedObject;
                                    }
                                    try {
                                        if(actionObject!=null && actionObject.has("elementSubtype")){
                                            actionObject.getString("elementSubtype");
                                        }
                                        // Both favourite states are copied into the fields
                                        // whatever the current state, so toggleFavourite can later
                                        // flip the button either way.
                                        if(favoriteSelectedObject!=null) {
                                            if (favoriteSelectedObject.has("data")) {
                                                favoriteSelectedData = favoriteSelectedObject.getString("data");
                                            }
                                            if(favoriteSelectedObject.has("elementSubtype")){
                                                favoriteSelectedSubtype = favoriteSelectedObject.getString("elementSubtype");
                                            }
                                        }
                                        if(favoriteUnselectedObject!=null) {
                                            if (favoriteUnselectedObject.has("data")) {
                                                favoriteUnselectedData = favoriteUnselectedObject.getString("data");
                                            }
                                            if(favoriteUnselectedObject.has("elementSubtype")){
                                                favoriteUnselectedSubtype = favoriteUnselectedObject.getString("elementSubtype");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A favourite shows the remove icon and the selected label;
                                    // otherwise the button shows the add icon and the unselected
                                    // label. "Favorited" and "Favorite" are used when the config
                                    // has no data entry.
                                    if (isFavourite) {
                                        icon = getActivity().getResources().getDrawable(R.drawable.ic_remove_from_fav);
                                        try {
                                            if (favoriteSelectedObject != null && favoriteSelectedObject.has("data")) {
                                                title = favoriteSelectedObject.getString("data");
                                            }else{
                                                title = "Favorited";
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        icon = getActivity().getResources().getDrawable(R.drawable.ic_add_to_fav);
                                        try {
                                            if (favoriteUnselectedObject != null && favoriteUnselectedObject.has("data")) {
                                                title = favoriteUnselectedObject.getString("data");
                                            }else{
                                                title = "Favorite";
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (btnSubType != null && btnSubType.contains("record")) {

                                    try {
                                        // Both record states are copied into the fields, along
                                        // with the hint from the selected config, which is then
                                        // passed to the button builder.
                                        if(recordSelectedObject!=null) {
                                            if (recordSelectedObject.has("data")) {
                                                recordSelectedData = recordSelectedObject.getString("data");
                                            }
                                            if(recordSelectedObject.has("elementSubtype")){
                                                recordSelectedSubtype = recordSelectedObject.getString("elementSubtype");
                                            }
                                            if(recordSelectedObject.has("hintText")){
                                                hintText = recordSelectedObject.getString("hintText");
                                            }
                                        }
                                        if(recordUnselectedObject!=null) {
                                            if (recordUnselectedObject.has("data")) {
                                                recordUnselectedData = recordUnselectedObject.getString("data");
                                            }
                                            if(recordUnselectedObject.has("elementSubtype")){
                                                recordUnselectedSubtype = recordUnselectedObject.getString("elementSubtype");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The button counts as recorded when its subtype contains the
                                    // selected subtype from the config. It then gets the record
                                    // icon, the selected label and selected set to true; otherwise
                                    // it gets the add icon and the unselected label.
                                    if (btnSubType.contains(recordSelectedSubtype)) {
                                        icon = getResources().getDrawable(R.drawable.record_circle_drawable);
                                        selected = true;
                                        title = recordSelectedData;
                                    } else {
                                        icon = getResources().getDrawable(R.drawable.ic_add);
                                        title = recordUnselectedData;
                                    }
                                }
                            }

                            Content.Properties  properties = element.getProperties();
                            int progress = -1;
                            if(properties!=null && properties.getContinueWatchWathedPosition()!=null && !properties.getContinueWatchWathedPosition().trim().isEmpty()){
                                // The watched position is parsed as a double and truncated, so
                                // "42.9" becomes 42. Progress stays -1 when the value is absent or
                                // blank.
                                progress = (int) Double.parseDouble(properties.getContinueWatchWathedPosition());
                            }
                            View buttonView = null;
                            // The listener below reads this view's tag as its path, and the toggle
                            // methods rewrite that tag, so routing follows the button's current
                            // state rather than its build-time subtype.
                            buttonView = AppUtils.createCustomButton(getActivity(), params, pos, btnSubType, element.getTarget(), title, hintText, selected ,progress ,icon);

                            // Effectively final copy, so the anonymous listener can pass this
                            // exact view to the toggle methods.
                            View finalButtonView = buttonView;
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The path is read from the tag at tap time; after a record or
                                    // favourite toggle, it holds the new state's subtype.
                                    String path = view.getTag().toString();
                                    if(path!=null) {
                                        MainActivity activity = (MainActivity) getActivity();
                                        // Ignore repeated taps until the activity resets its busy flag
                                        if(!activity.isBusy()) {
                                            // Because the reset task is posted 1000 ms later, a
                                            // second tap within that second returns without
                                            // acting.
                                            activity.setBusy(true);
                                            activity.clickHandler.postDelayed(activity.resetBusyTask, 1000);
                                        }else{
                                            return;
                                        }

                                        // Record is checked before favourite, and any other tag
                                        // falls through to playback or navigation.
                                        if(path.contains("record")){
                                            toggleRecord(finalButtonView, path);
                                        }else if(path.contains("favourite")){
                                            toggleFavourite(finalButtonView, path);
                                        }else {
                                            // The button type comes from the subtype captured when
                                            // the button was built, and it is set on MainActivity
                                            // before any navigation below.
                                            if(btnSubType !=null){
                                                if(btnSubType.contains("start_over")){
                                                    ((MainActivity) getActivity()).setButtonType(ButtonType.START_OVER);
                                                }else if(btnSubType.contains("continue_watching")){
                                                    ((MainActivity) getActivity()).setButtonType(ButtonType.RESUME);
                                                }
                                            }

                                            // When the element asks for a drawer and has a program
                                            // id, watch options are loaded first, with the
                                            // progress bar shown. Otherwise a non-blank tag is
                                            // navigated to directly, after pagePath is saved as
                                            // the details key.
                                            if(properties!=null && properties.getShowDrawer()!=null && properties.getShowDrawer() && properties.getUnifyProgramId()!=null){
                                                progressBar.setVisibility(View.VISIBLE);
                                                OttSdk.getInstance().getConfigManager().loadWatchOptions(properties.getUnifyProgramId(), new ContentService.ContentCallback<WatchOptions>() {

                                                    @Override
                                                    public void onSuccess(WatchOptions response) {
                                                        // The outcome depends on the options list. A null or
                                                        // empty list does nothing. Exactly one coming-soon
                                                        // option opens a bottom dialog, but only when it is
                                                        // linear with a non-blank template code. Exactly one
                                                        // option that is not coming soon navigates to the
                                                        // button's tag. Two or more options open the viewing
                                                        // options dialog. In every case the progress bar is
                                                        // hidden once the response arrives.
                                                        if (response != null && response.getAvailableOptions() != null && response.getAvailableOptions().size() > 0) {
                                                            if (response.getAvailableOptions().size() == 1) {
                                                                WatchOptions.AvailableOption option = response.getAvailableOptions().get(0);
                                                                if (option != null && option.getComingSoon()!=null && option.getComingSoon()) {
                                                                    if (option.getLinear()!=null && option.getLinear() && option.getTemplateCode() != null && !option.getTemplateCode().trim().isEmpty()) {
                                                                        // This HashMap shadows the outer layout params. Its
                                                                        // three keys carry the template code, the option's
                                                                        // target path and an empty message title to the
                                                                        // dialog.
                                                                        HashMap<String, Object> params = new HashMap<>();
                                                                        params.put("dialog_template_code", option.getTemplateCode());
                                                                        params.put("dialog_key_target_path", option.getTargetPath());
                                                                        params.put("dialog_key_message_title", "");
                                                                        FragmentNavigator.showBottomDialog(getActivity(), DialogType.DIALOG_BOTTOM_RENDERING, params, null, new DialogActionListener() {

                                                                            @Override
                                                                            public void onButtonAction(Button button, Object obj, ButtonType type) {
                                                                            }

                                                                            @Override
                                                                            public void onActionResult(boolean success, Object response) {
                                                                            }

                                                                            @Override
                                                                            public void onDismiss() {

                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    ((MainActivity)getActivity()).setDetailsKey(pagePath);
                                                                    FragmentNavigator.navigateToPath(getActivity(), view.getTag().toString());
                                                                }
                                                            }else {
                                                                // The chosen option's path arrives as obj in
                                                                // onButtonAction and is cast to String before
                                                                // navigating.
                                                                FragmentNavigator.showViewingOptionsDialog(getActivity(), DialogType.DIALOG_VIEWING_OPTIONS_BOTTOM_RENDERING, response, new DialogActionListener() {
                                                                    @Override
                                                                    public void onButtonAction(Button button, Object obj, ButtonType type) {
                                                                        ((MainActivity) getActivity()).setDetailsKey(pagePath);
                                                                        FragmentNavigator.navigateToPath(getActivity(), (String) obj);
                                                                    }

                                                                    @Override
                                                                    public void onActionResult(boolean success, Object response) {
                                                                    }

                                                                    @Override
                                                                    public void onDismiss() {
                                                                    }
                                                                });
                                                            }
                                                        }
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError(Error error) {
                                                        // Errors only hide the progress bar; no message is
                                                        // shown.
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                });
                                            }else if ( !path.trim().isEmpty()) {
                                                ((MainActivity)getActivity()).setDetailsKey(pagePath);
                                                FragmentNavigator.navigateToPath(getActivity(), path);
                                            }
                                        }
                                    }
                                }
                            } ;
                            buttonView.setOnClickListener(listener);
                            if(dataRow.getRowNumber()==1) {
                                verticalButtonsLayout.addView(buttonView, vertical_pos++);
                            }else{
                                horizontalButtonsLayout.addView(buttonView, horizontal_pos++);
                            }
                            pos ++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the description when the arrow, the expand text or the expand layout is tapped. A
     * visible description is hidden and the down arrow is shown; in any other state the
     * description is made visible and the up arrow is shown. Only the expand layout is given this
     * listener in onCreateView.
     */
    View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.downarrow:
                case R.id.expand_text:
                case R.id.expand_description_layout:
                    if(descriptionView!=null && descriptionView.getVisibility() == View.VISIBLE) {
                        descriptionView.setVisibility(View.GONE);
                        downArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow));
                    }else{
                        descriptionView.setVisibility(View.VISIBLE);
                        downArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow));
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_unify_details, container, false);

        // Custom toast layout that the toggle callbacks pass to AppUtils.showToast.
        toastView = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) view.findViewById(R.id.toast_layout));
        titleView = view.findViewById(R.id.series_title);
        descriptionView = view.findViewById(R.id.series_description);
        expandDescriptionLayout = view.findViewById(R.id.expand_description_layout);
        AppCompatTextView expandtext = view.findViewById(R.id.expand_text);
        downArrow = view.findViewById(R.id.downarrow);
        genresLayout = view.findViewById(R.id.genres_layout);
        verticalButtonsLayout = view.findViewById(R.id.vertical_buttons_layout);
        horizontalButtonsLayout = view.findViewById(R.id.horizontal_buttons_layout);
        progressBar = view.findViewById(R.id.progressBar);

        expandDescriptionLayout.setOnClickListener(arrowClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Flips a record button. type is 1 when the tag equals the unselected subtype, 0 when it
     * equals the selected subtype and -1 for neither, compared case-insensitively. Basic or
     * no-pack users get the upgrade dialog instead of a service call, and the dialog's result goes
     * to updateRecordButton. Everyone else triggers verifyEmail with pagePath and type, and a
     * success swaps the button to the other state.
     */
    private void toggleRecord(View buttonView, String path) {
        int type = -1;
        if(path.equalsIgnoreCase(recordUnselectedSubtype)){
            type = 1;
        }else if(path.equalsIgnoreCase(recordSelectedSubtype)){
            type = 0 ;
        }

        // Child views are looked up by id inside the button, so the button layout built by
        // AppUtils is expected to contain button_text, button_text2 and button_icon.
        AppCompatTextView textView1 = buttonView.findViewById(R.id.button_text);
        AppCompatTextView textView2 = buttonView.findViewById(R.id.button_text2);
        AppCompatImageView iconView = buttonView.findViewById(R.id.button_icon);

        final PreferenceStore prefs = PreferenceStore.getInstance(getActivity());

        // The dialog needs pageInfo for its template and target path, so a basic user whose page
        // has no path falls through to the service call.
        if(prefs!=null && (prefs.getStoredBoolean("is_basic_user") || prefs.getStoredBoolean("is_no_pack_user")) && pagePath!=null && pageInfo!=null){
            progressBar.setVisibility(View.GONE);
            String pagepath = pageInfo.getPath();
            PageInfo.Attributes attributes = pageInfo.getAttributes();
            HashMap<String, Object> params = new HashMap<>();
            params.put("dialog_template_code", attributes.getUpgradeForm());
            params.put("dialog_key_target_path", pagepath);
            params.put("dialog_key_favorite", "true");
            FragmentNavigator.showBottomDialog(getActivity(), DialogType.DIALOG_PLAYER_BOTTOM_RENDERING, params, null, new DialogActionListener() {
                @Override
                public void onButtonAction(Button button, Object obj, ButtonType type) {
                    // Pressing the dialog's button shows the gateway error with the stored
                    // user_gateway value.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showGatewayError(prefs.getStoredString("user_gateway"));
                    }
                }

                @Override
                public void onActionResult(boolean success, Object response) {
                    updateRecordButton(success, buttonView, iconView, textView1, textView2);
                }

                @Override
                public void onDismiss() {
                }
            });
        }else {

            progressBar.setVisibility(View.VISIBLE);
            OttSdk.getInstance().getServiceManager().verifyEmail(pagePath, type, new UserService.Callback2<String>() {
                @Override
                public void onSuccess(String status) {
                    // Callbacks can arrive after the fragment is detached, so they return before
                    // touching resources or the activity.
                    if (!isAdded() || getContext() == null || getResources() == null) {
                        return;
                    }
                    AppUtils.showToast(toastView, getActivity(), status, true, true);
                    int viewId = buttonView.getId();

                    // A tag equal to the selected subtype means the item was recorded, so success
                    // turns it back to the add icon and unselected label, with the second text
                    // hidden. Any other tag moves the button to the recorded look, with the second
                    // text shown. The tag is rewritten so the next tap sends the opposite type.
                    if (path.equalsIgnoreCase(recordSelectedSubtype)) {
                        Drawable drawableIcon = getActivity().getResources().getDrawable(R.drawable.ic_add);
                        iconView.setImageDrawable(drawableIcon);

                        textView1.setText(recordUnselectedData);
                        textView2.setVisibility(View.GONE);
                        buttonView.setTag(recordUnselectedSubtype);

                    } else {
                        String text = recordSelectedData;
                        Drawable drawableIcon = getActivity().getResources().getDrawable(R.drawable.record_circle_drawable);
                        iconView.setImageDrawable(drawableIcon);
                        textView1.setText(text);
                        textView2.setVisibility(View.VISIBLE);
                        buttonView.setTag(recordSelectedSubtype);
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Error error) {
                    // The progress bar is hidden before the attachment check, so it is cleared
                    // even when the toast is skipped.
                    progressBar.setVisibility(View.GONE);
                    if (!isAdded() || getContext() == null || getResources() == null) {
                        return;
                    }
                    if (error != null) {
                        AppUtils.showToast(toastView, getActivity(), error.getMessage(), false, true);
                    }
                }
            });
        }
    }

    /**
     * Applies the upgrade dialog's result to a record button. Success shows the add icon and
     * unselected label, with the unselected subtype as the tag. Failure shows the record icon, the
     * selected label and the second text, with the selected subtype as the tag.
     */
    private void updateRecordButton(boolean success, View buttonView,
                                    AppCompatImageView iconView, AppCompatTextView textView1,
                                    AppCompatTextView textView2) {
        int buttonID = buttonView.getId();
        if (success) {
            Drawable drawableIcon = getActivity().getResources().getDrawable(R.drawable.ic_add);
            iconView.setImageDrawable(drawableIcon);
            textView1.setText(recordUnselectedData);
            textView2.setVisibility(View.GONE);
            buttonView.setTag(recordUnselectedSubtype);
        } else {
            String titleNew = recordSelectedData;
            Drawable drawableNew = getActivity().getResources().getDrawable(R.drawable.record_circle_drawable);
            iconView.setImageDrawable(drawableNew);
            textView1.setText(titleNew);
            textView2.setVisibility(View.VISIBLE);
            buttonView.setTag(recordSelectedSubtype);
        }
    }

    /**
     * Flips a favourite button. One callback serves both service calls: on success it compares the
     * original tag with the unselected subtype to pick the new look, and on error it shows the
     * error message. Basic or no-pack users with page info get the upgrade dialog, whose result
     * goes to updateFavouriteButton. Other users trigger getSubscription when the tag equals the
     * unselected subtype and sendPasswordReset otherwise, both with pagePath.
     */
    private void toggleFavourite(View buttonView, String path) {
        UserService.Callback2<String> callback = new UserService.Callback2<String>() {

            @Override
            public void onSuccess(String status) {
                if (!isAdded() || getContext() == null || getResources() == null) {
                    return;
                }
                AppUtils.showToast(toastView, getActivity(), status, true, true);
                final View view = buttonView;
                if (view != null) {
                    AppCompatImageView buttonIcon = view.findViewById(R.id.button_icon);
                    AppCompatTextView textView1 = view.findViewById(R.id.button_text);

                    // Uses the tag from the tap. An unselected button becomes selected and any
                    // other tag becomes unselected, and the tag is updated to match for the next
                    // tap.
                    if(path!=null && path.equalsIgnoreCase(favoriteUnselectedSubtype)){
                        buttonIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_remove_from_fav));
                        textView1.setText(favoriteSelectedData);
                        buttonView.setTag(favoriteSelectedSubtype);
                    }else{
                        buttonIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_to_fav));
                        textView1.setText(favoriteUnselectedData);
                        buttonView.setTag(favoriteUnselectedSubtype);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Error error) {
                progressBar.setVisibility(View.GONE);
                if (!isAdded() || getContext() == null || getResources() == null) {
                    return;
                }
                if (error != null) {
                    AppUtils.showToast(toastView, getActivity(), error.getMessage(), false, true);
                }
            }
        };

        final PreferenceStore s = PreferenceStore.getInstance(getActivity());

        if (s != null && (s.getStoredBoolean("is_basic_user") || s.getStoredBoolean("is_no_pack_user")) && pagePath!=null && pageInfo!=null) {
            String pagepath = pageInfo.getPath();
            PageInfo.Attributes attributes = pageInfo.getAttributes();
            HashMap<String, Object> params = new HashMap<>();
            params.put("dialog_template_code", attributes.getUpgradeForm());
            params.put("dialog_key_target_path", pagepath);
            params.put("dialog_key_favorite", "true");
            FragmentNavigator.showBottomDialog(getActivity(), DialogType.DIALOG_PLAYER_BOTTOM_RENDERING, params, null, new DialogActionListener() {
                @Override
                public void onButtonAction(Button button, Object obj, ButtonType type) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showGatewayError(s.getStoredString("user_gateway"));
                    }
                }

                @Override
                public void onActionResult(boolean success, Object response) {
                    updateFavouriteButton(success, buttonView);
                }

                @Override
                public void onDismiss() {
                }
            });
        } else {
            // Unlike the dialog branch, this branch shows the progress bar, and the shared
            // callback clears it.
            progressBar.setVisibility(View.VISIBLE);
            if(path!=null && path.equalsIgnoreCase(favoriteUnselectedSubtype)){
                OttSdk.getInstance().getServiceManager().getSubscription(pagePath, callback);
            }else{
                OttSdk.getInstance().getServiceManager().sendPasswordReset(pagePath, callback);
            }
        }
    }

    /**
     * Applies the upgrade dialog's result to a favourite button. Success shows the remove icon,
     * the selected label and the selected subtype as the tag; failure shows the add icon, the
     * unselected label and the unselected subtype. When the fragment is detached, it returns early
     * and leaves the progress bar as it is.
     */
    private void updateFavouriteButton(boolean success, View buttonView) {
        if (!isAdded() || getContext() == null || getResources() == null) {
            return;
        }
        if (buttonView != null) {
            AppCompatImageView buttonIcon = buttonView.findViewById(R.id.button_icon);
            TextView textView1 = buttonView.findViewById(R.id.button_text);
            if (success) {
                buttonIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_remove_from_fav));
                textView1.setText(favoriteSelectedData);

                buttonView.setTag(favoriteSelectedSubtype);
            } else {
                buttonIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_to_fav));
                textView1.setText(favoriteUnselectedData);

                buttonView.setTag(favoriteUnselectedSubtype);
            }
        }
        // Runs even when buttonView is null, so an attached fragment always clears the progress
        // bar here.
        progressBar.setVisibility(View.GONE);
    }
}
