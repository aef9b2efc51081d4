/*
 * Runs the data access for LCM processes, their actions, status codes, role-to-state mappings,
 * users, projects and publish or release records, all through HQL queries on sessions from a
 * shared factory. Each public method opens its own session, runs one or more queries, and closes
 * the session in a finally block; the bulk updates and deletes run inside a transaction that
 * commits, or rolls back and rethrows on a RuntimeException. Queries over long location lists go
 * through createLocationQuery, which swaps the fixed locationsClause text for OR'ed in-lists bound
 * in chunks. Status id 6 is treated as the approved state throughout, and version ids are compared
 * as parsed integers.
 */
package com.quarilix.rmaserver.data.java;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdLcmProcessAction;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of LCM Dao.
 */
public class NdLcmDaoImpl implements NdILcmDao{


    /**
     * The Approved state Id.
     */
    final static private Long approvedStateId = new Long(6);

    /** The data session factory. */

    private NdIDataSessionFactory sessionFactory=null;

    /**
     * Marks a location that has a process not yet in the approved state;
     * getApprovedLcmProcessActions stores it first and may overwrite it with a real version, and
     * it parses to -1 so any non-negative version compares greater.
     */
    private static final String noVersion="-1";

    /**
     * Prefix for the generated list parameter names, giving "param_name_prefix_1",
     * "param_name_prefix_2" and so on, one per chunk of locations.
     */
    private static final String paramNamePrefix="param_name_prefix_";


    /**
     * Placeholder text that createLocationQuery searches for and replaces with the chunked
     * in-lists; a query must contain it character for character, with the alias "process", or no
     * location filter is applied and no list is bound.
     */
    private static final String locationsClause="process.instanceLocation in (:locations)";

    /**
     * Each of these names must match a ":name" placeholder in the query text it is bound to, since
     * parameters are set by name.
     */
    private static final String locationsParam="locations";
    private static final String instanceNameParam="instanceName";
    private static final String instanceLocationParam="instanceLocation";
    private static final String instanceSubLocationParam="instanceSubLocation";
    private static final String lockedParam="locked";
    private static final String currentStateParam="currentState";
    private static final String roleIdsParam="roleIds";
    private static final String userIdsParam="userIds";
    private static final String statusIdListParam="statusIdList";
    private static final String projectLocationsParam="projectLocations";
    private static final String userPartyIdParam="userPartyId";
    private static final String versionIdParam="versionId";
    private static final String processIdsParam="processIds";
    private static final String repoParam = "repo";
    private static final String statusCodeIdParam = "statusCodeId";
    private static final String projParam = "proj";
    private static final String approvedStateParam = "approvedState";


    /**
     * Instantiates a new ND lcm dao impl.
     */
    public NdLcmDaoImpl(){

    }

    /**
     * Every method takes its sessions from this factory, so it must be set before any query runs.
     */
    public NdLcmDaoImpl(NdIDataSessionFactory dataSessionFactory) {
        this.sessionFactory=dataSessionFactory;
    }


    /**
     * Gets the object.
     *
     * @param object the object
     * @param id the id
     * @return the object
     */


    @Override
    public Object get(Class object, Serializable id){
        // Declared outside the try so the finally block can close it.
        NdIDataSession session=null;
        try{
            session = sessionFactory.openSession();
            // The entity is returned after the session closes in finally, so only state loaded
            // inside this call is available to the caller.
            return session.get(object, (java.io.Serializable) id);
        }finally{
            session.close();
        }
    }
    /**
     * Gets the un approved ld process.
     *
     * @param repo the repo
     * @param proj the proj
     * @return the un approved ld process
     */

    @Override
    public List getUnApprovedLcmProcesses(String repo, String proj){

        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            // The subquery collects the ids of processes in the same repository and project that
            // have at least one action whose processed state is the approved state; the outer
            // query then keeps processes not in the approved state whose ids are not in that set,
            // so a process that was approved once and has since moved on is left out.
            session= sessionFactory.openSession();
            // filter all approved process
            query=session.createQuery("from NdLcmProcess lcmProcess " +
                    "where lcmProcess.lcmProcessId not in (select distinct processAction.lcmProcessId "+
                    "from NdLcmProcess process, NdLcmProcessAction processAction  where processAction.lcmProcessId =process.lcmProcessId "+
                    "  and  process.processStatusId!=(:statusCodeId) and process.repositoryName =(:repo) "+
                    "  and process.projectLocation = (:proj) " +
                    " and processAction.processedStateId= (:statusCodeId) ) " +
                    " and lcmProcess.processStatusId!=(:statusCodeId) " +
                    "and  lcmProcess.repositoryName =(:repo) and lcmProcess.projectLocation = (:proj) ");
            // The same approved id binds both occurrences of :statusCodeId, in the subquery and in
            // the outer filter.
            query.setParameter(statusCodeIdParam,approvedStateId);
            query.setParameter(repoParam,repo);
            query.setParameter(projParam,proj);
            return query.list();
        }finally{
            session.close();
        }
    }

    /**
     * Gets the un approved ent.
     *
     * @param repo the repo
     * @param proj the proj
     * @return the un approved ent
     */
    @Override
    public List getUnApprovedEntries(String repo, String proj){

        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session= sessionFactory.openSession();
            // filter all approved process
            query=session.createQuery("from NdLcmProcess lcmProcess " +
                    "where  lcmProcess.processStatusId!=(:statusCodeId) " +
                    "and  lcmProcess.repositoryName =(:repo) and  lcmProcess.projectLocation = (:proj)  ");
            // Keeps every process in the repository and project whose current status is anything
            // other than the approved state, with no check of its actions.
            query.setParameter(statusCodeIdParam,approvedStateId);
            query.setParameter(repoParam,repo);
            query.setParameter(projParam,proj);
            return query.list();
        }finally{
            session.close();
        }
    }


    /**
     * Gets the lCM processes by status id.
     *
     * @param statusCodeId the status code id
     * @param repo the repo
     * @param proj the proj
     * @return the lCM processes by status id
     */

    @Override
    public List getLCMProcessesByStatusId(Long statusCodeId, String repo, String proj) {

        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session= sessionFactory.openSession();
            // Matches the status exactly, unlike the two methods above, which exclude one status.
            query = session.createQuery("from NdLcmProcess process where " +
                    "process.processStatusId=(:statusCodeId) and process.repositoryName =(:repo) and process.projectLocation = (:proj)");
            query.setParameter(statusCodeIdParam,statusCodeId);
            query.setParameter(repoParam,repo);
            query.setParameter(projParam,proj);
            return query.list();
        }finally{
            session.close();
        }
    }


    /**
     * Not marked as an override; reads the role-to-state mapping table and returns each distinct
     * currentState value once.
     */
    public List getAllLCMStateNames() {
        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session= sessionFactory.openSession();

            query = session.createQuery("select distinct mapping.currentState " +
                    "from NdLcmRoleStateMapping mapping");
            return query.list();
        } finally{
            session.close();
        }
    }

    /**
     * Repoints every process for this instance at its new location; the ids are found in a
     * separate, already closed session before the write session and its transaction open.
     */
    @Override
    public void updateLcmProcessByLocation (String instanceName, String instanceLocation, String processedInstanceLocation,String repo){
        List processIds;
        NdIDataSession session=null;
        NdIDataTransaction tranx=null;
        try{
            processIds=findProcessIdsByInstance(instanceName, instanceLocation,repo);
            session=sessionFactory.openSession();
            tranx = session.beginTransaction();
            // Builds the stored location from parent and name, so "/proj/folder" and "inst" give
            // "/proj/folder/inst".
            String instanceLcocation=processedInstanceLocation+"/"+instanceName;
            // With no matching ids no update runs, but the empty transaction is still committed.
            if(processIds != null  && processIds.size()>0 ){
                updateInstanceLocation(session,processIds,instanceLcocation);

            }
            tranx.commit();
        }catch(RuntimeException e){
            // Undoes the partial update before the exception reaches the caller.
            tranx.rollback();
            throw e;
        }finally{
            session.close();
        }
    }

    /**
     * Deletes the LCM processes and their actions at the given location and below it.
     *
     * @param instanceLocation the instance location
     * @param instanceSubLocation the instance sub location
     * @param repo the repo
     */
    @Override
    public void deleteLcmProcessByLocation(String instanceLocation,String instanceSubLocation, String repo) {
        NdIDataSession session=null;
        NdIDataTransaction tranx=null;
        try{
            List processIds=findProcessIdsByLocation(instanceLocation,instanceSubLocation,repo);
            session=sessionFactory.openSession();
            tranx = session.beginTransaction();
            if(processIds != null  && processIds.size()>0 ){
                // Actions are removed before their processes, so at no point does an action row
                // refer by lcmProcessId to a process that is already gone.
                deleteLcmProcessActions(session, processIds);
                deleteLcmProcesses(session, processIds);
            }
            tranx.commit();
        }catch(RuntimeException e){
            tranx.rollback();
            throw e;
        }finally{
            session.close();
        }
    }

    /**
     * Clear lcm data.
     */
    @Override
    public void clearLcmData(String projectLocations) {

        NdIDataSession session=null;
        NdIDataTransaction tranx=null;
        try{
            session=sessionFactory.openSession();
            tranx = session.beginTransaction();

            if (projectLocations == null) {
                // Passing null makes both helpers build their statements without a where clause,
                // deleting all rows of each entity.
                deleteLcmProcessActions(session, null);
                deleteLcmProcesses(session, null);

            } else {
                // Inside the same transaction, so a failure in either delete rolls back both.
                deleteProcessesByProjectLocation(session, projectLocations);
            }
            tranx.commit();
        }catch(RuntimeException e){
            tranx.rollback();
            throw e;
        }finally{
            session.close();
        }

    }

    /**
     * Delete processes by project location.
     *
     * @param session the session
     * @param projectLocations the project locations
     */
    private void deleteProcessesByProjectLocation(NdIDataSession session, String projectLocations) {

        NdIQuery query = null;
        // The action delete has to come first, because its subquery finds the actions through the
        // process rows that the second statement removes.
        query =  session.createQuery("delete from NdLcmProcessAction processAction "
                + " where processAction.lcmProcessId in (select process.lcmProcessId from NdLcmProcess process "
                + "where process.projectLocation = :projectLocations)");
        if (projectLocations != null) {
            query.setParameter(projectLocationsParam, projectLocations);

        }
        query.executeUpdate();

        // Matches projectLocation exactly, so a project whose path only starts with this value is
        // not touched.
        query =  session.createQuery( "delete from NdLcmProcess process"
                + " where process.projectLocation = :projectLocations");
        if (projectLocations != null) {
            query.setParameter(projectLocationsParam, projectLocations  );
        }

        query.executeUpdate();

    }

    /**
     * Delete lcm processes.
     *
     * @param session the session
     * @param processIds the process ids
     */
    private void deleteLcmProcesses(NdIDataSession session, List processIds) {
        NdIQuery query = null;
        String clause = null;
        // A null list means no filter: the statement removes every NdLcmProcess row.
        if(processIds == null){
            clause = "delete from NdLcmProcess process";
        }else {
            clause = "delete from NdLcmProcess process where process.lcmProcessId in(:processIds)";



        }

        query =  session.createQuery( clause);
        if(processIds != null){
            // The ids are bound as a list to fill the in(...) clause.
            query.setParameterList(processIdsParam, processIds);
        }
        query.executeUpdate();
    }

    /**
     * Delete lcm process actions.
     *
     * @param session the session
     * @param processIds the process ids
     */
    private void deleteLcmProcessActions(NdIDataSession session, List processIds) {
        NdIQuery query = null;
        String clause = null;
        // A null list means no filter: every NdLcmProcess action row is removed.
        if(processIds == null){
            clause =  "delete from NdLcmProcessAction processAction";
        }else {
            clause =  "delete from NdLcmProcessAction processAction where processAction.lcmProcessId in(:processIds)";
        }

        query =  session.createQuery(clause);
        if(processIds != null){
            query.setParameterList(processIdsParam, processIds);
        }
        query.executeUpdate();
    }

    /**
     * Update instance location.
     *
     * @param session the session
     * @param processIds the process ids
     * @param instanceLocation the instance location
     */
    private void updateInstanceLocation(NdIDataSession session, List processIds, String instanceLocation) {

        // One bulk update sets the same new location on every listed process; the caller has
        // already checked the list is non-empty and owns the transaction.
        NdIQuery query =  session.createQuery("update NdLcmProcess process set process.instanceLocation = :instanceLocation" +
                " where process.lcmProcessId in(:processIds)");
        query.setParameter(instanceLocationParam, instanceLocation);
        query.setParameterList(processIdsParam, processIds);
        query.executeUpdate();
    }

    /**
     * Find process ids by instance.
     *
     * @param instanceName the instance name
     * @param instanceLocation the instance location
     * @param repo the repo
     * @return the list
     */
    private List findProcessIdsByInstance(String instanceName, String instanceLocation,String repo) {
        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session=sessionFactory.openSession();
            // Exact match on location, name and repository; returns a list of lcmProcessId values,
            // empty if nothing matches.
            query =  session.createQuery(" select process.lcmProcessId " +
                    "from NdLcmProcess process  " +
                    "where (process.instanceLocation = :instanceLocation and process.instanceName = :instanceName) and  process.repositoryName = :repo");

            query.setParameter(instanceLocationParam, instanceLocation);
            query.setParameter(instanceNameParam, instanceName);
            query.setParameter(repoParam, repo);
            return query.list();
        }finally{
            session.close();
        }
    }

    /**
     * Find process ids by location.
     *
     * @param instanceLocation the instance location
     * @param instanceSubLocation the instance sub location
     * @param repo the repo
     * @return the list
     */
    private List findProcessIdsByLocation(String instanceLocation, String instanceSubLocation, String repo) {
        NdIDataSession session=null;
        NdIQuery query = null;
        try{

            session=sessionFactory.openSession();
            // Returns ids of processes stored at the location itself or at a location that begins
            // with it followed by a dot.
            query =  session.createQuery(" select process.lcmProcessId " +
                    "from NdLcmProcess process " +
                    "where (process.instanceLocation like :instanceSubLocation " +
                    " or  process.instanceLocation = :instanceLocation)" +
                    " and  process.repositoryName = :repo");

            // The like pattern is built from instanceLocation: "/proj/inst" becomes
            // "/proj/inst.%", which matches "/proj/inst.1" but not "/proj/inst/x", since "." is
            // literal and only "%" is a wildcard.
            query.setParameter(instanceSubLocationParam, instanceLocation + ".%");
            query.setParameter(instanceLocationParam, instanceLocation );
            query.setParameter(repoParam, repo );
            return query.list();
        }finally{
            session.close();
        }
    }

    /**
     * Gets the instance paths by lock status.
     *
     * @param instanceLocationList the instance location list
     * @param instanceName the instance name
     * @param repo the repo
     * @param locked the locked
     * @return the instance paths by lock status
     */
    @Override
    public List getInstancePathsByLockStatus(List instanceLocationList, String instanceName, String repo, boolean locked)
    {

        NdIDataSession session = null;
        NdIQuery query = null;

        List lockedLocs = null;

        // A null or empty list returns a new empty list at once, without opening a session.
        if(instanceLocationList == null || instanceLocationList.size() ==0)
            return new ArrayList();

        // Maps each generated parameter name to its own list of locations, while paramNames keeps
        // the names in order for building and binding the clause.
        Map mapLocData = new HashMap();
        List paramNames = new ArrayList();
        List paramData = new ArrayList();

        StringBuffer whereClause = new StringBuffer();

        // locations are bound in chunks of this size
        int maxSQLArgs=990;

        int paramNamesListIndex=1;
        int instanceLocIndex=0;
        paramData= new ArrayList();
        // The first chunk is created before the loop, so even a single location gets a named list.
        mapLocData.put(paramNamePrefix + paramNamesListIndex, paramData);
        paramNames.add(paramNamePrefix + paramNamesListIndex);
        while (instanceLocIndex < instanceLocationList.size()) {
            // A new chunk opens when (index + 1) is a multiple of 990: with 2000 locations the
            // first list holds indexes 0 to 988 (989 items), the second 989 to 1978 (990), and the
            // third the last 21.
            if ((instanceLocIndex + 1) % maxSQLArgs == 0) {

                paramNamesListIndex++;
                paramData = new ArrayList();
                mapLocData.put(paramNamePrefix + paramNamesListIndex, paramData);
                paramNames.add(paramNamePrefix + paramNamesListIndex);
            }
            // Adds the current location to whichever chunk was opened most recently.
            paramData.add(instanceLocationList.get(instanceLocIndex));
            instanceLocIndex++;


        }


        // Writes one "process.instanceLocation in (:name)" per chunk joined by "or", and the whole
        // group in brackets so the later "and" conditions apply to all of it; two chunks give "(
        // process.instanceLocation in (:param_name_prefix_1) or process.instanceLocation in
        // (:param_name_prefix_2))".
        whereClause.append(" ( process.instanceLocation in (:");

        // Stops one short of the end because the last name is closed with "))" rather than
        // followed by another "or".
        for (int tempInt = 0; tempInt < paramNames.size() - 1; tempInt++) {

            whereClause.append(paramNames.get(tempInt));
            whereClause.append(") or process.instanceLocation in (:");
        }

        whereClause.append(paramNames.get(paramNames.size() - 1));
        whereClause.append("))");


        try{
            session = sessionFactory.openSession();
            query = session.createQuery("select process.instanceLocation " +
                    " from NdLcmProcess process where "
                    + whereClause.toString()
                    + " and process." + lockedParam+" = :" + lockedParam
                    +" and process.repositoryName = :" + repoParam );

            query.setParameter(repoParam, repo);

            // Boxed to match the boolean locked property; only processes whose flag equals the
            // argument are returned.
            query.setParameter(lockedParam,new Boolean(locked));

            // Binds each chunk under the name used for it in the where clause.
            for (int tempInt = 0; tempInt < paramNames.size(); tempInt++) {
                query.setParameterList(paramNames.get(tempInt).toString(),
                        (Collection) mapLocData.get(paramNames.get(tempInt)));
            }

            // Returns the matching locations themselves, one per matching process row.
            lockedLocs =  query.list();
        }finally{
            session.close();
        }

        return lockedLocs;

    }


    /**
     * Gets the locked state by location.
     *
     * @param instanceLocationList the instance location list
     * @param instanceName the instance name
     * @param repo the repo
     * @return the locked state by location
     */


    @Override
    public Map getLockedStateByLocation(List instanceLocationList,
                                        String instanceName,  String repo) {

        NdIDataSession session = null;

        NdIQuery query = null;

        HashMap statusMap = new HashMap();

        List resultList = null;
        try{
            session = sessionFactory.openSession();
            // createLocationQuery replaces locationsClause in this text with the chunked in-lists
            // and binds them; only the repository is left to set here.
            query =  createLocationQuery(session, instanceLocationList, "select process.instanceLocation, process."+lockedParam+ " from NdLcmProcess process where "
                    + locationsClause
                    +  " and process.repositoryName = :" + repoParam);



            query.setParameter(repoParam, repo);


            resultList = query.list();
        }finally{
            session.close();
        }
        Object[] rsData = null;

        // Each row is an Object array of [instanceLocation, locked].
        if (resultList != null) {
            for (int tempInt = 0; tempInt < resultList.size(); tempInt++) {

                rsData = (Object[]) resultList.get(tempInt);

                // If two processes share a location, the row read later overwrites the earlier
                // flag in the map.
                statusMap.put(rsData[0], rsData[1]);
            }
        }

        return statusMap;

    }


    /**
     * Loads a user by primary key and makes its role collection usable after the session is
     * closed.
     */
    @Override
    public NdSecrtyUser findUserById(Long userId) {
        NdSecrtyUser secrtyUser = null;


        NdIDataSession dataSession = sessionFactory.openSession();
        try{
            // The role collection is touched inside the try, before the finally block closes the
            // session.
            secrtyUser = (NdSecrtyUser) dataSession.get(NdSecrtyUser.class,
                    userId);
            // we have to call a method on this collection for the object to be loaded
            secrtyUser.getSecrtyUserRole().size();
        }finally{
            dataSession.close();
        }


        return secrtyUser;
    }

    /**
     * Runs saveOrUpdate in a session of its own that is closed right after; no transaction is
     * begun in this method.
     */
    @Override
    public void saveOrUpdate(Object object) {
        NdIDataSession session = sessionFactory.openSession();
        try{
            session.saveOrUpdate(object);
        }finally{
            session.close();
        }

    }

    /**
     * Returns a query built from clause, with locationsClause replaced by chunked in-lists over
     * the given locations and every chunk already bound; the caller binds the remaining parameters
     * and owns the session.
     */
    private NdIQuery createLocationQuery(NdIDataSession session, Collection instanceLocationList, String clause) {
        NdIQuery query =null;
        int instanceLocIndex = 0;
        Map mapLocData = new HashMap();
        List paramNames = new ArrayList();
        List paramData = new ArrayList();
        StringBuffer whereClause = new StringBuffer();
        // locations are bound in chunks of this size
        int maxSQLArgs = 990;
        int paramNamesListIndex = 1;

        // The first chunk exists before iteration, so an empty collection still yields one name,
        // bound to an empty list.
        paramData = new ArrayList();
        mapLocData.put(paramNamePrefix + paramNamesListIndex, paramData);
        paramNames.add(paramNamePrefix + paramNamesListIndex);
        // Uses an iterator so any Collection works, including sets without index access.
        for (Iterator iter = instanceLocationList.iterator(); iter.hasNext();) {
            Object locData = iter.next();

            // Same chunk boundary as in getInstancePathsByLockStatus: first 989 items, then 990
            // per chunk.
            if ((instanceLocIndex + 1) % maxSQLArgs == 0) {

                paramNamesListIndex++;
                paramData = new ArrayList();
                mapLocData.put(paramNamePrefix + paramNamesListIndex, paramData);
                paramNames.add(paramNamePrefix + paramNamesListIndex);
            }
            paramData.add(locData);
            instanceLocIndex++;

        }

        // build where clause for finding lookup
        whereClause.append(" ( process.instanceLocation in (:");

        // All names but the last are followed by ") or process.instanceLocation in (:", and the
        // last is closed with "))".
        for (int tempInt = 0; tempInt < paramNames.size() - 1; tempInt++) {

            whereClause.append(paramNames.get(tempInt));
            whereClause.append(") or process.instanceLocation in (:");
        }

        whereClause.append(paramNames.get(paramNames.size() - 1));
        whereClause.append("))");

        // Only when the placeholder is present are the chunk lists bound; binding names the query
        // does not contain is avoided this way.
        if (clause.contains(locationsClause)) {
            // String.replace swaps every occurrence of the placeholder for the built clause, which
            // it accepts as a CharSequence.
            query = session.createQuery(clause.replace(locationsClause, whereClause));
            for (int tempInt = 0; tempInt < paramNames.size(); tempInt++) {
                query.setParameterList(paramNames.get(tempInt).toString(),
                        (Collection) mapLocData.get(paramNames.get(tempInt)));
            }
        } else{
            // Without the placeholder the clause is used as given and the location collection has
            // no effect on the query.
            query = session.createQuery(clause);
        }

        return query;
    }

    /**
     * Gets all lCMProcess States
     *
     * @return the lCM Process All States
     */
    @Override
    public List getAllLCMProcessStates() {
        NdIDataSession session = null;
        NdIQuery query = null;
        try {
            session = sessionFactory.openSession();
            // Reads every status code row, the same query as loadLcmProcessStatus.
            query = session.createQuery(" from NdLcmProcessStatusCode");
            return query.list();
        } finally {
            session.close();
        }
    }
    /**
     * Gets the role state mapping.
     *
     * @param roleIds the role ids
     * @param currentState the current state
     * @return the role state mapping
     */
    @Override
    public List getRoleStateMapping(List roleIds, String currentState) {
        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session=sessionFactory.openSession();

            // Mappings whose current state equals the given name and whose role is any of the
            // listed role ids.
            query = session
                    .createQuery(" from NdLcmRoleStateMapping  mapping"
                            + " where mapping.currentState = :currentState"
                            + " and mapping.roleId in(:roleIds)");
            query.setParameter(currentStateParam,currentState);
            query.setParameterList(roleIdsParam,roleIds);
            return query.list();
        }finally{
            session.close();
        }
    }


    /**
     *
     * @return List
     *          list of all the projects in RMA DB.
     */
    @Override
    public List loadRmaProjects(){

        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session=sessionFactory.openSession();
            // Reads every NdRmaDBProject row without a filter.
            query=session.createQuery(" from NdRmaDBProject ");
            return query.list();
        }finally{
            session.close();
        }
    }
  /**
     * Load lcm Procsess status.
     * @return List : list of Procsess status.
     */

    @Override
    public List loadLcmProcessStatus(){
        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session=sessionFactory.openSession();
            // Reads every status code row without a filter.
            query=session.createQuery(" from NdLcmProcessStatusCode ");
            return query.list();
        }finally{
            session.close();
        }
    }
    /**
     * Gets the process user names.
     *
     * @param userIds the user ids
     * @return the process user names
     */
    @Override
    public List getProcessUserNames(List userIds) {
        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session=sessionFactory.openSession();
            // Each returned row is an Object array of [userPartyId, userName].
            query = session.createQuery(" select user.userPartyId, user.userName " +
                    "from NdSecrtyUser  user where user.userPartyId in(:userIds)");
            query.setParameterList(userIdsParam,userIds);
            return query.list();
        }finally{
            session.close();
        }
    }
    /**
     * Gets the process state names.
     *
     * @param statusIdList the status id list
     * @return the process state names
     */
    @Override
    public List getProcessStateNames(List statusIdList) {
        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session=sessionFactory.openSession();
            // Each returned row is an Object array of [statusCodeId, state], for use as an
            // id-to-name lookup.
            query = session.createQuery(" select statusCode.statusCodeId, statusCode.state " +
                    "from NdLcmProcessStatusCode  statusCode where statusCode.statusCodeId in(:statusIdList)");
            query.setParameterList(statusIdListParam,statusIdList);
            return query.list();
        }finally{
            session.close();
        }
    }
    /**
     * Gets the next state ids.
     *
     * @param roleIds the role ids
     * @param currentState the current state
     * @return the next state ids
     */
    @Override
    public List getNextStateIds(List roleIds, String currentState) {
        NdIDataSession session=null;
        NdIQuery query = null;
        try{
            session=sessionFactory.openSession();
            // Returns only the nextState values of matching mappings; several roles allowing the
            // same next state give that state more than once.
            query = session.createQuery(" select mapping.nextState from NdLcmRoleStateMapping  mapping where mapping.currentState= :currentState " +
                    "and mapping.roleId in(:roleIds)");
            query.setParameter(currentStateParam,currentState);
            query.setParameterList(roleIdsParam,roleIds);
            return query.list();
        }finally{
            session.close();
        }
    }
    /**
     * Gets the lcm process actions.
     *
     * @param lcmProcessId the lcm process id
     * @param processed the processed
     * @return the lcm process actions
     */
    @Override
    public List getLcmProcessActions(Long lcmProcessId, boolean processed)
    {

        NdIDataSession session = null;
        try {

            session = sessionFactory.openSession();

            // Delegates to the session-taking overload and closes the session afterwards.
            return getLcmProcessActions(session,lcmProcessId,processed);
        } finally {
            session.close();
        }
    }


    /**
     * Uses the caller's session and leaves it open, so it can run inside a transaction the caller
     * already holds.
     */
    @Override
    public List getLcmProcessActions(NdIDataSession session,Long lcmProcessId, boolean processed)
    {
        NdIQuery query =null;

        // The id and flag are written into the query text rather than bound, so id 42 with
        // processed true gives "action.lcmProcessId=42 and action.processed=true".
        query =
                session.createQuery(" from NdLcmProcessAction  action where action.lcmProcessId="
                        + lcmProcessId + " and action.processed=" + processed);
        return query.list();

    }


    /**
     * Gets the lcm process actions.
     *
     * @param lcmProcessId the lcm process id
     * @param processedStateId the processed state id
     * @return the lcm process actions
     */
    @Override
    public List getLcmProcessActions(Long lcmProcessId, Long processedStateId)
    {

        NdIDataSession session = null;
        NdIQuery query = null;
        try {

            session = sessionFactory.openSession();
            // Values are written into the text: id 42 and state 6 give "action.lcmProcessId=42 and
            // action.processedStateId=6".
            query = session.createQuery(" from NdLcmProcessAction  action "
                    + "where action.lcmProcessId=" + lcmProcessId+" and action.processedStateId="+processedStateId) ;
            return query.list();
        } finally {
            session.close();
        }
    }
    /**
     * Gets the states by ids.
     *
     * @param statusIdList the status id list
     * @return the states by ids
     */
    @Override
    public List getStateByIds(List statusIdList)
    {
        NdIDataSession session = null;
        NdIQuery query = null;
        try
        {
            session = sessionFactory.openSession();
            // Returns the full status code entities for the listed ids.
            query = session.createQuery(" from NdLcmProcessStatusCode  statuscodes where statuscodes.statusCodeId in(:statusIdList)");
            query.setParameterList(statusIdListParam,statusIdList);
            return query.list();
        }
        finally
        {
            session.close();
        }

    }

    /**
     *
     * @param instanceLocations
     *         List of instance locations or project locations
     * @param repo
     *         rmp repository name
     * @return Map
     *              key = Instance name of the instance which is the combination of project name , folder location and
     *               instance folder name.
     *                value = Latest version of the instance.
     */


    @Override
    public Map getApprovedLcmProcessActions(List instanceLocations, String repo) {

        // Result maps a location to a version string, or to "-1" when the location has a process
        // not yet approved and no later approved version displaces it; null or empty input returns
        // the empty map without a session.
        Map allApproveActions = new HashMap();
        if (instanceLocations != null && !instanceLocations.isEmpty()) {
            NdIDataSession session = null;

            try {
                session = sessionFactory.openSession();
                // First query: locations under any given prefix whose process is not currently in
                // the approved state.
                StringBuffer Query = new StringBuffer(200);
                Query.append("select p.instanceLocation as location from com.quarilix.rmaserver.data.bean.NdLcmProcess p ");
                Query.append("where p.processStatusId!=:approvedState and p.repositoryName = :repo and (");
                String[] projectLocPath = new String[instanceLocations.size()];
                String key ="instanceLocation";
                // Adds a leading "/" where missing, so "proj/a" and "/proj/a" both become the
                // prefix "/proj/a".
                for (int i = 0; i < instanceLocations.size(); i++) {
                    String installationLocation = (String)instanceLocations.get(i);
                    installationLocation = installationLocation.trim();
                        if(!installationLocation.startsWith("/") ){
                            installationLocation = "/"+installationLocation;
                        }
                    projectLocPath[i] =  installationLocation;
                    // Each location gets its own named parameter, instanceLocation0,
                    // instanceLocation1 and so on, joined by "or" and closed with a bracket after
                    // the last.
                    Query.append(" p.instanceLocation like :"+key + i );
                    if(i<instanceLocations.size()-1){
                        Query.append(" or ");
                    }else{
                        Query.append(" ) ");
                    }
                }

                NdIQuery query = session.createQuery(Query.toString());
                query.setParameter(repoParam, repo);
                query.setParameter(approvedStateParam, approvedStateId);
                for (int i = 0; i < projectLocPath.length; i++) {
                    // Appending "%" makes each a prefix match, so "/proj/a" matches "/proj/a" and
                    // "/proj/a/x".
                    query.setParameter(key+i, projectLocPath[i]+"%");
                }
                 List approvedProcess = query.list();
                if(approvedProcess != null){
                    for(int i =0 ;i<approvedProcess.size();i++){
                         // Every not-yet-approved location starts with the "-1" marker.
                         allApproveActions.put(((String)approvedProcess.get(i)), NdLcmDaoImpl.noVersion);
                    }
                }
                // Second query: for each location and version, the action with the highest
                // actionId, kept only if that action's processed state is approved.
                StringBuffer Query2 = new StringBuffer(200);
                Query2.append("select process.instanceLocation as location, ");
                Query2.append(" action."+versionIdParam+" as approvedVersionId, action.lcmProcessId from NdLcmProcess process, ");
                Query2.append("NdLcmProcessAction action");
                Query2.append(" where");
                // Joins each action to its process to read the process's location.
                Query2.append(" process.lcmProcessId = action.lcmProcessId"  );
                Query2.append(" and action.actionId in");
                // max(actionId) is taken over all actions of a location and version, whatever
                // their state, so a version appears only if its most recent action is approved.
                Query2.append(" (select max(a.actionId)");
                Query2.append(" from NdLcmProcess p, NdLcmProcessAction a ");
                // The subquery uses the same prefixes and parameter names as the first query.
                Query2.append(" where p.lcmProcessId = a.lcmProcessId and  p.repositoryName = :repo  and (");
                String[] projectLocPath2 = new String[instanceLocations.size()];
                for (int i = 0; i < instanceLocations.size(); i++) {
                    String installationLocation = (String)instanceLocations.get(i);
                    installationLocation = installationLocation.trim();
                        if(!installationLocation.startsWith("/") ){
                            installationLocation = "/"+installationLocation;
                        }
                    projectLocPath2[i] =  installationLocation;
                    Query2.append(" p.instanceLocation like :"+key + i );
                    if(i<instanceLocations.size()-1){
                        Query2.append(" or ");
                    }else{
                        Query2.append(" ) ");
                    }
                }
                // Grouping by location and version gives one latest action per pair.
                Query2.append(" group by p.instanceLocation, a."+versionIdParam+") ");
                // The approved-state filter applies to the outer action, after the latest action
                // of each group has been picked.
                Query2.append(" and action.processedStateId=:"+approvedStateParam);
                NdIQuery query2 = session.createQuery(Query2.toString());
                query2.setParameter(repoParam, repo);
                query2.setParameter(approvedStateParam, approvedStateId);
                for (int i = 0; i < projectLocPath2.length; i++) {
                    query2.setParameter(key+i, projectLocPath2[i]+"%");
                }
                // Each row is [instanceLocation, versionId, lcmProcessId].
                List approvedProcess2 = query2.list();
                if(approvedProcess2 != null){
                    for(int i =0 ;i<approvedProcess2.size();i++){
                        Object[] rs = (Object[])approvedProcess2.get(i);
                        // String.valueOf turns each column into text for use as map key and value.
                        String instanceLoc = String.valueOf(rs[0]);
                        String maxVersion = String.valueOf(rs[1]);
                        Object maxObj = allApproveActions.get(instanceLoc);
                         // Reads the version of the process's most recent action by processing
                         // date, in a separate session, once per row.
                         String latestMaxVersion = this.getLatestKnownVersion(String.valueOf(rs[2]));
                        // A location not seen yet takes the row's approved version directly.
                        if(maxObj==null){
                            allApproveActions.put(instanceLoc, maxVersion);
                        }else{

                            // When the approved version is the process's latest version and the
                            // location is still pending, the "-1" marker is kept, e.g. approved
                            // "4", latest "4", pending gives "-1".
                            if(  (Integer.valueOf(maxVersion).intValue() == Integer.valueOf(latestMaxVersion).intValue()  ) && (approvedProcess.contains(instanceLoc))  ){
                                    continue;
                            }
                            // Otherwise the numerically larger version wins: stored "-1" and row
                            // "3" give "3", stored "5" and row "3" keep "5"; versions that are not
                            // integers make Integer.valueOf throw NumberFormatException.
                            if( (Integer.valueOf(maxVersion).intValue()) > ( Integer.valueOf(String.valueOf(maxObj)).intValue()) ) {
                                    allApproveActions.put(instanceLoc, maxVersion);
                            }
                        }
                    }
                }

            } finally {
                session.close();
            }
        }

        return allApproveActions;
    }


    /**
     * Gets the version of the latest action of each process in the given project.
     *
     * @param repo the repo
     * @param projectLocation the project location
     * @return map of instance location to version id
     */
    @Override
    public Map getLatestInstanceVersionsInDB(String repo, String projectLocation){

        NdIDataSession session = null;

        NdIQuery query = null;
        Map keyVersion = new HashMap();
          try {
            // Select Instance locations from process where process has the maximum action
              if(!projectLocation.startsWith("/") ){
                  // Same leading "/" normalisation as the location methods, so "proj" and "/proj"
                  // give the same match.
                  projectLocation = "/"+projectLocation;
              }

            session = sessionFactory.openSession();
          StringBuffer Query = new StringBuffer(200);
          // Returns [instanceLocation, versionId] for the action with the highest actionId of each
          // process in the project.
          Query.append("select process.instanceLocation , action."+versionIdParam+" from NdLcmProcess process, " +
                  "NdLcmProcessAction action ");
          Query.append("where");
          Query.append(" process.lcmProcessId = action.lcmProcessId"  );
          // The subquery picks one max actionId per process, and the outer join keeps only those
          // actions.
          Query.append(" and action.actionId in");
          Query.append(" (select max(a.actionId)");
          Query.append(" from NdLcmProcess p, NdLcmProcessAction a ");
          Query.append(" where p.lcmProcessId = a.lcmProcessId and p.repositoryName = :repo ");
          Query.append(" and p.projectLocation =(:projectLocation)" );
          // Grouping by process rather than by version gives one row per process.
          Query.append(" group by a.lcmProcessId)");

            query = session.createQuery(Query.toString());
            query.setParameter(repoParam, repo);
            query.setParameter("projectLocation",projectLocation );

            List  pList = query.list();
              if(pList != null){
                  for(int i =0;i<pList.size();i++){
                          Object[] rs = (Object[])pList.get(i);
                          // If two processes share a location, the row read later replaces the
                          // earlier version in the map.
                          keyVersion.put(rs[0], rs[1]);
                  }
              }

        } finally {
            session.close();
        }

        return keyVersion;
    }

    /**
     * Gets the lcm process.
     *
     * @param location the location
     * @param instanceName the instance name
     * @param repo the repo
     * @return the lcm process
     */



    @Override
    public NdLcmProcess getLcmProcess(String location, String instanceName, String repo) {

        NdIDataSession session = null;

        NdIQuery query = null;
        List processList = null;
        try {

            session = sessionFactory.openSession();
            // The instanceName argument plays no part in this query; matching uses location and
            // repository only.
            query = session.createQuery(" from NdLcmProcess process "
                    + "where process.instanceLocation = :instanceLocation"
                    + " and  process.repositoryName = :repo");

            query.setParameter(instanceLocationParam, location);
            query.setParameter(repoParam, repo);


            processList =  query.list();
        } finally {
            session.close();
        }

        // Returns the first matching row, or null when none is found; the query sets no order.
        if (processList != null && processList.size() > 0) {
            return (NdLcmProcess)processList.get(0);

        } else {
            return null;
        }

    }


    /**
     * Reset lcm pre state.
     *
     * @param instanceLocationList the instance location list
     * @param instanceName the instance name
     * @param repo the repo
     */

    @Override
    public void resetLcmPreState(List instanceLocationList,
                                 String instanceName,  String repo) {

        NdIDataSession session = null;

        NdIQuery query = null;

        NdIDataTransaction transaction = null;

        try {

            session = sessionFactory.openSession();
            transaction = session.beginTransaction();

            // The placeholder in the where clause becomes the chunked in-lists over the given
            // locations.
            query =  createLocationQuery(session, instanceLocationList, "update NdLcmProcess process "
                    + " set process.prevProcessStatusId = null, process.prevLcmProcessActionId=null, process.prevLastUpdatedUserPartyId=null "
                    + " where "
                    + locationsClause
                    + " and process.repositoryName = :" + repoParam

            );



            query.setParameter(repoParam, repo);

            // One bulk update clears the three prev fields on every matching process.
            query.executeUpdate();

            // The commit comes before the session is closed in finally.
            transaction.commit();

        } finally {
            session.close();
        }
    }

    /**
     * Gets the db entry max versions.
     *
     * @param instanceLocations the instance locations
     * @param repo the repo
     * @return the db entry max versions
     */

    @Override
    public Map getDbEntryMaxVersions(Collection instanceLocations, String repo) {

        NdIDataSession session = null;

        NdIQuery query = null;
        Map idActionMap = new HashMap();
          try {
            // Select Instance locations from process where process has the maximum action

            session = sessionFactory.openSession();
          StringBuffer Query = new StringBuffer(200);
          // The outer alias is process1 so that the placeholder, written for alias "process", is
          // replaced inside the subquery only.
          Query.append("select process1.instanceLocation , action."
                  + versionIdParam+" from NdLcmProcess process1, NdLcmProcessAction action ");
          Query.append("where");
          Query.append(" process1.lcmProcessId = action.lcmProcessId"  );
          Query.append(" and action.actionId in");
          Query.append(" (select max(a.actionId)");
          // The location filter and the repository filter both sit in this subquery, which picks
          // the highest actionId per process.
          Query.append(" from NdLcmProcess process, NdLcmProcessAction a ");
          Query.append(" where process.lcmProcessId = a.lcmProcessId and process.repositoryName = :repo ");
          Query.append(" and " + locationsClause + " group by a.lcmProcessId)");

            // Builds the chunked in-lists into the subquery text and binds them.
            query = createLocationQuery(session, instanceLocations, Query.toString());


            query.setParameter(repoParam, repo);


            List resultList =  query.list();

            if(resultList != null){
                for(int index =0 ;index < resultList.size(); index++  ){
                        Object[] rs =     (Object[]) resultList.get(index);
                        // Maps location to the version of its process's latest action; a later row
                        // for the same location replaces an earlier one.
                        idActionMap.put(rs[0], rs[1]);
                }
            }
        }  finally {
            session.close();
        }
        return idActionMap;
    }

    /**
     * Gets the lcm processes.
     *
     * @param instanceLocationList the instance location list
     * @param instanceName the instance name
     * @param repo the repo
     * @return the lcm processes
     */

    @Override
    public List getLcmProcesses(Collection instanceLocationList,
                                String instanceName,  String repo) {

        NdIDataSession session = null;

        NdIQuery query = null;

        try {

            session = sessionFactory.openSession();
            // The instanceName argument is not used; processes are chosen by location list and
            // repository.
            query =  createLocationQuery(session ,instanceLocationList, " from NdLcmProcess process"
                    + " where "
                    + locationsClause
                    + " and  process.repositoryName= :repo");

            query.setParameter(repoParam, repo);


            return query.list();

        } finally {
            session.close();
        }
    }


    /**
     * Gets the instance loc process map.
     *
     * @param instanceLocations the instance locations
     * @param repo the repo
     * @return the instance loc process map
     */

    @Override
    public Map getInstanceLocProcessMap(Collection instanceLocations, String repo) {

        NdIDataSession session = null;

        NdIQuery query = null;
        Map instanceLocProcessMap = new HashMap();
        List processList = null;
        // A null or empty collection returns an empty map without opening a session.
        if (instanceLocations != null && instanceLocations.size() > 0) {
            try {

                session = sessionFactory.openSession();
                query = createLocationQuery(session, instanceLocations, "from NdLcmProcess process"
                    + " where "+locationsClause+" and  process.repositoryName= :repo");

                query.setParameter(repoParam, repo);

                processList =  query.list();

                if(processList != null){
                    for(int i =0 ; i<processList.size(); i++){
                        NdLcmProcess process = (NdLcmProcess)processList.get(i);
                        // Keyed by the process's own location; with duplicate locations the
                        // process read last is kept.
                        instanceLocProcessMap.put(process.getInstanceLocation(), processList.get(i) );
                    }
                }
            } finally {
                session.close();
            }

        }
        return instanceLocProcessMap;

    }


    /**
     * Gets the checker list.
     *
     * @param userPartyId the user party id
     * @param locationType the location type
     * @param locationObj the location obj
     * @param locationIsInstance the location is instance
     * @param repo the repo
     * @param allowCheckersToSelfSign the allow checkers to self sign
     * @param roles the roles
     * @param count the count
     * @return the checker list
     */

    @Override
    public List getCheckerList(Long userPartyId, String locationType,
                               List locationObj, boolean locationIsInstance,
                               String repo, boolean allowCheckersToSelfSign,
                               List roles, int count ){


        NdIDataSession session = null;
        NdIQuery query = null;
        List tempProcessList = null;

        List auth = new ArrayList();
        int isAuthor = 0;
        int isApprover = 0;

        // Status ids to leave out of the result; it is bound only for "task_list", where the list
        // holds 6 alone.
        List exclude_list =new ArrayList();

        // EXCLUDE FOR TASKLIST
        //ALLOW THEIR OWN TASKS TO BE BROUGHT BACK FOR RESUBMISSION
        if(!locationType.equals("task_list"))
            exclude_list.add(new Long("2"));

        //ALWAYS EXCLUDE APPROVED
        exclude_list.add(new Long("6"));

            try {
                // The early returns below are inside the try, so the finally block still closes
                // this session.
                session = sessionFactory.openSession();

                //###################[START PARSE ROLES FROM LOGGED IN USER ACCOUNT]###################
                StringBuffer whereClause = new StringBuffer(200);
                    // An "Approver" or "RmaAdmin" role sets isApprover and an "Author" role sets
                    // isAuthor, whatever their order in the list.
                    for (int i = 0; i < roles.size(); i++) {

                     String role = (String)roles.get(i);

                     if(role.equals("Approver") || role.equals("RmaAdmin"))
                     {
                        isApprover = 1;
                        continue;

                     }else if(role.equals("Author"))
                     {
                        isAuthor = 1;
                     }


                    }

                    // A user with none of the three roles gets an empty list.
                    if(isAuthor == 0 && isApprover == 0)
                        return auth;


                    //FOR MY APPROVER ACTIVITY
                    if(isApprover == 0 && locationType.equals("approver_activity_list"))
                            return auth;
                //###################[END PARSE ROLES FROM LOGGED IN USER ACCOUNT]###################


                    whereClause.append(" from NdLcmProcess process where ");


                    //TASK_LIST
                    if(locationType.equals("task_list"))
                    {
                          // "task_list" keeps every process whose status is not in the exclude
                          // list, then narrows by role.
                          whereClause.append(" process.processStatusId not in (:"+"processExcludeList) ");

                          //AUTHOR && APPROVER
                          if(isAuthor == 1 && isApprover == 1 && !allowCheckersToSelfSign)
                          {
                                  // Author and approver without self-sign: processes last updated
                                  // by someone else, or owned by this user.
                                  whereClause.append(" and (process."+"lastUpdatedUserPartyId <> :");
                                  whereClause.append(userPartyIdParam);
                                  whereClause.append(" or process."+"userPartyId = :"+userPartyIdParam+")");


                          }
                          //APPROVER
                          else if(isApprover == 1 && !allowCheckersToSelfSign)
                          {
                                  // The "or" here is parenthesised, so the exclusion, location and
                                  // repository conditions apply to both sides.
                                  whereClause.append(" and (process."+"lastUpdatedUserPartyId <> :");
                                  whereClause.append(userPartyIdParam);
                                  // Approver only, without self-sign: processes last updated by
                                  // someone else, or any process in status 2. With self-sign
                                  // allowed, neither approver case adds a condition.
                                  whereClause.append(" or process.processStatusId ="+"2)");
                          }
                          //AUTHOR
                          else if(isAuthor == 1)
                          {
                                  whereClause.append(" and process."+"userPartyId = :");
                                  whereClause.append(userPartyIdParam);
                          }

                    }
                    //APPROVER_ACTIVITY_LIST(PENDING MY ACTION)
                    else if(locationType.equals("approver_activity_list"))
                    {
                            // "approver_activity_list" keeps processes in one status, bound below
                            // to 3.
                            whereClause.append(" process."+"processStatusId = :"+currentStateParam);

                            if(!allowCheckersToSelfSign){


                                    // Without self-sign the user's own last updates are left out.
                                    whereClause.append(" AND process."+"lastUpdatedUserPartyId <> :");
                                    whereClause.append(userPartyIdParam);

                            }
                    }
                    //MAKER_ACTIVITY_LIST(PENDING OTHER)
                    else if(locationType.equals("maker_activity_list"))
                    {


                                    // "maker_activity_list" keeps the processes this user owns.
                                    whereClause.append(" process."+"userPartyId = :");
                                    whereClause.append(userPartyIdParam);

                    }

            List processLocations= new ArrayList();
            String key = "instanceLocation";
            //LOCATION_IS_INSTANCE
            if(locationIsInstance){


                    // Instance locations become OR'ed prefix matches, each normalised to a leading
                    // "/", in brackets so the repository filter applies to all.
                    whereClause.append(" and ( ");
                     for(int i =0; i < locationObj.size(); i++)
                      {

                          String instanceLocation = (String)locationObj.get(i);
                          instanceLocation = instanceLocation.trim();
                          if(!instanceLocation.startsWith("/") ){
                              instanceLocation = "/"+instanceLocation;
                          }
                          processLocations.add(instanceLocation);
                          // Named instanceLocation0, instanceLocation1 and so on; values are bound
                          // with a trailing "%".
                          whereClause.append("  process."+key + " like :"+key + i );

                          if(i<locationObj.size()-1)
                            whereClause.append(" or ");
                          else
                            whereClause.append(" ) ");

                      }
            }else{


                    // Otherwise locationObj holds project locations matched exactly as an in-list.
                    whereClause.append(" and process."+"projectLocation in (:"+projectLocationsParam+") ");


            }
            whereClause.append(" and process.repositoryName= :");
            whereClause.append(repoParam);
             // Task lists are newest first, so the page taken below holds the most recently
             // updated processes.
             if(locationType.equals("task_list"))
                          whereClause.append(" order by process."+"lastUpdatedDttm desc");

                query = session.createQuery(whereClause.toString());

                for(int i=0 ;  i<processLocations.size()  ; i++){
                      query.setParameter(key+i , (String)processLocations.get(i)+"%");
                }
                // The user id is bound only when some branch wrote ":userPartyId" into the query;
                // "task_list" for an approver with self-sign allowed writes none.
                if((whereClause.toString()).indexOf(":"+userPartyIdParam)>0)
                    query.setParameter(userPartyIdParam, userPartyId);

                // The state parameter exists only in the approver activity query, and the exclude
                // list only in the task list query, so each is bound just for its own type.
                if(!locationType.equals("task_list")){
                    if(locationType.equals("approver_activity_list"))
                        query.setParameter(currentStateParam,new Long("3") );
                }else
                    query.setParameterList("processExcludeList", exclude_list);

                // The project location list is bound only when it was used in the in-list above.
                if(!locationIsInstance)
                    query.setParameterList("projectLocations", locationObj);

                query.setParameter("repo", repo);


                    // Only task lists are paged: first row 0 and at most count rows, e.g. count 10
                    // gives the ten most recent; a negative count returns all rows.
                    if(locationType.equals("task_list") && count >= 0)
                    {
                        query.setFirstResult(0);
                        query.setMaxResults(count);
                        query.setCacheable(true);
                    }



                 tempProcessList = query.list();







            } finally {
                session.close();
        }

        return tempProcessList;

    }


    /**
     * Gets the latest known version.
     *
     * @param processId the process id
     * @return the latest known version
     */
    @Override
    public String getLatestKnownVersion(String processId) {

        NdIDataSession session = null;
        NdIQuery query = null;
        String latestKnownVersion = null;
        List tempActionList = null;
        StringBuffer whereClause = new StringBuffer(200);

        session = sessionFactory.openSession();
        try {

        // Reads the versionId of every action of the process, newest processing date first.
        whereClause.append("select processAction."+versionIdParam+" from NdLcmProcessAction processAction where (processAction.lcmProcessId = :"+processIdsParam+" ) ORDER BY processAction.processingDate "
                + "DESC " );

        query = session.createQuery(whereClause.toString());
        // processId arrives as text and is parsed to a Long; non-numeric text makes the
        // constructor throw NumberFormatException.
        query.setParameter(processIdsParam,new Long(processId));
        tempActionList = query.list();

                // Returns the version of the first row, the most recent action, or null when the
                // process has no actions.
                if(tempActionList.size() > 0){
                    latestKnownVersion = (String)tempActionList.get(0);
                }
        } finally {
            session.close();
        }

        return latestKnownVersion;
    }


    /**
     * Gets the last approved process action.
     *
     * @param processId the process id
     * @param versionId the version id
     * @return the last approved process action
     */
    @Override
    public NdLcmProcessAction getLastApprovedProcessAction(String processId,
                                                                                    String versionId) {
        NdIDataSession session = null;
        NdIQuery query = null;
        NdLcmProcessAction lcmProcessAction = null;
        List tempActionList = null;
        try
        {
            session = sessionFactory.openSession();
        StringBuffer whereClause = new StringBuffer(200);
        // Candidate actions: this process, processed state 6, already processed.
        whereClause.append("from NdLcmProcessAction processAction where (processAction.lcmProcessId = :"+processIdsParam);
        whereClause.append(" AND processAction.processedStateId = '6' AND processAction.processed = true ");

        // With a version id given, actions for that version are left out, so the result is the
        // last approved action of some other version.
        if(versionId != null)
        {
            whereClause.append(" AND processAction.versionId <> :"+versionIdParam);
        }

        // The closing bracket ends the group opened after "where".
        whereClause.append(" ) ORDER BY processAction.processingDate DESC");
        query = session.createQuery(whereClause.toString());

        if(versionId != null)
        {
            query.setParameter(versionIdParam,versionId);
        }

            query.setParameter(processIdsParam,new Long(processId));
            tempActionList = query.list();

             // The first row is the newest by processing date; null when none qualify.
             if(tempActionList.size() > 0)
             {
                lcmProcessAction = (NdLcmProcessAction)tempActionList.get(0);
             }
        }finally
        {
            session.close();
        }

        return lcmProcessAction;
    }

    /**
     * Gets the instance version states.
     *
     * @param location the location
     * @param instanceName the instance name
     * @param repo the repo
     * @return the instance version states
     */
    @Override
    public Map getInstanceVersionStates(String location,String instanceName,String repo)
    {

        NdIDataSession session = null;
        NdIQuery query = null;
        List actionList = null;
        StringBuffer whereClause = new StringBuffer(200);
        Map versionStateMap = new HashMap();
        // The process is looked up first in its own session; if none exists, no action query runs
        // and an empty map is returned.
        NdLcmProcess process = getLcmProcess(location,instanceName,repo);
        if(process != null)
        {

            try
            {
                session = sessionFactory.openSession();
                // For each distinct non-empty versionId of the process, picks the action with the
                // highest actionId.
                whereClause.append("from NdLcmProcessAction lcmaction where lcmaction."+versionIdParam+" is not empty and lcmaction.actionId in ");
                whereClause.append( "(select max(action.actionId) from NdLcmProcessAction action where action."+versionIdParam+" is not empty and action.lcmProcessId= :"+processIdsParam+" group by action."+versionIdParam+") ");




                query = session.createQuery(whereClause.toString());
                query.setParameter(processIdsParam,process.getLcmProcessId());
                actionList =  query.list();
            }finally
            {
                session.close();
            }
        }

         if(actionList != null &&  actionList.size() > 0)
         {

            for(int i =0;i<actionList.size();i++){
                NdLcmProcessAction processAction =(NdLcmProcessAction)actionList.get(i);
                // Maps version to the processed state, or to the requested state when the
                // processed one is null, both as strings: processed null and requested 4 give "4".
                versionStateMap.put(String.valueOf(processAction.getVersionId()), String.valueOf((processAction.getProcessedStateId()!=null)?processAction.getProcessedStateId():processAction.getRequestedStateId()));
            }

        }

        return versionStateMap;
    }

    /**
     * Gets the role state mappings.
     *
     * @return the role state mappings
     */
    @Override
    public List getRoleStateMappings()
    {
        NdIDataSession session = null;
        NdIQuery query = null;
        try
        {
            session = sessionFactory.openSession();
            query = session.createQuery("from NdLcmRoleStateMapping");
            return query.list();
        }finally
        {
            session.close();
        }
    }

    /**
     * Gets the project pending approval count.
     *
     * @param userName the user name
     * @param repo the repo
     * @param projectPathNames the project path names
     * @param isAuthor the is author
     * @return the project pending approval count
     */

    @Override
    public List getProjectPendingApprovalCount(String userName, String repo, List projectPathNames, boolean isAuthor) {



        NdIDataSession session = null;
        NdIQuery query = null;
        Map locationCountMap = new HashMap();
        Object[] temp =null;
        List approvalCountList= new ArrayList();
        try {

            session= sessionFactory.openSession();
            StringBuffer whereClause = new StringBuffer(200);
            whereClause.append("select process.instanceLocation from NdLcmProcess process where ");
            // For a non-author, processes owned by this user are left out of the count.
            if (!isAuthor) {
                whereClause.append(" process."+userPartyIdParam+" <> :"+userPartyIdParam);
                whereClause.append(" and ");
            }

            whereClause.append(" process.repositoryName = :"+repoParam);
            whereClause.append(" and process.processStatusId = :"+currentStateParam);
            // With no project paths the array stays empty, so no prefix parameters are bound and
            // no location filter is added.
            String[] projectLocPath = new String[0];
            String key ="instanceLocation";
            // Builds the same OR'ed prefix matches as the other location methods, normalising to a
            // leading "/".
            if(projectPathNames.size() > 0)
            {
                projectLocPath = new String[projectPathNames.size()];
                whereClause.append(" and ( ");

                for(int i =0; i < projectPathNames.size(); i++)
                {
                    String projectLocation = (String)projectPathNames.get(i);
                    projectLocation = projectLocation.trim();
                        // The leading "/" is added to the query prefixes. The count keys below
                        // keep the trimmed path as given, and matching adds the same "/".
                        if(!projectLocation.startsWith("/") ){
                            projectLocation = "/"+projectLocation;
                        }
                    projectLocPath[i] =  projectLocation;
                    whereClause.append("  process."+key + " like :"+key + i );
                    if(i<projectPathNames.size()-1){
                        whereClause.append(" or ");
                    }else{
                        whereClause.append(" ) ");
                    }
                }
            }

            query = session.createQuery(whereClause.toString());



            for(int i =0; i < projectLocPath.length; i++)
                query.setParameter(key+i, projectLocPath[i]+"%");



            // userName must hold a numeric party id here, since it is parsed with new Long; it is
            // bound only when its condition was written.
            if(!isAuthor)
                query.setParameter(userPartyIdParam,new Long(userName));

            // Only processes in status 3 are counted.
            query.setParameter(currentStateParam,new Long("3"));

            query.setParameter(repoParam,repo);

            List locProcIdList = query.list();
            // Every path starts at zero under its trimmed text as given, so paths with no matches
            // still appear; duplicate paths share one entry.
            for (int i = 0; i < projectPathNames.size(); i++)
                locationCountMap.put(projectPathNames.get(i).toString().trim(), new Integer(0));

            if (locProcIdList != null)
            {


                // Each found location counts once, toward the first path in list order whose
                // normalised prefix it starts with.
                for (int i = 0; i < locProcIdList.size(); i++){

                    String key1 = locProcIdList.get(i).toString().trim();
                    for (int j = 0; j < projectPathNames.size(); j++) {
                        String projectPath = projectPathNames.get(j).toString().trim();
                        // "proj" and "/proj" both give the prefix "/proj", while the count stays
                        // under the original key.
                        String prefix = projectPath.startsWith("/") ? projectPath : "/" + projectPath;
                        if (key1.startsWith(prefix) ) {
                                int count = ((Integer) locationCountMap.get(projectPath)).intValue();
                                locationCountMap.put(projectPath, new Integer(++count));
                                // The break stops one location being counted under several
                                // overlapping paths.
                                break;
                        }
                    }
                }
            }

            Object key2 =null;
            // The result rows are [path, count] pairs, in the map's iteration order.
            Iterator iterr = locationCountMap.keySet().iterator();
            while(iterr.hasNext())
             {
                        key2 = iterr.next();
                        temp = new Object[2];
                        temp[0] = key2;
                        temp[1] = locationCountMap.get(key2);
                        approvalCountList.add(temp);
             }
            return approvalCountList;

        } finally {
            session.close();
        }
    }

    @Override
    public List fetchPublishActions(String srcProjectId) {

        NdIDataSession session = null;
        NdIQuery query = null;
        try {
            session = sessionFactory.openSession();
            // Returns the publish action with the highest id among those for the source project in
            // state IN_PROGRESS, or an empty list when there is none.
            query =
                    session.createQuery(" from NdPublishAction action  "
                            + " where  action.publishActionId in (select max(pa.publishActionId) from NdPublishAction pa  "
                            + " where  pa.srcProjectId = :srcProjectId and pa."
                            + "publishState='IN_PROGRESS') ".toString());
            query.setParameter("srcProjectId", srcProjectId);

            return query.list();

        } finally {
            session.close();
        }

    }

    @Override
    public List fetchRmaProject(String projectLocation, String repositoryLocation){

        NdIDataSession session = null;
        NdIQuery query = null;

        try {
            session = sessionFactory.openSession();
            // Projects whose repository location and project location both match exactly.
            query =
                    session.createQuery(" from NdRmaDBProject rmaProj  "
                            + " where  rmaProj.repositoryLocation=:repositoryLocation"
                            + "  and rmaProj.projectLocation=:projectLocation".toString());
            query.setParameter("repositoryLocation", repositoryLocation);

            query.setParameter("projectLocation", projectLocation);

            return query.list();

        } finally {
            session.close();
        }
    }

    @Override
    public List getProjetPublishStatus(String projectLocation, String repositoryLocation){

        NdIDataSession session = null;
        NdIQuery query = null;
        List tempList = null;
        StringBuffer queryStr = new StringBuffer(500);
        try {
            session = sessionFactory.openSession();
            // Joins release actions to their project by rmaProjectId to filter on the project's
            // locations.
            queryStr.append("select releaseAction from NdReleaseAction as releaseAction,  NdRmaDBProject as rmaProj ");

            queryStr.append(" where  releaseAction.srcProjectId=rmaProj.rmaProjectId  ");
            queryStr.append("and rmaProj.repositoryLocation=:repositoryLocation  ");
            queryStr.append("and rmaProj.projectLocation=:projectLocation ");
            // upper() makes the state and type checks case-insensitive, so "success" and "Publish"
            // match.
            queryStr.append("and upper(releaseAction.releaseState)='SUCCESS' and ");
            queryStr.append(" upper(releaseAction.releaseType)='PUBLISH' ");
            queryStr.append(" order by releaseAction.releaseActionId desc ");

            query =session.createQuery(queryStr.toString());
            query.setParameter("repositoryLocation", repositoryLocation);

            query.setParameter("projectLocation", projectLocation);
            // Only the newest match by releaseActionId is returned, so the list holds at most one
            // release action.
            query.setMaxResults(1);
            query.setCacheable(true);
            tempList = query.list();
            return tempList;

        } finally {
            session.close();
        }
    }

}
