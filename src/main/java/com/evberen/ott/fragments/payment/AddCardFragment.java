/*
 * Shows a card-entry form and sends the entered card either to add or update a saved card, or to
 * pay for an order, through the OttSdk content service. onAttach takes resources, the SDK instance
 * and the TitleHost from the host. onCreateView wires the views, fills the expiry spinners and
 * turns the verification panel on or off from the SDK configs. The shared click listener checks
 * the fields in a fixed order and builds a JSON card object. It then routes that object to addCard
 * or submitPayment, whose callbacks show a result dialog or open PaymentSuccessFragment. The
 * verification token and the spinner selections are fragment fields that the listeners and
 * callbacks share.
 */
package com.evberen.ott.fragments.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.interfaces.CaptchaCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.fragments.PaymentSuccessFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.GoogleServicesUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.utils.MultiMessageResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardFragment extends Fragment {
    private Resources resources;
    private TitleHost activityHost;
    private Spinner expiryMonthSpinner, expiryYearSpinner;
    /**
     * These hold the raw spinner text, so they can hold the placeholder from position 0. They stay
     * "" only until the first selection callback runs, which happens when each adapter is set.
     */
    private String selectedMonth = "", selectedYear = "";
    private Button addCardButton, cancelButton;
    private TextView cardNameErrorText, cvvErrorText,zipCodeErrorText, cardNumberErrorText, expiryMonthErrorText, expiryYearErrorText,
            monthSupportText, yearSupportText;
    AppCompatEditText nameEditText, cardNumberEditText, cvvEditText,zipCodeEditText;
    private View rootView;
    TextView titleText;
    private OttSdk ottSdk;
    private ProgressBar progressBar;
    /**
     * Cached in onCreateView; it is read again on submit and in the SDK callbacks to pick the
     * route (navFrom) and the package and order extras.
     */
    private Bundle arguments;

    /******* ReCaptcha ******/
    private LinearLayout recaptchaLayout;
    private CheckBox notRobotCheckBox;
    private TextView notRobotText, recaptchaErrorText;
    /**
     * Holds the verification token from the last successful check. It is reset to null when a
     * check returns an empty token or a card request fails.
     */
    private String recaptchaToken = null;
    /**
     * Set only in onCreateView from the SDK configs. When true, submit is blocked until
     * recaptchaToken holds a non-empty value.
     */
    private boolean recaptchaRequired = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The host context is cast to TitleHost, so any activity that hosts this fragment must
     * implement it, or attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        resources=context.getResources();
        ottSdk=OttSdk.getInstance();
        activityHost=(TitleHost)context;
    }

    /**
     * Binds every view and sets the button labels from the navigation arguments. It decides
     * whether the verification panel is shown and fills both expiry spinners with a placeholder at
     * index 0, which the submit checks rely on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        rootView= inflater.inflate(R.layout.fragment_add_new_card,container,false);
        progressBar = rootView.findViewById(R.id.progressBar);
        nameEditText=rootView.findViewById(R.id.nameOnYourCardEditText);
        cardNumberEditText=rootView.findViewById(R.id.cardNumberEditText);
        expiryMonthSpinner =rootView.findViewById(R.id.cardExpiryMonthSpinner);
        cvvEditText=rootView.findViewById(R.id.cvvEditText);
        expiryYearSpinner=rootView.findViewById(R.id.cardExpiryYearSpinner);
        monthSupportText=rootView.findViewById(R.id.cardExpiryMonthSupportText);
        yearSupportText=rootView.findViewById(R.id.cardExpiryYearSupportText);
        zipCodeEditText=rootView.findViewById(R.id.zipcodeEditText);
        cardNameErrorText=rootView.findViewById(R.id.cardnameErrorText);
        cardNumberErrorText=rootView.findViewById(R.id.cardNumberErrorText);
        expiryMonthErrorText =rootView.findViewById(R.id.cardExpiryDateErrorText);
        expiryYearErrorText=rootView.findViewById(R.id.cardExpiryYearErrorText);
        zipCodeErrorText=rootView.findViewById(R.id.zipcodeErrorText);
        cvvErrorText=rootView.findViewById(R.id.cardCVVErrorText);
        addCardButton=rootView.findViewById(R.id.addCard);
        cancelButton=rootView.findViewById(R.id.cancel);
        titleText=rootView.findViewById(R.id.headerTitle);
        addCardButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        /****** reCaptcha ******/
        recaptchaLayout = rootView.findViewById(R.id.reCaptcha_layout);
        notRobotCheckBox = rootView.findViewById(R.id.check_i_am_not_robot);
        notRobotText = rootView.findViewById(R.id.textView_i_am_not_robot);
        recaptchaErrorText = rootView.findViewById(R.id.reCaptchaErrorText);

        recaptchaLayout.setOnClickListener(clickListener);
        notRobotCheckBox.setOnClickListener(clickListener);
        notRobotText.setOnClickListener(clickListener);

        arguments = getArguments();
        // Labels change only in the payment flow: UPDATE_CARD shows "Update" and PAYMENT shows
        // "Pay now". Any other navFrom keeps the layout's text but still sets the header title.
        if(MainActivity.isPaymentFlow) {
            if (arguments != null && arguments.containsKey(BundleKeys.navFrom)) {
                String navFrom = arguments.getString(BundleKeys.navFrom);
                if (navFrom.equalsIgnoreCase(BundleKeys.UPDATE_CARD)) {
                    addCardButton.setText("Update");
                } else if (navFrom.equalsIgnoreCase(BundleKeys.PAYMENT)) {
                    addCardButton.setText("Pay now");
                }
                titleText.setText("Enter Card Details");
            }
        }

        OttSdk ottSdk = OttSdk.getInstance();
        // Verification is enabled only when the config value equals "true" in any case. A missing
        // SDK, missing configs, a null or empty value, or any other text hides the panel and
        // clears recaptchaRequired.
        if(ottSdk != null) {
            Configs configs = ottSdk.getInitService().getConfigs();
            if(configs != null) {
                String recaptchaOnAddCard = configs.getVerifyCaptchaOnAddCard();
                if(recaptchaOnAddCard != null && !recaptchaOnAddCard.equalsIgnoreCase("")) {
                    if(recaptchaOnAddCard.equalsIgnoreCase("true")) {
                        recaptchaRequired = true;
                        recaptchaLayout.setVisibility(View.VISIBLE);
                    } else {
                        recaptchaRequired = false;
                        recaptchaLayout.setVisibility(View.GONE);
                    }
                } else {
                    recaptchaRequired = false;
                    recaptchaLayout.setVisibility(View.GONE);
                }
            } else {
                recaptchaRequired = false;
                recaptchaLayout.setVisibility(View.GONE);
            }
        } else {
            recaptchaRequired = false;
            recaptchaLayout.setVisibility(View.GONE);
        }


        // Index 0 is the placeholder, followed by the current year and the next 100 years, so the
        // list has 102 entries. The submit code later takes the year's last two digits for the
        // MM/yy date.
        List<String> yearList=new ArrayList<>();
        yearList.add("Expiry Year");
        int thisYear=Calendar.getInstance().get(Calendar.YEAR);
        for(int i=thisYear;i<=thisYear+100;i++){
            yearList.add(Integer.toString(i));
        }
        Spinner yearSpinner=(Spinner)rootView.findViewById(R.id.cardExpiryYearSpinner);
        ArrayAdapter<String> yearAdapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,yearList){
            @Override
            public View getDropDownView(int position,@Nullable View convertView, @NonNull ViewGroup parent){
                if (getActivity() != null) {
                    ((LoadScreenActivity) getActivity()).hideKeyBoard(rootView);
                }
                yearSpinner.requestFocus();
                yearSpinner.setFocusable(true);
                yearSpinner.setFocusableInTouchMode(true);
                yearSupportText.setVisibility(View.VISIBLE);
                View v = super.getDropDownView(position,convertView,parent);
                TextView tv = (TextView) v;
                tv.setBackgroundColor(Color.parseColor("#0c0c12"));
                return v;
            }
        };
        yearSpinner.setPrompt("Expiry Year");
        yearAdapter.setDropDownViewResource(R.layout.spinner_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedYear = (String) adapterView.getItemAtPosition(pos);
                TextView selectedYearTextView=(TextView) view;
                if (pos > 0 && selectedYearTextView != null) {
                    selectedYearTextView.setTextColor(resources.getColor(R.color.white));
                } else {
                    yearSupportText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // The months are zero-padded ("01" to "12") so that each real entry is exactly two
        // characters. The MM/yy parse needs that, and the submit check treats anything longer than
        // two as the unselected placeholder.
        List<String> monthList=new ArrayList<>();
        Spinner monthSpinner=rootView.findViewById(R.id.cardExpiryMonthSpinner);
        monthList.add("Expiry Month");
        for(int i = 1;i <= 12;i++){
            if(i < 10)
                monthList.add("0"+i);
            else
                monthList.add(String.valueOf(i));
        }

        ArrayAdapter<String> monthAdapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,monthList){
            @Override
            public View getDropDownView(int position,@Nullable View convertView, @NonNull ViewGroup parent){
                if(getActivity() != null) {
                    ((LoadScreenActivity) getActivity()).hideKeyBoard(rootView);
                }
                monthSpinner.requestFocus();
                monthSpinner.setFocusable(true);
                monthSpinner.setFocusableInTouchMode(true);
                monthSupportText.setVisibility(View.VISIBLE);
                View v = super.getDropDownView(position,convertView,parent);
                TextView tv = (TextView) v;
                tv.setBackgroundColor(Color.parseColor("#0c0c12"));
                return v;
            }
        };
        monthSpinner.setPrompt("Expiry Month");
        monthAdapter.setDropDownViewResource(R.layout.spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedMonth = (String) adapterView.getItemAtPosition(pos);
                TextView selectedItemTv = (TextView) view;
                if (pos > 0 && selectedItemTv != null) {
                    selectedItemTv.setTextColor(resources.getColor(R.color.white));
                } else {
                    monthSupportText.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        return rootView;
    }

    /**
     * Created as a field initializer, so it exists before onCreateView attaches it to the buttons
     * and to the three verification triggers.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.addCard:
                    LoadScreenActivity activity = (LoadScreenActivity) getActivity();
                    if(activity != null)
                        activity.hideSoftKeyboard();
                    // helpClickable is cleared and the activity's enableHelpRunnable is scheduled
                    // for 3000 ms later. Presses that arrive while the flag is false skip all
                    // validation and submission.
                    if (activity.helpClickable) {
                        activity.helpClickable = false;
                        activity.handler.postDelayed(activity.enableHelpRunnable, 3000);

                        // Every error text is hidden first, so only the first failing check below
                        // shows its message.
                        cardNameErrorText.setVisibility(View.GONE);
                        cardNumberErrorText.setVisibility(View.GONE);
                        expiryMonthErrorText.setVisibility(View.GONE);
                        expiryYearErrorText.setVisibility(View.GONE);
                        cvvErrorText.setVisibility(View.GONE);
                        zipCodeErrorText.setVisibility(View.GONE);

                        // Joins the two-digit month with the year's last two digits and inserts a
                        // slash. For example, "07" with a year ending in 31 gives "0731", which
                        // becomes "07/31". With the placeholders the string is built but never
                        // parsed, because the length checks below reject them first.
                        String month = new StringBuilder(selectedMonth + selectedYear.substring(2, 4))
                                .insert(2, '/').toString();
                        // Checks run in a fixed order: name, card number, month, year, expiry
                        // date, CVV, zip code, then verification. The first failure focuses its
                        // field and shows its message, and the later checks are skipped.
                        if (nameEditText.getText().toString().trim().length()==0) {//name error msg
                            nameEditText.requestFocus();
                            cardNameErrorText.setVisibility(View.VISIBLE);
                            cardNameErrorText.setText(resources.getString(R.string.error_card_name));
                        }else if (cardNumberEditText.getText().length()==0){//card number error msg
                            cardNumberEditText.requestFocus();
                            cardNumberErrorText.setVisibility(View.VISIBLE);
                            cardNumberErrorText.setText(resources.getString(R.string.error_card_number));
                        }else if (selectedMonth.length() > 2) {
                            expiryMonthSpinner.requestFocus();
                            expiryMonthErrorText.setVisibility(View.VISIBLE);
                            expiryMonthErrorText.setText(resources.getString(R.string.error_card_expiry_month));
                        }else if(selectedYear.length() > 4){
                            expiryYearSpinner.requestFocus();
                            expiryYearErrorText.setVisibility(View.VISIBLE);
                            expiryYearErrorText.setText(resources.getString(R.string.error_card_expiry_Year));
                        }else{
                            // Non-lenient parsing rejects values such as month 13 instead of
                            // rolling them into the next year, and a ParseException shows the
                            // month error.
                            SimpleDateFormat format = new SimpleDateFormat("MM/yy");
                            format.setLenient(false);
                            try {
                                // The parsed date is midnight on the first of the expiry month.
                                // One month is added so the card stays valid through the end of
                                // its expiry month.
                                Calendar expiryEnd = Calendar.getInstance();
                                expiryEnd.setTime(format.parse(month));
                                expiryEnd.add(Calendar.MONTH, 1);
                                // Continuing the example, "07/31" parses to the first of July, and
                                // adding one month gives the first of August. The card passes only
                                // if that moment is still in the future, so it stays usable
                                // through the last day of July.
                                if (!expiryEnd.getTime().after(new Date())) {
                                    expiryMonthErrorText.setVisibility(View.VISIBLE);
                                    expiryMonthErrorText.setText(resources.getString(R.string.error_card_expiry_month));
                                }else{
                                    String cvv = cvvEditText.getText().toString().trim();
                                    // A CVV is rejected when it is shorter than three characters
                                    // or is all zeros in three- or four-digit form. This branch
                                    // returns at once instead of falling through to the later
                                    // checks.
                                    if(cvv.length() == 0 || cvv.length() < 3 || cvv.equalsIgnoreCase("000") || cvv.equalsIgnoreCase("0000")) {
                                        cvvEditText.requestFocus();
                                        cvvErrorText.setVisibility(View.VISIBLE);
                                        cvvErrorText.setText(resources.getString(R.string.error_card_cvv));
                                        return;
                                    }else if(zipCodeEditText.getText().toString().trim().length()==0){//zip code error msg
                                        zipCodeEditText.requestFocus();
                                        zipCodeErrorText.setVisibility(View.VISIBLE);
                                        zipCodeErrorText.setText(resources.getString(R.string.enter_your_zipcode));
                                    } else if (recaptchaRequired && (recaptchaToken == null || recaptchaToken.equalsIgnoreCase(""))) {
                                        recaptchaErrorText.requestFocus();
                                        recaptchaErrorText.setVisibility(View.VISIBLE);
                                        recaptchaErrorText.setText(resources.getString(R.string.confirm_you_are_not_robot));
                                    } else {
                                        if (cardNumberEditText.getText().length() != 0
                                                && cvvEditText.getText().length() != 0) {
                                            // throws on non-numeric card number or cvv
                                            Long.parseLong(cardNumberEditText.getText().toString());
                                            Integer.parseInt(cvvEditText.getText().toString());
                                            // Builds the request body from the form. The name is
                                            // sent as both first and last name, the gateway,
                                            // currency, remember flag and address lines are fixed
                                            // values, and the card type comes from detectCardType,
                                            // which is "" when nothing matches.
                                            JSONObject cardDetails = new JSONObject();
                                            try {
                                                cardDetails.put("cvv", cvvEditText.getText());
                                                cardDetails.put("card_number", cardNumberEditText.getText());
                                                cardDetails.put("expiration_date", month);
                                                cardDetails.put("gateway", "braintree");
                                                cardDetails.put("first_name", nameEditText.getText());
                                                cardDetails.put("last_name", nameEditText.getText());
                                                cardDetails.put("card_type", detectCardType(cardNumberEditText.getText().toString()));
                                                cardDetails.put("zip_code", zipCodeEditText.getText());
                                                cardDetails.put("address", "address");
                                                cardDetails.put("line1", "address");
                                                cardDetails.put("currency", "USD");
                                                cardDetails.put("remember","true");
                                                cardDetails.put("recaptcha_token", recaptchaToken);
                                                // Country, city and state are added only when the
                                                // session's location info exists and the value is
                                                // non-empty, so any of them can be absent from the
                                                // request.
                                                if(OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null) {
                                                    if(OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode().isEmpty()) {
                                                        cardDetails.put("country",OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
                                                    }
                                                    if(OttSdk.getInstance().getSessionStore().getLocationInfo().getCity() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCity().isEmpty()) {
                                                        cardDetails.put("city",OttSdk.getInstance().getSessionStore().getLocationInfo().getCity());
                                                    }
                                                    if(OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion().isEmpty()) {
                                                        cardDetails.put("state",OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion());
                                                    }
                                                }
                                                // Outside the payment flow the card is always saved
                                                // through addCard. Inside it, UPDATE_CARD also saves
                                                // the card, while PAYMENT adds any packages and
                                                // orderId extras and creates an order. A missing or
                                                // different navFrom sends nothing.
                                                if(MainActivity.isPaymentFlow) {
                                                    if (arguments != null && arguments.containsKey(BundleKeys.navFrom)) {
                                                        String navFrom = arguments.getString(BundleKeys.navFrom);
                                                        if (navFrom.equalsIgnoreCase(BundleKeys.UPDATE_CARD)) {
                                                            addCard(cardDetails);
                                                        } else if (navFrom.equalsIgnoreCase(BundleKeys.PAYMENT)) {
                                                            if (arguments.containsKey(BundleKeys.PACKAGES) && arguments.getString(BundleKeys.PACKAGES)!=null) {
                                                                cardDetails.put("packages", arguments.getString(BundleKeys.PACKAGES));
                                                            }
                                                            if (arguments.containsKey(BundleKeys.ORDER_ID) && arguments
                                                                    .getString(BundleKeys.ORDER_ID)!=null) {
                                                                cardDetails.put("orderId", arguments.getString(BundleKeys.ORDER_ID));
                                                            }
                                                            submitPayment(cardDetails);
                                                        }
                                                    }
                                                } else {
                                                    addCard(cardDetails);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                expiryMonthErrorText.setVisibility(View.VISIBLE);
                                expiryMonthErrorText.setText(resources.getString(R.string.error_card_expiry_month));
                            }
                        }
                    }
                    break;
                // Cancel behaves like the system back action of the host activity.
                case R.id.cancel:
                    getActivity().onBackPressed();
                    break;
                // All three verification views start the same check. The box is unchecked first,
                // and it becomes checked only when the callback receives a non-empty token.
                case R.id.reCaptcha_layout:
                case R.id.check_i_am_not_robot:
                case R.id.textView_i_am_not_robot:
                    notRobotCheckBox.setChecked(false);
                    GoogleServicesUtils.verifySafetyNet(getActivity(), new CaptchaCallback() {
                        @Override
                        public void onCaptchaResult(String token) {
                            // An empty or null token clears any earlier token, re-enables the
                            // triggers and shows the "confirm you are not a robot" error.
                            if(token == null || token.equalsIgnoreCase("")) {
                                resetRecaptcha(true);
                            } else {
                                // A token locks all three triggers until a failed request
                                // clears it.
                                recaptchaToken = token;
                                notRobotCheckBox.setChecked(true);
                                notRobotCheckBox.setClickable(false);
                                recaptchaLayout.setClickable(false);
                                notRobotText.setClickable(false);
                                recaptchaErrorText.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Runs each time the fragment returns to the front: it hides the support action bar and sets
     * the host title through TitleHost.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        activityHost.setTitle("Add New Card");
    }

    /**
     * Classifies a card by its first six characters, only for input of at least 13 characters.
     * Null, shorter input or no match returns "". The tests run in order and the first match wins,
     * so every number starting with 4 returns "visa". For example, "378282..." fails Visa and
     * Mastercard (51–55) and matches Amex (34 or 37), "3530..." reaches JCB, and "6011..." reaches
     * Discover.
     */
    private String detectCardType(String cardNumber){
        String cardType = "";
        if (cardNumber != null) {
            if (cardNumber.length() >= 13) {
                // Only the first six characters are tested, so each pattern sees at most six
                // digits.
                String sub = cardNumber.substring(0, 6);
                Pattern VISA_PATTERN = Pattern.compile("^4.*");
                Pattern MASTERCARD_PATTERN_RANGE_1 = Pattern.compile("^5[1-5].*");
                Pattern AMEX_PATTERN = Pattern.compile("^3[47].*");
                Pattern DISCOVER_PATTERN = Pattern.compile("^(6011|622(12[6-9]|1[3-9][0-9]|[2-8][0-9]{2}|9[0-1][0-9]|92[0-5])|64[4-9]|65).*");
                Pattern DINERS_PATTERN = Pattern.compile("^36.*");
                Pattern DINERS_PATTERN_2 = Pattern.compile("^30[0-5].*");
                Pattern JCB_PATTERN = Pattern.compile("^35(2[89]|[3-8][0-9]).*");
                Pattern VISA_ELECTRON_PATTERN = Pattern.compile("^(4026|417500|4508|4844|491(3|7)).*");
                if (VISA_PATTERN.matcher(sub).matches())
                    return "visa";
                if (MASTERCARD_PATTERN_RANGE_1.matcher(sub).matches())
                    return "mastercard";
                if (AMEX_PATTERN.matcher(sub).matches())
                    return "amex";
                if (DINERS_PATTERN.matcher(sub).matches())
                    return "diners";
                if (DINERS_PATTERN_2.matcher(sub).matches())
                    return "diners - darte blanche";
                if (JCB_PATTERN.matcher(sub).matches())
                    return "jcb";
                if (DISCOVER_PATTERN.matcher(sub).matches())
                    return "discover";
                if (VISA_ELECTRON_PATTERN.matcher(sub).matches())
                    return "visa electron";
            }
        }
        return cardType;
    }

    /**
     * Clears the stored token and makes all three verification triggers clickable again, so the
     * user must verify anew. The error text is shown only when isErrorTxt is true, which the
     * empty-token path uses; the request-failure paths pass false.
     */
    private void resetRecaptcha(boolean isErrorTxt) {
        recaptchaToken = null;
        if(notRobotCheckBox != null) {
            notRobotCheckBox.setChecked(false);
            notRobotCheckBox.setClickable(true);
        }
        if(recaptchaLayout != null) {
            recaptchaLayout.setClickable(true);
        }
        if(notRobotText != null) {
            notRobotText.setClickable(true);
        }
        if(notRobotText != null && isErrorTxt) {
            recaptchaErrorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a card order through the SDK and shows the progress bar until a callback runs. Both
     * callbacks return early when the fragment is no longer attached, which leaves the UI
     * untouched.
     */
    private void submitPayment(JSONObject cardObj) {
        progressBar.setVisibility(View.VISIBLE);
        ottSdk.getContentService().createCardOrder(cardObj, new PaymentService.PaymentCallback<OrderIdResponse>() {
            @Override
            public void onSuccess(OrderIdResponse orderIdResponse) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // The three messages from the response's target params, the navFrom value and a
                // success flag are passed to PaymentSuccessFragment. That fragment replaces the
                // content of layout_frame.
                String message1 = orderIdResponse.getTargetParams().getMsg1();
                String message2 = orderIdResponse.getTargetParams().getMsg2();
                String message3 = orderIdResponse.getTargetParams().getMsg3();

                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_PAYMENT_SUCCESS", true);
                bundle.putString(BundleKeys.navFrom, arguments.getString(BundleKeys.navFrom));
                bundle.putString("PAYMENT_SUCCESS_MESSAGE1", message1);
                bundle.putString("PAYMENT_SUCCESS_MESSAGE2", message2);
                bundle.putString("PAYMENT_SUCCESS_MESSAGE3", message3);

                PaymentSuccessFragment fragment = new PaymentSuccessFragment();
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the replacement go through even if the activity has
                // already saved its state, where a plain commit would throw.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.layout_frame,
                                fragment,
                                "paymentSuccess")
                        .commitAllowingStateLoss();
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if (getActivity() == null) {
                    return;
                }
                // After a failed order the token is cleared without showing the verification
                // error, so the next attempt needs a fresh check. The SDK message is used as the
                // dialog title, and the failure string is the fallback when it is blank.
                progressBar.setVisibility(View.GONE);
                resetRecaptcha(false);
                String title = error.getMessage();
                if (title == null || title.trim().length() <= 0) {
                    title = getResources().getString(R.string.add_card_failure_title);
                }
                showResultDialog(title, "", "Ok", false);
            }
        });
    }

    /**
     * Saves the card through the SDK wallet call. On success, what happens next depends on
     * navFrom: UPDATE_CARD shows a success dialog, PAYMENT goes back, and any other value or
     * missing arguments only hides the progress bar.
     */
    private void addCard(JSONObject cardDetails) {
        progressBar.setVisibility(View.VISIBLE);
        ottSdk.getContentService().submitWalletPayment(cardDetails, new PaymentService.PaymentCallback<MultiMessageResponse>() {
            @Override
            public void onSuccess(MultiMessageResponse multiMessageResponse) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                String title, desc = "";
                // A null response yields an empty title and description. For UPDATE_CARD a blank
                // title is replaced by the add_card_title string before the dialog is shown.
                if (multiMessageResponse != null) {
                    title = multiMessageResponse.getTitle();
                    desc = multiMessageResponse.getDescription();
                } else {
                    title = "";
                    desc = "";
                }

                if (arguments != null && arguments.containsKey(BundleKeys.navFrom)) {
                    String navFrom = arguments.getString(BundleKeys.navFrom);
                    if (navFrom.equalsIgnoreCase(BundleKeys.UPDATE_CARD)) {
                        if (title == null || title.trim().length() <= 0) {
                            title = getResources().getString(R.string.add_card_title);
                        }
                        showResultDialog(title, desc, "Ok", true);
                    } else if (navFrom.equalsIgnoreCase(BundleKeys.PAYMENT)) {
                        getActivity().onBackPressed();
                    }
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Like the order failure, this clears the token silently. The description comes
                // from the error details when present, and a blank message falls back to the
                // failure title string.
                resetRecaptcha(false);

                String title, desc = "";
                title = error.getMessage();
                if (error.getDetails() != null && error.getDetails().getDescription() != null) {
                    desc = error.getDetails().getDescription();
                }

                if (title == null || title.trim().length() <= 0) {
                    title = getResources().getString(R.string.add_card_failure_title);
                }
                showResultDialog(title, desc, "Ok", false);
            }
        });
    }

    /**
     * Shows a modal, non-cancelable result dialog at 90% of the screen width; for example, a
     * 1080-pixel-wide display gives 972 pixels. The icon and button background differ for success
     * and failure. The description line is hidden when desc is null or blank.
     */
    private void showResultDialog(String title, String desc, String buttonName, boolean isSuccess) {
        double width = getResources().getDisplayMetrics().widthPixels * 0.9;
        int height = getResources().getDisplayMetrics().heightPixels;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_subscription_success_popup_new);
        dialog.getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelDesc = (TextView) dialog.findViewById(R.id.cancel_desc);
        TextView titleTv = (TextView) dialog.findViewById(R.id.headerTitle);
        Button okThanksBtn = (Button) dialog.findViewById(R.id.ok_thanks);
        ImageView iv = (ImageView) dialog.findViewById(R.id.closeimg);
        ImageView cancelImg = dialog.findViewById(R.id.success_img);
        if (isSuccess) {
            cancelImg.setImageResource(R.drawable.ic_payment_success);
            okThanksBtn.setBackgroundResource(R.drawable.action_background_tooltip_onfocus);
        } else {
            cancelImg.setImageResource(R.drawable.ic_failure_img);
            okThanksBtn.setBackgroundResource(R.drawable.action_background_failure_onfocus);
        }
        cancelImg.setVisibility(View.VISIBLE);
        okThanksBtn.setText(buttonName);
        titleTv.setText(title);
        if (desc != null && desc.trim().length() > 0) {
            cancelDesc.setText(desc);
            cancelDesc.setVisibility(View.VISIBLE);
        } else {
            cancelDesc.setVisibility(View.GONE);
        }
        okThanksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the button sets activity result code 31 and finishes the host
                // activity. On failure it only dismisses the dialog, so the user stays on the
                // form.
                if (isSuccess) {
                    getActivity().setResult(31);
                    getActivity().finish();
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();
    }
}
