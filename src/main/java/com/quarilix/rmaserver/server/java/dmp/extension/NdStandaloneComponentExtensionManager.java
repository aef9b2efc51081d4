/*
 * Lists and pulls extensions from a local folder named by the LOCAL_EXTENSIONS_FOLDER system
 * property. No remote manager is involved. Listing returns an empty list when the property is
 * unset or empty, and logs a warning when it does not name an existing directory. Pulling scans
 * the extensions in that folder and returns the first one that matches the descriptor, or null.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.component.descriptor.ArchetypeDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NdStandaloneComponentExtensionManager extends NdAbstractComponentExtensionManager
{

	public NdStandaloneComponentExtensionManager(NdRomConnectionContext context)
	{
		super(context);
	}

	@Override
	public List<ArchetypeDescriptor> listAvailableExtensions() throws IOException
	{
		List<ArchetypeDescriptor> result = new ArrayList<>();
		String localExtensionsFolder = getLocalExtensionsFolder();
		// A null or empty property means no local extensions are configured, so the empty list is
		// returned without a warning.
		if (localExtensionsFolder != null && localExtensionsFolder.length() > 0)
		{
			File folder = new File(getLocalExtensionsFolder());
			if (folder.exists() && folder.isDirectory())
				result = listExtensionDescriptorsInFolder(folder);
			else
				logger.warning(NdStrings.formatOne("ConfiguredFolderForExtensionsDoesNotExist", getLocalExtensionsFolder()));
		}
		return result;
	}

	@Override
	public NdComponentExtension pullExtension(ArchetypeDescriptor descriptor) throws IOException
	{
		NdComponentExtension result = null;
		// If the property is unset, new File(null) throws NullPointerException here.
		List<NdComponentExtension> list = listExtensionsInFolder(new File(getLocalExtensionsFolder()));
		// The result == null condition ends the scan at the first matching extension.
		for (int i = 0; i < list.size() && result == null; i++)
		{
			NdComponentExtension extension = list.get(i);
			if (NdComponentExtension.areExtensionsEqual(extension, descriptor))
				result = extension;
		}
		return result;
	}

	private String getLocalExtensionsFolder()
	{
		return NdSystemProperties.getSystemProperty("LOCAL_EXTENSIONS_FOLDER");
	}

	private NdLogger	logger	= NdLog4JConsoleFactory.getLogger(this.getClass().getName());
}
