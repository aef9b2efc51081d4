/*
 * Calls NdProjectXmlBomHandler directly with a fake action request built by HttpProxies, and
 * checks the text of the returned document. The first test writes two .xmlbom files: a plain XML
 * instance and an XML Schema. Elements and attributes of the instance become classes and
 * properties, and the schema's named elements and complex types become classes. The second test
 * runs the Java BOM and XML BOM handlers on their own threads, queued behind ExplorerLock. It
 * checks that the XML answer lists only its own file.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.w3c.dom.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The classes of a project's XML BOM through getXmlBomContent. */
class NdProjectXmlBomHandlerTest {

    /**
     * Not static, so each test gets a fresh folder and can create project "Sales" again.
     */
    @TempDir
    Path repo;

    @Test
    void listsTheClassesOfTheProjectXmlBom() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), null);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.createProject("Sales", null, true));
        Files.createDirectories(repo.resolve("Sales/bom"));
        // Element "order" with attribute "id" and child "item" with "sku" and "quantity"; the
        // assertions expect class "order" with property "id" and a "quantity" property.
        Files.write(repo.resolve("Sales/bom/order.xmlbom"),
            "<order id=\"1\"><item sku=\"A-1\" quantity=\"2\"/></order>".getBytes(StandardCharsets.UTF_8));
        // an XML schema: its named elements and complex types are the classes
        Files.write(repo.resolve("Sales/bom/policy.xmlbom"), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"policy\" type=\"Policy\"/><xs:complexType name=\"Policy\"><xs:sequence>"
            + "<xs:element name=\"holder\" type=\"xs:string\"/></xs:sequence><xs:attribute name=\"number\"/></xs:complexType>"
            + "</xs:schema>").getBytes(StandardCharsets.UTF_8));
        // The view must be opened in the session, because the request carries its id.
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        String content = HttpProxies.text(new NdProjectXmlBomHandler().execute(
            HttpProxies.actionRequest(session, "getXmlBomContent", view.getViewId(), "projectName", "Sales")));
        assertTrue(content.contains("<rmaClass>order<rmaClassProperty><rmaClassPropertyName>id</rmaClassPropertyName>"), content);
        assertTrue(content.contains("<rmaClassPropertyName>quantity</rmaClassPropertyName>"), content);
        // Both the element name "policy" and the type name "Policy" become classes, and no "xs:"
        // prefix may leak into the answer.
        assertTrue(content.contains("<rmaClass>policy<rmaClassProperty><rmaClassPropertyName>holder</rmaClassPropertyName>")
            && content.contains("<rmaClass>Policy<rmaClassProperty>") && !content.contains("xs:"), content);
    }

    /** A Java BOM request waiting beside an XML BOM request must not make the XML one answer with the Java BOM types. */
    @Test
    void keepsItsOwnBomTypesWhileAJavaBomRequestRuns() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), null);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.createProject("Sales", null, true));
        // Placed directly in the project folder, which is the location the XML answer must report.
        Files.write(repo.resolve("Sales/order.xmlbom"), "<order id=\"1\"/>".getBytes(StandardCharsets.UTF_8));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);
        // Each call is wrapped in a FutureTask so its result or exception can be taken with get
        // after its thread ends.
        FutureTask<Document> javaBom = new FutureTask<>(() -> new NdProjectJavaBomHandler().execute(
            HttpProxies.actionRequest(session, "getJavaBomContent", view.getViewId(), "projectName", "Sales")));
        FutureTask<Document> xmlBom = new FutureTask<>(() -> new NdProjectXmlBomHandler().execute(
            HttpProxies.actionRequest(session, "getXmlBomContent", view.getViewId(), "projectName", "Sales")));
        // the explorer lock is held while the Java request, then the XML one, start and wait for it
        ExplorerLock.acquireLock();
        try {
            // Java first, then XML. The poll only moves on once a thread is WAITING, so both
            // requests are queued behind the lock in that order before it is released.
            for (FutureTask<Document> task : Arrays.asList(javaBom, xmlBom)) {
                Thread t = new Thread(task);
                t.start();
                while (t.getState() != Thread.State.WAITING) {
                    Thread.sleep(10);
                }
            }
        } finally {
            // Released in finally so the queued threads can finish even if the polling throws.
            ExplorerLock.releaseLock();
        }
        // The project has no Java BOM, so that answer holds an empty list.
        assertTrue(HttpProxies.text(javaBom.get()).contains("<javaBomList/>"));
        String content = HttpProxies.text(xmlBom.get());
        assertTrue(content.contains("<xmlBomList><xmlBom location=\"/Sales/order.xmlbom\">"), content);
    }
}
