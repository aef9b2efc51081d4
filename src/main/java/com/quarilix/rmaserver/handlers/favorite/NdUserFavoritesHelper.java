/*
 * Keeps the favorites store in step with repository entries. isBookmarked looks up a user's
 * bookmark for an entry and refreshes its stored types. addFavoriteEntry finds or creates the
 * shared security resource for a location before linking a favorite to it, and the rename and
 * cleanup methods update resources and trim recent records. Resources are keyed by resource path,
 * project location and repository name, the last two taken from the session, and the acting user
 * is the session's userObject property.
 */
package com.quarilix.rmaserver.handlers.favorite;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdIUserFavoritesDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdUserFavorite;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;

import java.util.Date;

public class NdUserFavoritesHelper {
	
	/**
	 * Returns false at once when authorization is off, without touching the store.
	 */
	public static boolean isBookmarked(NdRmaSession session, NdRmaEntry entry) {
		if(!isFavoritesEnabled(session)) {
			return false;
		}
		NdIRmaUser userObject = (NdIRmaUser) session.getSessionProperties().getSessionProperty(NdUserFavoritesConstants.RMA_USER_OBJECT);
		String resourcePath = entry.getLocation().toString();
		// A sub-instance stored on its own is keyed by its root file location, a dot, then its
		// sub-instance path; for example /p/a.xml and x/y give /p/a.xml.x/y.
		if (NdRmaSessionSupport.isSubInstanceStoredSeparately(entry))
		{
			String parentChildInstancePath = ((NdRmaFile)entry).getSubInstancePath();			
			String originalEntryLoc = ((NdRmaFile)entry).getRootInstanceFile().getLocation().toString();
			resourcePath = originalEntryLoc + "." + parentChildInstancePath;
		}
		NdIUserFavoritesDao dao = NdDataAccessorFactory.getUserFavoritesDao();
		NdUserFavorite existingFavorite = dao.findFavoriteEntry(userObject, resourcePath, session.getProject().getLocation().toString(), NdLcmUtils.getRepositoryName(session.getRepository()), NdUserFavoritesConstants.BOOKMARK_TYPE);
		if(existingFavorite != null) { // Bookmark found. 
			// Update the file details to include proper types.
			NdSecrtyResource secrtyResource = existingFavorite.getSecrtyResource();
			// Get the type details from the entry
			String schemaType = String.valueOf(entry.getType());
			String schemaSubType = String.valueOf(entry.getSubType());
			String contentType = String.valueOf(entry.getContentType());
			// Check if update is needed
			boolean needsUpdate = false;
			// A lookup can also write: if any of the three stored type strings differs from the
			// entry's current type, sub type or content type, all three are overwritten and saved.
			if(!(schemaType.equals(secrtyResource.getSchemaType()) && schemaSubType.equals(secrtyResource.getSchemaSubType()) && contentType.equals(secrtyResource.getContentType()))) {
				needsUpdate = true;
			}
			if(needsUpdate) {
				secrtyResource.setSchemaType(schemaType);
				secrtyResource.setSchemaSubType(schemaSubType);
				secrtyResource.setContentType(contentType);
				dao.saveOrUpdate(secrtyResource);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Links a favorite of the given type for the session user to the resource at location,
	 * creating that resource when absent. A missing or unauthorized entry raises NdRMAException
	 * with CannotBookmarkEntryNotFound.
	 */
	public static void addFavoriteEntry(NdRmaSession session, String location, String type) throws NdRMAException {
		NdIRmaUser userObject = (NdIRmaUser) session.getSessionProperties().getSessionProperty(NdUserFavoritesConstants.RMA_USER_OBJECT);
		NdIAuthorizationDao authorizationDao = NdDataAccessorFactory.getAuthorizationDao();
		NdIUserFavoritesDao dao = NdDataAccessorFactory.getUserFavoritesDao();
		String repoName = NdLcmUtils.getRepositoryName(session.getRepository());
		String projectLocation = session.getProject().getLocation().toString();
		// Look up a matching resource
		NdSecrtyResource resource = authorizationDao.findResource(location, projectLocation, repoName);
		// A new resource takes its display names from the project and entry and its types from the
		// entry. Its created and updated stamps come from the current time, and its user ids from
		// the user record found by name. The resource is saved before the favorite is added.
		if(resource == null) { //resource not found 
			// create a resource based on entry found
			String projectDisplayName = session.getProject().getDisplayName();
			NdRmaEntry entry = NdRmaAuthorizationSupport.authorizedLookupByLocation(session, location);
			if (entry == null) 
			{
				// entry not found or not authorized
				throw new NdRMAException(NdStrings.getMessage("CannotBookmarkEntryNotFound"));
			}
			String entryDisplayName = entry.getDisplayName();
			resource = new NdSecrtyResource();
			resource.setRepositoryName(repoName);
			resource.setProjectLocation(projectLocation);
			resource.setProjectDisplayName(projectDisplayName);
			resource.setResourcePath(location);
			resource.setResourceDisplayName(entryDisplayName);
			// set type also from the file props
			resource.setSchemaType(String.valueOf(entry.getType()));
			resource.setSchemaSubType(String.valueOf(entry.getSubType()));
			resource.setContentType(String.valueOf(entry.getContentType()));
			
			NdSecrtyUser secrtyUser = authorizationDao.findUserByName(userObject.getUserName());
			resource.setCreatedDttm(new Date());
			resource.setLastUpdatedDttm(new Date());
			resource.setCreatedByUserId(secrtyUser.getUserPartyId());
			resource.setLastUpdatedByUserId(secrtyUser.getUserPartyId());
			authorizationDao.saveOrUpdate(resource);
			// This path links the favorite with the NdSecrtyUser record, while the
			// existing-resource path below passes the session's user object.
			dao.addFavorite(secrtyUser, resource, type);
		}
		else {
			// Update the resource with type information if available.
			/*
			 * If all of the type info is missing, look up the entry by location and copy the type information over to the resource
			 */
			if(resource.getSchemaType() == null && resource.getSchemaSubType() == null && resource.getContentType() == null) {
				// Types are filled in only when all three are null. A resource with any type set
				// is linked unchanged.
				NdRmaEntry entry = NdRmaAuthorizationSupport.authorizedLookupByLocation(session, location);
				if (entry == null) {
					// entry not found or not authorized
					throw new NdRMAException(NdStrings.getMessage("CannotBookmarkEntryNotFound"));
				}else {
					resource.setSchemaType(String.valueOf(entry.getType()));
					resource.setSchemaSubType(String.valueOf(entry.getSubType()));
					resource.setContentType(String.valueOf(entry.getContentType()));
					authorizationDao.saveOrUpdate(resource);
				}
			}
			dao.addFavorite(userObject, resource, type);
		}
	}
	
	/**
	 * Favorites count as enabled exactly when authorization is enabled. The handler's list reply
	 * also fetches when the database is available.
	 */
	public static boolean isFavoritesEnabled(NdRmaSession session)
	{
		return session.getSessionProperties().isAuthorizationEnabled();
	}
	
	/**
	 * Passes the configured maximum to the DAO as read, without the clamp to zero that the handler
	 * applies to negative values.
	 */
	public static void cleanUpRecentlyVisitedData(NdRmaSession session) {
		int maxRecentEntries = session.getSessionProperties().getMaxAllowedRecentlyVisitedEntries();
		NdIRmaUser userObject = (NdIRmaUser) session.getSessionProperties().getSessionProperty(NdUserFavoritesConstants.RMA_USER_OBJECT);
		NdIUserFavoritesDao dao = NdDataAccessorFactory.getUserFavoritesDao();
		dao.deleteExcessRecentlyVisitedRecords(userObject, maxRecentEntries);
	}
	/**
	 * Only the display name of an existing resource changes and its path stays as location. When
	 * no resource is found, nothing happens.
	 */
	public static void handleResourceRename(NdRmaSession session, NdRmaEntry entry, String location) throws NdRMAException {
		NdIAuthorizationDao authorizationDao = NdDataAccessorFactory.getAuthorizationDao();
		String repoName = NdLcmUtils.getRepositoryName(session.getRepository());
		NdSecrtyResource resource = authorizationDao.findResource(location, session.getProject().getLocation().toString(), repoName);
		if(resource != null) {
			resource.setResourceDisplayName(entry.getDisplayName());
			authorizationDao.saveOrUpdate(resource);
		}
	}
}
