/*
 * Shows a web page inside the app, either an info page picked by a navigation tag or a url passed
 * in the intent (most often a payment page), and reports the outcome to the caller through
 * activity result codes. onCreate reads the intent extras (url, order id, gateway, cancel marker,
 * nav origin), builds the bottom tab row from the SDK menus, sets up the WebView and loads the
 * url. SubscriptionWebViewClient inspects each redirect: gateway return urls give result 99 with
 * status extras, urls under AppConfig.siteUrl give 130, tel: and mailto: open outside apps, and a
 * status page or load error goes through onBackPressed. onBackPressed picks the final result from
 * resultFlow and redirectStatus, which the client updates as pages load. Picking any tab or menu
 * item stores a code in MainActivity.pendingMenu and finishes.
 */
package com.evberen.ott;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;

import com.frndlytv.R;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.evberen.ott.activity.LocaleActivity;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the given url on a WebView
 * Handles the CANCEL/SUCCESS events during the payment flows
 */
public class WebViewActivity extends LocaleActivity {

    private static final String logTag = WebViewActivity.class.getName();

    /**
     * Page to load, taken from the webUrl extra or else from resolveUrl(); if it is still null,
     * onCreate shows a toast and finishes with result -2.
     */
    String url;
    /**
     * Set from the cancelUrl extra only in the gateway flow; shouldOverrideUrlLoading treats it as
     * a match only when it is longer than 10 characters, so the empty default never matches.
     */
    String failureMarker = "";
    /**
     * Order id from the intent, or "" when absent; onBackPressed writes it back as the orderId
     * extra for flows outside the gateway.
     */
    String resultData;
    /**
     * Static, so the value read from the "load_fragment" extra in onCreate is shared by every
     * instance; resolveUrl switches on it.
     */
    private static String loadFragment;
    /**
     * Gateway extra, or "" when absent; compared case-insensitively with BundleKeys.paypal to
     * enable the payment redirect checks.
     */
    String flowType;
    /**
     * Starts at "-1" and may be seeded from the start url's redirectstatus query parameter; it
     * becomes "final" on a status page and "0" on a load error when still "-1". onBackPressed maps
     * "final" and "-1" to RESULT_OK and any other value to -2.
     */
    String redirectStatus = "-1";

    WebView webView;
    ProgressDialog progressDialog;

    public BottomBar bottomBar;
    public TabLayout tabLayout;
    public List<Menu> menus;
    private Typeface tabTypeface;
    /**
     * Static, so once one instance applies the locale and clears it, later instances in the same
     * process skip the locale call.
     */
    static boolean initPending = true;
    String languageCode = "pot";
    /**
     * The first selection event to reach either tab listener is ignored and clears this flag; both
     * listeners share it, so only one event in total is skipped.
     */
    private boolean skipSelectionEvent = true;

    // Controls the overall result of the Web view flow
    private String resultFlow = "";

    /**
     * resolve the url depending on the incoming nav tag
     */
    private String resolveUrl() {
        // Configs may be null, so every case checks it before reading a url and falls back when
        // the config or its url is missing.
        Configs configs = OttSdk.getInstance().getInitService().getConfigs();

        // Each known tag sets the action-bar title and returns the matching page url; the fallback
        // is a fixed address for the about and contact pages, and "" for the others.
        switch (loadFragment) {

            case "nav_aboutus":
                getSupportActionBar().setTitle(getString(R.string.about_us));
                return (configs != null && configs.getAboutUsPageUrl() != null ? configs.getAboutUsPageUrl() : "\n" +
                        "https://www.streaming.example/about.html");

            // Both contact tags share one title and url.
            case "nav_contact_us":
            case "nav_from_hamburger_contactus":
                getSupportActionBar().setTitle(getString(R.string.contact_us));
                return (configs != null && configs.getContactUsPageUrl() != null ? configs.getContactUsPageUrl() :
                        "https://www.streaming.example/contact.html");

            // This tag and "nav_from_hamburger_terms" return the same terms url but set different
            // titles.
            case "nav_privacy_terms":
                getSupportActionBar().setTitle(getString(R.string.privacyandterms));
                // Returns "" rather than null when unset, so onCreate goes on to load it instead
                // of showing the no-url toast.
                return (configs != null && configs.getTermsConditionsPageUrl() != null ? configs.getTermsConditionsPageUrl() : "");

            case "nav_from_hamburger_privacy":
                getSupportActionBar().setTitle(getString(R.string.privacypolicy));
                Logger2.log("Privacy Policy : ", configs != null ? configs.getPrivacyPolicyPageUrl() : null);
                return (configs != null && configs.getPrivacyPolicyPageUrl() != null ? configs.getPrivacyPolicyPageUrl() : "");

            case "nav_from_hamburger_faq":
                getSupportActionBar().setTitle(getString(R.string.faqs));
                return (configs != null && configs.getFaqPageUrl() != null ? configs.getFaqPageUrl() : "");

            case "nav_from_hamburger_terms":
                getSupportActionBar().setTitle(getString(R.string.terms));
                return (configs != null && configs.getTermsConditionsPageUrl() != null ? configs.getTermsConditionsPageUrl() : "");

            case "nav_help":
                getSupportActionBar().setTitle(getString(R.string.help));
                return (configs != null && configs.getHelpPageUrl() != null ? configs.getHelpPageUrl() : "");

            // The two store tags return fixed addresses and set their titles from literal text,
            // not string resources.
            case "nav_roku_store":
                getSupportActionBar().setTitle("Roku");
                return "https://my.roku.com/account/add?channel=YOUR_ROKU_CHANNEL_ID";

            case "nav_amazon_store":
                getSupportActionBar().setTitle("Amazon");
                return "https://www.amazon.com/Streaming-App/dp/YOUR_AMAZON_ASIN/ref=sr_1_1?keywords=StreamingApp&qid=1564137654&s=gateway&sr=8-1";

            // onCreate calls resolveUrl only when the webUrl extra is null, so in that path this
            // branch returns null and onCreate ends with the no_url toast and result -2.
            default:
                if(getIntent().getExtras().getString(BundleKeys.webUrl) != null) {
                    return getIntent().getExtras().getString(BundleKeys.webUrl);
                }
                return null;
        }

    }

    /**
     * dismiss the progress which is triggered on the loading begining
     */
    private void dismissProgress() {

        // Page callbacks can arrive after finish(); returning early keeps them from touching the
        // dialog of a closing activity.
        if(isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A loading indicator to track the page status
     */
    private void showProgress() {
        if(isFinishing()) {
            return;
        }

        // Created once and reused for every page load of this activity.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getString(R.string.please_wait));
        }
        // Redirect chains start several pages in a row, and this check keeps the dialog from being
        // shown again while it is up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Custom WebView Client to handle the Events of Redirects
     */
    private class SubscriptionWebViewClient extends WebViewClient {
        /**
         * The context argument is ignored; the client works through the enclosing activity's
         * fields and methods.
         */
        public SubscriptionWebViewClient(Context context) {
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the dialog and each page finish dismisses it, so it stays up
            // while a redirect chain is in progress.
            showProgress();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only logs here; the default implementation passes main-frame errors to the
            // four-argument overload below, which is the one that updates redirectStatus and
            // leaves the page.
            super.onReceivedError(view, request, error);
            Logger2.error(logTag, "onReceivedError" + error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error status codes are only logged and do not end the flow.
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.error(logTag, "onReceivedHttpError" + errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Starts with a generic message, replaces it for four known primary errors and then
            // appends a suffix; for SSL_EXPIRED the text is "The certificate has expired. The page
            // cannot be loaded.". Both buttons call handler.cancel(), so the load stops whichever
            // one is pressed.
            Logger2.error(logTag, "onReceivedSslError" + error);
            final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            AlertDialog alertDialog = builder.create();
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
            }
            message += " The page cannot be loaded.";

            alertDialog.setTitle("SSL Certificate Error");
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            alertDialog.show();

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Logs each request and then leaves loading to the default behaviour unchanged.
            Logger2.error(logTag, "shouldInterceptRequest : url " + request);
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.error(logTag, "should override url loading  : url ");
            Logger2.error(logTag, url);
            if(url == null) return false;
            Uri myBookUri = Uri.parse(url);

            // check for the cancellation or redirection
            if (flowType != null && flowType.equalsIgnoreCase(BundleKeys.paypal)) {

                // For a return url such as "...?paymentId=A&PayerID=B&token=C", the extras become
                // A, B and C with status VERIFIED, and the activity finishes with result 99.
                if (myBookUri.getQueryParameter("paymentId") != null) {
                    getIntent().putExtra(BundleKeys.paymentIdKey, myBookUri.getQueryParameter("paymentId"));
                    getIntent().putExtra(BundleKeys.payerId, myBookUri.getQueryParameter("PayerID"));
                    getIntent().putExtra(BundleKeys.token, myBookUri.getQueryParameter("token"));
                    getIntent().putExtra(BundleKeys.status, "VERIFIED");
                    setResult(99, getIntent());
                    finish();
                    return true;
                } else if (myBookUri.getQueryParameter("token") != null) {
                    getIntent().putExtra(BundleKeys.paymentIdKey, myBookUri.getQueryParameter("token"));
                    getIntent().putExtra(BundleKeys.token, myBookUri.getQueryParameter("token"));
                    getIntent().putExtra(BundleKeys.status, "VERIFIED");
                    setResult(99, getIntent());
                    finish();
                    return true;
                } else if (failureMarker != null && failureMarker.length() > 10 && url.contains(failureMarker)) {
                    getIntent().putExtra(BundleKeys.status, "FAILED");
                    setResult(99, getIntent());
                    finish();
                    return true;
                }
            }
            // Whitespace is trimmed before the prefix check; a url under the app's own site closes
            // the page with 130, the same code onBackPressed uses for the cancel flow.
            if (url != null && url.trim().startsWith(AppConfig.siteUrl)) {

                setResult(130, getIntent());
                finish();
                return true;
            } else if (url != null && url.startsWith("tel:")) {
                // Opens the dialer; if no app can handle it, returning false lets the WebView try
                // the url itself.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, myBookUri);
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            } else if (url != null && url.startsWith("mailto:")) {
                // Opens a mail app the same way, with the same fallback to the WebView when none
                // is found.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, myBookUri);
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            } else if(url != null && url.contains("/status.html")) {
                redirectStatus = "final";
                onBackPressed();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.error(logTag, "onReceived Error : code  " + errorCode + " description : " + description);
            Logger2.error(logTag, "onReceived Error : failedurl : " + failingUrl);

            if(redirectStatus.equalsIgnoreCase("-1")) {
                redirectStatus = "0";
            }

            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Several callbacks can lead here, for example a status page and then an error; the guard
        // makes sure only the first one sets a result and finishes.
        if(isFinishing()) {
            return;
        }
        dismissProgress();

        // In the gateway flow no result is set here, so the caller gets the 99 set during redirect
        // handling, or RESULT_CANCELED if none was set.
        if (flowType != null && flowType.equalsIgnoreCase(BundleKeys.paypal)) {
            finish();
            super.onBackPressed();
            return;
        }

        // Echoes the incoming order id (or "") back to the caller with every result below.
        getIntent().putExtra(BundleKeys.orderId, resultData);

        // The cancel-flow origin takes precedence over any redirect status and always returns 130.
        if(resultFlow != null && resultFlow.equalsIgnoreCase(BundleKeys.cancelFlow)) {
            setResult(130, getIntent());
        } else if(redirectStatus.equalsIgnoreCase("final") || redirectStatus.equalsIgnoreCase("-1")) {
            setResult(RESULT_OK, getIntent());
        } else {
            setResult(-2, getIntent());
        }
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        // Reset on each creation so that the first tab selection event of this instance is
        // ignored.
        skipSelectionEvent = true;
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.home_bg_color));

        tabLayout = findViewById(R.id.bottom_tabs);

        OttSdk ottSdk = OttSdk.getInstance();
        PreferenceStore preferenceStore = null;
        ApiService apiService = null;

        // The SDK instance and its stores are null-checked, so missing services simply leave the
        // tab row in its layout default.
        if (ottSdk != null) {
            preferenceStore = ottSdk.getSessionStore();
        }

        if (ottSdk != null) {
            apiService = ottSdk.getInitService();
        }

        // A signed-out user gets no tab row; otherwise the tabs are built from the init service
        // menus when they are present.
        if (preferenceStore != null && preferenceStore.getUser() == null) {
            tabLayout.setVisibility(View.GONE);
        } else if (apiService != null && apiService.getMenus() != null)
        {
            populateTabs(apiService.getMenus());
            tabLayout.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the "pot" and "eng" codes are matched; the matching application locale is applied
        // at most once per process because initPending is static.
        if (preferenceStore != null && preferenceStore.getDefaultLocale() != null) {
            if(preferenceStore.getDefaultLocale().equalsIgnoreCase("pot")){
                languageCode = "pot";
                if(initPending) {
                    OTTApplication ottApplication = (OTTApplication) getApplication();
                    OTTApplication.setPortugueseLocale(this);
                    initPending = false;
                }
            } else if (preferenceStore.getDefaultLocale().equalsIgnoreCase("eng")){
                languageCode = "eng";
                if(initPending) {
                    OTTApplication ottApplication = (OTTApplication) getApplication();
                    OTTApplication.setEnglishLocale(this);
                    initPending = false;
                }
            }
        }
        // The nav origin is compared with BundleKeys.cancelFlow in onBackPressed to force result
        // 130.
        resultFlow = getIntent().getExtras().getString(BundleKeys.navFrom);

        // populateTabs leaves out settings codes, so with tabs built here both lookups return -1
        // and the else branch runs.
        int itemIndex = findTabIndex("settings");

        if(itemIndex <= -1) {
            itemIndex = findTabIndex("settings__2");
        }

        if(itemIndex > -1) {
            TabLayout.Tab currentTab =  tabLayout.getTabAt(itemIndex);
            tabLayout.selectTab(currentTab);
            ((ImageView)currentTab.getCustomView().findViewById(R.id.tab_icon)).setColorFilter(getResources().getColor(R.color.rm_theme_color));
            ((TextView)currentTab.getCustomView().findViewById(R.id.tabContent)).setTextColor(getResources().getColor(R.color.rm_theme_color));
        } else {
            // Tab 0 is selected but drawn in the inactive colour, so no tab looks highlighted;
            // getTabAt returns null when there are no tabs, which the check below handles.
            TabLayout.Tab currentTab =  tabLayout.getTabAt(0);
            if(currentTab != null) {
                tabLayout.selectTab(currentTab);
                ((ImageView) currentTab.getCustomView().findViewById(R.id.tab_icon)).setColorFilter(getResources().getColor(R.color.bottombar_tab_inactive_text_color));
                ((TextView) currentTab.getCustomView().findViewById(R.id.tabContent)).setTextColor(getResources().getColor(R.color.bottombar_tab_inactive_text_color));
            }
        }

        // The listeners are attached only after the selection above, so that selection does not
        // reach tabSelectedListener and finish the activity.
        bottomBar.setOnTabSelectListener(bottomBarTabListener);
        bottomBar.setOnTabReselectListener(bottomBarReselectListener);

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // loadFragment must be set before resolveUrl runs, because resolveUrl switches on it.
        loadFragment = (String) getIntent().getSerializableExtra("load_fragment");
        if(getIntent().getExtras().getString(BundleKeys.webUrl) != null) {
            url = getIntent().getExtras().getString(BundleKeys.webUrl);
            if (getIntent().getExtras().getString(BundleKeys.screenTitle) != null) {
                getSupportActionBar().setTitle(getIntent().getExtras().getString(BundleKeys.screenTitle));
            } else {
                // Banner-origin pages get an empty title; other passed-in urls without a screen
                // title show the payment title.
                getSupportActionBar().setTitle(("nav_from_banner".equalsIgnoreCase(loadFragment) ? "" : getString(R.string.payment)));
            }
        } else
            url = resolveUrl();
        if(getIntent().getExtras().getString(BundleKeys.orderId) != null) {
            resultData = getIntent().getExtras().getString(BundleKeys.orderId);
        } else {
            resultData = "";
        }
        if(getIntent().getExtras().getString(BundleKeys.gateway) != null) {
            flowType =  getIntent().getExtras().getString(BundleKeys.gateway);
        } else {
            flowType = "";
        }

        // No url means nothing to show: a toast, result -2 and finish, and the return skips the
        // WebView setup.
        if (url == null) {
            Toast.makeText(this, R.string.no_url, Toast.LENGTH_LONG).show();
            setResult(-2);
            finish();
            return;
        }

        // The cancel marker is read only for the gateway flow; in other flows it keeps its ""
        // default.
        if (flowType.equalsIgnoreCase(BundleKeys.paypal)) {
            if(getIntent().getExtras().getString(BundleKeys.cancelUrl) != null) {
                failureMarker =  getIntent().getExtras().getString(BundleKeys.cancelUrl);
            } else
                failureMarker = "";
        }
        Logger2.error("WebViewActivity", "url : " + url);

        // The start url can carry its own status; for example "...?redirectstatus=final" makes
        // onBackPressed return RESULT_OK even after a later load error.
        if(Uri.parse(url).getQueryParameter("redirectstatus") != null) {
            redirectStatus = Uri.parse(url).getQueryParameter("redirectstatus");
        }

        webView = (WebView) findViewById(R.id.subscriptionWebView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on so the loaded pages can run their scripts and
        // keep local storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
        webView.setWebViewClient(new SubscriptionWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(WebViewActivity.this).setTitle(R.string.alert)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }
                        )
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem menuItem = menu.findItem(R.id.search);
        menuItem.setVisible(false);
        MenuItem menuSettings = menu.findItem(R.id.settings);
        // Tints the settings icon white, since the default icon colour is not used on this action
        // bar.
        menuSettings.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        menuSettings.setVisible(false);

        // menus is filled only by populateTabs, so when the tabs were not built the settings item
        // stays hidden and the search item keeps its title from the menu XML.
        if(menus != null && menus.size() > 0){
            int totalMenuItems = menus.size();
            for(int i = 0; i < totalMenuItems; i++){

                if(menus.get(i).getCode().equalsIgnoreCase("search") || menus.get(i).getCode().equalsIgnoreCase("search__2")){
                    menuItem.setTitle(menus.get(i).getCode());
                } else if(menus.get(i).getCode().equalsIgnoreCase("settings") || menus.get(i).getCode().equalsIgnoreCase("settings__2")){
                    menuSettings.setVisible(true);
                    menuSettings.setTitle(menus.get(i).getCode());
                }
            }
        }
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Action on click
                MainActivity.pendingMenu = item.getTitle().toString();
                finish();
                return true;
            }
        });


        menuSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Action on click
                MainActivity.pendingMenu = item.getTitle().toString();
                finish();
                return true;
            }
        });

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        MenuItem mediaRouteMenuItemCast = menu.findItem(R.id.media_route_menu_item_cast);

        mediaRouteMenuItem.setVisible(false);
        mediaRouteMenuItemCast.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (webView != null) {
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab tags are the menu codes set in populateTabs; selecting a tab highlights it, stores its
     * code for MainActivity and finishes. Reselecting does the same without the highlight.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if(skipSelectionEvent){
                skipSelectionEvent = false;
                return;
            }
            ImageView imageView = tab.getCustomView().findViewById(R.id.tab_icon);
            imageView.setColorFilter(getResources().getColor(R.color.rm_theme_color));
            TextView textView = tab.getCustomView().findViewById(R.id.tabContent);
            textView.setTextColor(getResources().getColor(R.color.rm_theme_color));

            MainActivity.pendingMenu = tab.getTag().toString();
            finish();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            MainActivity.pendingMenu = tab.getTag().toString();
            finish();
        }
    };

    /**
     * Maps four known bottom-bar ids to menu codes; any other id leaves pendingMenu unchanged, but
     * the activity still finishes.
     */
    private OnTabSelectListener bottomBarTabListener = new OnTabSelectListener() {
        @Override
        public void onTabSelected(@IdRes int tabId) {
            if(skipSelectionEvent){
                skipSelectionEvent = false;
                return;
            }
            switch (tabId) {
                case R.id.nav_ondemand:
                    MainActivity.pendingMenu = "on_demand";
                    break;
                case R.id.nav_my_recordings:
                    MainActivity.pendingMenu = "my_recordings";
                    break;
                case R.id.nav_guide:
                    MainActivity.pendingMenu = "guide";
                    break;
                case R.id.nav_settings:
                    MainActivity.pendingMenu = "settings";
                    break;
            }
            finish();
        }
    };
    private OnTabReselectListener bottomBarReselectListener = new OnTabReselectListener() {
        @Override
        public void onTabReSelected(@IdRes int tabId) {
            // Reselection is not filtered by skipSelectionEvent, so every reselect stores a code
            // and finishes.
            switch (tabId) {
                case R.id.nav_ondemand:
                    MainActivity.pendingMenu = "on_demand";
                    break;
                case R.id.nav_my_recordings:
                    MainActivity.pendingMenu = "my_recordings";
                    break;
                case R.id.nav_guide:
                    MainActivity.pendingMenu = "guide";
                    break;
                case R.id.nav_settings:
                    MainActivity.pendingMenu = "settings";
                    break;
            }
            finish();
        }
    };

    /**
     * Case-insensitive search over tab tags that returns the first match, or -1 when there is no
     * match or no tab layout. It relies on every tab having a tag, which populateTabs always sets.
     */
    public int findTabIndex(String tab){
        if(tabLayout != null) {
            int count = tabLayout.getTabCount();
            for (int counter = 0; counter < count; counter++) {
                if (tab.equalsIgnoreCase(tabLayout.getTabAt(counter).getTag().toString())) {
                    return counter;
                }
            }
        }
        return -1;
    }

    /**
     * Copies the given entries into menus after clearing it, then rebuilds every tab. Search and
     * settings entries stay in menus for the options menu but get no tab. For example, six entries
     * that include search and settings give four tabs, so the mode is fixed and fills the width.
     */
    public void populateTabs(List<Menu> menuList){

        if(menus != null) {
            menus.clear();
        }

        if(tabLayout != null) {
            tabLayout.removeAllTabs();
        }

        if(menus == null) {
            menus = new ArrayList<>();
        }

        menus.addAll(menuList);

        int size = menuList.size();

        for (int count = 0; count < size; count++) {
            // Each tab gets its own inflated view with no parent; the TabLayout attaches it
            // through setCustomView.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            TextView mTabText = linearLayout.findViewById(R.id.tabContent);
            ImageView mTabIcon = linearLayout.findViewById(R.id.tab_icon);

            mTabText.setText(menuList.get(count).getDisplayText());
            mTabText.setTypeface(tabTypeface, Typeface.BOLD);

            String code = menuList.get(count).getCode();
            // The icon is chosen by code, and the "__2" variants share their base code's icon; any
            // code not listed gets the home icon, except search and settings, which are never
            // added.
            switch (code){
                case "on_demand":
                    mTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ondemand));
                    break;
                case "guide":
                case "guide__2":
                    mTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_img));
                    break;
                case "my_recordings":
                case "my_recordings__2":
                    mTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_recordings));
                    break;
                case "tv_series":
                case "tv_series__2":
                    mTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_guide));
                    break;
                case "movies":
                case "movies__2":
                    mTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.movie_img));
                    break;
                default:
                    if(!(code.equalsIgnoreCase("search") || code.equalsIgnoreCase("search__2") || code.equalsIgnoreCase("settings") || code.equalsIgnoreCase("settings__2"))) {
                        mTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
                    }
                    break;
            }

            // search and settings are not shown as tabs
            if(!(code.equalsIgnoreCase("search") || code.equalsIgnoreCase("search__2") || code.equalsIgnoreCase("settings") || code.equalsIgnoreCase("settings__2"))) {
                mTabIcon.setColorFilter(getResources().getColor(R.color.bottombar_tab_inactive_text_color));
                tabLayout.addTab(tabLayout.newTab().setTag(code).setCustomView(linearLayout));
            }
        }

        // More than four tabs switch to scrollable mode so they are not squeezed; four or fewer
        // stay fixed and spread across the full width.
        if (tabLayout.getTabCount() > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }
}
