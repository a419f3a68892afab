/*
 * Wires the eight buttons of InfoFragment's layout to its handler methods. The constructor takes
 * the fragment and its root view, finds each button by id and sets a click listener that calls the
 * matching method. unbind drops the fragment reference and removes every listener again.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

/**
 * Connects the buttons of InfoFragment's layout to its click handlers. The fragment has no bound
 * fields, so the views are kept only to remove the listeners in unbind, which may run only once.
 */
public class InfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call is detected.
   */
  private InfoFragment target;

  private View termOfUseView;
  private View imprintView;
  private View changelogView;
  private View versionView;
  private View licencesView;
  private View feedbackView;
  private View tutorialView;
  private View dataProtectionView;

  /**
   * The listeners call the final parameter target, not the field, so clearing the field does not
   * stop them; that is why unbind removes each listener.
   */
  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    this.target = target;

    View view;
    // Fails when the layout has no view with this id; the text names the handler for that error
    // message.
    view = Utils.findRequiredView(source, R.id.btn_term_of_use, "method 'onTermOfUse'");
    this.termOfUseView = view;
    // The debouncing listener drops a click that follows an already handled one too quickly, so a
    // double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info_imprint, "method 'onImprint'");
    this.imprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImprint();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info_changelog, "method 'onChangelog'");
    this.changelogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangelog();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_version, "method 'onVersion'");
    this.versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info_licences, "method 'onOpenSourceLicence'");
    this.licencesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSourceLicence();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info_feedback, "method 'onFeedback'");
    this.feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tutorial, "method 'onTutorial'");
    this.tutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorial();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_data_protection, "method 'onDataProtection'");
    this.dataProtectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDataProtection();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws instead of running on the nulled views.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each listener holds the fragment, so removing it lets the views stop referring to the
    // fragment.
    this.termOfUseView.setOnClickListener(null);
    this.termOfUseView = null;
    this.imprintView.setOnClickListener(null);
    this.imprintView = null;
    this.changelogView.setOnClickListener(null);
    this.changelogView = null;
    this.versionView.setOnClickListener(null);
    this.versionView = null;
    this.licencesView.setOnClickListener(null);
    this.licencesView = null;
    this.feedbackView.setOnClickListener(null);
    this.feedbackView = null;
    this.tutorialView.setOnClickListener(null);
    this.tutorialView = null;
    this.dataProtectionView.setOnClickListener(null);
    this.dataProtectionView = null;
  }
}
