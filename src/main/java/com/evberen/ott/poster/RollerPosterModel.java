/*
 * Adds Epoxy's generated-model hooks to RollerPosterBaseModel: optional bound and unbound
 * listeners, value equality and hashing, and debug checks that the model is not changed after it
 * is added. The controller calls addTo, then handlePreBind, the base bind, and handlePostBind.
 * Each check compares the current hashCode with the one recorded by addWithDebugValidation.
 * viewType is part of equality here, so a change in viewType alone counts as a model change, and
 * the rebind then reapplies the matching widths.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class RollerPosterModel extends RollerPosterBaseModel implements GeneratedModel<RollerPosterBaseModel.RollerPosterHolder> {
   /**
    * Compared only by whether it is set, so listener instances do not affect equality.
    */
   private OnModelBoundListener<RollerPosterModel, RollerPosterBaseModel.RollerPosterHolder> boundListener;
   private OnModelUnboundListener<RollerPosterModel, RollerPosterBaseModel.RollerPosterHolder> unboundListener;

   @Override
   public RollerPosterModel id(long id) {
      super.id(id);
      return this;
   }

   @Override
   public void unbind(RollerPosterBaseModel.RollerPosterHolder holder) {
      // The base unbind first detaches the root and image click listeners.
      super.unbind(holder);
      if (this.unboundListener != null) {
         this.unboundListener.onModelUnbound(this, holder);
      }

   }

   /**
    * Runs through identity, type and base equality, then card, viewType, position and callBacks.
    * The click listener counts only by whether it is null.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof RollerPosterModel)) {
         return false;
      } else if (!super.equals(o)) {
         return false;
      } else {
         RollerPosterModel that = (RollerPosterModel)o;
         if ((this.boundListener == null) != (that.boundListener == null)) {
            return false;
         } else if ((this.unboundListener == null) != (that.unboundListener == null)) {
            return false;
         } else if (this.card != null) {
            if (!this.card.equals(that.card)) {
               return false;
            }
         } else if (that.card != null) {
            return false;
         }

         if (this.viewType != that.viewType) {
            return false;
         } else if (this.position != that.position) {
            return false;
         } else if (this.callBacks != null) {
            if (!this.callBacks.equals(that.callBacks)) {
               return false;
            }
         } else if (that.callBacks != null) {
            return false;
         }

         return (this.clickListener == null) == (that.clickListener == null);
      }
   }

   /**
    * Uses the same fields as equals in the same order. Presence fields add 1 or 0, so equal models
    * hash alike.
    */
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (this.boundListener != null ? 1 : 0);
      result = 31 * result + (this.unboundListener != null ? 1 : 0);
      result = 31 * result + (this.card != null ? this.card.hashCode() : 0);
      result = 31 * result + this.viewType;
      result = 31 * result + this.position;
      result = 31 * result + (this.callBacks != null ? this.callBacks.hashCode() : 0);
      result = 31 * result + (this.clickListener != null ? 1 : 0);
      return result;
   }

   @Override
   public String toString() {
      return "RollerPosterModel_{data="
              + this.card
              + ", parentViewType="
              + this.viewType
              + ", position="
              + this.position
              + ", callBacks="
              + this.callBacks
              + ", clickListener="
              + this.clickListener
              + "}"
              + super.toString();
   }

   @Override
   public void addTo(EpoxyController controller) {
      // Adding comes first so addWithDebugValidation records the hash the later checks compare
      // against.
      super.addTo(controller);
      this.addWithDebugValidation(controller);
   }

   @Override
   public void handlePreBind(EpoxyViewHolder viewHolder, RollerPosterBaseModel.RollerPosterHolder holder, int modelPosition) {
      // Throws if any hashed field changed between addTo and the bind.
      this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", modelPosition);
   }

   @Override
   public void handlePostBind(RollerPosterBaseModel.RollerPosterHolder holder, int modelPosition) {
      if (this.boundListener != null) {
         // The listener runs before validation, so changes it makes to hashed fields are caught as
         // changes during the bind.
         this.boundListener.onModelBound(this, holder, modelPosition);
      }
      this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", modelPosition);
   }

}
