/*
 * Keeps one application context for the whole process and hands out beans by name. getBean builds
 * the context on first use through initializeContext, which loads an implementation class by name
 * and initializes it from an applicationContext.xml path. The static context field and the
 * contextInitialized flag are shared by all callers, and destroyContext resets both.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.data.NdIApplicationContext;
import com.quarilix.rmaserver.data.java.NdApplicationPropertiesConfigurer;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.sql.Driver;
import java.sql.DriverManager;

public class NdApplicationContextProvider
{
  /**
   * Set only in initializeContext and cleared by destroyContext or by a failed getBean, so it can
   * be null even while contextInitialized is true.
   */
  private static NdIApplicationContext applicationContext=null;
  /**
   * Volatile so that the unlocked first check in initializeContext sees a flag set by another
   * thread.
   */
  private static volatile boolean contextInitialized=false;
  
  public static NdIApplicationContext getApplicationContext()
  {
    return applicationContext;
  }

  public static boolean isContextInitialized()
  {
    return contextInitialized;
  }
  
  /*
   * Clears the application context so that the next access initializes it again.
   */
  public static synchronized void destroyContext()
  {
    applicationContext=null;
    contextInitialized=false;
  }

  public static synchronized Object getBean(String beanName)
  {
    if(!contextInitialized)
    {
      // A failed initialization leaves the provider marked as initialized without a context
      try {
         // Any exception from initializeContext lands in this catch, including ones thrown by
         // initialize itself that initializeContext does not wrap.
         initializeContext();
      } catch (Exception e) {
        applicationContext=null;
        contextInitialized=true;
        // When failure is not fatal, the exception is dropped and every later call returns null
        // with no retry until destroyContext runs.
        if (NdDMPUtil.isContextFailureFatal())
          throw new RuntimeException(e);
      }
    }
    
    return applicationContext !=null?applicationContext.getBean(beanName):null;
  }
  
  public static void loadDatabaseDriver()
  {
    try
    {
      // Nothing is registered before the context exists; any failure, such as a null
      // jdbcProperties bean, is printed and swallowed.
      if(contextInitialized)
      {
        NdApplicationPropertiesConfigurer propertiesConfiguer=(NdApplicationPropertiesConfigurer)getBean("jdbcProperties");
        // Register an instance of the configured driver class with the DriverManager
        DriverManager.registerDriver((Driver) Class.forName(propertiesConfiguer.getDatabaseDriverClassName()).newInstance());
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }


  /*
   * Initializes the context from applicationContext.xml at the default root.
   */
  public static void initializeContext()
  {
    initializeContext("");
  }
  
  public static void initializeContext(String applicationContext_ROOT)
  {
    if(!contextInitialized)
    {
      // Double-checked: the outer test skips the lock once initialized, and the inner test stops a
      // thread that waited on the lock from building a second context.
      synchronized(NdApplicationContextProvider.class) 
      {
        if(!contextInitialized)
        {
          try
          {
            Class ctxClass = Class.forName("com.quarilix.data.java.NdApplicationContextImpl");
            applicationContext = (NdIApplicationContext) ctxClass.newInstance();
            // The root is a plain prefix, so "conf/" gives "conf/applicationContext.xml", and the
            // no-argument overload passes an empty root for the bare file name.
            applicationContext.initialize(applicationContext_ROOT+"applicationContext.xml");
            // The flag is set only after initialize returns, so a throw leaves it false here.
            contextInitialized=true;
          }
          catch (ClassNotFoundException e) {
            destroyContext();
            throw new NdWrappedRuntimeException(e);
          } catch (InstantiationException e) {
            destroyContext();
            throw new NdWrappedRuntimeException(e);
          } catch (SecurityException e) {
            destroyContext();
            throw new NdWrappedRuntimeException(e);
          } catch (IllegalAccessException e) {
            destroyContext();
            throw new NdWrappedRuntimeException(e);
          }
        }
      }
    }
  }
}
