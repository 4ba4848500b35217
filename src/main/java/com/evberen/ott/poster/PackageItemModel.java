/*
 * Renders one purchasable package as a row with a title, a selector icon and a background colour
 * chosen from its selection and subscription flags. The caller fills the public fields before
 * adding the model. bind sets the title text, attaches a fresh click listener to it, and then
 * applies one of four visual states. A title tap records cardPosition on the shared purchase item
 * and passes the item with position to the callbacks, unless the pack is already subscribed.
 */
package com.evberen.ott.poster;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.fragments.PaymentsFragment;

import java.util.List;

public class PackageItemModel extends EpoxyModelWithHolder<PackageItemModel.PackageItemHolder> {

    public PaymentsFragment.PurchaseItem purchaseItem;
    public boolean isSelected;
    public boolean isSubscribed;

    public @ColorInt
    int position;
    public @ColorInt
    int cardPosition;

    public CardClickCallbacks callbacks;

    /**
     * Suppresses the click while isSubscribed is true; callbacks must be non-null if it fires.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isSubscribed)
                callbacks.onItemClick(purchaseItem, position);
        }
    };
    public int parentViewType;
    public boolean isPackSubscribed;

    /**
     * Does nothing, so the title listener from bind stays on the view until the next bind replaces
     * it.
     */
    @Override
    public void unbind(PackageItemHolder holder) {
    }

    @Override
    protected PackageItemHolder createNewHolder() {
        return new PackageItemHolder(parentViewType);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.package_item;
    }

    @Override
    public void bind(@NonNull PackageItemHolder holder) {
        holder.titleText.setText(purchaseItem.displayName);
        // A new listener is set on every bind, replacing whatever a previous model attached to the
        // recycled view.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    // Stamped before the callback so the receiver can tell which card row the item
                    // came from; a null callbacks skips both this step and the call.
                    purchaseItem.rowPosition = cardPosition;
                    if (!isPackSubscribed)
                        callbacks.onItemClick(purchaseItem, position);
                }
            }
        });
        // Branches are tried in order and the first match wins. The selected look needs
        // purchaseItem.selected with neither subscription flag set, so selected=true with
        // isSubscribed=true takes the subscribed branch. isSelected is not read here.
        if (purchaseItem.selected == true && !isSubscribed && !isPackSubscribed) {
            holder.selectorIcon.setBackgroundResource(R.drawable.ic_check_image);
            holder.titleText.setPadding((int) holder.rootView.getContext().getResources().getDimension(R.dimen.pay_pack_item_margin_start), 0, 0, 0);
            holder.itemLayout.setBackgroundResource(R.color.purchase_item_bg_selected);
        } else if (isSubscribed) {
            // Subscribed items show a centered title in the selected colour and no selector icon.
            holder.titleText.setGravity(Gravity.CENTER);
            holder.titleText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.purchase_item_bg_selected));
            holder.selectorIcon.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.color.purchase_item_bg_selected);
        } else if (isPackSubscribed) {
            holder.titleText.setPadding((int) holder.rootView.getContext().getResources().getDimension(R.dimen.pay_pack_item_margin_start), 0, 0, 0);
            holder.titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            holder.selectorIcon.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.purchase_item_bg_unselected));
            holder.itemLayout.setBackgroundResource(R.color.purchased_item_bg_unselected);
        } else {
            holder.selectorIcon.setVisibility(View.VISIBLE);
            holder.titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            holder.titleText.setPadding((int) holder.rootView.getContext().getResources().getDimension(R.dimen.pay_pack_item_margin_start), 0, 0, 0);
            holder.titleText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.blackTwo));
            holder.selectorIcon.setBackgroundResource(R.drawable.ic_uncheck_image);
            holder.itemLayout.setBackgroundResource(R.color.purchase_item_bg_unselected);
        }
    }

    /**
     * Passes payload binds to the base, which in Epoxy ends in the full bind.
     */
    @Override
    public void bind(PackageItemHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
    }

    @Override
    public void bind(PackageItemHolder holder, EpoxyModel<?> previouslyBoundModel) {
        PackageItemModel previousModel = (PackageItemModel) previouslyBoundModel;
        // The previous model is ignored, and the row is always fully rebound.
        bind(holder);
    }

    public static class PackageItemHolder extends EpoxyHolder {
        View rootView;
        TextView titleText;
        ImageView selectorIcon;
        RelativeLayout itemLayout;

        /**
         * The parent view type is accepted but not stored.
         */
        public PackageItemHolder(int parentViewType) {
        }

        @Override
        protected void bindView(View itemView) {
            // rootView is the item view itself and is used to reach resources.
            rootView = itemView;
            selectorIcon = itemView.findViewById(R.id.pack_selector);
            itemLayout = itemView.findViewById(R.id.packageItem_layout);
            titleText = itemView.findViewById(R.id.pack_title);
        }
    }
}
