/*
 * Adds optional bound and unbound listeners, value-based equality and mutation checks on top of
 * the package item model. addTo puts the model in the controller and lets Epoxy record its state.
 * handlePreBind and handlePostBind later compare the current state against that record and throw
 * on a difference, and the bound listener is invoked between the bind and the last check. The
 * selection and subscription flags, the positions and the purchase item are all hashed. A change
 * of state such as a new selection therefore needs a new model, not an edit to one already added.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class PurchaseItemModel extends PackageItemModel
        implements GeneratedModel<PackageItemModel.PackageItemHolder> {
    /**
     * Invoked after bind with this model, the holder and the adapter position, but only when set.
     */
    private OnModelBoundListener<PurchaseItemModel, PackageItemModel.PackageItemHolder> boundListener;

    /**
     * Invoked once the inherited unbind has run, but only when set.
     */
    private OnModelUnboundListener<PurchaseItemModel, PackageItemModel.PackageItemHolder> unboundListener;

    @Override
    public void unbind(PackageItemModel.PackageItemHolder holder) {
        super.unbind(holder);
        if (unboundListener != null) {
            unboundListener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PurchaseItemModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        PurchaseItemModel that = (PurchaseItemModel) o;
        // Listeners match on presence only, not on identity.
        if ((boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        // Compared with the item's own equals, and two nulls count as equal.
        if (purchaseItem != null ? !purchaseItem.equals(that.purchaseItem) : that.purchaseItem != null) {
            return false;
        }
        if (parentViewType != that.parentViewType) {
            return false;
        }
        // isSelected counts here even though bind reads purchaseItem.selected instead, so the flag
        // still affects diffing and the change checks.
        if (isSelected != that.isSelected) {
            return false;
        }
        if (isSubscribed != that.isSubscribed) {
            return false;
        }
        if (isPackSubscribed != that.isPackSubscribed) {
            return false;
        }
        if (position != that.position) {
            return false;
        }
        if (cardPosition != that.cardPosition) {
            return false;
        }
        if (callbacks != null ? !callbacks.equals(that.callbacks) : that.callbacks != null) {
            return false;
        }
        // The click listener is compared only by presence, so each model's own listener instance
        // does not break equality.
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (purchaseItem != null ? purchaseItem.hashCode() : 0);
        // Each boolean flag adds 1 when true and 0 when false after multiplying by 31; with a
        // running value of 3, isSelected true gives 94.
        result = 31 * result + (isSelected ? 1 : 0);
        result = 31 * result + (isSubscribed ? 1 : 0);
        result = 31 * result + (isPackSubscribed ? 1 : 0);
        result = 31 * result + parentViewType;
        result = 31 * result + position;
        result = 31 * result + cardPosition;
        result = 31 * result + (callbacks != null ? callbacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PurchaseItemModel_{"
                + "data=" + purchaseItem
                + ", isSelected=" + isSelected
                + ", isSubscribed=" + isSubscribed
                + ", isPackSubscribed=" + isPackSubscribed
                + ", parentViewType=" + parentViewType
                + ", position=" + position
                + ", cardPosition=" + cardPosition
                + ", callBacks=" + callbacks
                + ", clickListener=" + clickListener
                + "}" + super.toString();
    }

    /**
     * Typed id setter that keeps chained calls typed; id(long) routes through it.
     */
    public PurchaseItemModel setId(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModel id(long id) {
        setId(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController modelCollector) {
        super.addTo(modelCollector);
        // Runs after the model is added, so Epoxy can capture the state that is checked later at
        // bind time.
        addWithDebugValidation(modelCollector);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder modelBuilder, final PackageItemModel.PackageItemHolder holder,
            final int position) {
        // Throws if the model was changed after being added to the controller.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.",
                position);
    }

    @Override
    public void handlePostBind(final PackageItemModel.PackageItemHolder holder, int position) {
        if (boundListener != null) {
            boundListener.onModelBound(this, holder, position);
        }
        // Follows the listener call, so a listener that changes a hashed field makes this check
        // throw.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }
}
