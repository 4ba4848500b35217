/*
 * Wraps SelectedPacksBaseModel for Epoxy. It adds optional bound and unbound listeners, plus
 * equality and hashing over the selection, position, list and callback fields, so a row rebinds
 * when any of them changes. Ids can be set from a number or from a key with a number. addTo
 * records the model's state, which the pre-bind and post-bind hooks check to catch changes made
 * after adding or during bind.
 */
package com.evberen.ott.poster;

/**
 * Epoxy model for SelectedPacksBaseModel with support for bound and unbound listeners.
 */
public class SelectedPacksCardModel extends SelectedPacksBaseModel implements com.airbnb.epoxy.GeneratedModel<SelectedPacksBaseModel.SelectedPacksHolder> {
    /**
     * Invoked after each bind when set. Only its presence matters to equals.
     */
    private com.airbnb.epoxy.OnModelBoundListener<SelectedPacksCardModel, SelectedPacksBaseModel.SelectedPacksHolder> boundListener;
    private com.airbnb.epoxy.OnModelUnboundListener<SelectedPacksCardModel, SelectedPacksBaseModel.SelectedPacksHolder> unboundListener;

    public SelectedPacksCardModel() {
    }

    /**
     * Base unbind does nothing, so the listener is the only effect here.
     */
    public void unbind(SelectedPacksBaseModel.SelectedPacksHolder holder) {
        super.unbind(holder);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, holder);
        }
    }

    /**
     * Compares rawData with List.equals, so two distinct lists holding equal elements in the same
     * order count as equal. recycledViewPool, the listeners and the click listener count only by
     * whether they are set.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SelectedPacksCardModel)) return false;
        if (!super.equals(o)) return false;
        SelectedPacksCardModel that = (SelectedPacksCardModel) o;
        if ((this.boundListener == null) != (that.boundListener == null)) return false;
        if ((this.unboundListener == null) != (that.unboundListener == null)) return false;
        if (this.purchaseItem != null ? !this.purchaseItem.equals(that.purchaseItem) : that.purchaseItem != null)
            return false;
        if (this.isSelected != that.isSelected) return false;
        if (this.parentViewType != that.parentViewType) return false;
        if (this.position != that.position) return false;
        if (this.rawData != null ? !this.rawData.equals(that.rawData) : that.rawData != null)
            return false;
        if (this.itemType != that.itemType) return false;
        if (this.cardPosition != that.cardPosition) return false;
        if ((this.recycledViewPool == null) != (that.recycledViewPool == null)) return false;
        if (this.callBacks != null ? !this.callBacks.equals(that.callBacks) : that.callBacks != null)
            return false;
        if ((this.clickListener == null) != (that.clickListener == null)) return false;
        return true;
    }

    /**
     * Folds the same fields as equals. rawData hashes via List.hashCode, so a change to the list
     * contents changes the hash.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (purchaseItem != null ? purchaseItem.hashCode() : 0);
        result = 31 * result + (isSelected ? 1 : 0);
        result = 31 * result + parentViewType;
        result = 31 * result + position;
        result = 31 * result + (rawData != null ? rawData.hashCode() : 0);
        result = 31 * result + itemType;
        result = 31 * result + cardPosition;
        result = 31 * result + (recycledViewPool != null ? 1 : 0);
        result = 31 * result + (callBacks != null ? callBacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    /**
     * Lists every compared field, then appends the parent's text after the brace.
     */
    public String toString() {
        return "SelectedPacksCardModel_{" +
                "data=" + purchaseItem +
                ", isSelected=" + isSelected +
                ", parentViewType=" + parentViewType +
                ", position=" + position +
                ", rawData=" + rawData +
                ", itemType=" + itemType +
                ", cardPosition=" + cardPosition +
                ", recycledViewPool=" + recycledViewPool +
                ", callBacks=" + callBacks +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }

    /**
     * Sets a numeric id through the parent and returns this type.
     */
    public SelectedPacksCardModel setIdLong(long id) {
        super.id(id);
        return this;
    }

    /**
     * Sets an id built from the key and number by the parent's id method, returning this type.
     */
    public SelectedPacksCardModel setIdCharSequence(CharSequence charSequence, long id) {
        super.id(charSequence, id);
        return this;
    }

    /**
     * The numeric id setter goes through setIdLong.
     */
    public com.airbnb.epoxy.EpoxyModel id(long id) {
        setIdLong(id);
        return this;
    }

    /**
     * The key-and-number id setter goes through setIdCharSequence.
     */
    public com.airbnb.epoxy.EpoxyModel id(CharSequence key, long id) {
        setIdCharSequence(key, id);
        return this;
    }

    /**
     * Records the model's state at add time so the bind hooks can detect changes.
     */
    public void addTo(com.airbnb.epoxy.EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Runs before bind and fails if the model changed since it was added.
     */
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder owner, SelectedPacksBaseModel.SelectedPacksHolder object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The listener runs before the check, so changes it makes also fail the check.
     */
    public void handlePostBind(SelectedPacksBaseModel.SelectedPacksHolder object, int position) {
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }
}
