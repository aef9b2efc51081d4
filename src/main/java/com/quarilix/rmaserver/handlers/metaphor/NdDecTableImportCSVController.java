/*
 * Accepts a multipart upload of a decision-table CSV plus form options, parses the body by hand,
 * and runs the import on a shared pool thread so the request does not wait for it. handleRequest
 * splits the body on its boundary, gathers file parts by file name and form fields by key, then
 * builds an ImportTask and stores it in the view's custom properties under "ImportTask" before
 * handing it to the executor. runImport, called from the task's run, looks the task back up
 * through that same property and records progress on it: 0 while running, 1 when done, -1 on
 * failure along with an error message. StatusMessageHandler passes error-level messages from the
 * CSV importer to that task.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.system.NdPooledExecutor;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImCSVTarget;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImConnectionInfo;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImFormatInfo;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImStatusHandler;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImUserInfo;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class NdDecTableImportCSVController extends NdDefaultHttpServerComponent {

    private static final String CONTENT_TYPE_PREFIX = "Content-Type:";
    private static final String FILENAME_PREFIX = "filename=\"";
    private static final String BACKSLASH = "\\";
    private static final String QUOTE = "\"";
    private static final String NAME_PREFIX = "name=";
    private static final String CONTENT_DISPOSITION_PREFIX = "Content-Disposition:";
    
    
    protected static final int _THREAD_POOL_LIMIT = 10;
    private static NdPooledExecutor executor = null;
    /**
     * Creates the shared pool on first use, with a limit of _THREAD_POOL_LIMIT threads and
     * waitWhenBlocked applied, then returns the same instance; synchronized so two first requests
     * cannot each build a pool.
     */
    protected static synchronized NdPooledExecutor _getExecutor()
    {
        if ( executor == null )
        {
            executor = new NdPooledExecutor(_THREAD_POOL_LIMIT);
            executor.waitWhenBlocked();
        }
        return executor;
    }   
    
    public void processHttpPost ( NdHttpRequest request, NdHttpResponse response,
            NdHttpSession session ) throws NdHttpServerComponentException,
            IOException
    {
        handleRequest ( request, response, session );
    }
    

    public void processHttpGet ( NdHttpRequest request, NdHttpResponse response,
            NdHttpSession session ) throws NdHttpServerComponentException,
            IOException
    {
        handleRequest ( request, response, session );
    }
    
    public void log (String messageToLog)
    {
        getContext().log(messageToLog);
    }
    
    public void log (String messageToLog, Throwable exception )
    {
        getContext().log ( messageToLog, exception );
    }
    
    private void handleRequest ( NdHttpRequest request, NdHttpResponse response,
            NdHttpSession session ) throws NdHttpServerComponentException
    {
        NdHttpServletContext context = getContext();

        // retrieve the RMA session
        NdAjaxActionRequest ajaxReq = new NdAjaxActionRequest ( request, session,
                context );
        NdRmaSession rmaSession = ( NdRmaSession ) ajaxReq.getAttribute (
                "com.quarilix.rma.rmaSession" );
        
        // parse the multi-part *POST*
        String requestBody = null;
        
        try
        {
            // The whole body is read as one UTF8 string; on an IOException the error is logged and
            // passed to throwHttpServerException.
            requestBody = request.getRequestBody("UTF8");
        }
        catch ( IOException e ) {
            log ( e.getMessage(), e );
            throwHttpServerException ( e );
        }
        
        String delimiter = "\r\n";
        // The boundary is taken as everything before the first CRLF. For a body starting
        // "--XYZ\r\nContent-Disposition: ..." it is "--XYZ", and the body is then split on that
        // text into parts.
        String contentBoundaryPrefix = requestBody.substring (
                0, requestBody.indexOf (delimiter) );
        
        // split the parts
        String[] parts = splitParts ( requestBody, contentBoundaryPrefix );
        
        // pick out the CSV and properties files, also get the config options
        Hashtable files = new Hashtable();
        Hashtable formVars = new Hashtable();
        
        String CSVfileName = null;
        String propsfileName = null;
        
        String currentPart = null;
        // Parts with neither a filename nor a name, such as the empty text before the first
        // boundary and the closing "--" tail, fall through both branches and are ignored.
        for ( int i=0; i<parts.length; i++ ) {
            currentPart = parts[i];
            
            // Checked before the name= branch because a file part's Content-Disposition line also
            // carries name=, so the order decides that file parts are stored as files.
            if ( currentPart.indexOf(FILENAME_PREFIX) > -1 ) {
                // this is a file
                // extract the filename
                currentPart = currentPart.substring ( currentPart.indexOf( FILENAME_PREFIX ) +
                        FILENAME_PREFIX.length() );
                // Cuts the header at the end of its line, then keeps the text after the last
                // backslash up to the closing quote, so filename="C:\data\rules.csv" yields
                // "rules.csv".
                currentPart = currentPart.substring ( 0, currentPart.indexOf(delimiter) );
                
                // strip off the path
                String fileName = currentPart.substring ( currentPart.lastIndexOf (BACKSLASH)+1,
                        currentPart.indexOf (QUOTE ) );

                // retrieve the content within this part
                int mimeIndex = parts[i].indexOf( CONTENT_TYPE_PREFIX );
                // The data starts after the line ending the Content-Type header and the blank line
                // that follows it; this needs a Content-Type header in the file part.
                int mimeHeaderStart = parts[i].indexOf ( delimiter, mimeIndex )+ delimiter.length();
                int mimeContentStart = parts[i].indexOf ( delimiter, mimeHeaderStart ) + delimiter.length();
                currentPart = parts[i].substring ( mimeContentStart );
                // Drops everything from the last CRLF on, which removes the line break that
                // precedes the next boundary.
                currentPart = currentPart.substring( 0,
                        currentPart.lastIndexOf (delimiter) );

                // now store the data in a hash
                files.put ( fileName, currentPart);

                // Only the extension picks the role; with several .csv or .properties uploads, the
                // last one in body order wins, and files with other extensions are kept in the map
                // but never named.
                if ( fileName.endsWith(".csv") ) {
                    CSVfileName = fileName;
                }
                else if ( fileName.endsWith(".properties") ) {
                    propsfileName = fileName;
                }
            }
            else if ( currentPart.indexOf(NAME_PREFIX) > -1 ) {
                // this is a form variable
                // extract the key name (skipping the opening quote)
                currentPart = currentPart.substring ( currentPart.indexOf( NAME_PREFIX ) +
                        NAME_PREFIX.length() + 1 );
                
                // After skipping name=" the text reads like viewId"\r\n..., so cutting one
                // character before the CRLF drops the closing quote and gives "viewId".
                String key = currentPart.substring ( 0, currentPart.indexOf ( delimiter )-1);
                
                // retrieve the data within this part
                int contHeaderIndex = parts[i].indexOf( CONTENT_DISPOSITION_PREFIX );
                // The value starts after the Content-Disposition line and the blank line after it,
                // and ends at the next CRLF, so only the first line of a multi-line field is kept.
                int contentHeaderStart = parts[i].indexOf( delimiter, contHeaderIndex ) + delimiter.length();
                int contentStart =parts[i].indexOf( delimiter, contentHeaderStart ) + delimiter.length();
                int contentEnd = parts[i].indexOf(delimiter, contentStart );
                
                String val =parts[i].substring ( contentStart, contentEnd );
                
                // now store the variable in a hash
                formVars.put ( key, val  );
            }
        }
        
        // Get the rmaSession properties
        NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
        // get the view
        NdRmaView view = rmaSession.getView(
                (String)
                formVars.get ( "viewId" ) );
        // The task is kept in the view's custom properties so that runImport on a pool thread can
        // find it again, and so that it stays reachable from the view after this request returns.
        Hashtable viewProperties = view.getViewProperties().
                getCustomProperties();
        
        String id = "ImportTask";
        
        ImportTask task = new ImportTask ( rmaSession, files, formVars,
                CSVfileName, propsfileName, getContext() );
        // Must happen before execute, because runImport fetches the task from this property and
        // calls setStatus on it straight away.
        viewProperties.put ( id, task );
        
        try {
            _getExecutor().execute ( task );
        }
        catch ( IllegalStateException e ) {
            // A rejected submission marks the task as failed with the exception's message, so
            // anything reading the task sees the error instead of a status that stays at 0.
            log ( e.getMessage(), e );
            task.setStatus( -1 );
            task.setErrorMessage ( e.getMessage() );
        }
        catch ( InterruptedException e ) {
            // the thread was interrupted, let's just log a message
            log ( e.getMessage(), e );
        }
    } // end handleRequest

    /**
     * Imports the uploaded CSV data into the decision table of the view
     * named by the form variables and records the outcome on the view's
     * import task.
     */
    private static void runImport ( NdRmaSession rmaSession, Hashtable files,
                            Hashtable formVars, String CSVfileName, String propsFileName,
                            NdHttpServletContext context )        
    throws NdHttpServerComponentException 
    {
        // Repeats the view lookup from handleRequest using the viewId form variable, so both work
        // on the same view and the same task entry.
        NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
        // get the view
        NdRmaView view = rmaSession.getView(
                (String)
                formVars.get ( "viewId" ) );
        Hashtable viewProperties = view.getViewProperties().
                getCustomProperties();
        
        ImportTask importTask = (ImportTask) viewProperties.get("ImportTask");
        
        // Resets the status to running; run only turns it into 1 afterwards if nothing set it to
        // -1.
        importTask.setStatus(0);

        
        NdRmaEntry entry = view.getViewEntry();
        NdRmaEditableFile editableFile = null;
        NdRmaProject project = entry.getProject();
        String appletId = (String) formVars.get("appletId");

        // dig up some of the variables we'll be using a lot
        FilteredTableModel wrapper = null;
        NdDecTableRmaServerModel decTableModel = null;
        String projectName = null;
        String projectURL = sessionProperties.getProjectLocationAsString();
        
        // get the table model wrapper and its server model
        try {
            projectName = project.getDisplayName();
            // A failure while getting the model marks the task failed, logs, and rethrows wrapped,
            // so run also records the failure from the thrown exception.
            wrapper = MetaphorDecTableHelper.getTableModelForView(view, appletId);
            decTableModel = wrapper.getServerModel();
            // The table model is flagged as modified for this view before any row is imported.
            decTableModel.setModified( view );
        }
        catch ( NdRMAException e ) {
            importTask.setStatus( -1 );
            importTask.setErrorMessage ( e.getMessage());
            context.log(e.getMessage(), e );
            throw new NdHttpServerComponentException ( e );
        }
        catch(NdRmaServerException decExc)
        {
            importTask.setStatus( -1 );
            importTask.setErrorMessage ( decExc.getMessage());
            context.log(decExc.getMessage(), decExc );
            throw new NdHttpServerComponentException ( decExc );
        }        

        

        // fill up the NdDecTableExIm arguments that we can
        String targetURL = entry.getLocation().toString();
        
        NdDecTableExImUserInfo userInfo
            = new NdDecTableExImUserInfo( sessionProperties.getUserNameConnectionArgPropertyName(),
                new Date(),
                "");
       
        NdDecTableExImConnectionInfo connectionInfo =
            new NdDecTableExImConnectionInfo(projectURL, targetURL,
                    null, projectName, null);
        
        NdDecTableExImFormatInfo m_formatInfo = new NdDecTableExImFormatInfo();
        m_formatInfo.setExImFormatAttributes();
        
        String val = (String) formVars.get("imp_datafile_format");
        // Any imp_datafile_format other than exactly "DEFAULT" selects SPLIT_CELL_FORMAT. A
        // missing form variable makes equals throw here, and run then records that as a failure.
        if ( val.equals("DEFAULT") ) {
            m_formatInfo.setExImFormatType("DEFAULT_FORMAT");
        }
        else {
            m_formatInfo.setExImFormatType("SPLIT_CELL_FORMAT");
        }
        
        val = (String) formVars.get("imp_additional_options");
        // "REPLACE" turns append-only off; any other value appends the imported rows.
        if ( val.equals("REPLACE") )
            m_formatInfo.setAppendOnly(false);
        else
            m_formatInfo.setAppendOnly(true);
        
        // The handler is built with threshold 2, so only error-priority messages from the CSV
        // target reach the task and mark it failed.
        NdDecTableExImCSVTarget csvTarget = null;
        StatusMessageHandler messageHandler = null;
        // only error messages are passed on to the task
        messageHandler = new StatusMessageHandler( 2,
                importTask);
       
        csvTarget = new NdDecTableExImCSVTarget(connectionInfo, userInfo,
                    m_formatInfo, decTableModel, null, messageHandler);
       

        String val1 = (String) files.get(CSVfileName);
        
        // The CSV text parsed below is the upload with its HTML markup removed.
        val1 = NdSecurityValidatorFactory.getValidator().getCleanInputHTML(val1);
        
        String[][] tableData = (String[][]) null;
        // Parses the cleaned CSV text into rows and cells before any table is touched, so parsing
        // happens outside the editing block below.
        tableData = csvTarget.getTableDataFromFile( val1 );
        
        csvTarget.importSanityCheck( tableData, true );
        // Starts as true so that if getting the editable file fails, the finally block never
        // reloads a file whose earlier state is unknown.
        boolean editableFileModifiedPriorToEdit = true;
        boolean failed = false;
        // When the sanity check fails nothing is imported and the status is left as it is here;
        // run then sets it to 1 unless the message handler already set -1.
        if ( csvTarget.getSanityCheckResult() ) {
            try {
		    	// get the entry as an editable file
				editableFile = NdRmaSessionSupport.getEntryAsEditableFile( entry );
				// remember whether the file was already modified before this import
				editableFileModifiedPriorToEdit = editableFile.isModified();
		
				// startEditing is paired with stopEditing in the finally block, so editing ends on
				// both success and failure.
				decTableModel.startEditing();
                m_formatInfo.getFormatter(decTableModel).importToDecTable(tableData);
                // clear the filters on the table model
                wrapper.clearFilters();
            }
            catch (  Exception e ) {
            	// Any import error marks the task failed, and failed tells the finally block to
            	// undo changes before the wrapped exception propagates.
            	importTask.setStatus( -1 );
            	importTask.setErrorMessage ( e.getMessage());
            	context.log(e.getMessage(), e );
            	failed = true;
            	throw new NdHttpServerComponentException ( e );
            }
            finally {
            	decTableModel.stopEditing();

                // On failure the file content is reloaded and the view refreshed only if the file
                // was clean before and is dirty now, so unsaved edits made before this import are
                // not thrown away; a reload error is only logged.
                if ( failed ) {
                	// reload only when the file was modified by this import
                	if ( !editableFileModifiedPriorToEdit && 
                			(editableFile != null) && 
                			editableFile.isModified() ) {
                		try {
                			editableFile.reloadContent();
                			view.refresh();
                		}
                		catch ( NdRMAException e ) {
                			context.log (e.getMessage(), e);
                		}
                	}
                }
             }
            // Reached only when the import did not throw, since the catch block always rethrows.
            importTask.setStatus( 1 );
        }


        
    }

    /**
     * much like a regular string split
     */
    private String[] splitParts ( String rawInput,
                                  String delimiter )
    {
        // Splits on every occurrence of delimiter but resumes one character past the start of each
        // match, so each piece after the first begins with the rest of the delimiter. For
        // "a--XYZb" split on "--XYZ" the result is "a" and "-XYZb".
        Vector result = new Vector();

        int where = rawInput.indexOf ( delimiter );

        while ( where > -1 )
        {
            result.addElement ( rawInput.substring ( 0, where ) );
            rawInput = rawInput.substring ( where + 1 );
            where = rawInput.indexOf ( delimiter );
        }

        // The text after the last match is always added, so input without the delimiter returns a
        // single element holding the whole input.
        result.addElement ( rawInput );

        String[] results = new String[result.size()];
        result.copyInto ( results );

        return (String[]) results;
    }

    /**
     * Carries the parsed upload to a pool thread and holds the status and error message that
     * runImport and StatusMessageHandler update while the import runs.
     */
    public static class ImportTask implements Runnable {

 
        ImportTask(  NdRmaSession rmaSession, Hashtable files,
                Hashtable formVars, String CSVfileName, String propsfileName,
                NdHttpServletContext context ) {
            this.rmaSession = rmaSession;
            this.files = files;
            this.formVars = formVars;
            this.CSVfileName = CSVfileName;
            this.propsfileName=propsfileName;
            this.context = context;
            status = 0;
        }
        
        public void run () {

            try {
                // The user's locale is set on the worker thread first, so locale-dependent text
                // produced during the import follows the session rather than the pool thread.
                NdThreadLocalLocale.setLocale ( rmaSession.getSessionProperties().getUserLocale() );
                runImport ( rmaSession, files, formVars, CSVfileName, propsfileName, context );
                // Keeps a -1 set during the import by the message handler; any other value becomes
                // 1.
                if ( this.status != -1 )
                	this.status = 1;
            }
            catch ( Throwable ex ) {
                // Catches any Throwable, including runtime errors from a missing form variable, so
                // every failure ends in status -1 with its message.
                context.log ( ex.getMessage(), ex );
                this.status = -1;
                this.errorMessage = ex.getMessage();
            }
            
        }// end run
        

        public int getStatus () {
            return status;
        }

        public void setStatus (int status) {
            this.status = status;
        }
        
        public String getErrorMessage (){
            return errorMessage; 
        }

        public void setErrorMessage (String m)  {
            errorMessage=m; 
        }

        // 0 = in progress, 1 = complete, -1 = failed
        private int status;

        private String errorMessage;
        
        private final NdRmaSession rmaSession;
        
        private final Hashtable files;
        
        private final Hashtable formVars;
        
        private final String CSVfileName;
        
        private final String propsfileName;

        private final NdHttpServletContext context;



    } // end ImportTask
    
    /**
     * Adapts importer status messages to an ImportTask: messages at or above the threshold
     * priority replace the task's error message and mark it failed, and lower ones are dropped.
     */
    static class StatusMessageHandler 
        implements NdDecTableExImStatusHandler
    {
        
        public StatusMessageHandler( int thresholdPriority, ImportTask task )
        {
            threshold = thresholdPriority;
            this.task = task;
        }
        
        /**
         * Stores the message with a localized prefix chosen by priority: 1 gets WarningLabel and 2
         * gets ErrorLabel, and any other priority is kept as given.
         */
        public void setMessage( String message, int messagePriority )
        {
            this.messagePriority = messagePriority;
            this.message = message;
            switch ( this.messagePriority ) {
                case 1: // warning
                    this.message = NdStrings.lookup("WarningLabel") + this.message;
                    break;
                case 2: // error
                    this.message = NdStrings.lookup("ErrorLabel") + this.message;
                    break;
                default: // do nothing for simple messages
            }
        }
        
        public void showMessage() 
        {
            // With threshold 2, a priority-2 message becomes the looked-up "ImportStatus" text
            // followed by the message and sets the task to -1, while priority 1 or 0 does nothing.
            if ( messagePriority >= threshold )
            {
                String cat = NdStrings.lookup ( category + "Status" );
                String rangeDescription = message;
                String statusMessage = cat + rangeDescription;
                task.setErrorMessage(statusMessage);
                task.setStatus(-1);
            }
        }
        
        public void showMessage ( String message, int messagePriority )
        {
            this.messagePriority = messagePriority;
            // Unlike setMessage, this path adds no warning or error prefix before showing.
            this.message= message;
            this.showMessage();
        }
        
        public boolean showQuestion ( String message, int messagePriority )
        {
            this.showMessage ( message, messagePriority );
            
            // no user action to speak of, so a "yes" response holds
            return true;
        }
        
        public String getCategory ()
        {
            return category;
        }
        
        public void setCategory ( String category )
        {
            this.category = category;
        }
        
        public int getThreshold ()
        {
            return threshold;
        }
        
        private int threshold;
        
        /**
         * Used as the key prefix for the status label, so the default looks up "ImportStatus".
         */
        private String category = "Import";
        
        private String message;
 
        private int messagePriority;
     
        private ImportTask task = null;
    }
    
}
