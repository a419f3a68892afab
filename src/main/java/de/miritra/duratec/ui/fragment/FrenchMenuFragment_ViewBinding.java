/*
 * Connects FrenchMenuFragment's view fields to an inflated layout. The constructor looks up each
 * id in the source view and assigns the view to the matching field, and unbind() releases them
 * again. unbind() may run only once: a second call finds target null and throws
 * IllegalStateException.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class FrenchMenuFragment_ViewBinding implements Unbinder {
  private FrenchMenuFragment target;

  public FrenchMenuFragment_ViewBinding(FrenchMenuFragment target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws when an id is missing or has another view type;
    // the quoted field name appears in that error message.
    target.frenchmenuList = Utils.findRequiredViewAsType(source, R.id.frenchmenu_list, "field 'frenchmenuList'", RecyclerView.class);
    target.fmCourseHeadline = Utils.findRequiredViewAsType(source, R.id.fm_course_headline, "field 'fmCourseHeadline'", TextView.class);
    target.fmDescription1 = Utils.findRequiredViewAsType(source, R.id.fm_description1, "field 'fmDescription1'", TextView.class);
    target.fmMenuItem1 = Utils.findRequiredViewAsType(source, R.id.fm_menu_item1, "field 'fmMenuItem1'", TextView.class);
    target.fmDescription2 = Utils.findRequiredViewAsType(source, R.id.fm_description2, "field 'fmDescription2'", TextView.class);
    target.fmMenuItem2 = Utils.findRequiredViewAsType(source, R.id.fm_menu_item2, "field 'fmMenuItem2'", TextView.class);
    target.fmDescription3 = Utils.findRequiredViewAsType(source, R.id.fm_description3, "field 'fmDescription3'", TextView.class);
    target.fmMenuItem3 = Utils.findRequiredViewAsType(source, R.id.fm_menu_item3, "field 'fmMenuItem3'", TextView.class);
    target.fmDescription4 = Utils.findRequiredViewAsType(source, R.id.fm_description4, "field 'fmDescription4'", TextView.class);
    target.fmMenuItem4 = Utils.findRequiredViewAsType(source, R.id.fm_menu_item4, "field 'fmMenuItem4'", TextView.class);
    target.courseButton1 = Utils.findRequiredViewAsType(source, R.id.btn_course_1, "field 'courseButton1'", Button.class);
    target.courseButton2 = Utils.findRequiredViewAsType(source, R.id.btn_course_2, "field 'courseButton2'", Button.class);
    target.courseButton3 = Utils.findRequiredViewAsType(source, R.id.btn_course_3, "field 'courseButton3'", Button.class);
    target.courseButtonGroup = Utils.findRequiredViewAsType(source, R.id.course_button_group, "field 'courseButtonGroup'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared first, so a repeated call hits the
    // null check while this call still has a reference to clear.
    FrenchMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound view is nulled so the fragment keeps no reference into the released view tree.
    target.frenchmenuList = null;
    target.fmCourseHeadline = null;
    target.fmDescription1 = null;
    target.fmMenuItem1 = null;
    target.fmDescription2 = null;
    target.fmMenuItem2 = null;
    target.fmDescription3 = null;
    target.fmMenuItem3 = null;
    target.fmDescription4 = null;
    target.fmMenuItem4 = null;
    target.courseButton1 = null;
    target.courseButton2 = null;
    target.courseButton3 = null;
    target.courseButtonGroup = null;
  }
}
