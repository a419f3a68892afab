/*
 * Preference screen whose onCreate only delegates to the base class, loading no preferences
 * itself.
 */
package de.miritra.duratec.util.tcp;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity
{
	ListPreference m_updateList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


}
