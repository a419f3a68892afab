/*
 * Connects a VersionFragment's view fields to the views found by id in an inflated layout, and
 * clears them again on unbind. Construction performs every lookup at once and fails if a required
 * view is absent or has the wrong type. Unbind nulls the fields so the fragment holds no views
 * once its layout is gone.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class VersionFragment_ViewBinding implements Unbinder {
  private VersionFragment target;

  public VersionFragment_ViewBinding(VersionFragment target, View source) {
    this.target = target;

    target.appIdTextView = Utils.findRequiredViewAsType(source, R.id.appid_textview, "field 'appIdTextView'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.logFile = Utils.findRequiredViewAsType(source, R.id.logfile_textview, "field 'logFile'", TextView.class);
    target.logFileTitle = Utils.findRequiredView(source, R.id.logfile_title, "field 'logFileTitle'");
  }

  @Override
  public void unbind() {
    VersionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIdTextView = null;
    target.version = null;
    target.logFile = null;
    target.logFileTitle = null;
  }
}
