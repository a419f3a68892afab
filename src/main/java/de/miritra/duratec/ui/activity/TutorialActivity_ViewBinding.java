/*
 * Binds a TutorialActivity to its layout: the constructor looks up each required view under a root
 * view, stores it in the activity's fields, and attaches click listeners that forward to the
 * activity's handler methods. unbind reverses all of it. The four tutorial buttons are looked up
 * twice, once for their listeners and once to fill the buttons array, so both refer to the same
 * view objects.
 */
package de.miritra.duratec.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  /**
   * The clicked views are kept so unbind can remove their listeners. target becomes null once
   * unbound, which marks the binding as cleared.
   */
  private View view2131296589;

  private View view2131296569;

  private View view2131296570;

  private View view2131296571;

  private View view2131296572;

  public TutorialActivity_ViewBinding(TutorialActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails, naming the quoted field or method, if the id is absent or the view has
    // the wrong type, so a layout missing any of these views cannot be bound.
    target.imageSwitcher = Utils.findRequiredViewAsType(source, R.id.tutorialImageSwitcher, "field 'imageSwitcher'", ImageSwitcher.class);
    target.lineSeparator = Utils.findRequiredView(source, R.id.tutorialLineSeparator, "field 'lineSeparator'");
    target.pageIndicatorView = Utils.findRequiredViewAsType(source, R.id.tutorialPageIndicator, "field 'pageIndicatorView'", LinearLayout.class);
    target.smartphoneMask = Utils.findRequiredViewAsType(source, R.id.tutorialSmartphoneMask, "field 'smartphoneMask'", ImageView.class);
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.tutorialTextView, "field 'hintTextView'", TextView.class);
    target.page = Utils.findRequiredViewAsType(source, R.id.tutorialPage, "field 'page'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tutorialBackButton, "method 'onClickBackButton'");
    view2131296589 = view;
    // A debounced listener drops a repeated click that follows in quick succession, so a double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorialButtonSetup, "method 'onClickButtonSetup'");
    view2131296569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonSetup();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorialButtonBooking, "method 'onClickButtonBooking'");
    view2131296570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonBooking();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorialButtonFunctions, "method 'onClickButtonsFunctions'");
    view2131296571 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonsFunctions();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorialButtonVarious, "method 'onClickButtonVarious'");
    view2131296572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonVarious();
      }
    });
    // arrayFilteringNull leaves out null entries. Required lookups fail rather than return null,
    // so markers holds two views and buttons four, in the listed order.
    target.markers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.markerOne, "field 'markers'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.markerTwo, "field 'markers'", ImageView.class));
    // These are the same button views that received click listeners above, found again by id.
    target.buttons = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tutorialButtonSetup, "field 'buttons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.tutorialButtonBooking, "field 'buttons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.tutorialButtonFunctions, "field 'buttons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.tutorialButtonVarious, "field 'buttons'", Button.class));
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    // A second unbind call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageSwitcher = null;
    target.lineSeparator = null;
    target.pageIndicatorView = null;
    target.smartphoneMask = null;
    target.hintTextView = null;
    target.page = null;
    target.markers = null;
    target.buttons = null;

    // Each anonymous listener holds the activity, so a view that outlives the binding would
    // otherwise keep the activity reachable.
    view2131296589.setOnClickListener(null);
    view2131296589 = null;
    view2131296569.setOnClickListener(null);
    view2131296569 = null;
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
    view2131296571.setOnClickListener(null);
    view2131296571 = null;
    view2131296572.setOnClickListener(null);
    view2131296572 = null;
  }
}
