/*
 * Connects SplashscreenActivity to its layout by finding the three intro buttons, sending each
 * button's clicks to the matching handler and filling introButtons. The one-argument constructor
 * searches from the window's decor view. findRequiredView is used, so every id must exist in the
 * layout. unbind() undoes this once, clearing the list and the listeners.
 */
package de.miritra.duratec.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SplashscreenActivity_ViewBinding implements Unbinder {
  private SplashscreenActivity target;

  private View view2131296623;

  private View view2131296624;

  private View view2131296622;

  public SplashscreenActivity_ViewBinding(SplashscreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashscreenActivity_ViewBinding(final SplashscreenActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.introButtonFullVersion, "method 'onClickFullVersion'");
    view2131296623 = view;
    // ButterKnife's debouncing listener drops a quick repeat tap, so a double tap does not call
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFullVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.introButtonTutorial, "method 'onClickTutorial'");
    view2131296624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTutorial();
      }
    });
    view = Utils.findRequiredView(source, R.id.introButtonDemo, "method 'onClickDemo'");
    view2131296622 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDemo();
      }
    });
    // The list order is demo, full version, tutorial, following the @BindViews ids;
    // listFilteringNull leaves out any null entry.
    target.introButtons = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.introButtonDemo, "field 'introButtons'", Button.class), Utils.findRequiredViewAsType(source, R.id.introButtonFullVersion, "field 'introButtons'", Button.class), Utils.findRequiredViewAsType(source, R.id.introButtonTutorial, "field 'introButtons'", Button.class));
  }

  @Override
  public void unbind() {
    SplashscreenActivity target = this.target;
    // Clearing target first makes a second call throw IllegalStateException instead of clearing
    // listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.introButtons = null;

    view2131296623.setOnClickListener(null);
    view2131296623 = null;
    view2131296624.setOnClickListener(null);
    view2131296624 = null;
    view2131296622.setOnClickListener(null);
    view2131296622 = null;
  }
}
