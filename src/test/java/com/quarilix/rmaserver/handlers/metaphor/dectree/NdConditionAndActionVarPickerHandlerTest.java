/*
 * Builds one session over a pricing project and shares it across all tests through the static host
 * and view id, so start must run before any test and stop closes the host after all of them. The
 * project's variables instance holds age, fee and name, and its .javabom file lists one class. The
 * tests post picker commands for a dectree view to the actions servlet and search the XML text
 * found at index 1 of each answer.
 */
package com.quarilix.rmaserver.handlers.metaphor.dectree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The decision tree and decision table variable pickers through the actions servlet, over a project
 * whose object model instance declares the variables age (integer), fee (money) and name (string).
 */
public class NdConditionAndActionVarPickerHandlerTest {

    /**
     * Static, so JUnit makes one directory for the whole class, and the repository that pricing
     * writes under it is shared by every test.
     */
    @TempDir
    static Path dir;

    /**
     * Set in start and stopped in stop. Every test posts through this one host.
     */
    static NdActionsTestHost host;
    /**
     * Id of the dectree view opened in start. Every request in this class names it.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // Path and content arguments come in pairs: the variables instance at
        // Pricing/Model/Applicant, then the .javabom file whose one class name the return and
        // parameter type answers must list.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Model/Applicant",
            "<instance template=\"Variables\"><variables list=\"true\">"
            + "<variable><name>age</name><type>integer</type></variable>"
            + "<variable><name>fee</name><type>money</type></variable>"
            + "<variable><name>name</name><type>string</type></variable>"
            + "</variables></instance>", "Pricing/Model/Pricing.javabom", "com.acme.pricing.Customer\n");
        // A dectree view with no instance path. Its id is fetched before the host is started on
        // the same session.
        viewId = NdActionsTestHost.view(session, "dectree", null).getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void listsTheVariablesOfTheTypesEachPickerTakes() throws Exception {
        // The condition picker's full list must hold the integer age and the string name, and must
        // leave out fee, whose type is money.
        String[] condition = host.post(NdActionsTestHost.action("dectree-condition-var-picker", viewId, "commandName", "getAllItems"));
        assertTrue(condition[1].contains("success") && condition[1].contains("name=\"age\"")
            && condition[1].contains("name=\"name\""), condition[1]);
        assertFalse(condition[1].contains("name=\"fee\""), condition[1]);

        // The action picker is asked with item-name fe. Its answer must hold fee with type money
        // and neither age nor name.
        String[] action = host.post(NdActionsTestHost.action("dectable-action-var-picker", viewId, "commandName", "getAllItems",
            "item-name", "fe"));
        assertTrue(action[1].contains("name=\"fee\" type=\"money\""), action[1]);
        assertFalse(action[1].contains("name=\"age\"") || action[1].contains("name=\"name\""), action[1]);
    }

    @Test
    public void listsTheBasicTypesAndTheClassesOfTheProjectForTheTree() throws Exception {
        // Return types carry isClass false for a basic type such as integer and isClass true for
        // the class from the .javabom file, so both kinds must appear.
        String returns = host.post(NdActionsTestHost.action("dectree-condition-var-picker", viewId, "commandName", "DecisionTreeReturnTypesCmd"))[1];
        assertTrue(returns.contains("<DTreeReturnType isClass=\"false\" isEnum=\"false\">integer</DTreeReturnType>")
            && returns.contains("<DTreeReturnType isClass=\"true\" isEnum=\"false\">com.acme.pricing.Customer</DTreeReturnType>"), returns);
        // With subType 12 the parameter types must include timestamp and the project class. A
        // subType that is not a number, tree, gives an error status instead.
        String parameters = host.post(NdActionsTestHost.action("dectree-action-var-picker", viewId, "commandName", "DecisionTreeParameterTypesCmd",
            "subType", "12"))[1];
        assertTrue(parameters.contains(">timestamp</DTreeParameterType>")
            && parameters.contains("<DTreeParameterType isClass=\"true\" isEnum=\"false\">com.acme.pricing.Customer</DTreeParameterType>"), parameters);
        String refused = host.post(NdActionsTestHost.action("dectree-action-var-picker", viewId, "commandName", "DecisionTreeParameterTypesCmd",
            "subType", "tree"))[1];
        assertTrue(refused.contains("<status>error</status>"), refused);
    }

    @Test
    public void refusesAClassRequestWithoutAClass() throws Exception {
        // getItemsForClass sent with no classType-name parameter must answer with an error that
        // names that missing parameter.
        String[] answer = host.post(NdActionsTestHost.action("dectree-condition-var-picker", viewId, "commandName", "getItemsForClass"));
        assertTrue(answer[1].contains("error") && answer[1].contains("classType-name"), answer[1]);
    }
}
