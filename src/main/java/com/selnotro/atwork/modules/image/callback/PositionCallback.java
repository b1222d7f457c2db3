/*
 * Single-method callback that reports a chosen position as an int index.
 */
package com.selnotro.atwork.modules.image.callback;

public interface PositionCallback {
    void onPositionSelected(int position);
}
