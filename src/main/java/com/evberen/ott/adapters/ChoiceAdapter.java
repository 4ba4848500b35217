/*
 * Shows a single-choice list of strings as radio rows. The adapter keeps one selectedPosition;
 * binding checks and highlights only the row equal to it. A click on the row or its radio button
 * stores that row's adapter position, reports the bound position, the whole list and the row's
 * text field to the ChoiceListener, then rebinds every row so the earlier choice is cleared.
 */
package com.evberen.ott.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.ChoiceListener;

import java.util.List;

public class ChoiceAdapter extends  RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {

    List<String> items;
    Context context;
    /**
     * -1 matches no row index, so no row is checked or highlighted until the first click.
     */
    public int selectedPosition = -1;

    public ChoiceListener listener;

    public class ChoiceViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RadioButton radioButton;
        RelativeLayout parentLayout;
        EditText othersEditText;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.choiceName);
            radioButton = itemView.findViewById(R.id.choiceRB);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            othersEditText = itemView.findViewById(R.id.othersEditText);
        }

        void bind(final int position){
            nameText.setText(items.get(position));
            View.OnClickListener listener1 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored before the refresh so the rebind below can pick out the new row.
                    ChoiceViewHolder.this.getOuterType().selectedPosition = ChoiceViewHolder.this.getAdapterPosition();
                    ChoiceViewHolder.this.getOuterType().listener.onChoiceSelected(position, ChoiceViewHolder.this.getOuterType().items, othersEditText.getText().toString());
                    // The full refresh is what unchecks the previously chosen row; without it the
                    // old radio button would stay checked.
                    notifyDataSetChanged();

                }
            };
            radioButton.setOnClickListener(listener1);
            itemView.setOnClickListener(listener1);
        }


        /**
         * Lets the inner click listener reach the adapter's selection, list and listener fields by
         * name.
         */
        final ChoiceAdapter getOuterType() {
            return ChoiceAdapter.this;
        }
    }

    public ChoiceAdapter(Context context, List<String> items, ChoiceListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceAdapter.ChoiceViewHolder holder, int position) {
        holder.radioButton.setChecked(position == selectedPosition);
        // Hidden on every bind whatever the selection, so the text passed on click comes from a
        // field not shown here.
        holder.othersEditText.setVisibility(View.GONE);
        if(position == selectedPosition){
            holder.parentLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.action_background_green_onfocus));
        }else{
            // Every row other than the selected one gets the plain background, which also resets
            // recycled views.
            holder.parentLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.us_action_background_subscribe));
        }
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.choice_item, viewGroup, false);
        return new ChoiceViewHolder(itemView);
    }
}
