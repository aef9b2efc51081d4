/*
 * Handles GET and POST the same way: both call handleReportRequest, which sets this thread's
 * locale and time zone from the RMA session, reads the report options from request parameters,
 * builds a static report configuration and generates the report. Every file the report produces is
 * then sent back as one zip attachment. Problems that generation reports, rather than throws, are
 * added to the zip as a text entry. The action configuration is loaded into an instance field on
 * the first request and reused after that.
 */
package com.quarilix.rmaserver.handlers.reports;

import com.quarilix.engines.rules.parser.AdvisorIdentifiers;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaReportDetails;
import com.quarilix.rma.NdRmaReportStaticConfig;
import com.quarilix.rma.NdRmaReportStaticConfigFactory;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdActionConfiguration;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.ThreadTimeZone;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Http component class to handle the report requests. Generates the static report
 * and sends it back to the user as a zip archive.
 */
public class NdRmaReportsGenController extends NdDefaultHttpServerComponent {
  
  /**
   * Loaded from the servlet context on the first request only, because of the null check in
   * handleReportRequest.
   */
  private NdActionConfiguration actionConfiguration = null;

  private static final String zipMimeType = "application/zip";    	
  private static final String txtMimeType = "application/txt";
  private static final String contentDispositionHeader = "Content-Disposition";
  /**
   * Joined as prefix + name + suffix, for example attachment; filename="report.zip".
   */
  private static final String attachmentFilenamePrefix = "attachment; filename=\"";
  private static final String zipFilenameSuffix = ".zip\"";
  private static final String txtFilenameSuffix = ".txt\"";
  private static final String exceptionsFileName = "exceptions.txt";

    public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
		throws NdHttpServerComponentException, IOException {
	handleReportRequest(request, response, session);
    }
    public void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
		throws NdHttpServerComponentException, IOException {
	handleReportRequest(request, response, session);
    }

    public void log(String message) {
        getContext( ).log(message);
    }

    public void log(String message, Throwable t) {
        getContext( ).log(message, t);
    }

    private void handleReportRequest(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
	throws NdHttpServerComponentException {
	NdHttpServletContext context = getContext();
    
    if(actionConfiguration == null) {
        actionConfiguration = NdActionConfiguration.getInstance(context);
    }
	
	NdActionRequest wrapredRequest = new NdAjaxActionRequest(request, session, context);
	NdRmaSessionProperties rmaSessionProperties = null;
	// The session may be missing; then the properties stay null, the locale and time zone stay
	// cleared, and no report status is recorded.
	NdRmaSession rmaSession = (NdRmaSession) wrapredRequest.getAttribute("com.quarilix.rma.rmaSession");

	if(rmaSession!=null){
		rmaSessionProperties = rmaSession.getSessionProperties();
	}
	// Clear UI preferences left on this thread by an earlier request
	NdThreadLocalLocale.setLocale(null);
	NdProviderContext.setDisplayLocale(null);
	ThreadTimeZone.setTimeZone(null);
	// The same user locale feeds both the thread locale and the template display locale, so report
	// text and formatting agree.
	if (rmaSessionProperties != null && rmaSessionProperties.getUserLocale() != null){
	 	NdThreadLocalLocale.setLocale (rmaSessionProperties.getUserLocale());
	 	NdProviderContext.setDisplayLocale (rmaSessionProperties.getUserLocale());
	}
	if (rmaSessionProperties != null
			&& rmaSessionProperties.getUserTimeZone() != null) {
		ThreadTimeZone.setTimeZone(rmaSessionProperties.getUserTimeZone());
	}

	
	try{
		String realPath = wrapredRequest.getServletContext().getContextRealPath(File.separator);
		String userSuppliedPrefix = getRequestParameter( request, "reportPrefix");
		boolean isIncludeCrossRef = Boolean.valueOf ( getRequestParameter (request, "isIncludeCrossRef"));
		boolean isIncludeSRL = Boolean.valueOf ( getRequestParameter (request, "isIncludeSRL"));
		
		String referer = request.getHeader("Referer");
		String protocol = (referer != null && referer.indexOf(":") > 0)
				? referer.substring(0, referer.indexOf(":")) : "http";
		String host = request.getHeader("host");
		String contextPath = request.getContextPath();
		String ngrmaUrl = protocol + "://" + host + "/" + contextPath;
		
		// With no real path, the working directory is used instead: "/opt/app/." loses its final
		// character and becomes "/opt/app/", keeping the trailing separator.
		if(realPath == null || realPath.trim().equals("")) {
			realPath = new File(".").getAbsolutePath();
            int endIndex = realPath.length( ) - 1;
            realPath = realPath.substring(0, endIndex); //Dropping the "." at the end
        }
		NdRmaReportStaticConfig config = NdRmaReportStaticConfigFactory.createRmaReportStaticCompiledConfig();
        config.setIsNGRMA(true);
		config.setAbsoluteContextPath(realPath);
        config.setNGRMAUrl(ngrmaUrl);

		// The name is sanitized once here and used both for generation and for the zip filename;
		// "report" is the default when no prefix parameter is sent.
		String defaultPrefix = sanitizeReportName ((userSuppliedPrefix != null) ? userSuppliedPrefix : "report");
		NdRmaReportDetails reportDetails = NdRmaSessionSupport.generateStaticReport ( rmaSession,
				config, defaultPrefix, null, isIncludeCrossRef, isIncludeSRL );

		NdHashMap filehash = reportDetails.getReportContent();

		// Generation problems go into the archive as exceptions.txt, so the user still gets the
		// files that were produced.
		if (reportDetails.hasExceptions()) {
			String outputString = formatExceptions(reportDetails.getExceptions());
			if (outputString != null) {
				filehash.put (exceptionsFileName, outputString);
			}

		}

		writeZipResponse (request, response, defaultPrefix, filehash);
		
		// This runs after writeZipResponse, which logs write errors instead of throwing them, so
		// the status is set even if sending failed.
		if(rmaSessionProperties!=null){
			rmaSessionProperties.setSessionProperty("reportStatus", "reportCompleted");
		}
    }catch (NdRMAException exc) {
		log(exc.getMessage(), exc);
		// Only NdRMAException is caught here; it is logged and then rethrown through
		// throwHttpServerException.
		throwHttpServerException(exc);
	}
  }

	/**
	 * Characters are replaced in place, so the length stays the same. Any quote, apostrophe or
	 * equals sign becomes an underscore even if the identifier check would accept it.
	 */
	private String sanitizeReportName (String input) {
		char [] inputChars = input.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < inputChars.length; i++) {
			if ( !AdvisorIdentifiers.isIdentifierChar(inputChars [i])
					|| '=' == inputChars[i]
					|| '\"' == inputChars [i]
					|| '\'' == inputChars [i]) {
				inputChars [i] = '_';
			}
		}
		buffer.append (inputChars);
		return buffer.toString();
	}

	/**
	 * Sends the messages as a separate text attachment named after the prefix, one message per
	 * line.
	 */
	private void writeExceptionsFile (NdRMAException[] exceptions, NdHttpResponse response, String defaultPrefix) throws NdHttpServerComponentException {
		if (exceptions != null) {
			StringBuffer buffer = new StringBuffer();
			for (int ii = 0; ii < exceptions.length; ii++) {
                buffer.append (exceptions[ii].getLocalizedMessage());
                buffer.append("\n");
			}
			response.setContentType(txtMimeType);
			response.setHeader(contentDispositionHeader, attachmentFilenamePrefix +
			                        defaultPrefix + txtFilenameSuffix);
			try {
				// getBytes without an argument encodes with the platform default charset.
				response.getOutputStream().write(buffer.toString().getBytes());
			}
			catch (java.io.IOException exc) {
				log(exc.getMessage(), exc);
				throwHttpServerException(exc);
			}
		}
	}

	/**
	 * Returns null only for a null array; an empty array gives an empty string.
	 */
	private String formatExceptions(NdRMAException[] exceptions) {
		String outputString = null;
		if (exceptions != null) {
			StringBuffer buffer = new StringBuffer();
			for (int ii = 0; ii < exceptions.length; ii++) {
                buffer.append (exceptions[ii].getLocalizedMessage());
                buffer.append("\n");
			}
			outputString = buffer.toString();
		}
		return outputString;
	}

	/**
	 * The whole archive is built in memory, and headers are set only once zipping has finished. A
	 * null map writes nothing at all.
	 */
	private void writeZipResponse (final NdHttpRequest request, 
								   final NdHttpResponse response,
								   String fileName,
								   NdHashMap filehash) throws NdHttpServerComponentException {
		if (filehash != null) {
			java.io.ByteArrayOutputStream bostream = new java.io.ByteArrayOutputStream();
			java.util.zip.ZipOutputStream zistream = new java.util.zip.ZipOutputStream (bostream);
			java.io.BufferedWriter writer = null;
			try {
                // String entries pass through a UTF-8 writer on top of the zip stream; byte-array
                // entries are written straight to the zip stream. Any other value type fails the
                // byte[] cast.
                writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(zistream, "UTF8"));
                Enumeration keyen = filehash.keys();
				while (keyen.hasMoreElements()) {
					String cname = (String) keyen.nextElement();
					java.util.zip.ZipEntry centry = new java.util.zip.ZipEntry (cname);
					zistream.putNextEntry(centry);
					Object cobj = filehash.get(cname);
					if (cobj instanceof String) {
						writer.write((String) cobj);
						// The flush pushes buffered text into the current entry before closeEntry;
						// without it the text would land in the next entry.
						writer.flush();
					}
					else {
						zistream.write( (byte []) cobj);
					}
					zistream.closeEntry();
					zistream.flush();
					bostream.flush();
				}
				// Closing writes the zip's central directory, which must happen before toByteArray
				// or the archive would be incomplete.
				zistream.close();

				response.setContentType(zipMimeType);
				// A null name becomes empty, which gives the filename ".zip".
				String cleansedFilename = removeHTTPHeaderSplittingCharacters(
				                                        ((fileName!=null) ? fileName : ""));
				response.setHeader(contentDispositionHeader, attachmentFilenamePrefix +
				                        cleansedFilename + zipFilenameSuffix);
				response.getOutputStream().write(bostream.toByteArray());
			}
			catch (IOException exc) {
				log(exc.getMessage(), exc);
			} finally {
				NdIOUtil.closeSafely(writer);
				NdIOUtil.closeSafely(zistream);
				NdIOUtil.closeSafely(bostream);
			}
		}
		
	}
	
	/**
	 * A null parameter name returns null without asking the request.
	 */
	private String getRequestParameter ( NdHttpRequest request, String paramName) {
		String paramValue = null;
		if (paramName != null) {
			paramValue = request.getParameter(paramName);
		}
		return paramValue;
	}
}
