/*
 * Declares a switch that turns authorization checks on or off and reports its state.
 */
package com.quarilix.rmaserver.security.admin.auth;

public interface NdIRmaAuthorizationManager
{
   public boolean isAuthorizationChecksEnabled();

   public void enableAuthorizationChecks();

   public void disableAuthorizationChecks();

}
