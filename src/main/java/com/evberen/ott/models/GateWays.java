/*
 * Wraps a title, subtitle and list of DummyModel children as one expandable group for an
 * expandable RecyclerView.
 */
package com.evberen.ott.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class GateWays extends ExpandableGroup<DummyModel> {
    public GateWays(String title, String subtitle, List<DummyModel> items) {
        super(title, subtitle, items);
    }
}
