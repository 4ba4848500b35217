/*
 * Epoxy model for a ListPoster2 row with the same extras as the sheet variant: optional bound and
 * unbound hooks, equality and hashing over the inherited state, and debug validation that the
 * model stays unchanged from being added until binding ends. The inherited fields card, viewType,
 * targetPath, position and callbacks are compared by value, while the listeners and clickListener
 * count only by whether they are set. Epoxy diffs models with these methods, so a ListPoster2
 * field missing from equals and hashCode could change without causing a rebind.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class ListPosterModel2 extends ListPoster2 implements GeneratedModel<ListPoster2.ListPoster2Holder> {
    private OnModelBoundListener<ListPosterModel2, ListPoster2Holder> boundListener;
    private OnModelUnboundListener<ListPosterModel2, ListPoster2Holder> unboundListener;

    @Override
    public void unbind(ListPoster2Holder holder) {
        // The unbind hook is called after ListPoster2's own unbind, never before it.
        super.unbind(holder);
        if (unboundListener != null) {
           unboundListener.onModelUnbound(this, holder);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ListPosterModel2)) return false;
        if (!super.equals(o)) return false;
        ListPosterModel2 that = (ListPosterModel2) o;
        if ((boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        // Null-safe value comparison: two null cards are equal, a null and a non-null card are
        // not.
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
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (card != null ? card.hashCode() : 0);
        result = 31 * result + viewType;
        result = 31 * result + (targetPath != null ? targetPath.hashCode() : 0);
        // Each term is folded in with 31; for example, starting from a super hash h, null bound
        // and unbound listeners give 961*h after two steps.
        result = 31 * result + position;
        result = 31 * result + (callbacks != null ? callbacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ListPosterModel2_{" +
                "data=" + card +
                ", parentViewType=" + viewType +
                ", targetPath=" + targetPath +
                ", position=" + position +
                ", callBacks=" + callbacks +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }

    @Override
    public ListPosterModel2 id(long id) {
        // Overridden only to return ListPosterModel2 so calls can be chained.
        super.id(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, ListPoster2Holder object, int adapterPosition) {
        // Fails if the model's state differs from what addTo recorded, which catches edits made
        // after adding.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", adapterPosition);
    }

    @Override
    public void handlePostBind(ListPoster2Holder holder, int adapterPosition) {
        if (boundListener != null) {
            boundListener.onModelBound(this, holder, adapterPosition);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", adapterPosition);
    }

}
