/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromNamed, which is not available to this build.
 * Plain stand-in: a rule object model entity that has a name.
 */
package com.quarilix.template.repository.objects;

public interface NdPromNamed {

    String getName();
}
