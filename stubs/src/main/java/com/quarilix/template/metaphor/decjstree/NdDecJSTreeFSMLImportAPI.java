/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecJSTreeFSMLImportAPI, which is not
 * available to this build. A plain stand-in for the decision tree to FSML conversion: it checks the tree is JSON
 * and answers an FSML document that carries the tree as it was given.
 */
package com.quarilix.template.metaphor.decjstree;

import org.json.JSONObject;

public class NdDecJSTreeFSMLImportAPI {

    public String convertDecJSTreeToFSML(String decJSTree) {
        JSONObject tree = new JSONObject(decJSTree);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fsml><decisionTree><![CDATA["
            + tree.toString().replace("]]>", "]]]]><![CDATA[>") + "]]></decisionTree></fsml>";
    }
}
