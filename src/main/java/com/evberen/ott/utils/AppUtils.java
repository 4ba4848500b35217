/*
 * Static helpers shared across the app's screens: grid column counts from screen width and card
 * dimension resources, feature flags and OTP limits copied from the SDK's Configs, text truncation
 * with a clickable expand/collapse label, marker styling for poster cards, country-code field
 * setup, and a recording toggle flow. Many methods read OttSdk.getInstance() and its init service
 * configs, and several return an empty label when those are not yet available. Recording runs from
 * handleRecordClick through a record dialog to updateRecordState, which sends the request and
 * writes the new state into OTTApplication's counters map. applyRecordMarker and handleRecordClick
 * read that map back, so a button reflects local toggles until fresh data arrives. The static
 * fields hold process-wide state that applyConfigs sets and other code reads.
 */
package com.evberen.ott.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.frndlytv.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.material.textfield.TextInputEditText;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.PosterType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.fragments.GridFragment;
import com.evberen.ott.fragments.HomeFragment;
import com.evberen.ott.models.ContentDetails;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.content.ContentService.ContentCallback;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.ContentLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;

public class AppUtils {
    /**
     * Defaults hold until applyConfigs runs. It only ever sets otpSupported to false and only ever
     * sets the ad and cast flags to true, so within one process a later config cannot switch a
     * changed flag back.
     */
    public static boolean otpSupported = true;
    public static boolean chromecastEnabled = true;
    public static boolean bannerAdsEnabled;
    public static boolean interstitialAdsEnabled;
    public static boolean nativeAdsEnabled;
    public static boolean videoAdsEnabled;
    /**
     * Fallback OTP resend count. applyConfigs replaces it with the parsed config value and puts 9
     * back when that value is not a whole number.
     */
    public static int resendOtpLimit = 9;
    /**
     * Delay before the resend button is enabled, taken from the config's enable-in value. 5 is
     * restored when that value cannot be parsed as a long.
     */
    public static long otpResendDelay = 5;
    public static int cachedIndex = -1;
    /**
     * Process-wide map keyed by string. As a plain HashMap it is not synchronized, so use from
     * several threads needs outside locking.
     */
    public static final HashMap<String, ContentDetails> modelCache = new HashMap<>();

    /**
     * The column count is the usable width divided by the card's maximum width, clamped to 1..5.
     * For example, 1048 px usable and a 300 px card give 1048 / 300 = 3 by integer division.
     */
    public static int getBannerColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.bp_max_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Same width-over-card-width rule, clamped to 1..5, using the circle card's maximum width. A
     * card wider than the screen still yields 1 column.
     */
    public static int getCircleColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.cirp_max_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Always returns one fixed live tenant type. Because of this, getBuildSuffix and getApiKey
     * each take a single branch.
     */
    public static TenantBuildType getBuildType() {
        TenantBuildType type = TenantBuildType.FRNDLYTV_LIVE;
        return type;
    }

    /**
     * Returns the default display's width in pixels less one card spacing on each side, e.g. 1080
     * px with 16 px spacing gives 1048. The context is cast to Activity to reach its window
     * manager. A null context yields 0.
     */
    private static int getAvailableWidth(Context context) {
        if (context == null) {
            return 0;
        }
        Activity act = (Activity) context;
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics.widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.card_spacing) * 2);
    }

    /**
     * Width-over-card-width rule clamped to 1..5, using the pinup poster's maximum width.
     */
    public static int getPinupColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.pp_max_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Fixed at one column whatever the screen width; the context is not read.
     */
    public static int getCommonPosterColumns(Context context) {
        return 1;
    }

    /**
     * Compares the device's current timezone ID with the one stored under "timezone". On a change,
     * it updates Joda-Time's default zone and reports the new ID to the server.
     */
    public static void syncTimezone(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        final String key = "timezone";
        final String oldTz = store.getStoredString(key);
        final TimeZone tz = TimeZone.getDefault();
        final String newTz = tz.getID();
        // Runs only when an ID was stored before and the current ID differs, ignoring case. With
        // nothing stored, no update is sent and nothing gets stored.
        if (oldTz != null && !oldTz.equalsIgnoreCase(newTz)) {
            // Update the timezone
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(tz));

            // Send the new timezone to the server
            OttSdk.getInstance().getServiceManager().updateTimezone(key, newTz, new UserService.Callback2<String>() {
                // The stored ID is written only after the server accepts it, so a mismatch
                // persists until a call succeeds.
                @Override
                public void onSuccess(String s) {
                    // Everything looks fine, so mark it as done for future use.
                    store.putString(key, newTz);
                }

                // A failed update leaves the old stored ID in place, so the next call sees the
                // same mismatch and sends again.
                @Override
                public void onError(Error error) {
                }
            });
        }
    }

    /**
     * Uses the sports card width; getSheetColumns uses the same dimension and so returns the same
     * count.
     */
    public static int getSportsCardColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.sp_card_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Shares the sports card width with getSportsCardColumns, so sheet and box posters get the
     * same column count as icon posters.
     */
    public static int getSheetColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.sp_card_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Width-over-card-width rule clamped to 1..5, using the roller poster's maximum width.
     */
    public static int getRollerColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.rp_max_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Width-over-card-width rule clamped to 1..5, using the info card width.
     */
    public static int getInfoCardColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.ip_card_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Uses the content poster title width, which getNetworkPosterColumns also uses, so content,
     * live and network posters share a column count.
     */
    public static int getContentPosterColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.cp_title_max_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Chooses the column helper from the card's poster type. Anything that is not a Card, a null
     * context, or a poster type with no case falls through to 2 columns.
     */
    public static int getPosterColumns(Object object, Context context) {
        int posterColumn = 2;
        if (object instanceof Card && context != null) {
            Card card = (Card) object;
            PosterType posterType = PosterType.getPosterType(card.getCardType());

            switch (posterType) {
                case BAND_POSTER:
                    return AppUtils.getBannerColumns(context);
                case CIRCLE_POSTER:
                // Circle and square posters both use the circle card width.
                case SQUARE_POSTER:
                    return AppUtils.getCircleColumns(context);
                case COMMON_POSTER:
                    return AppUtils.getCommonPosterColumns(context);
                case CONTENT_POSTER:
                case LIVE_POSTER:
                    return AppUtils.getContentPosterColumns(context);
                case INFO_POSTER:
                    return AppUtils.getInfoCardColumns(context);
                case ICON_POSTER:
                    return AppUtils.getSportsCardColumns(context);
                case ROLLER_POSTER:
                    return AppUtils.getRollerColumns(context);
                case SHEET_POSTER:
                case BOX_POSTER:
                    return AppUtils.getSheetColumns(context);
                case OVERLAY_POSTER:
                    return AppUtils.getOverlayColumns(context);
                case PINUP_POSTER:
                    return AppUtils.getPinupColumns(context);
                case NETWORK_POSTER:
                    return AppUtils.getNetworkPosterColumns(context);
                default:
                    break;
            }
        }

        return posterColumn;
    }

    /**
     * Width-over-card-width rule clamped to 1..5, using the overlay card width.
     */
    public static int getOverlayColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.op_card_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Same dimension as getContentPosterColumns, so the result matches it for the same screen.
     */
    public static int getNetworkPosterColumns(Context context) {
        int width = AppUtils.getAvailableWidth(context);
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.cp_title_max_width);
        return Math.max(Math.min(width / cardWidth, 5), 1);
    }

    /**
     * Plays the clockwise rotation. fillAfter keeps the view at the final angle instead of
     * snapping back, and a null activity does nothing.
     */
    public static void rotateClockwise(FragmentActivity activity, View view) {
        if (activity == null) {
            return;
        }
        Animation rotateAnim5 = AnimationUtils.loadAnimation(activity, R.anim.rotate_clockwise);
        rotateAnim5.setFillEnabled(true);
        rotateAnim5.setFillAfter(true);
        view.startAnimation(rotateAnim5);
    }

    /**
     * Copies the SDK's language list before sorting, so the shared list keeps its order. It then
     * binary-searches by code with the same comparator used for sorting, as binarySearch requires.
     * An unknown code gives an empty string.
     */
    public static String getLanguageName(String code) {
        ContentLanguage lang = new ContentLanguage();
        lang.setCode(code);
        List<ContentLanguage> list = new ArrayList<>(OttSdk.getInstance().getInitService().getContentLanguages());
        Collections.sort(list, languageCodeComparator);
        int index = Collections.binarySearch(list, lang, languageCodeComparator);
        return index >= 0 ? list.get(index).getName() : "";
    }


    /**
     * Gets a DRM scheme UUID given its string representation.
     *
     * @param drmScheme The string representation.
     * @return The DRM scheme type.
     * @throws ParserException If the string representation is not recognized as a DRM scheme type.
     */
    public static UUID getDrmUuid(String drmScheme) throws ParserException {
        // The two names match in any case, e.g. "Widevine" maps to ExoPlayer's Widevine constant.
        // Any other text must parse as a UUID string. A null scheme throws NullPointerException
        // here.
        switch (drmScheme.toLowerCase()) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            default:
                try {
                    return UUID.fromString(drmScheme);
                } catch (RuntimeException e) {
                    throw new ParserException("Unsupported drm type: " + drmScheme);
                }
        }
    }

    /**
     * Copies feature switches and OTP limits from the SDK's Configs into the static fields. Flags
     * are compared with "true" or "false" ignoring case, so a missing or different value leaves
     * the field as it was. A NullPointerException anywhere in the SDK chain is swallowed, and
     * fields keep what was already set.
     */
    public static void applyConfigs() {
        try {
            OttSdk ottSdk = OttSdk.getInstance();
            if (ottSdk != null && ottSdk.getInitService() != null) {
                if (ottSdk.getInitService().getConfigs() != null) {
                    Configs configs = ottSdk.getInitService().getConfigs();
                    if (configs.getIsOTPSupported() != null) {
                        if (configs.getIsOTPSupported().equalsIgnoreCase("false")) {
                            otpSupported = false;
                        }
                    }
                    if (configs.getSupportBannerAds() != null) {
                        if (configs.getSupportBannerAds().equalsIgnoreCase("true")) {
                            bannerAdsEnabled = true;
                        }
                    }
                    if (configs.getSupportInterstitialAds() != null) {
                        if (configs.getSupportInterstitialAds().equalsIgnoreCase("true")) {
                            interstitialAdsEnabled = true;
                        }
                    }
                    if (configs.getSupportNativeAds() != null) {
                        if (configs.getSupportNativeAds().equalsIgnoreCase("true")) {
                            nativeAdsEnabled = true;
                        }
                    }
                    if (configs.getSupportVideoAds() != null) {
                        if (configs.getSupportVideoAds().equalsIgnoreCase("true")) {
                            videoAdsEnabled = true;
                        }
                    }
                    if (configs.getSupportLocalAds() != null) {
                        if (configs.getSupportLocalAds().equalsIgnoreCase("true")) {
                        }
                    }
                    if (!nativeAdsEnabled && !videoAdsEnabled && !bannerAdsEnabled) {
                    }
                    if (interstitialAdsEnabled) {
                    }
                    if (configs.getSupportChromecast() != null) {
                        if (configs.getSupportChromecast().equalsIgnoreCase("true")) {
                            chromecastEnabled = true;
                        }
                    }
                    // A non-numeric limit falls back to 9 instead of aborting the remaining
                    // settings.
                    if (configs.getResendOtpLimit() != null) {
                        try {
                            resendOtpLimit = Integer.parseInt(configs.getResendOtpLimit());
                        } catch (NumberFormatException e) {
                            resendOtpLimit = 9;
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            resendOtpLimit = 9;
                            e.printStackTrace();
                        }
                    }
                    // A non-numeric delay falls back to 5 instead of aborting the method.
                    if (configs.getEnableOtpResendBtnIn() != null) {
                        try {
                            otpResendDelay = Long.parseLong(configs.getEnableOtpResendBtnIn());
                        } catch (NumberFormatException e) {
                            otpResendDelay = 5;
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            otpResendDelay = 5;
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Orders languages by code with String.compareTo, which is case-sensitive. getLanguageName
     * must use this same comparator for both the sort and the search.
     */
    public static Comparator<ContentLanguage> languageCodeComparator = new Comparator<ContentLanguage>() {
        @Override
        public int compare(ContentLanguage o1, ContentLanguage o2) {
            return o1.getCode().compareTo(o2.getCode());
        }
    };

    /**
     * Maps UAT types to " (U)", beta types to " (B)" and live types to an empty suffix. Because
     * getBuildType returns a live type, the result is empty.
     */
    public static String getBuildSuffix() {
        TenantBuildType buildType = AppUtils.getBuildType();
        switch (buildType) {
            case FRNDLYTV_UAT:
            case LYNKTELECOM_UAT:
            case MOBITEL_UAT:
            case VIEWLIST_UAT:
            case TELEUP_BRAZIL_UAT:
                return " (U)";
            case FRNDLYTV_BETA:
            case LYNKTELECOM_BETA:
            case MOBITEL_BETA:
            case VIEWLIST_BETA:
            case TELEUP_BRAZIL_BETA:
            case FRNDLYTV_BETA2:
                return " (B)";
            case FRNDLYTV_LIVE:
            case LYNKTELECOM_LIVE:
            case MOBITEL_LIVE:
            case VIEWLIST_LIVE:
            case TELEUP_BRAZIL_LIVE:
            case USTVNOW_LIVE:
                return "";
            default:
                return "";
        }
    }


    /**
     * Parses the start marker's value as a long and adds AppCache's time offset, e.g. value "1000"
     * with offset 50 gives 1050. A null program, missing markers or start time, or non-numeric
     * text yields -1.
     */
    public static long getProgramStartTime(EPGProgramsData.Program program) {
        long programStartTime = -1;
        if (program != null && program.getDisplay().getMarkers() != null) {
            EPGProgramsData.ProgramMarkers pMarkers = program.getDisplay().getMarkers();
            if (pMarkers != null) {
                try {
                    if (pMarkers.getStartTime() != null) {
                        programStartTime = Long.parseLong(pMarkers.getStartTime().getValue()) + AppCache.getInstance().getTimeOffset();
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return programStartTime;
    }

    /**
     * Shortens the text to a line limit and appends strReadMoreLess as a clickable label. maxLines
     * 0 means one line and a positive value means that many lines. A negative value keeps the full
     * text and only appends the label. action is handed to the span and picks what the next click
     * does.
     */
    public static void truncateText(Context context, TextView textView, int maxLines, String strReadMoreLess, boolean action) {
        // The first call saves the untruncated text in the tag and later calls keep it. Expanding
        // and collapsing therefore always restore from the original text, not from an already
        // shortened one.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        // Line counts and line ends are only known after layout, so the work runs in a global
        // layout listener.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once. Otherwise each setText below
                // would start another layout pass and truncate again.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Text of four lines or fewer is left unchanged and gets no label, whatever
                // maxLines says.
                if (textView.getLineCount() <= 4) {
                    return;
                }
                // Cuts at the end of the first line, leaving room for the label plus 7 characters.
                // With a 9-character label and a line end of 120, 120 - 16 = 104 characters are
                // kept, then "... " and the label follow. Math.max stops a short line from giving
                // a negative end.
                if (maxLines == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    String text = textView.getText().subSequence(0, Math.max(0, lineEndIndex - (strReadMoreLess.length() + 1 + 6))) + "... " + strReadMoreLess;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The plain text goes through Html.fromHtml and then makeExpandableSpan, which
                    // makes the label clickable. The LinkMovementMethod set above lets the span
                    // receive clicks.
                    textView.setText(makeExpandableSpan(context, Html.fromHtml(textView.getText().toString()), textView, maxLines, strReadMoreLess, action), TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() >= maxLines) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    String text = textView.getText().subSequence(0, Math.max(0, lineEndIndex - (strReadMoreLess.length() + 1 + 6))) + "...  " + strReadMoreLess;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(makeExpandableSpan(context, Html.fromHtml(textView.getText().toString()), textView, maxLines, strReadMoreLess, action), TextView.BufferType.SPANNABLE);
                } else {
                    int lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex) + " " + strReadMoreLess;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(makeExpandableSpan(context, Html.fromHtml(textView.getText().toString()), textView, lineEndIndex, strReadMoreLess, action), TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Maps a status code to a label. 31, 30 and 32 read the recording, recorded and scheduled
     * labels from Configs, and 34 gives the literal "Record". Other codes, or an SDK or config not
     * yet available, give an empty string.
     */
    public static String getRecordStatusText(int recordStatus) {
        String label = "";
        if (OttSdk.getInstance() == null) {
            return label;
        }

        if (OttSdk.getInstance().getInitService() == null) {
            return label;
        }

        if (OttSdk.getInstance().getInitService().getConfigs() == null) {
            return label;
        }

        Configs configs = OttSdk.getInstance().getInitService().getConfigs();
        switch (recordStatus) {
            case 31:
                label = configs.getRecordStatusRecording();
                break;

            case 34:
                label = "Record";
                break;

            case 30:
                label = configs.getRecordStatusRecorded();
                break;

            case 32:
                label = configs.getRecordStatusScheduled();
                break;

            default:
                break;
        }
        return label;
    }

    /**
     * Wraps the text and, if the label appears, marks its first occurrence with a non-underlined
     * ReadMoreSpan. A click restores the original text from the tag and truncates again. With
     * action true it expands (limit -1, collapse label, action false). Otherwise it collapses to 4
     * lines with the expand label and action true, so clicks alternate between the two states.
     */
    public static SpannableStringBuilder makeExpandableSpan(Context context, Spanned text, TextView textView, int maxLines, String strReadMoreLess, boolean action) {
        String str = text.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (str.contains(strReadMoreLess)) {
            ssb.setSpan(new ReadMoreSpan(false) {
                            @Override
                            public void onClick(View widget) {
                                if (action) {
                                    // Setting the same layout params again requests a new layout,
                                    // so the listener that truncateText adds gets a layout pass to
                                    // run on.
                                    textView.setLayoutParams(textView.getLayoutParams());
                                    textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                                    textView.invalidate();
                                    truncateText(context, textView, -1, context.getResources().getString(R.string.txt_collapse), false);
                                } else {
                                    textView.setLayoutParams(textView.getLayoutParams());
                                    textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                                    textView.invalidate();
                                    truncateText(context, textView, 4, context.getResources().getString(R.string.txt_expand), true);
                                }
                            }
                        }
                    , str.indexOf(strReadMoreLess), str.indexOf(strReadMoreLess) + strReadMoreLess.length(), 0);
        }
        return ssb;
    }

    /**
     * Styles a record or stoprecord marker: a visible view with white text, a badge-coloured
     * background to start recording or a grey one to stop. The label comes from the local toggle
     * state or the marker type. Other marker types, or an empty value, hide the view.
     */
    public static TextView applyRecordMarker(Card.PosterDisplay.Marker marker, TextView markerView, String content, Context context) {
        if (marker.getMarkerType().equalsIgnoreCase("record")) {
            markerView.setVisibility(View.VISIBLE);
            markerView.setBackgroundColor(ContextCompat.getColor(context, R.color.badge_bg_color));
            markerView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        if (marker.getMarkerType().equalsIgnoreCase("stoprecord")) {
            markerView.setVisibility(View.VISIBLE);
            markerView.setBackgroundColor(ContextCompat.getColor(context, R.color.greyish));
            markerView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }


        // Only record and stoprecord markers stay visible past this point; any other type ends up
        // invisible.
        if (marker.getMarkerType().equalsIgnoreCase("record") || marker.getMarkerType().equalsIgnoreCase("stoprecord")) {
            markerView.setVisibility(View.VISIBLE);

            if (!marker.getTextColor().isEmpty()) {
                markerView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            // An empty marker value hides the view.
            if (!marker.getValue().isEmpty()) {

                // A local toggle stored in the counters map under this content key wins over the
                // marker type. 1 shows the stop label on grey, and 0 shows the record label on the
                // badge colour. updateRecordState writes these entries after a successful request.
                if (OTTApplication.getInstance().getCounters() != null) {
                    HashMap map = OTTApplication.getInstance().getCounters();
                    if (map.containsKey(content)) {
                        if ((int) map.get(content) == 1) {

                            markerView.setText(getRecordButtonText(41));

                            markerView.setBackgroundColor(ContextCompat.getColor(context, R.color.greyish));

                        } else if ((int) map.get(content) == 0) {

                            markerView.setText(getRecordButtonText(40));
                            markerView.setBackgroundColor(ContextCompat.getColor(context, R.color.badge_bg_color));
                        }
                        return markerView;
                    }
                }

                // With no local toggle, the label follows the marker type through
                // getRecordButtonText, with 40 for record and 41 for stop.
                if (marker.getMarkerType().equalsIgnoreCase("record")) {

                    markerView.setText(getRecordButtonText(40));

                } else if (marker.getMarkerType().equalsIgnoreCase("stoprecord")) {

                    markerView.setText(getRecordButtonText(41));

                } else {
                    markerView.setText(marker.getValue());
                }
            } else {
                markerView.setVisibility(View.INVISIBLE);
            }
        } else {
            markerView.setVisibility(View.INVISIBLE);
        }

        return markerView;
    }

    /**
     * Matching is case-sensitive: only the listed spellings map, so "hY" and any unknown code come
     * back unchanged. A null input throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static String getFrequencyLabel(String input) {
        switch (input) {
            case "D":
            case "d":
                return "Daily";
            case "W":
            case "w":
                return "Week";
            case "M":
            case "m":
                return "Month";
            case "HY":
            case "Hy":
            case "hy":
                return "Half Yearly";
            case "Y":
            case "y":
                return "Year";

            default:
                return input;
        }
    }

    /**
     * Picks a background from the marker type and value, then shows and fills the view only for
     * the marker types listed below. Badges can carry their own background and text colours as hex
     * without '#'. The view is hidden for other types or an empty value.
     */
    public static TextView applyMarkerStyle(Card.PosterDisplay.Marker marker, TextView markerView, Context context) {
        if (marker.getMarkerType().equalsIgnoreCase("tag")) {
            // setBackground needs API 16, so older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (marker.getValue().equalsIgnoreCase("free")) {
                    markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_tag_ppv_bg));
                } else if (marker.getValue().equalsIgnoreCase("subscribe")) {
                    markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_tag_subscribe_bg));
                } else if (marker.getValue().trim().length() > 1) {
                    markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_tag_default));
                }
            } else {
                if (marker.getValue().equalsIgnoreCase("free")) {
                    markerView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tag_ppv_bg));
                } else if (marker.getValue().equalsIgnoreCase("subscribe")) {
                    markerView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tag_subscribe_bg));
                } else if (marker.getValue().trim().length() > 1) {
                    markerView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tag_default));
                }
            }
        } else if (marker.getMarkerType().equalsIgnoreCase("available_soon")) {
            markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_available_soon_tag));
        } else if (marker.getMarkerType().equalsIgnoreCase("expiryDays") || marker.getMarkerType().equalsIgnoreCase("exipiryDays")) {
            markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_expiry_tag));
        } else {
            markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_available_soon_tag));
        }
        // A badge overrides the background chosen above with its own colour, e.g. "FF0000" becomes
        // "#FF0000". Color.parseColor throws IllegalArgumentException on text it cannot parse.
        // Without a colour, the theme colour resource is used.
        if (marker.getMarkerType().equalsIgnoreCase("badge")) {
            if (marker.getBgColor() != null && !marker.getBgColor().trim().isEmpty()) {
                markerView.setBackgroundColor(Color.parseColor("#" + marker.getBgColor().trim()));
            } else {
                markerView.setBackground(ContextCompat.getDrawable(context, R.color.rm_theme_color));
            }
        }
        // Only these marker types are shown, including both spellings of the expiry type. Badges
        // take their own text colour, and every other type is white when a text colour is present.
        if (marker.getMarkerType().equalsIgnoreCase("badge") || marker.getMarkerType().equalsIgnoreCase("tag") || marker.getMarkerType().equalsIgnoreCase("duration") || marker.getMarkerType().equalsIgnoreCase("record") || marker.getMarkerType().equalsIgnoreCase("stoprecord") || marker.getMarkerType().equalsIgnoreCase("available_soon") || marker.getMarkerType().equalsIgnoreCase("expiryDays") || marker.getMarkerType().equalsIgnoreCase("exipiryDays") || marker.getMarkerType().equalsIgnoreCase("exipiryTime")) {
            markerView.setVisibility(View.VISIBLE);

            if (!marker.getTextColor().trim().isEmpty()) {
                if (marker.getMarkerType().equalsIgnoreCase("badge")) {
                    markerView.setTextColor(Color.parseColor("#" + marker.getTextColor().trim()));
                } else {
                    markerView.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }

            if (!marker.getValue().isEmpty()) {
                markerView.setText(marker.getValue());
                // The typeface is created from the asset on every call.
                Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/nunito_regular.ttf");
                markerView.setTypeface(face, Typeface.NORMAL);
            } else {
                markerView.setVisibility(View.INVISIBLE);
            }
        } else {
            markerView.setVisibility(View.INVISIBLE);
        }
        return markerView;
    }

    /**
     * Applies the same rules as applyMarkerStyle to a content's properties and an
     * AppCompatTextView.
     */
    public static AppCompatTextView applyContentMarkerStyle(Content.Properties marker, AppCompatTextView markerView, Context context) {
        if (marker.getMarkerType().equalsIgnoreCase("tag")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (marker.getValue().equalsIgnoreCase("free")) {
                    markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_tag_ppv_bg));
                } else if (marker.getValue().equalsIgnoreCase("subscribe")) {
                    markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_tag_subscribe_bg));
                } else if (marker.getValue().trim().length() > 1) {
                    markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_tag_default));
                }
            } else {
                if (marker.getValue().equalsIgnoreCase("free")) {
                    markerView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tag_ppv_bg));
                } else if (marker.getValue().equalsIgnoreCase("subscribe")) {
                    markerView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tag_subscribe_bg));
                } else if (marker.getValue().trim().length() > 1) {
                    markerView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tag_default));
                }
            }
        } else if (marker.getMarkerType().equalsIgnoreCase("available_soon")) {
            markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_available_soon_tag));
        } else if (marker.getMarkerType().equalsIgnoreCase("expiryDays") || marker.getMarkerType().equalsIgnoreCase("exipiryDays")) {
            markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_expiry_tag));
        } else {
            markerView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_available_soon_tag));
        }
        if (marker.getMarkerType().equalsIgnoreCase("badge")) {
            if (marker.getBgColor() != null && !marker.getBgColor().trim().isEmpty()) {
                markerView.setBackgroundColor(Color.parseColor("#" + marker.getBgColor().trim()));
            } else {
                markerView.setBackground(ContextCompat.getDrawable(context, R.color.rm_theme_color));
            }
        }
        if (marker.getMarkerType().equalsIgnoreCase("badge") || marker.getMarkerType().equalsIgnoreCase("tag") || marker.getMarkerType().equalsIgnoreCase("duration") || marker.getMarkerType().equalsIgnoreCase("record") || marker.getMarkerType().equalsIgnoreCase("stoprecord") || marker.getMarkerType().equalsIgnoreCase("available_soon") || marker.getMarkerType().equalsIgnoreCase("expiryDays") || marker.getMarkerType().equalsIgnoreCase("exipiryDays") || marker.getMarkerType().equalsIgnoreCase("exipiryTime")) {
            markerView.setVisibility(View.VISIBLE);

            if (!marker.getTextColor().trim().isEmpty()) {
                if (marker.getMarkerType().equalsIgnoreCase("badge")) {
                    markerView.setTextColor(Color.parseColor("#" + marker.getTextColor().trim()));
                } else {
                    markerView.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }

            if (!marker.getValue().isEmpty()) {
                markerView.setText(marker.getValue());
                Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/nunito_regular.ttf");
                markerView.setTypeface(face, Typeface.NORMAL);
            } else {
                markerView.setVisibility(View.INVISIBLE);
            }
        } else {
            markerView.setVisibility(View.INVISIBLE);
        }
        return markerView;
    }

    /**
     * Divides the dimension's pixel size by the display density and truncates, e.g. 50 px at
     * density 3.0 gives 16 dp.
     */
    public static int pixelsToDp(Resources resources, int dimenId) {
        float pixels = resources.getDimension(dimenId);
        return (int) (pixels / resources.getDisplayMetrics().density);
    }

    /**
     * Appends the fetched countries to the shared OTTApplication.countries list, then notifies the
     * callback. Each successful call appends again rather than replacing. On error the callback is
     * not invoked, so a caller waiting on it gets no signal.
     */
    public static void loadCountries(final CountriesCallback callback) {
        OttSdk.getInstance().getInitService().fetchCountries(new ApiService.Callback2<List<Country>>() {
            @Override
            public void onSuccess(List<Country> countries) {
                OTTApplication.countries.addAll(countries);
                callback.onCountriesLoaded();
            }

            @Override
            public void onError(Error error) {

            }
        });
    }

    /**
     * Fills the field with "+" and an ISD code and loads the matching flag icon. With no session
     * token, the country is found from the session's location code and the list is re-sorted by
     * name. Otherwise the stored values or the entry at position are used.
     */
    public static TextInputEditText setupCountryCode(Activity activity, TextInputEditText inputView, int position) {

        String facesUrl = null;

        Comparator<Country> compareByCode = new Comparator<Country>() {
            @Override
            public int compare(Country o1, Country o2) {
                return o1.getCode().toUpperCase().trim().compareTo(o2.getCode().toUpperCase().trim());
            }
        };

        Comparator<Country> compareByCode1 = new Comparator<Country>() {
            @Override
            public int compare(Country o1, Country o2) {
                return o1.getCode().compareTo(o2.getCode());
            }
        };

        Comparator<Country> compareByName = new Comparator<Country>() {
            @Override
            public int compare(Country o1, Country o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };

        if ((OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getSessionToken() == null) || OttSdk.getInstance().getSessionStore().getSessionToken().isEmpty()) {

            String countryCode = "";

            if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null && OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode().isEmpty()) {
                countryCode = OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode();
            }

            Country country = new Country();
            country.setCode(countryCode);

            Collections.sort(OTTApplication.countries, compareByCode1);

            // A code that is not found gives a negative result, and the first country in the
            // sorted list is used instead.
            int index = Collections.binarySearch(OTTApplication.countries, country, compareByCode);
            index = index >= 0 ? index : 0;

            inputView.setText("+" + OTTApplication.countries.get(index).getIsdCode());

            facesUrl = OTTApplication.countries.get(index).getIconUrl();

            OttSdk.getInstance().getSessionStore().setSessionToken(OTTApplication.countries.get(index).getIsdCode().toString());
            OttSdk.getInstance().getSessionStore().setCountryCode(OTTApplication.countries.get(index).getIconUrl());

            // The list is left sorted by name, which is the order the position argument indexes in
            // the other branch.
            Collections.sort(OTTApplication.countries, compareByName);
        } else {

            // Position -1 reuses the stored code and icon; any other position picks that entry of
            // the name-sorted list.
            if (-1 == position) {

                inputView.setText("+" + OttSdk.getInstance().getSessionStore().getSessionToken());
                facesUrl = OttSdk.getInstance().getSessionStore().getCountryCode();
            } else {

                inputView.setText("+" + OTTApplication.countries.get(position).getIsdCode());
                facesUrl = OTTApplication.countries.get(position).getIconUrl();
            }
        }

        // The flag is loaded only while the activity is alive, since the Glide request is bound to
        // it.
        if (activity != null && !activity.isFinishing()) {
            loadFlagIcon(activity, facesUrl, inputView);
        }

        return inputView;
    }


    /**
     * Called after loadCountries has appended the fetched list.
     */
    public interface CountriesCallback {
        void onCountriesLoaded();
    }

    /**
     * Loads the image at url as a bitmap sized to the flag dimensions. When ready, it places the
     * image at the start of the field with a drop-down arrow at the end. The field is returned
     * before the image arrives, and the drawables are set later in Glide's callback.
     */
    public static TextInputEditText loadFlagIcon(Activity activity, String url, TextInputEditText inputView) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap();
        requestBuilder.load(url);
        requestBuilder.into(new SimpleTarget<Bitmap>((int) activity.getResources().getDimension(R.dimen.country_flag_width), (int) activity.getResources().getDimension(R.dimen.country_flag_height)) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                Drawable drawable = new BitmapDrawable(activity.getResources(), resource);
                // Relative drawables, whose start and end follow the layout direction, need API
                // 17. Older versions use plain left and right.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    inputView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, activity.getResources().getDrawable(R.drawable.drop_down_arrow), null);
                } else {
                    inputView.setCompoundDrawables(drawable, null, activity.getResources().getDrawable(R.drawable.drop_down_arrow), null);
                }
                inputView.setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen.country_flag_padding));
            }
        });

        return inputView;
    }


    /**
     * Plays the anticlockwise rotation. fillAfter keeps the view at the final angle, and a null
     * activity does nothing.
     */
    public static void rotateAnticlockwise(FragmentActivity activity, View view) {
        if (activity == null) {
            return;
        }
        Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_anticlockwise);
        rotateAnim.setFillEnabled(true);
        rotateAnim.setFillAfter(true);
        view.startAnimation(rotateAnim);
    }

    /**
     * Picks the key for the tenant family of the build type, and unlisted types keep the initial
     * "test" value. Because getBuildType is fixed, only one branch is taken.
     */
    public static String getApiKey() {
        String apikey = "test";
        TenantBuildType buildType = AppUtils.getBuildType();
        switch (buildType) {
            case FRNDLYTV_UAT:
            case FRNDLYTV_BETA2:
            case FRNDLYTV_LIVE:
            case FRNDLYTV_BETA:
                apikey = "API_KEY_PLACEHOLDER_5";
                break;
            case LYNKTELECOM_UAT:
            case LYNKTELECOM_BETA:
            case LYNKTELECOM_LIVE:
                apikey = "TEST_API_KEY_PLACEHOLDER_2";
                break;
            case MOBITEL_UAT:
            case MOBITEL_BETA:
            case MOBITEL_LIVE:
                apikey = "API_KEY_PLACEHOLDER_4";
                break;
            case VIEWLIST_UAT:
            case VIEWLIST_BETA:
                apikey = "test";
                break;
            case VIEWLIST_LIVE:
                apikey = "API_KEY_PLACEHOLDER_2";
                break;
            case TELEUP_BRAZIL_UAT:
            case TELEUP_BRAZIL_BETA:
                apikey = "TEST_API_KEY_PLACEHOLDER_1";
                break;
            case TELEUP_BRAZIL_LIVE:
                apikey = "API_KEY_PLACEHOLDER_1";
                break;
            case USTVNOW_LIVE:
                apikey = "API_KEY_PLACEHOLDER_3";
                break;
            default:
                break;
        }
        return apikey;
    }



    /**
     * Only the first six characters are matched against the patterns, and the first matching
     * brand wins. Numbers shorter than 13 characters, or null, give "".
     */
    public static String detectCardType(String cardNumber) {
        String cardType = "";

        if (cardNumber != null && cardNumber.length() >= 13) {
            // For a 16-digit number starting 411111, this holds "411111", which the first pattern
            // accepts. The patterns are compiled again on every call.
            String firstFour = cardNumber.substring(0, 6);

            Pattern pattern = Pattern.compile("^4.*");
            Matcher matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "visa";

            pattern = Pattern.compile("^5[1-5].*");
            matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "mastercard";

            pattern = Pattern.compile("^3[47].*");
            matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "amex";

            // Accepts a prefix of 6011, 622126 through 622925, 644 through 649, or 65.
            pattern = Pattern.compile("^(6011|622(12[6-9]|1[3-9][0-9]|[2-8][0-9]{2}|9[0-1][0-9]|92[0-5])|64[4-9]|65).*");
            matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "discover";

            pattern = Pattern.compile("^36.*");
            matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "diners";

            pattern = Pattern.compile("^30[0-5].*");
            matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "diners - darte blanche";

            pattern = Pattern.compile("^35(2[89]|[3-8][0-9]).*");
            matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "jcb";


            pattern = Pattern.compile("^(4026|417500|4508|4844|491(3|7)).*");
            matcher = pattern.matcher(firstFour);
            if (matcher.matches()) return "visa electron";
        }
        return cardType;
    }

    /**
     * Mirrors getProgramStartTime for the end marker: the parsed value plus the time offset, or -1
     * when the marker is missing or not numeric.
     */
    public static long getProgramEndTime(EPGProgramsData.Program program) {
        long programEndTime = -1;
        if (program != null && program.getDisplay().getMarkers() != null) {
            EPGProgramsData.ProgramMarkers pMarkers = program.getDisplay().getMarkers();
            if (pMarkers != null) {
                try {
                    if (pMarkers.getEndTime() != null) {
                        programEndTime = Long.parseLong(pMarkers.getEndTime().getValue()) + AppCache.getInstance().getTimeOffset();
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return programEndTime;
    }

    /**
     * Sends shareMessage as plain text through a chooser titled from resources. A null context
     * does nothing.
     */
    public static void shareText(Context context, Bitmap subscriptionImage, String shareMessage) {
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            if (context != null)
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_to)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on a card's record marker. It finds the request value and action from the
     * card's markers, lets local toggles flip the action, and shows the record dialog. The chosen
     * option is then passed to updateRecordState.
     */
    public static void handleRecordClick(final Object object, int position, View v, final int which, final FragmentActivity activity, final Fragment fragment) {

        // Only clicks on the record marker TextView are handled.
        if (v == null || !(v instanceof TextView) || v.getId() != R.id.marker_record) {
            return;
        }

        // If the user is not signed in, ask them to sign in before recording.
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore() != null) {
            // Signed-out users get a toast, and no request is sent.
            if (OttSdk.getInstance().getSessionStore().getUser() == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.recording_signin_toadd), Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (object == null) {
            return;
        }

        int actionForServer = -1;
        String value = "";

        if (object instanceof Card) {

            Card card = (Card) object;

            // The first record or stoprecord marker decides the action, 1 to start and 0 to stop.
            // With neither, actionForServer stays -1 and value stays empty.
            for (int i = 0; i < card.getDisplay().getMarkers().size(); i++) {
                if (card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("record")) {
                    value = card.getDisplay().getMarkers().get(i).getValue();
                    actionForServer = 1;
                    break;
                } else if (card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("stoprecord")) {
                    value = card.getDisplay().getMarkers().get(i).getValue();
                    actionForServer = 0;
                    break;
                }
            }

            // The comma split runs before the counter override below. The item sent for a chosen
            // option is therefore taken from the overridden value, matching finalActionForServer.
            final String[] values;
            final String bookedRecording;
            if (value.trim().length() > 0) {
                if (value.contains(",")) {
                    values = value.split(",");
                } else {
                    values = new String[]{value};
                }
            } else {
                values = null;
            }

            // Locally toggled recordings override the action carried by the marker.
            if (OTTApplication.getInstance().getCounters() != null) {
                // The lookup tries the subtitle5 key first and uses subtitle4 only when subtitle5
                // is absent, matching the keys updateRecordState writes. For example, a stored 1
                // turns a value containing "action=1" into "action=0" and sets the action to 0.
                HashMap map = OTTApplication.getInstance().getCounters();
                if (map.containsKey(card.getDisplay().getSubtitle5())) {
                    if ((int) map.get(card.getDisplay().getSubtitle5()) == 1) {
                        if (value.contains("action=1")) {
                            value = value.replace("action=1", "action=0");
                            actionForServer = 0;
                        }

                    } else if ((int) map.get(card.getDisplay().getSubtitle5()) == 0) {
                        if (value.contains("action=0")) {
                            value = value.replace("action=0", "action=1");
                            actionForServer = 1;
                        }
                    }
                } else if (map.containsKey(card.getDisplay().getSubtitle4())) {
                    if ((int) map.get(card.getDisplay().getSubtitle4()) == 1) {
                        if (value.contains("action=1")) {
                            value = value.replace("action=1", "action=0");
                            actionForServer = 0;
                        }

                    } else if ((int) map.get(card.getDisplay().getSubtitle4()) == 0) {
                        if (value.contains("action=0")) {
                            value = value.replace("action=0", "action=1");
                            actionForServer = 1;
                        }
                    }
                }
            }


            bookedRecording = card.getDisplay().getSubtitle2();

            // Dialog arguments: the time from subtitle1, the title or else the parent name or
            // empty, the request value, the action's marker type, and subtitle2.
            HashMap<String, String> map = new HashMap<>();

            Card.PosterDisplay display = card.getDisplay();
            map.put("time", display.getSubtitle1());
            String title = "";
            if (display.getTitle() == null) {
                if (display.getParentName() != null) {
                    title = display.getParentName();
                }
            } else {
                title = display.getTitle();
            }
            map.put("title", title);
            map.put("msg3", value);
            // An action of -1 is shown as stoprecord as well.
            map.put("msg2", actionForServer == 1 ? "record" : "stoprecord");
            map.put("msg1", bookedRecording);

            final String finalValue = value;
            final int finalActionForServer = actionForServer;
            FragmentNavigator.showDialogByType(activity, DialogType.RECORD, map,
                    new DialogCallback() {
                        @Override
                        public void onDialogAction(boolean selected, int type) {
                            // Type 0 closes the dialog without sending a request.
                            if (type == 0) {
                                return;
                            }
                            updateRecordState(fragment, v, finalValue, finalActionForServer, card);
                        }

                        @Override
                        public void onDialogAction(boolean selected, int type, int which) {
                            if (values != null) {
                                // An index past the last comma-separated part throws
                                // ArrayIndexOutOfBoundsException.
                                final String singleValue = finalValue.split(",")[which];
                                updateRecordState(fragment, v, singleValue, finalActionForServer, card);
                            } else {
                                updateRecordState(fragment, v, finalValue, finalActionForServer, card);
                            }
                        }
                    });
        }
    }


    /**
     * Shows the fragment's loading indicator and sends the request value through the SDK. On
     * success it updates the button, the counters map and the pager. On failure it hides the
     * indicator and shows the error message.
     */
    public static void updateRecordState(@Nullable Fragment fragment, View v, String value, int actionForServer, Card card) {
        if (fragment != null) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setProgressVisible(true);
            }
            if (fragment instanceof GridFragment) {
                ((GridFragment) fragment).setLoadingVisible(true);
            }
        }

        final String url = value;
        final int action = actionForServer;
        // loadRawString requests the value as a URL and reports back through the ContentCallback.
        OttSdk.getInstance().getConfigManager().loadRawString(url, new ContentCallback<String>() {
            @Override
            public void onSuccess(String stringBody) {
                if (fragment != null) {
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).setProgressVisible(false);
                    }
                    if (fragment instanceof GridFragment) {
                        ((GridFragment) fragment).setLoadingVisible(false);
                    }
                }
                // Requests with content_type=4 refresh the card through the fragment with action
                // code 28 and return without touching the button or counters.
                if (url.contains("content_type=4")) {
                    if (fragment instanceof GridFragment) {
                        ((GridFragment) fragment).refreshDetailsFragment(card, 28);
                    }
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).onItemAction(card, 28);
                    }
                    return;
                } else {
                    // A started recording shows the stop label on grey and stores 1; a stopped one
                    // shows the record label on the badge colour and stores 0. content_type=2
                    // requests are keyed by subtitle4 and all others by subtitle5, the same keys
                    // handleRecordClick and applyRecordMarker read.
                    if (action == 1) {
                        ((TextView) v).setText(AppUtils.getRecordButtonText(41));
                        v.setBackgroundColor(ContextCompat.getColor(OTTApplication.appContext, R.color.greyish));
                        if (OTTApplication.getInstance().getCounters() != null) {
                            if (url.contains("content_type=2")) {
                                OTTApplication.getInstance().getCounters().put(card.getDisplay().getSubtitle4(), 1);
                            } else {
                                OTTApplication.getInstance().getCounters().put(card.getDisplay().getSubtitle5(), 1);
                            }
                        }

                    } else if (action == 0) {

                        ((TextView) v).setText(AppUtils.getRecordButtonText(40));
                        v.setBackgroundColor(ContextCompat.getColor(OTTApplication.appContext, R.color.badge_bg_color));
                        if (OTTApplication.getInstance().getCounters() != null) {
                            if (url.contains("content_type=2")) {
                                OTTApplication.getInstance().getCounters().put(card.getDisplay().getSubtitle4(), 0);
                            } else {
                                OTTApplication.getInstance().getCounters().put(card.getDisplay().getSubtitle5(), 0);
                            }
                        }

                    }
                    // The main activity's pager is refreshed after the state change.
                    if (fragment != null && fragment.getActivity() instanceof MainActivity) {
                        ((MainActivity) fragment.getActivity()).refreshPagerFragment(false);
                    }
                }
            }

            @Override
            public void onError(Error error) {
                if (fragment != null) {
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).setProgressVisible(false);
                    }
                    if (fragment instanceof GridFragment) {
                        ((GridFragment) fragment).setLoadingVisible(false);
                    }
                }
                // The toast uses the application context, so it does not depend on the fragment
                // still being attached.
                Toast.makeText(OTTApplication.appContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the option text for the first content_type (1 to 4) found in the value. Any action
     * other than 1 uses the stop wording. For type 4, a non-null publishingTime is appended as "(
     * 8:00 PM )", and no match gives "no option".
     */
    public static String getRecordOptionText(String value, String publishingTime, int action) {
        String option = "no option";
        if (action == 1) {
            if (value.contains("content_type=1")) {
                option = "Record Only this episode";
            } else if (value.contains("content_type=2")) {
                option = "Record the complete Show";
            } else if (value.contains("content_type=3")) {
                option = "Record the complete Channel";
            } else if (value.contains("content_type=4")) {
                option = "Record every day at this time " + (publishingTime != null ? "( " + publishingTime + " )" : "");
            }
        } else {
            if (value.contains("content_type=1")) {
                option = "StopRecording Only this episode";
            } else if (value.contains("content_type=2")) {
                option = "StopRecording the complete Show";
            } else if (value.contains("content_type=3")) {
                option = "StopRecording the complete Channel";
            } else if (value.contains("content_type=4")) {
                option = "StopRecording every day at this time " + (publishingTime != null ? "( " + publishingTime + " )" : "");
            }
        }
        return option;
    }

    /**
     * Code 40 gives the record label and 41 the stop label from Configs. Other codes, or an SDK or
     * config not yet available, give an empty string.
     */
    public static String getRecordButtonText(int recordButton) {
        String label = "";
        if (OttSdk.getInstance() == null) {
            return label;
        }

        if (OttSdk.getInstance().getInitService() == null) {
            return label;
        }

        if (OttSdk.getInstance().getInitService().getConfigs() == null) {
            return label;
        }

        Configs configs = OttSdk.getInstance().getInitService().getConfigs();
        switch (recordButton) {
            case 40:
                label = configs.getButtonRecord();
                break;

            case 41:
                label = configs.getButtonStopRecord();
                break;

            default:
                break;
        }
        return label;
    }

    /**
     * Fills a prepared toast view with the message and a success or failure icon, then shows it
     * for a short duration. The view must contain the toast_msg and toast_img children.
     */
    public static void showToast(View view, Context context, String msg, boolean isSuccess, boolean isSnackView) {
        TextView msgTextView = (TextView) view.findViewById(R.id.toast_msg);
        ImageView icon = (ImageView) view.findViewById(R.id.toast_img);

        msgTextView.setText(msg);

        if (isSuccess) {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_payment_success));
        } else {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_failure_img));
        }

        Toast toast = new Toast(context);
        if (isSnackView) {
            // Snack-style messages sit 180 px above the bottom edge; others are centred
            // vertically.
            toast.setGravity(Gravity.BOTTOM, 0, 180);
        } else {
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }


    /**
     * Clickable span whose text is white and underlined when underlined is true, and uses the
     * read-more colour without an underline when it is false.
     */
    public static class ReadMoreSpan extends ClickableSpan {
        private boolean underlined = true;

        public ReadMoreSpan(boolean underlined) {
            super();
            this.underlined = underlined;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(underlined);

            if (underlined) {
                ds.setColor(OTTApplication.appContext.getResources().getColor(R.color.white));
            } else {
                ds.setColor(OTTApplication.appContext.getResources().getColor(R.color.read_more_less_color));
            }
        }

        /**
         * Does nothing by default; makeExpandableSpan supplies the click behaviour in an anonymous
         * subclass.
         */
        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Builds a bordered, non-focusable tag label with the given id. Margins and padding are raw
     * pixels, and the text size is 12 sp, setTextSize's default unit.
     */
    public static AppCompatTextView createTagView(Context context, String tagValue, int tagId) {
        AppCompatTextView textView = new AppCompatTextView(context);
        textView.setText(tagValue);
        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_textview_border));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 16, 0);
        textView.setLayoutParams(param);
        textView.setId(tagId);
        textView.setGravity(Gravity.CENTER);
        textView.setFocusable(false);
        textView.setPadding(16, 8, 16, 8);
        textView.setTextSize(12);
        textView.setTextColor(context.getResources().getColor(R.color.white60));
        return textView;
    }

    /**
     * Reports whether the laid-out text was cut by an ellipsis. A null view, no ellipsize mode, or
     * marquee mode gives false.
     */
    public static boolean isEllipsized(TextView view) {
        if (view == null) {
            return false;
        }

        // Only a non-marquee ellipsize mode can cut the text.
        TextUtils.TruncateAt truncateAt = view.getEllipsize();
        if (truncateAt == null || TextUtils.TruncateAt.MARQUEE.equals(truncateAt)) {
            return false;
        }

        // Without a layout, before the first layout pass, the text cannot be measured and false is
        // returned.
        Layout layout = view.getLayout();
        if (layout == null) {
            return false;
        }
        // Any line with a positive ellipsis count means the text was cut.
        for (int line = 0; line < layout.getLineCount(); line++) {
            BundleKeys.intZero = layout.getEllipsisCount(line);
            if (layout.getEllipsisCount(line) > 0) {
                return true;
            }
        }
        return false;
    }

    public static View createCustomButton(Context context, LinearLayout.LayoutParams layoutParams, int id, String content, String tag, String _title, String info, boolean isSubTitleVisible, int isSelected, Drawable icon) {

        // Inflated without a parent, so the root's XML layout params are not applied and the given
        // params are set instead.
        View button = LayoutInflater.from(context).inflate(R.layout.custom_button_layout, null);

        button.setLayoutParams(layoutParams);

        TextView buttonText = button.findViewById(R.id.button_text);
        TextView buttonText2 = button.findViewById(R.id.button_text2);
        AppCompatImageView buttonIcon = button.findViewById(R.id.button_icon);

        ProgressBar progressBar = button.findViewById(R.id.seek_progress);
        progressBar.setVisibility(View.GONE);

        // isSelected doubles as the progress value: -1 or lower hides the bar, and 0 and above
        // show it at that progress.
        if (isSelected > -1) {
            progressBar.setProgress(isSelected);
            progressBar.setVisibility(View.VISIBLE);
        }

        buttonText.setText(_title);
        buttonText2.setVisibility(View.GONE);

        // The second line is filled only for non-blank info, and shown only when isSubTitleVisible
        // is set.
        if (info != null && !info.trim().isEmpty()) {
            buttonText2.setText(info);
            buttonText2.setVisibility(isSubTitleVisible ? View.VISIBLE : View.GONE);
        }

        buttonIcon.setImageDrawable(icon);

        button.setId(id);

        // The button with id 0 starts selected.
        if (0 == id) {
            button.setSelected(true);
        }

        // Content mentioning favourite or record becomes the tag; otherwise the given tag is used.
        if (null != content && (content.contains("favourite") || content.contains("record"))) {
            button.setTag(content);
        } else {
            button.setTag(tag);
        }

        return button;
    }
}
