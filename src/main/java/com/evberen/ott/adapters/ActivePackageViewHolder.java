/*
 * Binds the views of one active-package row in the constructor and wires the change-plan and
 * cancel buttons to the listener. Each tap looks up the row's package in the shared packages list
 * by its current adapter position, so that list's order must match the rows the RecyclerView
 * shows. The public view fields are left for the binding code to fill with package data.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;

import java.util.List;

/**
 * Holds the views of one active-package row, including its add-on card, and passes change-plan and
 * cancel taps to a PackageActionListener: cancel as onItemClick, change plan as onItemSelected.
 */
public class ActivePackageViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView, addOnCardView;
    public TextView packageName;
    public TextView packageAmount, addOnChannelName, addOnPackagePrice, addOnPackageDescription
            , freeTrialAvailabilityDate, renewalMessage, feature1, feature2, feature3, afterFreeTrial;
    public AppCompatImageView addOnImage;
    public AppCompatButton addOnButton;
    public LinearLayout buttonLayout, freeTrialLayout;
    public Button changePlanButton, cancelSubscriptionButton;

    /**
     * Holds the package of the most recently tapped button; it is set just before the listener is
     * called.
     */
    private ActivePackagesResponse selectedPackage;

    /**
     * The click handlers capture listener and packages, so the list is read at tap time rather
     * than at construction. For example, a tap on the row at adapter position 2 sends
     * packages.get(2) to the listener.
     */
    public ActivePackageViewHolder(View itemView, PackageActionListener listener, List<ActivePackagesResponse> packages) {
        super(itemView);

        cardView = itemView.findViewById(R.id.cardView);
        packageName = itemView.findViewById(R.id.packageName);
        packageAmount = itemView.findViewById(R.id.packAmount);
        feature1 = itemView.findViewById(R.id.feature1);
        freeTrialLayout = itemView.findViewById(R.id.freeTrail_layout);
        afterFreeTrial = itemView.findViewById(R.id.after_freetTrail);
        feature2 = itemView.findViewById(R.id.feature2);
        feature3 = itemView.findViewById(R.id.feature3);
        feature3 = itemView.findViewById(R.id.feature3);
        renewalMessage = itemView.findViewById(R.id.renewal_message);
        TextView freeTrialAvailabilityText = itemView.findViewById(R.id.free_trail_availability_text);
        freeTrialAvailabilityDate = itemView.findViewById(R.id.free_trail_availability_date);
        ProgressBar progressBar = itemView.findViewById(R.id.progressBar);

        changePlanButton = itemView.findViewById(R.id.changePlanButton);
        cancelSubscriptionButton = itemView.findViewById(R.id.cancelsubscriptionButton);

        cancelSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
                // current position, for example while its item is being removed. Returning early
                // avoids calling packages.get(-1), which would throw an IndexOutOfBoundsException.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPackage = packages.get(position);
                listener.onItemClick(position, packages.get(position));
            }
        });

        changePlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same NO_POSITION guard as the cancel handler, then reads the position
                // from the holder again on each use instead of keeping it in a local variable.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                selectedPackage = packages.get(getAdapterPosition());
                listener.onItemSelected(getAdapterPosition(), packages.get(getAdapterPosition()));
            }
        });

        // The add-on card views are found inside the same row layout as the main package card, so
        // each row carries its own add-on section.
        addOnCardView = itemView.findViewById(R.id.addOnCardView);
        TextView addOnPackageName = itemView.findViewById(R.id.addOnPackageName);
        addOnChannelName = itemView.findViewById(R.id.addOnChannelName);
        addOnPackagePrice = itemView.findViewById(R.id.addOnPackagePrice);
        addOnPackageDescription = itemView.findViewById(R.id.addOnPackageDescription);
        addOnImage = itemView.findViewById(R.id.addOnImage);
        addOnButton = itemView.findViewById(R.id.addOnButton);
        buttonLayout = itemView.findViewById(R.id.buttonLayout);
    }
}
