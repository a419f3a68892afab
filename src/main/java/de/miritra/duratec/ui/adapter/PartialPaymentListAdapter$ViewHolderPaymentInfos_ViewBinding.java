/*
 * Connects a partial payment row's media name and amount text views to the holder's fields by id.
 * unbind nulls the target before the views, so a repeated call throws IllegalStateException and no
 * field is cleared twice.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class PartialPaymentListAdapter$ViewHolderPaymentInfos_ViewBinding implements Unbinder {
  private PartialPaymentListAdapter.ViewHolderPaymentInfos target;

  public PartialPaymentListAdapter$ViewHolderPaymentInfos_ViewBinding(
      PartialPaymentListAdapter.ViewHolderPaymentInfos target, View source) {
    this.target = target;

    // Each lookup fails when its id is absent from the row or names a view of another type.
    target.mediaName = Utils.findRequiredViewAsType(source, R.id.media_NameTxt, "field 'mediaName'", TextView.class);
    target.mediaAmount = Utils.findRequiredViewAsType(source, R.id.media_Amount, "field 'mediaAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    PartialPaymentListAdapter.ViewHolderPaymentInfos target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaName = null;
    target.mediaAmount = null;
  }
}
