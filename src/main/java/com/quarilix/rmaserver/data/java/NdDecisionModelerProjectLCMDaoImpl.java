/*
 * Data access for project life-cycle status records, keyed by projectId. Each method opens its own
 * session from the injected factory and runs one save, HQL query, bulk delete or update. It closes
 * that session in a finally block, so no session outlives a call. Only updateProjectLCMStatus
 * begins and commits a transaction itself. The factory must be supplied through the constructor or
 * the setter before any data method is called.
 */
package com.quarilix.rmaserver.data.java;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.rmaserver.data.NdIDecisionModelerProjectLCMDao;
import com.quarilix.rmaserver.data.bean.NdDecisionModelerProjectLCMStatus;

import java.util.List;

/**
 * NdDecisionModelerProjectLCMDaoImpl
 */

public class NdDecisionModelerProjectLCMDaoImpl implements NdIDecisionModelerProjectLCMDao 
{
    /**
     * Null after the no-arg constructor; every data method dereferences it, so calls throw
     * NullPointerException until setSessionFactory runs.
     */
    private NdIDataSessionFactory sessionFactory = null;
    
    public NdDecisionModelerProjectLCMDaoImpl()
    {
        
    }
    
    public NdDecisionModelerProjectLCMDaoImpl(NdIDataSessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }
    
    /**
     * @param sessionFactory The sessionFactory to set.
     */
    public void setSessionFactory(NdIDataSessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }
    
    /**
     * @return Returns the sessionFactory.
     */
    public NdIDataSessionFactory getSessionFactory()
    {
        return sessionFactory;
    }
    
    @Override
    public void saveOrUpdate(Object obj)
    {
        // The session is opened before the try, so if opening fails the finally block is skipped
        // entirely.
        NdIDataSession session = sessionFactory.openSession();
        try
        {
            session.saveOrUpdate(obj);
        }
        finally
        {
            session.close();
        }
    }
    
    @Override
    public NdDecisionModelerProjectLCMStatus saveProjectLCMStatusInfo(NdDecisionModelerProjectLCMStatus projectLCMStatusInfo)
    {
       NdIDataSession session  = null;
       try
       {
           session = sessionFactory.openSession();
           
           session.saveOrUpdate(projectLCMStatusInfo);
           
           // The same instance passed in is returned, after saveOrUpdate has run on it.
           return projectLCMStatusInfo;
       }
       finally
       {
           session.close();
       }
    }

    @Override
    public NdDecisionModelerProjectLCMStatus findProjectLCMStatusById(String projectId)
    {
        NdDecisionModelerProjectLCMStatus retVal = null;
        NdIDataSession session = sessionFactory.openSession();
        try
        {
            // Binds the projectId named parameter below; the method yields the first matching row
            // or null.
            NdIQuery query = session.createQuery("from NdDecisionModelerProjectLCMStatus where projectId = : projectId");
            query.setParameter("projectId", projectId);
            List list = query.list();

            // An empty list gives null; if several rows share the projectId, only the first in
            // query order is returned.
            if (list.size() == 0)
            {
              return null;
            }
            else
            {
              return (NdDecisionModelerProjectLCMStatus)list.get(0);
            }
        }
        finally
        {
           session.close();
        }
      
    }

    @Override
    public List getAllProjectsLCMStatus()
    {
       NdIDataSession session = null;
       try
       {
         session = sessionFactory.openSession();
         // Ordering by projectId gives callers the list sorted by that field.
         return session.createQuery("from NdDecisionModelerProjectLCMStatus order by projectId").list();
       }
       finally
       {
         session.close();
       }
    }

    @Override
    public List getProjectsLCMStatusByStatus(String projectLifeCycleStatus)
    {
        NdIDataSession session = null;
        try
        {
           session = sessionFactory.openSession();
           // Lists every record whose projectLifeCycleStatus equals the given value exactly, in no
           // stated order.
           NdIQuery query = session.createQuery("from NdDecisionModelerProjectLCMStatus where projectLifeCycleStatus = : projectLifeCycleStatus");
           query.setParameter("projectLifeCycleStatus", projectLifeCycleStatus);
           return query.list();
        }
        finally
        {
           session.close();
        }
    }

    @Override
    public int deleteProjectLCMStatus(String projectId) 
    {
        NdIDataSession session = null;
        try
        {
           session = sessionFactory.openSession();
           NdIQuery query = session.createQuery("delete NdDecisionModelerProjectLCMStatus where projectId = : projectId");
           query.setParameter("projectId", projectId);
           // Returns the number of rows removed by the bulk HQL delete, 0 when no row has that
           // projectId.
           return query.executeUpdate();
        }
        finally
        {
           session.close();
        }

    }

    @Override
    public void updateProjectLCMStatus(NdDecisionModelerProjectLCMStatus projectLCMStatus) 
    {
        NdIDataSession session = null;
        try
        {
            session = sessionFactory.openSession();
            // The transaction is begun even when projectLCMStatus is null; in that case nothing is
            // updated or committed before the session closes.
            NdIDataTransaction transaction = session.beginTransaction();
            if (projectLCMStatus != null)
            {
              try
              {   
            	   session.update(projectLCMStatus);
                   transaction.commit();
              }
              catch(Exception e)
              {
                  // Any failure in update or commit rolls the transaction back and then rethrows
                  // the same exception to the caller.
                  if (transaction != null)
                     transaction.rollback();
                  throw e;
              }
            }
        }
        finally
        {
           session.close();
        }
    }
}
