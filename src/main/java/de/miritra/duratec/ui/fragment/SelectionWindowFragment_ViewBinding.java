/*
 * Looks up the fragment's two view fields by id in the inflated root view and assigns them, then
 * clears them again on unbind. Each lookup throws if the id is missing or the view has the wrong
 * type.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SelectionWindowFragment_ViewBinding implements Unbinder {
    private SelectionWindowFragment target;

    @UiThread
    public SelectionWindowFragment_ViewBinding(SelectionWindowFragment target, View source) {
        this.target = target;

        target.selections = Utils.findRequiredViewAsType(source, R.id.selection_list, "field 'selections'", RecyclerView.class);
        target.headerForTitle = Utils.findRequiredViewAsType(source, R.id.header_for_title, "field 'headerForTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectionWindowFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped before the fields are cleared, so a second unbind call
        // hits the check above and throws.
        this.target = null;

        target.selections = null;
        target.headerForTitle = null;
    }
}
