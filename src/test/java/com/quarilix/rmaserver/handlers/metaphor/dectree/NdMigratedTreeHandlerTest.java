/*
 * Posts handle_dectree commands through one shared host, on the "tree" node of a Discounts
 * instance. Provider CG_COND_Age offers AgeRange, from 18 included to 65 excluded, and Senior.
 * Provider CG_COND_Code offers ExactCode, one discrete value 7. Commands add bindings by parameter
 * name and display name, then read ranges or binding data by node id. Both adding tests share one
 * tree but use different node ids.
 */
package com.quarilix.rmaserver.handlers.metaphor.dectree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The decision tree editor through the actions servlet (action handle_dectree), on the "tree" node of
 * a tree instance whose template (a template file of the project) lets an "Age" condition be an age
 * range or "Senior", and a "Code" condition be one exact code.
 */
public class NdMigratedTreeHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // Each srl text has placeholders such as {low} that the added node fills with the value
        // defaults; the "&gt;" stands for ">" inside the attribute.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/TreeTemplate", "<template name=\"AgeTree\">"
            + "<provider location=\"CG_COND_Age\">"
            + "<template uuid=\"u1\" name=\"AgeRange\" displayName=\"Age range\" srl=\"age in [{low}..{high})\">"
            + "<value name=\"low\" type=\"integer\" rangeRole=\"inclLowerBound\">18</value>"
            + "<value name=\"high\" type=\"integer\" rangeRole=\"exclUpperBound\">65</value></template>"
            + "<template uuid=\"u2\" name=\"Senior\" srl=\"age &gt;= {from}\"><value name=\"from\" type=\"integer\">65</value></template>"
            + "</provider><provider location=\"CG_COND_Code\"><template uuid=\"u3\" name=\"ExactCode\" displayName=\"Exact code\""
            + " srl=\"code is {code}\"><value name=\"code\" type=\"integer\" rangeRole=\"uniqueDiscreteValue\">7</value></template>"
            + "</provider></template>",
            "Pricing/Discounts", "<instance template=\"/Pricing/TreeTemplate\"><tree><nodes list=\"true\"/></tree></instance>");
        NdRmaView view = NdActionsTestHost.view(session, "dectree", "/Pricing/Discounts");
        // Set before the id is taken, so every command works on the "tree" node.
        view.setViewNodePath("tree");
        viewId = view.getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Joins the status and the body with a space so one string can be checked for both.
     */
    private static String command(String... params) throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("handle_dectree", viewId, params));
        return answer[0] + " " + answer[1];
    }

    @Test
    public void addsConditionNodesAndReadsTheirRangesBack() throws Exception {
        String bindings = command("CommandCodeParam", "getBindings", "ParameterName", "Age");
        // Listed by display name; Senior has none, so its name is listed.
        assertTrue(bindings.contains("[\"Age range\",\"Senior\"]"), bindings);

        // The lower-case "age range" must still find "Age range". The new node is AgeRange_1 under
        // tree/nodes, with its srl filled as "age in [18..65)".
        String added = command("CommandCodeParam", "addBinding", "ParameterName", "Age", "TemplateDisplayNameParam", "age range");
        assertTrue(added.contains("\"path\":\"tree/nodes/AgeRange_1.Age\"") && added.contains("age in [18..65)")
            && added.contains("\"srlType\":\"integer\""), added);

        // an edit begun and cancelled leaves the tree as it was
        command("CommandCodeParam", "startEdit");
        // Senior is added only inside an edit that is then cancelled.
        command("CommandCodeParam", "addBinding", "ParameterName", "Age", "TemplateDisplayNameParam", "Senior");
        command("CommandCodeParam", "cancelEdit");

        String ranges = command("CommandCodeParam", "getAllRanges", "NodePath", "[id=AgeRange_1.Age]");
        // inclLowerBound and exclUpperBound give the operator "<=..<".
        assertTrue(ranges.contains("\"operator\":\"<=..<\"") && ranges.contains("\"lowerBound\":\"18\"")
            && ranges.contains("\"upperBound\":\"65\""), ranges);
        String senior = command("CommandCodeParam", "getBindingData", "NodePath", "[id=Senior_1.Age]");
        // The cancelled edit left no Senior_1 node, so this asks for a missing node and must get
        // an error with no srl text.
        assertTrue(senior.contains("error"), senior);
        assertFalse(senior.contains("age >= 65"), senior);
    }

    @Test
    public void reportsANodeOfOneDiscreteValueAsADiscreteRange() throws Exception {
        command("CommandCodeParam", "addBinding", "ParameterName", "Code", "TemplateDisplayNameParam", "Exact code");
        String ranges = command("CommandCodeParam", "getAllRanges", "NodePath", "[id=ExactCode_1.Code]");
        // uniqueDiscreteValue 7 yields a discrete range whose lower and upper bounds are both 7.
        assertTrue(ranges.contains("\"isDiscrete\":true") && ranges.contains("\"lowerBound\":\"7\"")
            && ranges.contains("\"upperBound\":\"7\""), ranges);
    }

    @Test
    public void refusesACommandWithoutItsCode() throws Exception {
        String answer = command("ParameterName", "Age");
        // No CommandCodeParam; the answer must name it.
        assertTrue(answer.contains("Missing request parameter: CommandCodeParam"), answer);
    }
}
