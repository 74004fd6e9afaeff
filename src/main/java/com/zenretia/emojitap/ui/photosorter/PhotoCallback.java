/*
 * Adds selection of an item by position to the touch-event callback.
 */
package com.zenretia.emojitap.ui.photosorter;

public interface PhotoCallback extends TouchCallback {
    void onItemSelected(int position);
}
