/*
 * Generated-style companion of SquarePoster for Epoxy diffing and checks. equals and hashCode
 * cover card, viewType, position and callbacks, while the click listener and hooks count only by
 * whether they are set. addTo records the model's state when it is added, and the pre- and
 * post-bind handlers throw if the model has been changed since. Optional hooks run after each bind
 * and unbind.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class SquarePosterModel extends SquarePoster implements GeneratedModel<SquarePoster.SquarePosterHolder> {
    /**
     * Optional hook called from handlePostBind. Only whether it is set affects equality.
     */
    private OnModelBoundListener<SquarePosterModel, SquarePosterHolder> onModelBoundListener_epoxyGeneratedModel;
    /**
     * Optional hook called after SquarePoster's unbind has cleared the click listener.
     */
    private OnModelUnboundListener<SquarePosterModel, SquarePosterHolder> onModelUnboundListener_epoxyGeneratedModel;

    @Override
    public void unbind(SquarePosterHolder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    /**
     * Epoxy diffs with equals, so a bound field changing without being compared here won't cause a
     * rebind.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SquarePosterModel)) {
            return false;
        }
        // The base model's checks come first, and a mismatch there ends the comparison.
        if (!super.equals(o)) {
            return false;
        }
        SquarePosterModel that = (SquarePosterModel) o;
        if ((onModelBoundListener_epoxyGeneratedModel == null)
                != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelUnboundListener_epoxyGeneratedModel == null)
                != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // Null-safe comparison: both null match, and a single null never matches.
        if (card != null ? !card.equals(that.card) : that.card != null) {
            return false;
        }
        if (viewType != that.viewType) {
            return false;
        }
        if (position != that.position) {
            return false;
        }
        if (callbacks != null ? !callbacks.equals(that.callbacks) : that.callbacks != null) {
            return false;
        }
        // clickListener is compared by presence only, so two models with different listener
        // objects are still equal.
        return (clickListener == null) == (that.clickListener == null);
    }

    /**
     * Kept consistent with equals: the same fields in the same order, with presence flags adding 1
     * or 0 after each multiply by 31.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (card != null ? card.hashCode() : 0);
        result = 31 * result + viewType;
        result = 31 * result + position;
        result = 31 * result + (callbacks != null ? callbacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels differ from field names: card prints as data and viewType as parentViewType.
        return "SquarePosterModel_{"
                + "data=" + card
                + ", parentViewType=" + viewType
                + ", position=" + position
                + ", callBacks=" + callbacks
                + ", clickListener=" + clickListener
                + "}"
                + super.toString();
    }

    /**
     * Goes through withId so both entry points set the id the same way.
     */
    @Override
    public EpoxyModel id(long id) {
        withId(id);
        return this;
    }

    /**
     * addWithDebugValidation stores the state at add time that the validation calls below compare
     * against.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Throws if the model changed between being added and being bound.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder eh, SquarePosterHolder viewHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The hook runs before the check, so a mutation made inside the hook also throws.
     */
    @Override
    public void handlePostBind(SquarePosterHolder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Typed id setter that returns SquarePosterModel for chaining.
     */
    public SquarePosterModel withId(long id) {
        super.id(id);
        return this;
    }
}
