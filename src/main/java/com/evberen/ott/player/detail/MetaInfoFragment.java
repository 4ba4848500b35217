/*
 * Fills and drives the metadata panel under the player. setContent takes a ContentPage, uses its
 * first pane of type content and walks that pane's data rows to set title, subtitle with duration,
 * poster, favourite and share icons, and one of the sign-in, subscribe or description blocks. One
 * click listener routes taps to navigation, toggleFavourite and share. Long descriptions collapse
 * to three lines through setExpandable, ExpandTextLayoutListener, ExpandTextRunnable and
 * applyExpand, and the label that makeExpandable makes clickable reruns that chain to switch
 * states. setContent dereferences bound views without null checks, so onCreateView must have run
 * first.
 */
package com.evberen.ott.player.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.network.callback.UserService;

import java.util.HashMap;
import java.util.List;

public class MetaInfoFragment extends Fragment {
    /**
     * Picks the block setContent shows under the metadata: -1 none, 0 sign-in/sign-up, 1
     * subscribe, 2 description, 3 description text from a button row (handled by the default
     * branch). It is reset to -1 on each setContent, and the last matching element in the row walk
     * wins.
     */
    private int buttonMode = -1;
    private ImageView favButton;
    AppCompatImageButton moreButton;
    private ImageView shareIcon, metadataImage;
    /**
     * Built by updateShareInfo; stays null until a page allows sharing and keeps its previous
     * value when a later page does not.
     */
    private String shareText;
    private TextView titleView, subtitleView, moreView, moreHeaderView, moreTextView,
            subLayoutTitle, durationView;
    private Button subscribeButton;
    private Button signinButton;
    private Button signupButton;
    OttSdk sdkClient;
    private LinearLayout loginLayout, moreLayout, imageLayout;
    private RelativeLayout subValidationLayout, metaInfoLayout;
    /**
     * Last object given to setContent; only a ContentPage is acted on, by setContent and
     * toggleFavourite.
     */
    private Object contentData;
    /**
     * Path of the current page, empty until a ContentPage arrives; passed with
     * BundleKeys.navSource to the sign-in, sign-up and packages screens.
     */
    private String contentPath = "";
    RelativeLayout metaInfoContainer;

    /**
     * One listener shared by the clickable views, dispatched on view id. Sign-in and sign-up open
     * their screens with 9 as the last argument and packages with 10, each carrying contentPath.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.signin:
                    FragmentNavigator.startLoadScreen(getActivity(), ScreenType.SIGNIN, BundleKeys.navSource, contentPath, 9);
                    break;
                case R.id.signup:
                    FragmentNavigator.startLoadScreen(getActivity(), ScreenType.SIGNUP, BundleKeys.navSource, contentPath, 9);
                    break;
                case R.id.subscribe:
                    FragmentNavigator.startLoadScreen(getActivity(), ScreenType.PACKAGES_MAIN, BundleKeys.navSource, contentPath, 10);
                    break;
                case R.id.fav_button:
                    if (sdkClient == null)
                        sdkClient = OttSdk.init(getActivity(), Device.MOBILE);
                    // Without a signed-in user, a toast asks to sign in and no favourite call is
                    // made.
                    if (sdkClient.getSessionStore().getUser() == null && (getActivity() != null || !getActivity().isFinishing())) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.favourites_signin_toadd), Toast.LENGTH_LONG).show();
                        break;
                    }
                    toggleFavourite();
                    break;
                case R.id.player_share_icon:
                    share();
                default:
                    break;
            }
        }
    };

    /**
     * Records the share event, then sends shareText as plain text through the system chooser.
     */
    private void share() {
        trackEvent(AnalyticsTracker.PLAYER_SHARE);
        Intent shareIntent = new Intent();
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }


    /**
     * Swaps the favourite icon after a successful toggle; needs onCreateView to have bound
     * favButton.
     */
    public void setFavourite(boolean isFavourite) {
        if (isFavourite) {
            favButton.setImageResource(R.drawable.ic_favourite_active);
        } else {
            favButton.setImageResource(R.drawable.ic_favourite_inactive);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meta_info_fragment, container, false);
        metaInfoContainer = (RelativeLayout) view.findViewById(R.id.metainfo_layout);
        metadataImage = (ImageView) view.findViewById(R.id.metadata_image);
        favButton = (ImageView) view.findViewById(R.id.fav_button);
        metaInfoLayout = (RelativeLayout) view.findViewById(R.id.meta_info_relativeLayout);
        moreButton = (AppCompatImageButton) view.findViewById(R.id.more_button);
        titleView = (TextView) view.findViewById(R.id.metadata_title);
        subtitleView = (TextView) view.findViewById(R.id.metadata_subtitle);
        moreView = (TextView) view.findViewById(R.id.meta_info_more);
        moreHeaderView = (TextView) view.findViewById(R.id.meta_info_more_headertext);
        moreTextView = (TextView) view.findViewById(R.id.meta_info_more_text);
        subValidationLayout = (RelativeLayout) view.findViewById(R.id.subvalidationlayout);
        loginLayout = (LinearLayout) view.findViewById(R.id.loginlayout);
        moreLayout = (LinearLayout) view.findViewById(R.id.meta_info_more_layout);
        LinearLayout moreArrowLayout = (LinearLayout) view.findViewById(R.id.more_arrow_layout);
        imageLayout = (LinearLayout) view.findViewById(R.id.metadata_image_layout);
        subscribeButton = (Button) view.findViewById(R.id.subscribe);
        signinButton = (Button) view.findViewById(R.id.signin);
        signupButton = (Button) view.findViewById(R.id.signup);
        subLayoutTitle = (TextView) view.findViewById(R.id.sublayouttitle);
        durationView = (TextView) view.findViewById(R.id.metadata_subtitle_duration);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        signinButton.setOnClickListener(clickListener);
        subscribeButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        favButton.setOnClickListener(clickListener);
        metaInfoLayout.setOnClickListener(clickListener);
        durationView = (TextView) view.findViewById(R.id.metadata_subtitle_duration);
        shareIcon = (ImageView) view.findViewById(R.id.player_share_icon);
        shareIcon.setOnClickListener(clickListener);
        // Reuses the SDK singleton when it exists and initialises it for mobile otherwise; the
        // config read below needs a live client.
        sdkClient = OttSdk.getInstance();
        if (sdkClient == null)
            sdkClient = OttSdk.init(getActivity(), Device.MOBILE);
        // The sign-up button shows only when the config's showSignup string equals true ignoring
        // case, so "TRUE" also shows it and a missing value hides it.
        if (sdkClient.getInitService().getConfigs().getShowSignup() != null && sdkClient.getInitService().getConfigs().getShowSignup().equalsIgnoreCase("true")) {
            signupButton.setVisibility(View.VISIBLE);
            signupButton.setOnClickListener(clickListener);
        } else {
            signupButton.setVisibility(View.GONE);
            signupButton.setOnClickListener(clickListener);
        }
        return view;
    }

    /**
     * Flips the favourite state of the current ContentPage on the server. The current isFavourite
     * flag picks the call: when it is set, the page path goes to sendPasswordReset, otherwise to
     * getSubscription. Only a successful callback changes the model flag, the icon and analytics,
     * so a failed call leaves the UI as it was. Callbacks that arrive after the fragment is
     * detached do nothing.
     */
    public void toggleFavourite() {
        if (contentData == null || !(contentData instanceof ContentPage))
            return;
        final ContentPage contentPage = (ContentPage) contentData;
        if (contentPage != null && contentPage.getPageButtons() != null) {
            final boolean isFavourite = contentPage.getPageButtons().getIsFavourite();
            if (isFavourite) {
                OttSdk.getInstance().getServiceManager().sendPasswordReset(contentPage.getPageInfo().getPath(), new UserService.Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (getActivity() == null)
                            return;
                        // The model flag is flipped along with the icon so the next tap chooses
                        // the opposite call.
                        contentPage.getPageButtons().setIsFavourite(!isFavourite);
                        setFavourite(false);
                        // Action type 0 records a removal in sendAttributeAction; the add path
                        // below sends 1.
                        sendAttributeAction(AnalyticsManager.favouriteCtaEvent, 0, contentPage);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.favourite_removed_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() == null)
                            return;
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                OttSdk.getInstance().getServiceManager().getSubscription(contentPage.getPageInfo().getPath(), new UserService.Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (getActivity() == null)
                            return;
                        contentPage.getPageButtons().setIsFavourite(!isFavourite);
                        setFavourite(true);
                        sendAttributeAction(AnalyticsManager.favouriteCtaEvent, 1, contentPage);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.favourite_add_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() == null)
                            return;
                        Logger2.log("Content not available", error.getMessage());
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                     }
                });
            }
        }
    }

    /**
     * A NullPointerException from the tracker is caught and dropped, so an analytics failure does
     * not stop the share that follows.
     */
    private void trackEvent(String event) {
        try {
            AnalyticsTracker.getInstance().trackEvent(event);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Null is ignored; any other object is stored and the panel made visible, but only a
     * ContentPage is read further. For a ContentPage the method records the path, refreshes the
     * share info, finds the first pane of type content and reads that pane's data rows in order.
     */
    public void setContent(Object contentObject) {
        if (contentObject == null)
            return;
        if (metaInfoLayout != null) {
            metaInfoLayout.setVisibility(View.GONE);
        }
        this.contentData = contentObject;
        if (metaInfoLayout != null) {
            metaInfoLayout.setVisibility(View.VISIBLE);
        }
        if (this.contentData instanceof ContentPage) {
            if (metaInfoContainer != null) {
                metaInfoContainer.setVisibility(View.VISIBLE);
            }
            contentPath = ((ContentPage) contentData).getPageInfo().getPath();
            ContentPage contentPage = ((ContentPage) contentData);
            List<PageData> mPageData = contentPage.getPageData();
            updateShareInfo(contentPage);
            Content content = new Content();
            // If no pane has type content, content stays the empty Content created above instead
            // of null, so the block below still runs.
            for (int k = 0; k < mPageData.size(); k++) {
                if (mPageData.get(k).getPaneType().equalsIgnoreCase("content")) {
                    content = mPageData.get(k).getContent();
                    break;
                }
            }
            // Description views start hidden; only a non-blank description element brings them
            // back.
            moreTextView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            if (content != null) {
                titleView.setText(content.getTitle());
                subtitleView.setText("");
                durationView.setVisibility(View.INVISIBLE);
                metadataImage.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                // The favourite icon shows only when the page buttons allow it, with its image
                // taken from the current isFavourite flag.
                if (((ContentPage) contentData).getPageButtons() != null) {
                    favButton.setVisibility(View.INVISIBLE);
                    if (((ContentPage) contentData).getPageButtons().getShowFavouriteButton()) {
                        favButton.setImageResource(((ContentPage) contentData).getPageButtons().getIsFavourite() ? R.drawable.ic_favourite_active : R.drawable.ic_favourite_inactive);
                        favButton.setVisibility(View.VISIBLE);
                    }
                }
                String title = "";
                String subTitle = "";
                String subscribeTxt = "";
                String durationTxt = "";
                // Reset before the row walk so the previous page's mode does not carry over.
                buttonMode = -1;

                if (content != null) {
                    subscribeTxt = getActivity().getResources().getString(R.string.subscribenow);
                    // Nested walk over rows and their elements. In a button row, the first element
                    // whose subtype is signin/signup, subscribe or description sets buttonMode and
                    // breaks out of that row only, so later rows can still overwrite the mode.
                    // Content rows supply the title, subtitle, image, duration and description.
                    if (content.getDataRows() != null)
                        for (int i = 0; i < content.getDataRows().size(); i++) {
                            if (content.getDataRows().get(i).getElements() != null)
                                for (int j = 0; j < content.getDataRows().get(i).getElements().size(); j++) {
                                    if (content.getDataRows().get(i).getRowDataType().equalsIgnoreCase("button")) {
                                        if (content.getDataRows().get(i).getElements().get(j).getElementSubtype().equalsIgnoreCase("signin") || content.getDataRows().get(i).getElements().get(j).getElementSubtype().equalsIgnoreCase("signup")) {
                                            buttonMode = 0;

                                            break;
                                        } else if (content.getDataRows().get(i).getElements().get(j).getElementSubtype().equalsIgnoreCase("subscribe")) {
                                            // A subscribe element with non-blank data replaces the
                                            // default subscribe label with its trimmed text.
                                            if (content.getDataRows().get(i).getElements().get(j).getData() != null && content.getDataRows().get(i).getElements().get(j).getData().trim().length() > 0)
                                                subscribeTxt = content.getDataRows().get(i).getElements().get(j).getData().trim();
                                            buttonMode = 1;
                                            break;
                                        } else if (content.getDataRows().get(i).getElements().get(j).getElementSubtype().equalsIgnoreCase("description")) {
                                            subLayoutTitle.setText(content.getDataRows().get(i).getElements().get(j).getData());
                                            subLayoutTitle.setVisibility(View.VISIBLE);
                                            buttonMode = 3;
                                            break;
                                        }
                                    }
                                    if (content.getDataRows().get(i).getRowDataType().equalsIgnoreCase("content")) {

                                        if (content.getDataRows().get(i).getElements().get(j).getElementType().equalsIgnoreCase("description")) {
                                            // A blank description hides the whole description
                                            // block; non-blank text sets mode 2.
                                            if (content.getDataRows().get(i).getElements().get(j).getData().isEmpty() || content.getDataRows().get(i).getElements().get(j).getData().trim().length() <= 0) {
                                                moreButton.setVisibility(View.GONE);
                                                moreTextView.setVisibility(View.GONE);
                                                moreLayout.setVisibility(View.GONE);
                                            } else {
                                                buttonMode = 2;
                                                moreView.setText(content.getDataRows().get(i).getElements().get(j).getData());
                                                Log.e("metaInfo", content.getDataRows().get(i).getElements().get(j).getData());
                                                // The collapse is posted 10 ms after the text is
                                                // set. setExpandable then waits for a layout pass,
                                                // so the line counts are measured on the new text.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setExpandable(getActivity(), moreView, 3, getActivity().getResources().getString(R.string.txt_expand), true);
                                                    }
                                                }, 10);
                                                moreTextView.setVisibility(View.VISIBLE);
                                                moreButton.setVisibility(View.VISIBLE);
                                                moreLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // Only row number 1 carries the poster image. Data of one
                                        // character or less hides it; otherwise Glide loads the
                                        // SDK content URL built from that data into metadataImage.
                                        if (content.getDataRows().get(i).getRowNumber() == 1 && content.getDataRows().get(i).getElements().get(j).getElementType().equalsIgnoreCase("image")) {
                                            if (content.getDataRows().get(i).getElements().get(j).getData() != null && content.getDataRows().get(i).getElements().get(j).getData().length() > 1) {

                                                com.bumptech.glide.Glide.with(getActivity()).load(OttSdk.getInstance().getConfigManager().getContentUrl(content.getDataRows().get(i).getElements().get(j).getData())).into(metadataImage);
                                                metadataImage.setVisibility(View.VISIBLE);
                                                imageLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                metadataImage.setVisibility(View.GONE);
                                                imageLayout.setVisibility(View.GONE);
                                            }
                                        }
                                        // Text elements of row 1 build the title and those of row
                                        // 2 the subtitle, each followed by a space; for example,
                                        // row 1 elements "Movie" and "HD" give "Movie HD ".
                                        if (content.getDataRows().get(i).getRowNumber() == 1 && content.getDataRows().get(i).getElements().get(j).getElementType().equalsIgnoreCase("text"))
                                            title += content.getDataRows().get(i).getElements().get(j).getData() + " ";
                                        if (content.getDataRows().get(i).getRowNumber() == 2 && content.getDataRows().get(i).getElements().get(j).getElementType().equalsIgnoreCase("text"))
                                            subTitle += content.getDataRows().get(i).getElements().get(j).getData() + " ";

                                        // A marker element with subtype duration supplies
                                        // durationTxt from any content row, and a later one
                                        // overrides an earlier one.
                                        if (content.getDataRows().get(i).getElements().get(j).getElementType().equalsIgnoreCase("marker") && content.getDataRows().get(i).getElements().get(j).getElementSubtype().equalsIgnoreCase("duration"))
                                            durationTxt = content.getDataRows().get(i).getElements().get(j).getData();
                                    }
                                }
                        }
                }

                // The check is for more than 1 because every piece adds a trailing space. With no
                // text elements the title stays empty and content.getTitle() remains; one empty
                // element gives " " and is skipped too.
                if (title.length() > 1) {
                    titleView.setText(title);
                }

                if (subTitle != null && subTitle.length() > 1) {

                    // With a duration, the subtitle gets an inline clock icon. For subtitle "Drama
                    // " the builder holds "Drama   " (8 chars), and the ImageSpan over index 7 to
                    // 8 replaces the last space with the clock. Two spaces and the duration
                    // follow.
                    if (durationTxt != null && durationTxt.length() > 0) {
                        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                        ssBuilder.append(subTitle).append("  ");
                        ssBuilder.setSpan(new ImageSpan(getActivity(), R.drawable.clock), ssBuilder.length() - 1, ssBuilder.length(), 0);
                        ssBuilder.append("  " + durationTxt);
                        subtitleView.setText(ssBuilder);
                        subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        subtitleView.setText(subTitle);
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                }
                // durationView is filled but set GONE, so the duration is visible only through the
                // subtitle span above.
                if (durationTxt != null && durationTxt.length() > 0) {
                    durationView.setText("  " + durationTxt);
                    durationView.setVisibility(View.GONE);
                }
                // Chooses the block under the metadata from buttonMode; mode 3 falls to the
                // default branch.
                switch (buttonMode) {
                    case 0:
                        subValidationLayout.setVisibility(View.VISIBLE);
                        subscribeButton.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        subLayoutTitle.setText(getActivity().getResources().getString(R.string.player_signin_message));
                        break;
                    case 1:
                        // The subscribe block appears only when the stream status reports no
                        // access with error code 402. Otherwise the whole block is hidden, even
                        // though a subscribe element was found.
                        if (contentData != null && contentData instanceof ContentPage && ((ContentPage) contentData).getStreamStatus() != null && ((ContentPage) contentData).getStreamStatus().getHasAccess() == false && ((ContentPage) contentData).getStreamStatus().getErrorCode() != null && ((ContentPage) contentData).getStreamStatus().getErrorCode() == 402) {
                            if (subscribeTxt.trim().length() > 0) {
                                subscribeButton.setText(subscribeTxt.trim());
                            }
                            subValidationLayout.setVisibility(View.VISIBLE);
                            subscribeButton.setVisibility(View.VISIBLE);
                            loginLayout.setVisibility(View.GONE);
                            subLayoutTitle.setText(getActivity().getResources().getString(R.string.player_subscribe_message));
                        } else {
                            subValidationLayout.setVisibility(View.GONE);
                            subscribeButton.setVisibility(View.GONE);
                            loginLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // Mode 2 shows the description block and hides the sign-in and subscribe
                        // blocks.
                        moreTextView.setVisibility(View.VISIBLE);
                        moreLayout.setVisibility(View.VISIBLE);
                        moreHeaderView.setVisibility(View.GONE);
                        subValidationLayout.setVisibility(View.GONE);
                        subscribeButton.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.GONE);
                        break;
                    default:
                        loginLayout.setVisibility(View.GONE);
                        subscribeButton.setVisibility(View.GONE);
                        subValidationLayout.setVisibility(View.GONE);
                        moreHeaderView.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Shows the share icon and builds shareText only when the page's share info allows sharing.
     * The text is the share description and a space, followed by site URL, "/" and page path when
     * the configured site URL is longer than one character. With no usable site URL it ends in the
     * bare trailing space.
     */
    private void updateShareInfo(ContentPage contentPage) {
        if (contentPage.getShareInfo() != null && contentPage.getShareInfo().getIsSharingAllowed()) {
            if (shareIcon != null)
                shareIcon.setVisibility(View.VISIBLE);
            String siteUrl = "";
            if (OttSdk.getInstance() != null && OttSdk.getInstance().getInitService().getConfigs() != null && OttSdk.getInstance().getInitService().getConfigs().getSiteURL() != null) {
                Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                siteUrl = configs.getSiteURL();
            }
            if (siteUrl != null) {
                shareText = contentPage.getShareInfo().getDescription() + " " + (siteUrl.length() > 1 ? (siteUrl + "/" + contentPage.getPageInfo().getPath()) : "");
            }
        } else {
            if (shareIcon != null)
                shareIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Starts a collapse or expand on textView. The current text is saved as the view's tag, which
     * the label's click handler restores before toggling. A one-shot ExpandTextLayoutListener then
     * waits for the next layout, so applyExpand can read line positions.
     */
    public void setExpandable(Context context, TextView textView, int lineNo, String readMoreTxt, boolean flag) {
        textView.setTag(textView.getText());

        ViewTreeObserver vto = textView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ExpandTextLayoutListener(MetaInfoFragment.this, textView, lineNo, readMoreTxt, flag));

    }

    // Cuts the text after the given line and appends a clickable expand/collapse label
    final void applyExpand(final TextView textView, int lineNo, String readMoreTxt, boolean flag) {
        // Text of three lines or fewer is left alone whatever lineNo is, so a short description
        // gets no label.
        if (textView.getLineCount() <= 3) {
            return;
        } else if (lineNo == 0) {
            int lineEndIndex = (textView.getLayout().getLineEnd(0)) - (readMoreTxt.length() + 1 + 6);
            int endIndex = (lineEndIndex > 0 && lineEndIndex <= textView.getText().length()) ? lineEndIndex : textView.getText().length();
            textView.setText(textView.getText().subSequence(0, endIndex) + "... " + readMoreTxt);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder str = makeExpandable(OTTApplication.appContext, Html.fromHtml(textView.getText().toString()), textView, lineNo, readMoreTxt, flag);
            textView.setText(str, TextView.BufferType.SPANNABLE);
        } else if (lineNo > 0 && textView.getLineCount() >= lineNo) {
            // The cut point is the end of line lineNo-1 minus the label length plus 7. For lineNo
            // 3, a third line ending at offset 120 and a 9-character label: 120 - 16 = 104, so the
            // first 104 chars, "...  " and the label are shown. A result of 0 or less, or one past
            // the text end, falls back to the whole text.
            int lineEndIndex = (textView.getLayout().getLineEnd(lineNo - 1)) - (readMoreTxt.length() + 1 + 6);
            int endIndex = (lineEndIndex > 0 && lineEndIndex <= textView.getText().length()) ? lineEndIndex : textView.getText().length();
            textView.setText(textView.getText().subSequence(0, endIndex) + "...  " + readMoreTxt);
            // LinkMovementMethod lets the clickable span on the label receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // The plain string is reparsed with Html.fromHtml and handed to makeExpandable, which
            // makes the label clickable.
            SpannableStringBuilder str = makeExpandable(OTTApplication.appContext, Html.fromHtml(textView.getText().toString()), textView, lineNo, readMoreTxt, flag);
            textView.setText(str, TextView.BufferType.SPANNABLE);
        } else {
            int lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);

            int endIndex = (lineEndIndex > 0 && lineEndIndex <= textView.getText().length()) ? lineEndIndex : textView.getText().length();
            textView.setText(textView.getText().subSequence(0, endIndex) + " " + readMoreTxt);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder str = makeExpandable(OTTApplication.appContext, Html.fromHtml(textView.getText().toString()), textView, lineEndIndex, readMoreTxt, flag);
            textView.setText(str, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * Wraps the label in a ReadMoreSpan when the text contains it. indexOf finds the first
     * occurrence, so if the label's words already appear earlier in the text, the span lands
     * there. flag selects what a tap does.
     */
    public SpannableStringBuilder makeExpandable(final Context context, Spanned text, final TextView textView, final int lineNo, String readMore, final boolean flag) {
        String str = text.toString();
        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (str.contains(readMore)) {
            ssb.setSpan(new AppUtils.ReadMoreSpan(false) {
                @Override
                public void onClick(View widget) {
                    // flag true means the text is collapsed. The tap restores the full text from
                    // the tag and reruns setExpandable with -1 and the collapse label, which
                    // appends that label after the full text. flag false restores the text and
                    // collapses it back to 3 lines with the expand label.
                    if (flag) {

                        // The tag text must be restored before setExpandable runs, because
                        // setExpandable saves the current text as the new tag; this order keeps
                        // the full text there rather than the truncated one. Reapplying the layout
                        // params requests a new layout, which fires the listener.
                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);

                        textView.invalidate();
                        setExpandable(context, textView, -1, context.getResources().getString(R.string.txt_collapse), false);
                    } else {
                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        setExpandable(context, textView, 3, context.getResources().getString(R.string.txt_expand), true);
                    }
                }
            }, str.indexOf(readMore), str.indexOf(readMore) + readMore.length(), 0);

        }
        return ssb;
    }

    /**
     * Sends a player screen event named by the pagePath argument, with an action attribute of
     * removed for 0 and added for any other value. A NullPointerException from the analytics call
     * is swallowed, so the toast after it in the favourite callback still shows.
     */
    private void sendAttributeAction(String pagePath, int actionType, ContentPage contentData) {
        try {
            HashMap<String, String> attributeMap = new HashMap<>();
            attributeMap.put(AnalyticsManager.actionsEvent, actionType == 0 ? AnalyticsManager.removedValue : AnalyticsManager.addedValue);
            Logger2.log("TAG", "#ATTRIBUTE_ACTIONS : " + actionType);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PLAYER, null, contentData, null, pagePath, AnalyticsManager.playerPageName, attributeMap);
        } catch (NullPointerException ex) {

        }
    }
}
