/*
 * Receives a multipart upload over POST or GET and stores the first file part in a per-project
 * upload folder. The raw request body is copied into a byte buffer. The file part is located from
 * its filename= marker and the boundary named in the Content-Type header, and those bytes are
 * written to disk. Progress is reported through the session property "fileUploadStatus": it is set
 * to in-progress before parsing, to completed (with the stored name and path) after the write, or
 * to the error message if an NdRMAException or IOException occurs. A request without a session
 * that has a repository is rejected before any status is touched.
 */
package com.quarilix.rmaserver.handlers.reports;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpSession;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Http component class to handle upload requests. Parses the incoming multipart post body
 * and stores the uploaded file in the upload folder of the current project.
 */
public class NdRmaFileUploadController extends NdDefaultHttpServerComponent {
    private static final String contentTypeHeader = "Content-Type";
    private static final String contentLengthHeader = "Content-Length";    
    /**
     * The file name in the body begins right after this marker's opening quote.
     */
    private static final String filenameParamPrefix = "filename=\""; 
    private static final String newline = "\n";
    private static final String backslash = "\\";
    private static final String quote = "\"";    
    private static final String equalsSign = "=";

    /**
     * Both POST and GET go to the same handler, so a GET carrying a body is parsed the same way.
     */
    public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
		throws NdHttpServerComponentException, IOException {
	handleUpload(request, response, session);
    }
    public void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
		throws NdHttpServerComponentException, IOException {
	handleUpload(request, response, session);
    }

    public void log(String message) {
        getContext( ).log(message);
    }

    public void log(String message, Throwable t) {
        getContext( ).log(message, t);
    }

    private void handleUpload(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
	throws NdHttpServerComponentException {
	int length;
	String type, filename, boundary;
	int dataStartOffset = 0;
	int dataEndOffset = 0;
	NdRmaSessionProperties sessionProps = null;

        NdActionRequest wrapredRequest = new NdAjaxActionRequest(request, session, getContext());
	// The session is read through the Ajax request wrapper under this attribute key.
	NdRmaSession rmaSession = (NdRmaSession) wrapredRequest.getAttribute("com.quarilix.rma.rmaSession");
	if(! hasValidSession(rmaSession)) {
	    throw new NdHttpServerComponentException(NdStrings.getString("SessionExpired"));
	}
	try {
	    sessionProps = rmaSession.getSessionProperties();
            //setting file status to upload in progress.
            if(sessionProps != null) {
                sessionProps.setSessionProperty("fileUploadStatus", "fileUploadInProgress");
            }
            
            // ISO-8859-1 maps each byte to exactly one char and back, so string indices below
            // equal byte offsets into postedBytes and the file bytes round-trip unchanged.
            String encoding = "ISO-8859-1";
            String content = request.getRequestBody(encoding);
            type = request.getHeader(contentTypeHeader);
            // Content-Length must be present and numeric, otherwise parseInt throws
            // NumberFormatException, which the catches below do not handle.
            length = Integer.parseInt(request.getHeader(contentLengthHeader));
            String maxFileUploadSize = NdSystemProperties.getSystemProperty("MAX_UPLOAD_FILE_SIZE");

            // MAX_UPLOAD_FILE_SIZE is in megabytes; for example "20" gives 20*1024*1024 = 20971520
            // bytes. The text is kept for the error message, which defaults to "100".
            int maxLen = 100 * 1024 * 1024;
            if (maxFileUploadSize != null) {
                maxLen = Integer.parseInt(maxFileUploadSize) * 1024 * 1024;
            } else {
            	maxFileUploadSize = "100";
            }
            // The limit is checked against the declared Content-Length, before any body bytes are
            // copied.
            if (length > maxLen) {
            	throw new NdHttpServerComponentException(NdStrings.formatWithOne("FileSizeExceeded", maxFileUploadSize));
            }
            //each read may ask for up to length bytes at the current offset, so the buffer is twice the length.
            int factor = 2;
            byte postedBytes[] = new byte[length * factor];
            DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(content.getBytes(encoding)));
            int inBytes = 0;
            int totalBytes = 0;
            // Reads repeat until the declared length has been copied into the buffer.
            while (totalBytes < length) {
                inBytes = in2.read(postedBytes,totalBytes,length);
                totalBytes = totalBytes+inBytes;
            }

            content = new String(postedBytes, encoding);
            int uploadedfileStartPos = -1;
            int uploadedfileEndPos = -1;
            int uploadedfileNameEndPos = -1;

            // For a part line such as filename="C:\docs\report.csv", these three steps first take
            // the text after the marker, then cut it at the line end, then keep what lies between
            // the last backslash and the quote, giving report.csv. When there is no backslash,
            // lastIndexOf returns -1, so the name starts at index 0.
            filename = content.substring(content.indexOf(filenameParamPrefix) + filenameParamPrefix.length());
            filename = filename.substring(0, filename.indexOf(newline));
            filename = filename.substring(filename.lastIndexOf(backslash) + 1, filename.indexOf(quote));
            // The boundary is everything after the last '=' in Content-Type; for example
            // "multipart/form-data; boundary=----abc" gives "----abc".
            boundary = type.substring(type.lastIndexOf(equalsSign) + 1, type.length());

            // File data starts after the third newline counted from the filename marker. Those
            // newlines end the Content-Disposition line, the part's Content-Type line and the
            // blank line.
            uploadedfileStartPos = content.indexOf(newline,content.indexOf(newline,content.indexOf(newline,content.indexOf(filenameParamPrefix))+1)+1)+1;
            try {
                // Subtracting 4 drops the CRLF and the two dashes that come before the boundary in
                // the body. If the boundary is not found, indexOf returns -1, giving -5, and the
                // substring below throws.
                uploadedfileEndPos = content.indexOf(boundary,uploadedfileStartPos)-4;
                dataStartOffset = content.substring(0,uploadedfileStartPos).getBytes(encoding).length;
                dataEndOffset = content.substring(0,uploadedfileEndPos).getBytes(encoding).length;
            } catch (StringIndexOutOfBoundsException exc) {
                log(exc.getMessage(),exc);
                throw new NdHttpServerComponentException(exc);
            }
            File f = null;
            String dotNetCtxRealPath = null;
            // Storage paths are resolved against the parent of the context root when .NET support
            // is on, and against the context root otherwise.
            if (NdDotNETLib.isDotNETSupportEnabled()) {
            	dotNetCtxRealPath = getContext().getContextRealPath("../");
            } else {
            	dotNetCtxRealPath = getContext().getContextRealPath("/");
            }
			
            String defaultDir = NdRmaAdbSupport.getFullPath(sessionProps.getFileStorageLocation(), dotNetCtxRealPath);

			String projectDisplayName = NdRmaAdbSupport.dropSpecialCharacters(rmaSession.getProject().getDisplayName());
            if(projectDisplayName != null && projectDisplayName.trim().length() >= 0) {
				// defaultDir becomes the project directory followed by "upload" and a separator.
				String projectDir = NdRmaAdbSupport.getFullPath(defaultDir + projectDisplayName , dotNetCtxRealPath);

				defaultDir = projectDir + "upload" + File.separator;
            }
            defaultDir = NdRmaAdbSupport.getFullPath(defaultDir , dotNetCtxRealPath);
            
            // A rejected name throws NdRMAException, which the catch below turns into the status
            // message.
            if (! isValidFileName(filename)) {
                throw new NdRMAException(NdStrings.getString("InvalidFileName"));
            }
            FileOutputStream outstream = null;
            try {
            	outstream = new FileOutputStream (defaultDir + filename);
            	// Only the span between the two offsets is written, which excludes the part
            	// headers and the closing boundary.
            	outstream.write(postedBytes, dataStartOffset, dataEndOffset - dataStartOffset);
            	outstream.flush();
            } finally {
            	if (outstream != null ) {
            		outstream.close();
            	}
            }
            
            //setting file status to upload completed.
            sessionProps.setSessionProperty("fileUploadStatus", "fileUploadCompleted");
            sessionProps.setSessionProperty("UploadedFileName", new String(filename));
            sessionProps.setSessionProperty("UploadedFilePath", new String(defaultDir+filename));
        } catch (NdRMAException exc) {
            String errString=exc.getMessage();
            log(errString, exc);
            try {
                sessionProps.setSessionProperty("fileUploadStatus", errString);
            } catch (NdRMAException e) {
                throwHttpServerException(e);
            }
        } catch (IOException e) {
            String e1 = e.getMessage();
            log(e1, e);
            try {
                sessionProps.setSessionProperty("fileUploadStatus", e1);
            } catch (NdRMAException ex) {
                throwHttpServerException(ex);
            }

            throwHttpServerException(e);
        }
    }

    /**
     * Rejects null, empty, or any name containing ".."; for example "a..b.txt" is rejected as
     * well.
     */
    private boolean isValidFileName(String fileName) {
        boolean result = true;
        if (fileName == null || fileName.length() <= 0) {
            result = false;
        } else if (fileName.indexOf("..") != -1) {
            result = false;
        }
        return result;
    }
    
    /**
     * A session is usable only when it is non-null and has a repository.
     */
    private boolean hasValidSession(NdRmaSession session) {
        boolean result = true;
        if (session == null || (! session.hasRepository())) {
            result = false;
        }
        return result;
    }
  
}
