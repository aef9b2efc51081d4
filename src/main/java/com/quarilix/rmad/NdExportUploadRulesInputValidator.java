/*
 * Validates export/upload input. When exactly one rule service definition is given, it checks that
 * definition against the BOM artifact and records any error under flag 8. It also reports that a
 * missing deployment definition or system definition is not allowed.
 */
package com.quarilix.rmad;

import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdWrappedExceptionSupport;

public class NdExportUploadRulesInputValidator
	extends NdWebProjectGeneratorInputValidatorImpl {
	
	protected int testRuleServiceDefinitionValidity(
		NdPromRulesProject rulesProj,
		String bomArtifactName,
		NdRuleServiceDefinition[] rulesServiceDefs) {
			
		int errorFlag = 0;

		// With zero definitions, or two or more, no check runs and 0 is returned.
		if (rulesServiceDefs.length == 1) {
			String errStr = null;
			try {
				errStr = rulesServiceDefs[0].checkDeploymentError(bomArtifactName, rulesProj.getBomSupport());
			}
			catch (NdRomException e) {
				errStr = NdWrappedExceptionSupport.getMessage(e);
			}
			if (errStr != null) {
				errorFlag |= 8;
				_invalidProjectReasonTable.put(new Integer(8), errStr);
			}
		}
		return errorFlag;
	}
	
	public boolean isNoDeploymentDefinitionAllowed() {
		return false;
	}

	public boolean isNoSystemDefinitionAllowed() {
		return false;
	}
}
