package com.quarilix.rmaserver.handlers.editor;

import static com.quarilix.rmaserver.handlers.editor.NdCalendarConstants.*;

import com.quarilix.objects.java.NdDate;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles calendar requests that convert between display dates and year, month and day values.
 */
public class NdCalendarHandler extends NdAbstractActionHandler {

	/**
	 * RMA session for this action request
	 */
	NdRmaSession rmaSession = null;

	/**
	 * action request
	 */
	NdAction action = null;

	/**
	 * view id for this action request (if required)
	 */
	String viewId = null;

	/**
	 * node path for this action request (if required). This is the path to the date field.
	 */
	String nodePath = null;

	/**
	 * section name for this action request (if any). This is the section containing the date node.
	 */
	String sectionName = null;

	/**
	 * year component if specified for this action request
	 */
	String year = null;

	/**
	 * month component if specified for this action request
	 */
	String month = null;

	/**
	 * day component if specified for this action request
	 */
	String day = null;

	/**
	 * display date component if specified for this action request
	 */
	String displayDate = null;

	/**
	 * Document containing result of the action request
	 */
	Document result = null;

	public NdCalendarHandler() {
		super();
	}

	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException {

		// Get the NdRmaSession
		rmaSession = getRmaSession(request);

		// Get the action
		action = request.getAction();

		// make sure the user is logged in
		if (!isSessionValid(request, rmaSession)) {
			return action.getDocumentForResponse();
		}

		// get the conversion type requested
		String dateConversionParam = action.getRequestParameter(DATE_CONVERSION_PARAM);
		// The flag is required and must parse as an integer. A blank or non-numeric value gives an
		// NdRmaServerException.
		requireParameter(dateConversionParam, DATE_CONVERSION_PARAM);
		int dateConversion = -1;
		try {
			dateConversion = Integer.parseInt(dateConversionParam);
		} catch (final NumberFormatException e) {
			throw new NdRmaServerException(NdStrings.getString("InvalidCalendarParameter"));
		}

		// get the view id and node path if these are relevant to this calendar
		// request.
		if (dateConversion != FORMAT_DISPLAY_DATE) {
			// Both conversions that look up the date node need the view id. FORMAT_DISPLAY_DATE
			// uses only the repository calendar and needs no view.
			viewId = action.getRequestParameter(VIEW_ID_PARAM);
			requireParameter(viewId, VIEW_ID_PARAM);
			// these do not always have to be here.
			nodePath = action.getRequestParameter(NODE_PATH_PARAM);
			sectionName = action.getRequestParameter(SECTION_NAME_PARAM);

		}

		// perform the conversion that has been requested of this
		// handler.
		try {
			switch (dateConversion) {
				case DISPLAY_DATE_TO_YEAR_MONTH_DAY:
					displayDate = action.getRequestParameter(DISPLAY_DATE_PARAM);
					requireParameter(displayDate, DISPLAY_DATE_PARAM);
					// build the response document in the member variable result
					result = buildYearMonthDayFromDisplayDate();
					break;
				case YEAR_MONTH_DAY_TO_DISPLAY_DATE:
					year = action.getRequestParameter(YEAR_PARAM);
					requireParameter(year, YEAR_PARAM);
					month = action.getRequestParameter(MONTH_PARAM);
					requireParameter(month, MONTH_PARAM);
					day = action.getRequestParameter(DAY_PARAM);
					requireParameter(day, DAY_PARAM);
					result = buildDisplayDateFromYearMonthDay();
					break;
				case FORMAT_DISPLAY_DATE:
					// format the year, month and day with the repository display calendar
					year = action.getRequestParameter(YEAR_PARAM);
					requireParameter(year, YEAR_PARAM);
					month = action.getRequestParameter(MONTH_PARAM);
					requireParameter(month, MONTH_PARAM);
					day = action.getRequestParameter(DAY_PARAM);
					requireParameter(day, DAY_PARAM);
					result = buildFromYearMonthDay();
					break;
			}

		} catch (final NdRMAException e) {
			// An NdRMAException from conversion or node lookup is returned as a response exception
			// without a success status. An NdRmaServerException propagates to the caller instead.
			NdRmaServerException sex = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[]{sex});
			return action.getDocumentForResponse();
		}

		action.setResponseData(result.getDocumentElement());
		action.setResponseStatus("success");
		return action.getDocumentForResponse();

	}

	private Document buildFromYearMonthDay() throws NdRMAException, NdRmaServerException {
		int intYear;
		int intMonth;
		int intDay;
		// The request month "11" becomes 12 here. A non-numeric value throws an unchecked
		// NdWrappedRuntimeException rather than NdRmaServerException, so it is not caught in
		// execute.
		try {
			intYear = Integer.parseInt(year);
			// the month parameter is zero-based; the calendar expects one-based months
			intMonth = Integer.parseInt(month) + 1;
			intDay = Integer.parseInt(day);
		} catch (NumberFormatException ndr) {
			throw new NdWrappedRuntimeException(ndr);
		}
		// The date is formatted with the repository display calendar and the current thread's
		// locale, so the same values can render differently per request.
		return buildDisplayDateElement(NdLcmUtils.formatDateInstance(rmaSession.getRepository().getDisplayCalendar()
				.date(intYear, intMonth, intDay).getJavaDate(), NdThreadLocalLocale.getLocale()));

	}

	private Document buildDisplayDateFromYearMonthDay() throws NdRMAException, NdRmaServerException {
		int intYear;
		int intMonth;
		int intDay;
		try {
			intYear = Integer.parseInt(year);
			// the month parameter is zero-based; the conversion expects one-based months
			intMonth = Integer.parseInt(month) + 1;
			intDay = Integer.parseInt(day);
		} catch (NumberFormatException ndr) {
			throw new NdWrappedRuntimeException(ndr);
		}
		// lookupNode may return null when no section or node path was sent, and that null is
		// passed on to the conversion.
		return buildDisplayDateElement(NdRmaSessionSupport.convertYearMonthDayToDisplayDate(rmaSession, lookupNode(), intYear, intMonth, intDay));

	}

	private Document buildYearMonthDayFromDisplayDate() throws NdRMAException, NdRmaServerException {
		return buildYearMonthDayElement(NdRmaSessionSupport.convertDisplayDateToYearMonthDay(rmaSession, lookupNode(), displayDate));
	}

	
	/**
	 * Returns a node only when both the section name and the node path are non-empty; otherwise it
	 * returns null. A node that is not found raises NdRMAException. A node of the wrong type
	 * raises NdRmaServerException.
	 */
	private NdAbstractInstanceNode lookupNode() throws NdRMAException,
	NdRmaServerException {
		// get the view and lookup the instance node
		NdRmaInstance viewInst = NdRmaSessionSupport.getEntryAsInstance(rmaSession.getView(viewId).getViewEntry());

		if ((sectionName != null) && (!sectionName.equals("")) 
				&& (nodePath != null) && (!nodePath.equals(""))) {
			NdInstanceElementNode datedValue = viewInst.lookupInstanceElementNode(sectionName, nodePath, false);
			if (datedValue == null) {
				throwEntryNotFound(nodePath);
			}
			if (! (datedValue instanceof NdAbstractInstanceNode)) {
				throw new NdRmaServerException(NdStrings.getString("InvalidNodeType"));
			}
			return (NdAbstractInstanceNode)datedValue;
		}
		return null;
	}
	/**
	 * The display date becomes the text value of a single dateElement root.
	 */
	private Document buildDisplayDateElement(String displayDate) {
		Document result = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dateElem = result.createElement(DATE_ELEM);
		result.appendChild(dateElem);
		NdXPathUtils.setNodeValue(dateElem, displayDate);
		return result;

	}

	/**
	 * A whitespace-only value counts as missing, and the error names the missing parameter.
	 */
	private void requireParameter(String p, String wanted) throws NdRmaServerException {
		if (p == null || p.trim().length() == 0) {
			throw new NdRmaServerException(NdStrings.formatWithOne("MissingRequestParameter", wanted));
		}
	}

	/**
	 * The attributes hold the NdDate values as decimal strings with no adjustment.
	 */
	private static Document buildYearMonthDayElement(NdDate dt) {
		Document result = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dateElem = result.createElement(DATE_ELEM);
		result.appendChild(dateElem);
		dateElem.setAttribute(YEAR_ATTR, Integer.toString(dt.getYear()));
		dateElem.setAttribute(MONTH_ATTR, Integer.toString(dt.getMonth()));
		dateElem.setAttribute(DAY_ATTR, Integer.toString(dt.getMonthDay()));
		return result;
	}

	/**
	 * Thrown as NdRMAException so that execute reports it in the response rather than letting it
	 * propagate.
	 */
	private void throwEntryNotFound(String nodePath2) throws NdRMAException {
		throw new NdRMAException(NdStrings.formatWithOne("EntryNotFoundOrFiltered", nodePath2));
		
	}

}
