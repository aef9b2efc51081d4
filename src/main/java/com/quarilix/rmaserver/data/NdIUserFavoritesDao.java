/*
 * Declares storage for user favorites, bookmarks and a recently visited list, with entries tied to
 * a user and looked up by location, name or version.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdUserFavorite;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;

import java.util.List;

public interface NdIUserFavoritesDao
{

  public void saveOrUpdate(Object o);
  
  /**
   * Adds a flag to the one-argument saveOrUpdate about objects marked as updated.
   */
  public void saveOrUpdate(Object o, boolean updateIfMarkedUpdated);
  
  /**
   * Both addFavorite and findFavoriteEntry accept either the NdIRmaUser interface or the
   * NdSecrtyUser entity.
   */
  public void addFavorite(NdIRmaUser user, NdSecrtyResource resource, String favtName);
  
  public void addFavorite(NdSecrtyUser user, NdSecrtyResource resource, String favtName);
  
  public void deleteBookmark(NdIRmaUser user, String app, String location, String version);
  
  public boolean isBookmarked(NdIRmaUser user, String projectName, String location, String version);
  
  public List getFavoritesByUser(NdIRmaUser user, List resources, String location, int maxResults);
  
  public NdUserFavorite findFavoriteEntry(NdIRmaUser user, String location, String name, String resourceName, String type);
  
  public NdUserFavorite findFavoriteEntry(NdSecrtyUser user, NdSecrtyResource resource, String type);

  /**
   * Takes a maxResults limit, as getFavoritesByUser does.
   */
  public void deleteExcessRecentlyVisitedRecords(NdIRmaUser user, int maxResults);
  
  public void deleteActivityFromRecentList(String activityId);
  
  
}
