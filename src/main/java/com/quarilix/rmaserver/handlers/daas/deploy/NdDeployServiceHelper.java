/*
 * Builds the deployment link tree for a set of projects from a component descriptor and an
 * optional running component instance. createProjectDeploymentLinksInfo reads the descriptor's
 * endpoint contributions once and filters them per project. It passes each project with at least
 * one endpoint to buildProjectEntryPoints. That method pairs each entry point id with matching
 * endpoints, builds WSDL, REST and swagger URLs from the instance URL, endpoint path and solution
 * id, and turns each entry point into a leaf through createEntryPoint.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.component.descriptor.EndpointDescriptor;
import com.fico.dmp.manager.model.ComponentInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NdDeployServiceHelper
{
	/**
	 * Joins parent project id and entry point id in buildEntryId, giving ids such as P1_EP1.
	 */
	private static char separator = '_';
	private static final String swaggerEndpointName = "SwaggerRestEndpoint";
	/**
	 * Regex flag prepended in extractEndpointName so the project prefix is removed in any case;
	 * the id after it is read as a pattern, not literal text.
	 */
	private static final String caseInsensitivePrefix = "(?i)";
	
	public static NdProjectsDeploymentLinksInfoV1 createProjectDeploymentLinksInfo(List<String> projectIdList,
			ComponentDescriptor compDescriptor, ComponentInstance currentComponentInstance)
					throws NdRMAException, IOException
	{
		
		NdProjectsDeploymentLinksInfoV1 projectDeploymentLinksInfo = new NdProjectsDeploymentLinksInfoV1();
		List<NdProjectEntryPointsDeploymentInfoV1> projectsDeploymentInfo = new ArrayList<NdProjectEntryPointsDeploymentInfoV1>();
		NdProjectEntryPointsDeploymentInfoV1 projectEntryPointsDeploymentInfo;

		List<EndpointDescriptor> endpointDescriptors = null;
		String baseUrl = null;

		// Fetched once and filtered per project below, so the descriptor is not read again inside
		// the loop.
		List<EndpointDescriptor> managedEndpoints = NdDMPComponentJsonHelper
				.getEndPointContributions(compDescriptor);

		for(String projectId : projectIdList)
		{

			endpointDescriptors = 
					NdDMPComponentJsonHelper.getEndpointDescriptorsByProjectId(projectId,managedEndpoints);
			// Reset each pass; with no component instance every URL starts with the endpoint path
			// alone.
			baseUrl = "";

			if(currentComponentInstance!= null)
			{
				baseUrl = currentComponentInstance.getUrl();
			}
			if (endpointDescriptors.size() > 0)
			{
				List<String> entryPointIds = NdDMPComponentJsonHelper
						.getProjectEntryPointsFromEndpointDescriptors(endpointDescriptors);
				projectEntryPointsDeploymentInfo = buildProjectEntryPoints(entryPointIds, projectId,
						endpointDescriptors, baseUrl);
				// Set only when some project has endpoints, so it stays null otherwise; without an
				// instance it is the empty string.
				projectDeploymentLinksInfo.setEnvironment(currentComponentInstance!= null?currentComponentInstance.getEnv():"");
				projectsDeploymentInfo.add(projectEntryPointsDeploymentInfo);
			}
		}

		// If no project had endpoints, the projects list is left null instead of empty.
		if (projectsDeploymentInfo.size() > 0)
		{
			projectDeploymentLinksInfo.setProjects(projectsDeploymentInfo);
		}
		return projectDeploymentLinksInfo;
	}
	
	private static NdProjectEntryPointsDeploymentInfoV1 buildProjectEntryPoints(List<String> entryPointIdList,
			String projectId, List<EndpointDescriptor> projectEndpointDescriptors, String baseUrl)
	{

		NdProjectEntryPointsDeploymentInfoV1 projectEntryPoints = new NdProjectEntryPointsDeploymentInfoV1();
		projectEntryPoints.setId(projectId);
		
		// Created once for all entry points and never cleared, so a URL put for one entry point
		// stays for the next unless a later match overwrites it.
		HashMap<String,String> endpointUrlMap = new HashMap<String,String>();
		String projectTypeSuffix = NdDMPUtil.getSolutionId();
		String deploymentPath;
		String displayName = null;
		String swaggerUrl = "";
		String ruleProjectId = null;
		String urlPostString = "";

		List<NdEntryPointDeploymentInfoV1> entryPointsDeploymentInfo = new ArrayList<NdEntryPointDeploymentInfoV1>();
		
		for (String ruleProjectEntryPoint : entryPointIdList)
		{

		for (EndpointDescriptor projectEndpointDescriptor : projectEndpointDescriptors)
		{
			ruleProjectId = ruleProjectEntryPoint;
			displayName = extractEndpointName(
					projectEndpointDescriptor.getName(), ruleProjectId);
			
			// Matches when the descriptor id ends with the entry point id in any case, or ends
			// with the swagger endpoint name, so the swagger endpoint matches every entry point.
			if (projectEndpointDescriptor.getId().toUpperCase().endsWith(ruleProjectId.toUpperCase())
					||projectEndpointDescriptor.getId().endsWith(NdDeployServiceHelper.swaggerEndpointName))
			{
				
				
				if (projectEndpointDescriptor.getType().equals("ws"))
				{

					deploymentPath = projectEndpointDescriptor.getUrl();
					urlPostString = "?wsdl";

					// For example, base B, path /p and solution id S give B/pS?wsdl, with the
					// solution id placed before the query.
					endpointUrlMap.put("WSEndpointDescriptor.TYPE",
							baseUrl + deploymentPath + projectTypeSuffix + urlPostString);
				}

				if (projectEndpointDescriptor.getType().equals("rest"))
				{

					deploymentPath = projectEndpointDescriptor.getUrl();
					urlPostString = "?solutionID=";

					if(!projectEndpointDescriptor.getName().startsWith(swaggerEndpointName))
					{
						endpointUrlMap.put("RESTEndpointDescriptor.TYPE",
								baseUrl + deploymentPath + urlPostString + projectTypeSuffix);
					}
					else
					{
						// One swagger URL per project: the last match wins, and it stays the empty
						// string if none matches.
						swaggerUrl = baseUrl + deploymentPath + urlPostString + projectTypeSuffix;
					}

				}
			}
		}
			
		NdEntryPointDeploymentInfoV1 entryPointDeploymentInfo = 
				createEntryPoint( ruleProjectId, endpointUrlMap,projectId);
		
		entryPointsDeploymentInfo.add(entryPointDeploymentInfo);
		}
	
		// Taken from the last descriptor checked for the last entry point; with an empty entry
		// point list it is null.
		projectEntryPoints.setName(displayName);
		projectEntryPoints.setEntryPoints(entryPointsDeploymentInfo);
		projectEntryPoints.setSwaggerJson(swaggerUrl);

		return projectEntryPoints;
	}
	
	private static String extractEndpointName(String endpointName,
			String projectFileId)
	{
		// The hyphen index is taken on the name after the prefix is removed, and the substring is
		// cut from that same name.
		String strippedName = endpointName.replaceAll(
				caseInsensitivePrefix + NdDeploymentUtil
						  .stripUnderScore(projectFileId, false)
								.toLowerCase()
								+ "-", "");
		// With no hyphen left, indexOf gives -1 and the whole stripped name is returned. If the
		// stripped project id is abc, abc-loan-score becomes loan-score and then score.
		int indexOfHyphen = strippedName.indexOf("-");
		String entrypointShortName = strippedName.substring(indexOfHyphen + 1);

		return entrypointShortName;
	}
	
	private static String buildEntryId(String projectId, String entryPointName)
	{
		return projectId + separator + entryPointName;
	}
	
	private static NdEntryPointDeploymentInfoV1 createEntryPoint(String projectId, HashMap<String,String>endpointUrlMap,
			 String parentId)
	{
		NdEntryPointDeploymentInfoV1 entryPointInfo = new NdEntryPointDeploymentInfoV1();
		 
		 entryPointInfo.setName(projectId);
		 entryPointInfo.setId(buildEntryId(parentId,projectId) );
		 entryPointInfo.setWsdl(endpointUrlMap.get("WSEndpointDescriptor.TYPE"));
		 entryPointInfo.setRest(endpointUrlMap.get("RESTEndpointDescriptor.TYPE"));
		 
		 return entryPointInfo;
	}

}
