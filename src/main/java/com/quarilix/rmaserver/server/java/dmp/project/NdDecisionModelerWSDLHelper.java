/*
 * Decides whether a project's WSDL can be used by first fetching the URL with an HTTP GET and
 * then, only if that returned 200, parsing the same URL with the javax.wsdl reader. Both checks
 * are static and keep no state beyond the shared logger. Every failure, including network and
 * parse exceptions, is logged and reported as false rather than thrown, so callers only get a yes
 * or no.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;

public class NdDecisionModelerWSDLHelper
{
    private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdDecisionModelerWSDLHelper.class.getName());

    public static boolean isWsdlAvailableAndValid(String projectName, String wsdlUrl)
    {
        // The && short-circuits, so a URL that fails the HTTP check never reaches the WSDL parser.
        // A URL that passes is fetched twice.
        return checkWsdlUrlAvailable(projectName, wsdlUrl) && checkWsdlContentValid(projectName, wsdlUrl);
    }

    private static boolean checkWsdlUrlAvailable(String projectName, String wsdlUrl)
    {
        HttpClient httpClient = HttpClientBuilder.create().build();
        boolean available = false;
        HttpGet httpGet = new HttpGet(wsdlUrl);
        try
        {
            logger.info("Checking WSDL URL availability for '"+projectName+"' WSDL URL: "+wsdlUrl);           
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only an exact 200 counts; a 204 or a 404, for example, leaves available false.
            available = (httpResponse.getStatusLine().getStatusCode() == 200);
            logger.info("Checked WSDL URL availability for '"+projectName+"' WSDL URL: "+wsdlUrl+ " Available: "+available);
        }
        catch (Exception ex)
        {
            logger.severe("Error in checking WSDL URL availability for '"+projectName+"' WSDL URL: "+wsdlUrl+". Reason: "+ex.getMessage());
            // ignore the exception
        }
        return available;
    }

    private static boolean checkWsdlContentValid(String projectName, String wsdlUrl)
    {        
        try
        {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            Definition definition = reader.readWSDL(wsdlUrl);
           
            // A null definition falls through to the 'not valid' log below, which is the same
            // outcome as a parse exception.
            if (definition != null)
            {  
                logger.info("Checked WSDL Content validity for '"+projectName+"' WSDL URL: "+wsdlUrl+ " is valid.");
                return true;
            }
        }
        catch (Exception ex)
        {
            logger.severe("Error in checking WSDL validity for '"+projectName+"' WSDL URL: "+wsdlUrl+". Reason: "+ex.getMessage());
            // ignore the exception
        }
        logger.info("Checked WSDL Content validity for '"+projectName+"' WSDL URL: "+wsdlUrl+ " is not valid.");
        return false;
    }

}
