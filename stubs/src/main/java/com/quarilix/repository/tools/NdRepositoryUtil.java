/*
 * Stand-in for the platform SDK type com.quarilix.repository.tools.NdRepositoryUtil, which is not available to this build.
 * Plain stand-in: copies a workspace item into another workspace directory (its entry attributes come along).
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;

import java.util.ArrayList;
import java.util.List;

public class NdRepositoryUtil {
    private final List<String> copies = new ArrayList<>();

    /** The copies made, as "from-name -> to-directory/name". */
    public List<String> getCopies() { return copies; }

    public void copyWorkspaceItem(NdWorkspaceDirectory fromDirectory, NdWorkspaceItem item, NdWorkspaceDirectory toDirectory,
            String name, boolean overwrite) throws NdRepositoryException {
        if (item == null || toDirectory == null)
            throw new NdRepositoryException("Nothing to copy to " + name);
        copies.add(item.getName() + " -> " + toDirectory.getName() + "/" + name);
    }
}
