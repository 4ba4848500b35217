/*
 * Adds Epoxy's generated-model duties to BandPosterModel. These are value equality and hashing
 * over the bound fields, a readable toString, a debug check that the model is not changed after
 * being added to a controller, and optional bound and unbound listener callbacks. Epoxy calls
 * addTo when the model is added, then handlePreBind, the inherited bind and handlePostBind around
 * each binding, and unbind when the view is recycled. The checks in both bind hooks compare
 * against the state recorded by addTo.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

/**
 * Concrete Epoxy model for {@link BandPosterModel} with optional bound/unbound listeners.
 */
public class BandPosterEpoxyModel
        extends BandPosterModel
        implements GeneratedModel<BandPosterModel.BandPosterHolder> {
    /**
     * Optional hooks, each null-checked before it is called; equals and hashCode look only at
     * whether they are set, not at which instance is set.
     */
    private OnModelBoundListener<BandPosterEpoxyModel, BandPosterHolder> boundListener_Epoxy_0;
    private OnModelUnboundListener<BandPosterEpoxyModel, BandPosterHolder> unboundListener_Epoxy_0;

    /**
     * The superclass runs first, so the root's click listener is already cleared when the unbound
     * listener is told.
     */
    @Override
    public void unbind(BandPosterHolder bandPosterHolder) {
        super.unbind(bandPosterHolder);
        if ((unboundListener_Epoxy_0 != null)) {
            unboundListener_Epoxy_0.onModelUnbound(this, bandPosterHolder);
        }
    }

    /**
     * Epoxy diffs models with equals, so a field left out here would not cause a rebind when it
     * changes. The listeners and clickListener count only as set or null, so two models holding
     * different non-null listener objects still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if ((!(o instanceof BandPosterEpoxyModel))) {
            return false;
        }
        if ((!super.equals(o))) {
            return false;
        }
        BandPosterEpoxyModel that = (BandPosterEpoxyModel) o;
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
        if ((parentViewType != that.parentViewType)) {
            return false;
        }
        if ((position != that.position)) {
            return false;
        }
        if (((callbacks != null) ? (!callbacks.equals(that.callbacks)) : (that.callbacks != null))) {
            return false;
        }
        if (((clickListener == null) != (that.clickListener == null))) {
            return false;
        }
        return true;
    }

    /**
     * Follows equals field for field in the same order; the listener-like fields add 1 when set
     * and 0 when null, so equal models keep equal hashes.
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

    /**
     * Prints the card under the label data and the callbacks field under callBacks, then appends
     * the superclass text after the closing brace.
     */
    @Override
    public String toString() {
        return "BandPosterModel_{"
                + "data="
                + card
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
     * addWithDebugValidation records the model's state at add time; the validate calls in the bind
     * hooks compare against that record.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Throws if the model changed after being added.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder holder, BandPosterHolder object, int position) {
        validateStateHasNotChangedSinceAdded(
                "The model was changed between being added to the controller and being bound.",
                position);
    }

    /**
     * The bound listener runs before the check, so a listener that changes this model's fields
     * makes the check throw.
     */
    @Override
    public void handlePostBind(final BandPosterHolder holder, int position) {
        if ((boundListener_Epoxy_0 != null)) {
            boundListener_Epoxy_0.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Overridden only to return this subtype, so chained calls stay typed as BandPosterEpoxyModel.
     */
    public BandPosterEpoxyModel id(long id) {
        super.id(id);
        return this;
    }
}
