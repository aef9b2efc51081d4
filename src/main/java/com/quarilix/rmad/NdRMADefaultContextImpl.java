/*
 * Adapts a java.util.Properties object to the NdConfigDefaultsContext interface; it keeps the
 * reference it is given and hands that same object back from getDefaults.
 */
package com.quarilix.rmad;

import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

import java.util.Properties;

/**
 * <p>
 * CLASS: NdRMADefaultContextImpl.java
 *
 * </p>
 */
public class NdRMADefaultContextImpl implements NdConfigDefaultsContext {
	private Properties defaults = null;

	/**
	 * @param defaults
	 */
	public NdRMADefaultContextImpl(Properties defaults) {
		this.defaults = defaults;
	}

	/**
	 * @return the defaults
	 */
	public Properties getDefaults() {
		return defaults;
	}
}
