/*
 * Serves resources to a browser client, chosen by the resType request parameter: JavaScript or
 * properties text built by reflection from the public fields of whitelisted Java classes, static
 * .js files from the web application, Ext locale scripts picked from the session's user locale,
 * and whitelisted JSON files wrapped as a JavaScript assignment. GET and POST both run
 * handleResourceRequest, which checks the request parameters against three static whitelists
 * filled once when the class loads. The handler writes a body and content type only when a branch
 * has set sentContent; other requests get no body from this method. Any exception is logged and
 * then passed to throwHttpServerException.
 */
package com.quarilix.rmaserver.server;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.rma.NdRmaComparisonQueryResultConstants;
import com.quarilix.rma.NdRmaMergeOperationConstants;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionPropertiesConstants;
import com.quarilix.rmaserver.common.NdRmaServerConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdActionConstants;
import com.quarilix.rmaserver.handlers.NdProjectConfigurationConstants;
import com.quarilix.rmaserver.handlers.admin.NdAdminCommandConstants;
import com.quarilix.rmaserver.handlers.brUnit.NdBrUnitConstants;
import com.quarilix.rmaserver.handlers.carousel.NdCarouselConstants;
import com.quarilix.rmaserver.handlers.editor.NdCalendarConstants;
import com.quarilix.rmaserver.handlers.editor.NdInstanceEditCommandConstants;
import com.quarilix.rmaserver.handlers.editor.NdXmlIntrospectionConstants;
import com.quarilix.rmaserver.handlers.explorer.NdProjectExplorerConstants;
import com.quarilix.rmaserver.handlers.expressionbuilder.NdSrlExpressionBuilderConstants;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesConstants;
import com.quarilix.rmaserver.handlers.filters.NdFilterConstants;
import com.quarilix.rmaserver.handlers.lcm.NdLcmCommandConstants;
import com.quarilix.rmaserver.handlers.lcm.NdLcmConstants;
import com.quarilix.rmaserver.handlers.merge.NdMergeCommandConstants;
import com.quarilix.rmaserver.handlers.metaphor.NdRmaDecTableConstants;
import com.quarilix.rmaserver.handlers.metaphor.dectree.NdRmaDecJSTreeConstants;
import com.quarilix.rmaserver.handlers.metaphor.fsml.NdRmaFSMLConstants;
import com.quarilix.rmaserver.handlers.metaphor.pmml.NdRmaPMMLConstants;
import com.quarilix.rmaserver.handlers.metaphor.profiler.NdDataProfileConstants;
import com.quarilix.rmaserver.handlers.metaphor.ruleflow.NdRmaRuleFlowConstants;
import com.quarilix.rmaserver.handlers.metaphor.scoremodel.NdRmaScoreModelConstants;
import com.quarilix.rmaserver.handlers.modelimport.NdRmaImportModelCmdConstants;
import com.quarilix.rmaserver.handlers.modelimport.jpmml.NdRmaJPMMLConstants;
import com.quarilix.rmaserver.handlers.navigation.NdNavigationConstants;
import com.quarilix.rmaserver.handlers.pickers.NdItemPickerConstants;
import com.quarilix.rmaserver.handlers.pickers.NdPickerConstants;
import com.quarilix.rmaserver.handlers.projectconfig.NdManageProjectJarsCmdConstants;
import com.quarilix.rmaserver.handlers.query.NdRmaQueryConstants;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbGenerationConstants;
import com.quarilix.rmaserver.handlers.release.NdRmaPublishProjectConstants;
import com.quarilix.rmaserver.handlers.sessioninfo.NdSessionInfoConstants;
import com.quarilix.rmaserver.resources.NdRmaResourceConstants;
import com.quarilix.rmaserver.security.admin.NdAdminConstants;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointConstants;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdMetaphorNode;
import com.quarilix.template.metaphor.ruleflow.NdFlowEditorOptionNames;
import com.quarilix.template.metaphor.ruleflow.NdFlowTypeConstants;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.query.java.diff.NdDiffQueryOptionNames;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.web.NdBaseHttpServerUtility;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Provides JavaScript constants, properties, Ext locale files and JSON
 * configuration as needed by the client.
 * 
 */
public class NdRmaResourceProvider extends NdDefaultHttpServerComponent implements NdRmaServerConstants
{
    /**
     * Its keys serve two roles in the JSONConfig branch: allowed resource paths for resName and
     * allowed variable names for jsName. Only containsKey is consulted, so the stored values play
     * no part in that check.
     */
    public static final Hashtable JSONCONFIG_WHITELIST = new Hashtable(2, 0.75f);
    /**
     * Fully qualified class names whose public fields may be reflected into JavaScript or
     * properties text; a class not listed here is never loaded by either the JavaScript constants
     * branch or the Properties branch.
     */
    public static final NdHashMap JAVA_CONSTANT_WHITELIST = new NdHashMap();
    /**
     * Namespaces accepted for generated constants and JSONConfig output. Matching is exact, not by
     * prefix, so a parent of a listed namespace is rejected unless it is listed as well.
     */
    public static final NdHashMap NAMESPACE_CONSTANT_WHITELIST = new NdHashMap();
    
    // initialize our JSON config whitelist - currently used for FeatureCompatibilityTable on JavaScript client side
    static {
        // This path lies under WEB-INF, which the JavaScript file branch refuses; it can only be
        // served through the JSONConfig branch because it is a key here.
        JSONCONFIG_WHITELIST.put("/WEB-INF/FeatureCompatibilityTable.json", "FeatureCompatibilityTable.json");
        // add an entry for the jsName parameter of the request
        JSONCONFIG_WHITELIST.put("CompatTable", Boolean.TRUE);
        }

    static {
        // Keys come from getName(), so the resName parameter must equal the full dotted class
        // name, including its package.
        JAVA_CONSTANT_WHITELIST.put(NdActionConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaSessionPropertiesConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdRomSchemaConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdPickerConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdItemPickerConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdNavigationConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdCarouselConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdSessionInfoConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdProjectConfigurationConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdSrlExpressionBuilderConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdInstanceEditCommandConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdXmlIntrospectionConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdAbstractInstanceNode.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdCalendarConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdMetaphorNode.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaDecTableConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdDataProfileConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdUserFavoritesConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaDecJSTreeConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdManageProjectJarsCmdConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaImportModelCmdConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaJPMMLConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaEndpointConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdRmaResourceConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdRmaScoreModelConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdRmaPMMLConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdRmaFSMLConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdRmaRuleFlowConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put( NdFlowTypeConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdFlowEditorOptionNames.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdProjectExplorerConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaAdbGenerationConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaPublishProjectConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaQueryConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdVerificationMessage.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdFilterConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdBrUnitConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdMergeCommandConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdDiffQueryOptionNames.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaComparisonQueryResultConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdRmaMergeOperationConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdLcmCommandConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdLcmConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdAdminCommandConstants.class.getName(), Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put(NdAdminConstants.class.getName(), Boolean.TRUE);
        // These two are listed by name rather than by class literal, so this class holds no
        // compile-time reference to them; Class.forName resolves them only when one is actually
        // requested.
        JAVA_CONSTANT_WHITELIST.put("com.quarilix.simulator.dsaserver.handlers.NdDsaActionConstants", Boolean.TRUE);
        JAVA_CONSTANT_WHITELIST.put("com.quarilix.simulator.dsaserver.handlers.NdDsaXmlConstants", Boolean.TRUE);
     }

    static {
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.base", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.preference", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.rom", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.component.picker", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.layout.commandbar", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.component.carousel", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.layout.commandbar", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.layout", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put("FICO.rma.component.expressionbuilder", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.editor", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor.renderer", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor.control", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor.renderer", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor.component.metaphor.decisiontable.objects", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor.component.metaphor.decisiontree", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor.component.metaphor.scorecard", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put(  "FICO.rma.module.editor.component.metaphor.pmml", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.editor.component.metaphor.fsml", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.editor.component.metaphor.ruleflow", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.projectexplorer", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.commands", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.query", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.filter", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.brunit", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.merge", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.rma.module.lcm", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.lcm", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.admin.module.editor", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.admin", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.util", Boolean.TRUE);
        NAMESPACE_CONSTANT_WHITELIST.put( "FICO.dsa", Boolean.TRUE);
        }

    /**
     * GET and POST share one handler, so a resource request behaves the same under either method.
     */
    @Override
    public void processHttpPost(NdHttpRequest httpServReq, NdHttpResponse httpServRes, NdHttpSession httpSession)
            throws NdHttpServerComponentException, IOException
    {
        handleResourceRequest(httpServReq, httpServRes, httpSession);
    }

    @Override
    public void processHttpGet(NdHttpRequest httpServReq, NdHttpResponse httpServRes, NdHttpSession httpSession)
            throws NdHttpServerComponentException, IOException
    {
        handleResourceRequest(httpServReq, httpServRes, httpSession);
    }

    /**
     * Used by handleResourceRequest to report whitelist misses and caught exceptions through the
     * component context.
     */
    public void log(String logMsg)
    {
        getContext().log(logMsg);
    }

    public void log(String logMsg, Throwable t)
    {
        getContext().log(logMsg, t);
    }

    /**
     * Handles a resource request; the kind of resource is selected by the
     * resType request parameter.
     * 
     * @throws NdHttpServerComponentException
     */
    private void handleResourceRequest(NdHttpRequest httpServReq, NdHttpResponse httpServRes, NdHttpSession httpSession)
            throws NdHttpServerComponentException
    {
        try
        {
            String resultText = null;
            InputStream fStream = null;
            String mimeType = null;
            // Gates the final write; a branch that leaves it false results in no content type and
            // no body being written here.
            boolean sentContent = false;
            // Set only when a requested file path passes both the .js extension test and
            // isPublicResourcePath.
            boolean src = false;
            // Only the exact values JavaScript, Properties, ExtLocaleFile and JSONConfig select a
            // branch; any other value falls through with sentContent still false.
            String resType = NdBaseHttpServerUtility.encodeHtmlString(httpServReq.getParameter("resType"));       
            
            // The resType parameter is absolutely required.
            if (resType == null)
                return;

            // Each branch that sends content replaces this with its own type.
            mimeType = "text/html;charset=utf-8"; // default mime type for now
            
            if (resType.equals("JavaScript"))
            {
                String namespace = httpServReq.getParameter("namespace");
                String resName = httpServReq.getParameter("resName");

                // Both values must parse as dotted Java identifiers for a constants request; a
                // path such as /framework/app.js fails because '/' is not an identifier part, so
                // it goes to the file branch instead.
                if(isValidQualifiedName(namespace) == true && isValidQualifiedName(resName))
                {
                    // Reflection is only reached once the class name is whitelisted and the
                    // namespace passes its check, so an arbitrary class name in the request never
                    // gets loaded.
                    if(JAVA_CONSTANT_WHITELIST.containsKey(resName) == true && (namespace == "" || NAMESPACE_CONSTANT_WHITELIST.containsKey(namespace) == true))
                    {
                        sentContent = true;
                        // The namespace is passed through unchanged, so the generated object is
                        // assigned under that namespace on the client.
                        resultText = getJavaScriptConstantsFor(resName, namespace );
                        mimeType = "application/javascript" + ";charset=utf-8";
                    }
                    else
                    {
                        // make sure the admin knows about it
                        log( resName + " class not found. New resource needs to be included in JAVA_CONSTANT_WHITELIST. Check " + namespace + " in NAMESPACE_CONSTANT_WHITELIST", new ClassNotFoundException(resName));
                    }

                    //mimeType need not be set here as nothing is sent.
                }
                else
                {
                    
                    // Stays null unless the requested file is the pendo.js script and the kill
                    // switch is off.
                    String pendoScriptToAppend = null;
                    if(resName.substring(resName.lastIndexOf(".")).equals(".js") && isPublicResourcePath(resName))
                    {
                        src = true;
                        
                        // Only a file whose last path segment is pendo.js gets the generated
                        // installer call; every other .js file is sent unchanged.
                        if(resName.substring(resName.lastIndexOf("/")).equals("/pendo.js"))
                        {
                            pendoScriptToAppend = buildPendoScript();
                            
                            if (pendoScriptToAppend==null)
                            {
                                src=false;//we don't want to send this resource- pendo is disabled.
                            }                           
                        }
                    }
                    
                    if(src)
                    {
                        sentContent = true;
                        try
                        {
                            // The path is resolved against the web application root exactly as the
                            // client sent it, after the checks above.
                            fStream = getContext().getResourceAsStream(resName);
                            byte[] bytes = NdIOUtil.readAllBytes(fStream);
                            // Decoded as UTF-8 to match the charset declared in the content type.
                            resultText = new String(bytes, "utf-8");
    
                            //append pendo script if needed.
                            if(pendoScriptToAppend!=null)
                            {
                                // The generated call is placed after the file's own text.
                                resultText = resultText+pendoScriptToAppend;
                            }
    
                            mimeType = "application/javascript" + ";charset=utf-8";
                        }
                        finally
                        {
                            // Runs even when reading or decoding throws, so the stream is never
                            // left open.
                            NdIOUtil.closeSafely(fStream);
                        }
                    }
                    else
                    {//send an empty source
                    	// Rejected paths and a disabled pendo script still receive an empty
                    	// JavaScript body instead of no response body.
                    	sentContent  = true;
                    	resultText = "";
                    	mimeType = "application/javascript" + ";charset=utf-8";
                    }
                }
            }
            else if (resType.equals("Properties"))
            {
                String resName = httpServReq.getParameter("resName");

                // Uses the same class whitelist as the JavaScript constants branch but takes no
                // namespace.
                if(isValidQualifiedName(resName) && JAVA_CONSTANT_WHITELIST.containsKey(resName) == true)
                {
                    sentContent = true;
                    resultText = buildPropertiesText(resName);
                    // Plain text is sent without an explicit charset here.
                    mimeType = "text/plain";       
                }
            }
            else if (resType.equals("ExtLocaleFile"))
            {
            	try
            	{
                    // Never returns a file outside the three locale paths tried in
                    // openExtLocaleStream.
                    fStream = openExtLocaleStream(httpSession);
            		sentContent = true;
                    byte[] bytes = NdIOUtil.readAllBytes(fStream);
                    resultText = new String(bytes, "utf-8");
                    mimeType = "application/javascript" + ";charset=utf-8";
            	}
            	finally
            	{
            		NdIOUtil.closeSafely(fStream);
            	}
            }
            else if (resType.equals("JSONConfig")) 
            {
            	String resName = httpServReq.getParameter("resName");
            	String namespace = httpServReq.getParameter("namespace");
            	String jsName = httpServReq.getParameter("jsName");
                // All three checks must pass; jsName is looked up in the JSON table rather than
                // the namespace table, so with the current entries it must equal one of that
                // table's two keys.
                if(JSONCONFIG_WHITELIST.containsKey(resName) == true && 
                   NAMESPACE_CONSTANT_WHITELIST.containsKey(namespace) == true && JSONCONFIG_WHITELIST.containsKey(jsName))
                {
                	try
                	{
                        fStream = getContext().getResourceAsStream(resName);
                        byte[] bytes = NdIOUtil.readAllBytes(fStream);
                        // For a whitelisted namespace N and jsName CompatTable, the body becomes a
                        // namespace-registration call for N, then N.CompatTable= followed by the
                        // raw JSON text, so the file's content becomes the right-hand side of an
                        // assignment.
                        String convertedNamespace = "FICO.namespace(\"" + namespace + "\");";
                        String variableDeclare = convertedNamespace + namespace + "." + jsName + "=";
                        resultText = variableDeclare + new String(bytes, "utf-8");
                        mimeType = "application/javascript" + ";charset=utf-8";
                        sentContent = true;
                	}
                	finally
                	{
                		NdIOUtil.closeSafely(fStream);
                	}
                }
            }

            // The content type is set before getWriter so it applies to the body.
            if (sentContent)
            {
                httpServRes.setContentType(mimeType);
                NdHttpResponseWriter writer = httpServRes.getWriter();
                writer.print(resultText);
                writer.flush();
                // The writer is closed after flushing, so nothing further can be written to this
                // response.
                writer.close();
            }
        }
        catch (Exception e)
        {
            // Failures from the helpers arrive wrapped in NdRmaServerException; each is logged
            // with its stack trace before being handed to throwHttpServerException from the base
            // component.
            log(e.getMessage(), e);
            throwHttpServerException(e);
        }
    }
    
    /**
     * Returns null when the kill switch is on, which makes the caller send an empty body instead
     * of the file; otherwise returns one line, beginning with a newline, that calls installPendo.
     */
    private String buildPendoScript() {
        
        String killSwitch = null;
        String userId = null;
        String accountId = null;
        
        // When a context is present it supplies the kill switch and both identity values; without
        // one, userId and accountId stay null.
        NdDMPContext context = NdDMPUtil.bANUKpyO();
        
        if(context!=null)
        {
            killSwitch = (context.getEnv( "DMP_DISABLE_PENDO"));
            userId = context.getUserId();
            accountId = context.getOrganizationId();
        }    
        else
        {//no DMP context: read the kill switch from the system properties
            // Without a context only the kill switch is read, from the system properties under the
            // same name.
            killSwitch = NdSystemProperties.getSystemProperty("DMP_DISABLE_PENDO");
        }
    
        
        // Exact, case-sensitive match: only the string true disables; values such as TRUE or 1
        // leave the script enabled.
        if ("true".equals( killSwitch ))
        {
           return null;
        }
    
        // create pendo script with context parameters, if available
        String pendoScript = null;
        // For example userId u1 and accountId org7 give installPendo("u1","org7"); with a null
        // userId the values are concatenated without quotes, so two nulls give
        // installPendo(null,null) with JavaScript nulls.
        if(userId!=null)
        {
        	pendoScript = "\ninstallPendo(\"" + userId + "\",\"" + accountId + "\");";
        }
        else
        {
        	pendoScript = "\ninstallPendo("+ userId +","+ accountId +");";
        }	
        return pendoScript;
    }


    /**
     * Checks that a web application resource path neither steps out of its
     * folder nor points into the WEB-INF or META-INF folders.
     */
    private boolean isPublicResourcePath(String path)
    {
        // Backslashes are turned into slashes first, so Windows-style separators are split and
        // checked the same way.
        String[] segments = path.replace('\\', '/').split("/");
        // Only the first real segment is compared with the protected folder names; later segments
        // are not.
        boolean firstSeen = false;
        for (int i = 0; i < segments.length; i++)
        {
            String segment = segments[i].trim();
            // A .. segment anywhere rejects the path, e.g. /js/../WEB-INF/web.xml.
            if (segment.equals(".."))
            {
                return false;
            }
            // Empty segments from a leading or doubled slash, and . segments, are skipped before
            // the first real segment is found; so ./WEB-INF/x.js is still caught, and
            // /framework/app.js has framework as its first segment and passes.
            if (!firstSeen && segment.length() > 0 && !segment.equals("."))
            {
                // A fixed locale keeps the uppercase mapping independent of the server's default
                // locale, so web-inf and Web-Inf are rejected too.
                String upper = segment.toUpperCase(Locale.ENGLISH);
                if (upper.equals("WEB-INF") || upper.equals("META-INF"))
                {
                    return false;
                }
                firstSeen = true;
            }
        }
        return true;
    }

    /**
     * Helper method to verify if a given String is a valid qualified name.
     * i.e foo.goo.blah
     * Used to validate request parameters.
     * 
     * @param namespace
     * @return
     */
    private boolean isValidQualifiedName(String namespace)
    {
        // Delimiters are not returned as tokens and consecutive dots produce no empty token, so
        // a..b yields two tokens and passes, while an empty string or one of only dots yields zero
        // and fails.
        StringTokenizer tokenizer = new StringTokenizer(namespace, ".", false);
        if(tokenizer.countTokens() == 0)
        {
            return false;
        }
        
        while( tokenizer.hasMoreTokens() )
        {
            // Every dot-separated part must be an identifier, e.g. com.foo.Bar passes, com.foo-bar
            // fails on the hyphen.
            if(isValidJavaIdentifier(tokenizer.nextToken()) == false)
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Helper method to verify if a given string is a valid java identifier or not.
     * 
     * @param str
     * @return
     */
    private boolean isValidJavaIdentifier(String str)
    {
        // Guards the charAt(0) below against an empty string.
        if(str == null || str.length() == 0)
        {
            return false;
        }
    
        // Follows Java's own rules, so 1abc fails, while _x and $x pass.
        if(Character.isJavaIdentifierStart(str.charAt(0)) == false)
        {
            return false; // first character must be a java character
        }
        for(int i = 1; i < str.length(); i++)
        {
            if(Character.isJavaIdentifierPart(str.charAt(i)) == false)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Given a class which implements some constants, creates a snippet of Javascript
     * to create a JavaScript class which includes all of these constants.
     * 
     * Only the full path to the class should be passed in.
     * 
     * @param className The full path to the class which contains the Javascript constants we want
     * to convert.
     * 
     * @return A generated JavaScript class which contains the values of the constants in the class
     * passed in.
     *  
     * @throws NdRmaServerException
     */
    public static String getJavaScriptConstantsFor(String className, String namespace ) throws NdRmaServerException
    {
        // Holds only the closing brace when no header is written below.
        StringBuffer result = new StringBuffer();
        try
        {
            // initialize the products the class belongs to before loading it
            NdProductInfo.initializeProductsForClass(className);
            // getFields returns only public fields, including public ones inherited from
            // superclasses and interfaces.
            Field accessibleFields[] = Class.forName(className).getFields();
            
            // The header is written only when the class has at least one public field and its name
            // contains a dot.
            if (accessibleFields != null && accessibleFields.length > 0 && className.indexOf(".") > -1)
            {
                String namespacePrefix = "";
                if(namespace != null)
                {
                    namespacePrefix = "FICO.namespace(\"" + namespace + "\")\r\n";
                }
            	// For className a.b.MyConsts and namespace x.y the head is x.y.MyConsts; with a
            	// null namespace it is just MyConsts.
            	String constansClassHead = (namespace == null ? "" : namespace + ".") + className.substring(className.lastIndexOf(".") + 1);
                result = new StringBuffer(namespacePrefix + constansClassHead + " = new function() { \r\n");
            }

            for (int cnt = 0; accessibleFields != null && cnt < accessibleFields.length; cnt++)
            {
                String field = accessibleFields[cnt].getName();
                // A null target reads the static value of the field.
                Object fValue = accessibleFields[cnt].get(null);
                Class fieldType = accessibleFields[cnt].getType();
                
                // Array-typed fields are skipped entirely and produce no line.
                if (!fieldType.isArray())
                {
	                result.append("this.");
	                result.append(field);
	                result.append(" = ");
	                
	                // String values are wrapped in double quotes, e.g. NAME = "abc" becomes
	                // this.NAME = "abc"; other types are appended through their string form, e.g.
	                // an int 5 becomes this.N = 5;.
	                if(fieldType.equals(String.class))
	                {
		                result.append("\"" + fValue + "\"");
	                }
	                else
	                {
		                result.append(fValue);
	                }
	                
	                result.append(";");
	                
	                result.append("\r\n");
                }
            }
            // Closes the function body opened by the header.
            result.append("}");
         }
         catch (ClassNotFoundException e)
         {
            // Each reflection failure is wrapped in the same server exception type, so callers
            // handle one kind of error.
            throw new NdRmaServerException(e);
         }
         catch (IllegalArgumentException e)
         {
            throw new NdRmaServerException(e);
         }
         catch (IllegalAccessException e)
         {
            throw new NdRmaServerException(e);
         }
         
         return result.toString();
    }
    
   /**
     * Given a Class name, this returns the contents inside a properties
     * file representing the constants held within.
     * 
     * @param className The full path to the class which contains the properties we want
     * to convert.
     * 
     * @return A formatted String containing the properties representing the constants
     * in a class.
     * 
     * @throws NdRmaServerException
     */
    private String buildPropertiesText(String className) throws NdRmaServerException
    {
        StringBuffer result = new StringBuffer();

        try
        {
            // initialize the products the class belongs to before loading it
            NdProductInfo.initializeProductsForClass(className);
            // Loaded only after the product initialization above, in the same order as
            // getJavaScriptConstantsFor.
            Field accessibleFields[] = Class.forName(className).getFields();

            for (int cnt = 0; accessibleFields != null && cnt < accessibleFields.length; cnt++)
            {
                String field = accessibleFields[cnt].getName();
                Object fValue = accessibleFields[cnt].get(null);

                // Unlike the JavaScript builder, every public field is written, arrays included,
                // as one name=value line ending in CRLF, e.g. MAX=10.
                result.append(field);
                result.append("=");
                result.append(fValue);
                result.append("\r\n");
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new NdRmaServerException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new NdRmaServerException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdRmaServerException(e);
        }
        
        return result.toString();
    }

    /**
     * Shared initialization routine which initializes the products when .NET
     * support is enabled.
     */
    public static void initialize()
    {
        // When .NET support is disabled this does nothing.
        if ( NdDotNETLib.isDotNETSupportEnabled() )
        {
            NdProductInfo.initializeProduct("NdAdvisorRma");
            NdProductInfo.initializeProduct("NdAdvisorServer");
            NdProductInfo.initializeProduct("NdInnovator");
            NdProductInfo.initializeProduct("NdAdvisor");
            NdProductInfo.initializeProduct("NdAdvisorCommon");
        }
    } 

    /**
     * Loads the correct ext locale file given the user's locale.  We start with
     * the language and country locale, then try the language alone.  If we can't
     * find a file for a given user's locale, the default is the generic Ext
     * english locale.
     * 
     * @param session
     * @return an input stream representing the ext locale file for the user's locale
     * @throws NdRmaServerException
     */
    private InputStream openExtLocaleStream(NdHttpSession session)throws NdRmaServerException 
    {
        InputStream fStream = null;
        StringBuffer resourcePath = new StringBuffer(100);
        String localeFilePrefix = "ext-locale-";
        // Without an RMA session in the HTTP session, the locale values below stay empty.
        NdRmaSession sessionHolder = (NdRmaSession) session.getAttribute("com.quarilix.rma.rmaSession");
        String locale = "";
        String lang = "";
        if(sessionHolder != null)
        {
            // Country and language are taken from the user's locale stored in the session
            // properties.
            Locale userLocale = sessionHolder.getSessionProperties().getUserLocale();
            locale = userLocale.getCountry();
            lang = userLocale.getLanguage();
        }

        // we start with the more specific locale, which is of form "ext-locale-en_US"
        resourcePath.append("/framework/vendors/extjs/locale/").append(lang).append("_").append(locale + "/").append(localeFilePrefix).append(lang).append("_").append(locale).append(".js");
        // First attempt for en_US is /framework/vendors/extjs/locale/en_US/ext-locale-en_US.js;
        // with empty values the path holds only an underscore in place of the locale.
        fStream = getContext().getResourceAsStream(resourcePath.toString());

        //If we can't find the more specific locale, find the most generic locale of the given language.  
        if (fStream == null)
        {
            resourcePath = new StringBuffer(100);
            // Second attempt for language en is
            // /framework/vendors/extjs/locale/en/ext-locale-en.js.
            resourcePath.append("/framework/vendors/extjs/locale/").append(lang + "/").append(localeFilePrefix).append(lang).append(".js");
            fStream = getContext().getResourceAsStream(resourcePath.toString());
        }

        //If we can't find one of the more specific locales, default back to the generic English locale.
        if (fStream == null)
        {
            resourcePath = new StringBuffer(100);
            // Final attempt is always the English file, whatever the user's locale.
            resourcePath.append("/framework/vendors/extjs/locale/").append("en/").append(localeFilePrefix).append("en").append(".js");
            fStream = getContext().getResourceAsStream(resourcePath.toString());
        }

        // The result is null if the English file is missing as well.
        return fStream;
    }

}
