/*
 * Adds Epoxy's generated-model hooks to ContentPaneModel: optional bound and unbound listeners,
 * value equality and hashing over the pane's display fields, and debug checks that the model is
 * not changed after it is added. The controller calls addTo, then handlePreBind, the parent's
 * bind, and handlePostBind. Both validation steps compare the model's current hashCode with the
 * one recorded by addWithDebugValidation. Because of this, every field that equals and hashCode
 * read must stay fixed from add until the bind finishes.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class ContentPaneModel2 extends ContentPaneModel implements GeneratedModel<ContentPaneModel.ContentPaneHolder> {
   /**
    * Runs after each bind. equals and hashCode look only at whether it is set, so models with
    * different listener instances still compare equal.
    */
   private OnModelBoundListener<ContentPaneModel2, ContentPaneModel.ContentPaneHolder> boundListener;
   /**
    * Runs after the parent's unbind. It is compared only by presence, like boundListener.
    */
   private OnModelUnboundListener<ContentPaneModel2, ContentPaneModel.ContentPaneHolder> unboundListener;

   /**
    * Returns the subclass type so chained builder calls keep access to this class's members.
    */
   @Override
   public ContentPaneModel2 id(long id) {
      super.id(id);
      return this;
   }

   @Override
   public void unbind(ContentPaneModel.ContentPaneHolder holder) {
      // The parent's unbind runs first, so the listener sees the holder after the parent's
      // cleanup.
      super.unbind(holder);
      if (this.unboundListener != null) {
         this.unboundListener.onModelUnbound(this, holder);
      }

   }

   /**
    * Checks identity, then type, then the Epoxy base equality, and then each pane field.
    * Listeners, the recycled pool and the click listener are compared only by whether they are
    * null. So swapping in another pool instance alone does not make two models unequal during
    * diffing.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof ContentPaneModel2)) {
         return false;
      } else if (!super.equals(o)) {
         return false;
      } else {
         ContentPaneModel2 that = (ContentPaneModel2)o;
         if ((this.boundListener == null) != (that.boundListener == null)) {
            return false;
         } else if ((this.unboundListener == null) != (that.unboundListener == null)) {
            return false;
         } else if (this.dataRows != null) {
            if (!this.dataRows.equals(that.dataRows)) {
               return false;
            }
         } else if (that.dataRows != null) {
            return false;
         }

         if (this.callbacks != null) {
            if (!this.callbacks.equals(that.callbacks)) {
               return false;
            }
         } else if (that.callbacks != null) {
            return false;
         }

         if (this.postion != that.postion) {
            return false;
         } else if (this.rightButtons != null) {
            if (!this.rightButtons.equals(that.rightButtons)) {
               return false;
            }
         } else if (that.rightButtons != null) {
            return false;
         }

         if (this.leftButtons != null) {
            if (!this.leftButtons.equals(that.leftButtons)) {
               return false;
            }
         } else if (that.leftButtons != null) {
            return false;
         }

         if (this.viewType != that.viewType) {
            return false;
         } else if (this.headerItem != null) {
            if (!this.headerItem.equals(that.headerItem)) {
               return false;
            }
         } else if (that.headerItem != null) {
            return false;
         }

         if (this.spacing != that.spacing) {
            return false;
         } else if ((this.recycledViewPool == null) != (that.recycledViewPool == null)) {
            return false;
         } else if (this.buttonColor != that.buttonColor) {
            return false;
         } else {
            return (this.clickListener == null) == (that.clickListener == null);
         }
      }
   }

   /**
    * Mirrors equals field for field so equal models hash alike. Presence-only fields add 1 or 0.
    * For example, with a base hash h and only boundListener set, the result after that step is
    * 31*h + 1.
    */
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (this.boundListener != null ? 1 : 0);
      result = 31 * result + (this.unboundListener != null ? 1 : 0);
      result = 31 * result + (this.dataRows != null ? this.dataRows.hashCode() : 0);
      result = 31 * result + (this.callbacks != null ? this.callbacks.hashCode() : 0);
      result = 31 * result + this.postion;
      result = 31 * result + (this.rightButtons != null ? this.rightButtons.hashCode() : 0);
      result = 31 * result + (this.leftButtons != null ? this.leftButtons.hashCode() : 0);
      result = 31 * result + this.viewType;
      result = 31 * result + (this.headerItem != null ? this.headerItem.hashCode() : 0);
      result = 31 * result + this.spacing;
      result = 31 * result + (this.recycledViewPool != null ? 1 : 0);
      result = 31 * result + this.buttonColor;
      result = 31 * result + (this.clickListener != null ? 1 : 0);
      return result;
   }

   /**
    * Prints the pane fields first and then the base model's own string.
    */
   @Override
   public String toString() {
      return "ContentPaneModel_{data="
              + this.dataRows
              + ", callBacks="
              + this.callbacks
              + ", selectedPosition="
              + this.postion
              + ", models="
              + this.rightButtons
              + ", rawData="
              + this.leftButtons
              + ", itemType="
              + this.viewType
              + ", headerItem="
              + this.headerItem
              + ", numItemsExpectedOnDisplay="
              + this.spacing
              + ", recycledViewPool="
              + this.recycledViewPool
              + ", position="
              + this.buttonColor
              + ", clickListener="
              + this.clickListener
              + "}"
              + super.toString();
   }

   /**
    * Same as id(long): it keeps the subclass return type for chaining.
    */
   @Override
   public ContentPaneModel2 id(CharSequence key, long id) {
      super.id(key, id);
      return this;
   }

   @Override
   public void addTo(EpoxyController controller) {
      // The model is added first, then addWithDebugValidation records its hash. Later validation
      // calls compare against that hash, so this order matters.
      super.addTo(controller);
      this.addWithDebugValidation(controller);
   }

   @Override
   public void handlePreBind(EpoxyViewHolder viewHolder, ContentPaneModel.ContentPaneHolder holder, int modelPosition) {
      // Throws with this message if any hashed field changed after addTo and before binding.
      this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", modelPosition);
   }

   @Override
   public void handlePostBind(ContentPaneModel.ContentPaneHolder holder, int modelPosition) {
      // The listener runs before the check, so a listener that changes the model is also caught as
      // a change made during the bind.
      if (this.boundListener != null) {
         this.boundListener.onModelBound(this, holder, modelPosition);
      }
      this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", modelPosition);
   }

}
