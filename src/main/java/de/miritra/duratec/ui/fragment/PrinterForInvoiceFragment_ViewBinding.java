/*
 * Binds the fragment's list view and finish button from the inflated root and sends button clicks
 * to onClickFinishSelection through a debouncing listener. unbind clears both fields and the click
 * listener and works once; a second call throws IllegalStateException.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;

public class PrinterForInvoiceFragment_ViewBinding implements Unbinder {
  private PrinterForInvoiceFragment target;

  private View view2131296544;

  public PrinterForInvoiceFragment_ViewBinding(final PrinterForInvoiceFragment target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.printerList, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.finishSelection, "field 'finishSelection' and method 'onClickFinishSelection'");
    target.finishSelection = Utils.castView(view, R.id.finishSelection, "field 'finishSelection'", FloatingActionButton.class);
    // The button view is kept so that unbind can remove its listener.
    view2131296544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFinishSelection();
      }
    });
  }

  @Override
  public void unbind() {
    PrinterForInvoiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.finishSelection = null;

    view2131296544.setOnClickListener(null);
    view2131296544 = null;
  }
}
