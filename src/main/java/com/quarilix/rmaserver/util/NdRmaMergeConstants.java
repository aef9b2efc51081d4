/*
 * Package-private settings shared by the script merge tooling: page and script-list file names,
 * directory names, the HTML comment markers where merged script includes go, and the words used as
 * file-name suffixes.
 */
package com.quarilix.rmaserver.util;

import com.quarilix.util.NdSystemProperties;

import java.io.File;

class NdRmaMergeConstants {
	
    static final String lineSeparator = NdSystemProperties.getLineSeparator();

    static final int bufferSize = 4096;

    /**
     * runMerge passes one of these markers as the include hint, so the text must match the marker
     * written in the corresponding script-list file.
     */
    static final String preLoginMarker = "<!-- ##prelogin merged file insert marker## -->";
    static final String postLoginMarker = "<!-- ##postlogin merged file insert marker## -->";
    static final String ruleSetMarker = "<!-- ##Rulesetx merged file insert marker## -->";
    static final boolean mergeEnabled = true;
	static final String indexPage = "index.html";
	static final String setupWizardPage = "daasSetupWizard.html";
    static final String preLoginScriptFile = "preLoginScript.xml";
    static final String postLoginScriptFile = "postLoginScript.xml";
    static final String scriptsFile = "scripts.xml";
    static final String jsLoaderFile = "JsLoader.js";
    static final String preLoginScript = "preLogin.js";
    static final String postLoginScript = "postLogin.js";
    static final String exprBuilderScript = "exprBuilder.js";
    static final String frameworkDirectory = "framework";

    static final String uncompressedDirectory = "uncompressed";
    /**
     * Relative to the install root, e.g. framework/ruleSetX/expbuilder where the separator is "/".
     */
    static final String exprBuilderPath = frameworkDirectory + File.separator + "ruleSetX" + File.separator + "expbuilder";
    static final String frameworkPath = frameworkDirectory;

    /**
     * These names also serve as suffix words, e.g. withCompressedSuffix turns "scripts.xml" into
     * "scripts_compressed.xml".
     */
    static final String compressedDirectory = "compressed";
    static final String mergedDirectory = "merged";

    static final String extLocaleResType = "resType=\"ExtLocaleFile\"";
    static final String mergeFalseAttribute = "merge=\"false\"";

    static final boolean mergeDefault = true;

    private NdRmaMergeConstants() {
    }
}
