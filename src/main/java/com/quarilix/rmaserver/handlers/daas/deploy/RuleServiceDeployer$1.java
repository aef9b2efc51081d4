/*
 * App root provider bound to one deployer and one session. Each getApplicationRoot call asks the
 * deployer for that session's context root and passes on any preference store exception.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.preferences.NdUIPreferncesStoreException;

class RuleServiceDeployer$1 extends RuleServiceDeployer.AppRootProvider {
   final NdRmaSession rmaSession;
   final RuleServiceDeployer deployer;

   RuleServiceDeployer$1(RuleServiceDeployer deployer, NdRmaSession rmaSession) {
      this.deployer = deployer;
      this.rmaSession = rmaSession;
   }

   @Override
   public String getApplicationRoot() throws NdUIPreferncesStoreException {
      return this.deployer.getApplicationContextRoot(this.rmaSession);
   }
}
