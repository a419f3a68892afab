/*
 * Sets PrinterFragment's listView from the layout's printerList view when constructed, and sets it
 * back to null on unbind.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

/**
 * Binds the printer list of PrinterFragment; unbind may run only once.
 */
public class PrinterFragment_ViewBinding implements Unbinder {
  private PrinterFragment target;

  public PrinterFragment_ViewBinding(PrinterFragment target, View source) {
    this.target = target;

    // Fails when the layout has no such view or it is not a ListView; the text names the field for
    // that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.printerList, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    PrinterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment kept in the local variable before the field was cleared is the one whose field
    // is reset.
    target.listView = null;
  }
}
