/*
 * Loads the signed-in user's saved payment cards through the SDK, lists them, and lets the user
 * replace the details of any card marked updateable. Picking a card in the list opens a form. The
 * continue button checks the form step by step, builds a JSON request shaped by the card's
 * gateway, and sends it with addCard2. On success the cached card's partial number is replaced and
 * the list is shown again. The fields cards, index, gateway and captchaToken carry state from list
 * selection through to submission, so showCardForm must run before the continue button can submit.
 * When config requires it, a SafetyNet captcha token must be obtained first.
 */
package com.evberen.ott.fragments.payment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.interfaces.CaptchaCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.GoogleServicesUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.model.payments.CCDetails;
import com.evberen.ottsdk.model.payments.CCInfo;
import com.evberen.ottsdk.model.user.Configs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches between two views in one layout: the card list (recyclerView inside billingInfoLayout)
 * and the edit form (paymentLayout with selectedCardLayout). Only one of them is visible at a
 * time.
 */
public class UpdateCardFragment extends SubscriptionStateFragment {

    /**
     * Backing list for CardAdapter and the source of the card picked by index. It is cleared and
     * refilled in place, so the adapter always reads the current contents.
     */
    private List<CCDetails> cards = new ArrayList<>();
    private Resources r;
    private TitleHost th;
    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayout paymentLayout;
    private LinearLayout billingInfoLayout;
    private RelativeLayout selectedCardLayout;
    private Button editButton;
    private OttSdk sdkClient;
    /**
     * gateway is copied from the selected card in showCardForm and picks which request fields are
     * sent. captchaToken stays null until a SafetyNet check returns a non-empty response, and
     * resetCaptcha sets it back to null.
     */
    private String gateway = "", captchaToken = null;
    /**
     * Position in cards of the card being edited, or -1 when none is selected. It is set by
     * showCardForm and reset by onCardUpdated.
     */
    private int index = -1;
    private TextView selectedCardText;
    private Button continueButton;
    AppCompatEditText nameEditText, cardNumberEditText, expiryEditText,
            cvvEditText, addressEditText, zipcodeEditText;
    private TextView zipcodeErrorText, addressErrorText, cardNameErrorText, cardNumberErrorText, expiryErrorText, cvvErrorText;

    /**
     * Set once in onCreateView from the server config. When false, the captcha layout is hidden
     * and no token is needed to submit.
     */
    private boolean captchaRequired = false;
    private LinearLayout captchaLayout;
    private CheckBox captchaCheckBox;
    private TextView captchaText, privacyPolicyText;
    private TextView captchaErrorText;
    /**
     * Set just before the captcha check starts, so the next onResume does not reload the card list
     * and wipe the list state. onResume clears the flag after skipping once.
     */
    private boolean skipNextResume = false;

    public UpdateCardFragment() {
        new Handler();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The card list is loaded here and again from onResume, so the first display asks for the
        // saved cards from both callbacks.
        openPackages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        r = context.getResources();
        // The host context must implement TitleHost, or this cast throws ClassCastException.
        th = (TitleHost) context;
        activity = getActivity();
        th.setTitle(getActivity().getResources().getString(R.string.billing_info));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_card, container, false);
        bindViews(rootView);
        selectedCardLayout = rootView.findViewById(R.id.selectedcard_layout);
        billingInfoLayout = rootView.findViewById(R.id.billinginfo_layout);
        recyclerView = rootView.findViewById(R.id.billing_info);
        paymentLayout = rootView.findViewById(R.id.paymentLayout);
        editButton = rootView.findViewById(R.id.edit_button);
        selectedCardText = rootView.findViewById(R.id.selectedcard);
        nameEditText = rootView.findViewById(R.id.nameOnYourCardEditText);
        cardNumberEditText = rootView.findViewById(R.id.cardNumberEditText);
        expiryEditText = rootView.findViewById(R.id.cardExpiryDate);
        cvvEditText = rootView.findViewById(R.id.cvvEditText);
        zipcodeEditText = rootView.findViewById(R.id.zipcodeEditText);
        addressEditText = rootView.findViewById(R.id.addressEditText);
        TextView zipcodeText = rootView.findViewById(R.id.zipcodeText);
        TextView addressText = rootView.findViewById(R.id.addressText);

        zipcodeErrorText = rootView.findViewById(R.id.zipcodeErrorText);
        addressErrorText = rootView.findViewById(R.id.addressErrorText);

        cardNameErrorText = rootView.findViewById(R.id.cardnameErrorText);
        cardNumberErrorText = rootView.findViewById(R.id.cardNumberErrorText);
        expiryErrorText = rootView.findViewById(R.id.cardExpiryDateErrorText);
        privacyPolicyText = rootView.findViewById(R.id.privacyPolicyTV);

        cvvErrorText = rootView.findViewById(R.id.cardCVVErrorText);

        continueButton = rootView.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(clickListener);
        privacyPolicyText.setOnClickListener(clickListener);


        // Returns from the form to the card list and clears all form fields and error texts. The
        // selected index and gateway are left as they were until another card is picked.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected card header is hidden only when the form itself was showing.
                if (paymentLayout != null && paymentLayout.getVisibility() == View.VISIBLE) {
                    paymentLayout.setVisibility(View.GONE);
                    if (selectedCardLayout != null)
                        selectedCardLayout.setVisibility(View.GONE);
                }

                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    if (billingInfoLayout != null)
                        billingInfoLayout.setVisibility(View.VISIBLE);
                }


                // Despite its name, openSignIn only empties the six input fields and their error
                // texts.
                openSignIn();
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter reads the outer cards field directly, so the list only needs a
        // notifyDataSetChanged after cards changes.
        CardAdapter adapter = new CardAdapter(activity);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lm);

        // Initial state: the list is shown and the form is hidden until a card's update button is
        // pressed.
        recyclerView.setVisibility(View.VISIBLE);
        billingInfoLayout.setVisibility(View.VISIBLE);
        selectedCardLayout.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.GONE);

        captchaLayout = rootView.findViewById(R.id.reCaptcha_layout);
        captchaCheckBox = rootView.findViewById(R.id.check_i_am_not_robot);
        captchaText = rootView.findViewById(R.id.textView_i_am_not_robot);
        captchaErrorText = rootView.findViewById(R.id.reCaptchaErrorText);

        // All three captcha views share clickListener and start the same verification.
        captchaLayout.setOnClickListener(clickListener);
        captchaCheckBox.setOnClickListener(clickListener);
        captchaText.setOnClickListener(clickListener);

        OttSdk ottSdk = OttSdk.getInstance();
        if (ottSdk != null) {
            Configs configs = ottSdk.getInitService().getConfigs();
            if (configs != null) {
                String captchaOnUpdateCard = configs.getVerifyCaptchaOnUpdateCard();
                // Only the config value "true", in any letter case, turns the captcha on. A null,
                // empty or other value, a missing Configs or a missing SDK instance all hide it.
                if (captchaOnUpdateCard != null && !captchaOnUpdateCard.equalsIgnoreCase("") && captchaOnUpdateCard.equalsIgnoreCase("true")) {
                    captchaRequired = true;
                    captchaLayout.setVisibility(View.VISIBLE);
                } else {
                    captchaRequired = false;
                    captchaLayout.setVisibility(View.GONE);
                }
            } else {
                captchaRequired = false;
                captchaLayout.setVisibility(View.GONE);
            }
        } else {
            captchaRequired = false;
            captchaLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips one reload after the captcha check so that returning from verification keeps the
        // current screen. Every other resume refreshes the list from the server.
        if (!skipNextResume)
            openPackages();
        else
            skipNextResume = false;
        th.setTitle(getActivity().getResources().getString(R.string.billing_info));
    }

    private void openPackages() {
        // The SDK client is created lazily on the first load and reused afterwards. If init
        // returns null, nothing is loaded and no progress indicator is shown.
        if (sdkClient == null)
            sdkClient = OttSdk.init(activity, Device.MOBILE);
        if (sdkClient != null) {
            setProgressVisible(true);
            sdkClient.getContentService().loadSavedCards(new PaymentService.PaymentCallback<List<CCDetails>>() {

                @Override
                public void onSuccess(List<CCDetails> cdList) {
                    setProgressVisible(false);
                    // A null or empty result leaves the old contents of cards in place and shows
                    // the "billing info not available" error instead.
                    if (cdList != null && cdList.size() != 0) {
                        // Clearing and refilling keeps the same list instance that the adapter
                        // reads.
                        if (cards != null)
                            cards.clear();
                        if (cards == null)
                            cards = new ArrayList<>();
                        cards.addAll(cdList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        showError(true, r.getString(R.string.billing_info_not_available), "", null);
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    setProgressVisible(false);
                    // On a load failure, both the list and the selected card header are hidden
                    // before the error message is shown.
                    if (selectedCardLayout != null)
                        selectedCardLayout.setVisibility(View.GONE);
                    if (billingInfoLayout != null)
                        billingInfoLayout.setVisibility(View.GONE);
                    showError(true, error.getMessage(), "", null);
                }
            });
        }
    }

    private void openSignIn() {
        nameEditText.setText("");
        cardNumberEditText.setText("");
        expiryEditText.setText("");
        cvvEditText.setText("");
        zipcodeEditText.setText("");
        addressEditText.setText("");
        zipcodeErrorText.setText("");
        addressErrorText.setText("");
        cardNameErrorText.setText("");
        cvvErrorText.setText("");
        cardNumberErrorText.setText("");
        expiryErrorText.setText("");
    }

    /**
     * Adapter with one row per saved card. Each row shows the partial card number and, for
     * updateable cards only, an update button that opens the edit form for that position.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

        public CardAdapter(Context context) {
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public CardAdapter.CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.update_card_item, parent, false);
            view.setFocusableInTouchMode(false);
            view.setFocusable(false);
            return new CardAdapter.CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            if (cards != null) {
                holder.cardText.setText(cards.get(position).getPartialCreditCard());
                // Rows are recycled, so the button must be hidden again for cards that cannot be
                // updated; otherwise a reused row could keep a visible button from an earlier
                // card.
                if (cards.get(position).getIsUpdateable()) {
                    holder.updateButton.setVisibility(View.VISIBLE);
                    holder.updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position captured when the row was bound. It stays right
                            // because the list is only changed through notifyDataSetChanged, which
                            // rebinds every row.
                            showCardForm(position);

                        }
                    });

                } else {
                    holder.updateButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return cards == null ? 0 : cards.size();
        }

        class CardViewHolder extends RecyclerView.ViewHolder {

            private TextView cardText;
            private Button updateButton;

            CardViewHolder(@NonNull View view) {
                super(view);
                cardText = view.findViewById(R.id.selectedcard);
                updateButton = view.findViewById(R.id.update_button);
            }
        }
    }

    /**
     * Swaps the list for the form and records which card is being edited. An out-of-range position
     * still opens the form but leaves the card label, gateway and expiry format unchanged.
     */
    private void showCardForm(int position) {
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (billingInfoLayout != null)
            billingInfoLayout.setVisibility(View.GONE);
        if (selectedCardLayout != null)
            selectedCardLayout.setVisibility(View.VISIBLE);
        if (paymentLayout != null)
            paymentLayout.setVisibility(View.VISIBLE);
        index = position;
        if (index > -1 && index < cards.size()) {
            selectedCardText.setText(cards.get(index).getPartialCreditCard());
            gateway = cards.get(index).getGateway();

            // Expiry is entered as six digits, year then month. The length filter stops longer
            // input, which is why the submit check treats fewer than 6 characters as incomplete.
            expiryEditText.setHint("YYYYMM");
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(6);
            expiryEditText.setFilters(fArray);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id: privacy policy link, the continue/submit
            // button, and the three captcha views.
            switch (v.getId()) {
                case R.id.privacyPolicyTV:
                    FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.privacyPolicyUrl, null);
                    break;

                case R.id.continueButton:

                    // Hides the soft keyboard for both known host activity types before
                    // validating.
                    if (getActivity() != null) {
                        if (getActivity() instanceof LoadScreenActivity) {
                            ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
                        }
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).hideKeyboard();
                        }
                    }
                    // Hides all error texts first, so only the first failing check below shows its
                    // message. The checks run in this order: name, card number, expiry length,
                    // expiry format, expiry in the past, CVV, address, zip code, captcha.
                    cardNameErrorText.setVisibility(View.INVISIBLE);
                    cardNumberErrorText.setVisibility(View.INVISIBLE);
                    expiryErrorText.setVisibility(View.INVISIBLE);
                    cvvErrorText.setVisibility(View.INVISIBLE);
                    zipcodeErrorText.setVisibility(View.INVISIBLE);
                    addressErrorText.setVisibility(View.INVISIBLE);
                    String expDate = expiryEditText.getText().toString();
                    if (nameEditText.getText().length() == 0) {
                        cardNameErrorText.setVisibility(View.VISIBLE);
                        cardNameErrorText.setText(r.getString(R.string.error_card_name));
                    } else if (cardNumberEditText.getText().length() == 0) {
                        cardNumberErrorText.setVisibility(View.VISIBLE);
                        cardNumberErrorText.setText(r.getString(R.string.error_card_number));
                    } else if (expiryEditText.getText().length() < 6) {
                        expiryErrorText.setVisibility(View.VISIBLE);
                        expiryErrorText.setText(r.getString(R.string.error_card_expiry_date));
                    } else {
                        // Turns YYYYMM into YYYY-MM for parsing and for the request. For example,
                        // "123456" becomes "1234-56", which the strict parser rejects because 56
                        // is not a month.
                        StringBuilder str = new StringBuilder(expDate);
                        str.insert(4, '-');
                        String expiryDate = str.toString();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                        // Strict parsing rejects month values outside 1 to 12 instead of rolling
                        // them into the next year.
                        sdf.setLenient(false);
                        Date date = null;
                        try {
                            date = sdf.parse(expiryDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            expiryErrorText.setVisibility(View.VISIBLE);
                            expiryErrorText.setText(r.getString(R.string.error_card_expiry_date));
                            return;
                        }
                        // The parsed value is the first instant of the given month, so the card
                        // counts as expired only once the month after it has begun.
                        Calendar expiryEnd = Calendar.getInstance();
                        expiryEnd.setTime(date);
                        expiryEnd.add(Calendar.MONTH, 1);
                        // The check uses a strict after, so a card whose following month has
                        // already started, up to the current instant, is shown as expired.
                        if (!expiryEnd.getTime().after(new Date())) {
                            expiryErrorText.setVisibility(View.VISIBLE);
                            expiryErrorText.setText(r.getString(R.string.error_card_expiry_date));
                        } else if (cvvEditText.getText().length() == 0) {
                            cvvErrorText.setVisibility(View.VISIBLE);
                            cvvErrorText.setText(r.getString(R.string.error_card_cvv));
                        } else if (addressEditText.getText().length() == 0) {
                            addressErrorText.setVisibility(View.VISIBLE);
                            addressErrorText.setText(r.getString(R.string.enter_your_address));
                        } else if (gateway != null && !gateway.equalsIgnoreCase(BundleKeys.iveri) && zipcodeEditText.getText().length() == 0) {
                            zipcodeErrorText.setVisibility(View.VISIBLE);
                            zipcodeErrorText.setText(r.getString(R.string.enter_your_zipcode));
                        } else if (captchaRequired && (captchaToken == null || captchaToken.equalsIgnoreCase(""))) {
                            captchaErrorText.requestFocus();
                            captchaErrorText.setVisibility(View.VISIBLE);
                            captchaErrorText.setText(r.getString(R.string.confirm_you_are_not_robot));
                        } else {
                            if (cardNumberEditText.getText().length() != 0 && expiryEditText.getText().length() != 0 && cvvEditText.getText().length() != 0) {
                                // proceed with updating the card; the parses throw on non-numeric input.
                                try {
                                    // The parsed values are thrown away; each parse only checks
                                    // that the field is numeric. A card number longer than 19
                                    // digits does not fit in a long and is reported as an invalid
                                    // number.
                                    Long.parseLong(cardNumberEditText.getText().toString());
                                } catch (NumberFormatException e) {
                                    cardNumberErrorText.setVisibility(View.VISIBLE);
                                    cardNumberErrorText.setText(r.getString(R.string.error_card_number));
                                    return;
                                }
                                try {
                                    Integer.parseInt(expiryEditText.getText().toString());
                                } catch (NumberFormatException e) {
                                    expiryErrorText.setVisibility(View.VISIBLE);
                                    expiryErrorText.setText(r.getString(R.string.error_card_expiry_date));
                                    return;
                                }
                                try {
                                    Integer.parseInt(cvvEditText.getText().toString());
                                } catch (NumberFormatException e) {
                                    cvvErrorText.setVisibility(View.VISIBLE);
                                    cvvErrorText.setText(r.getString(R.string.error_card_cvv));
                                    return;
                                }

                                // The progress indicator is shown before the request, and both
                                // callbacks below hide it again.
                                setProgressVisible(true);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // index comes from showCardForm, so this assumes a card was
                                    // picked in the list. The id is sent as a string.
                                    jsonObject.put("payment_profile_info_id", "" + cards.get(index).getPaymentProfileInfoId());
                                    jsonObject.put("gateway", gateway);
                                    jsonObject.put("cvv", cvvEditText.getText());
                                    jsonObject.put("card_number", cardNumberEditText.getText());
                                    // The expiry is sent in the hyphenated YYYY-MM form built
                                    // above, not as typed.
                                    jsonObject.put("expiration_date", expiryDate);
                                    // When captchaToken is null, org.json's put removes the key,
                                    // so the request then has no recaptcha_token field at all.
                                    jsonObject.put("recaptcha_token", captchaToken);
                                    jsonObject.put("address", addressEditText.getText());
                                    // first_name and last_name both receive the full text of the
                                    // single name field.
                                    jsonObject.put("first_name", nameEditText.getText());
                                    jsonObject.put("last_name", nameEditText.getText());
                                    // Gateways other than braintree and authorize also get line1
                                    // and a detected card type, plus state when a region is known.
                                    // iveri adds a 3dsecure transaction type, and paypal adds
                                    // postal_code.
                                    if (!gateway.equalsIgnoreCase(BundleKeys.braintree) && !gateway.equalsIgnoreCase(BundleKeys.authorize)) {
                                        // The state is taken from the session's location info and
                                        // is added only when a non-empty region is available.
                                        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null && OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion().isEmpty()) {
                                            jsonObject.put("state", OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion());
                                        }
                                        jsonObject.put("line1", addressEditText.getText());
                                        jsonObject.put("card_type", AppUtils.detectCardType(cardNumberEditText.getText().toString()));
                                        if (gateway.equalsIgnoreCase(BundleKeys.iveri))
                                            jsonObject.put("transaction_type", "3dsecure");
                                        if (gateway.equalsIgnoreCase(BundleKeys.paypal))
                                            jsonObject.put("postal_code", zipcodeEditText.getText());

                                    }
                                    // braintree and authorize receive the postal code under
                                    // zip_code instead.
                                    if (gateway.equalsIgnoreCase(BundleKeys.braintree) || gateway.equalsIgnoreCase(BundleKeys.authorize)) {
                                        jsonObject.put("zip_code", zipcodeEditText.getText());
                                    }
                                    // Country and city come from the session's location info and
                                    // are added only when non-empty, for every gateway.
                                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null && OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode().isEmpty()) {
                                        jsonObject.put("country", OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
                                    }
                                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null && OttSdk.getInstance().getSessionStore().getLocationInfo().getCity() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCity().isEmpty()) {
                                        jsonObject.put("city", OttSdk.getInstance().getSessionStore().getLocationInfo().getCity());
                                    }
                                    // The request goes through the OttSdk singleton rather than
                                    // the sdkClient field used for loading.
                                    OttSdk.getInstance().getContentService().addCard2(jsonObject, new PaymentService.PaymentCallback<CCInfo>() {

                                        @Override
                                        public void onSuccess(CCInfo model) {
                                            // On success, the captcha token is dropped and the
                                            // form is cleared before the local card entry is
                                            // updated, so another update needs a fresh captcha.
                                            // The toast is skipped if the activity is finishing.
                                            setProgressVisible(false);
                                            resetCaptcha(false);
                                            openSignIn();
                                            if (model != null) {
                                                // onCardUpdated reads cards at index, so index must
                                                // still point at the edited card when this callback
                                                // runs.
                                                onCardUpdated(model);
                                            }
                                            if (activity != null && !activity.isFinishing()) {
                                                Toast.makeText(activity, activity.getResources().getString(R.string.update_card_success), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onError(com.evberen.ottsdk.model.Error error) {
                                            setProgressVisible(false);
                                            // On failure, the form keeps its values but the
                                            // captcha is reset without an error, so the user has
                                            // to verify again before retrying.
                                            resetCaptcha(false);
                                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    }


                    break;

                case R.id.reCaptcha_layout:
                case R.id.check_i_am_not_robot:
                case R.id.textView_i_am_not_robot:
                    // The box stays unchecked until a result arrives; it is checked only when a
                    // token comes back.
                    captchaCheckBox.setChecked(false);
                    skipNextResume = true;
                    GoogleServicesUtils.verifySafetyNet(getActivity(), new CaptchaCallback() {
                        @Override
                        public void onCaptchaResult(String response) {
                            // A non-empty response is stored as the token, and the captcha views
                            // are locked so it cannot be requested twice. A null or empty response
                            // resets the captcha and shows its error.
                            if (response != null && !response.equalsIgnoreCase("")) {
                                captchaToken = response;
                                captchaCheckBox.setChecked(true);
                                captchaCheckBox.setClickable(false);
                                captchaLayout.setClickable(false);
                                captchaText.setClickable(false);
                                captchaErrorText.setVisibility(View.GONE);
                            } else {
                                resetCaptcha(true);
                            }
                        }
                    });
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Updates the edited card in memory with the partial number returned by the server instead of
     * reloading the list, then shows the list again. It clears gateway and index so no card stays
     * selected.
     */
    private void onCardUpdated(CCInfo cardInfo) {
        if (cards != null) {
            CCDetails ccDetails = cards.get(index);
            String partialCC = cardInfo.getPartialCardNumber();
            ccDetails.setPartialCreditCard(partialCC);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (billingInfoLayout != null) {
                billingInfoLayout.setVisibility(View.VISIBLE);
            }
            if (selectedCardLayout != null) {
                selectedCardLayout.setVisibility(View.GONE);
            }

            if (paymentLayout != null) {
                paymentLayout.setVisibility(View.GONE);
            }
            gateway = "";
            index = -1;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Clears the token and makes the captcha views clickable again. The error text is shown only
     * when isError is true; otherwise its visibility is left as it was.
     */
    private void resetCaptcha(boolean isError) {
        captchaToken = null;
        if (captchaCheckBox != null) {
            captchaCheckBox.setChecked(false);
            captchaCheckBox.setClickable(true);
        }
        if (captchaLayout != null) {
            captchaLayout.setClickable(true);
        }
        if (captchaText != null) {
            captchaText.setClickable(true);
        }
        if (captchaText != null) {
            if (isError) {
                captchaErrorText.setVisibility(View.VISIBLE);
            }
        }
    }

}
