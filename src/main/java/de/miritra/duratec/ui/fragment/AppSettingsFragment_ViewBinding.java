/*
 * Connects the settings fragment's fields to views in its inflated layout and routes switch and
 * click events to its handler methods. The constructor looks up each view by id and assigns it to
 * the matching field on the target. For interactive views it also installs a listener that
 * forwards the new checked state, or the click, to a method on the target. Views that carry
 * listeners are kept in this object's own fields so unbind() can detach those listeners later.
 * unbind() may run once; after it, both the target's view fields and these references are null.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class AppSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind() sets it to null and uses that null to detect
   * bindings that are already cleared.
   */
  private AppSettingsFragment target;

  /**
   * Views that received a listener, stored as plain View so unbind() can still reach them after
   * the target's fields are cleared. Each is cast back to CompoundButton there, except the
   * dark-mode text view, which got a click listener.
   */
  private View pluSwitchListenerView;
  private View gcListAutoReloadListenerView;
  private View gcAutoCloseListenerView;
  private View changeCalculatorListenerView;
  private View showEftListenerView;
  private View alternativeScannerListenerView;
  private View designChangeListenerView;
  private View pluNameListenerView;
  private View editSettingsListenerView;

  /**
   * Expects the root view of the inflated settings layout. Every lookup here is required, so an id
   * missing from that layout makes the lookup throw with the quoted field description instead of
   * leaving a null field.
   */
  public AppSettingsFragment_ViewBinding(AppSettingsFragment target, View source) {
    this.target = target;

    // Reused holder for each view that needs both a field assignment and a listener.
    View view;
    target.ipEditText = Utils.findRequiredViewAsType(source, R.id.ip_edittext, "field 'ipEditText'", EditText.class);
    target.portEditText = Utils.findRequiredViewAsType(source, R.id.port_edittext, "field 'portEditText'", EditText.class);
    target.receiptSwitch = Utils.findRequiredViewAsType(source, R.id.vpos_switch, "field 'receiptSwitch'", SwitchCompat.class);
    target.languageSpinner = Utils.findRequiredViewAsType(source, R.id.language_spinnerpinner, "field 'languageSpinner'", Spinner.class);
    target.ipTextView = Utils.findRequiredViewAsType(source, R.id.ip_textview, "field 'ipTextView'", TextView.class);
    target.portTextView = Utils.findRequiredViewAsType(source, R.id.port_textview, "field 'portTextView'", TextView.class);
    target.languageTextView = Utils.findRequiredViewAsType(source, R.id.language_textview, "field 'languageTextView'", TextView.class);
    target.switchTextView = Utils.findRequiredViewAsType(source, R.id.switch_textview, "field 'switchTextView'", TextView.class);
    target.pluSwitchPanel = Utils.findRequiredViewAsType(source, R.id.plu_switch_panel, "field 'pluSwitchPanel'", RelativeLayout.class);
    // Listener-carrying views are fetched untyped first and then cast for the field, so the same
    // instance can be kept for unbind() and wired to its callback. The description names both the
    // field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.plu_switch, "field 'pluSwitch' and method 'onPluModeChanged'");
    target.pluSwitch = Utils.castView(view, R.id.plu_switch, "field 'pluSwitch'", SwitchCompat.class);
    this.pluSwitchListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is forwarded. Android calls this whenever the checked state
        // changes, including through setChecked, not only on taps.
        target.onPluModeChanged(p1);
      }
    });
    target.pluSwitchText = Utils.findRequiredViewAsType(source, R.id.plu_switch_text, "field 'pluSwitchText'", TextView.class);
    target.directSalesPanel = Utils.findRequiredViewAsType(source, R.id.direct_sales_switch_panel, "field 'directSalesPanel'", RelativeLayout.class);
    // The direct sales switch is bound as a field only, with no listener attached here.
    target.directSalesSwitch = Utils.findRequiredViewAsType(source, R.id.direct_sales_switch, "field 'directSalesSwitch'", SwitchCompat.class);
    target.directSalesText = Utils.findRequiredViewAsType(source, R.id.direct_sales_switch_text, "field 'directSalesText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gc_list_auto_reload_switch, "field 'gcListAutoReloadSwitch' and method 'onGcListAutoReloadSwitchChanged'");
    target.gcListAutoReloadSwitch = Utils.castView(view, R.id.gc_list_auto_reload_switch, "field 'gcListAutoReloadSwitch'", SwitchCompat.class);
    this.gcListAutoReloadListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onGcListAutoReloadSwitchChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.gc_auto_close_switch, "field 'gcAutoCloseSwitch' and method 'onGcAutoCloseSwitchChanged'");
    target.gcAutoCloseSwitch = Utils.castView(view, R.id.gc_auto_close_switch, "field 'gcAutoCloseSwitch'", SwitchCompat.class);
    this.gcAutoCloseListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onGcAutoCloseSwitchChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_calculator_switch, "field 'changeCalculatorSwitch' and method 'onChangeCalculatorSwitchChanged'");
    target.changeCalculatorSwitch = Utils.castView(view, R.id.change_calculator_switch, "field 'changeCalculatorSwitch'", SwitchCompat.class);
    this.changeCalculatorListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChangeCalculatorSwitchChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_eft_switch, "field 'showEftMediaSwitch' and method 'onChangeShowEftSwitchChanged'");
    target.showEftMediaSwitch = Utils.castView(view, R.id.show_eft_switch, "field 'showEftMediaSwitch'", SwitchCompat.class);
    this.showEftListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChangeShowEftSwitchChanged(p1);
      }
    });
    target.alternativeScannerPanel = Utils.findRequiredViewAsType(source, R.id.alternative_scanner_switch_panel, "field 'alternativeScannerPanel'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.alternative_scanner_switch, "field 'alternativeScannerSwitch' and method 'onChangeAlternativeScannerSwitch'");
    target.alternativeScannerSwitch = Utils.castView(view, R.id.alternative_scanner_switch, "field 'alternativeScannerSwitch'", SwitchCompat.class);
    this.alternativeScannerListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChangeAlternativeScannerSwitch(p1);
      }
    });
    target.darkModeLayout = Utils.findRequiredViewAsType(source, R.id.change_dark_mode_switch_panel, "field 'darkModeLayout'", RelativeLayout.class);
    // The dark-mode control is a TextView, so it gets a click listener rather than a
    // checked-change listener.
    view = Utils.findRequiredView(source, R.id.switch_design_txt, "field 'designChange' and method 'onChangeDarkMode'");
    target.designChange = Utils.castView(view, R.id.switch_design_txt, "field 'designChange'", TextView.class);
    this.designChangeListenerView = view;
    // The debouncing listener ignores repeat clicks that arrive before the main thread has
    // processed the first one, so a fast double tap calls onChangeDarkMode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeDarkMode();
      }
    });
    target.pluNameLayout = Utils.findRequiredViewAsType(source, R.id.plu_switch_name_panel, "field 'pluNameLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.plu_name_switch, "field 'pluNameSwitch' and method 'onChangePluNameBooking'");
    target.pluNameSwitch = Utils.castView(view, R.id.plu_name_switch, "field 'pluNameSwitch'", SwitchCompat.class);
    this.pluNameListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChangePluNameBooking(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_settings_switch, "field 'editSettings' and method 'onEditSettingsChanged'");
    target.editSettings = Utils.castView(view, R.id.edit_settings_switch, "field 'editSettings'", SwitchCompat.class);
    this.editSettingsListenerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onEditSettingsChanged(p1);
      }
    });
    // Last lookup; operatorNoSetting is a plain TextView with no listener.
    target.operatorNoSetting = Utils.findRequiredViewAsType(source, R.id.operator_settings_txt, "field 'operatorNoSetting'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared first; a second call finds null and throws
    // IllegalStateException.
    AppSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields lets the view hierarchy be released while the fragment
    // instance lives on.
    target.ipEditText = null;
    target.portEditText = null;
    target.receiptSwitch = null;
    target.languageSpinner = null;
    target.ipTextView = null;
    target.portTextView = null;
    target.languageTextView = null;
    target.switchTextView = null;
    target.pluSwitchPanel = null;
    target.pluSwitch = null;
    target.pluSwitchText = null;
    target.directSalesPanel = null;
    target.directSalesSwitch = null;
    target.directSalesText = null;
    target.gcListAutoReloadSwitch = null;
    target.gcAutoCloseSwitch = null;
    target.changeCalculatorSwitch = null;
    target.showEftMediaSwitch = null;
    target.alternativeScannerPanel = null;
    target.alternativeScannerSwitch = null;
    target.darkModeLayout = null;
    target.designChange = null;
    target.pluNameLayout = null;
    target.pluNameSwitch = null;
    target.editSettings = null;
    target.operatorNoSetting = null;

    ((CompoundButton) this.pluSwitchListenerView).setOnCheckedChangeListener(null);
    this.pluSwitchListenerView = null;
    ((CompoundButton) this.gcListAutoReloadListenerView).setOnCheckedChangeListener(null);
    this.gcListAutoReloadListenerView = null;
    ((CompoundButton) this.gcAutoCloseListenerView).setOnCheckedChangeListener(null);
    this.gcAutoCloseListenerView = null;
    ((CompoundButton) this.changeCalculatorListenerView).setOnCheckedChangeListener(null);
    this.changeCalculatorListenerView = null;
    ((CompoundButton) this.showEftListenerView).setOnCheckedChangeListener(null);
    this.showEftListenerView = null;
    ((CompoundButton) this.alternativeScannerListenerView).setOnCheckedChangeListener(null);
    this.alternativeScannerListenerView = null;
    // The dark-mode view only had a click listener, so no CompoundButton cast is used here.
    this.designChangeListenerView.setOnClickListener(null);
    this.designChangeListenerView = null;
    ((CompoundButton) this.pluNameListenerView).setOnCheckedChangeListener(null);
    this.pluNameListenerView = null;
    ((CompoundButton) this.editSettingsListenerView).setOnCheckedChangeListener(null);
    this.editSettingsListenerView = null;
  }
}
