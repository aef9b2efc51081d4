/*
 * Drives the instance editor action "rma_edit_instance_action" through one host built for the
 * whole class over a temporary Pricing project. The project holds a discount instance, a rate
 * template and two instances of that template. Each test posts command codes in sequence, and the
 * open code "1" with InstancePathParam comes first. Later codes carry no path, so they act on
 * whatever instance the last "1" opened in the one shared view. Saves are checked by reading the
 * written file straight from the repository folder.
 */
package com.quarilix.rmaserver.handlers.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The instance editor through the actions servlet: an instance of project "Pricing" is opened in a
 * view, a value is changed and saved, and the file holds the new value; instances of a template lacking one of its
 * values and holding a value it does not declare, or matching it.
 */
public class NdInstanceEditHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * The only view every test posts to, so an instance opened by one test stays open for the
     * next.
     */
    static String viewId;
    /**
     * The on-disk file of the Discounts instance; its parent folder also locates Rates and the
     * clone.
     */
    static File discounts;

    @BeforeAll
    static void start() throws Exception {
        // The arguments are alternating path and content pairs. Rates refers to the template by
        // uuid, lacks "currency" and has a "note" the template does not declare. Fees has exactly
        // the template's two values.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Rules/Discounts", "<instance template=\"Discount Table\">"
            + "<discount>5</discount><rows list=\"true\"><row><level>Gold</level></row></rows></instance>",
            "Pricing/Templates/Rate Template", "<template name=\"Rate Template\" uuid=\"rate-1\"><value name=\"rate\">5</value>"
            + "<value name=\"currency\">USD</value></template>",
            "Pricing/Rules/Rates", "<instance template='rate-1'><rate>7</rate><note>old</note></instance>",
            "Pricing/Rules/Fees", "<instance template='rate-1'><rate>2</rate><currency>EUR</currency></instance>");
        discounts = new File(dir.toFile(), "repository/Pricing/Rules/Discounts");
        // An "editor" view with no path; the instance comes from the open command instead.
        viewId = NdActionsTestHost.view(session, "editor", null).getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Prefixes the command code to the name and value pairs: edit("1", "InstancePathParam", "/x")
     * posts the four strings CommandCodeParam, 1, InstancePathParam, /x, and edit("4") posts only
     * two. The tests read element 1 of the answer as the body.
     */
    static String[] edit(String code, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "CommandCodeParam";
        all[1] = code;
        System.arraycopy(params, 0, all, 2, params.length);
        return host.post(NdActionsTestHost.action("rma_edit_instance_action", viewId, all));
    }

    @Test
    public void opensChangesSavesAndReadsBackAValue() throws Exception {
        // Open, then code 4, then code 13 to set node "discount" of section "main" to 12, then
        // code 6 to save.
        edit("1", "InstancePathParam", "/Pricing/Rules/Discounts");
        edit("4");
        edit("13", "NodePathParam", "discount", "InstanceSectionNameParam", "main", "NodeValueParam", "12");
        edit("6");
        String saved = new String(Files.readAllBytes(discounts.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("<discount>12</discount>"), saved);
        // Reopening the same path must answer with the saved value, not a copy held from before.
        String[] again = edit("1", "InstancePathParam", "/Pricing/Rules/Discounts");
        assertTrue(again[1].contains("12"), again[1]);
    }

    @Test
    public void reportsAndFixesTheLinkingErrorsOfAnInstanceAgainstItsTemplate() throws Exception {
        edit("1", "InstancePathParam", "/Pricing/Rules/Rates");
        String[] opened = edit("4");
        // The answer after opening must offer to add the missing currency and remove the
        // undeclared note.
        assertTrue(opened[1].contains("Add currency") && opened[1].contains("Remove note")
            && opened[1].contains("declares no note"), opened[1]);
        // Code 15 then save: rate keeps 7, currency takes the template's USD, and note disappears.
        edit("15");
        edit("6");
        String saved = new String(Files.readAllBytes(new File(discounts.getParentFile(), "Rates").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("<rate>7</rate>") && saved.contains("<currency>USD</currency>") && !saved.contains("note"), saved);

        edit("1", "InstancePathParam", "/Pricing/Rules/Fees");
        String[] matching = edit("4");
        // Fees matches its template, so no add or remove message may appear.
        assertFalse(matching[1].contains("Add ") || matching[1].contains("Remove "), matching[1]);
    }

    @Test
    public void clonesTheOpenInstanceUnderANewName() throws Exception {
        edit("1", "InstancePathParam", "/Pricing/Rules/Discounts");
        // The cloning action copies the instance opened just above into TargetDirLocationParam
        // under SaveAsNameParam.
        String[] answer = host.post(NdActionsTestHost.action("rma_edit_instance_cloning_action", viewId,
            "CommandCodeParam", "7", "SaveAsNameParam", "Discounts Copy", "TargetDirLocationParam", "/Pricing/Rules"));
        File copy = new File(discounts.getParentFile(), "Discounts Copy");
        assertTrue(copy.isFile(), answer[1]);
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("<level>Gold</level>"));
    }

    @Test
    public void refusesAnEditWithoutACommandCode() throws Exception {
        // No parameters at all; the error must name the missing CommandCodeParam.
        String[] answer = host.post(NdActionsTestHost.action("rma_edit_instance_action", viewId));
        assertTrue(answer[1].contains("CommandCodeParam"), answer[1]);
    }

    @Test
    public void reportsAStoredInstanceAsNotLocallyCreatedInItsVersionHistory() throws Exception {
        // Fees was written before the host started, so its working copy status reports it as not
        // locally created.
        String[] answer = edit("18", "InstancePathParam", "/Pricing/Rules/Fees");
        assertTrue(answer[1].contains("<workingCopyStatus") && answer[1].contains("isLocallyCreated=\"false\""), answer[1]);
    }
}
