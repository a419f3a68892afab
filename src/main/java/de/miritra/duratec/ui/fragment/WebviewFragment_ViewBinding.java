/*
 * Finds the WebView by id in the inflated layout and stores it in the fragment's field, failing if
 * it is missing or is not a WebView. Unbind nulls the field, and a second unbind throws.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class WebviewFragment_ViewBinding implements Unbinder {
  private WebviewFragment target;

  public WebviewFragment_ViewBinding(WebviewFragment target, View source) {
    this.target = target;

    target.termOfUse = Utils.findRequiredViewAsType(source, R.id.term_of_use_view, "field 'termOfUse'", WebView.class);
  }

  @Override
  public void unbind() {
    WebviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termOfUse = null;
  }
}
