/*
 * Adds Epoxy's generated-model hooks to ButtonPosterModel: optional bound and unbound listeners,
 * value equality and hashing over the poster's fields, and debug checks that the model is not
 * mutated once added. Epoxy diffs models with equals and hashCode, so the fields compared there
 * decide whether a row is rebound. Calls run as addTo, then handlePreBind, bind, handlePostBind,
 * and later unbind.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

/**
 * Button poster model with Epoxy bind hooks, value equality and debug validation.
 */
public class ButtonPosterEpoxyModel extends ButtonPosterModel implements GeneratedModel<ButtonPosterModel.ButtonPosterHolder> {
    /**
     * Listeners count only by presence in equals and hashCode, so two models with different
     * listener instances still compare equal.
     */
    private OnModelBoundListener<ButtonPosterEpoxyModel, ButtonPosterModel.ButtonPosterHolder> onModelBoundListener;
    private OnModelUnboundListener<ButtonPosterEpoxyModel, ButtonPosterModel.ButtonPosterHolder> onModelUnboundListener;

    @Override
    public void unbind(ButtonPosterModel.ButtonPosterHolder holder) {
        // The base unbind runs first and detaches the click handler, and only then does the
        // unbound listener see the holder.
        super.unbind(holder);
        if (onModelUnboundListener != null) {
            onModelUnboundListener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // A plain ButtonPosterModel never equals this subclass. super.equals then compares the
        // base Epoxy model state, such as the id.
        if (!(object instanceof ButtonPosterEpoxyModel)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        ButtonPosterEpoxyModel that = (ButtonPosterEpoxyModel) object;
        if ((onModelBoundListener == null) != (that.onModelBoundListener == null)) {
            return false;
        }
        if ((onModelUnboundListener == null) != (that.onModelUnboundListener == null)) {
            return false;
        }
        // Card equality decides whether a changed card triggers a rebind. callBacks is compared by
        // equals, while clickListener is compared only by presence.
        if (data != null ? !data.equals(that.data) : that.data != null) {
            return false;
        }
        if (parentViewType != that.parentViewType) {
            return false;
        }
        if (position != that.position) {
            return false;
        }
        if (callBacks != null ? !callBacks.equals(that.callBacks) : that.callBacks != null) {
            return false;
        }
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public int hashCode() {
        // Mirrors equals field for field, with each presence-only field adding 1 or 0, so equal
        // models always hash alike.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener != null ? 1 : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + parentViewType;
        result = 31 * result + position;
        result = 31 * result + (callBacks != null ? callBacks.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ButtonPosterModel_{data=" + data + ", parentViewType=" + parentViewType + ", position=" + position
                + ", callBacks=" + callBacks + ", clickListener=" + clickListener + "}" + super.toString();
    }

    @Override
    public ButtonPosterEpoxyModel id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // The base add happens first, and then Epoxy records the model's state so that later
        // changes can be detected.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, ButtonPosterModel.ButtonPosterHolder holder, int modelPosition) {
        // When Epoxy validation is enabled, this fails with the given message if the model's state
        // differs from what was recorded in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", modelPosition);
    }

    @Override
    public void handlePostBind(ButtonPosterModel.ButtonPosterHolder holder, int modelPosition) {
        // The bound listener runs before the post-bind check, so a listener that changes the model
        // is also caught.
        if (onModelBoundListener != null) {
            onModelBoundListener.onModelBound(this, holder, modelPosition);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", modelPosition);
    }
}
