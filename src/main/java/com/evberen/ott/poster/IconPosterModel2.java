/*
 * Renders an icon poster in an Epoxy list. It adds optional bound and unbound listeners, and
 * equality and hashing over the data, position, callbacks and listener fields that Epoxy uses to
 * spot changed models. Epoxy calls handlePreBind before bind and handlePostBind after it. Both
 * compare the model's state with what was recorded when addTo ran, so the model must not change
 * between being added and being bound.
 */
package com.evberen.ott.poster;

/**
 * Epoxy model for IconPosterModel with support for bound and unbound listeners.
 */
public class IconPosterModel2 extends IconPosterModel implements com.airbnb.epoxy.GeneratedModel<IconPosterModel.IconPosterHolder> {
    /**
     * Called after each bind with the holder and adapter position, and only when set. In equals it
     * counts only by whether it is set.
     */
    private com.airbnb.epoxy.OnModelBoundListener<IconPosterModel2, IconPosterModel.IconPosterHolder> boundListener;
    private com.airbnb.epoxy.OnModelUnboundListener<IconPosterModel2, IconPosterModel.IconPosterHolder> unboundListener;

    /**
     * The parent's unbind runs first, so the listener sees the holder after the parent has unbound
     * it.
     */
    public void unbind(IconPosterModel.IconPosterHolder holder) {
        super.unbind(holder);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, holder);
        }
    }

    /**
     * Equal only when the other object is this class, the parent's equals agrees and every listed
     * field matches. Listeners and the click listener count only by presence, so two models with
     * different non-null listeners still compare equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof IconPosterModel2)) return false;
        if (!super.equals(o)) return false;
        IconPosterModel2 that = (IconPosterModel2) o;
        if ((this.boundListener == null) != (that.boundListener == null)) return false;
        if ((this.unboundListener == null) != (that.unboundListener == null)) return false;
        if (this.data != null ? !this.data.equals(that.data) : that.data != null) return false;
        if (this.parentViewType != that.parentViewType) return false;
        if (this.position != that.position) return false;
        if (this.callbacks != null ? !this.callbacks.equals(that.callbacks) : that.callbacks != null) return false;
        if ((this.clickListener == null) != (that.clickListener == null)) return false;
        return true;
    }

    /**
     * Folds the same fields as equals with the usual multiplier of 31, with listeners as 1 or 0,
     * so equal models give equal hashes.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + parentViewType;
        result = 31 * result + position;
        result = 31 * result + (callbacks != null ? callbacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    /**
     * The label and field list come first, then the parent's text is appended after the closing
     * brace.
     */
    public String toString() {
        return "IconPosterModel_{" +
                "data=" + data +
                ", parentViewType=" + parentViewType +
                ", position=" + position +
                ", callBacks=" + callbacks +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }

    /**
     * Sets the id through the parent and returns this concrete type so calls can be chained.
     */
    public IconPosterModel2 setIdLong(long id) {
        super.id(id);
        return this;
    }

    /**
     * Routes the generic id setter through setIdLong, so both paths set the same id.
     */
    public com.airbnb.epoxy.EpoxyModel id(long id) {
        setIdLong(id);
        return this;
    }

    /**
     * After the parent adds the model, addWithDebugValidation records its state for the later
     * checks in handlePreBind and handlePostBind.
     */
    public void addTo(com.airbnb.epoxy.EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Runs before bind and fails if the model changed after it was added to the controller.
     */
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder owner, IconPosterModel.IconPosterHolder object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The listener runs before the check, so a listener that changes the model's state also trips
     * it.
     */
    public void handlePostBind(IconPosterModel.IconPosterHolder object, int position) {
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }
}
