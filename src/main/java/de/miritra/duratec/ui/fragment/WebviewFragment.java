/*
 * Shows a page in a WebView whose address is passed in through the fragment arguments, then
 * recolors the page text to the app's dark font color once loading finishes. newInstance stores
 * the address and onCreateView reads it back. onCreateView also binds the views, configures the
 * WebView and starts the load, and onDestroyView releases the bindings.
 */
package de.miritra.duratec.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.util.AppTracking;

public class WebviewFragment extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.term_of_use_view)       WebView         termOfUse;

    private String file;

    public static WebviewFragment newInstance(String file) {

        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(InfoFragment.EXTRA_FILE, file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Assumes the fragment was created through newInstance; without arguments there is no
        // bundle to read the address from.
        file = this.getArguments().getString(InfoFragment.EXTRA_FILE);

        // JavaScript must be enabled for the javascript: URL issued after each page load to run.
        termOfUse.getSettings().setJavaScriptEnabled(true);
        termOfUse.setBackgroundColor(getActivity().getResources().getColor(R.color.app_background));

        // Masking drops the alpha byte so the value prints as a six-digit CSS hex color, e.g.
        // 0xFF333333 becomes "#333333" and 0xFF0000FF is zero-padded to "#0000ff".
        int color = ContextCompat.getColor(getActivity(), R.color.font_dark) & 0x00FFFFFF;
        final String fontWeb = String.format("#%06x", color);

        termOfUse.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"" + fontWeb + "\");");
            }
        });
        termOfUse.loadUrl(file);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
