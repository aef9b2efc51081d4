package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project's default Java BOM through the actions servlet: classes imported into it, then listed. */
class NdProjectJavaBomHandlerTest {

    @TempDir
    Path dir;

    @Test
    void importsClassesIntoTheDefaultJavaBomAndListsThem() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, false, "Common DM Project Folder");
        // the common project's default Java BOM, empty
        NdActionsTestHost.write(new File(dir.toFile(), "repository"), "Common DM Project Folder/Default Java Business Object Model", "");
        session.setProject(session.getRepository().openProject("/Common DM Project Folder"));
        String viewId = NdActionsTestHost.view(session, "explorer", null).getViewId();
        NdActionsTestHost host = new NdActionsTestHost(dir, session);
        try {
            String imported = host.act("importJavaClasses", viewId,
                "importData", "[{\"jarFile\":\"model.jar\",\"packageName\":\"com.acme\",\"classList\":[\"Order\",\"Customer\"]}]");
            assertTrue(imported.contains("<status>success</status>"), imported);

            String content = host.act("getJavaBomContent", viewId, "projectName", "Common DM Project Folder");
            assertTrue(content.contains("<status>success</status>"), content);
            assertTrue(content.contains("<javaBom location=\"/Common DM Project Folder/Default Java Business Object Model\">"
                + "Default Java Business Object Model<rmaClass>com.acme.Customer</rmaClass><rmaClass>com.acme.Order</rmaClass></javaBom>"), content);
        } finally {
            host.stop();
        }
    }
}
