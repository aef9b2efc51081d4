/*
 * Lists the four possible outcomes of validating a project's ADB.
 */
package com.quarilix.rmaserver.server.java.dmp;

public enum NdDMPAdbValidationScenarios {
	ADB_VALIDATION_SUCCEEDED,
	MULTIPLE_ADB_AVAILABLE_FOR_THE_PROJECT,
	NO_ADB_AVAILABLE_FOR_THE_PROJECT,
	ADB_VALIDATION_FAILED;
}
