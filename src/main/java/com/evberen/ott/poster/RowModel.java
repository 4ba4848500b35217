/*
 * Adds Epoxy's listener hooks, field-based equality and mutation checks to a content row whose
 * fields are declared in ContentRowModel. equals and hashCode compare the row's content fields by
 * value. The two listeners, the recycled view pool and the click listener count only by whether
 * they are null, so rows that differ only in those objects are equal for Epoxy's diffing. After
 * the row is added to a controller, the pre-bind and post-bind hooks verify that its hash-visible
 * state has not changed since the add.
 */
package com.evberen.ott.poster;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class RowModel extends ContentRowModel implements GeneratedModel<ContentRowModel.ContentRowHolder> {
    private OnModelBoundListener<RowModel, ContentRowHolder> onBoundListener_Epoxy;
    private OnModelUnboundListener<RowModel, ContentRowHolder> onUnboundListener_Epoxy;

    public RowModel() {
        super();
    }

    @Override
    public void unbind(ContentRowHolder holder) {
        // The parent's unbind runs before the optional unbound listener is notified.
        super.unbind(holder);
        if (this.onUnboundListener_Epoxy != null) {
            this.onUnboundListener_Epoxy.onModelUnbound(this, holder);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof RowModel)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        } else {
            RowModel that = (RowModel)o;
            // Listener objects matter only by presence, so swapping one listener for another does
            // not make two rows unequal.
            if ((this.onBoundListener_Epoxy == null) != (that.onBoundListener_Epoxy == null)) {
                return false;
            } else if ((this.onUnboundListener_Epoxy == null) != (that.onUnboundListener_Epoxy == null)) {
                return false;
            } else {
                if (this.callbacks != null) {
                    if (!this.callbacks.equals(that.callbacks)) {
                        return false;
                    }
                } else if (that.callbacks != null) {
                    return false;
                }

                // scrollPosition is also part of hashCode, so changing it after the row is added
                // makes the bind-time validation throw.
                if (this.scrollPosition != that.scrollPosition) {
                    return false;
                } else {
                    // Labelled block: break means items match, whether equal or both null.
                    // Falling through means they differ. moreItems below uses the same pattern.
                    modelsMatch: {
                        if (this.items != null) {
                            if (this.items.equals(that.items)) {
                                break modelsMatch;
                            }
                        } else if (that.items == null) {
                            break modelsMatch;
                        }

                        return false;
                    }

                    rawDataMatch: {
                        if (this.moreItems != null) {
                            if (this.moreItems.equals(that.moreItems)) {
                                break rawDataMatch;
                            }
                        } else if (that.moreItems == null) {
                            break rawDataMatch;
                        }

                        return false;
                    }

                    // viewType, trackScroll, initialPrefetchCount and backgroundColor are
                    // primitives and compare with plain inequality.
                    if (this.viewType != that.viewType) {
                        return false;
                    } else if (this.trackScroll != that.trackScroll) {
                        return false;
                    } else {
                        if (this.headerItem != null) {
                            if (!this.headerItem.equals(that.headerItem)) {
                                return false;
                            }
                        } else if (that.headerItem != null) {
                            return false;
                        }

                        if (this.initialPrefetchCount != that.initialPrefetchCount) {
                            return false;
                        } else if ((this.recycledViewPool == null) != (that.recycledViewPool == null)) {
                            return false;
                        } else if (this.backgroundColor != that.backgroundColor) {
                            return false;
                        } else {
                            return (this.clickListener == null) == (that.clickListener == null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals field by field: each step is result = 31 * result + value, with null
        // references giving 0 and true booleans and present listeners giving 1. For example, a
        // running result of 2 followed by trackScroll true gives 63.
        int result = super.hashCode();
        result = 31 * result + (this.onBoundListener_Epoxy != null ? 1 : 0);
        result = 31 * result + (this.onUnboundListener_Epoxy != null ? 1 : 0);
        result = 31 * result + (this.callbacks != null ? this.callbacks.hashCode() : 0);
        result = 31 * result + this.scrollPosition;
        result = 31 * result + (this.items != null ? this.items.hashCode() : 0);
        result = 31 * result + (this.moreItems != null ? this.moreItems.hashCode() : 0);
        result = 31 * result + this.viewType;
        result = 31 * result + (this.trackScroll ? 1 : 0);
        result = 31 * result + (this.headerItem != null ? this.headerItem.hashCode() : 0);
        result = 31 * result + this.initialPrefetchCount;
        result = 31 * result + (this.recycledViewPool != null ? 1 : 0);
        result = 31 * result + this.backgroundColor;
        result = 31 * result + (this.clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The labels in this text do not follow the field names. scrollPosition prints as
        // selectedPosition, items as models, moreItems as rawData, viewType as itemType,
        // trackScroll as showProgressBar, initialPrefetchCount as numItemsExpectedOnDisplay and
        // backgroundColor as position.
        return "RowModel_{callBacks=" + this.callbacks + ", selectedPosition=" + this.scrollPosition + ", models=" + this.items + ", rawData=" + this.moreItems + ", itemType=" + this.viewType + ", showProgressBar=" + this.trackScroll + ", headerItem=" + this.headerItem + ", numItemsExpectedOnDisplay=" + this.initialPrefetchCount + ", recycledViewPool=" + this.recycledViewPool + ", position=" + this.backgroundColor + ", clickListener=" + this.clickListener + "}" + super.toString();
    }

    @Override
    public RowModel id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public RowModel id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // After the normal add, addWithDebugValidation records the baseline that both bind hooks
        // check.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, ContentRowHolder object, int itemPosition) {
        // Throws if any field counted by hashCode changed after the row was added, and reports
        // itemPosition in the failure.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", itemPosition);
    }

    @Override
    public void handlePostBind(ContentRowHolder holder, int size) {
        // The bound listener runs before the check, so it must not modify the row.
        if (this.onBoundListener_Epoxy != null) {
            this.onBoundListener_Epoxy.onModelBound(this, holder, size);
        }

        this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", size);
    }
}
