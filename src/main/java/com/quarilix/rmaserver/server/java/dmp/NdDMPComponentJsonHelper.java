/*
 * Keeps the DMP component configuration in step with the projects a user creates, renames and
 * deletes, by reading JSON descriptor files with the shared Jackson mapper, changing the
 * descriptor objects in memory and writing them back pretty-printed. Project UI entries live in
 * the multi-project UI contributions file under four fixed group descriptors, named Open Project,
 * Configure Project, Project Settings and Delete Project. Each project adds one child element to
 * each group, with an id of the project id plus a suffix. Endpoint descriptors live in component
 * JSON files and are tied to a project by the project id that starts their id. Every public method
 * reads its file fresh, so the files, not fields, hold the state between calls.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdAdvisorRmaStandardDMPEndpoints;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdProjectDeploymentInfoV1;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints;
import com.quarilix.util.NdJsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.component.descriptor.DescriptorElement;
import com.fico.dmp.component.descriptor.EndpointDescriptor;
import com.fico.dmp.component.descriptor.RESTEndpointDescriptor;
import com.fico.dmp.component.descriptor.UserInterfaceDescriptor;
import com.fico.dmp.component.descriptor.WSEndpointDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields, so separate instances share only the static constants and the files on
 * disk.
 */
public class NdDMPComponentJsonHelper
{
    /**
     * The four suffixes are appended to a project id to form the ids of the UI elements built in
     * buildContributions, for example "P1" plus this one gives "P1_Openproject", which
     * filterElementsByProjectId later finds by its "P1" prefix.
     */
    private static final String OPEN_PROJECT_SUFFIX = "_Openproject";
    private static final String PROJECT_SETTINGS_SUFFIX = "_Openprojectsettings";
    private static final String CONFIGURE_PROJECT_SUFFIX = "_Configureproject";
    private static final String DELETE_PROJECT_SUFFIX = "_Deleteproject";
    /**
     * Used as the projectPath parameter of the Delete Project and Project Settings URLs; the space
     * is already percent-encoded.
     */
    private static final String DECISION_EXECUTOR_PATH = "/Decision%20Executor";
    /**
     * The standard component file; updateEndpointContributionsByProjectId always writes its result
     * here, whichever file it read.
     */
    private static final File COMPONENT_JSON_FILE = new File(NdDMPUtil.getDMPDirectory(), "/component.json");
    final static Logger LOG = LoggerFactory.getLogger(NdDMPComponentJsonHelper.class);

    /**
     * Registers a project in the UI contributions file, either by adding one element to each
     * existing group descriptor or, when none exist yet, by creating all four groups. No check is
     * made for an element with the same id, so a second call for the same project adds a second
     * element to each group.
     */
    public void addProject(NdDecisionModelerProjectInfoV1 project) throws IOException
    {
        List<UserInterfaceDescriptor> newUserInterfaces = new ArrayList<>();

        // The whole list is kept so that the file can be written back with every non-project
        // descriptor unchanged.
        List<UserInterfaceDescriptor> descriptors = readUiContributions();
        // The filtered list holds the same descriptor objects as the full list, so changing their
        // contributions also changes what is written at the end.
        List<UserInterfaceDescriptor> projectDescriptors = filterProjectUiDescriptors(descriptors); 
       
        // Groups exist already: buildContributions appends this project's element to the group's
        // own list and hands that list back.
        if (projectDescriptors.size() > 0)
        {
            for (UserInterfaceDescriptor uiDescriptor: projectDescriptors)
            {
                uiDescriptor.setContributions(buildContributions(uiDescriptor, project));
            }
        }
        else
        {
            // No groups exist yet, for example after deleteProject emptied and removed them all;
            // the four groups are parsed from inline templates with empty contributions and given
            // this project's element.
            UserInterfaceDescriptor openProjectDesriptor = parseUiDescriptor(
"    {"
+ "      \"id\": \"Openproject\","
+ "      \"kind\": \"ui\","
+ "      \"type\": \"html\","
+ "      \"name\": \"Open Project\","
+ "      \"description\": \"\","
+ "	   \"contributions\" :["
+ "    	],"
+ "      \"env\": ["
+ "        \"design\""
+ "      ]"
+ "    }");
            openProjectDesriptor.setContributions(buildContributions(openProjectDesriptor, project));
            newUserInterfaces.add(openProjectDesriptor);

            UserInterfaceDescriptor configureDescriptor = parseUiDescriptor(
" {"
+ "    \"id\" : \"Configureproject\","
+ "    \"kind\" : \"ui\","
+ "    \"type\" : \"html\","
+ "    \"name\" : \"Configure Project\","
+ "    \"contributions\" :["
+ "    ],"
+ "    \"description\" : \"Configures the object model and rules content for the projects.\","
+ "    \"env\" : [ \"design\" ] }");
            configureDescriptor.setContributions(buildContributions(configureDescriptor, project));
            newUserInterfaces.add(configureDescriptor);

            UserInterfaceDescriptor projectSettingsDesriptor = parseUiDescriptor(
" {"
+ "    \"id\" : \"Openprojectsettings\","
+ "    \"kind\" : \"ui\","
+ "    \"type\" : \"html\","
+ "    \"name\" : \"Project Settings\","
+ "    \"description\" : \"\","
+ "	 \"contributions\" :["
+ "    ],"
+ "    \"env\" : [ \"design\" ] }");
            projectSettingsDesriptor.setContributions(buildContributions(projectSettingsDesriptor, project));
            newUserInterfaces.add(projectSettingsDesriptor);

            UserInterfaceDescriptor deleteProjectDesriptor = parseUiDescriptor(
  "    {"
+ "      \"id\": \"Deleteproject\","
+ "      \"kind\": \"ui\","
+ "      \"type\": \"html\","
+ "      \"name\": \"Delete Project\","
+ "      \"description\": \"\","
+ "	   \"contributions\" :["
+ "    	],"
+ "      \"env\": [ \"design\" ]"
+ "    }");
            deleteProjectDesriptor.setContributions(buildContributions(deleteProjectDesriptor, project));
            newUserInterfaces.add(deleteProjectDesriptor);

            // The four new groups go after the last Configure Project entry, or after the last
            // Togglz entry if there is none; -1 means neither was found.
            int insertIndex = findInsertIndex(descriptors);

            // Neither anchor exists, so the groups are appended at the end of the list.
            if (insertIndex == -1)   
            {
                insertIndex = descriptors.size();
            }
 
            for (UserInterfaceDescriptor newUserInterface: newUserInterfaces)
            {
                // The post-increment keeps the four groups next to each other in their build
                // order; with an insert index of 3 they land at indexes 3, 4, 5 and 6.
                descriptors.add(insertIndex++, newUserInterface);
            }
        }
        
        // Written in both branches, so the existing-groups case also saves the appended elements.
        writeUiContributions(descriptors);
    }
    
    /**
     * Builds this project's child element for one group, chosen by the group's exact name, and
     * appends it to the group's contributions list, which is then returned. A name matching none
     * of the four groups leaves the list as it was.
     */
    private List<DescriptorElement> buildContributions(UserInterfaceDescriptor uiDescriptor, NdDecisionModelerProjectInfoV1 project) throws IOException
    {
        // This is the group's own list, not a copy made here, so the add calls below change the
        // descriptor directly.
        List<DescriptorElement> contributions = uiDescriptor.getContributions();
        String descriptorName = uiDescriptor.getName();

        // All four branches parse the same embedded template and then overwrite id, name and url;
        // only the dimension calls differ between branches.
        if (descriptorName != null && descriptorName.equals("Configure Project"))
        {
            UserInterfaceDescriptor projectConfigurationDesriptor = parseUiDescriptor(
 "			{"
+ "			   \"attributes\" : {"
+ "      			\"disableDialogClose\" : false,"
+ "     			 \"role\" : \"embed\","
+ "      			 \"closeAction\" : \"cancelButtonClicked\","
+ "      			 \"hasControls\" : false,"
+ "     		     \"rel\" : \"embed\","
+ "     			 \"hideAuthoringLinks\" : true"
+ "   		 },"
+ "     		 \"id\": \"\","
+ "    		 \"kind\": \"ui\","
+ "     		 \"type\": \"html\","
+ "      		  \"name\": \"\","
+ "      		  \"url\": \"\","
+ "      		  \"displayTarget\": \"embed\","
+ "      		  \"width\" : \"\","
+ "      		  \"height\" : \"\","
+ "             \"closeAction\": \"cancelButtonClicked\","
+ "             \"role\": \"embed\","
+ "             \"hasControls\": false,"
+ "             \"rel\": \"embed\","
+ "             \"hideAuthoringLinks\": false"
+ "			}");
            // With project id "P1" this element's id is "P1_Configureproject";
            // filterElementsByProjectId relies on the id starting with the project id.
            projectConfigurationDesriptor.setId(project.getId() + CONFIGURE_PROJECT_SUFFIX);
            projectConfigurationDesriptor.setName(project.getName());
            projectConfigurationDesriptor.setUrl(getConfigureProjectUrl(project));
            // Index 0 of the dimensions array is the width and index 1 the height.
            projectConfigurationDesriptor.setWidth(NdDMPComponentJsonConstants.CONFIGURE_PROJECT_DIMENSIONS[0]);
            projectConfigurationDesriptor.setHeight(NdDMPComponentJsonConstants.CONFIGURE_PROJECT_DIMENSIONS[1]);
            
            contributions.add(projectConfigurationDesriptor);
         }
        else if (descriptorName != null && descriptorName.equals("Open Project"))
        {
            UserInterfaceDescriptor projectUiDesriptor = parseUiDescriptor(
 "			{"
+ "			   \"attributes\" : {"
+ "      			\"disableDialogClose\" : false,"
+ "     			 \"role\" : \"embed\","
+ "      			 \"closeAction\" : \"cancelButtonClicked\","
+ "      			 \"hasControls\" : false,"
+ "     		     \"rel\" : \"embed\","
+ "     			 \"hideAuthoringLinks\" : true"
+ "   		 },"
+ "     		 \"id\": \"\","
+ "    		 \"kind\": \"ui\","
+ "     		 \"type\": \"html\","
+ "      		  \"name\": \"\","
+ "      		  \"url\": \"\","
+ "      		  \"displayTarget\": \"embed\","
+ "      		  \"width\" : \"\","
+ "      		  \"height\" : \"\","
+ "             \"closeAction\": \"cancelButtonClicked\","
+ "             \"role\": \"embed\","
+ "             \"hasControls\": false,"
+ "             \"rel\": \"embed\","
+ "             \"hideAuthoringLinks\": false"
+ "			}");
            // The Open Project element gets no width or height call, so it keeps the values parsed
            // from the template.
            projectUiDesriptor.setId(project.getId() + OPEN_PROJECT_SUFFIX);
            projectUiDesriptor.setName(project.getName());
            // Unlike the other three groups, this URL points at the project's own path rather than
            // the fixed executor path.
            projectUiDesriptor.setUrl(getOpenProjectUrl(project));
            contributions.add(projectUiDesriptor);
        }
        else if (descriptorName != null && descriptorName.equals("Project Settings"))
        {
            UserInterfaceDescriptor projectSettingsDesriptor = parseUiDescriptor(
 "			{"
+ "			   \"attributes\" : {"
+ "      			\"disableDialogClose\" : false,"
+ "     			 \"role\" : \"embed\","
+ "      			 \"closeAction\" : \"cancelButtonClicked\","
+ "      			 \"hasControls\" : false,"
+ "     		     \"rel\" : \"embed\","
+ "     			 \"hideAuthoringLinks\" : true"
+ "   		 },"
+ "     		 \"id\": \"\","
+ "    		 \"kind\": \"ui\","
+ "     		 \"type\": \"html\","
+ "      		  \"name\": \"\","
+ "      		  \"url\": \"\","
+ "      		  \"displayTarget\": \"embed\","
+ "      		  \"width\" : \"\","
+ "      		  \"height\" : \"\","
+ "             \"closeAction\": \"cancelButtonClicked\","
+ "             \"role\": \"embed\","
+ "             \"hasControls\": false,"
+ "             \"rel\": \"embed\","
+ "             \"hideAuthoringLinks\": false"
+ "			}");
            
            // Id becomes the project id plus "_Openprojectsettings", so renames and deletes can
            // find it by prefix.
            projectSettingsDesriptor.setId(project.getId() + PROJECT_SETTINGS_SUFFIX);
            projectSettingsDesriptor.setName(project.getName());
            projectSettingsDesriptor.setUrl(getProjectSettingsUrl(project));
            projectSettingsDesriptor.setWidth(NdDMPComponentJsonConstants.PROJECT_SETTINGS_DIMENSIONS[0]);
            projectSettingsDesriptor.setHeight(NdDMPComponentJsonConstants.PROJECT_SETTINGS_DIMENSIONS[1]);
            contributions.add(projectSettingsDesriptor);
        }
        else if (descriptorName != null && descriptorName.equals("Delete Project"))
        {
            UserInterfaceDescriptor deleteProjectUiDesriptor = parseUiDescriptor(
 "			{"
+ "			   \"attributes\" : {"
+ "      			\"disableDialogClose\" : false,"
+ "     			 \"role\" : \"embed\","
+ "      			 \"closeAction\" : \"cancelButtonClicked\","
+ "      			 \"hasControls\" : false,"
+ "     		     \"rel\" : \"embed\","
+ "     			 \"hideAuthoringLinks\" : true"
+ "   		 },"
+ "     		 \"id\": \"\","
+ "    		 \"kind\": \"ui\","
+ "     		 \"type\": \"html\","
+ "      		  \"name\": \"\","
+ "      		  \"url\": \"\","
+ "      		  \"displayTarget\": \"embed\","
+ "      		  \"width\" : \"\","
+ "      		  \"height\" : \"\","
+ "             \"closeAction\": \"cancelButtonClicked\","
+ "             \"role\": \"embed\","
+ "             \"hasControls\": false,"
+ "             \"rel\": \"embed\","
+ "             \"hideAuthoringLinks\": false"
+ "			}");
            
            // Id becomes the project id plus "_Deleteproject".
            deleteProjectUiDesriptor.setId(project.getId() + DELETE_PROJECT_SUFFIX);
            deleteProjectUiDesriptor.setName(project.getName());
            deleteProjectUiDesriptor.setUrl(getDeleteProjectUrl(project));
            deleteProjectUiDesriptor.setWidth(NdDMPComponentJsonConstants.DELETE_PROJECT_DIMENSIONS[0]);
            deleteProjectUiDesriptor.setHeight(NdDMPComponentJsonConstants.DELETE_PROJECT_DIMENSIONS[1]);
            contributions.add(deleteProjectUiDesriptor);
        }
       // The returned list is the one the group already holds, so handing it back to
       // setContributions in addProject puts the same list back.
       return contributions;
    }
    
    /**
     * Sets the display name of every UI element belonging to the project to its current name. The
     * file is written only when at least one project group exists.
     */
    private void renameProjectContributions(NdDecisionModelerProjectInfoV1 project) throws IOException
    {
        List<UserInterfaceDescriptor> descriptors = readUiContributions();
        List<UserInterfaceDescriptor> projectDescriptors = filterProjectUiDescriptors(descriptors); 
       
        // When there are no project groups there is nothing to rename and the file stays
        // untouched.
        if (projectDescriptors.size() > 0)
        {
            for (UserInterfaceDescriptor uiDescriptor: projectDescriptors)
            {
                // Elements are selected by id prefix, so a project whose id is a prefix of another
                // project's id selects that project's elements as well.
                List<DescriptorElement> projectElements = filterElementsByProjectId(project.getId(), uiDescriptor.getContributions());

                if (projectElements.size() > 0)
                {
                    for (DescriptorElement element: projectElements)
                    {
                        element.setName(project.getName());
                    }
                }
            }
            
            // The group objects are shared with the full list, so writing the full list saves the
            // new names.
            writeUiContributions(descriptors);
        }          
   }

    
    /**
     * Renames the project in the UI contributions file first and then in the endpoints component
     * file; the two writes are independent, so a failure in the second leaves the first already
     * saved.
     */
    public void updateProject(NdDecisionModelerProjectInfoV1 project) throws IOException
    {
        renameProjectContributions(project);
        renameEndpointDescriptors(project);
    }

    /**
     * Counts the elements of the group named Open Project; each project added through addProject
     * gives that group one element. If several groups have that name the last one wins, and with
     * none the result is 0.
     */
    public int getDeploymentEnabledProjects() throws IOException
    {
        int deploymentEnabledProjects = 0;
        List<UserInterfaceDescriptor> descriptors = readUiContributions();

        for (UserInterfaceDescriptor descriptor: descriptors)
        {
            String descriptorName = descriptor.getName();
            
            if (descriptorName != null && descriptorName.equals("Open Project"))
            {
                 // Assigned rather than added, so only the last matching group's count is
                 // returned.
                 deploymentEnabledProjects = descriptor.getContributions().size();
            } 
        }
        
        return deploymentEnabledProjects;
    }
     
    /**
     * Trims the endpoint contributions of the standard component file to those belonging to the
     * given projects. With the smart flag the current contributions come from the standard DMP
     * endpoints file; endpoints whose ids start with none of the project ids are dropped, and
     * projects missing there have their endpoints copied in from the standard component file. The
     * caller's projectIds list can be changed by this method.
     */
    public void updateEndpointContributionsByProjectId(List<String> projectIds, boolean useSmartDMPEndpoints) throws IOException
    {
        ComponentDescriptor componentDescriptor = null;
        ComponentDescriptor standardComponentDescriptor = null;
        List<EndpointDescriptor> standardEndpointDescriptors = null;
        List<EndpointDescriptor> standardProjectDescriptors = null;
        List<EndpointDescriptor> projectDescriptors = new ArrayList<EndpointDescriptor>();
        List<EndpointDescriptor> standardEndpoints = null;
        List<EndpointDescriptor> markedForDelete = new ArrayList<EndpointDescriptor>();
        
        // Without the smart flag the standard file is read and written back as read; the endpoints
        // gathered into projectDescriptors never reach the file and markedForDelete stays empty.
        if (!useSmartDMPEndpoints)
        {
            standardComponentDescriptor = NdJsonUtil.getObjectMapper().readValue(COMPONENT_JSON_FILE, ComponentDescriptor.class);
            standardEndpointDescriptors = getEndpointDescriptors(standardComponentDescriptor);    
            componentDescriptor = standardComponentDescriptor;
            
            for (String projectId: projectIds)
            {
                // Each project's endpoints are matched by id prefix among all WS and REST
                // endpoints of the standard file.
                standardProjectDescriptors = getEndpointDescriptorsByProjectId(projectId, standardEndpointDescriptors);
            
                if (standardProjectDescriptors != null)
                {
                    projectDescriptors.addAll(standardProjectDescriptors);
                }   
            }     
        }
        else
        {
            // The working descriptor is read from the standard DMP endpoints file, but the result
            // is written to COMPONENT_JSON_FILE, not back to this file.
            componentDescriptor = NdJsonUtil.getObjectMapper().readValue(NdStandardDMPEndpoints._COMPONENT_JSON_FILE, ComponentDescriptor.class);
            // Project ids already present as the text before the first underscore of endpoint ids,
            // for example "P1" from "P1_Score".
            List<String> idsToAdd = NdDMPComponentJsonHelper.getProjectIdsFromEndpointDescriptors(componentDescriptor);          
            List<EndpointDescriptor> smartDMPEndpoints = getEndpointDescriptors(componentDescriptor);
            boolean isKeepProject;
            
            // Endpoints are marked for deletion before any are added below, so copied-in endpoints
            // are never marked.
            for (EndpointDescriptor descriptor: smartDMPEndpoints)
            {
                isKeepProject = false;                  
                
                for (String projectId: projectIds)
                {
                    // An endpoint is kept when its id starts with any requested project id; an
                    // endpoint with a null id is always marked.
                    if (descriptor.getId() != null && descriptor.getId().startsWith(projectId))
                    {
                        isKeepProject = true;
                        break;
                    }
                }
                
                if (!isKeepProject)
                {
                    markedForDelete.add(descriptor); 
                }
            }
            
            // Runs only when at least one requested project has no endpoints in the current file;
            // if every id is already present, nothing is copied in.
            if (!idsToAdd.containsAll(projectIds))
            {
                // Removes the present ids from the caller's own list, leaving only the projects
                // whose endpoints must be copied from the standard file; for requested [P1, P2]
                // with P1 present, the list becomes [P2].
                projectIds.removeAll(idsToAdd);
                standardComponentDescriptor = NdJsonUtil.getObjectMapper().readValue(COMPONENT_JSON_FILE, ComponentDescriptor.class);
                
                standardEndpointDescriptors = getEndpointDescriptors(standardComponentDescriptor);

                for (String projectId: projectIds)
                {
                    standardEndpoints = getEndpointDescriptorsByProjectId(projectId, standardEndpointDescriptors);
                    
                    for (EndpointDescriptor descriptor: standardEndpoints)
                    { 
                        // The added objects come from a separate parse of the standard file, so
                        // they are not among the marked objects removed below.
                        componentDescriptor.addContribution(descriptor);
                        LOG.info("Added contribution" + descriptor);
                    }  
                }
            }
               
        }
        
        // Marked descriptors are the same instances taken from this component descriptor's
        // contributions, so removeAll finds them.
        if (markedForDelete.size() > 0)
        {
            componentDescriptor.getContributions().removeAll(markedForDelete);
        }
        
        if (componentDescriptor != null)
        {
            // Overwrites the standard component file with the result, in both branches.
            NdJsonUtil.getObjectMapper().writerWithDefaultPrettyPrinter().writeValue(COMPONENT_JSON_FILE, componentDescriptor);
        }
    }
  
    /**
     * Removes every UI element of the project from each group, and removes any group left with no
     * elements from the list before writing it back. When no project groups exist the file is not
     * rewritten.
     */
    public void deleteProject(NdDecisionModelerProjectInfoV1 project) throws IOException
    {
        List<UserInterfaceDescriptor> descriptors = readUiContributions();
        List<UserInterfaceDescriptor> projectDescriptors = filterProjectUiDescriptors(descriptors); 
       
        if (projectDescriptors.size() > 0)
        {
            for (UserInterfaceDescriptor uiDescriptor: projectDescriptors)
            {
                List<DescriptorElement> contributions = uiDescriptor.getContributions();
                // Collected into a separate list first, so the removals below do not change the
                // list being iterated.
                List<DescriptorElement> projectElements = filterElementsByProjectId(project.getId(), contributions);

                if (projectElements.size() > 0)
                {
                    for (DescriptorElement element: projectElements)
                    {
                        // Removal goes through the group's contributions list, found by element
                        // equality.
                        uiDescriptor.getContributions().remove(element);
                    }
                }
                
                // An emptied group is dropped; once all four are gone, the next addProject
                // recreates them from the templates.
                if (contributions.isEmpty() )
                {
                    descriptors.remove(uiDescriptor);
                }
            }
            
            // Written once after all groups are processed, including any group removals.
            writeUiContributions(descriptors);
        }               
    }
    
    /**
     * Returns the endpoints whose id starts with projectId, in input order; a null or empty input
     * list gives an empty list, never null. For "P1" this matches "P1_Score" and also "P10_Score".
     */
    public static List<EndpointDescriptor> getEndpointDescriptorsByProjectId(String projectId, List<EndpointDescriptor> allEndPointDescriptors) 
    {
         List<EndpointDescriptor> endPointDescriptor = new ArrayList<EndpointDescriptor>();
 
         if (allEndPointDescriptors != null && allEndPointDescriptors.size() > 0)
         {
            for (EndpointDescriptor descriptor: allEndPointDescriptors)
            {
               if (descriptor.getId() != null && descriptor.getId().startsWith(projectId))
               {
                    endPointDescriptor.add(descriptor);
               } 
            }
         }

        return endPointDescriptor;
    }

    /**
     * Rewrites the part of each project endpoint's name after its last hyphen to the project's
     * current name, in the endpoints file shown, which is read and written back here.
     */
    private void renameEndpointDescriptors(NdDecisionModelerProjectInfoV1 project) throws IOException 
    {
        // The component file is read and written even when no endpoint belongs to the project, so
        // it is always re-serialised.
        ComponentDescriptor componentDescriptor = NdJsonUtil.getObjectMapper().
                readValue(NdAdvisorRmaStandardDMPEndpoints._COMPONENT_JSON_FILE, ComponentDescriptor.class);    
 
        List<EndpointDescriptor> endpointDescriptors = getEndpointDescriptors(componentDescriptor);
   
        if (endpointDescriptors != null && endpointDescriptors.size() > 0)
        {
           for (EndpointDescriptor descriptor: endpointDescriptors)
           {
                if (descriptor.getId() != null && descriptor.getId().startsWith(project.getId()))
                {
                    String name = descriptor.getName();
                    // The text after the last "-" is found and every occurrence of it in the name
                    // is replaced; "Endpoint-Old" becomes "Endpoint-New". With no hyphen,
                    // lastIndexOf gives -1, the substring starts at 0 and the whole name is
                    // replaced.
                    descriptor.setName(name.replace(name.substring(name.lastIndexOf("-") + 1), project.getName()));
                } 
           }
        }
                      
        // Written back to the same file it was read from.
        NdJsonUtil.getObjectMapper().writerWithDefaultPrettyPrinter().
        writeValue(NdAdvisorRmaStandardDMPEndpoints._COMPONENT_JSON_FILE, componentDescriptor);
        
    }
    
    /**
     * Picks out of a component's contributions only the WS and REST endpoint elements, casting
     * each to the common endpoint type; other contribution kinds are skipped and null or empty
     * contributions give an empty list.
     */
    private static List<EndpointDescriptor> getEndpointDescriptors(ComponentDescriptor componentDescriptor) 
    {
        List<DescriptorElement> elements = componentDescriptor.getContributions();
        List<EndpointDescriptor> endPointDescriptors = new ArrayList<EndpointDescriptor>();

        if (elements != null && elements.size() > 0)
        {
           for (DescriptorElement element: elements)
           {
                // Only these two subclasses are accepted, so any other EndpointDescriptor subclass
                // is not returned.
                if (element instanceof WSEndpointDescriptor || element instanceof RESTEndpointDescriptor)
                {
                    endPointDescriptors.add((EndpointDescriptor)element);
                }
           }
        }
        return endPointDescriptors;
    }

    /**
     * Lists the distinct project ids found before the first underscore of each WS or REST endpoint
     * id, in first-seen order.
     */
    public static List<String> getProjectIdsFromEndpointDescriptors(ComponentDescriptor componentDescriptor)
    {
        List<EndpointDescriptor> endPointDescriptors = getEndpointDescriptors(componentDescriptor);
        List<String> projectIds = new ArrayList<String>();
        
        if (endPointDescriptors != null && endPointDescriptors.size() > 0)
        {
            String projectId;
            
            for (EndpointDescriptor descriptor: endPointDescriptors)
            {
                // split always returns at least one element for a non-null id, so an id with no
                // underscore, such as "P1", yields itself as the project id.
                String[] split = descriptor.getId().split("_");
                
                if (split.length > 0)
                {
                    projectId = split[0];
                                       
                    // Several endpoints of one project give the same prefix; the contains check
                    // keeps each id once.
                    if (!projectIds.contains(projectId))
                    {
                        projectIds.add(projectId);
                    }
                }
            }
        }
       
        return projectIds;
    }
    
    /**
     * Returns the distinct parts of the endpoint ids after the first underscore, skipping those
     * that start with "SwaggerRestEndpoint". For "P1_Score" the entry point is "Score".
     */
    public static List<String> getProjectEntryPointsFromEndpointDescriptors(List<EndpointDescriptor> endPointDescriptors)
    {
        List<String> entryPoints = new ArrayList<String>();
        
        if (endPointDescriptors != null && endPointDescriptors.size() > 0)
        {
            String entryPoint = null;
            
            for (EndpointDescriptor descriptor: endPointDescriptors)
            {
                String id = descriptor.getId();
                // When the id has no underscore, indexOf returns -1 and the substring starts at 0,
                // so the whole id is used.
                entryPoint = id.substring(id.indexOf("_") + 1);
                
                // Both the duplicate check and the Swagger filter apply to the part after the
                // underscore, not to the full id.
                if (!entryPoints.contains(entryPoint) &&  !entryPoint.startsWith("SwaggerRestEndpoint"))
                {
                    entryPoints.add(entryPoint);
                }
            }
        }
       
        return entryPoints;
    }

    /**
     * Public access to the WS and REST endpoint filter, with the same empty-list behaviour for
     * missing contributions.
     */
    public static List<EndpointDescriptor> getEndPointContributions(ComponentDescriptor componentDescriptor)
    {
        return getEndpointDescriptors(componentDescriptor);
    }
    
    /**
     * Keeps the descriptors whose name equals exactly one of the four group names, in list order;
     * names are compared case-sensitively and null names are skipped.
     */
    private List<UserInterfaceDescriptor> filterProjectUiDescriptors(List<UserInterfaceDescriptor> descriptors)
    {
        List<UserInterfaceDescriptor> projectDescriptors = new ArrayList<>();
        
        for (UserInterfaceDescriptor descriptor: descriptors)
        {
            String descriptorName = descriptor.getName();
            
            if (descriptorName != null && descriptorName.equals("Configure Project"))
            {
                projectDescriptors.add(descriptor);
            }
            else if (descriptorName != null && descriptorName.equals("Open Project"))
            {
                projectDescriptors.add(descriptor);
            }
            else if (descriptorName != null && descriptorName.equals("Project Settings"))
            {
                projectDescriptors.add(descriptor);
            }
            else if (descriptorName != null && descriptorName.equals("Delete Project"))
            {
                projectDescriptors.add(descriptor);
            } 
        }
        
        return projectDescriptors;
    }
     
    /**
     * Returns the elements whose id starts with projectId. Matching is by prefix, so for "P1" both
     * "P1_Openproject" and "P10_Openproject" are selected; elements with null ids are skipped.
     */
    private List<DescriptorElement> filterElementsByProjectId(String projectId, List<DescriptorElement> allElements)
    {
        List<DescriptorElement> projectElements = new ArrayList<>();
        
        for (DescriptorElement element: allElements)
        {
            if (element.getId() != null && element.getId().startsWith(projectId))
            {
                projectElements.add(element);
            }
        }
        
        return projectElements;    
    }
   
    // Position after the last "Configure Project" entry, else after the last Togglz entry; -1 if neither exists
    private int findInsertIndex(List<UserInterfaceDescriptor> uiDescriptors)
    {
        // Each index records the last match found, since later matches overwrite earlier ones.
        int configureProjectIndex = -1;
        int togglzIndex = -1;
        int insertIndex = uiDescriptors.size();
        String itemName;
        UserInterfaceDescriptor ui;
        
        // insertIndex still holds the list size here and is only given its result after the loop.
        for (int i = 0; i < insertIndex; i++)
        {
            ui = uiDescriptors.get(i);

            if (ui instanceof UserInterfaceDescriptor)
            {
                itemName = ui.getName();
              
                // A prefix test here, unlike the exact name tests elsewhere, so any name starting
                // with "Configure Project" counts.
                if (itemName != null && itemName.startsWith("Configure Project"))
                {
                    configureProjectIndex = i;
                }
               
                // A substring test, so "Togglz" anywhere in the name counts.
                if (itemName != null && itemName.indexOf("Togglz") != -1)
                {
                    togglzIndex = i;
                }
            }
        }
        
        // Configure Project takes precedence: for [A, Togglz Admin, B, Configure Project] the
        // result is 4, not 2.
        if (configureProjectIndex != -1)   
        {
            insertIndex = configureProjectIndex + 1;
        }   
        else if (togglzIndex != -1)
        {
            insertIndex = togglzIndex + 1; 
        }
        else
        {
            // -1 tells the caller that no anchor was found; addProject then appends at the end.
            insertIndex = -1;
        }
        
        return insertIndex;
    }
    
    /**
     * The exclusion list ends with a comma so that buildOpenProjectParams can append the
     * project-specific exclusions directly, followed by its projectPath and projectId parameters.
     */
    private String getOpenProjectUrl(NdDecisionModelerProjectInfoV1 project)
    {
        // For project "/Business User Projects/Team/Proj" with id "P1" the URL ends "...,/Common
        // DM Project Folder,/Business User Projects/Team/Excluded from RMA,/Business User
        // Projects/Team/DMP Config&projectPath=/Business User Projects/Team/Proj&projectId=P1".
        String url = "startRMA?overrideConfig=true&refreshWorkspace=true&exclList=/system/Queries Library Folder/Builder Queries,/system/Custom Table Filter Folder,/Settings,/Common DM Project Folder," 
                + buildOpenProjectParams(project);
        return url;    
    }
    
    /**
     * Shares the base exclusion list with the Project Settings URL, adds the business-user
     * exclusion through buildExclusionParams and ends with a fixed uiType value.
     */
    private String getDeleteProjectUrl(NdDecisionModelerProjectInfoV1 project)
    {
        String url = "startRMA?overrideConfig=true&refreshWorkspace=true&exclList=/system/Queries Library Folder/Builder Queries,/system/Custom Table Filter Folder,/Settings" 
                + buildExclusionParams(project) + "&uiType=RGVsZXRlUHJvamVjdA==";
        return url;    
    }
    
    private String getProjectSettingsUrl(NdDecisionModelerProjectInfoV1 project)
    {
        String url = "startRMA?overrideConfig=true&refreshWorkspace=true&exclList=/system/Queries Library Folder/Builder Queries,/system/Custom Table Filter Folder,/Settings" 
                + buildExclusionParams(project) + "&uiType=UHJvamVjdFNldHRpbmdz";
        return url;    
    }
    
    /**
     * Builds the setup wizard URL for the Configure Project element from the project path, the
     * deployment instance path and the project's parent folder.
     */
    private String getConfigureProjectUrl(NdDecisionModelerProjectInfoV1 project)
    {
        String url = "loadDaasSetupWizard?deployOnFinish=true&componentType=dm&refreshWorkspace=true"  
                + "&useDmMainWorkspace=true&wizardType=multiProject&overrideConfig=true" + "&projectPath=" + project.getProjectPath();
        // For a project path "/Folder/Proj" this is "/Folder", which is used for both the fallback
        // configuration path and the entry point path.
        String projectParentPath = getProjectParentPath(project);
        String rsdConfigPath = "";
        String entryPointPath;
        
        // Like getDeploymentParentPath, this checks getProjectDeploymentInfo() for null.
        if ( project.getProjectDeploymentInfo() != null && project.getProjectDeploymentInfo().getDeploymentInstancePath() != null && project.getProjectDeploymentInfo().getDeploymentInstancePath().length() > 0)
        {
            rsdConfigPath = "&rsdConfigPath=" + project.getProjectDeploymentInfo().getDeploymentInstancePath();
        }
        else
        {
            // Without a deployment instance path, the configuration path is derived from the
            // parent folder: "/Folder/DMP Config/Project Deployment Information Template
            // Instance".
            rsdConfigPath = "&rsdConfigPath=" + projectParentPath + "/DMP Config/Project Deployment Information Template Instance" ;
        }
        
        // For parent "/Folder" and id "P1" this adds "&entryPointPath=/Folder/Entry
        // Point&projectId=P1".
        entryPointPath = "&entryPointPath=" + projectParentPath + "/Entry Point";
        entryPointPath += "&projectId=" + project.getId();
        url += rsdConfigPath;
        url += entryPointPath;
        
        return url;
    }

    /**
     * Produces the project-specific tail of the exclList value plus the projectPath and projectId
     * parameters. A business-user parent folder adds two exclusions; otherwise the deployment
     * parent path is used if it can be found, else nothing is added and the exclList keeps its
     * trailing comma.
     */
    private String buildOpenProjectParams(NdDecisionModelerProjectInfoV1 project)
    {
        String exclusions = "";
        String projectPath = project.getProjectPath();
        String businessUserParentPath = getBusinessUserParentPath(project);
        
        // For "/Business User Projects/Team/Proj" the exclusions become "/Business User
        // Projects/Team/Excluded from RMA,/Business User Projects/Team/DMP Config".
        if (businessUserParentPath != null)
        {
            exclusions += businessUserParentPath + "/Excluded from RMA,";
            exclusions += businessUserParentPath + "/DMP Config";
        }
        else
        {
            // Used only for projects outside the business-user folder tree.
            String deploymentParentPath = getDeploymentParentPath(project);
            
            if (deploymentParentPath != null)
            {
                exclusions += deploymentParentPath;
            }
        }

        // Starting with "&" closes the exclList value, so anything appended later becomes a new
        // URL parameter.
        exclusions += ("&projectPath=" + projectPath);
        exclusions += "&projectId=" + project.getId();
        return exclusions;    
    }
   
    /**
     * Adds a leading comma and the business-user exclusion only when the project sits under the
     * business-user folder tree, then closes exclList with the fixed executor projectPath and the
     * project id.
     */
    private String buildExclusionParams(NdDecisionModelerProjectInfoV1 project)
    {
        String exclusions = "";
        String businessUserParentPath = getBusinessUserParentPath(project);
        
        if (businessUserParentPath != null)
        {
            exclusions += ("," + businessUserParentPath + "/Excluded from RMA");
        }
        
        // The project's own path is not used here; these URLs always point at the fixed executor
        // path.
        exclusions += ("&projectPath=" + DECISION_EXECUTOR_PATH); 
        exclusions += "&projectId=" + project.getId();
        return exclusions;    
    }
    
    /**
     * Deserialises an inline JSON template into a new descriptor, so each call returns a fresh
     * object that can be changed independently.
     */
    private UserInterfaceDescriptor parseUiDescriptor(String descriptorDefinition) throws IOException
    {
        return NdJsonUtil.getObjectMapper().readValue(descriptorDefinition, UserInterfaceDescriptor.class);
    }

    /**
     * Reads the multi-project UI contributions file as a list of UI descriptors; an IOException
     * from the read is passed to the caller.
     */
    private List<UserInterfaceDescriptor> readUiContributions() throws IOException
    {
        List<UserInterfaceDescriptor> descriptors = NdJsonUtil.getObjectMapper().readValue
                (NdStandardDMPEndpoints.MULTI_PROJECT_UI_CONTRIBUTIONS_FILE, new TypeReference<List<UserInterfaceDescriptor>>(){});
        return descriptors;
    }
    
    /**
     * Replaces the whole multi-project UI contributions file with the given list, pretty-printed.
     */
    private void writeUiContributions(List<UserInterfaceDescriptor> descriptors)  throws IOException
    {
        NdJsonUtil.getObjectMapper().writerWithDefaultPrettyPrinter().
        writeValue(NdStandardDMPEndpoints.MULTI_PROJECT_UI_CONTRIBUTIONS_FILE, descriptors);
    }
    
    /**
     * Returns the parent folder of a project under "/Business User Projects", or null for any
     * other path. For "/Business User Projects/Team/Proj" the result is "/Business User
     * Projects/Team".
     */
    private static String getBusinessUserParentPath(NdDecisionModelerProjectInfoV1 project)
    {
        String projectPath = project.getProjectPath();
        String parentPath = null;
        
        // The prefix test is on the raw string, so a path like "/Business User ProjectsX/A" also
        // passes.
        if (projectPath.startsWith("/Business User Projects"))
        {
            int lastIndexOfSlash = projectPath.lastIndexOf("/");
            
            // The path starts with "/", so the last slash is at index 0 or later; at index 0 no
            // parent is returned.
            if (lastIndexOfSlash > 0)
            {
                parentPath = projectPath.substring(0, lastIndexOfSlash);   
            }
        }

        return parentPath;    
    }
    
    /**
     * Turns the deployment instance path into a repository location and returns the text of the
     * location after removeLastExternalComponent; returns null when no deployment info or path is
     * set, or when the location calls throw a repository exception.
     */
    private static String getDeploymentParentPath(NdDecisionModelerProjectInfoV1 project)
    {
        String deploymentInstancePath = null;
        NdProjectDeploymentInfoV1 deploymentInfo = project.getProjectDeploymentInfo();
            
        if (deploymentInfo != null && deploymentInfo.getDeploymentInstancePath() != null 
            && deploymentInfo.getDeploymentInstancePath().length() > 0)
        {     
            try 
            {
                // The createLocation and removeLastExternalComponent calls share one try block, so
                // a failure in either gives null.
                deploymentInstancePath = NdLocationFactory.createLocation(deploymentInfo.getDeploymentInstancePath()).
                                         removeLastExternalComponent().toString();
            } 
            catch (NdRepositoryException repoException) 
            {
                // A failure falls back to null, which buildOpenProjectParams treats as no
                // exclusion to add.
                deploymentInstancePath = null;
            }   
        }

        return deploymentInstancePath;
    }
    
    /**
     * Cuts the project path at its last slash: "/Folder/Proj" becomes "/Folder", "/Proj" becomes
     * the empty string, and a path with no slash is returned unchanged.
     */
    private static String getProjectParentPath(NdDecisionModelerProjectInfoV1 project)
    {
        String   projectPath = project.getProjectPath();
        int lastIndex = projectPath.lastIndexOf('/');
        
        // A slash at index 0 still counts, which is why a top-level path gives an empty parent.
        if (lastIndex != -1)
        {    
            projectPath = projectPath.substring(0, lastIndex);
        }
        
        return projectPath;
    }

}
