/*
 * Adds Epoxy's generated-model duties to NetworkPosterModel. These are equality and hashing over
 * card, accentColor, listener and clickListener, a toString for logs, debug checks that the model
 * is not changed after being added, and optional bound and unbound listener callbacks. addTo
 * records the model's state, and handlePreBind and handlePostBind check it before and after each
 * bind. unbind lets the superclass clean up before telling the unbound listener.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

/**
 * Concrete Epoxy model for {@link NetworkPosterModel} with optional bound/unbound listeners.
 */
public class NetworkPosterEpoxyModel
        extends NetworkPosterModel
        implements GeneratedModel<NetworkPosterModel.PosterHolder> {
    /**
     * Optional hooks, each null-checked before use; equality and hashing only see whether they are
     * set.
     */
    private OnModelBoundListener<NetworkPosterEpoxyModel, PosterHolder> boundListener_Epoxy_0;
    private OnModelUnboundListener<NetworkPosterEpoxyModel, PosterHolder> unboundListener_Epoxy_0;

    /**
     * Superclass cleanup runs before the unbound listener is told about the recycled holder.
     */
    @Override
    public void unbind(PosterHolder posterHolder) {
        super.unbind(posterHolder);
        if ((unboundListener_Epoxy_0 != null)) {
            unboundListener_Epoxy_0.onModelUnbound(this, posterHolder);
        }
    }

    /**
     * Epoxy uses equals to decide whether a model needs rebinding, so only the fields compared
     * here trigger one. listener is compared with its own equals, while the Epoxy hooks and
     * clickListener count only as set or null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if ((!(o instanceof NetworkPosterEpoxyModel))) {
            return false;
        }
        if ((!super.equals(o))) {
            return false;
        }
        NetworkPosterEpoxyModel that = (NetworkPosterEpoxyModel) o;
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
        if ((accentColor != that.accentColor)) {
            return false;
        }
        if (((listener != null) ? (!listener.equals(that.listener)) : (that.listener != null))) {
            return false;
        }
        if (((clickListener == null) != (that.clickListener == null))) {
            return false;
        }
        return true;
    }

    /**
     * Follows equals in the same field order, so equal models hash the same; listener-like fields
     * add 1 or 0 depending on whether they are set.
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
        result = (31 * result) + accentColor;
        result =
                (31 * result)
                        + ((listener != null) ? listener.hashCode() : 0);
        result =
                (31 * result)
                        + ((clickListener != null) ? 1 : 0);
        return result;
    }

    /**
     * In this text accentColor appears under the label position and listener under callBacks, so
     * log readers should map the labels back to these fields.
     */
    @Override
    public String toString() {
        return "NetworkPosterModel_{"
                + "data="
                + card
                + ", "
                + "position="
                + accentColor
                + ", "
                + "callBacks="
                + listener
                + ", "
                + "clickListener="
                + clickListener
                + "}"
                + super.toString();
    }

    /**
     * Records the state at add time so the later bind hooks can detect changes made afterwards.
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
    public void handlePreBind(EpoxyViewHolder holder, PosterHolder object, int position) {
        validateStateHasNotChangedSinceAdded(
                "The model was changed between being added to the controller and being bound.",
                position);
    }

    /**
     * The bound listener runs before the check, so a listener that changes this model makes the
     * check throw.
     */
    @Override
    public void handlePostBind(final PosterHolder holder, int position) {
        if ((boundListener_Epoxy_0 != null)) {
            boundListener_Epoxy_0.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Returns this subtype so chained setters keep the NetworkPosterEpoxyModel type.
     */
    public NetworkPosterEpoxyModel id(long id) {
        super.id(id);
        return this;
    }
}
