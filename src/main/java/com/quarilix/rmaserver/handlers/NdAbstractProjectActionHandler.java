package com.quarilix.rmaserver.handlers;

import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdWorkspaceEntryNotUpToDateException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectInfo;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rma.PromProjectInfo;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCommandSupport;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCreationHandler;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdWrappedThrowable;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class to implement project related webActionRequests.
 * 
 * 
 */
public abstract class NdAbstractProjectActionHandler extends
      NdAbstractActionHandler implements NdActionConfigurationConstants {

   private NdProjectCommandSupport commandSupport;

   public NdAbstractProjectActionHandler() {
      commandSupport = new NdProjectCommandSupport();
   }

   /**
    * checkouts a project
    * 
    * @param project -
    *           the project to be checkout
    * 
    */
   protected void checkoutProject(NdRmaProject project)
         throws NdRMAException {

      // No versioning, or already modified or checked out by this user, means nothing to do.
      if (project.getVersioningOperations() == null
            || NdRmaSessionSupport.isLocallyModifiedByThisUser(project)
            || NdRmaSessionSupport.isLocallyCheckedOutByThisUser(project))
         return;

      // If this project is checked out by other user throw exception else do
      // implicit checkout
      if (!NdRepositorySupport.isNotCheckedOut(project.getVersioningInfo()
            .getVersioningLockInfo()))
			throw new NdRMAException(
					NdStrings.getString("ProjectNotAvailableForCheckout"));

      try
			{
         NdRmaSessionSupport.handleImplicitCheckOut(project);
			}
			catch (NdRMAException e)
			{
            NdRepositoryVersionException repositoryVersionException =
				  findRepositoryVersionException(e);
				// An out-of-sync workspace entry anywhere in the wrapped exception chain is
				// reported as its own message; any other failure is rethrown unchanged.
				if (repositoryVersionException != null)
				{
               Exception[] exceptions =
					     repositoryVersionException.getExceptions();
               for (int i = 0; i < exceptions.length; i++)
					{
						if (exceptions[i]
                        instanceof NdWorkspaceEntryNotUpToDateException)
						{
							throw new NdRMAException(NdStrings.getString("ProjectFileOutOfSyncWithRepo"));
						}
					}
				}
				throw e;
			}
   }

   /**
    * cancels checkout of a project
    * 
    * @param project -
    *           the project to be cancel checked
    * 
    */
   protected void cancelCheckoutProject(NdRmaProject project)
         throws NdRMAException {
      if (project.getVersioningOperations() == null)
         return;

      NdRmaSessionSupport.handleImplicitCancelCheckOut(project);
   }

   /**
    * Checks in generated BOMs for custom/legacy BRMS projects and returns the
    * project reference for current checked out workspace otherwise returns the
    * current project opened in the session.
    * 
    * @param session -
    *           current session
    * @param action -
    *           the request action node
    * @param comment -
    *           not used; the BOMs are checked in with an empty label
    * 
    * 
    */
   protected NdRmaProject checkInUnversionedBoms(
		NdRmaSession session, NdAction action, String comment)
         throws NdRMAException,
         NdRmaServerException {
      NdRmaProject project = session.getProject();
      if (NdRmaSessionSupport.isInstanceVersion(project)) {
         // The comment argument is ignored here and an empty label is passed.
         project = commandSupport.checkInUnversionedBoms(
			session, action, "");
      }
      return project;
   }

   /**
    * Checks in the project and returns the project reference for current checked
    * out workspace opened as the project in the session.
    * 
    * @param session -
    *           current session.
    * @param action -
    *           the request action node.
    * @param comment -
    *           the labelname given for checkin.
    * 
    * 
    */
   protected NdRmaProject checkinProject(
		NdRmaSession session, NdAction action, String comment)
         throws NdRmaServerException,
         NdRMAException {
      NdRmaProject project = session.getProject();
      if (NdRmaSessionSupport.isInstanceVersion(project)) {
         project = (NdRmaProject) commandSupport.checkInProjectConfig(
			session, action, comment);
      }
      return project;
   }

   /**
    * Creates xml doc representing list of available project for the current
    * project.
    * 
    * @param project -
    *           the current project.
    * @param projInfos -
    *           project info objects for all projects in repository.
    * @return Returns the xml fragment representing available projects.
    * @throws NdRMAException
    */
   protected Element createAvailableProjectList(
         NdRmaProject project, NdRmaProjectInfo[] projInfos,
			Document document, NdRmaSession session)
		throws NdRMAException {

      Element availableProjectListxml = document
            .createElement("availableProjectList");
		
		NdRmaSubProject[] subProjects=project.getSubProjects();
		NdLocation currentProjectLocation=project.getLocation();
		
      // Excluded: common DM and basic decision service folders, the current project, business-user
      // projects unless shown, and existing sub projects.
      for (int i = 0; i < projInfos.length; i++) {
         NdRmaProjectInfo commonProjectInfo = projInfos[i];
         NdLocation location = commonProjectInfo.getLocation();

         // filter out the common DM Project
         if (!location.toString().startsWith(
               "/Common DM Project Folder") &&
				!location.toString().startsWith(
               "/Basic Decision Service Folder/Basic Decision Service" ) &&
				!location.equals(currentProjectLocation) &&
				(NdDMPUtil.showBusinessUserProjects()
               || !NdProjectCreationHandler.isBusinessUserProject(location))
				&&(!isSubProject(location,subProjects)))
			{
				Element projectLocation=document.createElement("projectLocation");
				NdXPathUtils.setNodeValue(projectLocation, location.toString());
				projectLocation.setAttribute("displayName",NdRmaSessionSupport.getLocalizedProjectName(session,location.toString()));
				Element isPCirRef=document.createElement("isProjectCircularReferenced");
				NdXPathUtils.setNodeValue(isPCirRef,String.valueOf(isProjectCircularReferenced(project,location,projInfos)));
				projectLocation.appendChild(isPCirRef);
				availableProjectListxml.appendChild(projectLocation);
			}
      }

      return availableProjectListxml;
   }

	/**
	 * Returns true when adding location as a sub project of project would create a cycle, and also
	 * true on any failure; false when location is already a direct sub project.
	 */
	private boolean isProjectCircularReferenced(NdRmaProject project,
			NdLocation location, NdRmaProjectInfo[] projInfos) {
		boolean isCircurRef=true;
		try {
			/*
			 * Temporarily add the sub project and find out if this cause the
			 * circular reference
			 */
			NdLocation rootProjLoc = project.getLocation();
			boolean foundRootProjLoc = false;
			Vector projInfoVector = new Vector();
			// The shared project info of the root is modified in place, with location appended, so
			// the cycle check sees the candidate link.
			for (NdRmaProjectInfo info : projInfos) {
				if (info.getLocation().equals(rootProjLoc)) {
					NdLocation[] subProjLoc = info.getSubProjectLocations();
					NdLocation[] newSubProjLoc = new NdLocation[subProjLoc.length + 1];
					boolean isCircular=false;
					for (int i = 0; i < subProjLoc.length; i++) {
						if (subProjLoc[i].equals(location)) {
							isCircular=true;
							break;
						}
						newSubProjLoc[i] = subProjLoc[i];
					}
					/*
					 * The location is already a sub project of the current project.
					 */
					if(isCircular)
						return !isCircurRef;
					newSubProjLoc[subProjLoc.length] = location; // add the new
					// sub project.
					
					((PromProjectInfo)info).setSubProjectLocations(newSubProjLoc);
					foundRootProjLoc = true;
				}
				projInfoVector.addElement(info);
			}
			// Entries are copied in the same order as projInfos, with the root's entry carrying
			// the extra sub project.
			NdRmaProjectInfo[] newProjInfos = new NdRmaProjectInfo[projInfoVector
					.size()];
			projInfoVector.copyInto(newProjInfos);
			isCircurRef = NdRmaServiceSupport
					.hasCircularProjectReferences(NdRmaServiceSupport
							.convertToCommonProjectInfo(newProjInfos));
			/*
			 * Remove the sub project after finish the check
			 */
			if (foundRootProjLoc) {
				for (NdRmaProjectInfo info : projInfos) {
					if (info.getLocation().equals(rootProjLoc)) {
						NdLocation[] subProjLoc = info.getSubProjectLocations();
						NdLocation[] newSubProjLoc = new NdLocation[subProjLoc.length - 1];
						for (int i = 0; i < subProjLoc.length - 1; i++) {
							newSubProjLoc[i] = subProjLoc[i];
						}
						((PromProjectInfo)info).setSubProjectLocations(newSubProjLoc);
					}
				}
			}
		} catch (Exception e) {
			isCircurRef = true;
		}
		return isCircurRef;
	}

	 protected boolean isSubProject(NdLocation location, NdRmaSubProject [] subProjects)
	 {
			boolean isSubProject=false;
			if(subProjects!=null)
			{
				for(NdRmaSubProject subProject:subProjects)
				{
				 if(subProject.getLocation().equals(location))
				 {
					 isSubProject=true;
					 break;
				 }
				}
			}
			return isSubProject;
	}

	private static NdRepositoryVersionException findRepositoryVersionException(
			NdWrappedThrowable exception) {
		// Walks getSourceThrowable() down the chain; stops with null when an exception is its own
		// source or the source is not wrapped.
		if (exception instanceof NdRepositoryVersionException) {
			return (NdRepositoryVersionException) exception;
		} else if (exception == null || exception == exception.getSourceThrowable()) {
			return null;
		} else if (!(exception.getSourceThrowable() instanceof NdWrappedThrowable)) {
			return null;
		}
		return findRepositoryVersionException((NdWrappedThrowable) exception
				.getSourceThrowable());
	}
  
}
