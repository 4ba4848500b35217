/*
 * Wraps InfoPosterBaseModel for Epoxy. It adds optional bound and unbound listeners, plus equality
 * and hashing over card, position, callbacks and listener presence, which Epoxy uses to decide
 * whether a row must rebind. Adding the model records its state. The pre-bind and post-bind hooks
 * then fail if the model changed after being added or during bind.
 */
package com.evberen.ott.poster;

/**
 * Epoxy model for InfoPosterBaseModel with support for bound and unbound listeners.
 */
public class InfoPosterModel extends InfoPosterBaseModel implements com.airbnb.epoxy.GeneratedModel<InfoPosterBaseModel.InfoPosterHolder> {
    /**
     * Invoked after each bind with the holder and position when set. equals compares only whether
     * it is set.
     */
    private com.airbnb.epoxy.OnModelBoundListener<InfoPosterModel, InfoPosterBaseModel.InfoPosterHolder> boundListener;
    private com.airbnb.epoxy.OnModelUnboundListener<InfoPosterModel, InfoPosterBaseModel.InfoPosterHolder> unboundListener;

    /**
     * The base unbind clears the root click listener before this listener is told.
     */
    public void unbind(InfoPosterBaseModel.InfoPosterHolder holder) {
        super.unbind(holder);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, holder);
        }
    }

    /**
     * Requires the parent's equals, matching card, position and callbacks, and the same presence
     * of each listener. Two different non-null click listeners still compare equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InfoPosterModel)) return false;
        if (!super.equals(o)) return false;
        InfoPosterModel that = (InfoPosterModel) o;
        if ((this.boundListener == null) != (that.boundListener == null)) return false;
        if ((this.unboundListener == null) != (that.unboundListener == null)) return false;
        if (this.card != null ? !this.card.equals(that.card) : that.card != null) return false;
        if (this.position != that.position) return false;
        if (this.callBacks != null ? !this.callBacks.equals(that.callBacks) : that.callBacks != null)
            return false;
        if ((this.clickListener == null) != (that.clickListener == null)) return false;
        return true;
    }

    /**
     * Uses the same fields as equals, so equal models hash alike. Listener fields add 1 or 0.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (card != null ? card.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + (callBacks != null ? callBacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    /**
     * The card is printed under the label "data". The parent's text follows the brace.
     */
    public String toString() {
        return "InfoPosterModel_{" +
                "data=" + card +
                ", position=" + position +
                ", callBacks=" + callBacks +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }

    /**
     * Sets the id through the parent and returns this type for chaining.
     */
    public InfoPosterModel setIdLong(long id) {
        super.id(id);
        return this;
    }

    /**
     * Sends the generic id setter through setIdLong.
     */
    public com.airbnb.epoxy.EpoxyModel id(long id) {
        setIdLong(id);
        return this;
    }

    /**
     * Records the model's state at add time for the checks in the two bind hooks.
     */
    public void addTo(com.airbnb.epoxy.EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Epoxy calls this before bind. It fails if the model differs from its state when added.
     */
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder owner, InfoPosterBaseModel.InfoPosterHolder object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The bound listener runs first, so state it changes is also caught by the check that follows.
     */
    public void handlePostBind(InfoPosterBaseModel.InfoPosterHolder object, int position) {
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }
}
