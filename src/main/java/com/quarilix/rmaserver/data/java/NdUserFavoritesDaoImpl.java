package com.quarilix.rmaserver.data.java;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdIUserFavoritesDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdUserFavorite;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;

import java.util.Date;
import java.util.List;

public class NdUserFavoritesDaoImpl implements NdIUserFavoritesDao {

    private NdIDataSessionFactory sessionFactory = null;
    /**
     * Class.toString() yields "class " followed by the fully qualified name, so every query strips
     * everything up to the last '.' to get the bare entity name used in HQL.
     */
    private static String userFavoriteClassName = NdUserFavorite.class.toString();
    private static String resourceClassName = NdSecrtyResource.class.toString();
    private static final String favoritesParamName = "favorites";
    private static final String projectLocationsParam = "projectLocations";
    private static final String userIdParam = "userId";
    private static final String resIdParam = "resId";
    private static final String favTypeParam = "favType";
    private static final String resLocParam = "resLoc";

    /**
     * No-arg constructor.
     */
    public NdUserFavoritesDaoImpl() {
    }

    /**
     * Constructs the Data Access Object with the given data session factory.
     *
     * @param dataSessionFactory
     */
    public NdUserFavoritesDaoImpl(NdIDataSessionFactory dataSessionFactory) {
        this.sessionFactory = dataSessionFactory;
    }

    /**
     * Perform a save or update operation on the given transient data object.
     *
     * @param objectInstance transient object that needs to be persisted
     * @param isTransient    flag passed on to the session's save or update
     */
    @Override
    public void saveOrUpdate(Object objectInstance, boolean isTransient) {
        NdIDataSession dataSession = this.sessionFactory.openSession();
        try {
            dataSession.saveOrUpdate(objectInstance, isTransient);
        } finally {
            dataSession.close();
        }
    }

    /**
     * Perform a save or update operation on the given transient data object.
     *
     * @param objectInstance transient object that needs to be persisted
     */
    @Override
    public void saveOrUpdate(Object objectInstance) {
        NdIDataSession dataSession = this.sessionFactory.openSession();
        try {
            dataSession.saveOrUpdate(objectInstance);
        } finally {
            dataSession.close();
        }
    }

    /**
     * Checks whether a given resource is bookmarked by a user.
     *
     * @param rmaUser
     * @param projectId
     * @param resourcePath
     * @param resourceName
     * @return true if the resource is bookmarked by the user, false otherwise
     */
    @Override
    public boolean isBookmarked(NdIRmaUser rmaUser, String projectId, String resourcePath, String resourceName) {
        NdIDataSession oSess = null;

        NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
        // An unknown user name gives a false result, as does an unknown resource.
        NdSecrtyUser user = authDao.findUserByName(rmaUser.getUserName());
        NdSecrtyResource resource = authDao.findResource(projectId, resourcePath, resourceName);
        if (user == null || resource == null) {
            return false;
        }

        // The unqualified class name, e.g. "class a.b.NdUserFavorite" becomes "NdUserFavorite", is
        // what the HQL "from" clause is given.
        String userClass = userFavoriteClassName.substring(userFavoriteClassName.lastIndexOf('.')+1, userFavoriteClassName.length());

        try {
            oSess = sessionFactory.openSession();

            NdIDataTransaction oTransaction;
            oTransaction = oSess.beginTransaction();

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("from ").append(userClass).append(" userFav where userFav.secrtyUser.userPartyId = :")
                    .append(userIdParam).append(" and userFav.secrtyResource.resourceId = :").append(resIdParam).append(
                    " and userFav.favoriteType = :").append(favTypeParam);

            NdIQuery query = oSess.createQuery(queryBuilder.toString());

            query.setParameter(userIdParam, user.getUserPartyId());
            query.setParameter(resIdParam, resource.getResourceId());
            // Only entries of type "Bookmark" count; "Recent" entries for the same resource are
            // ignored.
            query.setParameter(favTypeParam, "Bookmark");

            List oRecords = query.list();

            oTransaction.commit();

            // Any number of matching rows counts as bookmarked, so duplicate bookmark rows still
            // give true.
            if (oRecords != null && oRecords.size() > 0) {
                return true;
            }
            return false;
        } finally {
            // A failure in openSession leaves oSess null, and this close would then throw
            // NullPointerException, hiding the original exception.
            oSess.close();
        }
    }

    /**
     * Adds an entry into the table holding user activities
     *
     * @param user        The user activity has to be added for
     * @param resource    Resource corresponding to the activity
     * @param favoriteType Type of the activity
     */
    @Override
    public void addFavorite(NdSecrtyUser user, NdSecrtyResource resource, String favoriteType) {
        // "Recent" entries are kept unique per user and resource by refreshing the date of an
        // existing row; any other type always inserts a new row, so repeated bookmarks can
        // duplicate.
        if (favoriteType.equals("Recent")) {
            NdUserFavorite existingFavorite = findFavoriteEntry(user, resource, "Recent");
            if (existingFavorite != null) {
                // Refreshing the creation date moves the entry to the top of the date-descending
                // recent list and keeps it out of the excess deletion.
                existingFavorite.setCreationDate(new Date());
                this.saveOrUpdate(existingFavorite);
                return;
            }
        }

        NdUserFavorite newFavorite = new NdUserFavorite();
        newFavorite.setSecrtyResource(resource);
        newFavorite.setSecrtyUser(user);
        newFavorite.setRowStatusCd("Active");
        newFavorite.setFavoriteType(favoriteType);
        newFavorite.setCreationDate(new Date());
        this.saveOrUpdate(newFavorite);
    }

    /**
     * Adds an entry into the table holding user favorites.
     *
     * @param rmaUser       rma user object
     * @param resource
     * @param favoriteType
     */
    @Override
    public void addFavorite(NdIRmaUser rmaUser, NdSecrtyResource resource, String favoriteType) {
        NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyUser user = authDao.findUserByName(rmaUser.getUserName());

        // The user looked up by name may be null; it is passed on unchecked and stored on the new
        // entry as is.
        this.addFavorite(user, resource, favoriteType);
    }

    /**
     * Deletes an entry from the table holding user favorites.
     *
     * @param rmaUser rma user object
     * @param projectId
     * @param resourcePath
     * @param resourceName
     */
    @Override
    public void deleteBookmark(NdIRmaUser rmaUser, String projectId, String resourcePath, String resourceName) {
        NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyUser user = authDao.findUserByName(rmaUser.getUserName());
        NdSecrtyResource resource = authDao.findResource(projectId, resourcePath, resourceName);
        if (resource == null) {
            return;
        }

        String userClass = userFavoriteClassName.substring(userFavoriteClassName.lastIndexOf('.')+1, userFavoriteClassName.length());

        NdIDataSession oSess = null;
        try {
            oSess = sessionFactory.openSession();
            NdIDataTransaction oTransaction = oSess.beginTransaction();

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("delete from ").append(userClass).append(
                    " userFav where userFav.secrtyUser.userPartyId = :").append(userIdParam).append(
                    " and userFav.secrtyResource.resourceId = :").append(resIdParam).append(
                    " and userFav.favoriteType = :").append(favTypeParam);

            NdIQuery query = oSess.createQuery(queryBuilder.toString());

            query.setParameter(userIdParam, user.getUserPartyId());
            query.setParameter(resIdParam, resource.getResourceId());
            query.setParameter(favTypeParam, "Bookmark");

            query.executeUpdate();

            // The delete removes every matching bookmark row, so duplicates are all cleared at
            // once.
            oTransaction.commit();
        } finally {
            oSess.close();
        }
    }

    /**
     * Gets the favorites of the user sorted in descending order according to
     * creation date.
     *
     * @param rmaUser          rma user object
     * @param projectLocations
     * @param favoriteType     Type of the favorite
     * @param maxResults       Maximum number of results to be returned
     * @return The collection of records fetched.
     */
    @Override
    public List getFavoritesByUser(NdIRmaUser rmaUser, List projectLocations,
                                   String favoriteType, int maxResults) {

        NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyUser user = authDao.findUserByName(rmaUser.getUserName());

        String userClass = userFavoriteClassName.substring(userFavoriteClassName.lastIndexOf('.')+1, userFavoriteClassName.length());

        NdIDataSession oSess = null;
        try {
            oSess = sessionFactory.openSession();

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(" from ").append(userClass).append(
                    " userFav where userFav.secrtyUser.userPartyId = :").append(
                    userIdParam).append(" and userFav.favoriteType = :").append(
                    favTypeParam).append(" and userFav.secrtyResource.projectLocation in (:").append(projectLocationsParam).append(") ORDER BY userFav.creationDate DESC ");
            NdIQuery query = oSess.createQuery(queryBuilder.toString());

            query.setParameter(userIdParam, user.getUserPartyId());
            query.setParameter(favTypeParam, favoriteType);
            // An empty projectLocations list gives an empty "in ()" clause, which many databases
            // reject, so callers need at least one location.
            query.setParameterList(projectLocationsParam, projectLocations);
            //Set the number of results only when it is non-negative else retrieve all the records.
            if (maxResults >= 0) {
                query.setMaxResults(maxResults);
            }
            return query.list();
        } finally {
            oSess.close();
        }
    }

    /**
     * Looks for an favorite entry for a particular user, resource and type in table
     *
     * @param rmaUser      The user whose favorite entry has to be looked for
     * @param projectId
     * @param resourcePath
     * @param resourceName
     * @param favoriteType The type of the favorite entry
     * @return The favorite entry if found else return null
     */
    @Override
    public NdUserFavorite findFavoriteEntry(NdIRmaUser rmaUser, String projectId, String resourcePath,
                                            String resourceName, String favoriteType) {
        NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyUser user = authDao.findUserByName(rmaUser.getUserName());
        if (user == null) {
            return null;
        }

        NdSecrtyResource resource = authDao.findResource(projectId, resourcePath, resourceName);
        if (resource == null) {
            return null;
        }

        return this.findFavoriteEntry(user, resource, favoriteType);
    }

    /**
     * Looks for an favorite entry for a particular user, resource and type in table
     *
     * @param user         The user whose favorite entry has to be looked for
     * @param resource
     * @param favoriteType The type of the favorite entry
     * @return The favorite entry if found else return null
     */
    @Override
    public NdUserFavorite findFavoriteEntry(NdSecrtyUser user,
                                           NdSecrtyResource resource,
                                           String favoriteType) {
        String userClass = userFavoriteClassName.substring(userFavoriteClassName.lastIndexOf('.')+1, userFavoriteClassName.length());

        NdIDataSession oSess = null;
        try {
            oSess = sessionFactory.openSession();
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(" from ").append(userClass).append(
                    " as userFav where userFav.secrtyUser.userPartyId = :").append(userIdParam).append(
                    " and userFav.secrtyResource.resourceId = :").append(resIdParam).append(
                    " and userFav.favoriteType = :").append(
                    favTypeParam);

            NdIQuery query = oSess.createQuery(queryBuilder.toString());

            query.setParameter(userIdParam, user.getUserPartyId());
            query.setParameter(resIdParam, resource.getResourceId());
            query.setParameter(favTypeParam, favoriteType);

            List resultList = query.list();

            // When several rows match, only the first is returned, in whatever order the database
            // yields since no ordering is requested.
            if (resultList.size() == 0) {
                return null;
            }

            return (NdUserFavorite) resultList.get(0);
        } finally {
            oSess.close();
        }
    }

    /**
     * Deletes recently visited records of the user so that their number
     * does not go beyond maxRecords.
     *
     * @param rmaUser       rma user object
     * @param maxRecords
     */
    @Override
    public void deleteExcessRecentlyVisitedRecords(NdIRmaUser rmaUser,
                                                   int maxRecords) {
        NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyUser user = authDao.findUserByName(rmaUser.getUserName());

        String userClass = userFavoriteClassName.substring(userFavoriteClassName.lastIndexOf('.')+1, userFavoriteClassName.length());

        NdIDataSession oSess = null;
        try {
            oSess = sessionFactory.openSession();
            NdIDataTransaction oTransaction = oSess.beginTransaction();

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("select userFav.favoriteId from ").append(
                    userClass).append(
                    " userFav where userFav.secrtyUser.userPartyId = :").append(
                    userIdParam).append(" and userFav.favoriteType = :").append(
                    favTypeParam).append(" ORDER BY userFav.creationDate DESC ");

            NdIQuery query = oSess.createQuery(queryBuilder.toString());

            query.setParameter(userIdParam, user.getUserPartyId());
            query.setParameter(favTypeParam,
                    "Recent");
            // The first query keeps the newest maxRecords ids; with maxRecords of zero or less no
            // limit is set, every id is kept and nothing is deleted.
            if (maxRecords > 0) {
                query.setMaxResults(maxRecords);
            }

            List oRecords = query.list();

            // An empty keep list would produce "not in ()", so the delete only runs when the user
            // has at least one recent entry.
            if (oRecords.size() > 0) {
                queryBuilder = new StringBuilder();
                queryBuilder.append("delete from ").append(userClass).append(
                        " userFav where userFav.secrtyUser.userPartyId = :")
                        .append(userIdParam).append(
                        " and userFav.favoriteType = :").append(favTypeParam)
                        .append(" and favoriteId not in (:").append(favoritesParamName).append(
                        ")");

                query = oSess.createQuery(queryBuilder.toString());

                query.setParameter(userIdParam, user.getUserPartyId());
                query.setParameter(favTypeParam, "Recent");
                query.setParameterList(favoritesParamName, oRecords);

                query.executeUpdate();
            }
            // Both the select and the delete run in one transaction, so the keep list and the
            // deletion see the same data.
            oTransaction.commit();
        } finally {
            oSess.close();
        }
    }


    /**
     * Deletes all favorite entries of the resource at the given location,
     * then the resource itself.
     *
     * @param resourceLocation resource path of the activity
     */
    @Override
    public void deleteActivityFromRecentList(String resourceLocation) {
        String userClass = userFavoriteClassName.substring(userFavoriteClassName.lastIndexOf('.')+1, userFavoriteClassName.length());
        String resourceClass = resourceClassName.substring(resourceClassName.lastIndexOf('.')+1, resourceClassName.length());

        NdIDataSession oSess = null;
        NdIDataTransaction oTransaction = null;
        try {
            oSess = sessionFactory.openSession();
            oTransaction = oSess.beginTransaction();

            // Favorites must go first because they reference the resource row; deleting the
            // resource first would leave or block on dangling references.
            String deleteFavoritesHql = "delete from " + userClass + " userFav where userFav.secrtyResource.resourceId in (" +
                    "select resourceId from "+ resourceClass + " as secRes " + "where secRes.resourcePath = : " + resLocParam + ")";


            String deleteResourceHql = "delete from " + resourceClass + " where resourcePath = :" +  resLocParam;


            NdIQuery query = oSess.createQuery(deleteFavoritesHql);
            query.setParameter(resLocParam, resourceLocation);
            query.executeUpdate();

            query = oSess.createQuery(deleteResourceHql);
            query.setParameter(resLocParam, resourceLocation);
            query.executeUpdate();

            oTransaction.commit();

        } catch(RuntimeException rnEx){
            oTransaction.rollback();
            throw rnEx;
        } finally {
            oSess.close();
        }

    }
}
