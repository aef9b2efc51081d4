/*
 * Builds, in its constructor, the string values needed to render an applet or .NET browser-control
 * tag for one metaphor node. These values include the node's size, the applet class, the archive
 * list, the servlet URL, the instance prefixes and the object attributes supplied by the session.
 * The node's metaphor type and the .NET support flag decide nearly every value. The flag is
 * evaluated once, when the class loads. Results are left in public fields for the caller to read,
 * and any field a branch does not touch keeps its empty-string or null default. Helper methods
 * turn development code bases and install directories into file URLs.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.DotNetEnvironmentSupport;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.introspector.NdMetaphorNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class generates the required parameters for applet tag rendering.
 */
public class AppletParameters implements NdXmlIntrospectionConstants {

  public String dotNetSupported = "";
        
  public String uidPath = "";

  public String width = "";

  public String height = "";
  
  public String appletClass = "";  
  
  public String objectClassId = "";

  public String objectCodebase = "";

  public String objectType = "";

  public String characterSet = "";

  public String servletUrl = "";

  /**
   * Splits the session's applet property names on commas. It is stateful, so its tokens can be
   * read only once, and it stays null when the metaphor type is unknown.
   */
  public StringTokenizer propertyTokenizer = null;

  public String appletUser = "";
  
  public String appletPassword = "";
  
  public String uidKey = "";
  
  public String promName = "";
  
  /**
   * Metaphor type of the node. Values 1 to 6 select a known editor, and any other value leaves
   * most fields at their defaults.
   */
  public int metaphorType;
  
  public String instancePrefix = "";
  
  public String readOnlyInstancePrefix = "";
  
  public String servletName = "";
  
  public String archive = "";
  
  public String developmentArchive = "";
  
  public String debugApplets = "";
  
  public String hideLocalizedOperators = ""; 
  
  public boolean flagSet = false;
  
  private static final String fileUrlPrefix = "file:///";
  /**
   * Computed once when the class is loaded and shared by every instance, so .NET mode cannot
   * change between constructions.
   */
  private static final boolean dotNetSupportEnabled = NdDotNETLib.isDotNETSupportEnabledForceInitialization();
  
  /**
   * Class constructor that fills in all required applet parameter details.
   * @param interiorId Unique identifier of this particular RMA introspection instance
   * @param parentElementNode The metaphor node the applet is presented for
   * @param interiorASPXOverwriteRequired
   * @param properties Session properties
   */
  public AppletParameters(String interiorId, 
                          NdMetaphorNode parentElementNode,
                          boolean interiorASPXOverwriteRequired,
                          NdRmaSessionProperties properties) 
  {
    // Delegates with allowBrowserControl set to true, so under .NET support the browser-control
    // class replaces the applet class.
    this(interiorId, parentElementNode, interiorASPXOverwriteRequired, true, properties);
  }

  /**
 * Class constructor that fills in applet parameter details according to allowBrowserControl.
 * @param interiorId
 * @param parentElementNode
 * @param interiorASPXOverwriteRequired
 * @param allowBrowserControl Use the .NET browser control applet class when .NET support is enabled
 * @param properties
 */
  public AppletParameters(String interiorId, 
          NdMetaphorNode parentElementNode,
          boolean interiorASPXOverwriteRequired,
          boolean allowBrowserControl,
          NdRmaSessionProperties properties) {
    String jarList= "";
    
    metaphorType = parentElementNode.getMetaphorType();
    dotNetSupported = dotNetSupportEnabled ? "true" : "false";
    
    uidPath = parentElementNode.getUidPath();
    // Joins the node path and the introspection id with a colon, e.g. path "a/b" and id "7" give
    // "a/b:7".
    uidKey = uidPath + ":" + interiorId;
    // Only an explicit "false" autoWidth uses the node's own width, and a missing or other value
    // gives "100%". Height works the other way round: only "true" autoHeight gives "100%".
    width = "false".equals(parentElementNode.getAttribute("autoWidth")) ?
            parentElementNode.getWidth() : "100%";
    height = "true".equals(parentElementNode.getAttribute("autoHeight")) ?
            "100%" : parentElementNode.getHeight();
    // Each known type sets the instance prefixes, servlet name and applet class. The jar list is
    // filled only without .NET. With .NET, the applet class is swapped for the browser control
    // only when allowBrowserControl is true.
    switch (metaphorType) {
      case 1 : // decision table
        instancePrefix = "com.quarilix.application.decTableInstance:";
        readOnlyInstancePrefix = "com.quarilix.application.decTableInstance.readOnly:";
        servletName = "DecTableServlet";
        appletClass = "com.quarilix.devtools.dectable.NdDecTableApplet";
        if (dotNetSupportEnabled == false) {
          jarList = "builderDecTableApplet.jar, VLJTable.jar";
        }
        else {
          // NativeNet
          if (allowBrowserControl) {
              appletClass = "com.quarilix.devtools.dectable.netonly.NdDecTableBrowserControl";
          }
        }        
        break;

      case 2 : // decision tree
        instancePrefix = "com.quarilix.application.decTreeInstance:";
        readOnlyInstancePrefix = "com.quarilix.application.decTreeInstance.readOnly:";
        appletClass = "com.quarilix.devtools.dectree.NdDecTreeApplet";
        if (dotNetSupportEnabled == false) {
            jarList = "innovatorDecTreeApplet.jar, builderDecTreeApplet.jar, PlanetTreeBrowser.jar, VLJTable.jar";
        }
        else {
            // NativeNet
            if (allowBrowserControl) {
                appletClass = "com.quarilix.devtools.dectree.netonly.NdDecTreeBrowserControl";               
            }

        }
        servletName = "DecTreeServlet"; 
        break;

      case 3 : // score model
        instancePrefix = "com.quarilix.application.ScoreModelInstance:";
        readOnlyInstancePrefix = "com.quarilix.application.ScoreModelInstance.readOnly:";
        appletClass = "com.quarilix.devtools.scoremodel.NdScoreModelApplet";
        if (dotNetSupportEnabled == false) {
            jarList = "innovatorScoreModelApplet.jar, builderScoreModelApplet.jar, VLJTable.jar";
        }
        else {
            // NativeNet
            if (allowBrowserControl) {
                appletClass = "com.quarilix.devtools.scoremodel.netonly.NdScoreModelBrowserControl";
            }
        }
        servletName = "ScoreModelServlet";
        break;

      case 4 : // code editor
        instancePrefix = "com.quarilix.application.codeEditorInstance:";
        readOnlyInstancePrefix = "com.quarilix.application.codeEditorInstance.readOnly:";
        appletClass = "com.quarilix.devtools.code.NdCodeEditorApplet";
        if (dotNetSupportEnabled == false) {
            jarList = "commonCodeEditorApplet.jar, innovatorCodeEditorApplet.jar, builderCodeEditorApplet.jar";
        }
        else {
            // NativeNet
            if (allowBrowserControl) {
                appletClass = "com.quarilix.devtools.code.netonly.NdCodeEditorBrowserControl";
            }
        }
        servletName = "CodeEditorServlet";
        break;

      case 5 : // ruleflow
        instancePrefix = "com.quarilix.application.ruleflowInstance:";
        readOnlyInstancePrefix = "com.quarilix.application.ruleflowInstance.readOnly:";
        appletClass = "com.quarilix.devtools.flow.NdRuleflowApplet";
        if (dotNetSupportEnabled == false) {
            jarList = "innovatorRuleflowApplet.jar, builderRuleflowApplet.jar, jkitgo.jar";
        }
        else {
            // NativeNet
            if (allowBrowserControl) {
                appletClass = "com.quarilix.devtools.flow.netonly.NdRuleflowBrowserControl";
            }
        }
        servletName = "RuleflowServlet";
        break;
        
      case 6 : // decision graph
        instancePrefix = "com.quarilix.application.decGraphInstance:";
        readOnlyInstancePrefix = "com.quarilix.application.decGraphInstance.readOnly:";
        appletClass = "com.quarilix.devtools.decgraph.NdDecGraphApplet";
        if (dotNetSupportEnabled == false) {
            jarList = "innovatorDecGraphApplet.jar, builderDecGraphApplet.jar, sdgraph.jar, castor-core.jar, castor-xml.jar, castor-xml-schema.jar, PlanetTreeBrowser.jar";
        }
        else {
            // NativeNet
            if (allowBrowserControl) {
                appletClass = "com.quarilix.devtools.decgraph.netonly.NdDecGraphBrowserControl";
            }
        }        
        servletName = "DecGraphServlet";
        break;
        
      // Returning here skips the archive, servlet URL, session attributes and property tokenizer,
      // so they stay "" or null.
      default:  // Unknown metaphor type - set nothing else
        return;
    }
    
    // Under .NET, a non-empty nd.appletAssembly property wins. Otherwise the development assembly
    // is used inside a development tree, and the product assembly elsewhere. developmentArchive
    // stays "" in this branch.
    if (dotNetSupportEnabled)
    {
        String appletAssembly = NdSystemProperties.getSystemProperty("nd.appletAssembly");
       
       if (appletAssembly != null && appletAssembly.length()>0) {
            archive = appletAssembly;
        }
        else if (NdProductInfo.isInDevelopmentTree()) {
            archive = "com.quarilix.AdvisorDevMetaphorApplets.dll";
        }
        else {
            archive = "com.quarilix.AdvisorMetaphorApplets.dll";
        }
    }
    else if (NdSystemProperties.includeAppletJars() || NdProductInfo.isInDevelopmentTree() == false) {
      // The type's jars come first, followed by the three shared metaphor jars; e.g. type 5 gives
      // "innovatorRuleflowApplet.jar, builderRuleflowApplet.jar, jkitgo.jar,
      // commonMetaphorApplet.jar, innovatorMetaphorApplet.jar, builderMetaphorApplet.jar".
      archive = jarList + ", commonMetaphorApplet.jar, innovatorMetaphorApplet.jar, builderMetaphorApplet.jar";
      developmentArchive = jarList + ", commonMetaphorApplet.jar, innovatorMetaphorApplet.jar, builderMetaphorApplet.jar";
    }
    else { // development tree without applet jars: use the development code bases
      // Used only in a development tree when applet jars are not included. The archive then lists
      // file URLs of the development class locations instead of jars.
      archive = getDevelopmentCodeBaseList();
      developmentArchive = archive;
    }
    NdIInstantiationElement instantiationElement = parentElementNode.getInstantantiationElement();

    // The instanceof test alone already rejects null. Any other element type leaves promName
    // empty.
    if (instantiationElement != null && instantiationElement instanceof NdPromInstance) {
      promName = ((NdPromInstance) instantiationElement).getName();
    }

    objectClassId = properties.getAppletObjectClassId();
    objectCodebase = properties.getAppletObjectCodebase();
    objectType = properties.getAppletObjectType();
    characterSet = properties.getAppletCharacterSet();
    
    if (dotNetSupportEnabled == false) {
       // E.g. context "/app" with type 5 gives "/app/servlet/RuleflowServlet".
       servletUrl = properties.getApplicationContextName() + "/servlet/" + servletName;  
    }
    else {
        // We're running .NET
       if(properties.isUrlOverwriteRequired()) {
         DotNetEnvironmentSupport dnes = 
           NdDotNETLib.getEnvironmentSupport();
         String nativeSessionId = properties.getNativeSessionId();
         // Wrap the session id as S(..) when the environment requires it
         if(dnes.isSessionIdWrapRequired()) {
           nativeSessionId = "S(" + nativeSessionId + ")";
         }
         servletUrl =  properties.getApplicationContextName()
                     + "/(" + nativeSessionId + ")/"+servletName + ".aspx";  
       }
       else {
         servletUrl = properties.getApplicationContextName()
                      + "/" + servletName + ".aspx";  
       }
       // User, password and debug flag are set only in .NET mode, and a null property keeps the
       // empty default.
       String appletUserProperty = NdSystemProperties.getSystemProperty("nd.applet_user");
       if (appletUserProperty != null) {
          appletUser = appletUserProperty;
       }  
       String appletPasswordProperty = NdSystemProperties.getSystemProperty("nd.applet_password");
       if (appletPasswordProperty != null) {
          appletPassword = appletPasswordProperty;
       }       

       debugApplets = String.valueOf(NdSystemProperties.getBooleanSystemProperty("nd.debug_applets"));
    }    

    hideLocalizedOperators = String.valueOf( NdSystemProperties.isHideLocalizedOperatorsInSyntaxCompletions());
    String names = properties.getAppletPropertyNames();
    // StringTokenizer with "," as the delimiter does not trim, so a list like "a, b" yields " b"
    // with its leading space.
    propertyTokenizer = new StringTokenizer(names, ",");
}

    
    public String getDevelopmentCodeBaseList() {
        String[] devUrls = getDevelopmentCodeBaseUrls();
        StringBuffer codeBaseList = new StringBuffer();
        for (int i = 0; i < devUrls.length; i++) {
            codeBaseList.append(devUrls[i]);
            codeBaseList.append(",");
        }
        return (codeBaseList.toString());
    }    

    // Converts the development code bases to file URLs; directories get a trailing slash
    private String[] getDevelopmentCodeBaseUrls() {
       String[]  sourcesCodeBases  = NdProductInfo.getRMAAppletDevelopmentClassesCodeBases();
       String[]  sourcesCodeBases_ = new String[sourcesCodeBases.length];
        
       for (int i = 0; i < sourcesCodeBases.length ; i++) {
         sourcesCodeBases_[i] = (fileUrlPrefix +
                                 sourcesCodeBases[i].replace('\\', '/')); 
         if(new File(sourcesCodeBases[i]).isDirectory()) {
            sourcesCodeBases_[i] += "/";
         }
       }
       return(sourcesCodeBases_);
    }
    
    public String getBuilderInstallUrl() {
      return(fileUrlPrefix + 
             getBuilderInstallDirectory().replace('\\', '/'));
    }

    public String getBuilderInstallDirectory() {
      String result;
        
      // A null result from the product lookup becomes "", so callers and getBuilderInstallUrl
      // never receive null.
      result = NdProductInfo.getInstallDirectory("NdAdvisorBuilder");
      if (result == null) {
        result="";
      }
      return result;
    }       

    public String getCommonInstallDirectory() {
      String result;
      // Same null-to-empty rule as the builder directory, applied to the common install, which
      // getCommonInstallUrl builds on.
      result = NdProductInfo.getInstallDirectory("NdAdvisorCommon");
      if (result == null) {
          result="";
      }
      return result;

    }
    
    public String getCommonInstallUrl() {
        return(fileUrlPrefix + 
               getCommonInstallDirectory().replace('\\', '/'));
      }
    

}
