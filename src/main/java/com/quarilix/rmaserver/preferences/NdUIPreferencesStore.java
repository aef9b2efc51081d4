package com.quarilix.rmaserver.preferences;

/**
 * Contract for a store of global and per-user preferences, with save and restore-defaults
 * operations.
 */
public interface NdUIPreferencesStore {
	/**
	 * Keys into the store's Properties: the first names the preference file location, the second
	 * the servlet context object.
	 */
	public static final String XML_PREF_FILE_LOCATION = "FILE_LOCATION";
	public static final String SERVLET_CONTEXT = "SERVLET_CONTEXT";

	boolean isReadonly();

	NdUIPreference[] getGlobalPreferences();

	NdUIPreference getGlobalPreference(String name);

	boolean setGlobalPreference(NdUIPreference pref);

	NdUIPreference getPreferenceForUser(String userid, String name);

	NdUIPreference[] getPreferencesForUser(String userid);

	boolean setPreferenceForUser(String userid, NdUIPreference pref);

	void save() throws NdUIPreferncesStoreException;

	void restoreDefaults();
}
