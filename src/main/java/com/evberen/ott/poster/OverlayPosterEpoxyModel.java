/*
 * Adds Epoxy's generated-model duties to OverlayPosterModel. These are equality and hashing over
 * card, sectionCode, parentViewType, position, callbacks and clickListener, a toString for logs,
 * debug checks that the model is unchanged between being added and being bound, and optional bound
 * and unbound listener callbacks. addTo records the model's state, and handlePreBind and
 * handlePostBind compare against it around each bind. unbind lets the superclass clear the click
 * listener before notifying the unbound listener.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

/**
 * Concrete Epoxy model for {@link OverlayPosterModel} with optional bound/unbound listeners.
 */
public class OverlayPosterEpoxyModel
        extends OverlayPosterModel
        implements GeneratedModel<OverlayPosterModel.OverlayPosterHolder> {
    /**
     * Optional hooks, each null-checked before use; equals and hashCode only see whether they are
     * set.
     */
    private OnModelBoundListener<OverlayPosterEpoxyModel, OverlayPosterHolder> boundListener_Epoxy_0;
    private OnModelUnboundListener<OverlayPosterEpoxyModel, OverlayPosterHolder> unboundListener_Epoxy_0;

    /**
     * The superclass runs first, so the root's click listener is cleared before the unbound
     * listener sees the holder.
     */
    @Override
    public void unbind(OverlayPosterHolder overlayPosterHolder) {
        super.unbind(overlayPosterHolder);
        if ((unboundListener_Epoxy_0 != null)) {
            unboundListener_Epoxy_0.onModelUnbound(this, overlayPosterHolder);
        }
    }

    /**
     * Epoxy diffs models with equals, so changing any field compared here makes the row rebind.
     * The Epoxy hooks and clickListener count only as set or null, so two models with different
     * non-null listener objects can still be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if ((!(o instanceof OverlayPosterEpoxyModel))) {
            return false;
        }
        if ((!super.equals(o))) {
            return false;
        }
        OverlayPosterEpoxyModel that = (OverlayPosterEpoxyModel) o;
        if (((boundListener_Epoxy_0 == null)
                != (that.boundListener_Epoxy_0 == null))) {
            return false;
        }
        if (((unboundListener_Epoxy_0 == null)
                != (that.unboundListener_Epoxy_0 == null))) {
            return false;
        }
        if (((card != null) ? (!card.equals(that.card)) : (that.card != null))) {
            return false;
        }
        // A different sectionCode alone makes the models unequal, because it is passed to the
        // callback fired from bind.
        if (((sectionCode != null)
                ? (!sectionCode.equals(that.sectionCode))
                : (that.sectionCode != null))) {
            return false;
        }
        if ((parentViewType != that.parentViewType)) {
            return false;
        }
        if ((position != that.position)) {
            return false;
        }
        // callbacks is compared with its own equals, so two distinct callback objects make the
        // models unequal unless their class overrides equals.
        if (((callbacks != null) ? (!callbacks.equals(that.callbacks)) : (that.callbacks != null))) {
            return false;
        }
        if (((clickListener == null) != (that.clickListener == null))) {
            return false;
        }
        return true;
    }

    /**
     * Follows equals field for field in the same order, so equal models always hash the same.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result =
                (31 * result)
                        + ((boundListener_Epoxy_0 != null) ? 1 : 0);
        result =
                (31 * result)
                        + ((unboundListener_Epoxy_0 != null) ? 1 : 0);
        result =
                (31 * result)
                        + ((card != null) ? card.hashCode() : 0);
        result =
                (31 * result)
                        + ((sectionCode != null) ? sectionCode.hashCode() : 0);
        result = (31 * result) + parentViewType;
        result = (31 * result) + position;
        result =
                (31 * result)
                        + ((callbacks != null) ? callbacks.hashCode() : 0);
        result =
                (31 * result)
                        + ((clickListener != null) ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists the bound fields in declaration order, with callbacks under the label callBacks,
        // and appends the superclass text after the brace.
        return "OverlayPosterModel_{"
                + "data="
                + card
                + ", "
                + "sectionCode="
                + sectionCode
                + ", "
                + "parentViewType="
                + parentViewType
                + ", "
                + "position="
                + position
                + ", "
                + "callBacks="
                + callbacks
                + ", "
                + "clickListener="
                + clickListener
                + "}"
                + super.toString();
    }

    /**
     * addWithDebugValidation records the model's state so the bind hooks can detect later changes.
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
    public void handlePreBind(EpoxyViewHolder holder, OverlayPosterHolder object, int position) {
        validateStateHasNotChangedSinceAdded(
                "The model was changed between being added to the controller and being bound.",
                position);
    }

    /**
     * The bound listener runs before the check, so a listener that changes this model during
     * binding makes the check throw.
     */
    @Override
    public void handlePostBind(final OverlayPosterHolder holder, int position) {
        if ((boundListener_Epoxy_0 != null)) {
            boundListener_Epoxy_0.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Returns this subtype so chained setters keep the OverlayPosterEpoxyModel type.
     */
    public OverlayPosterEpoxyModel id(long id) {
        super.id(id);
        return this;
    }
}
