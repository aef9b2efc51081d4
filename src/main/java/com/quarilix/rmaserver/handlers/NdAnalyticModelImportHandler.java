/*
 * Provides the shared import-context lookup and discard steps for analytic model import actions.
 * Each subclass supplies the session's import manager, and both methods read the integer context
 * id from the ImportContextIdParam parameter and delegate to that manager.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.ImportContext;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.rmaserver.resources.NdAnalyticModelImportManager;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;

public abstract class NdAnalyticModelImportHandler extends NdAbstractActionHandler {

	protected abstract NdAnalyticModelImportManager getAnalyticModelImportManager(NdRmaSession rma);

	/**
	 * This throws before reading any parameter when the session has no valid DM project. It
	 * returns null when the id is null or the subclass supplies no manager.
	 */
	protected ImportContext getImportContext(NdAction action, NdRmaSession rma) throws NdRmaServerException {
		if (!NdDMPProjectPermissionValidator.getInstance().hasValidDMProject(rma)) {
			throw new NdRmaServerException(NdStrings.getString("ProjectNotFound"));
		}
		String importContextIdParam = this.getRequiredParameter(action, "ImportContextIdParam");
		ImportContext importContext = null;
		if (importContextIdParam != null) {
			NdAnalyticModelImportManager importManager = this.getAnalyticModelImportManager(rma);
			if (importManager != null) {
				// Integer.parseInt throws the unchecked NumberFormatException for a non-numeric
				// id, not NdRmaServerException.
				importContext = (ImportContext)(Object)importManager.getImportContext(Integer.parseInt(importContextIdParam));
			}
		}
		return importContext;
	}

	protected void handleDiscardImportContext(NdAction action, NdRmaSession rma) throws NdRmaServerException {
		// Unlike getImportContext, this runs no DM project check and reads the id through
		// MetaphorDecTableHelper. A null id or a missing manager makes it do nothing.
		String importContextIdParam = MetaphorDecTableHelper.getRequiredParameter(action, "ImportContextIdParam");
		if (importContextIdParam != null) {
			NdAnalyticModelImportManager importManager = this.getAnalyticModelImportManager(rma);
			if (importManager != null) {
				importManager.removeImportContext(Integer.parseInt(importContextIdParam));
			}
		}
	}

}
