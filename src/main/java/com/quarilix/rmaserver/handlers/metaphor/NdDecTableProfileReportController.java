/*
 * Serves the result of a decision-table profiler run as a downloadable plain-text report.
 * handleReport gets the RMA session from the ajax request, requires viewId and appletId
 * parameters, finds the applet's profiler through the view and writes the output of
 * generateReportText as an attachment named after the result. A ProfilerException's message is
 * written as the body instead. generateReportText is static and builds the report as one string
 * with CRLF line endings, section by section.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ConditionActivation;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileResult;
import com.quarilix.rmaserver.handlers.metaphor.profiler.Profiler;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerException;
import com.quarilix.rmaserver.handlers.metaphor.profiler.TableRow;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;

public class NdDecTableProfileReportController extends
        NdDefaultHttpServerComponent
{
    
    private static final String TEXT_PLAIN_TYPE = "text/plain";
    private static final String CONTENT_DISPOSITION = "Content-Disposition";
    private static final String ATTACHMENT_PREFIX = "attachment; filename=\"";
    private static final String TXT_SUFFIX = ".txt\"";
    
    public void processHttpPost ( NdHttpRequest request, NdHttpResponse response,
            NdHttpSession session ) throws NdHttpServerComponentException,
            IOException
    {
        handleReport ( request, response, session );
    }
    
    public void processHttpGet ( NdHttpRequest request, NdHttpResponse response,
            NdHttpSession session ) throws NdHttpServerComponentException,
            IOException
    {
        handleReport ( request, response, session );
    }
    
    public void log(String messageToLog)
    {
        getContext().log(messageToLog);
    }
    
    public void log(String messageToLog, Throwable exception )
    {
        getContext().log ( messageToLog, exception );
    }
    
    private void handleReport ( NdHttpRequest request, NdHttpResponse response,
            NdHttpSession session ) throws NdHttpServerComponentException
    {
        NdHttpServletContext context = getContext();
        NdAjaxActionRequest ajaxReq = new NdAjaxActionRequest ( request, session,
                context );
        NdRmaSession rmaSession = ( NdRmaSession ) ajaxReq.getAttribute (
                "com.quarilix.rma.rmaSession" );
        // Both parameters are required; a missing one throws NdHttpServerComponentException before
        // any session lookup or response output.
        String viewId = getRequiredParameter ( request, "viewId" );
        
        String appletId = getRequiredParameter ( request, "appletId" );
        
        NdRmaView view = rmaSession.getView(viewId);
        
        
        // ok find it
        Profiler profiler =
            MetaphorDecTableHelper.findProfilerForApplet ( view, appletId );
        
        // write some info to the response
        response.setContentType(TEXT_PLAIN_TYPE);
        
        // The inner catch turns a ProfilerException into a plain-text body, so the client still
        // gets a response; only I/O errors reach the outer catch, which logs them and hands them
        // to throwHttpServerException.
        try {
            try {
                // get the result
                ProfileResult profileResult = profiler.getResult();
                // generate some text
                String filename = ATTACHMENT_PREFIX +  profileResult.getName() + TXT_SUFFIX;
                // For a result named "Rates" the header value is attachment; filename="Rates.txt".
                response.setHeader(CONTENT_DISPOSITION, filename );
                
                // getBytes with no argument encodes the report in the platform default charset.
                response.getOutputStream().write(generateReportText(profileResult).getBytes());
                
            }
            catch (ProfilerException e) {
                log(e.getMessage(), e);
                response.getOutputStream().write(e.getMessage().getBytes());
            }
        }
        catch ( IOException err ) {
            log ( err.getMessage(), err );
            throwHttpServerException ( err );
        }
    }
    
    
    
    /**
     * Builds the plain-text data profiling report for the given result.
     */
    public static String generateReportText(ProfileResult result) throws ProfilerException
    {
        // getRuleCount is shown as the number of input records and is the divisor for every
        // percentage below, while the first line shows getOverlapCount.
        int totalRules = result.getRuleCount();
        
        // report name
        String report = "Data Profiling Report for '" + result.getName() + "' (containing "
                + result.getOverlapCount() + " rules).\r\n";
        // input table
        report +="Using dataset '" + result.getTable().getName() + "' (containing "+ totalRules +
                " input records).\r\n";
        // timestamp
        report +="Report created on " + result.getDescription() + "\r\n";
        
        // rule frequency report
        ConditionActivation[] completeProfiles =  result.getCompleteProfiles();
        report = report + "\r\nRule Execution Frequency:";
        // Lists every complete profile with its activation count, adding a percentage only when
        // the count is above zero.
        for ( int i = 0; i < completeProfiles.length; i++ )
        {
            // get the rule
            TableRow condition = completeProfiles[i].getCondition();
            String conditionName = condition.getIdentifier();
            int activations = completeProfiles[i].getActivationCount();
            
            // Rounds to two decimals: 1 activation out of 3 gives 33.333... percent, times 100 is
            // 3333.33, rounded to 3333 and divided by 100 gives "33.33%)."; zero activations
            // append only a space.
            report=report+ "\r\n\t" + conditionName + " - " + activations +
                    ( activations > 0 ?
                            ( activations == 1 ? " time (" : " times (" ) +
                            // display a percent with two places after the decimal
                            Math.round( ( activations * 100.0 / totalRules ) * 100.0) /
                                    100.0 + "%)." : " ");
        }
        report +="\r\n";
        
        // most frequently executed
        ConditionActivation[] partialProfiles = result.getInactiveProfiles();
        // The section appears only when the list is non-empty and not the same length as the full
        // list. The count shown is taken from the first entry, with "times" only for counts above
        // one.
        if ( partialProfiles.length > 0 &&
                partialProfiles.length != completeProfiles.length ) {
            int executionCount = partialProfiles[0].getActivationCount();
            report += "\r\nMost Frequently executed rules (evaluated " 
                + executionCount + ( executionCount > 1 ? " times):" : " time):");
            for ( int i=0; i<partialProfiles.length; i++ ) {
                TableRow condition = partialProfiles[i].getCondition();
                String conditionName = condition.getIdentifier();
                report += "\r\n\t" + conditionName;
            }
            report += "\r\n";
        }
        
        // least frequently executed
        partialProfiles = result.getActiveProfiles();
        // Same rule as the section above, applied to getActiveProfiles for the least-frequent
        // heading.
        if ( partialProfiles.length > 0 &&
                partialProfiles.length != completeProfiles.length ) {
            int executionCount = partialProfiles[0].getActivationCount();
            report += "\r\nLeast Frequently executed rules (evaluated " 
                + executionCount + ( executionCount > 1 ? " times):" : " time):");
            for ( int i=0; i<partialProfiles.length; i++ ) {
                TableRow condition = partialProfiles[i].getCondition();
                String conditionName = condition.getIdentifier();
                report += "\r\n\t" + conditionName;
            }
            report += "\r\n";
        }
        
        // report on overlaps pairs
        ProfileResult.OverlappingRuleExecutionInfo[] overlappingRuleInfo =
            result.getOverlappingRules();
        // The overlap section is written only when at least one record fired several rules; each
        // record gets its own line followed by a tab-indented list.
        if ( overlappingRuleInfo.length > 0 ) {
            report += "\r\nOverlapping rules:";
            for ( int j=0; j<overlappingRuleInfo.length; j++ )
            {
                report += "\r\nFor record " +
                    overlappingRuleInfo[j].getRecord().getIdentifier() +
                    ", the following rules fired:";
                
                TableRow[] rows = overlappingRuleInfo[j].getConditions();
                report += "\r\n\t";
                for ( int k = 0; k<rows.length; k++ )
                { 
                    // Every identifier, the last one included, is followed by ", ".
                    report += rows[k].getIdentifier() + ", ";
                }
            }
        }
        
        report += "\r\n";
        return report;
    } // generateReport

    /**
     * Returns the raw parameter value; only null is rejected, so an empty string passes.
     */
    private static String getRequiredParameter ( NdHttpRequest request,
            String param ) throws NdHttpServerComponentException
    {
        String val = request.getParameter ( param );
        if ( val == null ) {
            throw new NdHttpServerComponentException();
        }

        return val;
    } // getRequiredParameter
} // end NdDecTableProfileReportController
