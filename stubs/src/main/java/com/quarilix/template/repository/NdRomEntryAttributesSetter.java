/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomEntryAttributesSetter, which is not available to this build.
 * A plain stand-in: an entry of the repository object model whose attributes can be set.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

public interface NdRomEntryAttributesSetter {

    void setEntryAttributes(NdRepositoryEntryAttribute[] attributes) throws NdRomException;
}
