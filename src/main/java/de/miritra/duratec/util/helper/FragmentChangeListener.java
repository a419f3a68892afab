/*
 * Lets a caller ask its implementer to swap in a Fragment.
 */
package de.miritra.duratec.util.helper;

import androidx.fragment.app.Fragment;

public interface FragmentChangeListener {
    public void replaceFragment(Fragment fragment);
}
