/*
 * Shows the user's saved payment cards in a vertical list fetched from the SDK's content service,
 * with a tappable row that opens the add-new-card screen. onAttach takes the SDK singleton and the
 * hosting title interface, onCreateView binds the views and starts loadSavedCards, and the async
 * callback fills the shared cards list and creates the inner adapter. The adapter reads that same
 * cards list and the image base path set in onCreateView. Each row's remove flow confirms through
 * a dialog, submits the card's profile id, and on success reloads the list through loadSavedCards.
 */
package com.evberen.ott.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.payments.CCDetails;
import com.evberen.ottsdk.payment.PaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedCardsFragment extends Fragment {
    private TextView headerTitle;
    private ProgressBar progressBar;
    private Button addCardButton;
    private LinearLayout addCardLayout;
    private RecyclerView cardsRecycler;
    private SavedCardsAdapter adapter;
    private OttSdk sdkClient;
    /**
     * Backing list shared with the adapter; loadSavedCards clears and refills it in place, so the
     * adapter reads whatever the latest fetch returned.
     */
    private List<CCDetails> cards = new ArrayList<>();
    private String pageTitle = "Payment Method";
    private TitleHost titleHost;
    /**
     * Base path for card-brand images, set from the SDK configs in onCreateView; each row appends
     * its card type and ".png" to it.
     */
    private String savedCardsImagePath="";

    /**
     * onAttach runs before onCreateView, so sdkClient and titleHost are set before loadSavedCards
     * and onResume use them; the cast throws ClassCastException if the host does not implement
     * TitleHost.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.getResources();
        sdkClient = OttSdk.getInstance();
        titleHost = (TitleHost) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_cards, container, false);

        headerTitle = view.findViewById(R.id.save_card_header_title);
        progressBar = view.findViewById(R.id.progressBar);
        addCardButton = view.findViewById(R.id.addCard);
        addCardLayout = view.findViewById(R.id.addCardLL);
        cardsRecycler = view.findViewById(R.id.saved_card_recycler);
        // Read before loadSavedCards is called, so the path is in place before any row binds and
        // builds an image URL from it.
        savedCardsImagePath=sdkClient.getInitService().getConfigs().getSavedCardsImagePath();
        addCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Marks this list as the source screen under the navFrom key when opening the
                // add-card screen.
                bundle.putString(BundleKeys.navFrom, BundleKeys.savedCardsSource);
                FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.ADD_NEWCARD, bundle);
            }
        });

        // Only when MainActivity.isFirstLaunch is set do the header and button get this alternate
        // text; otherwise the layout's own text stays.
        if (MainActivity.isFirstLaunch) {
            headerTitle.setText(getString(R.string.saved_card_header_title));
            addCardButton.setText(getString(R.string.update));
            addCardButton.setAllCaps(false);
        }

        loadSavedCards();

        return view;
    }

    /**
     * Fetches cards asynchronously, showing the spinner here and hiding it in both callbacks; also
     * called again after a successful card removal to refresh the list.
     */
    private void loadSavedCards() {
        // If the singleton was null at attach time, the SDK is initialized for mobile here; the
        // second check skips the fetch if that also yields null.
        if (sdkClient == null) {
            sdkClient = OttSdk.init(getActivity(), Device.MOBILE);
        }
        if(sdkClient != null) {
            progressBar.setVisibility(View.VISIBLE);
            sdkClient.getContentService().loadCardDetails("braintree", new PaymentService.PaymentCallback<List<CCDetails>>(){
                @Override
                public void onSuccess(List<CCDetails> cCDetails) {
                    progressBar.setVisibility(View.GONE);
                    // A null or empty result takes the else branch, hiding both header and list
                    // instead of showing an empty list.
                    if (cCDetails != null && cCDetails.size() != 0) {
                        if(cards!=null){
                            cards.clear();
                        }
                        if( cards == null)
                            cards = new ArrayList<>();
                        // Example: a load of three cards followed by a load of two leaves exactly
                        // the two new cards, because the list is cleared before addAll.
                        cards.addAll(cCDetails);
                        cardsRecycler.setVisibility(View.VISIBLE);
                        cardsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                        cardsRecycler.setHasFixedSize(true);
                        // A fresh adapter is set on each successful load, so the list redraws from
                        // the refilled cards without any notify call.
                        adapter = new SavedCardsAdapter();
                        cardsRecycler.setAdapter(adapter);
                    } else {
                        headerTitle.setVisibility(View.GONE);
                        cardsRecycler.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    progressBar.setVisibility(View.GONE);
                    headerTitle.setVisibility(View.GONE);
                    cardsRecycler.setVisibility(View.GONE);
                    // The callback can arrive after the fragment has detached, when getActivity()
                    // returns null, so the toast is shown only while an activity exists.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoadScreenActivity) getActivity()).getSupportActionBar().show();
        titleHost.setTitle(pageTitle);
    }

    private class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.CardViewHolder> {

        /**
         * Holds the confirmation text built by the most recent remove click, formatted with that
         * card's number.
         */
        private String lastRemoveMessage = "";

        @Override
        public int getItemCount() {
            // Reports zero rows when cards is null.
            return cards == null ? 0 : cards.size();
        }

        @NonNull
        @Override
        public SavedCardsAdapter.CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_card_item, parent, false);
            view.setFocusableInTouchMode(false);
            view.setFocusable(false);
            SavedCardsAdapter.CardViewHolder viewHolder = new SavedCardsAdapter.CardViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull SavedCardsAdapter.CardViewHolder holder, int position) {
            // Expand the masked part of the card number for display
            String cardNumber = cards.get(position).getPartialCreditCard();
            // Example: "XXXX1111" becomes "XXXX - XXXX - XXXX - 1111"; replace acts on every
            // "XXXX" occurrence in the string.
            if (cardNumber.contains("XXXX")) {
                cardNumber = cardNumber.replace("XXXX", "XXXX - XXXX - XXXX - ");
            }
            holder.numberText.setText(cardNumber);
            // Example: a base path "p/" and card type "visa" give "p/visa.png"; the default image
            // shows while loading and if loading fails.
            Glide.with(holder.itemLayout.getContext()).load(savedCardsImagePath+cards.get(position).getCardType()+".png").placeholder(R.drawable.default_img).error(R.drawable.default_img).into(holder.cardImage);
        }

        final class CardViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private ImageView cardImage;
            private ImageView radioImage;
            private TextView numberText;
            private TextView removeButton;

            public CardViewHolder(@NonNull View view) {
                super(view);
                itemLayout = view.findViewById(R.id.saved_card_item);
                cardImage = view.findViewById(R.id.saved_card_image);
                radioImage = view.findViewById(R.id.radio_image);
                numberText = view.findViewById(R.id.saved_card_number);
                removeButton = view.findViewById(R.id.remove_card);

                // Both the remove button and radio image start hidden for every row; the remove
                // click listener is still attached below.
                removeButton.setVisibility(View.GONE);
                radioImage.setVisibility(View.GONE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click can land while the row's position is pending or gone, and
                        // cards.get(NO_POSITION) would throw, so such clicks are ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                        HashMap dialogData = new HashMap<>();
                        String cardNumber = cards.get(getAdapterPosition()).getPartialCreditCard();
                        if (cardNumber.contains("XXXX")) {
                            // Same expansion as the bound text but with spaces instead of dashes:
                            // "XXXX1111" becomes "XXXX XXXX XXXX 1111", then formatted into the
                            // confirmation string resource.
                            cardNumber = cardNumber.replace("XXXX", "XXXX XXXX XXXX ");
                        }

                        lastRemoveMessage = String.format(getActivity().getResources().getString(R.string.remove_saved_card_confirmation_message), cardNumber);

                        dialogData.put(DialogExtraKeys.dialogMessageKey, lastRemoveMessage);
                        dialogData.put(DialogExtraKeys.dialogButtonLabel2Key, "Yes, Remove");
                        dialogData.put(DialogExtraKeys.dialogButtonLabel1Key, "No");
                        FragmentNavigator.showDialogByType(getActivity(), DialogType.REMOVE_SAVED_CARD_DIALOG, dialogData, new DialogCallback() {
                            @Override
                            public void onDialogAction(boolean isDismissed, int action) {

                                // Only action value 1 sends the removal request; any other action
                                // just closes the dialog.
                                if(action==1){

                                    JSONObject jsonObject=new JSONObject();
                                    try {
                                        // Body is a single profile_id key holding the string form
                                        // of the card's payment profile id; the position is read
                                        // again at confirmation time, not at click time.
                                        jsonObject.put("profile_id",cards.get(getAdapterPosition()).getPaymentProfileInfoId().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    sdkClient.getContentService().submitPaymentRequest(jsonObject, new PaymentService.PaymentCallback<String>(){

                                        @Override
                                        public void onSuccess(String msg) {
                                            progressBar.setVisibility(View.GONE);
                                            // Refetches from the server so the list drops the
                                            // removed card, then toasts the message the request
                                            // returned.
                                            loadSavedCards();
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(com.evberen.ottsdk.model.Error error) {
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), error.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }

                            // The three-argument variant does nothing; this dialog's handling
                            // lives only in the two-argument callback.
                            @Override
                            public void onDialogAction(boolean isDismissed, int action, int extra) {
                            }

                        });

                    }
                });
            }
        }
    }
}
