/*
 * Shows one of several menus (profile, account, settings, main, info, help, active screens) as a
 * RecyclerView list and routes row taps to other screens, settings toggles or sign-out.
 * newInstance packs the list type into the arguments, onAttach reads them and picks the title, and
 * onCreateView builds the views and calls loadList, which fetches data through OttSdk and installs
 * a NavMenuAdapter wired to itemClickListener. UserCallback and CardCallback write straight into
 * this fragment's package-private fields, so recyclerView, progressBar4, adapter, activePackages
 * and partialCreditCard are shared state. onResume rebuilds the list after a return from certain
 * child screens, using screenType as the record of the last tap.
 */
package com.evberen.ott.fragments.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evberen.ott.MainActivity;
import com.evberen.ott.SplashScreenActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.adapters.NavMenuAdapter;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.DividerItemDecoration;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.GoogleServicesUtils;
import com.evberen.ott.utils.ScreenTypeParser;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.user.ActiveStreamSessions;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.DeviceInfo;
import com.evberen.ottsdk.utils.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuFragment extends SubscriptionStateFragment {
    private TextView versionText,deviceDetailsText;
    /**
     * Package-private so UserCallback and CardCallback can set adapters on it. It is assigned in
     * onCreateView, so no loadList path may run before the view exists.
     */
    RecyclerView recyclerView;
    /**
     * Spinner shown while a request runs; callbacks here and in UserCallback hide it when their
     * reply arrives.
     */
    ProgressBar progressBar4;
    NavMenuAdapter adapter;
    private TitleHost host;
    /**
     * Last screen picked from the menu; onResume compares it against specific types to decide
     * whether to rebuild the list, then overwrites it so the rebuild is not repeated.
     */
    private ScreenType screenType;
    private ListType listType;
    private Resources resources;
    private String title;
    /**
     * Handed to every NavMenuAdapter built here; set from the BundleKeys.LIST_KEY argument and
     * left empty when that argument is absent.
     */
    String listKey = "";
    private Button signOutButton;
    /**
     * True only while the sign-out button's logout request is in flight; both of its callbacks
     * reset it.
     */
    public boolean signingOut = false;
    /**
     * Built for the account list screen opened from the ACCOUNT row; emptied and refilled on each
     * such tap.
     */
    List accountPackages = new ArrayList();
    /**
     * Packages shown by the profile and account menus. Filled from the arguments, by openSignIn or
     * from a LoadScreenActivity host's pendingItems, and read by UserCallback, which uses entry 0
     * as row data and casts it to ActivePackagesResponse.
     */
    List activePackages = new ArrayList();
    /**
     * Masked card number supplied by CardCallback; reset to empty at the start of each profile or
     * account load.
     */
    String partialCreditCard;
    /**
     * Host saved in onAttach so adapters, toasts and openSignUp can reach it from async callbacks.
     */
    Activity activity;
    /**
     * Row data is a string key; ScreenTypeParser turns it into a ScreenType, which is kept in the
     * screenType field for onResume. A null result does nothing.
     */
    MainActivity.OnMenuClickListener itemClickListener = new MainActivity.OnMenuClickListener() {

        @Override
        public void onMenuClick(View view, int position, Object data, int sourceList) {

            // Inside LoadScreenActivity the host's pendingItems go into the bundle under the key
            // newInstance reads; only the ACTIVE_PACKAGES target is given this bundle.
            Bundle bundle = new Bundle();
            if (getActivity() instanceof LoadScreenActivity) {
                if (((LoadScreenActivity) getActivity()).pendingItems != null && ((LoadScreenActivity) getActivity()).pendingItems.size() > 0) {
                    bundle.putParcelableArrayList("activePackagesResponse", (ArrayList) ((LoadScreenActivity) getActivity()).pendingItems);
                }
            }
            // data must be a String, or this cast throws ClassCastException.
            screenType = ScreenTypeParser.fromKey((String) data);
            PreferenceStore prefs = PreferenceStore.getInstance(getActivity());
            if (screenType != null) {
                switch (screenType) {
                    case TRANSACTIONS:
                        FragmentNavigator.showScreenFragment(getActivity(), null, ScreenType.TRANSACTIONS);
                        break;
                    case ACTIVE_PACKAGES:
                        FragmentNavigator.showScreenFragment(getActivity(), bundle, ScreenType.ACTIVE_PACKAGES);
                        break;
                    case ACCOUNT:
                        // Emptied first so repeated ACCOUNT taps do not append the same packages
                        // twice.
                        if (accountPackages != null && accountPackages.size() > 0) {
                            accountPackages.clear();
                        }
                        progressBar4.setVisibility(View.VISIBLE);

                        // Fetches packages fresh before opening the account list; on error the
                        // list still opens, with accountPackages empty after the clear above.
                        OttSdk.getInstance().getContentService().loadActivePackages(new PaymentService.PaymentCallback<List<ActivePackagesResponse>>() {
                            @Override
                            public void onSuccess(List<ActivePackagesResponse> activePackages) {

                                // The reply may arrive after the fragment detached; without this
                                // check the views and navigator would be used with a null
                                // activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                progressBar4.setVisibility(View.GONE);
                                // Move dependent packages to the end of the list
                                List<ActivePackagesResponse> dependentPackages = new ArrayList();
                                // Removing at i and stepping i back keeps the loop from skipping
                                // the item that shifts into slot i. Example: [A, B(dependent), C]
                                // becomes [A, C] in the loop, then [A, C, B] after addAll.
                                for (int i = 0; i < activePackages.size(); i++) {
                                    if (activePackages.get(i) != null && activePackages.get(i).getDependentPackage() != null && activePackages.get(i).getDependentPackage()) {
                                        dependentPackages.add(activePackages.get(i));
                                        activePackages.remove(i);
                                        i--;
                                    }
                                }
                                activePackages.addAll(dependentPackages);
                                if (activePackages != null && activePackages.size() > 0) {
                                    accountPackages.addAll(activePackages);
                                }
                                // The account list opens even when the fetch returned no packages.
                                FragmentNavigator.startListScreen(getActivity(), ListType.ACCOUNT_MENU, accountPackages, BundleKeys.SOURCE_MENU, 29, "");
                            }

                            @Override
                            public void onError(com.evberen.ottsdk.model.Error error) {

                                if (getActivity() == null) {
                                    return;
                                }
                                progressBar4.setVisibility(View.GONE);
                                FragmentNavigator.startListScreen(getActivity(), ListType.ACCOUNT_MENU, accountPackages, BundleKeys.SOURCE_MENU, 29, "");
                            }
                        });
                        break;
                    case UPDATE_PASSWORD:
                        openUpdatePassword();

                        break;
                    case CONTACTUS:
                        FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.CONTACT_US_PAGE, null);
                        break;
                    case SIGN_OUT:
                        HashMap<String, String> messageMap = new HashMap();
                        messageMap.put("msg2", "");
                        messageMap.put("msg1", "Are you sure you want to Logout?");
                        // Sign-out runs only after the user confirms in this dialog.
                        FragmentNavigator.showDialogByType(getActivity(), DialogType.CONTINUE_LOGOUT_DIALOG, messageMap, new DialogCallback() {
                            @Override
                            public void onDialogAction(boolean status, int subTaskId, int times) {

                            }

                            @Override
                            public void onDialogAction(boolean status, int task) {
                                // A task of 0 closes the dialog without signing out; any other
                                // value calls signOut.
                                if (task == 0) {
                                    return;
                                }
                                signOut();
                            }
                        });
                        break;
                    case ACTIVE_SCREENS:

                        // From MainActivity a separate list screen is started with the stream poll
                        // key; inside LoadScreenActivity this fragment reloads itself as the
                        // active screens list, while the listType field stays unchanged, so a
                        // retry reloads the original type.
                        if (getActivity() instanceof MainActivity) {
                            FragmentNavigator.startListScreen(getActivity(), ListType.ACTIVE_SCREEN, null, "", 29, streamPollKey);
                        } else if (getActivity() instanceof LoadScreenActivity) {
                            loadList(ListType.ACTIVE_SCREEN);
                        }
                        break;

                    // Both open a load screen; on return to a MainActivity host, onResume sees
                    // these types and rebuilds the list.
                    case VIDEO_QUALITY:
                        FragmentNavigator.startLoadScreenAndShow(getActivity(), ScreenType.VIDEO_QUALITY, BundleKeys.SOURCE_MENU);
                        break;
                    case GUIDE_DISPLAY:
                        FragmentNavigator.startLoadScreenAndShow(getActivity(), ScreenType.GUIDE_DISPLAY, BundleKeys.SOURCE_MENU);
                        break;
                    case CLOSED_CAPTION:
                        // Flips the stored flag, then reloads the settings list.
                        prefs.putBoolean("enableCC", prefs.getFlag("enableCC") ? false : true);
                        loadList(ListType.SETTINGS_MENU);
                        break;
                    case AUDIO_DESCRIPTOR:
                        // Stored as text; anything other than "true" (ignoring case) flips to
                        // "true". A null stored value would throw here.
                        prefs.putString("AudioDescriptors", (prefs.getStoredString("AudioDescriptors")).equalsIgnoreCase("true") ? "false" : "true");
                        loadList(ListType.SETTINGS_MENU);
                        break;
                    case PAYMENT_METHOD:
                        FragmentNavigator.startLoadScreenForResult(getActivity(), ScreenType.SAVED_CARDS, BundleKeys.SOURCE_MENU, 31);
                        break;
                    case HELP_SCREEN:
                        FragmentNavigator.startListScreen(getActivity(), ListType.HELP_OPTIONS, null, BundleKeys.SOURCE_MENU, 29, "");
                        break;
                    default:
                        break;
                }
            }
        }

    };
    /**
     * Key for getActiveStreams; comes from the arguments, or from the page title when it is blank
     * inside MainActivity.
     */
    private String streamPollKey = "";

    /**
     * Puts the list type and, when bundle is non-null, its packages, list key and stream poll key
     * into the arguments onAttach reads. With a null bundle only the type is set, so the field
     * defaults stay in place.
     */
    public static MenuFragment newInstance(ListType type, Bundle bundle) {

        MenuFragment fragment = new MenuFragment();

        Bundle arguments = new Bundle();
        if (bundle != null) {
            arguments.putParcelableArrayList("activePackagesResponse", bundle.getParcelableArrayList("activePackagesResponse"));
            arguments.putString(BundleKeys.LIST_KEY, bundle.getString(BundleKeys.LIST_KEY));
            arguments.putString("streamPollKey", bundle.getString("streamPollKey"));
        }

        arguments.putSerializable("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideKeyboard();
            } else if (getActivity() instanceof LoadScreenActivity) {
                ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
            }
        }
        // The host must implement TitleHost or this cast throws ClassCastException.
        host = (TitleHost) context;
        resources = context.getResources();
        listType = (ListType) getArguments().getSerializable("type");
        if (getArguments().containsKey("activePackagesResponse")) {
            activePackages = getArguments().getParcelableArrayList("activePackagesResponse");
        }
        // Shares the incoming packages with a LoadScreenActivity host; both then hold the same
        // list object, which onResume and openSignIn take into account.
        if (getActivity() instanceof LoadScreenActivity) {
            if (activePackages != null && activePackages.size() > 0) {
                ((LoadScreenActivity) getActivity()).pendingItems = activePackages;
            }
        }
        if (getArguments().containsKey(BundleKeys.LIST_KEY)) {
            listKey = getArguments().getString(BundleKeys.LIST_KEY);
        }
        if (getArguments().containsKey("streamPollKey")) {
            streamPollKey = getArguments().getString("streamPollKey");
        }
        // Only a blank key falls back to the page title; a null key is left as it is.
        if (streamPollKey != null && streamPollKey.trim().length() == 0 && getActivity() != null && getActivity() instanceof MainActivity) {
            streamPollKey = ((MainActivity) getActivity()).getPageTitle();
        }
        activity = getActivity();
        // MAIN_MENU has no case here, so its title stays null.
        switch (listType) {

            case PROFILE_MENU:
                title = resources.getString(R.string.profile);
                break;
            case ACCOUNT_MENU:
                title = resources.getString(R.string.account);
                break;
            case SETTINGS_MENU:
                title = "Settings";
                break;
            case INFO_MENU:
                title = resources.getString(R.string.info);
                break;
            case ACTIVE_SCREEN:
                title = "Active Screens";
                break;
            case HELP_OPTIONS:
                title = resources.getString(R.string.help);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        recyclerView = view.findViewById(R.id.fragment_recycler_view);
        progressBar4 = view.findViewById(R.id.progressBar);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        signOutButton = view.findViewById(R.id.SignOutButton);

        signingOut = false;
        // Uses the activity saved in onAttach, which runs before onCreateView.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity));
        versionText = (TextView) view.findViewById(R.id.version_text);

        versionText.setText("Version 1.21"+ AppUtils.getBuildSuffix());

        deviceDetailsText = (TextView) view.findViewById(R.id.devicedetails_text);

        // Version and device details appear only in a MainActivity host; any exception while
        // reading DeviceInfo hides the device line instead.
        if(activity instanceof MainActivity){
            versionText.setVisibility(View.VISIBLE);
            if(deviceDetailsText!=null) {
                try {
                    deviceDetailsText.setText("Device: " + DeviceInfo.deviceModel + ", " + DeviceInfo.osVersion);
                    deviceDetailsText.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    deviceDetailsText.setVisibility(View.GONE);
                }
            }
        }else {
            versionText.setVisibility(View.GONE);
            if(deviceDetailsText!=null) {
                deviceDetailsText.setVisibility(View.GONE);
            }
        }

        bindViews(view);
        Logger2.debug("Listtype", "********" + listType.getValue());
        // Starts the first load only after recyclerView and progressBar4 exist, since loadList and
        // its callbacks write to both.
        loadList(listType);
        // Logs out at once with no confirmation dialog, and skips the cast, analytics and
        // preference cleanup that signOut performs.
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar4.setVisibility(View.VISIBLE);
                signingOut = true;
                OttSdk.getInstance().getServiceManager().logout2(new UserService.Callback2<String>() {
                    @Override
                    public void onSuccess(String message) {
                        Logger2.debug("message : ", message);
                        progressBar4.setVisibility(View.GONE);
                        signingOut = false;
                        FirebaseCrashlytics.getInstance().setUserId("");
                        OttSdk ottSdk = OttSdk.getInstance();
                        // The SDK session is cleared even if the fragment has detached; only the
                        // navigation below needs the activity.
                        ottSdk.getSessionStore().setSid("");
                        ottSdk.getSessionStore().setUser("");
                        if (getActivity() == null) {
                            return;
                        }
                        openSignUp();
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        Logger2.debug("message : ", error.getMessage());
                        // Reset before the activity check so the flag clears even when the
                        // fragment has detached.
                        signingOut = false;
                        if (getActivity() == null) {
                            return;
                        }
                        progressBar4.setVisibility(View.GONE);
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Loads packages for the settings and main menus, moves dependent packages last, stores them
     * as the MainActivity host's items for onResume, and shows them. The casts mean a MainActivity
     * host is required on the success path; on error the menu is still shown, built with null
     * package data.
     */
    private void openPackages() {
        OttSdk.getInstance().getContentService().loadActivePackages(new PaymentService.PaymentCallback<List<ActivePackagesResponse>>() {
            @Override
            public void onSuccess(List<ActivePackagesResponse> activePackages) {

                if (getActivity() == null) {
                    return;
                }
                progressBar4.setVisibility(View.GONE);
                // Move dependent packages to the end of the list
                List<ActivePackagesResponse> dependentPackages = new ArrayList();
                for (int i = 0; i < activePackages.size(); i++) {
                    if (activePackages.get(i) != null && activePackages.get(i).getDependentPackage() != null && activePackages.get(i).getDependentPackage()) {
                        dependentPackages.add(activePackages.get(i));
                        activePackages.remove(i);
                        i--;
                    }
                }
                activePackages.addAll(dependentPackages);
                // The old list is cleared before the reference is replaced with the new one.
                if (((MainActivity) getActivity()).items != null) {
                    ((MainActivity) getActivity()).items.clear();
                }
                ((MainActivity) getActivity()).items = activePackages;
                setListVisible(true);
                adapter = new NavMenuAdapter(activity, listType, activePackages, listKey, "");
                recyclerView.setAdapter(adapter);
                adapter.setListener(itemClickListener);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {

                if (getActivity() == null) {
                    return;
                }
                progressBar4.setVisibility(View.GONE);
                setListVisible(true);

                adapter = new NavMenuAdapter(activity, listType, null, listKey, "");
                recyclerView.setAdapter(adapter);
                adapter.setListener(itemClickListener);
            }
        });
    }

    /**
     * Dispatches on type: profile and account go through UserCallback, settings and main fetch the
     * profile and then packages, info and help need no request, and active screens fetch stream
     * sessions. It returns early when the fragment is not added, because it is also called from
     * async callbacks.
     */
    private void loadList(ListType type) {
        if (!isAdded()) {
            return;
        }
        switch (type) {
            case PROFILE_MENU:
            case ACCOUNT_MENU:
                progressBar4.setVisibility(View.VISIBLE);
                // Cleared so UserCallback builds its adapter without a card number left from an
                // earlier load; CardCallback may then supply a new one.
                partialCreditCard = "";

                OttSdk.getInstance().getServiceManager().getUserProfile(new UserCallback(this, type));
                break;
            case SETTINGS_MENU:
            case MAIN_MENU:
                progressBar4.setVisibility(View.VISIBLE);
                // The profile result is not used; success and error both go on to openPackages.
                OttSdk.getInstance().getServiceManager().getUserProfile(new UserService.Callback2<User>() {
                    @Override
                    public void onSuccess(User user) {
                        openPackages();

                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        openPackages();

                    }
                });

                break;
            case INFO_MENU:
            case HELP_OPTIONS:
                progressBar4.setVisibility(View.GONE);
                // No request is made for these menus; the adapter gets null data.
                adapter = new NavMenuAdapter(activity, type, null, listKey,"");
                recyclerView.setAdapter(adapter);
                adapter.setListener(itemClickListener);
                break;
            case ACTIVE_SCREEN:
                progressBar4.setVisibility(View.VISIBLE);

                OttSdk.getInstance().getServiceManager().getActiveStreams(streamPollKey, new UserService.Callback2<List<ActiveStreamSessions>>() {
                    @Override
                    public void onSuccess(List<ActiveStreamSessions> activeStreams) {
                        if (getActivity() == null) {
                            return;
                        }
                        // An empty session list shows the active-screens error view instead of an
                        // empty adapter.
                        if (activeStreams.size() > 0) {
                            progressBar4.setVisibility(View.GONE);
                            adapter = new NavMenuAdapter(activity, type, activeStreams, listKey, "");
                            recyclerView.setAdapter(adapter);
                            adapter.setListener(itemClickListener);
                        } else {
                            showErrorForScreen(true, "", getString(R.string.error_active_screens_not_found_title), ScreenType.ACTIVE_SCREENS, null);
                        }
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressBar4.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

                break;
        }
    }

    /**
     * Initialises the SDK for mobile when no instance exists yet, so the update-password screen
     * can use it.
     */
    private final void openUpdatePassword() {
        if (OttSdk.getInstance() == null) {
            OttSdk.init(getActivity(), Device.MOBILE);
        }
        FragmentNavigator.showOtpOrResetScreen(getActivity(), ScreenType.UPDATE_PASSWORD, "", false, false, 0, null);
    }

    /**
     * Refetches active packages into activePackages with dependent ones last, shares them with a
     * LoadScreenActivity host through pendingItems, then rebuilds the account menu. On error only
     * the spinner is hidden.
     */
    private void openSignIn() {
        // Cleared in place; when this is the same list object as the host's pendingItems, the
        // host's copy is emptied too.
        if (activePackages != null && activePackages.size() > 0) {
            activePackages.clear();
        }
        progressBar4.setVisibility(View.VISIBLE);

        OttSdk.getInstance().getContentService().loadActivePackages(new PaymentService.PaymentCallback<List<ActivePackagesResponse>>() {
            @Override
            public void onSuccess(List<ActivePackagesResponse> apps) {

                if (getActivity() == null) {
                    return;
                }
                progressBar4.setVisibility(View.GONE);
                // Move dependent packages to the end of the list
                List<ActivePackagesResponse> dependentPackages = new ArrayList();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i) != null && apps.get(i).getDependentPackage() != null && apps.get(i).getDependentPackage()) {
                        dependentPackages.add(apps.get(i));
                        apps.remove(i);
                        i--;
                    }
                }
                apps.addAll(dependentPackages);
                if (apps != null && apps.size() > 0) {
                    activePackages.addAll(apps);
                }
                if (getActivity() instanceof LoadScreenActivity) {
                    if (activePackages != null && activePackages.size() > 0) {
                        ((LoadScreenActivity) getActivity()).pendingItems = activePackages;
                    }
                }
                // UserCallback reads the activePackages filled above when it builds the adapter.
                loadList(ListType.ACCOUNT_MENU);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {

                if (getActivity() == null) {
                    return;
                }
                progressBar4.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the splash screen in a new task with the back stack cleared and a signout extra, then
     * finishes the host.
     */
    private void openSignUp() {
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("signout", true);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Confirmed sign-out from the menu row: after logout2 succeeds it stops cast media, clears the
     * SDK session, resets analytics to an anonymous profile, blanks the last channel preference,
     * drops player callbacks and opens the splash screen. It casts the host to MainActivity, so a
     * MainActivity host is required, and the host is kept fullscreen until the request returns.
     */
    private final void signOut() {
        PreferenceStore prefs = PreferenceStore.getInstance(getActivity());
        progressBar4.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setFullscreen(true);
        OttSdk.getInstance().getServiceManager().logout2(new UserService.Callback2<String>() {
            @Override
            public void onSuccess(String message) {
                Logger2.debug("message : ", message);
                progressBar4.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().setUserId("");
                // All cleanup and navigation are skipped when the host is gone or already
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) getActivity()).setFullscreen(false);

                    boolean isPlayServicesAvailable = false;
                    // Play services are checked only when casting is enabled; otherwise the cast
                    // block is skipped.
                    if (AppUtils.chromecastEnabled) {
                        isPlayServicesAvailable = GoogleServicesUtils.isPlayServicesAvailable(getActivity());
                    }
                    SdkLogger.debug("hasPlayServices", "++++++++++=" + isPlayServicesAvailable);
                    if (isPlayServicesAvailable) {
                        // Any exception while reaching the cast session is swallowed so sign-out
                        // still finishes.
                        try {
                            CastSession castSession = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
                            if (castSession != null && castSession.getRemoteMediaClient() != null && castSession.getRemoteMediaClient().hasMediaSession()) {
                                CastHelper.stopCasting(castSession);
                            }
                        } catch (Exception e) {

                        }
                    }

                     OttSdk ottSdk = OttSdk.getInstance();
                    ottSdk.getSessionStore().setSid("");
                    ottSdk.getSessionStore().setUser("");

                    AnalyticsManager.getInstance().initAnonymousProfile(getActivity());
                    prefs.putString("lastchannel", "");

                    ((MainActivity) getActivity()).clearPlayerCallbacks();
                    openSignUp();
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                Logger2.debug("message : ", error.getMessage());
                signingOut = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((MainActivity) getActivity()).setFullscreen(false);
                progressBar4.setVisibility(View.GONE);
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by UserCallback on a 401 reply; any dialog action opens the sign-in screen.
     */
    final void showSessionExpired(String msg) {
        HashMap<String, String> messsageMap = new HashMap();
        messsageMap.put("msg", msg);
        FragmentNavigator.showDialogByType(getActivity(), DialogType.SESSION_EXPIRED_DIALOG, messsageMap, new DialogCallback() {
            @Override
            public void onDialogAction(boolean status, int task, int time) {

            }

            @Override
            public void onDialogAction(boolean status, int task) {
                {

                    FragmentNavigator.showScreenFragment(getActivity(), null, ScreenType.SIGNIN);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideKeyboard();
            } else if (getActivity() instanceof LoadScreenActivity) {
                ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
            }
            if (getActivity() instanceof LoadScreenActivity) {
                if (((LoadScreenActivity) getActivity()).backHandled && (screenType == ScreenType.ACTIVE_PACKAGES || screenType == ScreenType.PAYMENT_METHOD)) {
                    screenType = ScreenType.ACCOUNT;
                    ((LoadScreenActivity) getActivity()).backHandled = false;

                    openSignIn();

                    host.setTitle(title);
                    return;
                }

            }
            if (getActivity() instanceof LoadScreenActivity) {
                if (((LoadScreenActivity) getActivity()).isBusy && (screenType == ScreenType.ACTIVE_PACKAGES || screenType == ScreenType.PAYMENT_METHOD)) {
                    screenType = ScreenType.ACCOUNT;
                    ((LoadScreenActivity) getActivity()).isBusy = false;
                    // A new list is made when activePackages is the host's pendingItems itself;
                    // clearing that shared list first would empty the source before addAll copies
                    // it.
                    if (activePackages == null || activePackages == ((LoadScreenActivity) getActivity()).pendingItems) {
                        activePackages = new ArrayList();
                    }
                    if (activePackages != null && activePackages.size() > 0) {
                        activePackages.clear();
                    }
                    if (((LoadScreenActivity) getActivity()).pendingItems != null) {
                        activePackages.addAll(((LoadScreenActivity) getActivity()).pendingItems);
                    }
                    loadList(ListType.ACCOUNT_MENU);

                    host.setTitle(title);
                    return;
                }
            }
            if (getActivity() instanceof MainActivity) {
                if (screenType == ScreenType.VIDEO_QUALITY || screenType == ScreenType.GUIDE_DISPLAY) {
                    screenType = ScreenType.SETTINGS;
                    setListVisible(true);
                    // Uses the items openPackages stored on the host, so no new request is made.
                    adapter = new NavMenuAdapter(activity, listType, ((MainActivity) getActivity()).items, listKey, "");
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(itemClickListener);
                }
            }
        }
        host.setTitle(title);
    }

    /**
     * Entry point UserCallback uses to show a failed profile load with a retry action.
     */
    public void showMessage(boolean loaderVisible, String msg, String secondaryMsg, RetryListener retryListener) {
        showError(loaderVisible, msg, secondaryMsg, retryListener);
    }

    /**
     * Retry hides the error view, shows progress and reloads the fragment's original listType.
     */
    RetryListener retryListener = new RetryListener() {

        @Override
        public void onRetry() {
            setListVisible(true);
            setProgressVisible(true);
            loadList(listType);
        }
    };

    /**
     * The list and the error layout are always toggled opposite each other; the null check covers
     * calls made before onCreateView sets recyclerView.
     */
    public void setListVisible(boolean visible) {
        setErrorLayoutVisible(!visible);
        if (recyclerView != null)
            recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
