/*
 * Adds Epoxy's optional bound and unbound listeners, field-based equality and a guard against
 * mutation to the circular poster model. equals and hashCode compare data, parentViewType,
 * position and callBacks by value, so Epoxy's diffing treats models with the same values as the
 * same content. The two listeners and clickListener count only by whether they are null. addTo
 * records the model's state as a baseline, and the pre-bind and post-bind hooks each check the
 * model against that baseline.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class IconPosterCircleModelWithCallbacks extends IconPosterCircleModel implements GeneratedModel<IconPosterCircleModel.IconPosterCircleHolder> {
    private OnModelBoundListener<IconPosterCircleModelWithCallbacks, IconPosterCircleHolder> onBoundListener_Epoxy;
    private OnModelUnboundListener<IconPosterCircleModelWithCallbacks, IconPosterCircleHolder> onUnboundListener_Epoxy;

    public IconPosterCircleModelWithCallbacks() {
        super();
    }

    @Override
    public void unbind(IconPosterCircleHolder holder) {
        // The parent detaches the root click listener before the unbound listener is told.
        super.unbind(holder);
        if (this.onUnboundListener_Epoxy != null) {
            this.onUnboundListener_Epoxy.onModelUnbound(this, holder);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof IconPosterCircleModelWithCallbacks)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        } else {
            IconPosterCircleModelWithCallbacks that = (IconPosterCircleModelWithCallbacks)o;
            // Listeners count only by presence, so two models holding different listener objects
            // but the same data still compare equal.
            if ((this.onBoundListener_Epoxy == null) != (that.onBoundListener_Epoxy == null)) {
                return false;
            } else if ((this.onUnboundListener_Epoxy == null) != (that.onUnboundListener_Epoxy == null)) {
                return false;
            } else {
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

                    // clickListener is set by the parent's field initializer, so this check fails
                    // only when one side has been set to null.
                    return (this.clickListener == null) == (that.clickListener == null);
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field, with 0 for a null reference and 1
        // for a present listener, matching equals. For example, with super.hashCode() = 5 and both
        // listeners null, the first two steps give 155 and then 4805.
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
        return "IconPosterCircleModel_{data=" + this.data + ", parentViewType=" + this.parentViewType + ", position=" + this.position + ", callBacks=" + this.callBacks + ", clickListener=" + this.clickListener + "}" + super.toString();
    }

    @Override
    public IconPosterCircleModelWithCallbacks id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // After the normal add, addWithDebugValidation records the model's state as of that
        // moment.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, IconPosterCircleHolder object, int itemPosition) {
        // Throws if any field counted by hashCode changed between the add and this bind, and
        // reports itemPosition.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", itemPosition);
    }

    @Override
    public void handlePostBind(IconPosterCircleHolder holder, int size) {
        if (this.onBoundListener_Epoxy != null) {
            // The listener runs before the check, so any change it makes to the model also causes
            // a failure.
            this.onBoundListener_Epoxy.onModelBound(this, holder, size);
        }

        this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", size);
    }
}
