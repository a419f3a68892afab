/*
 * Single-method callback that receives the new visibility flag whenever it changes.
 */
package de.miritra.duratec.ui.interfaces;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
