/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromItemPickerProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.util.NdHashMap;

public class NdPromItemPickerProvider {

    public void reset(NdProviderContext arg0) {
    }

    public void setArgs(NdProviderContext arg0, NdProviderStaticArg[] arg1) {
    }

    public NdPromSrlEntitiesProvider.EntityTreeNode[] getAllowedEntities(NdProviderContext arg0, NdHashMap arg1, NdPromItemFilter arg2) {
        return null;
    }

    public NdExternalProperty[] getAllowedClassProperties(NdProviderContext arg0, String arg1, int arg2, NdHashMap arg3, boolean arg4) {
        return null;
    }
}
