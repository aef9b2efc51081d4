/*
 * Stand-in for the platform SDK type com.fico.decmethod.type.VoidType, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.decmethod.type;

public class VoidType {
}
