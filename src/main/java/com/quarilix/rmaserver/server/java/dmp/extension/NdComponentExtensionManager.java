/*
 * Contract the handler relies on to list applied extensions, list available descriptors, pull one
 * descriptor into an extension and apply it. Implementations are chosen per deployment.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.fico.dmp.component.descriptor.ArchetypeDescriptor;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import java.io.IOException;
import java.util.List;

public interface NdComponentExtensionManager {
	List<NdComponentExtension> listExtensions() throws IOException;
	List<ArchetypeDescriptor> listAvailableExtensions() throws IOException;
	NdComponentExtension pullExtension(ArchetypeDescriptor extensionEntry) throws IOException, Oauth2ClientException;
	void applyExtension(NdComponentExtension extension) throws NdComponentExtensionException;
}
