/*
 * Holds the names used for a nested XML test report, a date-time pattern, and the keys of the
 * BRUnit initialization parameters. Report elements nest as testsuites, testsuite, testcase, then
 * test, and a test holds error or failure children.
 */
package com.quarilix.rmaserver.handlers.brUnit;

/**
 * Easy access to XML constants and properties file keys for BRUnit
 */
public class NdBrUnitConstants
{    
    /**
     * These are element names; their nesting follows the trailing comments. Error and failure sit
     * side by side under a test.
     */
    public static String        XML_ENTRY_TESTSUITES            = "testsuites";         // <testsuites>
    public static String        XML_ENTRY_TESTSUITE             = "testsuite";          // |--> <testsuite>
    public static String        XML_ENTRY_TESTCASE              = "testcase";           // |---|--> <testcase>
    public static String        XML_ENTRY_TEST                  = "test";               // |---|---|--> <test>
    public static String        XML_ENTRY_ERROR                 = "error";              // |---|---|---|--> <error>
    public static String        XML_ENTRY_FAILURE               = "failure";            // |---|---|---|--> <failure>
    /**
     * These are attribute names for the elements above. XML matches them case-sensitively, so they
     * must match the reader's spelling exactly.
     */
    public static String        XML_ATTR_NAME                   = "name";
    public static String        XML_ATTR_TIME                   = "time";
    public static String        XML_ATTR_ERRORS                 = "errors";
    public static String        XML_ATTR_FAILURES               = "failures";
    public static String        XML_ATTR_TESTS                  = "tests";
    public static String        XML_ATTR_TYPE                   = "type";
    public static String        XML_ATTR_MESSAGE                = "message";
    public static String        XML_ATTR_ID                     = "id";
    public static String        XML_ATTR_CID                    = "cid";
    public static String        XML_ATTR_SID                    = "sid";
    public static String        XML_ATTR_REFID                  = "refid";
    public static String        XML_ATTR_TIMESTAMP              = "timestamp";
    public static String        XML_ATTR_HOSTNAME               = "hostname";
    public static String        XML_ATTR_PATH                   = "path";
    /**
     * This is SimpleDateFormat syntax: four-digit year, month, day, a quoted literal T, then
     * 24-hour hours, minutes and seconds. It has no milliseconds or zone offset.
     */
    public static final String  ISO8601_DATETIME_PATTERN        = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * These are keys of initialization parameters, not XML names.
     */
    public static String        INIT_PARAM_COMPILED_MODE        = "CompiledModeDisabled";   // If true, compiled mode is not used
    public static String        INIT_PARAM_TIMEOUT              = "Timeout";                // Test session timeout
    public static String        INIT_PARAM_NUM_SESSIONS         = "NumTestSessions";        // Maximum number of test sessions
}
