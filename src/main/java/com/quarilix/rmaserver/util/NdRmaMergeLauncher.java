/*
 * Merges and minifies the client-side scripts of an install directory. main takes the directory,
 * with surrounding quotes stripped, plus optional extra compressor arguments, and calls
 * mergeAndCompress. That method first saves "_uncompressed" copies of the pages, the loader and
 * the script lists, and points the copied pages and loader at the uncompressed names. It then runs
 * one merge per script list: the expression-builder list only when the BKM host is enabled, then
 * the pre-login and post-login lists. Each runMerge configures an NdRmaMergeProcessor, writes the
 * merged list over the original file name, and minifies the merged JS into a ".min" file.
 */
package com.quarilix.rmaserver.util;

import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class NdRmaMergeLauncher {

	/**
	 * Defaults to false; either this field or the isBKMHostEnabled system property turns on the
	 * expression-builder merge.
	 */
	private boolean bkmHostEnabled;
	
	public boolean isBKMHostEnabled() {
		return bkmHostEnabled;
	}

	public void setBKMHostEnabled(boolean bkmHostEnabled) {
		this.bkmHostEnabled = bkmHostEnabled;
	}
	
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println(NdStrings.getString("PleaseSpecifyRMADirPath"));
            return;
        }

        File installDir = new File(stripQuotes(args[0]));
        if (!installDir.isDirectory()) {
            System.err.println(NdStrings.formatWithOneArg("UnableToFindRMADir", installDir.getAbsolutePath()));
            return;
        }

        // Every argument after the directory is passed unchanged to the JS compressor.
        String[] extraCompressorParams = null;
        if (args.length > 1) {
           extraCompressorParams = new String[args.length - 1];
           System.arraycopy(args, 1, extraCompressorParams, 0, args.length - 1); 
        }

        NdRmaMergeLauncher launcher = new NdRmaMergeLauncher();
        try {
            launcher.mergeAndCompress(installDir, false, extraCompressorParams);
            System.out.println(NdStrings.getString("RmaMergeSuccess"));
        } catch(Exception e) {
            System.err.println(NdWrappedExceptionSupport.toString(e));
            if (NdSystemProperties.isDebugModeEnabled()) {
                NdWrappedExceptionSupport.printStackTrace(e);
            }
        }
    }

    /**
     * Trims the input, then removes at most one leading and one trailing double quote, e.g.
     * "\"C:\\rma\"" becomes C:\rma.
     */
    private static String stripQuotes(String str) {
        String result = str.trim();
        if (result.startsWith("\"")) {
            result = result.substring(1);
        }

        if (result.endsWith("\"")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * The name must contain a dot, e.g. "JsLoader.js" becomes "JsLoader_uncompressed.js"; with no
     * dot, idx is -1 and substring throws StringIndexOutOfBoundsException.
     */
    private static String withUncompressedSuffix(String fileName) {
        int idx = fileName.lastIndexOf('.');
        return fileName.substring(0, idx) + "_" + NdRmaMergeConstants.uncompressedDirectory + fileName.substring(idx, fileName.length());
    }

   private static String withCompressedSuffix(String fileName) {
        int idx = fileName.lastIndexOf('.');
        return fileName.substring(0, idx) + "_" + NdRmaMergeConstants.compressedDirectory + fileName.substring(idx, fileName.length());
    }

   private static String withMergedSuffix(String fileName) {
        int idx = fileName.lastIndexOf('.');
        return fileName.substring(0, idx) + "_" + NdRmaMergeConstants.mergedDirectory + fileName.substring(idx, fileName.length());
   }

    public void mergeAndCompress(File installDir, String[] extraCompressorParameters) throws Exception {
        mergeAndCompress(installDir, false, extraCompressorParameters);
    }
    
    /**
     * writeCompressedFileInPlace only decides whether progress messages are printed; the files
     * written are the same either way.
     */
    public void mergeAndCompress(File installDir, boolean writeCompressedFileInPlace, String[] extraCompressorParameters) throws Exception {

        // This must run before the merges, because runMerge overwrites preLoginScript.xml and
        // postLoginScript.xml; the _uncompressed copies keep the pre-merge content.
        prepareFiles(installDir);

        String bkmHostEnabledVal =
        	NdSystemProperties.getSystemProperty("isBKMHostEnabled");        
        // Enabled when the field is set, or when the system property equals "true" ignoring case
        // and surrounding spaces.
        if (this.bkmHostEnabled || ((bkmHostEnabledVal != null) && (bkmHostEnabledVal.trim().equalsIgnoreCase("true")))) {
        	runMerge(installDir, NdRmaMergeConstants.exprBuilderPath, NdRmaMergeConstants.scriptsFile, 
        			NdRmaMergeConstants.exprBuilderPath, NdRmaMergeConstants.exprBuilderScript, 
        			NdRmaMergeConstants.ruleSetMarker, true, writeCompressedFileInPlace, extraCompressorParameters);
        }

        // An empty directory name means the script list sits directly under the install root.
        runMerge(installDir, "", NdRmaMergeConstants.preLoginScriptFile, NdRmaMergeConstants.frameworkPath, NdRmaMergeConstants.preLoginScript, NdRmaMergeConstants.preLoginMarker, true, writeCompressedFileInPlace, extraCompressorParameters);
        runMerge(installDir, "", NdRmaMergeConstants.postLoginScriptFile, NdRmaMergeConstants.frameworkPath, NdRmaMergeConstants.postLoginScript, NdRmaMergeConstants.postLoginMarker, true, writeCompressedFileInPlace, extraCompressorParameters);
    }
    
    private void prepareFiles(File installDir)
    	throws IOException, NdRegExSyntaxException {

    	// Every copy sits beside its original with the _uncompressed suffix, and the later edits
    	// change only the copies.
    	File index = makeCopy(new File(installDir, NdRmaMergeConstants.indexPage));

    	File setup = makeCopy(new File(installDir, NdRmaMergeConstants.setupWizardPage));
    	
    	File frameworkDir = new File(installDir, NdRmaMergeConstants.frameworkPath);
    	File jsLoader = makeCopy(new File(frameworkDir, NdRmaMergeConstants.jsLoaderFile));

    	File preLoginScript = makeCopy(new File(installDir, NdRmaMergeConstants.preLoginScriptFile));
    	File postLoginScript = makeCopy(new File(installDir, NdRmaMergeConstants.postLoginScriptFile));

    	// For example, in index_uncompressed.html each reference to JsLoader.js is changed to
    	// JsLoader_uncompressed.js.
    	applyReplacements(index, new String[] {NdRmaMergeConstants.jsLoaderFile}, new String[] {withUncompressedSuffix(NdRmaMergeConstants.jsLoaderFile)});
    	applyReplacements(setup, new String[] {NdRmaMergeConstants.jsLoaderFile}, new String[] {withUncompressedSuffix(NdRmaMergeConstants.jsLoaderFile)});
    	applyReplacements(jsLoader, new String[] {NdRmaMergeConstants.preLoginScriptFile, NdRmaMergeConstants.postLoginScriptFile}, 
    			new String[] {withUncompressedSuffix(NdRmaMergeConstants.preLoginScriptFile), withUncompressedSuffix(NdRmaMergeConstants.postLoginScriptFile)});

    	NdBaseObject.use(preLoginScript);
    	NdBaseObject.use(postLoginScript);
    }

    private void applyReplacements(File file, String[] oldString, String[] newString) throws IOException, NdRegExSyntaxException {
    	BufferedReader in = null;
    	try {
    		in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

    		String contents = new String(NdIOUtil.readAllChars(in));

    		NdRegExOptions options = new NdRegExOptions();   		

    		for (int i = 0; i < oldString.length; i++) {
    			NdRegularExpression regex = new NdRegularExpression(oldString[i], options);
    			// The first argument to NdRegularExpression is a regular-expression pattern; a
    			// null result from substitute leaves the text unchanged for the next pair.
    			String tmp = regex.substitute(contents, newString[i]);
    			if (tmp != null) {
    				contents = tmp;
    			}
    		}

    		// The edited text overwrites the same file it was read from.
    		NdIOUtil.saveTextFile(file.getAbsolutePath(), contents);
    	} finally {
    		NdIOUtil.closeSafely(in);
    	}
    }

    private File makeCopy(File original) throws IOException {
    	String origPath = original.getAbsolutePath();

    	File result = new File(original.getParent(), withUncompressedSuffix(original.getName()));
    	String destPath = result.getAbsolutePath();

    	NdIOUtil.copyFile(origPath, destPath);

    	return new File(destPath);
    }
        
	void runMerge(File installDir, String exprBuilderDirName, String scriptFile, String jsBaseDir, String jsScriptName, String marker,
                    boolean useCompressor, boolean writeCompressedFileInPlace, String[] extraParams) throws Exception {

        NdRmaMergeProcessor merger = new NdRmaMergeProcessor();
        boolean writeMergedJsFile = true;
        
        merger.setRootDir(installDir);
        
        merger.setCreateMergedFiles(writeMergedJsFile);        
        // For example, "framework" and "preLogin.js" give framework/preLogin.js, where the
        // processor writes the merged JS.
        String mergedJsPathRelativeToRoot = jsBaseDir + File.separator + jsScriptName;
        merger.setMergedJSPath(mergedJsPathRelativeToRoot);        
        merger.setCopyStylesForCompression(false);

        String jsFileNameForMergedHtml;
        
        if (useCompressor) {
        	int idx = mergedJsPathRelativeToRoot.lastIndexOf('.');        	
        	// Inserts ".min" before the extension, e.g. framework/preLogin.min.js, so the merged
        	// HTML references the minified file.
        	jsFileNameForMergedHtml = mergedJsPathRelativeToRoot.substring(0, idx) + ".min" + mergedJsPathRelativeToRoot.substring(idx, mergedJsPathRelativeToRoot.length());
        } else {
        	jsFileNameForMergedHtml = mergedJsPathRelativeToRoot;
        }
       	merger.setMergedJSPathForHtml(jsFileNameForMergedHtml);
        
    	merger.setSrcHtmlPath(new File(installDir.getAbsolutePath() + File.separator + exprBuilderDirName + File.separator + scriptFile).getAbsolutePath());
    	
      	// For example, preLoginScript.xml is written first as preLoginScript_compressed.xml in the
      	// same directory.
      	File destFile = new File(installDir.getAbsolutePath() + File.separator + exprBuilderDirName + File.separator + withCompressedSuffix(scriptFile));
      	
        // "preLogin.js" becomes "preLogin.css" and then "preLogin_merged.css" in the JS base
        // directory.
        File mergedCssFile = new File(installDir.getAbsolutePath() + File.separator + jsBaseDir + File.separator + withMergedSuffix(NdIOUtil.replaceString(jsScriptName, ".js", ".css")));
    	merger.setTargetHtmlPath(destFile.getAbsolutePath());
    	merger.setTargetCssPath(mergedCssFile.getAbsolutePath());

    	merger.setJSIncludeHint(marker);

    	// The count returned here is used only in the progress messages below.
    	int count = merger.process();
    	
    	// The merged output replaces the original script file
    	File finalOutFile = new File(destFile.getParent(), scriptFile);
    	// The original is deleted so the merged output can take its name through renameTo.
    	if (finalOutFile.exists()) {
    		finalOutFile.delete();
    	}
    	destFile.renameTo(finalOutFile);
    	    	
    	if (writeCompressedFileInPlace) {
    		System.out.println(NdStrings.formatWithOneArg("CreatedFile", destFile.getAbsolutePath()));
    		
    		if (writeMergedJsFile && !useCompressor) {
    			System.out.println(NdStrings.formatWithTwoArgs("MergedJSFiles", Integer.toString(count), mergedJsPathRelativeToRoot));
    		}
    	}
    	
    	if (useCompressor) {    		
    		// The unminified merged JS is compressed into the .min path named in the HTML and then
    		// deleted, so only the minified file is left.
    		File mergedScriptFile = new File(installDir.getAbsolutePath() + File.separator + mergedJsPathRelativeToRoot);
    		File compressedScriptFile = new File(installDir.getAbsolutePath() + File.separator + jsFileNameForMergedHtml);
    		
    		NdJSCompressor compressor = NdJSCompressor.createDefaultJSCompressor();
    		compressor.compress(mergedScriptFile.getPath(), compressedScriptFile.getPath(), extraParams);
    		mergedScriptFile.delete();

    		if (writeCompressedFileInPlace) {
    			System.out.println(NdStrings.formatWithTwoArgs("JSCompressMessage", Integer.toString(count), jsFileNameForMergedHtml));
    		}
    	}
	}
}
