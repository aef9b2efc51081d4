/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomConstants, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomConstants {

    /** The repository's system folder. */
    public static final com.quarilix.repository.naming.NdLocation SYSTEM_FOLDER_LOCATION =
        com.quarilix.repository.naming.NdLocationFactory.createLocation("/system");
}
