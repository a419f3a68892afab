/*
 * Backs the info screen: click handlers bound by Butter Knife open local HTML assets or web pages
 * in WebviewActivity, start the version or tutorial screens, or open a mail chooser. Pages that
 * depend on language choose German or English from the saved language setting. The web pages also
 * switch between two sites on a preference flag. The drawer is taken from the host activity in
 * onActivityCreated and toggled on back press, and showChangelog is static so any Context can call
 * it.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.activity.TutorialActivity;
import de.miritra.duratec.ui.activity.VersionActivity;
import de.miritra.duratec.ui.activity.WebviewActivity;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class InfoFragment extends Fragment implements MainActivity.Callbacks {

    /**
     * Extra keys under which the page address and the title are passed to WebviewActivity.
     */
    public static String EXTRA_FILE = "file";
    public static String EXTRA_TITLE = "activity_title";

    private Unbinder unbinder;

    private DrawerLayout mDrawerLayout;

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    /**
     * Opens the German changelog asset only when the saved language equals LANGUAGE_GERMAN and the
     * English one otherwise, with a title from resources. After starting the activity it stores
     * the current version through saveCurrentVersion().
     */
    public static void showChangelog(Context context) {
        Intent i = new Intent(context, WebviewActivity.class);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        String url;
        if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_GERMAN) {
            url = "file:///android_asset/changelog/changelog_de.html";
        } else {
            url = "file:///android_asset/changelog/changelog_en.html";
        }
        i.putExtra(EXTRA_FILE, url);
        i.putExtra(EXTRA_TITLE, context.getString(R.string.INFO_CHANGELOG));
        context.startActivity(i);
        sharedPreferencesManager.saveCurrentVersion();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mDrawerLayout is set only here, so openMenu depends on onActivityCreated having run.
        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // The Unbinder is kept so that onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views together with the fragment's view; this can happen only once
        // per bind.
        unbinder.unbind();
    }

    /**
     * Unlike showChangelog, this sends no EXTRA_TITLE, only the file address.
     */
    @OnClick(R.id.btn_term_of_use)
    public void onTermOfUse() {
        Intent i = new Intent(getActivity(), WebviewActivity.class);
        String url;
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_GERMAN) {
            url = "file:///android_asset/termsofuse.html";
        } else {
            url = "file:///android_asset/termsofuse_en.html";
        }
        i.putExtra(EXTRA_FILE, url);
        startActivity(i);
    }

    @OnClick(R.id.btn_info_imprint)
    public void onImprint() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        String url;

        // A SharedPreferencesManager flag picks one of two sites, and the saved language picks the
        // German or the English page on it.
        if (sharedPreferencesManager.isVectron()) {
            if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_GERMAN) {
                url = "https://www.alpha-pos.example/de/impressum/";
            } else {
                url = "https://www.alpha-pos.example/en/imprint/";
            }
        } else {
            if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_GERMAN) {
                url = "https://www.beta-pos.example/de/impressum/";
            } else {
                url = "https://www.beta-pos.example/en/imprint/";
            }
        }

        Intent i = new Intent(getActivity(), WebviewActivity.class);
        i.putExtra(EXTRA_FILE, url);
        startActivity(i);
    }

    @OnClick(R.id.btn_info_changelog)
    public void onChangelog() {
        showChangelog(getContext());
    }


    @OnClick(R.id.btn_version)
    public void onVersion() {
        Intent i = new Intent(getActivity(), VersionActivity.class);
        startActivity(i);
    }

    /**
     * The licence page is the same asset for every language.
     */
    @OnClick(R.id.btn_info_licences)
    public void onOpenSourceLicence() {
        Intent i = new Intent(getActivity(), WebviewActivity.class);
        i.putExtra(EXTRA_FILE, "file:///android_asset/licence.html");
        startActivity(i);
    }

    @OnClick(R.id.btn_info_feedback)
    public void onFeedback() {
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail; the address
        // comes from a string resource, and subject and body are empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getString(R.string.duratec_mail_address), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    @OnClick(R.id.btn_tutorial)
    public void onTutorial() {
        Intent i = new Intent(getActivity(), TutorialActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.btn_data_protection)
    public void onDataProtection() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        String url;

        // Same site and language choice as onImprint, leading to the data protection pages.
        if (sharedPreferencesManager.isVectron()) {
            if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_GERMAN) {
                url = "https://www.alpha-pos.example/de/datenschutz/";
            } else {
                url = "https://www.alpha-pos.example/en/data-protection/";
            }
        } else {
            if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_GERMAN) {
                url = "https://www.beta-pos.example/de/datenschutz/";
            } else {
                url = "https://www.beta-pos.example/en/data-protection/";
            }
        }

        Intent i = new Intent(getActivity(), WebviewActivity.class);
        i.putExtra(EXTRA_FILE, url);
        startActivity(i);
    }

    /**
     * On this screen Back toggles the navigation drawer instead of leaving the activity.
     */
    @Override
    public void onBackPressedCallback() {
        openMenu();
    }

    /**
     * Skips the toggle when the fragment has no activity. It posts the toggle to the UI thread so
     * the method can be called from any thread, and it closes the start drawer if open, otherwise
     * opens it.
     */
    public void openMenu() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
        }
    }
}
