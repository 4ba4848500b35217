/*
 * Adds optional bound and unbound listeners, value-based equality and mutation checks on top of
 * the pinup poster model. addTo places the model in the controller and then lets Epoxy record its
 * state. handlePreBind and handlePostBind compare the current state against that record and throw
 * if it differs, and the bound listener runs just before the second check. unbind finishes the
 * inherited cleanup before notifying the unbound listener. The inherited card, parentViewType,
 * position and callBacks are all hashed, so none of them may change once the model has been added.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class PinupPosterModel2 extends PinupPosterModel
        implements GeneratedModel<PinupPosterModel.PinupPosterHolder> {
    /**
     * Run from handlePostBind with this model, the holder and the adapter position, but only when
     * set.
     */
    private OnModelBoundListener<PinupPosterModel2, PinupPosterModel.PinupPosterHolder> boundListener;

    /**
     * Notified after the inherited unbind completes, but only when set.
     */
    private OnModelUnboundListener<PinupPosterModel2, PinupPosterModel.PinupPosterHolder> unboundListener;

    @Override
    public void unbind(PinupPosterModel.PinupPosterHolder holder) {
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
        if (!(o instanceof PinupPosterModel2)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        PinupPosterModel2 that = (PinupPosterModel2) o;
        // Both listeners are compared only by whether they are set, never by identity.
        if ((boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        // card and callBacks use their own equals, and two nulls count as equal.
        if (card != null ? !card.equals(that.card) : that.card != null) {
            return false;
        }
        if (parentViewType != that.parentViewType) {
            return false;
        }
        if (position != that.position) {
            return false;
        }
        if (callBacks != null ? !callBacks.equals(that.callBacks) : that.callBacks != null) {
            return false;
        }
        // The click listener counts only by presence, so separate instances still match.
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each presence flag adds 1 or 0 after the multiply by 31; a super hash of 2 with no bound
        // listener becomes 62.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (card != null ? card.hashCode() : 0);
        result = 31 * result + parentViewType;
        result = 31 * result + position;
        result = 31 * result + (callBacks != null ? callBacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PinupPosterModel_{"
                + "data=" + card
                + ", parentViewType=" + parentViewType
                + ", position=" + position
                + ", callBacks=" + callBacks
                + ", clickListener=" + clickListener
                + "}" + super.toString();
    }

    /**
     * Typed id setter for chaining; the overridden id(long) forwards to it.
     */
    public PinupPosterModel2 setId(long id) {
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
        // Called after the model is in the controller, so Epoxy can snapshot the state that the
        // bind checks use.
        addWithDebugValidation(modelCollector);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder modelBuilder, final PinupPosterModel.PinupPosterHolder holder,
            final int position) {
        // Fails if any field changed after the model was added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.",
                position);
    }

    @Override
    public void handlePostBind(final PinupPosterModel.PinupPosterHolder holder, int position) {
        if (boundListener != null) {
            boundListener.onModelBound(this, holder, position);
        }
        // Placed after the listener, so a listener that alters a hashed field causes this check to
        // throw.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }
}
