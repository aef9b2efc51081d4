/*
 * Schedules a restart of the running DMP component after a delay, unless the process is outside
 * DMP or restart is disabled by a system property. The request is handed to an NdAsyncExecutor as
 * a RestartTask. The task logs, sleeps for the delay and then asks the component context to
 * restart.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.rma.NdRMAException;
import com.quarilix.server.base.NdAsyncExecutor;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.DMPException;

import java.util.Date;

public class NdComponentRestarter
{
    public static void restartComponent(long delayMS) throws NdRMAException
    {
        // Only a value equal to true, ignoring case, disables restart; an absent value or any
        // other value such as yes leaves it enabled.
        final Boolean restartNotRequestedByEnvVar = ! Boolean.valueOf(
                NdSystemProperties.getSystemProperty("ND_DM_COMPONENT_DISABLE_RESTART_AFTER_DEPLOYMENT"));
        
        if ( NdDMPUtil.isRunningInDMP() && restartNotRequestedByEnvVar ) // only when running in DMP and restart is not disabled
        {
            NdAsyncExecutor executor = new NdAsyncExecutor( "1", "PolicyWait" );

            try
            {
                // Interruption and an illegal executor state both reach the caller as
                // NdRMAException.
                executor.execute(new RestartTask(delayMS));
            }
            catch (InterruptedException e)
            {
                throw new NdRMAException(e);
            }
            catch (IllegalStateException e)
            {
                throw new NdRMAException(e);
            }
        }
    }
    
    private static class RestartTask implements Runnable
    {
        public RestartTask(long milliseconds)
        {
            delayMillis = milliseconds;
        }
        
        @Override
        public void run()
        {
            // Errors cannot leave run, so they are logged; an interrupt during the sleep skips the
            // restart request entirely.
            try
            {
                logger.info(NdStrings.formatOne("RestartingComponent", new Date()));
                Thread.sleep(delayMillis);
                try
                {
                    DMPContext.getContext().getComponentContext().requestRestart();
                }
                catch (DMPException e)
                {
                    logger.severe(NdStrings.getString("RestartThrewError"), e);
                }
            }
            catch (InterruptedException e)
            {
                logger.severe(NdStrings.getString("RestartSleepInterrupted"), e);
            }
        }
        
        private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());
        
        private long delayMillis;
    }
    
    private static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdComponentRestarter.class.getName());
}
