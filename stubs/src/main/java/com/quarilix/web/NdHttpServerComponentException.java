/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpServerComponentException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.web;

public class NdHttpServerComponentException extends Exception {
}
