/*
 * Holds the six text views of one transaction row, found once when the holder is created, so
 * binding code can fill in the transaction id, package name, payment date, payment mode, amount
 * and status message directly. The holder does not store the listener or transactions arguments.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.PackageActionListener;

import java.util.List;

public class TransactionViewHolder extends RecyclerView.ViewHolder {

    public TextView transactionIdView;
    public TextView packageNameView;
    public TextView paymentDateView;
    public TextView paymentModeView;
    public TextView amountView;
    public TextView statusMessageView;

    public TransactionViewHolder(View view, final PackageActionListener listener, final List transactions) {
        super(view);
        // Each id must name a TextView in the row layout, or the cast throws.
        transactionIdView = (TextView) view.findViewById(R.id.transaction_id);
        packageNameView = (TextView) view.findViewById(R.id.package_name);
        paymentDateView = (TextView) view.findViewById(R.id.payment_date);
        paymentModeView = (TextView) view.findViewById(R.id.payment_mode);
        amountView = (TextView) view.findViewById(R.id.amount);
        statusMessageView = (TextView) view.findViewById(R.id.statusMessage);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
