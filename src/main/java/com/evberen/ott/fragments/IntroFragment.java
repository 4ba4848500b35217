/*
 * Builds the landing screen shown before sign-in. onCreateView binds the views, makes sure the SDK
 * is initialised, loads the configured landing background and finds the intro page path in the
 * static page paths config. When a path is found, loadIntroPage fetches that content page; its
 * callback fills the title, subtitle and button labels, and also the background if no configured
 * image exists. The clickable flag, reset in onResume, lets the sign-in, sign-up and help taps act
 * once per resume. Sign-in starts LoadScreenActivity for a result, sign-up stacks UspPageFragment
 * over the intro, help opens a web view, and the footer link opens an external URL.
 */
package com.evberen.ott.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsTracker;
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
import com.evberen.ottsdk.model.user.Configs;

import java.util.HashMap;
import java.util.List;

public class IntroFragment extends Fragment implements View.OnClickListener {


    private Button signInButton, signUpButton;
    private TextView titleText, subTitleText, helpText, footerSignupText, supportText;
    private OttSdk sdk;
    private String staticPagePaths;
    private String introPagePath;
    private String backgroundImageUrl = "";


    /**
     * Overwritten in onActivityCreated from the intropage_count integer resource.
     */
    private int introCount = 1;//default value

    private FrameLayout backgroundFrame;
    private LinearLayout buttonLayout;

    /**
     * Cleared by the first guarded tap and set again in onResume, so repeated taps before the
     * screen is resumed again are ignored.
     */
    private boolean clickable = true;
    private ProgressBar progressBar;


    /**
     * Requests the intro page through the config manager's cached loader; the progress bar made
     * visible in onCreateView is hidden on both success and error.
     */
    private void loadIntroPage() {
        sdk.getConfigManager().loadContentPageCached(introPagePath, true, new ContentService.ContentCallback<ContentPage>() {
            @SuppressLint("ShowToast")
            @Override
            public void onSuccess(ContentPage contentPage) {

                progressBar.setVisibility(View.GONE);
                // Every page data entry is handled in order, so a later pane can overwrite text
                // set by an earlier one.
                int pageDataCounter = contentPage.getPageData().size();
                for (int i = 0; i < pageDataCounter; i++) {
                    PageData pageData = contentPage.getPageData().get(i);
                    contentPage.getPageInfo();
                    try {
                        // A pane's background image is used only when the config gave no landing
                        // image. With several panes, each starts its own load and the background
                        // ends up as whichever finishes last.
                        if ((backgroundImageUrl == null || backgroundImageUrl.trim().length() == 0) && getActivity() != null) {
                            Glide.with(getActivity())
                                    .asBitmap()
                                    .load(OttSdk.getInstance().getConfigManager().getContentUrl(pageData.getContent().getBackgroundImage()))
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                            // The bitmap can arrive after the fragment is
                                            // detached, when getActivity() is null, and the result
                                            // is then dropped.
                                            if (getActivity() == null) return;
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), resource);
                                            backgroundFrame.setBackground(bitmapDrawable);
                                        }
                                    });
                        }
                    } catch (IllegalArgumentException e) {

                    }
                    // Only panes of type "content" supply text and buttons; getPaneType must not
                    // return null here.
                    if (pageData.getPaneType().equalsIgnoreCase("content")) {
                        List<Content.DataRow> dataRows = pageData.getContent().getDataRows();
                        int dataRowCount = dataRows.size();
                        for (int j = 0; j < dataRowCount; j++) {
                            List<Content.Elements> elements = dataRows.get(j).getElements();
                            for (int k = 0; k < elements.size(); k++) {
                                Content.Elements elementData = elements.get(k);
                                // Text elements are placed by row number: row 2 sets the title,
                                // row 3 the subtitle, and text in other rows is ignored.
                                if (dataRows.get(j).getRowNumber() == 2 && elementData.getElementType().equalsIgnoreCase("text")) {
                                    titleText.setText(elementData.getData());
                                    titleText.setVisibility(View.VISIBLE);
                                } else if (dataRows.get(j).getRowNumber() == 3 && elementData.getElementType().equalsIgnoreCase("text")) {
                                    // A backslash followed by the letter n in the data becomes a
                                    // real line break, so Watch\nanywhere written that way shows
                                    // on two lines.
                                    if(elementData.getData()!=null && elementData.getData().trim().length()>0 &&
                                            elementData.getData().contains("\\n")){
                                        subTitleText.setText(elementData.getData().replace("\\n","\n"));

                                    }else {
                                        subTitleText.setText(elementData.getData());
                                    }
                                }

                                // Button elements are checked separately from the row rules.
                                // Subtype "signin" labels and shows the sign-in button; any other
                                // subtype sets the sign-up button's label and hides it.
                                if (elementData.getElementType().equalsIgnoreCase("button")) {
                                    if (elementData.getElementSubtype().equalsIgnoreCase("signin")) {
                                        signInButton.setText(elementData.getData());
                                        signInButton.setVisibility(View.VISIBLE);
                                    } else {
                                        signUpButton.setText(elementData.getData());
                                        signUpButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                // On failure, the title, subtitle and buttons keep their layout defaults.
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button layout is made visible here only when the resource count is 1; otherwise its
        // visibility comes from the layout.
        introCount = getActivity().getResources().getInteger(R.integer.intropage_count);
        if (introCount == 1) {
            buttonLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {

        // Read for every click but used only by the footer link.
        Configs configs = OttSdk.getInstance().getInitService().getConfigs();
        switch (v.getId()) {
            case R.id.intro_signin:
                if (clickable) {
                    clickable = false;
                    trackIntroEvent(AnalyticsTracker.INTRO_SIGNIN);

                    Intent i = new Intent(getActivity(), LoadScreenActivity.class);
                    i.putExtra(BundleKeys.screenType, ScreenType.SIGNIN);
                    i.putExtra(BundleKeys.navFrom, BundleKeys.fromIntro);
                    i.putExtra(BundleKeys.fromIntro, true);
                    i.putExtra(BundleKeys.navFromPath, AnalyticsTracker.INTRO_SIGNIN);
                    // Started from the activity, so the result goes to the host activity's
                    // onActivityResult with request code 2.
                    getActivity().startActivityForResult(i, 2);
                }
                break;
            case R.id.intro_signup:
                // show the USP page on top of the intro
                if (clickable) {
                    clickable = false;
                    // commitAllowingStateLoss lets the transaction run even after state was saved,
                    // at the cost of losing it if that state is restored.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.into_frame, new UspPageFragment()).addToBackStack("USPFragment").commitAllowingStateLoss();
                }

                break;

            case R.id.help: {
                if (clickable) {
                    clickable = false;

                    // clickable is cleared even when the help URL is blank and nothing opens, so
                    // further guarded taps wait for the next onResume.
                    if (AppConfig.helpPageUrl.trim().length() > 0) {
                        FragmentNavigator.openWebViewWithTitle(getActivity(),
                                BundleKeys.navHelp,
                                AppConfig.helpPageUrl,
                                getResources().getString(R.string.help_center),
                                BundleKeys.fromIntro);
                    }
                }
                break;
            }
            case R.id.footerActionsignupButton: {

                // The footer link is not guarded by clickable; with no configured URL the tap does
                // nothing.
                String androidSignupRedirectionUrl = configs.getAndroidSignupRedirectionUrl();
                if (androidSignupRedirectionUrl != null) {
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidSignupRedirectionUrl));
                    // When resolveActivity finds no handler, the start is still attempted, and any
                    // failure shows a short toast instead of crashing.
                    if (launchIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(launchIntent);
                    } else {
                        try {
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast toast = Toast.makeText(getActivity(), "No application can handle the link", Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception ex) {
                            Toast toast = Toast.makeText(getActivity(), "No application can handle the link", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root of intro_fragment are not
        // applied.
        View view = inflater.inflate(R.layout.intro_fragment, null);
        backgroundFrame = (FrameLayout) view.findViewById(R.id.intro_frame_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        titleText = (TextView) view.findViewById(R.id.intro_title);
        subTitleText = (TextView) view.findViewById(R.id.intro_sub_title);
        helpText = (TextView) view.findViewById(R.id.help);
        signInButton = (Button) view.findViewById(R.id.intro_signin);
        signUpButton = (Button) view.findViewById(R.id.intro_signup);
        footerSignupText = (TextView) view.findViewById(R.id.footerActionsignupButton);
        supportText = (TextView) view.findViewById(R.id.actionSupportText);

        // Html.fromHtml renders the footer text underlined, like a link.
        footerSignupText.setText(Html.fromHtml("<p><u>New to Frndly TV? Create Account</u></p>"));

        supportText.setVisibility(View.GONE);
        
        // Initialises the SDK as a mobile device when no instance exists yet, since the config
        // reads below need it.
        sdk = OttSdk.getInstance();
        clickable = true;
        if (sdk == null) {
            sdk = OttSdk.init(getActivity(), Device.MOBILE);
        }


        staticPagePaths = sdk.getInitService().getConfigs().getStaticPagePaths();
        // A non-blank configured landing image is loaded at once and also stops loadIntroPage from
        // loading pane backgrounds.
        backgroundImageUrl = sdk.getInitService().getConfigs().getLandingPageImageMobileUrl();
        if (backgroundImageUrl != null && backgroundImageUrl.trim().length() > 0) {
            try {
                // Glide.with needs a live activity; the isAdded check and the
                // IllegalArgumentException catch keep a failed start from crashing the screen.
                if (isAdded() && getActivity() != null && getActivity().getResources() != null) {
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(backgroundImageUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                    if (getActivity() == null) return;
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), resource);
                                    backgroundFrame.setBackground(bitmapDrawable);
                                }
                            });
                }
            }
            catch (IllegalArgumentException e) {

            }

        }


        // Expected as comma-separated name:path pairs; for example, "about:/a,intro:/pages/intro"
        // gives introPagePath "/pages/intro". Only the first intro entry counts, and only the text
        // between the first and second colon is kept.
        if (staticPagePaths != null && staticPagePaths.trim().length() > 0) {
            // The intro path is looked up only when the list holds a "name:path" entry; a single
            // entry is searched too.
            if (staticPagePaths.contains(":")) {
                String[] pagePathsCollection = staticPagePaths.split(",");
                for (int i = 0; i < pagePathsCollection.length; i++) {
                    if (pagePathsCollection[i].contains(":")) {
                        String[] pagePath = pagePathsCollection[i].split(":");
                        if (pagePath[0].equalsIgnoreCase("intro")) {
                            introPagePath = pagePath[1];
                            break;
                        }

                    }
                }
                if (introPagePath != null && introPagePath.trim().length() > 0) {
                    loadIntroPage();
                }
            }
        }
        // Without an intro path nothing will load, so the spinner is hidden here; otherwise the
        // callback in loadIntroPage hides it.
        if (introPagePath == null || introPagePath.trim().length() == 0) {
            progressBar.setVisibility(View.GONE);
        }
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
        footerSignupText.setOnClickListener(this);
        return view;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();


    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the guarded buttons each time the fragment returns to the foreground.
        clickable = true;
    }


    /**
     * Attaches the current time in milliseconds and the session's country code. A missing SDK
     * instance or location info throws NullPointerException, which drops the event silently.
     */
    private void trackIntroEvent(String event) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AnalyticsTracker.TIME_STAMP, System.currentTimeMillis() + "");
            params.put(AnalyticsTracker.COUNTRY, OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
            AnalyticsTracker.getInstance().trackEventWithAttributes(event, params);
        } catch (NullPointerException e) {
        }

    }
}
