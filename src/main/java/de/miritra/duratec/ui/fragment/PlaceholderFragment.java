/*
 * Shows a name passed in as an argument in one TextView. newInstance stores the name in the
 * arguments bundle, and onCreate reads it back from there. onCreateView inflates the layout, binds
 * mNameView through ButterKnife and sets the text. onDestroyView releases the binding.
 */
package de.miritra.duratec.ui.fragment;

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

/**
 * A placeholder fragment representing a simple view.
 */
public class PlaceholderFragment extends Fragment {
  private static final String ARGUMENT_NAME = "name";

  private String mName;
  private Unbinder unbinder;

  @BindView(android.R.id.text1)
  TextView mNameView;

  /**
   * The framework needs a public no-argument constructor to recreate the fragment; the name
   * reaches it through the arguments instead.
   */
  public PlaceholderFragment() {
  }

  public static PlaceholderFragment newInstance(String name) {
    PlaceholderFragment fragment = new PlaceholderFragment();
    Bundle args = new Bundle();
    args.putString(ARGUMENT_NAME, name);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Missing arguments leave mName null, and setText(null) then shows empty text.
    mName = getArguments() != null ? getArguments().getString(ARGUMENT_NAME) : null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
    // The returned Unbinder is kept because onDestroyView calls it.
    this.unbinder = ButterKnife.bind(PlaceholderFragment.this, rootView);
    mNameView.setText(mName);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
