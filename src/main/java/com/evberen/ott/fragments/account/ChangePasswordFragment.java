/*
 * A password-change screen that collects current, new and confirmation passwords, checks them
 * locally, and in the change flow sends them to the SDK's service manager. newInstance packs a
 * screen type and a user id into the arguments, and onAttach reads them together with the
 * activity, resources, title host and SDK singleton. onCreateView inflates the layout and calls
 * initViews, which looks up the views and wires the watchers, the Show/Hide toggles and the save
 * handler. In reset mode the current-password field is hidden and its checks are skipped. onResume
 * sets the screen title.
 */
package com.evberen.ott.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.google.android.material.textfield.TextInputLayout;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.network.callback.UserService.Callback2;

import io.github.inflationx.calligraphy3.CalligraphyConfig;

/**
 * Fields are filled in two stages: onAttach sets the context-derived ones and the argument values,
 * and initViews sets the view references. The view fields stay null until onCreateView has run.
 */
public class ChangePasswordFragment extends Fragment {
    private TitleHost titleHost;
    private ScreenType screenType;

    /**
     * Read from the inputString argument and passed as the first argument to changePassword2. It
     * stays null when the fragment has no arguments.
     */
    private String userId;
    private Activity activity;
    private Typeface typeface;
    private EditText newPasswordInput, confirmPasswordInput, currentPasswordInput;
    private View rootView;
    private ProgressBar progressBar;
    private Button saveButton;
    private TextView showNewPasswordToggle,showCurrentPasswordToggle;
    private OttSdk sdkManager;
    private Resources resources;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout currentPasswordLayout, confirmPasswordLayout;


    public ChangePasswordFragment() {}

    /**
     * The Show/Hide toggle is visible only while the field holds text. Every edit also clears the
     * error, so a validation message disappears as soon as the user types again.
     */
    private TextWatcher currentPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(charSequence.length() == 0){
                showCurrentPasswordToggle.setVisibility(View.INVISIBLE);
            }else {
                showCurrentPasswordToggle.setVisibility(View.VISIBLE);
            }
            currentPasswordLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * Works like the current-password watcher, but drives the new-password toggle and error.
     */
    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(charSequence.length() == 0){
                showNewPasswordToggle.setVisibility(View.INVISIBLE);
            }else {
                showNewPasswordToggle.setVisibility(View.VISIBLE);
            }
            newPasswordLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * The confirmation field has no toggle, so this watcher only clears its error on each edit.
     */
    private TextWatcher confirmPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            confirmPasswordLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * Must run after the EditText fields have been looked up, or these calls throw a
     * NullPointerException. initViews calls it once the inputs exist.
     */
    private void attachTextWatchers (){
        currentPasswordInput.addTextChangedListener(currentPasswordWatcher);
        newPasswordInput.addTextChangedListener(newPasswordWatcher);
        confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher);
    }

    /**
     * Relies on rootView, activity and resources already being set, and screenType already read,
     * so it only works when called from onCreateView after onAttach.
     */
    private void initViews() {
        currentPasswordLayout = rootView.findViewById(R.id.currentPasswordLayout);
        currentPasswordInput = (EditText) rootView.findViewById(R.id.currentPasswordEditText);
        showCurrentPasswordToggle = rootView.findViewById(R.id.show_currentPwd);

        newPasswordLayout = rootView.findViewById(R.id.newpasswordTextInputLayout);
        newPasswordInput = (EditText) rootView.findViewById(R.id.newpasswordEditText);
        showNewPasswordToggle = rootView.findViewById(R.id.show_newPassword);

        confirmPasswordLayout = rootView.findViewById(R.id.confirmPwdTextInputLayout);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.confirmPasswordEditText);

        saveButton = (Button) rootView.findViewById(R.id.saveChangesPassword);
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/nunito_regular.ttf");
        saveButton.setTypeface(typeface);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // All three layouts start with error display enabled and an empty message. Validation and
        // the watchers then only swap the message text.
        currentPasswordLayout.setErrorEnabled(true);
        currentPasswordLayout.setError("");

        newPasswordLayout.setErrorEnabled(true);
        newPasswordLayout.setError("");

        confirmPasswordLayout.setErrorEnabled(true);
        confirmPasswordLayout.setError("");


        typeface = Typeface.createFromAsset(activity.getAssets(), new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/nunito_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build().getFontPath());

        // The password variation masks the characters. The typeface is set again afterwards
        // because setInputType with a password variation switches a TextView to a monospace face.
        newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordInput.setTypeface(typeface, Typeface.NORMAL);
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.setTypeface(typeface, Typeface.NORMAL);
        currentPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        currentPasswordInput.setTypeface(typeface, Typeface.NORMAL);

        // Uses the same screenType test as the save handler, so the current-password field is both
        // hidden and left unchecked in reset mode.
        if (screenType == ScreenType.RESET_PASSWORD) {
            currentPasswordLayout.setVisibility(View.GONE);
        }

        // The toggle keeps its state only in its label: the text "Hide" means the password is
        // currently shown. A click flips the label and the input type. setSelection moves the
        // cursor back to the end, because changing the input type can move it.
        showCurrentPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showCurrentPasswordToggle.getText().toString().equalsIgnoreCase("Hide")) {
                    showCurrentPasswordToggle.setText("Show");
                    currentPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    currentPasswordInput.setTypeface(typeface);
                    currentPasswordInput.setSelection(currentPasswordInput.length());
                } else {
                    showCurrentPasswordToggle.setText("Hide");
                    currentPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    currentPasswordInput.setTypeface(typeface);
                    currentPasswordInput.setSelection(currentPasswordInput.length());
                }
            }
        });

        // Same flip as the current-password toggle, but the label is compared with and set from
        // string resources instead of literals.
        showNewPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showNewPasswordToggle.getText().toString().equalsIgnoreCase(getString(R.string.hide))) {
                    showNewPasswordToggle.setText(R.string.show);
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordInput.setTypeface(typeface);
                    newPasswordInput.setSelection(newPasswordInput.length());
                } else {
                    showNewPasswordToggle.setText(R.string.hide);
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    newPasswordInput.setTypeface(typeface);
                    newPasswordInput.setSelection(newPasswordInput.length());
                }
            }
        });

        attachTextWatchers();

        // Checks run in a fixed order: current (skipped in reset mode), then new, then confirm.
        // Each field is tested for empty, shorter than 4 characters, and containing a space. The
        // first failure sets that layout's error and returns, so each click shows at most one
        // error. Example: new = "abc" has length 3 < 4, so it gets errorPasswordField and the
        // confirmation field is never checked.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(screenType != ScreenType.RESET_PASSWORD) {
                    if (currentPasswordInput.getText().length() == 0) {
                        currentPasswordLayout.setErrorEnabled(true);
                        currentPasswordLayout.setError(getString(R.string.error_current_password));
                        return;
                    } else if (currentPasswordInput.getText().length() < 4) {
                        currentPasswordLayout.setErrorEnabled(true);
                        currentPasswordLayout.setError(resources.getString(R.string.errorPasswordField));
                        return;
                    } else if (currentPasswordInput.getText().toString().contains(" ")) {
                        currentPasswordLayout.setErrorEnabled(true);
                        currentPasswordLayout.setError(resources.getString(R.string.errorPassworinvalid));
                        return;
                    }
                }
                if (newPasswordInput.getText().length() == 0) {
                    newPasswordLayout.setErrorEnabled(true);
                    newPasswordLayout.setError(resources.getString(R.string.error_empty_new_password));
                    return;
                } else if (newPasswordInput.getText().length() < 4) {
                    newPasswordLayout.setErrorEnabled(true);
                    newPasswordLayout.setError(resources.getString(R.string.errorPasswordField));
                    return;
                } else if (newPasswordInput.getText().toString().contains(" ")) {
                    newPasswordLayout.setErrorEnabled(true);
                    newPasswordLayout.setError(resources.getString(R.string.errorPassworinvalid));
                    return;
                }


                if (confirmPasswordInput.getText().length() == 0) {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(resources.getString(R.string.error_empty_confirm_password));
                    return;
                } else if (confirmPasswordInput.getText().length() < 4) {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(resources.getString(R.string.errorPasswordField));
                    return;
                } else if (confirmPasswordInput.getText().toString().contains(" ")) {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(resources.getString(R.string.errorPassworinvalid));
                    return;
                }


                if (screenType == ScreenType.RESET_PASSWORD) {
                    if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(activity, R.string.password_doesnot_match, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The cast needs the host to be a LoadScreenActivity, or it throws a
                    // ClassCastException. The keyboard is hidden before any toast or request.
                    if(getActivity() != null){
                        ((LoadScreenActivity)getActivity()).hideSoftKeyboard();
                    }

                    // This check comes before the match check. Example: current "pass1", new
                    // "pass1", confirm "pass1" shows password_same and sends no request, even
                    // though new and confirm match.
                    if(currentPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())){
                        Toast.makeText(activity, R.string.password_same, Toast.LENGTH_SHORT).show();
                    }else if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                        // The progress bar stays visible for the whole request. onError hides it
                        // again, and onSuccess leaves the screen instead.
                        progressBar.setVisibility(View.VISIBLE);
                        // The strings are read from the fields at click time and passed as userId,
                        // current password, new password. The result arrives through the Callback2
                        // methods below.
                        sdkManager.getServiceManager().changePassword2(userId, currentPasswordInput.getText().toString(), newPasswordInput.getText().toString(), new Callback2<String>() {
                            @Override
                            public void onSuccess(String message) {
                                // The fragment may have been detached before the response arrives.
                                // Returning early avoids a null activity in the cast and in
                                // popBackStackAndFinish.
                                if (getActivity() == null) return;
                                // Shows the message returned by the service, then asks the host to
                                // pop its back stack and finish.
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                            }

                            @Override
                            public void onError(com.evberen.ottsdk.model.Error error) {
                                // Same detachment guard as onSuccess. The error message is shown
                                // with a long toast.
                                if (getActivity() == null) return;
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(activity, R.string.password_doesnot_match, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The host context must implement TitleHost, or the cast throws a ClassCastException. The SDK
     * singleton is fetched here so it is ready before any save click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        titleHost = (TitleHost) context;
        sdkManager = OttSdk.getInstance();

        // With no arguments, screenType stays null. Every comparison with RESET_PASSWORD then
        // fails, so the full change flow with the current-password check runs.
        if (getArguments() != null) {
            screenType = (ScreenType) getArguments().getSerializable(BundleKeys.screenType);
            userId = getArguments().getString(BundleKeys.inputString);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initViews has to follow the inflation, because every lookup in it goes through rootView.
        rootView = inflater.inflate(R.layout.change_password_new, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when the user returns to this
        // screen.
        titleHost.setTitle(resources.getString(R.string.update_password));
    }

    /**
     * Factory that stores the screen type and inputString in the arguments. onAttach reads
     * inputString back as the user id for the change request.
     */
    public static ChangePasswordFragment newInstance(ScreenType screenType, String inputString) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable(BundleKeys.screenType, screenType);
        args.putString(BundleKeys.inputString, inputString);
        fragment.setArguments(args);
        return fragment;
    }
}
