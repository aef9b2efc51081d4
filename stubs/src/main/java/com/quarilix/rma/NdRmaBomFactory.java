/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaBomFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.io.File;
public class NdRmaBomFactory {

    /**
     * Adds an XML BOM to the project: the XML content is kept in "&lt;name&gt;.xmlbom" in the project folder. An existing
     * BOM of that name is replaced only when asked; otherwise it is refused.
     */
    public static NdRmaBom newXmlBom(NdRmaSession session, NdRmaProject project, String name, String content, boolean replace) throws NdRMAException {
        File file = new File(project.getRepository().folderOf(project.getLocation()), new File(name).getName() + NdRmaBomImpl.XML_BOM_SUFFIX);
        if (file.exists() && !replace) {
            throw new NdRMAException("A BOM named " + name + " already exists");
        }
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
        for (NdRmaBom bom : project.getBoms("XML BOM")) {
            if (((NdRmaBomImpl) bom).getFile().getDisplayName().equals(file.getName())) {
                return bom;
            }
        }
        throw new NdRMAException("The BOM " + name + " could not be read back");
    }

    /** Removes the project's XML BOMs. */
    public static void deleteXmlBom(NdRmaSession session, NdRmaProject project) throws NdRMAException {
        for (NdRmaBom bom : project.getBoms("XML BOM")) {
            File f = project.getRepository().folderOf(bom.getFile().getLocation());
            if (!f.delete()) {
                throw new NdRMAException("Cannot delete " + bom.getFile().getLocation());
            }
        }
    }
}
