/*
 * Lets the user pick content languages from a two-column grid, preselects the codes already stored
 * in the session, and saves the selection as a comma-joined string. onCreateView builds the views
 * and loads the language list, and preselectLanguages marks ContentLanguage items before
 * ContentListAdapter receives that same list. Save joins the selected codes, blocks touches on the
 * window and sends the codes through the service manager; on success it stores them in the session
 * store and refreshes the user profile. refreshUser and the cancel path both end in
 * finishOrNavigate, which restarts MainActivity in a new task or finishes the host activity with
 * RESULT_OK, depending on the fromLogin and fromSignup arguments.
 */
package com.evberen.ott.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.adapters.ContentListAdapter;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.GridEdgeDecoration;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.ContentLanguage;
import com.evberen.ottsdk.network.callback.UserService.Callback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This screen allow user to select their favorite languages
 */
public class LanguageFragment extends Fragment implements PackageActionListener {

    private OttSdk sdkClient;
    private Resources resources;
    private RecyclerView languagesRecycler;
    private Button saveButton, clearButton, cancelButton;
    /**
     * Both are read from the arguments in onAttach and decide where finishOrNavigate sends the
     * user. fromLogin is stored under the BundleKeys.fromIntro key, not a key of its own name.
     */
    private boolean fromSignup, fromLogin;
    private TextView selectAllView;
    private ProgressBar progressBar;
    private TitleHost titleHost;
    private Activity activity;
    private ContentListAdapter languageAdapter;
    /**
     * onCreateView replaces this with the init service's list. That same list object goes to the
     * adapter, so the selection flags set by preselectLanguages appear in the grid on the first
     * bind.
     */
    private List<ContentLanguage> languages = new ArrayList<>();

    /**
     * Shows the spinner and sets FLAG_NOT_TOUCHABLE so no taps reach the screen while the profile
     * loads. Both success and error call finishOrNavigate, so navigation happens whatever the
     * profile call returns.
     */
    private void refreshUser() {
        progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        sdkClient.getServiceManager().getUserProfile(new Callback2<User>() {
            @Override
            public void onSuccess(User user) {
                // A detached fragment has no activity to finish or start from, so the callback
                // stops here.
                if (getActivity() == null)
                    return;

                finishOrNavigate();
            }
            @Override
            public void onError(Error error) {
                if (getActivity() == null)
                    return;

                finishOrNavigate();
            }
        });
    }

    /**
     * Clears the touch block before leaving, then starts MainActivity with CLEAR_TASK and NEW_TASK
     * so the old back stack is replaced by a fresh task. The fromSignup flag is passed on as an
     * extra.
     */
    private void launchMain() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("fromSignup", fromSignup);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The order of the checks matters: fromLogin wins even when fromSignup is also set. When
     * neither flag is set, the host activity finishes with RESULT_OK for its caller. fromSignup
     * alone also launches MainActivity.
     */
    private void finishOrNavigate(){
        if (fromLogin) {
            launchMain();
        }
        else if (!fromSignup) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            launchMain();
        }
    }

    /**
     * Sets isSelected on items whose code matches the stored language string, ignoring case. A
     * logged-in user's languages come first; otherwise the session's user languages are used, and
     * if those are blank, the default locale. Example: stored "en,hi" against codes en, hi and ta
     * selects en and hi; stored "fr" with no matching code selects all three.
     */
    private void preselectLanguages() {
        // Auto selection of already chosen languages
        if (languages != null) {
            // Get the stored languages
            String lang;

            if (OttSdk.getInstance().getSessionStore().getUser() != null) {
                lang = OttSdk.getInstance().getSessionStore().getUser().getLanguages();
            } else {
                lang = OttSdk.getInstance().getSessionStore().getUserLanguages();

                // No languages are set, fall back to the default language
                if (lang == null || lang.trim().length() == 0)
                    lang = OttSdk.getInstance().getSessionStore().getDefaultLocale();
            }

            String[] segments = null;

            // The string is split only when it contains a comma, so a single code leaves segments
            // null and is compared whole in the else branch.
            if (lang != null && lang.length() > 0 && lang.contains(","))
                segments = lang.split(",");

            boolean langMatch = false;

            // Check all languages
            for (int i = 0; i < languages.size(); i++) {
                ContentLanguage language = languages.get(i);
                // iterate over multiple languages
                if(segments!=null) {
                    for (int j = 0; j < segments.length; j++) {
                        if (language.getCode().equalsIgnoreCase(segments[j])) {
                            language.setIsSelected(true);

                            langMatch = true;
                        }
                    }
                } else {
                    // Pre-selects the language on an match
                    if (language.getCode().equalsIgnoreCase(lang)) {
                        language.setIsSelected(true);

                        langMatch = true;
                    }
                }
            }

            // Select all languages if there is no match to user supplied value
            if (!langMatch) {
                for (int i = 0, max = languages.size(); i < max; i++)
                    languages.get(i).setIsSelected(true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        sdkClient = OttSdk.getInstance();
        resources = context.getResources();
        titleHost = (TitleHost) context;

        if (getArguments() != null) {
            ScreenType screenType = (ScreenType) getArguments().getSerializable(BundleKeys.screenType);
            fromSignup = getArguments().getBoolean(BundleKeys.fromSignup);
            fromLogin = getArguments().getBoolean(BundleKeys.fromIntro);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.lang_fragment, null);

        RelativeLayout parentLayout = (RelativeLayout) rootView.findViewById(R.id.lang_RelativeLayout);
        TextView titleTV = (TextView) rootView.findViewById(R.id.headerTitle);
        TextView subTitleTV = (TextView) rootView.findViewById(R.id.subTitleTV);
        saveButton = (Button) rootView.findViewById(R.id.saveButton);
        clearButton = (Button) rootView.findViewById(R.id.clearButton);
        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        languagesRecycler = (RecyclerView) rootView
                .findViewById(R.id.VIEW_LANGUAGES);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The select-all view is looked up in the activity's layout rather than in rootView, so
        // the host activity must contain it. It is hidden here.
        selectAllView = (TextView) getActivity().findViewById(R.id.toolbar_selectall);
        selectAllView.setVisibility(View.GONE);

        languagesRecycler.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        int cardSpacing = getResources().getDimensionPixelSize(R.dimen.card_spacing);
        int cardSpacingTop = getResources().getDimensionPixelSize(R.dimen.card_spacing_top);
        languagesRecycler.addItemDecoration(new GridEdgeDecoration(cardSpacing, cardSpacingTop, false));
        languagesRecycler.setLayoutManager(gridLayoutManager);
        languagesRecycler.setItemAnimator(new DefaultItemAnimator());
        // Preselection has to run before the adapter is built so the first bind already shows the
        // stored choices.
        languages = OttSdk.getInstance().getInitService().getContentLanguages();
        // Preselect users chosen languages
        preselectLanguages();
        languageAdapter = new ContentListAdapter(getActivity(),
                ScreenType.VIEW_LANGUAGES, languages);
        languagesRecycler.setAdapter(languageAdapter);
        languageAdapter.setItemClickListener(this);

        saveButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        selectAllView.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        titleHost.setTitle(resources.getString(R.string.update_languages));
    }

    /**
     * The save, clear and cancel buttons and the select-all view share this listener, which
     * dispatches on the view id. Save with nothing selected shows a toast and sends nothing.
     * Cancel during signup still refreshes the user so that finishOrNavigate moves on to
     * MainActivity; otherwise it acts as a back press.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String savedLanguages;
            switch (view.getId()) {
                case R.id.saveButton:
                    savedLanguages = getSelectedLanguageCodes();
                    if (savedLanguages.isEmpty()) {
                        Toast.makeText(activity, R.string.select_one_lang, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Update user profile
                    saveLanguages(savedLanguages);
                    break;

                case R.id.clearButton:
                    clearAllLanguages();
                    break;

                case R.id.cancelButton:
                    if (fromSignup)
                        refreshUser();
                    else
                        getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * Selection state is cleared through the adapter rather than through the languages field.
     */
    void clearAllLanguages() {
        Logger2.debug("clear All languages", "+++++++");
        languageAdapter.clearLanguageSelection();
    }

    /**
     * Copies the adapter's language holder list, joins the codes of the selected items with commas
     * and then drops the trailing comma. Example: en and ta selected gives "en,ta,", trimmed to
     * "en,ta". Returns an empty string when nothing is selected or when the holder or its list is
     * null.
     */
    public String getSelectedLanguageCodes() {
        StringBuilder savedLanguages = new StringBuilder("");
        if(languageAdapter.getLanguageHolder()!=null) {
            ArrayList<ContentLanguage> languages = new ArrayList<>();
            if (languageAdapter.getLanguageHolder().getLanguages() != null) {
                languages.addAll(languageAdapter.getLanguageHolder().getLanguages());
                for (int i = 0; i < languages.size(); i++) {
                    if (languages.get(i).getIsSelected()) {
                        savedLanguages.append(languages.get(i).getCode()).append(",");
                    }
                }
                if (savedLanguages != null && savedLanguages.toString().endsWith(",")) {
                    savedLanguages = new StringBuilder(savedLanguages.toString().substring(0, savedLanguages.length() - 1));
                }
            }
        }
        Logger2.debug("savedLanguges : ", "+++++++++++" + savedLanguages.toString());
        return savedLanguages.toString();
    }

    /**
     * Public entry point that refreshes the user profile and then navigates the same way as the
     * other paths.
     */
    public void reload() {
        refreshUser();
    }

    /**
     * Returns at once on null; the click handler already rejects an empty string. Screen touches
     * stay blocked until a callback clears them or navigation replaces the screen.
     */
    private void saveLanguages(String savedlanguages) {

        if (savedlanguages == null) {
            return;
        }
        trackLanguageChange(savedlanguages);
        progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Logger2.debug("Lang", "set pref lang langfra3" );
        // The first selected code becomes the preferred language
        final String primary;
        // The first code before a comma becomes the primary language: "hi,en" gives primary "hi",
        // and a string without a comma is used whole.
        if (savedlanguages.contains(",")) {
            String[] segments = savedlanguages.split(",");
            if (segments != null && segments.length > 0)
                primary = segments[0];
            else
                primary = savedlanguages;
        } else
            primary = savedlanguages;

        // The whole code string goes to the service manager's checkEmail call. On success the
        // primary language and the full list go into the session store, and the user refresh then
        // navigates away. On error the same values are still stored locally, the touch block and
        // spinner are removed, and the error message is shown if the fragment is attached.
        sdkClient.getServiceManager().checkEmail(savedlanguages, new Callback2<String>() {
            @Override
            public void onSuccess(String message) {
                if (getActivity() == null)
                    return;
                Logger2.debug("Lang", "set pref lang langfra" );
                sdkClient.getSessionStore().setLanguage(primary);
                sdkClient.getSessionStore().setUserLanguage(savedlanguages);
                refreshUser();
            }
            @Override
            public void onError(Error error) {
                if (getActivity() != null)
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Logger2.debug("Lang", "set pref lang langfra2" );
                sdkClient.getSessionStore().setLanguage(primary);
                sdkClient.getSessionStore().setUserLanguage(savedlanguages);
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null)
                    return;
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends a selected-language analytics event carrying the code string. A NullPointerException
     * from the tracker is swallowed so analytics never stops the save.
     */
    private void trackLanguageChange(String savedLanguages) {
        try {
            final HashMap<String, String> params = new HashMap<>();
            params.put(AnalyticsTracker.LANGUAGES, savedLanguages);
            AnalyticsTracker.getInstance().trackEventWithAttributes(AnalyticsTracker.SELECTED_LANGUAGE, params);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Packs the screen type and both flags into the arguments that onAttach reads back; fromLogin
     * goes under BundleKeys.fromIntro.
     */
    public static LanguageFragment newInstance(ScreenType screenType, boolean fromSignup, boolean fromLogin) {
        LanguageFragment languageFragment = new LanguageFragment();
        Bundle args = new Bundle();
        args.putSerializable(BundleKeys.screenType, screenType);
        args.putBoolean(BundleKeys.fromSignup, fromSignup);
        args.putBoolean(BundleKeys.fromIntro, fromLogin);
        languageFragment.setArguments(args);
        return languageFragment;
    }

    @Override
    public void onItemSelected(int position, Object data) {
        // Redraws the whole grid so a selection toggled in the adapter becomes visible.
        languageAdapter.notifyDataSetChanged();
        ((ContentLanguage) data).getName();
    }

    @Override
    public void onItemClick(int position, Object data) {
    }
}
