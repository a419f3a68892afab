/*
 * Builds an info screen that shows the app id loaded from shared preferences and the installed
 * version name, with the log file title and text kept hidden. ButterKnife binds the views when the
 * view is created and releases them in onDestroyView, so the bound fields are only usable between
 * those two callbacks. The activity title is set once the activity exists.
 */
package de.miritra.duratec.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class VersionFragment extends Fragment {

    @BindView(R.id.appid_textview)  TextView  appIdTextView;
    @BindView(R.id.version)         TextView  version;
    @BindView(R.id.logfile_textview)TextView  logFile;
    @BindView(R.id.logfile_title)           View      logFileTitle;

    private Unbinder unbinder;

    public static VersionFragment newInstance() {
        VersionFragment fragment = new VersionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null state bundle means the fragment is being recreated, and that is reported to
        // tracking before any view work starts.
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }
        View view = inflater.inflate(R.layout.fragment_version, container, false);
        unbinder = ButterKnife.bind(this, view);

        // set app id
        SharedPreferencesManager prefsManager = new SharedPreferencesManager(getActivity());
        String appId =  prefsManager.loadAppId();
        appIdTextView.setText(appId);

        // get version
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        // Stays "N/A" when the package lookup throws, so the version line always gets some value
        // to format into the string resource.
        String versionName = "N/A";
        try {
            versionName = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String versionString = getString(R.string.VERSION_VERSION, versionName);
        version.setText(versionString);

        logFile.setVisibility(View.GONE);
        logFileTitle.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.INFO_VERSION);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; calling it a second time throws, because the binding
        // refuses to unbind twice.
        unbinder.unbind();
    }
}
