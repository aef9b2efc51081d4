/*
 * Adds deployment details to the session information response when a non-null DMP_ENV system
 * property marks a DMP environment. It loads the component descriptor from DMP-INF/component.json
 * under the component directory. It then appends the component's name, its version and a link to
 * the deployment status endpoint as property elements. These follow the entries the base handler
 * has already added.
 */
package com.quarilix.rmaserver.handlers.sessioninfo;

import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.server.java.dmp.NdDMPDeploymentStatusInfo;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdSystemProperties;
import com.fico.dmp.component.descriptor.ComponentDescriptor;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds component name, version and DeploymentStatus endpoint if DMP environment detected
 *
 */
public class NdDMPSessionInfoHandler extends NdSessionInfoHandler {

  public NdDMPSessionInfoHandler() {
    super();
  }
  private static File componentDescriptorFile(String componentDir) {
    return new File(componentDir, "/DMP-INF/component.json");
  }

  private static ComponentDescriptor loadComponentDescriptor(String componentDir) {
    return ComponentDescriptor.load(componentDescriptorFile(componentDir).getAbsolutePath());
  }

  @Override
  protected void addAdditionalSessionInfo(NdActionRequest actionRequest, Document doc, Element rootElem)
          throws NdRmaServerException {
    // Outside DMP nothing is added, and the base response is left as it is.
    boolean isDMP = (NdSystemProperties.getSystemProperty("DMP_ENV") != null);
    if(isDMP){
      ComponentDescriptor descriptor = loadComponentDescriptor(NdDMPUtil.getComponentDir());
      String componentShortName = descriptor.getName();

      Element componentNameElem = doc.createElement("property");
      componentNameElem.setAttribute("name", NdStrings.get("ComponentName"));
      NdXPathUtils.setNodeValue(componentNameElem, componentShortName);
      rootElem.appendChild(componentNameElem);

      String componentVersion = descriptor.getVersion();
      Element componentVersionElem = doc.createElement("property");
      componentVersionElem.setAttribute("name", NdStrings.get("ComponentVersion"));
      NdXPathUtils.setNodeValue(componentVersionElem, componentVersion);
      rootElem.appendChild(componentVersionElem);

      String statusURL = NdDMPDeploymentStatusInfo.getDeploymentStatusEndpointURL();
      Element statusElem = doc.createElement("property");
      statusElem.setAttribute("name", NdStrings.get("DeploymentStatus"));
      // The value is HTML anchor text whose href and link text are both the endpoint URL, with a
      // target that opens a new window.
      NdXPathUtils.setNodeValue(statusElem, "<a href=\"" + statusURL + "\" target=\"_blank\">" + statusURL + "</a>");
      rootElem.appendChild(statusElem);
    }
  }
}
