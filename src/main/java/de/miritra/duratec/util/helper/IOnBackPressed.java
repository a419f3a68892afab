/*
 * Single-method interface for back press handling that returns a boolean result.
 */
package de.miritra.duratec.util.helper;

public interface IOnBackPressed {
        boolean onBackPressed();
    }
