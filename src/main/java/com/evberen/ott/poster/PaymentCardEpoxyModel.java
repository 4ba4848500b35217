/*
 * Adds Epoxy's generated-model hooks to PaymentCardModel: optional bound and unbound listeners,
 * value equality and hashing over every package field, and debug checks that the model is not
 * mutated after being added. Because Epoxy diffs with equals and hashCode, a change to any
 * compared field, such as isSubscribed or the models list, makes the card rebind. The hooks run in
 * the order addTo, handlePreBind, bind, handlePostBind and, on recycling, unbind.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

/**
 * Payment card model with Epoxy bind hooks, value equality and debug validation.
 */
public class PaymentCardEpoxyModel extends PaymentCardModel implements GeneratedModel<PaymentCardModel.PaymentCardHolder> {
    /**
     * Listeners are compared only by presence, so distinct listener instances do not make two
     * models differ.
     */
    private OnModelBoundListener<PaymentCardEpoxyModel, PaymentCardModel.PaymentCardHolder> onModelBoundListener;
    private OnModelUnboundListener<PaymentCardEpoxyModel, PaymentCardModel.PaymentCardHolder> onModelUnboundListener;

    @Override
    public void unbind(PaymentCardModel.PaymentCardHolder holder) {
        // The base unbind clears the root click handler before the listener is notified.
        super.unbind(holder);
        if (onModelUnboundListener != null) {
            onModelUnboundListener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof PaymentCardEpoxyModel)) {
            return false;
        }
        // super.equals compares the base Epoxy state, such as the id. A plain PaymentCardModel is
        // never equal to this subclass.
        if (!super.equals(object)) {
            return false;
        }
        PaymentCardEpoxyModel that = (PaymentCardEpoxyModel) object;
        if ((onModelBoundListener == null) != (that.onModelBoundListener == null)) {
            return false;
        }
        if ((onModelUnboundListener == null) != (that.onModelUnboundListener == null)) {
            return false;
        }
        if (data != null ? !data.equals(that.data) : that.data != null) {
            return false;
        }
        if (parentViewType != that.parentViewType) {
            return false;
        }
        // Both lists are compared element by element through List.equals, so the elements' own
        // equals decides whether the card content changed.
        if (models != null ? !models.equals(that.models) : that.models != null) {
            return false;
        }
        if (rawData != null ? !rawData.equals(that.rawData) : that.rawData != null) {
            return false;
        }
        if (itemType != that.itemType) {
            return false;
        }
        if (packTitle != null ? !packTitle.equals(that.packTitle) : that.packTitle != null) {
            return false;
        }
        if (packSubTitle != null ? !packSubTitle.equals(that.packSubTitle) : that.packSubTitle != null) {
            return false;
        }
        // position selects the rawData entry used for the tag, and packagePosition is passed to
        // the info-icon callback, so a change in either one counts as a change.
        if (position != that.position) {
            return false;
        }
        if (packagePosition != that.packagePosition) {
            return false;
        }
        if (isSubscribed != that.isSubscribed) {
            return false;
        }
        // The view pool counts only by presence, not by identity.
        if ((recycledViewPool == null) != (that.recycledViewPool == null)) {
            return false;
        }
        if (callBacks != null ? !callBacks.equals(that.callBacks) : that.callBacks != null) {
            return false;
        }
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Follows the same fields as equals in the same order. Presence-only fields and booleans
        // each add 1 or 0, which keeps the hashes of equal models identical.
        result = 31 * result + (onModelBoundListener != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener != null ? 1 : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + parentViewType;
        result = 31 * result + (models != null ? models.hashCode() : 0);
        result = 31 * result + (rawData != null ? rawData.hashCode() : 0);
        result = 31 * result + itemType;
        result = 31 * result + (packTitle != null ? packTitle.hashCode() : 0);
        result = 31 * result + (packSubTitle != null ? packSubTitle.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + packagePosition;
        result = 31 * result + (isSubscribed ? 1 : 0);
        result = 31 * result + (recycledViewPool != null ? 1 : 0);
        result = 31 * result + (callBacks != null ? callBacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PaymentCardModel_{data=" + data + ", parentViewType=" + parentViewType + ", models=" + models
                + ", rawData=" + rawData + ", itemType=" + itemType + ", packTitle=" + packTitle
                + ", packSubTitle=" + packSubTitle + ", position=" + position + ", packagePosition=" + packagePosition
                + ", isSubscribed=" + isSubscribed + ", recycledViewPool=" + recycledViewPool + ", callBacks=" + callBacks
                + ", clickListener=" + clickListener + "}" + super.toString();
    }

    @Override
    public PaymentCardEpoxyModel id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public PaymentCardEpoxyModel id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, PaymentCardModel.PaymentCardHolder holder, int modelPosition) {
        // When validation is on, this fails with the given message if the state changed after
        // addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", modelPosition);
    }

    @Override
    public void handlePostBind(PaymentCardModel.PaymentCardHolder holder, int modelPosition) {
        // The listener runs before the post-bind check, so changes it makes to the model are
        // reported too.
        if (onModelBoundListener != null) {
            onModelBoundListener.onModelBound(this, holder, modelPosition);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", modelPosition);
    }
}
