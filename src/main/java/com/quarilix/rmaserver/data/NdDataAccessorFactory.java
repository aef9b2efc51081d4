/*
 * Fetches the data access objects and the session factory as named beans from
 * NdApplicationContextProvider and casts them to their interfaces. The first getter call starts
 * context initialization. A getter returns null if the context failed and the failure is not
 * fatal, and it throws ClassCastException if the bean has another type.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.data.NdIDataSessionFactory;

public class NdDataAccessorFactory
{
    
  public static NdIAuditLogDao getAuditLogDao()
  {
    return (NdIAuditLogDao)NdApplicationContextProvider.getBean("auditLogDaoBean");
  }
  
  public static NdIAuthorizationDao getAuthorizationDao()
  {
    return (NdIAuthorizationDao)NdApplicationContextProvider.getBean("authorizationDaoBean");
  }
  
  public static NdILcmDao getLCMDao()
  {
    return (NdILcmDao)NdApplicationContextProvider.getBean("lcmDaoBean");
  }
  
  public static NdIDecisionModelerProjectLCMDao getDMProjectLCMDao()
  {
    return (NdIDecisionModelerProjectLCMDao)NdApplicationContextProvider.getBean("dmProjectLCMDaoBean");
  }
  
  public static NdIUserFavoritesDao getUserFavoritesDao()
  {
    return (NdIUserFavoritesDao)NdApplicationContextProvider.getBean("userFavoritesDaoBean");
  }

  public static NdIDataSessionFactory getDataSessionFactory()
  {
    return (NdIDataSessionFactory)NdApplicationContextProvider.getBean("mySessionFactoryWrapper");
  }
  
  public static NdISeedDataDao getSeedData()
  {
    return (NdISeedDataDao)NdApplicationContextProvider.getBean("seedDataDaoBean");
  }
  
}
