/*
 * Singleton that builds preference stores and caches them by file location. createPreferencesStore
 * reuses a cached store or builds a new one, while getPreferencesStore only looks one up.
 * resetStore drops the entry, so the next create call builds a fresh store.
 */
package com.quarilix.rmaserver.preferences;

public class NdUIPreferencesStoreFactory {
	private static NdUIPreferencesStoreFactory instance = null;
	public static final int RMA_XML_PREFERENCE_STORE = 100;
	public static final int RMA_HASQL_PREFERENCE_STORE = 200;

	private java.util.Hashtable stores = new java.util.Hashtable();

	private NdUIPreferencesStoreFactory() {
	}

	public static NdUIPreferencesStoreFactory getInstance() {
		if (instance == null) {
			instance = new NdUIPreferencesStoreFactory();
		}
		return instance;
	}

	public synchronized NdUIPreferencesStore
		getPreferencesStore(String fileLocation) throws
			NdUIPreferncesStoreException {

		NdUIPreferencesStore store =
			(NdUIPreferencesStore) stores.get(fileLocation);

		// Null when no store has been created for this location.
		return store;
	}

	public synchronized NdUIPreferencesStore createPreferencesStore(
		int storeType, String fileLocation, java.util.Properties props) throws
			NdUIPreferncesStoreException {

		NdUIPreferencesStore store =
			(NdUIPreferencesStore) stores.get(fileLocation);

		// A cached store is returned whatever storeType is given; on a miss only type 100 builds a
		// store, and any other type, including 200, throws.
		if (store == null) {
			switch (storeType) {
				case RMA_XML_PREFERENCE_STORE:
					store = new XmlPreferencesStore(props);
					// Save the store.
					//----------------
					stores.put(fileLocation, store);
					break;
				default:
					throw new NdUIPreferncesStoreException(
						NdStrings.getString("UnsupportedStoreImpl"));
			}
		}
		return store;
	}

	public void resetStore(String fileLocation) {
		stores.remove(fileLocation);
	}
}
