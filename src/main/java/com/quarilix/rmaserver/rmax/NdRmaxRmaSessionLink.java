package com.quarilix.rmaserver.rmax;

import java.util.ArrayList;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmax.NdRmaxSessionLink;
import com.quarilix.rmaserver.preferences.NdUIPreferencesStore;

/**
 * The link between a session of the rules execution host and the rule maintenance session it serves:
 * it carries the preferences store the host supplies and the additional preferences (name/value pairs)
 * the host adds for a session.
 */
public class NdRmaxRmaSessionLink extends NdRmaxSessionLink {

	private final NdUIPreferencesStore rmaPreferencesStore;
	private final ArrayList additionalPrefs;

	public NdRmaxRmaSessionLink(NdRmaSession rmaSession, NdUIPreferencesStore rmaPreferencesStore, ArrayList additionalPrefs) {
		super(rmaSession);
		this.rmaPreferencesStore = rmaPreferencesStore;
		// The list is stored as given, not copied, so later changes by the caller show in
		// getAdditionalPrefsForRmaSession.
		this.additionalPrefs = additionalPrefs;
	}

	public NdUIPreferencesStore getRmaPreferencesStore() {
		return rmaPreferencesStore;
	}

	/** The additional preferences for the given session, as a list of NdNameValuePair. */
	public ArrayList getAdditionalPrefsForRmaSession(NdRmaSession rmaSession) {
		// Every session gets the same list, the one passed to the constructor.
		return additionalPrefs;
	}
}
