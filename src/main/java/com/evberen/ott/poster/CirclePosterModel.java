/*
 * Wraps the circular poster model with optional bound and unbound listeners, value-based equality,
 * and checks that the model is not changed once it is handed to a controller. addTo first adds the
 * model and then lets Epoxy record its state. handlePreBind and handlePostBind later compare the
 * current state against that record and throw on a mismatch, and the bound listener runs between
 * the base bind and the final check. unbind runs the base cleanup before notifying the unbound
 * listener. Because those checks go through hashCode, every field hashed there must stay fixed
 * after the model is added.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class CirclePosterModel extends CirclePosterModelBase
        implements GeneratedModel<CirclePosterModelBase.CirclePosterHolder> {
    /**
     * Called from handlePostBind with this model, the holder and the adapter position, but only
     * when it is non-null.
     */
    private OnModelBoundListener<CirclePosterModel, CirclePosterModelBase.CirclePosterHolder> boundListener;

    /**
     * Called after the base unbind has already cleared the click listener, but only when it is
     * non-null.
     */
    private OnModelUnboundListener<CirclePosterModel, CirclePosterModelBase.CirclePosterHolder> unboundListener;

    @Override
    public void unbind(CirclePosterModelBase.CirclePosterHolder holder) {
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
        if (!(o instanceof CirclePosterModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CirclePosterModel that = (CirclePosterModel) o;
        // Listeners count only by presence, so two models holding different non-null listeners
        // still compare equal here.
        if ((boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        if (card != null ? !card.equals(that.card) : that.card != null) {
            return false;
        }
        if (parentViewType != that.parentViewType) {
            return false;
        }
        if (position != that.position) {
            return false;
        }
        if (callbacks != null ? !callbacks.equals(that.callbacks) : that.callbacks != null) {
            return false;
        }
        // The click listener also counts only by presence, so two models that each build their own
        // listener instance still match.
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 31 and adds the next field: with super.hashCode() of 7 and no
        // bound listener this gives 217, and a set unbound listener then gives 6727 + 1 = 6728.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (card != null ? card.hashCode() : 0);
        result = 31 * result + parentViewType;
        result = 31 * result + position;
        result = 31 * result + (callbacks != null ? callbacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CirclePosterModel_{"
                + "data=" + card
                + ", parentViewType=" + parentViewType
                + ", position=" + position
                + ", callBacks=" + callbacks
                + ", clickListener=" + clickListener
                + "}" + super.toString();
    }

    /**
     * Typed variant of id, so chained calls keep the CirclePosterModel type; id(long) routes
     * through it.
     */
    public CirclePosterModel setId(long id) {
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
        // The base addTo has already put the model in the controller, and this call then captures
        // the state that the later bind checks compare against.
        addWithDebugValidation(modelCollector);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder modelBuilder, final CirclePosterModelBase.CirclePosterHolder holder,
            final int position) {
        // Rejects a model that was modified between being added and being bound.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.",
                position);
    }

    @Override
    public void handlePostBind(final CirclePosterModelBase.CirclePosterHolder holder, int position) {
        if (boundListener != null) {
            boundListener.onModelBound(this, holder, position);
        }
        // Runs after the listener, so a listener that changes a hashed field makes this check
        // throw.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }
}
