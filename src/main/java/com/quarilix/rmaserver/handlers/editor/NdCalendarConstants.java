package com.quarilix.rmaserver.handlers.editor;

/**
 * Parameter names, response names and conversion flags shared by NdCalendarHandler and its
 * callers. A flag is sent as the decimal text of DATE_CONVERSION_PARAM, so "2" means
 * FORMAT_DISPLAY_DATE. Month parameters are zero-based on the request side. Every flag except
 * FORMAT_DISPLAY_DATE also requires VIEW_ID_PARAM.
 */
public class NdCalendarConstants {

	/**
	 * Flag to convert a display date to its year, month and day values
	 */
	public static final short DISPLAY_DATE_TO_YEAR_MONTH_DAY = 0;

	/**
	 * Flag to convert year, month and day values to a display date
	 */
	public static final short YEAR_MONTH_DAY_TO_DISPLAY_DATE = 1;

	/**
	 * Flag to format year, month and day values as a display date using the repository's display
	 * calendar.
	 */
	public static final short FORMAT_DISPLAY_DATE = 2;

	/**
	 * Parameter name used to pass and retrieve the date conversion flag
	 */
	public static final String DATE_CONVERSION_PARAM = "dateConversionParam";

	/**
	 * parameter name used to hold the view id
	 */
	public static final String VIEW_ID_PARAM = "viewIdParam";

	/**
	 * parameter name used to hold the node path of the date node
	 */
	public static final String NODE_PATH_PARAM = "nodePathParam";

	/**
	 * parameter name used to hold the section name of the date node
	 */
	public static final String SECTION_NAME_PARAM = "sectionNameParam";

	/**
	 * Element in the response document that holds the date.
	 */
	public static final String DATE_ELEM = "dateElement";

	/**
	 * attribute for the date element part of the returned document that holds the year component.
	 */
	public static final String YEAR_ATTR = "yearAttr";

	/**
	 * attribute for the date element part of the returned document that holds the month component.
	 */
	public static final String MONTH_ATTR = "monthAttr";

	/**
	 * attribute for the date element part of the returned document that holds the day component.
	 */
	public static final String DAY_ATTR = "dayAttr";

	/**
	 * parameter holding the display date
	 */
	public static final String DISPLAY_DATE_PARAM = "displayDateParam";

	/**
	 * parameter holding the year component
	 */
	public static final String YEAR_PARAM = "yearParam";

	/**
	 * parameter holding the month component
	 */
	public static final String MONTH_PARAM = "monthParam";

	/**
	 * parameter holding the day component
	 */
	public static final String DAY_PARAM = "dayParam";

}
