package com.quarilix.rmaserver.handlers.projectconfig;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadBTMSupport;
import com.quarilix.rmaserver.resources.NdRmaClassPathInfo;
import com.quarilix.rmaserver.resources.NdRmaJarFileContent;
import com.quarilix.rmaserver.resources.NdRmaProjectJarsResourceManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdRmaServerFileResource;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import javax.ws.rs.ForbiddenException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles the project jar management commands.
 *
 *
 */
public class NdManageProjectJarsHandler extends NdAbstractActionHandler
{

	/**
	 * Any Throwable from dispatch is caught, logged and turned into an error response, so the
	 * caller always gets a document.
	 */
	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException
	{
		NdAction action = request.getAction();

		try
		{
			dispatchCommand(request);
		}
		catch (Throwable e)
		{
			action.setResponseStatus("error");
			action.setResponseExceptions(new Throwable[] { e });
			request.getServletContext().log("Exception occurred during action execution[action id=" + action.getId() + "]",
					e);
		}

		return action.getDocumentForResponse();
	}

	/**
	 * Dispatch the command to necessary action based on command identifier.
	 *
	 * @param request
	 *            Incoming action request
	 * @throws Throwable
	 *             if the command fails
	 */
	private void dispatchCommand(NdActionRequest request) throws Throwable
	{
		NdAction action = request.getAction();

		// get session info
		NdRmaSession rmaSession = getRmaSession(request);
		// An invalid session returns with no status set by this method.
		if (!isSessionValid(request, rmaSession))
			return;

		// get command code identifier
		String commandCode = getRequiredParameter(action, NdManageProjectJarsCmdConstants.COMMAND_CODE_PARAM);

		try
		{
			// An unknown command code matches no branch, adds no exception and ends with success
			// status.
			if (NdManageProjectJarsCmdConstants.CMD_GET_ALL_PROJECT_JARS.equals(commandCode))
			{
				getAllProjectJars(action, rmaSession);
			}
			// CMD_GET_PROJECT_JAR_FILE_RESTRICTIONS
			else if (NdManageProjectJarsCmdConstants.CMD_GET_PROJECT_JAR_FILE_RESTRICTIONS.equals(commandCode))
			{
				getProjectJarFileRestrictions(action, rmaSession);
			}
			else if (NdManageProjectJarsCmdConstants.CMD_DELETE_PROJECT_JAR.equals(commandCode))
			{
				// deletion requires write permission on the project
				if (NdDMPUtil.isDMPEnabled()) {
					// Stays null when the session has no project; the permission check then gets
					// null.
					String strProjectGUID = null;
					NdRmaProject rmaProject = rmaSession.getProject();
					if (rmaProject != null) {
						strProjectGUID = NdRmaProjectEndpointsHelper.getRmaProjectGUID(rmaProject);
					}
					NdDMPProjectPermissionValidator perm = null;

					// Only checked when DMP is enabled; otherwise deletion goes ahead with no
					// write check.
					if (!(perm = NdDMPProjectPermissionValidator.getInstance()).hasWritePermission(strProjectGUID)) {
						String strMsg = "User don't have write permission.";
						throw new ForbiddenException(strMsg);
					}
				}
				deleteProjectJar(action, rmaSession);
			}
			else if (NdManageProjectJarsCmdConstants.CMD_GET_PROJECT_JAR_PACKAGES.equals(commandCode))
			{
				getProjectJarPackages(action, rmaSession);
			}
			else if (NdManageProjectJarsCmdConstants.CMD_GET_JAR_PACKAGE_CLASSES.equals(commandCode))
			{
				getJarPackageClasses(action, rmaSession);
			}
		}
		catch (NdRmaServerException e)
		{
			action.addResponseException(e);
		}
		catch (ForbiddenException e)
		{
			// A permission failure is tagged "403" so the response carries that status code.
			action.addResponseException(e, "403");
		}

		// Set to error first, then overwritten with success only when no exception was recorded.
		action.setResponseStatus("error");

		// if no error is added, set success
		if (!action.hasResponseExceptions())
			action.setResponseStatus("success");
	}

	/**
	 * gets all jars available for classpath
	 *
	 * @param action
	 *            Incoming action request
	 * @param rmaSession
	 *            RMASession for the request
	 * @throws NdRmaServerException
	 *             if the command fails
	 */
	private void getAllProjectJars(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
	{
		// If the session property is missing or of another type, nothing is done and no data is
		// set, yet the command still reports success.
		Object resourceManagerFactoryObj = rmaSession.getSessionProperties()
				.getSessionProperty("RMA_RESOURCE_MANAGER");
		if (resourceManagerFactoryObj instanceof NdRmaResourceManagerFactory)
		{
			NdRmaResourceManagerFactory resourceManagerFactory = (NdRmaResourceManagerFactory) resourceManagerFactoryObj;

			String jsonResponse = "";
			NdRmaProjectJarsResourceManager projectJarsResourceManager = (NdRmaProjectJarsResourceManager) resourceManagerFactory
					.getProjectJarsResourceManager();

			// retrieve file resources
			NdRmaServerFileResource[] ndRmaServerFileResources = projectJarsResourceManager.getResources(true);

			// serialize data to JSON
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				// Serialization failure is wrapped so the dispatcher records it as a response
				// exception.
				jsonResponse = mapper.writeValueAsString(ndRmaServerFileResources);
			}
			catch (JsonProcessingException e1)
			{
				throw new NdRmaServerException(e1);
			}

			// generate XML document for response
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

			Element data = doc.createElement(NdManageProjectJarsCmdConstants.DATA_ELEMENT);
			Element jsonData = doc.createElement(NdManageProjectJarsCmdConstants.JSON_DATA_ELEMENT);
			// JSON goes inside CDATA so its quotes and brackets need no XML escaping.
			CDATASection cDataSection = doc.createCDATASection(jsonResponse);
			jsonData.appendChild(cDataSection);
			data.appendChild(jsonData);
			doc.appendChild(data);

			// set response
			action.setResponseData(data);
		}
	}

	/**
	 * gets the validation criteria for project jar files
	 *
	 * @param action
	 *            Incoming action request
	 * @param rmaSession
	 *            RMASession for the request
	 * @throws NdRmaServerException
	 *             if the command fails
	 */
	private void getProjectJarFileRestrictions(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
	{
		Object resourceManagerFactoryObj = rmaSession.getSessionProperties()
				.getSessionProperty("RMA_RESOURCE_MANAGER");
		if (resourceManagerFactoryObj instanceof NdRmaResourceManagerFactory)
		{
			NdRmaResourceManagerFactory resourceManagerFactory = (NdRmaResourceManagerFactory) resourceManagerFactoryObj;

			String jsonResponse = "";
			NdRmaProjectJarsResourceManager projectJarsResourceManager = (NdRmaProjectJarsResourceManager) resourceManagerFactory
					.getProjectJarsResourceManager();

			// retrieve validation criteria
			Hashtable<String, Object> hTable = projectJarsResourceManager.getValidationCriteria();

			// serialize data to JSON
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				// The Hashtable is serialized as a JSON object keyed by its string keys.
				jsonResponse = mapper.writeValueAsString(hTable);
			}
			catch (JsonProcessingException e1)
			{
				throw new NdRmaServerException(e1);
			}

			// generate XML document for response
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

			Element data = doc.createElement(NdManageProjectJarsCmdConstants.DATA_ELEMENT);
			Element jsonData = doc.createElement(NdManageProjectJarsCmdConstants.JSON_DATA_ELEMENT);
			CDATASection cDataSection = doc.createCDATASection(jsonResponse);
			jsonData.appendChild(cDataSection);
			data.appendChild(jsonData);
			doc.appendChild(data);

			// set response
			action.setResponseData(data);
		}
	}

	/**
	 * deletes jars uploaded for classpath
	 *
	 * @param action
	 *            Incoming action request
	 * @param rmaSession
	 *            RMASession
	 * @throws NdRmaServerException
	 *             if the command fails
	 */
	private void deleteProjectJar(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
	{
		// get file id for deletion
		String fileId = getRequiredParameter(action, NdManageProjectJarsCmdConstants.FILE_ID_PARAM);

		Object resourceManagerFactoryObj = rmaSession.getSessionProperties()
				.getSessionProperty("RMA_RESOURCE_MANAGER");
		if (resourceManagerFactoryObj instanceof NdRmaResourceManagerFactory)
		{
			NdRmaResourceManagerFactory resourceManagerFactory = (NdRmaResourceManagerFactory) resourceManagerFactoryObj;

			// retrieve file resources
			NdRmaProjectJarsResourceManager projectJarsResourceManager = (NdRmaProjectJarsResourceManager) resourceManagerFactory
					.getProjectJarsResourceManager();

			// delete file resource
			projectJarsResourceManager.deleteResource(fileId);

			// delete the jar content entry for the deleted file
			NdRmaClassPathInfo.deleteRmaJarFileContent(fileId);

			// refresh project classpath
			refreshProjectClasspath(projectJarsResourceManager, rmaSession);
		}
	}

	/**
	 * refresh project classpath from the remaining project jar resources
	 *
	 * @param rmaProjectJarsResourceManager
	 *            ProjectJarsResourceManage
	 * @param rmaSession
	 *            RMASession for the request
	 * @throws NdRmaServerException
	 *             if the classpath update fails
	 */
	private void refreshProjectClasspath(NdRmaProjectJarsResourceManager rmaProjectJarsResourceManager,
			NdRmaSession rmaSession) throws NdRmaServerException
	{
		// Here we need to reload jar files to class path.
		// construct classpath string array from project jars resources.
		NdRmaServerFileResource[] ndRmaServerFileResources = rmaProjectJarsResourceManager.getResources(false);
		// Each path is built as resource path, separator and name; for example "/jars" and "a.jar"
		// give "/jars/a.jar" on Unix.
		File[] file = new File[ndRmaServerFileResources.length];
		for (int index = 0; index < ndRmaServerFileResources.length; index++)
		{
			file[index] = new File(
					ndRmaServerFileResources[index].getPath() + File.separator + ndRmaServerFileResources[index].getName());
		}
		try
		{
			// With DaaS enabled the helper syncs the session's classpath and the file list built
			// above goes unused.
			if (rmaSession.getSessionProperties().isDaaSEnabled())
				NdRmaProjectEndpointsHelper.syncProjectClasspath(rmaSession);
			else
				rmaSession.getProject().updateProjectClasspath(NdRmaRESTSupport.buildUploadRulePaths(file));
		}
		catch (NdRMAException e)
		{
			throw new NdRmaServerException(e);
		}
	}

	/**
	 * gets packages available in uploaded jar
	 *
	 * @param action
	 *            Incoming action request
	 * @param rmaSession
	 *            RMASession
	 * @throws NdRmaServerException
	 *             if the command fails
	 */
	private void getProjectJarPackages(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
	{
		Object resourceManagerFactoryObj = rmaSession.getSessionProperties()
				.getSessionProperty("RMA_RESOURCE_MANAGER");

		// get jar file name
		String jarFile = getRequiredParameter(action, NdManageProjectJarsCmdConstants.JAR_FILE);

		if (resourceManagerFactoryObj instanceof NdRmaResourceManagerFactory)
		{
			NdRmaResourceManagerFactory resourceManagerFactory = (NdRmaResourceManagerFactory) resourceManagerFactoryObj;

			String jsonResponse = "";
			NdRmaProjectJarsResourceManager projectJarsResourceManager = (NdRmaProjectJarsResourceManager) resourceManagerFactory
					.getProjectJarsResourceManager();

			// retrieve file resource
			File fileResource = projectJarsResourceManager.getFileResource(jarFile);

			// get contents from archive
			NdRmaJarFileContent rmaJarFileContent;
			try
			{
				// A null package name asks for the archive contents without picking one package.
				rmaJarFileContent = NdRmaClassPathInfo.getRmaJarFileContent(fileResource, jarFile, null);
			}
			catch (NdRMAException e)
			{
				throw new NdRmaServerException(e);
			}

			HashMap<String, Object> jarDetails = new HashMap<String, Object>();

			// The response uses the content's id as the jar key, not the requested name.
			jarDetails.put(NdManageProjectJarsCmdConstants.JAR_FILE, rmaJarFileContent.getId());
			jarDetails.put(NdManageProjectJarsCmdConstants.PACKAGE_LIST,
					NdUploadBTMSupport.getFilteredPackageNames(rmaJarFileContent));

			// serialize data to JSON
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				jsonResponse = mapper.writeValueAsString(jarDetails);
			}
			catch (JsonProcessingException e1)
			{
				throw new NdRmaServerException(e1);
			}

			// generate XML document for response
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

			Element data = doc.createElement(NdManageProjectJarsCmdConstants.DATA_ELEMENT);
			Element jsonData = doc.createElement(NdManageProjectJarsCmdConstants.JSON_DATA_ELEMENT);
			CDATASection cDataSection = doc.createCDATASection(jsonResponse);
			jsonData.appendChild(cDataSection);
			data.appendChild(jsonData);
			doc.appendChild(data);

			// set response
			action.setResponseData(data);
		}
	}

	/**
	 * gets classes available in package in a uploaded jar
	 *
	 * @param action
	 *            Incoming action request
	 * @param rmaSession
	 *            RMASession
	 * @throws NdRmaServerException
	 *             if the command fails
	 */
	private void getJarPackageClasses(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
	{
		Object resourceManagerFactoryObj = rmaSession.getSessionProperties()
				.getSessionProperty("RMA_RESOURCE_MANAGER");

		// get jar file name
		String jarFile = getRequiredParameter(action, NdManageProjectJarsCmdConstants.JAR_FILE);
		// get package name
		String packageName = getRequiredParameter(action, NdManageProjectJarsCmdConstants.PACKAGE_NAME);

		if (resourceManagerFactoryObj instanceof NdRmaResourceManagerFactory)
		{
			NdRmaResourceManagerFactory resourceManagerFactory = (NdRmaResourceManagerFactory) resourceManagerFactoryObj;

			String jsonResponse = "";
			NdRmaProjectJarsResourceManager projectJarsResourceManager = (NdRmaProjectJarsResourceManager) resourceManagerFactory
					.getProjectJarsResourceManager();

			// retrieve file resource
			File fileResource = projectJarsResourceManager.getFileResource(jarFile);

			// get contents from archive
			NdRmaJarFileContent rmaJarFileContent;
			try
			{
				// Here the package name is passed, restricting the contents read to that package.
				rmaJarFileContent = NdRmaClassPathInfo.getRmaJarFileContent(fileResource, jarFile, packageName);
			}
			catch (NdRMAException e)
			{
				throw new NdRmaServerException(e);
			}

			HashMap<String, Object> classDetails = new HashMap<String, Object>();

			classDetails.put(NdManageProjectJarsCmdConstants.JAR_FILE, rmaJarFileContent.getId());
			// The requested package name is echoed back so the client can match the reply to its
			// request.
			classDetails.put(NdManageProjectJarsCmdConstants.PACKAGE_NAME, packageName);
			classDetails.put(NdManageProjectJarsCmdConstants.CLASS_LIST,
					NdUploadBTMSupport.getFilteredClassNames(rmaJarFileContent, packageName));

			// serialize data to JSON
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				jsonResponse = mapper.writeValueAsString(classDetails);
			}
			catch (JsonProcessingException e1)
			{
				throw new NdRmaServerException(e1);
			}

			// generate XML document for response
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

			Element data = doc.createElement(NdManageProjectJarsCmdConstants.DATA_ELEMENT);
			Element jsonData = doc.createElement(NdManageProjectJarsCmdConstants.JSON_DATA_ELEMENT);
			CDATASection cDataSection = doc.createCDATASection(jsonResponse);
			jsonData.appendChild(cDataSection);
			data.appendChild(jsonData);
			doc.appendChild(data);

			// set response
			action.setResponseData(data);
		}
	}

}
