/*
 * Epoxy model for a SheetPoster row that adds optional bind and unbind hooks, value-based equals
 * and hashCode, and debug checks that the model is not changed after it is added to a controller.
 * card, viewType, targetPath, position, callbacks and clickListener come from SheetPoster; equals
 * and hashCode compare them so that Epoxy's diffing sees a changed field as a changed model. Any
 * state added to SheetPoster must also go into both methods, or a change to it will not trigger a
 * rebind.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class ListPosterModel extends SheetPoster implements GeneratedModel<SheetPoster.SheetPosterHolder> {
    private OnModelBoundListener<ListPosterModel, SheetPosterHolder> boundListener;
    private OnModelUnboundListener<ListPosterModel, SheetPosterHolder> unboundListener;

    @Override
    public void unbind(SheetPosterHolder holder) {
        // Superclass cleanup runs before the unbind hook, so the hook sees an already-unbound
        // holder.
        super.unbind(holder);
        if (unboundListener != null) {
           unboundListener.onModelUnbound(this, holder);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ListPosterModel)) return false;
        if (!super.equals(o)) return false;
        ListPosterModel that = (ListPosterModel) o;
        // Listeners are compared by presence only, so a new listener instance built on each
        // controller pass does not count as a model change.
        if ((boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        if (card != null ? !card.equals(that.card) : that.card != null) return false;
        if (viewType != that.viewType) return false;
        if (targetPath != null ? !targetPath.equals(that.targetPath) : that.targetPath != null)
            return false;
        if (position != that.position) return false;
        if (callbacks != null ? !callbacks.equals(that.callbacks) : that.callbacks != null)
            return false;
        if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Listener terms add 1 or 0 to match the presence test in equals; equal models must hash
        // alike.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (card != null ? card.hashCode() : 0);
        result = 31 * result + viewType;
        result = 31 * result + (targetPath != null ? targetPath.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + (callbacks != null ? callbacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ListPosterModel_{" +
                "data=" + card +
                ", parentViewType=" + viewType +
                ", targetPath=" + targetPath +
                ", position=" + position +
                ", callBacks=" + callbacks +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }

    @Override
    public ListPosterModel id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records this model's state so the pre- and post-bind checks can detect later mutation.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, SheetPosterHolder object, int adapterPosition) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", adapterPosition);
    }

    @Override
    public void handlePostBind(SheetPosterHolder holder, int adapterPosition) {
        if (boundListener != null) {
            // The hook runs before the post-bind check, so a hook that mutates the model is caught
            // as well.
            boundListener.onModelBound(this, holder, adapterPosition);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", adapterPosition);
    }

}
