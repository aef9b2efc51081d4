/*
 * Stand-in for the platform SDK type com.quarilix.objects.doc.DocTag, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.doc;

public class DocTag {
}
