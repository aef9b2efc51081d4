/*
 * Pulls component extensions from a DMP manager into a local folder. Listing asks the DMP
 * component context for its asset descriptors. If listing fails, the error is logged and an empty
 * list is returned. Pulling keeps only the asset contributions of a descriptor and empties a
 * folder named after the descriptor under the pull folder. It then downloads each asset over HTTP
 * with a bearer token from the DMP security context. Only if every download succeeds does it write
 * the descriptor as component.json and load an extension from that file.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJsonUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.component.descriptor.ArchetypeDescriptor;
import com.fico.dmp.component.descriptor.AssetArchetypeDescriptor;
import com.fico.dmp.context.ComponentContext;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Manages extensions registered in the DMP manager.
 *
 */



public class NdDMPComponentExtensionManager extends NdAbstractComponentExtensionManager
{

	public NdDMPComponentExtensionManager(NdRomConnectionContext context)
	{
		super(context);
	}

	@Override
	public List<ArchetypeDescriptor> listAvailableExtensions()
	{
		// Stays empty and is returned when listAssetDescriptors throws; the exception is logged,
		// not rethrown.
		List<ArchetypeDescriptor> result = new ArrayList<>();
		try {
			result = listAssetDescriptors();
		}
		catch (Exception e) {
			logger.warning(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public NdComponentExtension pullExtension(ArchetypeDescriptor ad) throws IOException, Oauth2ClientException, JsonProcessingException
	{
		NdComponentExtension extension = null;
		// Contributions that are not AssetArchetypeDescriptor instances are dropped and never
		// downloaded.
		List<AssetArchetypeDescriptor> adList = filterAssetContributions(ad);
		File targetFolder = new File(getPullFolder(), ad.getName());
		// The old folder goes first so files from an earlier pull of the same name do not mix with
		// new ones. If deletion fails, the folder stays and downloads overwrite files of the same
		// name.
		cleanFolder(targetFolder);
		targetFolder.mkdirs();
		boolean ok = downloadAssets(adList, targetFolder);
		// When any download returns false, null is returned and the files already downloaded are
		// left in the folder.
		if (ok)
		{
			File componentFile = new File(targetFolder, "component.json");
			// The descriptor is written with the DMP JSON mapper so that NdComponentExtension.load
			// can read it back from this file.
			NdIOUtil.saveTextFile(componentFile.getCanonicalPath(), NdJsonUtil.toJSON(ad, NdDMPUtil
					.getJsonMapper()));
			extension = new NdComponentExtension(componentFile);
			extension.load();
		}
		return extension;
	}

	private List<AssetArchetypeDescriptor> filterAssetContributions(ArchetypeDescriptor ad)
	{
		List<AssetArchetypeDescriptor> result = new ArrayList<>();
		List<ArchetypeDescriptor> contributions = ad.getContributions();
		for (int i = 0; i < contributions.size(); i++)
		{
			if (contributions.get(i) instanceof AssetArchetypeDescriptor)
				result.add((AssetArchetypeDescriptor) contributions.get(i));
		}
		return result;
	}

	/**
	 * If the provided folder can't be deleted for any reason we'll just leave it there.
	 */
	private void cleanFolder(File location)
	{
		if (!NdIOUtil.tryDeleteFolder(location))
		{
			logger.warning(NdStrings.formatOne("CannotDeleteFolder", location));
		}
	}

	private List<ArchetypeDescriptor> listAssetDescriptors() throws JsonProcessingException, IOException
	{
		ComponentContext cc = DMPContext.getContext().getComponentContext();
		// If listAssets throws DMPException, the warning is logged and this empty collection is
		// what gets returned.
		Collection<ArchetypeDescriptor> assets = new ArrayList<>();
		try {
			assets = cc.listAssets();
		}
		catch (DMPException e)
		{
			logger.warning(NdStrings.getMessage("ErrorListingExtensions"), e);
		}
		return new ArrayList<>(assets);
	}

	private boolean downloadAssets(List<AssetArchetypeDescriptor> assets, File targetFolder) throws IOException, Oauth2ClientException
	{
		boolean ok = true;
		File target;
		String assetUrl;
		String managerUrl = getManagerUrl();

		for (AssetArchetypeDescriptor contribution : assets) 
		{
			// Downloads stop at the first failed asset; the remaining contributions are not tried.
			if (!ok)
				break;

			logger.info(NdStrings.formatThree("DMPContributionInfo", contribution.getKind(), contribution.getName(),
					contribution.getType()));
			String url = contribution.getUrl();
			logger.info(NdStrings.formatOne("DMPSubAssetURL", url));
			// The file name is the text between "content/" and the first "?", for example
			// "x/content/rules/a.jar?v=1" gives "rules/a.jar". A URL with no "?", or with "?"
			// before that start, makes substring throw StringIndexOutOfBoundsException.
			String fileName = url.substring(url.indexOf("content/") + "content/".length(), url.indexOf("?"));
			target = new File(targetFolder, fileName);
			// The extracted name can hold ".." segments or subfolders. Any target whose canonical
			// path escapes the folder aborts the whole pull with an IOException.
			if (!isInsideFolder(targetFolder, target))
				throw new IOException("Asset file path is outside the target folder: " + fileName);
			logger.info(NdStrings.formatOne("DMPSubAssetFilePath", target.getCanonicalPath()));
			// The contribution URL is relative and is joined to the manager URL with a single
			// slash.
			assetUrl = managerUrl + "/" + url;
			logger.info(NdStrings.formatOne("DMPSubAssetCompleteURL", assetUrl));
			ok = downloadAsset(assetUrl, null, target, contribution.getName(), contribution.getType());
		}
		return ok;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/ext2" from matching "/data/ext".
		// It also means the folder itself does not count as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}

	/**
	 * Returns true if the file was downloaded successfully, false otherwise.
	 */
	private boolean downloadAsset(String assetUrl, String assetsEndPoint, File target, String assetName, String assetType)
			throws IOException, Oauth2ClientException
	{
		boolean ok;
		// A new client is built for each asset.
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClient client = clientBuilder.build();
		HttpGet request = new HttpGet(assetUrl);
		// The access token is fetched again for every request.
		request.addHeader("Authorization", "Bearer " + DMPContext.getContext().getSecurityContext().getClientAccessToken());

		HttpResponse response = client.execute(request);

		int responseCode = response.getStatusLine().getStatusCode();
		logger.info(NdStrings.formatOne("DownloadAssetResponse", responseCode));

		// Any 2xx status counts as success; any other status returns false without reading the
		// body.
		if (200 <= responseCode && responseCode < 300)
		{
			InputStream is = response.getEntity().getContent();
			ok = true;
			target.mkdirs();
			Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		else
			ok = false;
		return ok;
	}

	private String getManagerUrl()
	{
		return DMPContext.getEnv("DMP_MANAGER_URL");
	}

	private File getPullFolder()
	{
		// The pull folder is the fixed relative path under the DMP_DATA_DIR environment value.
		return new File(DMPContext.getEnv("DMP_DATA_DIR") + File.separator + NdComponentExtensionConstants.TEMP_EXTENSIONS_PULL_FOLDER_PATH);
	}

	private NdLogger	logger	= NdLog4JConsoleFactory.getLogger(this.getClass().getName());

}
