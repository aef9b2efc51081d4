/*
 * Tracks which configuration revision this component last pulled and pulls again only when needed.
 * It always pulls in the design environment or before the first pull; otherwise it pulls when the
 * revision fetched from the DMP manager differs from the stored one. pullConfigurationIfNeeded
 * chains the check and the pull, and a successful pull records the current revision for the next
 * check to compare against. Push and pull are timed with metrics timers and synchronized on the
 * singleton. All state, including the cached revisions URL, lives in static fields.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.codahale.metrics.Timer;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.DMPClient;
import com.fico.dmp.core.DMPException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Pulls configuration when appropriate, by storing the state of the component and then calling pull if the revision
 * has changed. If no value for revision, it will pull configuration
 */
public class NdComponentConfigurationManager
{

    private static NdComponentConfigurationManager instance;

    /**
     * Private constructor to prevent instantiation
     */
    private NdComponentConfigurationManager()
    {

    }

    public static synchronized NdComponentConfigurationManager getInstance()
    {

        if (instance == null)
        {
            instance = new NdComponentConfigurationManager();
        }

        return instance;
    }

    /**
     * Returns true without a remote call in design or when nothing has been pulled yet; otherwise
     * it fetches the revision, so a stored 4 and a fetched 5 give true while a fetched 4 gives
     * false. A failed fetch yields null, which never equals the stored value, so it also gives
     * true.
     */
    public boolean checkIfPullConfigurationNeeded() throws DMPException
    {
        boolean result = false;
        // in design, we will always pull configuration
        if ("design".equals(DMPContext.getDmpEnvironment()) || null == lastPulledRevision)
        {
            logger.info("This will only be true with rollback");
            // for first time, we will pull configuration always
            result = true;
        }
        // if the revision is different, we will pull configuration
        else
        {
            String newRevision = getComponentRevision();
            if (!lastPulledRevision.equals(newRevision))
            {
                result = true;
            }
            else
            {
                logger.info("No need to pull config for same revision -" + newRevision);
            }
        }

        return result;
    }

    /**
     * @return - true if a pull operation happened, false otherwise.
     * @throws DMPException
     */
    public boolean pullConfigurationIfNeeded() throws DMPException
    {
        boolean result = false;

        // When the check finds the stored revision current, no pull happens and false is returned.
        if (checkIfPullConfigurationNeeded())
        {
            result = pullConfiguration();
        }
        return result;
    }

    /**
     * Returns false without timing or pulling when there is no DMP context or component context.
     * The revision is read again after pullConfigDir succeeds, so the stored value reflects the
     * server at that moment. On a DMPException the stored revision is left unchanged, and the
     * error is logged and rethrown.
     */
    public synchronized boolean pullConfiguration() throws DMPException
    {
        boolean result = false;
        DMPContext context = DMPContext.getContext();
        Timer.Context timerContext = null;

        if (context != null && context.getComponentContext() != null)
        {
            try
            {
                timerContext = pullConfigTimer.time();
                if (context.getComponentContext().pullConfigDir())
                {
                    result = true;
                    lastPulledRevision = getComponentRevision();
                    logger.info("Pulled configuration for revision " + lastPulledRevision);
                }
                else
                {
                    logger.info("No configuration available for pulling.");
                }
            }
            catch (DMPException e)
            {
                logger.error("Failure pulling configuration");
                throw e;
            }
            finally
            {
                timerContext.close();
            }
        }

        return result;
    }

    /**
     * Same guard as pullConfiguration; true means pushConfigDir returned without throwing. Pushing
     * leaves lastPulledRevision untouched.
     */
    public synchronized boolean pushConfiguration() throws DMPException
    {
        boolean result = false;
        DMPContext context = DMPContext.getContext();
        Timer.Context timerContext = null;
        if (context != null && context.getComponentContext() != null)
        {
            try
            {
                timerContext = pushConfigTimer.time();
                context.getComponentContext().pushConfigDir();
                logger.info("Pushed configuration successfully");
                result = true;
            }
            catch (DMPException e)
            {
                logger.error("Failure pushing configuration");
                throw e;
            }
            finally
            {
                timerContext.close();
            }
        }
        return result;
    }

    public String getLastPulledComponentRevision()
    {
        return lastPulledRevision;
    }

    /**
     * Returns null when the revisions URL cannot be resolved or the GET fails; failures are logged
     * rather than thrown.
     */
    public String getComponentRevision()
    {
        String result = null;
        String dmpRevisionsUrl = resolveRevisionsUrl();
        if (dmpRevisionsUrl != null)
        {
            DMPClient dmpClient = new DMPClient();
            try
            {
                result = dmpClient.get(dmpRevisionsUrl);
            }
            catch (DMPException e)
            {
                logger.info("Failure getting component revision");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Resolves once and caches the URL in a static field; while no context exists it returns null
     * and tries again on the next call. The component UUID is passed as the argument for the %s in
     * the path template.
     */
    private String resolveRevisionsUrl()
    {
        if (null == componentRevisionUrl)
        {
            DMPContext context = DMPContext.getContext();
            if (context != null)
            {
                context.getComponentContext().getDmpComponentStateUrl();
                componentRevisionUrl = DMPContext.getContext().getDMPManagerURL(
                        "rest/dmp/runtime/components/%s/revisions",
                        new Object[] { context.getComponentContext().getComponentUUID() });
            }
        }
        return componentRevisionUrl;
    }

    private static String componentRevisionUrl = null;
    /**
     * Null until the first successful pull, which is what makes the first check always request a
     * pull.
     */
    private static String lastPulledRevision = null;
    private static final String pullConfigMetricName = "blaze.pullconfig";
    private static final String pushConfigMetricName = "blaze.pushconfig";
    /**
     * Looked up from the context's metric registry when the class loads, under the metric names
     * above.
     */
    private static Timer pullConfigTimer = DMPContext.getContext().getMetricRegistry().timer(pullConfigMetricName);
    private static Timer pushConfigTimer = DMPContext.getContext().getMetricRegistry().timer(pushConfigMetricName);
    final static Logger logger = LoggerFactory.getLogger(NdComponentConfigurationManager.class);
}
