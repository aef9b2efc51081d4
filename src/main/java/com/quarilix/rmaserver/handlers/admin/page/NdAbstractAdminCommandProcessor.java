/*
 * Base class for the admin page command processors. Subclasses implement execute and use these
 * helpers to do several jobs: fetch the RMA session stored as a request attribute, read request
 * parameters, turn beans or lists into JSON text, read the integer command code, and check a named
 * permission before doing work. checkAccess goes through getRmaSession, so the session attribute
 * must be present on the request.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.admin.NdAdminHelper;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.ThreadTimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public abstract class NdAbstractAdminCommandProcessor {

    protected NdRmaSession getRmaSession(NdActionRequest paramNdActionRequest) {
        NdRmaSession localNdRmaSession = (NdRmaSession) paramNdActionRequest.getAttribute("com.quarilix.rma.rmaSession");

        return localNdRmaSession;
    }

    protected String getParameter(String paramString, NdAction paramNdAction) throws NdRmaServerException {
        String value = paramNdAction.getRequestParameter(paramString);
        return value;
    }

    /**
     * org.json builds the object from the bean's public getters, so the JSON keys follow those
     * getter names.
     */
    protected String getJsonString(Object paramObject) {
        JSONObject localJSONObject = new JSONObject(paramObject);
        return localJSONObject.toString();
    }

    /**
     * This overload is chosen over the Object one whenever the argument's static type is List, and
     * it yields a JSON array with one element per list entry.
     */
    protected String getJsonString(List paramList) {
        JSONArray localJSONArray = new JSONArray(paramList);
        return localJSONArray.toString();
    }

    /**
     * Shifts the instant by the thread zone's offset: the date is printed as wall-clock time in
     * the thread's zone, and that text is parsed back as GMT. For example, 12:00 GMT with a thread
     * zone of GMT+2 prints as 14:00 and comes back as 14:00 GMT. That shifted date is then
     * formatted for display in the thread's locale.
     */
    protected String convertGMTDateToOtherTimeZone(Date paramDate) {
        String pattern = "yyyy-MMM-dd HH:mm:ss";
        Date localDate = null;
        SimpleDateFormat gmtFormat = new SimpleDateFormat(pattern);
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat threadZoneFormat = new SimpleDateFormat(pattern);
        threadZoneFormat.setTimeZone(ThreadTimeZone.getTimeZone());

        try {
            localDate = gmtFormat.parse(NdCalendar.safeFormat(threadZoneFormat, paramDate));
        } catch (ParseException localParseException) {
            // the date stays null when it cannot be parsed
        }

        SimpleDateFormat displayFormat = NdCalendar.safeNewDefaultDateFormat(3, 2, NdThreadLocalLocale.getLocale());
        String formatted = NdCalendar.safeFormat(displayFormat, localDate);

        return formatted;
    }

    protected int getCommandCodeFromRequest(NdActionRequest paramNdActionRequest) throws NdRmaServerException {
        NdAction localNdAction = paramNdActionRequest.getAction();
        String commandCode = localNdAction.getRequestParameter("CommandCodeParam");
        // A missing or blank code is reported as a server exception, but a non-numeric code such
        // as "abc" instead makes Integer.parseInt throw NumberFormatException.
        if ((commandCode == null) || (commandCode.trim().length() == 0)) {
            throw new NdRmaServerException(NdStrings.formatMessage("MissingRequestParameter", "CommandCodeParam"));
        }
        return Integer.parseInt(commandCode);
    }

    public abstract Document execute(NdActionRequest paramNdActionRequest)
            throws NdRmaServerException;

    protected void checkAccess(NdActionRequest paramNdActionRequest, String paramString)
            throws NdRmaServerException {
        NdRmaSession localNdRmaSession = getRmaSession(paramNdActionRequest);
        // The permission lookup runs only when the session has authorization enabled; otherwise
        // every caller passes. The user object comes from the "userObject" session property.
        if ((localNdRmaSession.getSessionProperties().isAuthorizationEnabled()) && (!NdAdminHelper.canAccess((NdIRmaUser) localNdRmaSession.getSessionProperties().getSessionProperty("userObject"), paramString))) {
            throw new NdRmaServerException(NdStrings.formatMessage("AccessDeniedFor", paramString));
        }
    }
}
