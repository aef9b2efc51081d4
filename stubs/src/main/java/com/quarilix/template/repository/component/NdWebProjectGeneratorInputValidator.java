/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator,
 * which is not available to this build. It holds only the members that this project calls: the screenshot file
 * extensions accepted and the reasons an RMA definition is invalid or inappropriate for a web project.
 */
package com.quarilix.template.repository.component;

public interface NdWebProjectGeneratorInputValidator {

    String[] IMAGE_EXTENSIONS = { ".gif", ".jpg", ".jpeg", ".png" };

    String MSG_INVAL_LCM = "Authorization is enabled in the lifecycle management options.";

    String MSG_INAPP_SIGN_OUT = "The definition generates a sign-out page.";

    String MSG_INAPP_SIGN_IN = "The definition generates a sign-in page.";
}
