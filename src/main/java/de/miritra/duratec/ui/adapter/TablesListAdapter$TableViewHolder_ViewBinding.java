/*
 * Connects the six view fields of TablesListAdapter.TableViewHolder to children of an inflated
 * row, and disconnects them again. The constructor looks up each child by resource id and assigns
 * it directly into the holder's package-visible fields, and unbind clears those fields.
 * ButterKnife.bind in the holder's constructor finds this class by its name.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.view.SquareCardView;

public class TablesListAdapter$TableViewHolder_ViewBinding implements Unbinder {
  private TablesListAdapter.TableViewHolder target;

  public TablesListAdapter$TableViewHolder_ViewBinding(TablesListAdapter.TableViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class;
    // the quoted field name only labels that error message.
    target.tableIcon = Utils.findRequiredViewAsType(source, R.id.tableIcon, "field 'tableIcon'", SquareCardView.class);
    target.tableNumber = Utils.findRequiredViewAsType(source, R.id.tableNumber, "field 'tableNumber'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.operatorNumber = Utils.findRequiredViewAsType(source, R.id.operatorNumber, "field 'operatorNumber'", TextView.class);
    target.rectangle = Utils.findRequiredView(source, R.id.rectangle, "field 'rectangle'");
    target.rectangleTwoRound = Utils.findRequiredView(source, R.id.rectangle_two_round, "field 'rectangleTwoRound'");
  }

  @Override
  public void unbind() {
    TablesListAdapter.TableViewHolder target = this.target;
    // A second unbind call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableIcon = null;
    target.tableNumber = null;
    target.amount = null;
    target.operatorNumber = null;
    target.rectangle = null;
    target.rectangleTwoRound = null;
  }
}
