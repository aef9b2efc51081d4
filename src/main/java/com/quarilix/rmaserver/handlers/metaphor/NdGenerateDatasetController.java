/*
 * Handles GET and POST the same way: it builds a random sample dataset for a decision table in a
 * session view and returns it as a CSV attachment. generateDataset reads the viewId and appletId
 * parameters, resolves the view's table model, and rejects tables with no condition groups. It
 * then generates 100 records and serializes them through buildCsv, which escapes each field with
 * escapeCsvField. On a failure inside the try block it logs the exception and writes a short
 * message as an attachment instead of the CSV.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.metaphor.profiler.DataGenerationException;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileRecord;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerException;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProviderRegistry;
import com.quarilix.rmaserver.handlers.metaphor.profiler.TestDataGenerator;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.dectable.NdDecTableInfo;
import com.quarilix.util.data.NdDataSetValidationException;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;

/**
 * A servlet that generates dataset for a metaphor table.
 */
public class NdGenerateDatasetController extends NdDefaultHttpServerComponent
{
    /**
     * These constants are concatenated into the Content-Disposition header; the prefix opens the
     * filename quote and the CSV suffix closes it.
     */
    private static final String CSV_CONTENT_TYPE = "text/csv";

    private static final String CONTENT_DISPOSITION = "Content-Disposition";

    private static final String ATTACHMENT_FILENAME_PREFIX = "attachment; filename=\"";

    private static final String CSV_FILENAME_SUFFIX = ".csv\"";

    /**
     * Both verbs delegate to one handler, so the parameters may arrive in the query string or the
     * form body.
     */
    @Override
    public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
            throws NdHttpServerComponentException, IOException
    {
        generateDataset(request, response, session);
    }

    @Override
    public void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
            throws NdHttpServerComponentException, IOException
    {
        generateDataset(request, response, session);
    }

    /**
     * Both log overloads forward to the servlet context's log.
     */
    public void log(String msg)
    {
        this.getContext().log(msg);
    }

    public void log( String msg, Throwable throwable)
    {
        this.getContext().log(msg, throwable);
    }

    /**
     * The required parameters are read before the try block, so a missing viewId or appletId
     * throws to the caller instead of producing an error attachment.
     */
    private void generateDataset(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
            throws NdHttpServerComponentException
    {
        final NdHttpServletContext httpContext = this.getContext();
        final NdAjaxActionRequest actionRequest = new NdAjaxActionRequest(request, session, httpContext);
        final NdRmaSession rmaSession = (NdRmaSession) actionRequest.getAttribute("com.quarilix.rma.rmaSession");
        final String viewId = getRequiredParameter(request, "viewId");
        final String appletId = getRequiredParameter(request, "appletId");
        final NdRmaView rmaView = rmaSession.getView(viewId);

        try
        {
            final FilteredTableModel filteredTableModel = MetaphorDecTableHelper.getTableModelForView(rmaView, appletId);
            final NdDecTableInfo tableInfo = filteredTableModel.getServerModel().getTableInfo();
            // The column and row condition group counts are summed; with 0 + 0 a ProfilerException
            // is thrown, and its looked-up message reaches the client because that type is passed
            // through below.
            if(tableInfo.getColumnConditionGroupCount() + tableInfo.getRowConditionGroupCount() <= 0)
                throw new ProfilerException(NdStrings.lookup("NoConditionColumnRow"));
            final ProviderRegistry registry = new ProviderRegistry(MetaphorDecTableHelper.getProviderContext2(rmaSession));
            // Generate a sample of 100 records.
            final ProfileDataSet dataset = new TestDataGenerator(filteredTableModel, registry).generateRandomSample(100);

            response.setContentType(CSV_CONTENT_TYPE);
            // For a metaphor named Pricing the header becomes attachment;
            // filename="Pricing_Dataset.csv".
            response.setHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME_PREFIX + filteredTableModel.getMetaphorName() + "_Dataset" + CSV_FILENAME_SUFFIX);
            response.getOutputStream().write(buildCsv(dataset).getBytes());
        }
        catch(Exception e)
        {
            // The exception is logged with its stack trace before the client message is chosen, so
            // the generic case still keeps the details server-side.
            log(e.getMessage(), e);
            final String resultMessage;
            // Only these four exception types have their own message sent to the client; any other
            // exception is replaced by the generic looked-up string.
            if (e instanceof NdTemplateException || e instanceof NdDataSetValidationException || e instanceof DataGenerationException || e instanceof ProfilerException)
                resultMessage = e.getMessage();
            else
                resultMessage = NdStrings.lookup("CouldNotGenerateDataSet");

            try
            {
                response.setContentType(CSV_CONTENT_TYPE);
                response.setHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME_PREFIX + "ErrorFile_Dataset" + ".txt");
                response.getOutputStream().write(resultMessage.getBytes());
            }
            catch (IOException ioe)
            {
                // This runs only when writing the error body fails, and it rethrows the original
                // exception e, not the IOException.
                throwHttpServerException(e);
            }
        }
    }

    /**
     * Writes one header line and then one line per record, each ending in CRLF, including the last
     * line.
     */
    private static String buildCsv(ProfileDataSet dataSet) throws NdRegExSyntaxException
    {
        final StringBuffer buffer = new StringBuffer();

        final String[] headers = dataSet.getHeaderNames();
        for(int i = 0; i < headers.length; ++i)
        {
            buffer.append(escapeCsvField(headers[i]));
            // A comma follows every field except the last, so headers A, B, C give "A,B,C\r\n".
            if( i != headers.length - 1)
                buffer.append(",");
        }
        buffer.append("\r\n");

        final int recordsCount = dataSet.getRecordCount();
        for(int i = 0; i < recordsCount; ++i)
        {
            final ProfileRecord record = (ProfileRecord)dataSet.getRecord(i);
            // The loop bound is the header count, so every row has the same width as the header
            // line.
            final int fieldCount = headers.length;
            for(int j = 0; j < fieldCount; ++j)
            {
                // Each value is read by column index, so record fields are matched to headers by
                // position.
                buffer.append(escapeCsvField( record.getFieldValue(j) ));
                if( j != fieldCount - 1)
                    buffer.append(",");
            }
            buffer.append("\r\n");
        }
        return buffer.toString();
    }

    /**
     * Escape a field value for CSV (comma-separated value) format.
     *  <p>
     *  Escape all special characters like comma, quotes, carriage returns et c.
     * </p>
     *
     * @param aFieldValue The original field value.
     * @return the value escaped for CSV context.
     */
    private static String escapeCsvField(String aFieldValue) throws NdRegExSyntaxException
    {
        // A null value is returned as is and never quoted.
        if( aFieldValue == null)
            return null;

        // A field is quoted if it holds a comma, a double quote, a CR or an LF.
        final boolean useQuotes = aFieldValue.indexOf(',') >- 1 || aFieldValue.indexOf('"') > -1 || aFieldValue.indexOf('\n') > -1 || aFieldValue.indexOf('\r') > -1;
        String result = aFieldValue;

        if (useQuotes)
        {
            // Each double quote is doubled before the value is wrapped, so 5,"x" becomes
            // "5,""x""".
            final String escapedQuotes = MetaphorDecTableHelper.substituteRegex(result, "\"", "\"\"");
            result = "\"" + escapedQuotes + "\"";           // Wrap in quotes
        }

        return result;
    }

    /**
     * Only a missing parameter is rejected, with a message-less exception; an empty string is
     * returned unchanged.
     */
    private static String getRequiredParameter(NdHttpRequest request, String name)
            throws NdHttpServerComponentException
    {
        final String result = request.getParameter(name);
        if(result == null)
            throw new NdHttpServerComponentException();

        return result;
    }

}
