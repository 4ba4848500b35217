/*
 * Generated-style companion of SheetPosterModel that lets Epoxy diff and check it. equals and
 * hashCode cover the superclass fields, while listeners count only by whether they are set.
 * toString gives a debug string. addTo records the model's state when it is added to a controller,
 * and handlePreBind and handlePostBind then check that nothing changed before or during binding.
 * Optional bound and unbound hooks run after each bind and unbind.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class SheetPosterModel2 extends SheetPosterModel implements GeneratedModel<SheetPosterModel.SheetPosterHolder> {
    /**
     * Optional hook run in handlePostBind. equals and hashCode look only at whether it is set.
     */
    private OnModelBoundListener<SheetPosterModel2, SheetPosterModel.SheetPosterHolder> onModelBoundListener_epoxyGeneratedModel;
    /**
     * Optional hook run after super.unbind.
     */
    private OnModelUnboundListener<SheetPosterModel2, SheetPosterModel.SheetPosterHolder> onModelUnboundListener_epoxyGeneratedModel;

    @Override
    public void unbind(SheetPosterModel.SheetPosterHolder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    /**
     * Epoxy compares models with equals when diffing, so a field that affects binding but is left
     * out here won't trigger a rebind when it changes. Listeners compare by null-ness only, so
     * models with different listener objects still match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SheetPosterModel2)) {
            return false;
        }
        // The base model's own checks run first; a mismatch there ends the comparison.
        if (!super.equals(o)) {
            return false;
        }
        SheetPosterModel2 that = (SheetPosterModel2) o;
        if ((onModelBoundListener_epoxyGeneratedModel == null)
                != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelUnboundListener_epoxyGeneratedModel == null)
                != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // Null-safe comparison: two nulls match, while one null against a value never does.
        if (sourceKey != null ? !sourceKey.equals(that.sourceKey) : that.sourceKey != null) {
            return false;
        }
        if (card != null ? !card.equals(that.card) : that.card != null) {
            return false;
        }
        if (viewType != that.viewType) {
            return false;
        }
        if (position != that.position) {
            return false;
        }
        if (callBacks != null ? !callBacks.equals(that.callBacks) : that.callBacks != null) {
            return false;
        }
        // Only presence is compared, so two different listener instances count as equal.
        return (clickListener == null) == (that.clickListener == null);
    }

    /**
     * Mirrors equals field by field with the usual 31 multiplier, so equal models hash the same.
     * Example: if both hooks are unset, each of those steps just multiplies by 31 and adds 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (sourceKey != null ? sourceKey.hashCode() : 0);
        result = 31 * result + (card != null ? card.hashCode() : 0);
        result = 31 * result + viewType;
        result = 31 * result + position;
        result = 31 * result + (callBacks != null ? callBacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    /**
     * Labels differ from field names: sourceKey prints as sectionCode, card as data and viewType
     * as parentViewType.
     */
    @Override
    public String toString() {
        return "SheetPosterModel_{"
                + "sectionCode=" + sourceKey
                + ", data=" + card
                + ", parentViewType=" + viewType
                + ", position=" + position
                + ", callBacks=" + callBacks
                + ", clickListener=" + clickListener
                + "}"
                + super.toString();
    }

    /**
     * Goes through withId so both id entry points set the id the same way.
     */
    @Override
    public EpoxyModel id(long id) {
        withId(id);
        return this;
    }

    /**
     * After the base class adds the model, addWithDebugValidation records its state so the later
     * validation calls can compare against it.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Throws if the model was mutated after being added to the controller and before this bind.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder eh, SheetPosterModel.SheetPosterHolder viewHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The bound hook runs before the check, so a hook that changes the model is also caught.
     */
    @Override
    public void handlePostBind(SheetPosterModel.SheetPosterHolder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Typed id setter that returns SheetPosterModel2 so calls can be chained.
     */
    public SheetPosterModel2 withId(long id) {
        super.id(id);
        return this;
    }
}
