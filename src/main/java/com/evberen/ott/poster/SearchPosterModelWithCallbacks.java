/*
 * Wraps the search poster model with Epoxy's optional bound and unbound listeners, field-based
 * equality and a guard against mutation after the model is added. data, parentViewType, position
 * and callBacks compare by value. The two listeners and clickListener count only by presence, so
 * they never tell two otherwise equal models apart during diffing. addTo records a baseline of the
 * model's state, and handlePreBind and handlePostBind each check the model against it.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class SearchPosterModelWithCallbacks extends SearchPosterModel implements GeneratedModel<SearchPosterModel.SearchPosterHolder> {
    private OnModelBoundListener<SearchPosterModelWithCallbacks, SearchPosterHolder> onBoundListener_Epoxy;
    private OnModelUnboundListener<SearchPosterModelWithCallbacks, SearchPosterHolder> onUnboundListener_Epoxy;

    public SearchPosterModelWithCallbacks() {
        super();
    }

    @Override
    public void unbind(SearchPosterHolder holder) {
        // The parent clears the poster click listener before the unbound listener is told.
        super.unbind(holder);
        if (this.onUnboundListener_Epoxy != null) {
            this.onUnboundListener_Epoxy.onModelUnbound(this, holder);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SearchPosterModelWithCallbacks)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        } else {
            SearchPosterModelWithCallbacks that = (SearchPosterModelWithCallbacks)o;
            if ((this.onBoundListener_Epoxy == null) != (that.onBoundListener_Epoxy == null)) {
                return false;
            } else if ((this.onUnboundListener_Epoxy == null) != (that.onUnboundListener_Epoxy == null)) {
                return false;
            } else {
                // Cards are compared with Card.equals, so whether two cards match depends on that
                // class.
                if (this.data != null) {
                    if (!this.data.equals(that.data)) {
                        return false;
                    }
                } else if (that.data != null) {
                    return false;
                }

                if (this.parentViewType != that.parentViewType) {
                    return false;
                } else if (this.position != that.position) {
                    return false;
                } else {
                    if (this.callBacks != null) {
                        if (!this.callBacks.equals(that.callBacks)) {
                            return false;
                        }
                    } else if (that.callBacks != null) {
                        return false;
                    }

                    return (this.clickListener == null) == (that.clickListener == null);
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Same accumulation as in equals. For example, super.hashCode() = 7 with only the bound
        // listener present gives 31 * 7 + 1 = 218, then 31 * 218 + 0 = 6758.
        int result = super.hashCode();
        result = 31 * result + (this.onBoundListener_Epoxy != null ? 1 : 0);
        result = 31 * result + (this.onUnboundListener_Epoxy != null ? 1 : 0);
        result = 31 * result + (this.data != null ? this.data.hashCode() : 0);
        result = 31 * result + this.parentViewType;
        result = 31 * result + this.position;
        result = 31 * result + (this.callBacks != null ? this.callBacks.hashCode() : 0);
        result = 31 * result + (this.clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists this model's fields first, then appends the superclass text.
        return "SearchPosterModel_{data=" + this.data + ", parentViewType=" + this.parentViewType + ", position=" + this.position + ", callBacks=" + this.callBacks + ", clickListener=" + this.clickListener + "}" + super.toString();
    }

    @Override
    public SearchPosterModelWithCallbacks id(long id) {
        super.id(id);
        return this;
    }


    @Override
    public void addTo(EpoxyController controller) {
        // Records the baseline that the two bind hooks compare against.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, SearchPosterHolder object, int itemPosition) {
        // Throws if the model changed after being added, and reports itemPosition.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", itemPosition);
    }
    @Override
    public void handlePostBind(SearchPosterHolder holder, int size) {
        if (this.onBoundListener_Epoxy != null) {
            // The bound listener runs before the check, so any change it makes to the model causes
            // a failure.
            this.onBoundListener_Epoxy.onModelBound(this, holder, size);
        }

        this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", size);

    }



}
