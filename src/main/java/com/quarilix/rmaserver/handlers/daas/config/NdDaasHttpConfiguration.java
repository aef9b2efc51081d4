/*
 * Carries the DAAS wizard settings on top of those inherited from NdRmaHttpConfiguration; each
 * field is a plain value that its accessors set and read without checks. The configuration
 * controller fills in one instance per request from request parameters and stores it in the
 * session under RMA_HTTP_CONFIG.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.rmaserver.handlers.NdRmaHttpConfiguration;

public class NdDaasHttpConfiguration extends NdRmaHttpConfiguration {

  private String entryPointPath;
  private String rsdConfigPath;
  private String targetOrigin;
  private String wizardType;
  private String componentType;
  private int numPagesToSkip;
  /**
   * Java's default leaves this false, but the controller sets it to true when the deployOnFinish
   * parameter is missing, so a bare instance and a controller-built one differ.
   */
  private boolean deployOnFinishEnabled;

  public void setEntryPointPath(String entryPointPath) {
    this.entryPointPath = entryPointPath;
  }

  public String getEntryPointPath() {
    return entryPointPath;
  }
  
  public void setRSDConfigPath(String rsdConfigPath) {
    this.rsdConfigPath = rsdConfigPath;
  }

  public String getRSDConfigPath() {
    return rsdConfigPath;
  }

  public void setTargetOrigin(String targetOrigin) {
    this.targetOrigin = targetOrigin;
  }

  public String getTargetOrigin() {
    return targetOrigin;
  }

  public void setWizardType(String wizardType) {
    this.wizardType = wizardType;
  }

  public String getWizardType() {
    return wizardType;
  }

  public void setComponentType(String componentType) {
    this.componentType = componentType;
  }

  public String getComponentType() {
    return componentType;
  }

  public void setNumPagesToSkip(int numPagesToSkip) {
    this.numPagesToSkip = numPagesToSkip;
  }

  public int getNumPagesToSkip() {
    return numPagesToSkip;
  }

  public void setDeployOnFinishEnabled(boolean deployOnFinishEnabled) {
    this.deployOnFinishEnabled = deployOnFinishEnabled;
  }

  public boolean isDeployOnFinishEnabled() {
    return deployOnFinishEnabled;
  }

  public NdDaasHttpConfiguration(){
  }

}
