/*
 * Wires a form-field row's holder to its title label, text input and switch, found in the row view
 * by id and cast to TextView, EditText and SwitchCompat. Both the text box and the switch are
 * bound for every row, and the holder decides per field which one is shown. unbind() clears the
 * three fields and can succeed only once.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class FormWindowListAdapter$FormWindowHolder_ViewBinding implements Unbinder {
  private FormWindowListAdapter.FormWindowHolder target;

  public FormWindowListAdapter$FormWindowHolder_ViewBinding(FormWindowListAdapter.FormWindowHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.titleFormField, "field 'title'", TextView.class);
    target.input = Utils.findRequiredViewAsType(source, R.id.inputFormField, "field 'input'", EditText.class);
    target.inputCheck = Utils.findRequiredViewAsType(source, R.id.inputCheckField, "field 'inputCheck'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    FormWindowListAdapter.FormWindowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.input = null;
    target.inputCheck = null;
  }
}
