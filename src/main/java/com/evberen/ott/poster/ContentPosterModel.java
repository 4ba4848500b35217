/*
 * Adds Epoxy's generated-model hooks to ContentPosterBaseModel: optional bound and unbound
 * listeners, value equality and hashing, and debug checks that the model is not changed after it
 * is added. The controller calls addTo, then handlePreBind, the base bind, and handlePostBind.
 * Each check compares the current hashCode with the one recorded by addWithDebugValidation. equals
 * and hashCode cover card, position and callBacks, but not viewType or posterType, so a change in
 * only those two does not count as a model change.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class ContentPosterModel extends ContentPosterBaseModel implements GeneratedModel<ContentPosterBaseModel.ContentPosterHolder> {
   /**
    * Compared only by whether it is set, so different listener instances do not make models
    * unequal.
    */
   private OnModelBoundListener<ContentPosterModel, ContentPosterBaseModel.ContentPosterHolder> boundListener;
   private OnModelUnboundListener<ContentPosterModel, ContentPosterBaseModel.ContentPosterHolder> unboundListener;

   @Override
   public ContentPosterModel id(long id) {
      super.id(id);
      return this;
   }

   @Override
   public void unbind(ContentPosterBaseModel.ContentPosterHolder holder) {
      // The base unbind clears the root click listener before this listener runs.
      super.unbind(holder);
      if (this.unboundListener != null) {
         this.unboundListener.onModelUnbound(this, holder);
      }

   }

   /**
    * Runs through identity, type and base equality, then card, position and callBacks. The click
    * listener counts only by whether it is null.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof ContentPosterModel)) {
         return false;
      } else if (!super.equals(o)) {
         return false;
      } else {
         ContentPosterModel that = (ContentPosterModel)o;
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

         if (this.position != that.position) {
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
    * Uses the same fields as equals, with presence fields adding 1 or 0, so equal models produce
    * equal hashes.
    */
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (this.boundListener != null ? 1 : 0);
      result = 31 * result + (this.unboundListener != null ? 1 : 0);
      result = 31 * result + (this.card != null ? this.card.hashCode() : 0);
      result = 31 * result + this.position;
      result = 31 * result + (this.callBacks != null ? this.callBacks.hashCode() : 0);
      result = 31 * result + (this.clickListener != null ? 1 : 0);
      return result;
   }

   @Override
   public String toString() {
      return "ContentPosterModel_{data="
              + this.card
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
      // Records the hash right after adding, which the two validation calls below compare against.
      super.addTo(controller);
      this.addWithDebugValidation(controller);
   }

   @Override
   public void handlePreBind(EpoxyViewHolder viewHolder, ContentPosterBaseModel.ContentPosterHolder holder, int modelPosition) {
      this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", modelPosition);
   }

   @Override
   public void handlePostBind(ContentPosterBaseModel.ContentPosterHolder holder, int modelPosition) {
      // The listener runs before validation, so any change it makes to hashed fields is reported
      // as a change during the bind.
      if (this.boundListener != null) {
         this.boundListener.onModelBound(this, holder, modelPosition);
      }
      this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", modelPosition);
   }

}
