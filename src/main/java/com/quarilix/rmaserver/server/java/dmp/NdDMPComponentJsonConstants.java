/*
 * Holds fixed paths and UI descriptor text for a DMP component. The two File constants are built
 * once at class load from the component home path plus a DMP-INF subpath. The UX_DESC strings are
 * JSON object texts with empty contributions and blank fields, for other code to parse and fill
 * in.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.File;

/**
 * Class having component.json related constants.
 */
public class NdDMPComponentJsonConstants {
    
    private NdDMPComponentJsonConstants() {
        //Not to be instantiated
    }

    /**
     * Each subpath begins with a slash because it is appended to the home path with no separator;
     * for a home of /opt/comp this gives /opt/comp/DMP-INF/component.json.
     */
    public static final String COMPONENT_JSON_SUBPATH = "/DMP-INF/component.json";
    public static final File COMPONENT_JSON_FILE = new File(NdDMPUtil.getComponentHomePath() + COMPONENT_JSON_SUBPATH);
    public static final String DECISION_STATUS_SUBPATH = "/DMP-INF/decision-status.json";
    public static final File DECISION_STATUS_FILE = new File(NdDMPUtil.getComponentHomePath() + DECISION_STATUS_SUBPATH);
    /**
     * Each dimensions array holds two numeric values kept as strings, named for the configure,
     * settings and delete actions.
     */
    public static final String [] CONFIGURE_PROJECT_DIMENSIONS = { "690", "620" };
    public static final String [] PROJECT_SETTINGS_DIMENSIONS = { "750", "500" };
    public static final String [] DELETE_PROJECT_DIMENSIONS = { "585", "255" };
    public static final String OPEN_PROJECT = "Open Project";
    public static final String OPEN_PROJECT_SETTINGS = "Project Settings";
    public static final String DELETE_PROJECT = "Delete Project";
    public static final String OPEN_PROJECT_CONFIGURE = "Configure Project";

    /**
     * The descriptors below share kind ui, type html and env design, and differ in id, name and
     * description; each name matches one of the action name constants above.
     */
    public static final String UX_DESC_OPEN_PROJECT_CONFIGURATION_ELEMENT = " {" +
            "    \"id\" : \"Configureproject\"," +
            "    \"kind\" : \"ui\"," +
            "    \"type\" : \"html\"," +
            "    \"name\" : \"Configure Project\"," +
            "    \"contributions\" :[    ]," +
            "    \"description\" : \"Configures the object model and rules content for the projects.\"," +
            "    \"env\" : [ \"design\" ] }";

    public static final String UX_DESC_OPEN_PROJECT_ELEMENT = "    {"+
             "      \"id\": \"Openproject\","+
             "      \"kind\": \"ui\","+
             "      \"type\": \"html\","+
             "      \"name\": \"Open Project\","+
             "      \"description\": \"\","+
			 "\t   \"contributions\" :[    \t],"+
             "      \"env\": ["+
             "        \"design\""+
             "      ]"+
             "    }";

    public static final String UX_DESC_OPEN_PROJECT_SETTINGS_ELEMENT = " {" +
            "    \"id\" : \"Openprojectsettings\"," +
            "    \"kind\" : \"ui\"," +
            "    \"type\" : \"html\"," +
            "    \"name\" : \"Project Settings\"," +
            "    \"description\" : \"\"," +
			"\t \"contributions\" :[    ]," +
            "    \"env\" : [ \"design\" ] }";

    public static final String UX_DESC_DELETE_PROJECT_ELEMENT = "    {"+
             "      \"id\": \"Deleteproject\","+
             "      \"kind\": \"ui\","+
             "      \"type\": \"html\","+
             "      \"name\": \"Delete Project\","+
             "      \"description\": \"\","+
			 "\t   \"contributions\" :[    \t],"+
             "      \"env\": [ \"design\" ]"+
             "    }";

    /**
     * Template for one entry of a contributions array, with id, name, url, width and height left
     * as empty strings. The keys closeAction, role, hasControls, rel and hideAuthoringLinks appear
     * both inside attributes and at the top level. hideAuthoringLinks is true inside attributes
     * but false at the top level.
     */
    public static final String UX_DESC_CONTRIBS_PROJECT_ELEMENT = "\t\t\t{"+
		"\t\t\t   \"attributes\" : {"+
    	"      \t\t\t\"disableDialogClose\" : false,"+
    	"     \t\t\t \"role\" : \"embed\","+
    	"      \t\t\t \"closeAction\" : \"cancelButtonClicked\","+
    	"      \t\t\t \"hasControls\" : false,"+
    	"     \t\t     \"rel\" : \"embed\","+
    	"     \t\t\t \"hideAuthoringLinks\" : true"+
    	"   \t\t },"+
    	"     \t\t \"id\": \"\","+
    	"    \t\t \"kind\": \"ui\","+
    	"     \t\t \"type\": \"html\","+
    	"      \t\t  \"name\": \"\","+
    	"      \t\t  \"url\": \"\","+
    	"      \t\t  \"displayTarget\": \"embed\","+
    	"      \t\t  \"width\" : \"\","+
    	"      \t\t  \"height\" : \"\","+
         "             \"closeAction\": \"cancelButtonClicked\","+
         "             \"role\": \"embed\","+
         "             \"hasControls\": false,"+
         "             \"rel\": \"embed\","+
         "             \"hideAuthoringLinks\": false"+
		"\t\t\t}";
}
