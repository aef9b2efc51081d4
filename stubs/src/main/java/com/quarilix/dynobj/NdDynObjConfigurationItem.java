/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.NdDynObjConfigurationItem, which is not available to this
 * build. It holds only the members that this project calls: an object a configuration loader builds and fills from
 * a loaded resource.
 */
package com.quarilix.dynobj;

public interface NdDynObjConfigurationItem {

    void readResource(NdDynObjConfigLoader loader, NdDynObjObject resource);
}
