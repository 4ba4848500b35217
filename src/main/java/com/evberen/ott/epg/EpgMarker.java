/*
 * An empty marker interface with no methods; it only tags implementing types.
 */
package com.evberen.ott.epg;

public interface EpgMarker {
}
