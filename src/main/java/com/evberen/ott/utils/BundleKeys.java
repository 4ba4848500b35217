/*
 * Holds the string keys and values that screens agree on when they put and read extras. A sender
 * and a receiver must use constants with the same string, not the same name. Many constants are
 * aliases: assigning one constant to another gives them the identical string. A value written
 * under either alias is read by both, and two aliases of one key in the same bundle overwrite each
 * other. The int constants are list layout modes, and one mutable static int carries a measured
 * count between classes.
 */
package com.evberen.ott.utils;

/**
 * Keys of the bundles and intent extras passed between screens, the navigation-source values
 * stored under navFrom, payment gateway codes and list view types.
 *
 * <p>Some upper-case keys are other names of a lower-case key, because one screen writes a bundle
 * under one name and the next reads it under the other: for example the plan screen writes
 * ARG_PACKAGE_ID and the gateway and card screens read purchaseIds and PACKAGE_IDS.
 */
public class BundleKeys {

    // ---- Navigation ----
    public static final String navFrom = "navFrom";
    /**
     * navFromPath is its own key, separate from navFrom; ANALYTICS_SOURCE below is an alias of it.
     */
    public static final String navFromPath = "navFromPath";
    /**
     * Distinct from SCREEN_TYPE, which is "screenTypeValue", so a screen type written under one
     * name is not found under the other.
     */
    public static final String screenType = "screenType";
    /** A screen type as its string value (ScreenType.getValue()). */
    public static final String SCREEN_TYPE = "screenTypeValue";
    /** Not "listType": LoadScreenActivity reads that literal key as the list-mode flag. */
    public static final String listType = "listTypeValue";
    /**
     * LIST_KEY, SOURCE_SCREEN and ARG_SOURCE are all the string "navFrom", so putting any two of
     * them in one bundle keeps only the last value.
     */
    public static final String LIST_KEY = navFrom;
    public static final String SOURCE_SCREEN = navFrom;
    public static final String ARG_SOURCE = navFrom;
    public static final String dialogType = "dialogType";
    public static final String menuItemCode = "menuItemCode";
    public static final String menuItemPosition = "menuItemPosition";
    public static final String mainMenuTargetPath = "mainMenuTargetPath";
    public static final String fromDetails = "fromDetails";
    public static final String fromSignup = "fromSignup";
    public static final String isTransactionalPack = "isTransactionalPack";
    public static final String IS_PAYMENT_FLOW = "isPaymentFlow";
    public static final String FLOW_PREFIX = "flowPrefix";
    public static final String PAYMENT_FULL_URL = "paymentFullUrl";

    // ---- Pages and sections ----
    public static final String pagePath = "pagePath";
    /**
     * PAGE_PATH and PATH both resolve to "pagePath"; every upper-case constant below that is
     * assigned a lower-case one shares its key in the same way.
     */
    public static final String PAGE_PATH = pagePath;
    public static final String PATH = pagePath;
    public static final String pageType = "pageType";
    public static final String PAGE_TYPE = pageType;
    public static final String targetPage = "targetPage";
    /**
     * PAGE_URL is the targetPage key, not targetPath, so a URL put under PAGE_URL is read back by
     * getString(targetPage).
     */
    public static final String PAGE_URL = targetPage;
    public static final String targetPath = "targetPath";
    public static final String screenTitle = "screenTitle";
    public static final String TITLE = screenTitle;
    public static final String screenSubTitle = "screenSubTitle";
    public static final String screenSource = "screenSource";
    public static final String SOURCE_TAB = screenSource;
    /**
     * ANALYTICS_SOURCE shares the key of navFromPath, declared in the navigation block.
     */
    public static final String ANALYTICS_SOURCE = navFromPath;
    public static final String sectionData = "sectionData";
    /**
     * SECTION and DATA_MODEL both name the sectionData entry, so a bundle carries at most one
     * section object under these names.
     */
    public static final String SECTION = sectionData;
    public static final String DATA_MODEL = sectionData;
    public static final String contentPage = "contentPage";
    public static final String CONTENT_PAGE = contentPage;
    public static final String contentPagePathString = "contentPagePathString";
    /**
     * CONTENT_PAGE_ID reads the same entry as contentPagePathString, so the id travels as that
     * string.
     */
    public static final String CONTENT_PAGE_ID = contentPagePathString;
    public static final String CACHE_KEY = "cacheKey";
    public static final String SHOW_ID = "showId";
    public static final String errorMessage = "errorMessage";
    public static final String ERROR_MESSAGE = errorMessage;
    /**
     * These constant names end in Key but their values drop it: filtersListKey is "filtersList".
     */
    public static final String filtersListKey = "filtersList";
    public static final String filtersSelectionKey = "filtersSelection";
    public static final String filtersTypeKey = "filtersType";

    // ---- Account ----
    public static final String inputString = "inputString";
    /**
     * otp is the key "otp", not the navigation value navFromOtp ("otp_verify"), so it never
     * matches a navFrom check.
     */
    public static final String otp = "otp";
    public static final String referenceId = "referenceId";

    // ---- Payments ----
    public static final String purchaseIds = "purchaseIds";
    public static final String PACKAGE_IDS = purchaseIds;
    public static final String ARG_PACKAGE_ID = purchaseIds;
    public static final String purchasedPackages = "purchasedPackages";
    /**
     * PACKAGE_NAME and ARG_PACKAGE_NAME share the purchasedPackages entry.
     */
    public static final String PACKAGE_NAME = purchasedPackages;
    public static final String ARG_PACKAGE_NAME = purchasedPackages;
    public static final String purchaseValue = "purchaseValue";
    public static final String PACKAGE_PRICE = purchaseValue;
    /**
     * PACKAGE_PRICE and ARG_SALE_PRICE both read "purchaseValue".
     */
    public static final String ARG_SALE_PRICE = purchaseValue;
    public static final String purchaseDuration = "purchaseDuration";
    public static final String BILLING_CYCLE = purchaseDuration;
    /**
     * BILLING_CYCLE and ARG_DURATION_CODE map to purchaseDuration, so the duration sits under one
     * key whichever name a screen uses.
     */
    public static final String ARG_DURATION_CODE = purchaseDuration;
    public static final String purchaseFreeTrialExpiry = "purchaseFreeTrialExpiry";
    public static final String EXPIRY_DATE = purchaseFreeTrialExpiry;
    public static final String ARG_FREE_TRIAL_EXPIRY = purchaseFreeTrialExpiry;
    public static final String purchasePackType = "purchasePackType";
    public static final String PACKAGE_TYPE = purchasePackType;
    public static final String ARG_PACKAGE_TYPE = purchasePackType;
    public static final String currency = "currency";
    public static final String CURRENCY_CODE = currency;
    public static final String ARG_CURRENCY = currency;
    public static final String paymentType = "paymentType";
    public static final String PURCHASE_TYPE = paymentType;
    /**
     * ARG_PACKAGE_FLOW is the paymentType key, whose values include the plan-change strings below,
     * such as PACKAGE_FLOW_UPGRADE.
     */
    public static final String ARG_PACKAGE_FLOW = paymentType;
    public static final String gateway = "gateway";
    /**
     * ARG_SUPPORTED_GATEWAYS is "gateway", while GATEWAY is "selectedGateway": the upper-case
     * GATEWAY is not an alias of the lower-case gateway.
     */
    public static final String ARG_SUPPORTED_GATEWAYS = gateway;
    public static final String selectedGateway = "selectedGateway";
    public static final String GATEWAY = selectedGateway;
    public static final String purchaseFreeTrial = "purchaseFreeTrial";
    public static final String purchaseFreeTrialText = "purchaseFreeTrialText";
    public static final String purchaseItem = "purchaseItem";
    public static final String currencySymbol = "currencySymbol";
    public static final String NEW_CARD_ORDER_ID = "newCardOrderId";
    /**
     * ORDER_ID is "newCardOrderId", not the web view's orderId ("orderId"), so reading one never
     * finds the other.
     */
    public static final String ORDER_ID = NEW_CARD_ORDER_ID;
    public static final String NEW_CARD_PACKAGE_IDS = "newCardPackageIds";
    public static final String PACKAGES = NEW_CARD_PACKAGE_IDS;
    public static final String paymentPage = "paymentPage";
    public static final String paymentPageList = "paymentPageList";
    public static final String payTabPosition = "payTabPosition";

    // ---- Web view ----
    public static final String webUrl = "webUrl";
    public static final String cancelUrl = "cancelUrl";
    public static final String orderId = "orderId";
    public static final String payerId = "payerId";
    public static final String paymentIdKey = "paymentId";
    public static final String status = "status";
    public static final String token = "token";

    // ---- Pages WebViewActivity resolves (its load_fragment names) ----
    public static final String navHelp = "nav_help";
    /**
     * CONTACT_US_PAGE and navFromHamburgerPrivacy carry the "nav_from_hamburger_" prefix while
     * PRIVACY_POLICY does not, so the privacy page has two different names here.
     */
    public static final String CONTACT_US_PAGE = "nav_from_hamburger_contactus";
    public static final String navFromHamburgerPrivacy = "nav_from_hamburger_privacy";
    public static final String PRIVACY_POLICY = "nav_privacy_terms";
    /**
     * privacyPolicy, privacyPolicyPage and privacyPolicyUrl are all "nav_privacy_terms", a page
     * name rather than a URL despite the last name.
     */
    public static final String privacyPolicy = PRIVACY_POLICY;
    public static final String privacyPolicyPage = PRIVACY_POLICY;
    public static final String privacyPolicyUrl = PRIVACY_POLICY;
    /** Not a named page: WebViewActivity opens the webUrl extra. */
    public static final String navFromBanner = "banner";
    /** Not a named page: WebViewActivity opens the webUrl extra. */
    public static final String webNavSource = "web";

    // ---- Navigation sources (values of navFrom) ----
    public static final String fromIntro = "fromIntro";
    /**
     * Unlike fromIntro and fromUsp, fromSetup's value is not its own name: it is "setup".
     */
    public static final String fromUsp = "fromUsp";
    public static final String fromSetup = "setup";
    public static final String navFromDetailsKey = "details";
    public static final String navFromPayment = "payment";
    public static final String navFromLogin = "login";
    public static final String navFromOtp = "otp_verify";
    public static final String navFromPlayer = "player";
    public static final String navFromForgotPassword = "forgot_password";
    public static final String navFromResultKey = "result";
    /** The player opens OTP verification; LoadScreenActivity shows it for an OTP source. */
    public static final String otpVerifyKey = navFromOtp;
    /** Sign-in and OTP verification from the payment screens return to them. */
    public static final String purchaseSource = navFromPayment;
    /**
     * signInPath is also "payment", so a comparison with navFromPayment, purchaseSource or
     * signInPath matches the same navFrom value.
     */
    public static final String signInPath = navFromPayment;
    /** Screens the player opens; they return a result to it. */
    public static final String paymentsPath = navFromPlayer;
    /**
     * Both aliases are "player", equal to navFromPlayer.
     */
    public static final String loadScreenSource = navFromPlayer;
    /**
     * navSource is "player_info", a different value from navFromPlayer, so it fails a player
     * check.
     */
    public static final String navSource = "player_info";
    public static final String paymentsScreenKey = "account_payments";
    public static final String savedCardsSource = "saved_cards";
    public static final String SIGNUP_FROM_PACKAGES = "signup_packages";
    public static final String finishOnResultKey = "finish_on_result";
    public static final String packagesFlowKey = "packages";
    public static final String returnForResult = "return_for_result";
    public static final String helpSource = "help";
    public static final String helpTitleKey = "help_dialog";
    public static final String SOURCE_MENU = "menu";
    public static final String SOURCE_LOAD_SCREEN = "load_screen";
    public static final String SOURCE_RETURN = "return";
    public static final String SOURCE_PASSTHROUGH = "passthrough";
    public static final String SOURCE_PAYMENT_DETAILS = "payment_details";
    public static final String SOURCE_PRESELECT_PRIMARY = "preselect_primary";
    public static final String SOURCE_PRESELECT_SECONDARY = "preselect_secondary";
    /** AddCardFragment's navFrom for a card added while paying. */
    public static final String PAYMENT = SOURCE_PAYMENT_DETAILS;
    public static final String UPDATE_CARD = "update_card";
    public static final String cancelFlow = "cancel";

    // ---- Plan changes (values of paymentType) ----
    public static final String PACKAGE_FLOW_UPGRADE = "upgrade";
    public static final String PACKAGE_FLOW_DOWNGRADE = "downgrade";
    /**
     * PURCHASE_TYPE_UPGRADE and paymentUpgradePlan equal "upgrade"; paymentChangePlan is the
     * separate value "change_plan".
     */
    public static final String PURCHASE_TYPE_UPGRADE = PACKAGE_FLOW_UPGRADE;
    public static final String paymentUpgradePlan = PACKAGE_FLOW_UPGRADE;
    public static final String paymentChangePlan = "change_plan";

    // ---- Payment gateway codes ----
    public static final String braintree = "braintree";
    /**
     * BRAINTREE_GATEWAY and GATEWAY_ZIP_CODE are both "braintree", so the zip-code rule and the
     * braintree check match the same selected gateway.
     */
    public static final String BRAINTREE_GATEWAY = braintree;
    public static final String paypal = "paypal";
    public static final String authorize = "authorize";
    public static final String iveri = "iveri";
    public static final String GATEWAY_IVERI = iveri;
    /** The card gateway whose orders send the postcode as "zip_code". */
    public static final String GATEWAY_ZIP_CODE = braintree;
    public static final String GATEWAY_DIRECT = "direct";
    public static final String mpesa = "mpesa";
    public static final String airtel = "airtel";
    public static final String amazonInApp = "amazon";
    public static final String rokuInApp = "roku";

    // ---- Row header code of the banner row ----
    public static final String bannerHeaderCode = "banner";

    // ---- List view types ----
    /** Row (horizontal) layout. */
    public static final int intZeroAlt = 0;
    /**
     * intZeroAlt and ROW_VIEW_TYPE are both 0, the row layout.
     */
    public static final int ROW_VIEW_TYPE = 0;
    /** Grid layout. */
    public static final int intOne = 1;
    public static final int GRID_VIEW_TYPE = 1;
    /**
     * GRID_VIEW_TYPE, gridDisplayMode, FOOTER_TYPE and intOne all equal 1, so a view type of 1
     * cannot be told apart from the footer by value; a switch can use only one of them as a case
     * label.
     */
    public static final int gridDisplayMode = 1;
    public static final int FOOTER_TYPE = 1;
    /**
     * intTwo and intTwoAlt are both 2.
     */
    public static final int intTwo = 2;
    /** Vertical list layout. */
    public static final int intTwoAlt = 2;
    public static final int intThree = 3;

    /**
     * Ellipsized character count of the last line AppUtils measured; ListPoster2 trims that many
     * more characters.
     */
    public static int intZero = 0;
}
