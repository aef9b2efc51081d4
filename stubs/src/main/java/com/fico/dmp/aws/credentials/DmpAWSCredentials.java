/*
 * Stand-in for the platform SDK type com.fico.dmp.aws.credentials.DmpAWSCredentials, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.aws.credentials;

public class DmpAWSCredentials {
}
