/*
 * Shows and edits the app's settings screen and persists each choice through
 * SharedPreferencesManager. onCreateView inflates and binds the layout, fills the language spinner
 * and calls updateView, which loads stored values into the controls. It also locks or unlocks the
 * global fields depending on whether an IP is stored. Most switches write their preference at once
 * through bound change handlers, while onStop writes the IP, port, receipt, language and
 * direct-sales values again. A back press reported by MainActivity toggles the drawer found in
 * onActivityCreated, and a tap counter on the toolbar title, active between onResume and onPause,
 * can reveal the hidden alternative scanner row.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.OperatorSettingHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class AppSettingsFragment extends Fragment implements MainActivity.Callbacks {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Takes no arguments, because all state comes from stored preferences when the view is built.
     */
    public static AppSettingsFragment newInstance() {
        return new AppSettingsFragment();
    }

    @BindView(R.id.ip_textview)
    TextView ipTextView;
    @BindView(R.id.port_textview)
    TextView portTextView;
    @BindView(R.id.language_textview)
    TextView languageTextView;
    @BindView(R.id.switch_textview)
    TextView switchTextView;
    @BindView(R.id.edit_settings_switch)
    SwitchCompat editSettings;
    @BindView(R.id.ip_edittext)
    EditText ipEditText;
    @BindView(R.id.port_edittext)
    EditText portEditText;
    @BindView(R.id.vpos_switch)
    SwitchCompat receiptSwitch;
    @BindView(R.id.language_spinnerpinner)
    Spinner languageSpinner;
    @BindView(R.id.plu_switch)
    SwitchCompat pluSwitch;
    @BindView(R.id.direct_sales_switch_text)
    TextView directSalesText;
    @BindView(R.id.plu_switch_text)
    TextView pluSwitchText;
    @BindView(R.id.plu_switch_panel)
    RelativeLayout pluSwitchPanel;
    @BindView(R.id.change_calculator_switch)
    SwitchCompat changeCalculatorSwitch;
    @BindView(R.id.plu_name_switch)
    SwitchCompat pluNameSwitch;
    @BindView(R.id.plu_switch_name_panel)
    RelativeLayout pluNameLayout;
    @BindView(R.id.direct_sales_switch)
    SwitchCompat directSalesSwitch;
    @BindView(R.id.switch_design_txt)
    TextView designChange;
    @BindView(R.id.change_dark_mode_switch_panel)
    RelativeLayout darkModeLayout;
    @BindView(R.id.operator_settings_txt)
    TextView operatorNoSetting;
    @BindView(R.id.gc_auto_close_switch)
    SwitchCompat gcAutoCloseSwitch;
    @BindView(R.id.gc_list_auto_reload_switch)
    SwitchCompat gcListAutoReloadSwitch;
    @BindView(R.id.direct_sales_switch_panel)
    RelativeLayout directSalesPanel;
    @BindView(R.id.alternative_scanner_switch_panel)
    RelativeLayout alternativeScannerPanel;
    @BindView(R.id.alternative_scanner_switch)
    SwitchCompat alternativeScannerSwitch;
    @BindView(R.id.show_eft_switch)
    SwitchCompat showEftMediaSwitch;

    /**
     * Toolbar title that currently carries the tap counter; it is set in onResume and detached in
     * onPause.
     */
    private TextView titleView;
    /**
     * Counts ACTION_DOWN touches on titleView and is reset to 0 in each onPause, so the taps must
     * all happen within one resumed period.
     */
    private int hitCount = 0;
    public OnFragmentInteractionListener mListener;
    /**
     * Night-mode bits last read by getUIModeFromDevice.
     */
    int nightMode;
    private ArrayAdapter spinnerArrayAdapter;
    private SharedPreferencesManager sharedPreferencesManager;
    private Unbinder unbinder;
    /**
     * Row picked in the design dialog while it is open (0 system, 1 light, 2 dark); it is applied
     * only when OK is pressed.
     */
    private int designMode;
    /**
     * Looked up from the activity in onActivityCreated and used by openMenu.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A non-null bundle means the fragment is being rebuilt from saved state, which is
        // reported to tracking.
        if(savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        View rootView = inflater.inflate(R.layout.fragment_app_settings, container, false);
        // Binding must happen before any bound field is used below; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_languages, getActivity().getResources().getStringArray(R.array.LANGUAGES));

        languageSpinner.setAdapter(spinnerArrayAdapter);
        // The stored language is a row index into the LANGUAGES array; it is selected before the
        // listener is attached.
        languageSpinner.setSelection(sharedPreferencesManager.loadLanguage());

        // The alternative scanner row stays hidden unless the option is already enabled or is
        // later revealed by title taps.
        directSalesPanel.setVisibility(View.VISIBLE);
        if (!sharedPreferencesManager.loadIsAlternativeScannerEnabled()) {
            alternativeScannerPanel.setVisibility(View.GONE);
        }

        updateView();

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner can report its current selection when it is laid out; comparing
                // against the stored index avoids recreating the activity when nothing changed.
                if(pos != sharedPreferencesManager.loadLanguage()) {
                    // IP and port are saved first, because recreate rebuilds this fragment and
                    // would otherwise lose unsaved edits.
                    sharedPreferencesManager.saveIP(ipEditText.getText().toString());
                    try {
                        // A port that is not a whole number, such as an empty field or "80a",
                        // throws here, and the previously stored port is kept.
                        sharedPreferencesManager.savePort(Integer.valueOf(portEditText.getText().toString()));
                    } catch (NumberFormatException e) {}
                    sharedPreferencesManager.saveLanguage(pos);

                    AppTracking.getInstance().trackLanguage(LanguageHelper.getLanguage());

                    // The new language is applied to the application configuration, and the
                    // activity is recreated so every screen reloads its strings.
                    LanguageHelper.updateConfig(getActivity().getApplication(), getResources().getConfiguration());
                    getActivity().recreate();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    /**
     * Copies stored settings into the controls and decides whether the global settings start
     * unlocked. Because the change handlers are bound, the setChecked calls here can fire them;
     * each handler then writes back the value just loaded.
     */
    public void updateView()
    {
        String opsettings = getActivity().getResources().getString(R.string.OPERATOR_SETTINGS_HEADER);
        String operatorText = "";

        // Without an active operator the default header is shown. Otherwise "%@" in the header is
        // replaced by the operator number, so a header "X %@" with number 12 becomes "X 12".
        if (!sharedPreferencesManager.loadIsOperatorActive()) {
             opsettings = getActivity().getResources().getString(R.string.DEFAULT_OPERATOR_SETTINGS_HEADER);
        } else {
             operatorText = String.valueOf(sharedPreferencesManager.loadOperatorNo());
             opsettings = opsettings.replace("%@", operatorText);
        }

        ipTextView.setText(getActivity().getString(R.string.SETTINGS_IP));
        portTextView.setText(getActivity().getString(R.string.SETTINGS_PORT));
        languageTextView.setText(getActivity().getString(R.string.SETTINGS_LANGUAGE));
        switchTextView.setText(getActivity().getString(R.string.SETTINGS_RECEIPT_SWITCH));
        pluSwitchText.setText(R.string.SETTINGS_PLU_SWITCH);
        directSalesText.setText(R.string.SETTINGS_DIRECTSALES_SWITCH);
        operatorNoSetting.setText(opsettings);

        // OperatorSettingHelper.getOperatorSettings runs before the stored values below are read
        // into the controls.
        new OperatorSettingHelper(getActivity()).getOperatorSettings();

        ipEditText.setText(sharedPreferencesManager.loadIP());
        portEditText.setText(String.valueOf(sharedPreferencesManager.loadPort()));
        receiptSwitch.setChecked(sharedPreferencesManager.loadReceiptSwitchActive());
        // The preference stores the inverse: the switch shows as on when the hide flag is off,
        // matching onChangeShowEftSwitchChanged.
        showEftMediaSwitch.setChecked(!sharedPreferencesManager.loadHideEftMediaButton());
        pluSwitch.setChecked(sharedPreferencesManager.loadPluEditEnabled());
        directSalesSwitch.setChecked(sharedPreferencesManager.loadDirectSalesOnlyEnabled());

        // Direct-sales changes are saved immediately through this listener; the initial setChecked
        // above runs before it is attached.
        directSalesSwitch.setOnCheckedChangeListener((compoundButton, b) -> sharedPreferencesManager.saveIsDirectSalesOnlyEnabled(b));
        
        // When PLU editing is on, the PLU-name row is shown and filled with its stored state.
        if (pluSwitch.isChecked()) {
            pluNameLayout.setVisibility(View.VISIBLE);
            pluNameSwitch.setChecked(sharedPreferencesManager.loadIsPluEditModeNameActive());
        }

        // An empty IP means nothing is configured yet, so the global fields start unlocked.
        // onEditSettingsChanged returns early for an empty IP, so checking the switch here shows
        // no unlock dialog.
        if (ipEditText.getText().toString().equals("")) {
            editSettings.setChecked(true);
            changeGlobalSettings(true);
        }else {
            editSettings.setChecked(false);
            changeGlobalSettings(false);
        }

        gcListAutoReloadSwitch.setChecked(sharedPreferencesManager.loadIsGcListAutomaticReloadActive());
        gcAutoCloseSwitch.setChecked(sharedPreferencesManager.loadIsGcAutomaticCloseActive());
        changeCalculatorSwitch.setChecked(sharedPreferencesManager.loadIsChangeCalculatorActive());
        alternativeScannerSwitch.setChecked(sharedPreferencesManager.loadIsAlternativeScannerEnabled());

        // With no IP, the keyboard is forced open and the cursor is placed at the end of the IP
        // field so the address can be typed straight away.
        if (ipEditText.getText().length() == 0) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            ipEditText.requestFocus();
            ipEditText.setSelection(ipEditText.getText().length());
        }
    }

    @OnCheckedChanged(R.id.gc_list_auto_reload_switch)
    public void onGcListAutoReloadSwitchChanged(boolean isChecked) {
        sharedPreferencesManager.saveGCListAutomaticReloadActive(isChecked);
    }

    @OnCheckedChanged(R.id.gc_auto_close_switch)
    public void onGcAutoCloseSwitchChanged(boolean isChecked) {
        // The confirmation appears only on a change from off to on, not when the stored value is
        // already on, as during updateView. The value is saved as on right away, and choosing No
        // in the dialog turns both the switch and the preference back off.
        if (isChecked && !sharedPreferencesManager.loadIsGcAutomaticCloseActive()) {
            confirmAutoCloseGc();
        }
        sharedPreferencesManager.saveGcAutomaticCloseActive(isChecked);
    }

    @OnCheckedChanged(R.id.change_calculator_switch)
    public void onChangeCalculatorSwitchChanged(boolean isChecked) {
        sharedPreferencesManager.saveIsChangeCalculatorActive(isChecked);
    }

    @OnCheckedChanged(R.id.show_eft_switch)
    public void onChangeShowEftSwitchChanged(boolean isChecked) {
        // Switch on means the EFT media button is not hidden, so the negation is what gets stored.
        sharedPreferencesManager.saveHideEftMediaButton(!isChecked);
    }

    @OnCheckedChanged(R.id.alternative_scanner_switch)
    public void onChangeAlternativeScannerSwitch(boolean isChecked) {
        sharedPreferencesManager.saveAlternativeScannerEnabled(isChecked);
    }

    @OnCheckedChanged(R.id.plu_name_switch)
    public void onChangePluNameBooking(boolean isChecked) {
        sharedPreferencesManager.savePLUEditModeActive(isChecked);
    }

    @OnCheckedChanged(R.id.plu_switch)
    public void onPluModeChanged(boolean isChecked) {
        sharedPreferencesManager.savePluEditEnabled(isChecked);
        // Turning PLU editing on shows the PLU-name row and reloads its stored state. Turning it
        // off hides the row but leaves that stored state as it is.
        if (isChecked) {
            pluNameLayout.setVisibility(View.VISIBLE);
            pluNameSwitch.setChecked(sharedPreferencesManager.loadIsPluEditModeNameActive());
        } else {
            pluNameLayout.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.edit_settings_switch)
    public void onEditSettingsChanged(boolean isChecked) {
        // No unlock prompt appears while the IP is empty; in that case updateView checks this
        // switch itself and unlocks the fields directly.
        if (ipEditText.getText().toString().equals("")) return;

        // Unlocking needs confirmation: OK enables the fields, while Cancel or dismissing the
        // dialog unchecks the switch again. Locking takes effect immediately.
        if (isChecked) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid).setTitle(getActivity().getString(R.string.ALERT_INFO)).setMessage(getActivity().getString(R.string.ALERT_UNLOCK_GLOBAL_SETTINGS))
                    .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppTracking.getInstance().trackGlobalSettingsEvent();

                            changeGlobalSettings(true);
                        }
                    }).setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            editSettings.setChecked(false);
                        }
                    }).setOnCancelListener(dialog -> editSettings.setChecked(false)).create();
            alertDialog.show();

            // getButton returns the dialog buttons only after show, so the colors are set
            // afterwards.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
        } else {
            changeGlobalSettings(false);
        }
    }

    @OnClick(R.id.switch_design_txt)
    public void onChangeDarkMode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
        Resources res = getActivity().getResources();

        builder.setTitle(res.getString(R.string.DESIGN));
        String[] items = new String[] { res.getString(R.string.DESIGN_SYSTEM_SETTING), res.getString(R.string.DESIGN_LIGHT), res.getString(R.string.DESIGN_DARK) };

        // Stored 1 and 2 match the light and dark rows. Any other value, including the -1 saved
        // for system, selects row 0.
        int mode = sharedPreferencesManager.loadDesignMode();
        if (mode != 1 && mode != 2) {
            mode = 0;
        }

        designMode = mode;
        builder.setSingleChoiceItems(items, mode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                designMode = which;
            }
        });

        // Only OK applies the choice, and row 0 is saved as -1. The value read back after saving
        // is what tracking receives, for example -1 when the system row was picked.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (designMode == 2) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    sharedPreferencesManager.saveDesignMode(2);
                } else if (designMode == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    sharedPreferencesManager.saveDesignMode(1);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    sharedPreferencesManager.saveDesignMode(-1);
                }

                AppTracking.getInstance().trackSettingAppearance(sharedPreferencesManager.loadDesignMode());
            }
        });

        // Cancel leaves the mode and preference unchanged; designMode is taken from the stored
        // value again the next time the dialog opens.
        builder.setNegativeButton(R.string.ALERT_CANCEL, null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Enables or disables the global fields together. The PLU, PLU-name, change-calculator and
     * alternative-scanner switches and editSettings itself are not touched, so they stay usable
     * while the rest is locked.
     */
    public void changeGlobalSettings(boolean status) {
        ipEditText.setEnabled(status);
        portEditText.setEnabled(status);
        languageSpinner.setEnabled(status);
        gcAutoCloseSwitch.setEnabled(status);
        gcListAutoReloadSwitch.setEnabled(status);
        receiptSwitch.setEnabled(status);
        designChange.setEnabled(status);
        directSalesSwitch.setEnabled(status);
        showEftMediaSwitch.setEnabled(status);
    }

    public boolean getUIModeFromDevice(Context context) {
        // Keeps only the night bits of uiMode. Only UI_MODE_NIGHT_YES returns true; NO, UNDEFINED
        // and any other value return false.
        nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views. In the normal lifecycle onStop runs before this, so the fields
        // it reads are still bound there.
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        // Writes the current field values on every stop, so IP and port edits are kept even though
        // no handler saves them while typing. A port that cannot be parsed is skipped, and the old
        // one stays stored.
        SharedPreferencesManager prefManager = new SharedPreferencesManager(getActivity());
        prefManager.saveIP(ipEditText.getText().toString());
        try {
            prefManager.savePort(Integer.valueOf(portEditText.getText().toString()));
        } catch (Throwable e) {}

        prefManager.saveReceiptSwitchActive(receiptSwitch.isChecked());
        prefManager.saveLanguage(languageSpinner.getSelectedItemPosition());
        prefManager.saveIsDirectSalesOnlyEnabled(directSalesSwitch.isChecked());

        // Runs after the local preferences are written and is followed by logging the settings as
        // user properties.
        new OperatorSettingHelper(getActivity()).saveToOperator();
        MainApplication.logSettingsAsUserProperties();
        super.onStop();
    }

    @Override
    public void onBackPressedCallback() {
        openMenu();
    }

    public void openMenu() {
        if (getActivity() != null) {
            // The toggle is posted to the UI thread, so openMenu can be called from other threads;
            // nothing happens once the fragment has no activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation after automatic closing has already been saved as on. Yes keeps it; No
     * reverts both the switch and the preference.
     */
    private void confirmAutoCloseGc() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid).setTitle(getActivity().getString(R.string.ALERT_INFO)).setMessage(getActivity().getString(R.string.ALERT_CONFIRM_AUTO_CLOSE_GC_SETTING)).setPositiveButton(R.string.ALERT_YES, (dialog, id) -> {
        }).setNegativeButton(R.string.ALERT_NO, (dialog, id) -> {
            gcAutoCloseSwitch.setChecked(false);
            sharedPreferencesManager.saveGcAutomaticCloseActive(false);
        }).create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
    }

    @Override
    public void onPause() {
        // Detaches the tap counter so that touches on the shared toolbar no longer reach this
        // fragment while it is paused.
        if(titleView != null) {
            titleView.setOnTouchListener(null);
        }

        hitCount = 0;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        if(toolbar == null) return;

        // Walks the toolbar children from last to first and stops at the first TextView whose text
        // equals app_name; if none matches, no counter is attached.
        for(int i = toolbar.getChildCount() - 1; i != -1; --i) {
            View v = toolbar.getChildAt(i);

            if(v instanceof TextView) {
                TextView tv = (TextView) v;
                CharSequence title = tv.getText();

                if(title != null && getString(R.string.app_name).contentEquals(title)) {
                    titleView = tv;

                    // Seven taps on the toolbar title reveal the alternative scanner setting
                    titleView.setOnTouchListener((View.OnTouchListener) (v2, event) -> {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The panel appears exactly on the seventh press; later presses keep
                            // counting but change nothing.
                            if(++hitCount == 7) {
                                alternativeScannerPanel.setVisibility(View.VISIBLE);
                            }
                        }

                        // Returning false lets the title go on handling the touch as usual.
                        return false;
                    });

                    break;
                }
            }
        }
    }
}
