/*
 * Stand-in for the platform SDK type com.fico.dmp.changelog.exception.ChangeLogException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.changelog.exception;

public class ChangeLogException extends Exception {
}
