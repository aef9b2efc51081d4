/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableModifiedException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

public class NdDecTableModifiedException extends RuntimeException {
}
