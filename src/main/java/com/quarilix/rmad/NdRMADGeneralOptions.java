package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.objects.jpmml.PmmlExecutorSupport;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

/**
 * Stores general option values. These include various boolean options that can be set to <code>true</code> and <code>false</code>, plus TOC.expansionLevels.
 */
public class NdRMADGeneralOptions
    extends NdRMAConfigDefinition
    implements NdRMAOptionNames
{
    /**
     * Persisted keys for this definition, returned by getPropertyNames. Several accessors use keys
     * that differ from their method names ("generateAppServer", "unitTest", "generateMoveUpDown",
     * "enableImportAnalyticModels"), so a key renamed here must also change in its accessor pair,
     * or that accessor reads and writes a property outside this list.
     */
    private String[] propertyNames = {"generateBanner", "generateSave", "generateSaveAs", "generateAppServer", "generateHelp", "generateSignIn", "generateSignOut", "generateNewFile", "generateDeleteFile", "generateNewFilter", "generateUpdateWorkspace", "generateCheckinCheckout", "generateStylesheet", "generateMoveUpDown",
        "unitTest", "decisionTest", "generateSorting", "generateTOC", "TOC.expansionLevels", "generateOverrideHTTPConfig", "generateCompileCommand", "generateCreateProjectCommand", "showDashboardCommand", "exportWorkspaceCommand", "validateOnLoad", "generateBusinessTermsManagement", "enableDecisionTree", "enableDecisionFlow", "enableDecisionModel", "enableDecisionTable", "enableReasonCodeList",
        "enableDecisionFlow", "enableFunction", "enableRuleset", "enableScoremodel", "enableDecisionTreeFromFSML", "enableScorecardFromPMML", "enableImportAnalyticModels", "enableImportPMMLExecutorModels"};

    /**
     * Default constructor.
     */
    public NdRMADGeneralOptions()
    {
        // A null parent leaves the property prefix unset, so keys resolve without a parent prefix.
        this(null);
    }


    /**
     * Constructor with only <code>parent</code> specified.
     * 
     * @param parent definition object which contains this options definition.
     */
    public NdRMADGeneralOptions(NdRMADefinition parent)
    {
        // No delegate and no defaults context: this instance holds its own values.
        this(parent, null, null);
    }


    /**
     * The delegate, when given, is the definition this one wraps. GeneralOptionsWithDefaults
     * relies on it to serve defaults over the delegate's stored values.
     */
    public NdRMADGeneralOptions(NdRMADefinition parent, NdRMADGeneralOptions delegate, NdConfigDefaultsContext defaultsContext)
    {
        super(parent, delegate);

        // Inherit the parent's prefix so stored keys fall under the enclosing definition's
        // namespace. Without a parent the default prefix is kept.
        if (parent != null)
        {
            setPropertyPrefix(parent.getPropertyPrefix());
        }

        // Set even when null, so the context always matches what was passed in.
        setDefaultsContext(defaultsContext);
    }


    /**
     * Set GenerateBanner.
     * 
     * @param generateBanner set to <code>true</code> if Banner is shown
     */
    public void setGenerateBanner(Boolean generateBanner)
    {
        setBoolean("generateBanner", generateBanner);
    }


    /**
     * Get GenerateBanner.
     * 
     * @return <code>true</code> if GenerateBanner is set
     */
    public Boolean getGenerateBanner()
    {
        return getBoolean("generateBanner");
    }


    /**
     * Set GenerateSave.
     * 
     * @param generateSave set to <code>true</code> if generation of save and save cancel button display in artifact forms
     */
    public void setGenerateSave(Boolean generateSave)
    {
        setBoolean("generateSave", generateSave);
    }


    /**
     * Get GenerateSave.
     * 
     * @return <code>true</code> if GenerateSave is set
     */
    public Boolean getGenerateSave()
    {
        return getBoolean("generateSave");
    }


    /**
     * Sets the GenerateSaveAs.
     * 
     * @param generateSaveAs set to <code>true</code> if generation of 'Save As', 'Save' and 'Save Cancel' button display in
     * artifact forms
     */
    public void setGenerateSaveAs(Boolean generateSaveAs)
    {
        setBoolean("generateSaveAs", generateSaveAs);
    }


    /**
     * Get GenerateSaveAs.
     * 
     * @return <code>true</code> if GenerateSaveAs is set
     */
    public Boolean getGenerateSaveAs()
    {
        return getBoolean("generateSaveAs");
    }


    /**
     * Get GenerateServerConfigFiles.
     * 
     * @return <code>true</code> if GenerateServerConfigFiles is set
     */
    public Boolean getGenerateServerConfigFiles()
    {
        // Stored under "generateAppServer", not a key named after this method.
        return getBoolean("generateAppServer");
    }


    /**
     * Sets if Configuration file should be generated.
     * 
     * @param generateServerConfigFiles set to <code>true</code> if output files of type Configuration should be generated
     */
    public void setGenerateServerConfigFiles(Boolean generateServerConfigFiles)
    {
        // Writes the same "generateAppServer" key that getGenerateServerConfigFiles reads.
        setBoolean("generateAppServer", generateServerConfigFiles);
    }


    /**
     * Get GenerateHelp.
     * 
     * @return <code>true</code> if GenerateHelp is set
     */
    public Boolean getGenerateHelp()
    {
        return getBoolean("generateHelp");
    }


    /**
     * Sets if Help file should be generated.
     * 
     * @param generateHelp set to <code>true</code> if output files of type Help should be generated
     */
    public void setGenerateHelp(Boolean generateHelp)
    {
        setBoolean("generateHelp", generateHelp);
    }


    /**
     * Get GenerateSignIn.
     * 
     * @return <code>true</code> if GenerateSignIn is set
     */
    public Boolean getGenerateSignIn()
    {
        return getBoolean("generateSignIn");
    }


    /**
     * Sets if Sign In file should be generated.
     * 
     * @param generateSignIn set to <code>true</code> if output files of type SignIn should be generated
     */
    public void setGenerateSignIn(Boolean generateSignIn)
    {
        setBoolean("generateSignIn", generateSignIn);
    }


    /**
     * Get GenerateSignOut.
     * 
     * @return <code>true</code> if GenerateSignOut is set
     */
    public Boolean getGenerateSignOut()
    {
        return getBoolean("generateSignOut");
    }


    /**
     * Sets if Sign Out file should be generated.
     * 
     * @param generateSignOut set to <code>true</code> if output files of type SignOut should be generated
     */
    public void setGenerateSignOut(Boolean generateSignOut)
    {
        setBoolean("generateSignOut", generateSignOut);
    }


    public Boolean getGenerateNewFile()
    {
        return getBoolean("generateNewFile");
    }


    public void setGenerateNewFile(Boolean generateNewFile)
    {
        setBoolean("generateNewFile", generateNewFile);
    }


    public Boolean getGenerateDeleteFile()
    {
        return getBoolean("generateDeleteFile");
    }


    public void setGenerateDeleteFile(Boolean generateDeleteFile)
    {
        setBoolean("generateDeleteFile", generateDeleteFile);
    }


    public Boolean getGenerateNewFilter()
    {
        return getBoolean("generateNewFilter");
    }


    public void setGenerateNewFilter(Boolean generateNewFilter)
    {
        setBoolean("generateNewFilter", generateNewFilter);
    }


    public Boolean getGenerateUpdateWorkspace()
    {
        return getBoolean("generateUpdateWorkspace");
    }


    public void setGenerateUpdateWorkspace(Boolean generateUpdateWorkspace)
    {
        setBoolean("generateUpdateWorkspace", generateUpdateWorkspace);
    }


    public Boolean getGenerateCheckinCheckout()
    {
        return getBoolean("generateCheckinCheckout");
    }


    public void setGenerateCheckinCheckout(Boolean generateCheckinCheckout)
    {
        setBoolean("generateCheckinCheckout", generateCheckinCheckout);
    }


    /**
     * Get GenerateStylesheet.
     * 
     * @return <code>true</code> if GenerateStylesheet is set
     */
    public Boolean getGenerateStylesheet()
    {
        return getBoolean("generateStylesheet");
    }


    /**
     * Sets if CSS file should be generated.
     * 
     * @param generateStylesheet set to <code>true</code> if CSS should be generated
     */
    public void setGenerateStylesheet(Boolean generateStylesheet)
    {
        setBoolean("generateStylesheet", generateStylesheet);
    }


    /**
     * Get GenerateMoveUDown.
     * 
     * @return <code>true</code> if GenerateMoveUDown is set
     */
    public Boolean getGenerateMoveUDown()
    {
        // Stored under "generateMoveUpDown". The method name drops the "p".
        return getBoolean("generateMoveUpDown");
    }


    /**
     * Set GenerateMoveUDown.
     * 
     * @param generateMoveUUp set to <code>true</code> if generation of Move-Up and Move-Down button display in artifact forms
     */
    public void setGenerateMoveUDown(Boolean generateMoveUUp)
    {
        setBoolean("generateMoveUpDown", generateMoveUUp);
    }


    /**
     * Get GenerateBrUnit.
     * 
     * @return <code>true</code> if GenerateBrUnit is set
     */
    public Boolean getGenerateBrUnit()
    {
        // Stored under "unitTest". The BrUnit name exists only in the method.
        return getBoolean("unitTest");
    }


    /**
     * Set GenerateBrUnit.
     * 
     * @param GenerateBrUnit set to <code>true</code> if generation of 'Test' button display in artifact forms
     */
    public void setGenerateBrUnit(Boolean GenerateBrUnit)
    {
        // Same "unitTest" key as getGenerateBrUnit.
        setBoolean("unitTest", GenerateBrUnit);
    }


    /**
     * Get GenerateDecisionTest.
     * 
     * @return <code>true</code> if GenerateDecisionTest is set
     */
    public Boolean getGenerateDecisionTest()
    {
        return getBoolean("decisionTest");
    }


    /**
     * Set GenerateDecisionTest.
     * 
     * @param generateDecisionTest set to <code>true</code> if generation of 'Test' button display in artifact forms for
     * Decision Flowcharts
     */
    public void setGenerateDecisionTest(Boolean generateDecisionTest)
    {
        setBoolean("decisionTest", generateDecisionTest);
    }


    /**
     * Get GenerateSorting.
     * 
     * @return <code>true</code> if GenerateSorting is set
     */
    public Boolean getGenerateSorting()
    {
        return getBoolean("generateSorting");
    }


    /**
     * Set GenerateSorting.
     * 
     * @param generateSorting Flag that indicates whether sorting will be generated or not.
     */
    public void setGenerateSorting(Boolean generateSorting)
    {
        setBoolean("generateSorting", generateSorting);
    }


    /**
     * Get GenerateTOC.
     * 
     * @return <code>true</code> if GenerateTOC is set
     */
    public Boolean getGenerateTOC()
    {
        return getBoolean("generateTOC");
    }


    /**
     * Set GenerateTOC.
     * 
     * @param generateTOC Flag that indicates whether TOC will be generated or not.
     */
    public void setGenerateTOC(Boolean generateTOC)
    {
        setBoolean("generateTOC", generateTOC);
    }


    /**
     * Get the value of TOC.expansionLevels
     * 
     * @return the value of TOC.expansionLevels
     */
    public String getTOCExpansionLevels()
    {
        // Unlike the other options this is kept as a plain string and is not parsed or checked
        // here.
        return get("TOC.expansionLevels");
    }


    /**
     * Set the value of TOC.expansionLevels
     * 
     * @param letter the new value of TOC.expansionLevels
     */
    public void setTOCExpansionLevels(String letter)
    {
        set("TOC.expansionLevels", letter);
    }


    /**
     * Get GenerateCompileCommand.
     * 
     * @return <code>true</code> if GenerateCompileCommand is set
     */
    public Boolean getGenerateCompileCommand()
    {
        return getBoolean("generateCompileCommand");
    }


    /**
     * Set GenerateCompileCommand.
     * 
     * @param generateCompileCommand set to <code>true</code> if generation of 'Compile' perspective menu command
     */
    public void setGenerateCompileCommand(Boolean generateCompileCommand)
    {
        setBoolean("generateCompileCommand", generateCompileCommand);
    }


    /**
     * Get generateCreateProjectCommand.
     * 
     * @return <code>true</code> if generateCreateProjectCommand is set
     */
    public Boolean getGenerateCreateProjectCommand()
    {
        return getBoolean("generateCreateProjectCommand");
    }


    /**
     * Set generateCreateProjectCommand.
     * 
     * @param generateCreateProjectCommand set to <code>true</code> if generation of 'Create Project' perspective menu command
     */
    public void setGenerateCreateProjectCommand(Boolean generateCreateProjectCommand)
    {
        setBoolean("generateCreateProjectCommand", generateCreateProjectCommand);
    }


    /**
     * Get GenerateOverrideHTTPConfig.
     * 
     * @return <code>true</code> if GenerateOverrideHTTPConfig is set
     */
    public Boolean getGenerateOverrideHTTPConfig()
    {
        return getBoolean("generateOverrideHTTPConfig");
    }


    /**
     * Set GenerateOverrideHTTPConfig.
     * 
     * @param generateOverrideHTTPConfig set to <code>true</code> if generation of 'Override HTTP connection configuration per
     * connection group' button display in artifact forms
     */
    public void setGenerateOverrideHTTPConfig(Boolean generateOverrideHTTPConfig)
    {
        setBoolean("generateOverrideHTTPConfig", generateOverrideHTTPConfig);
    }


    /**
     * Retrieve the category that this definition belongs to. The category identifies sections in the Remote Management console used
     * to configure settings of the connection groups.
     * 
     * @return name of the category
     */
    @Override
    public String getCategory()
    {
        // Fixed section name under which these options are grouped. Changing it moves them to
        // another category.
        return "GeneralOptions";
    }


    /**
     * create a definition that provides default values for this one.
     */
    @Override
    public NdConfigDefinition createWithDefaults(NdConfigDefinition parent, NdConfigDefaultsContext context)
    {
        // The wrapper stores this object as its delegate, so the stored values stay here and the
        // wrapper adds defaults on top.
        return new GeneralOptionsWithDefaults((NdRMADefinition) parent, this, context);
    }


    /**
     * @see NdConfigDefinition#getPropertyNames()
     */
    @Override
    protected String[] getPropertyNames()
    {
        return propertyNames;
    }


    public Boolean getExportWorkspaceCommand()
    {
        return getBoolean("exportWorkspaceCommand");
    }


    public void setExportWorkspaceCommand(Boolean genExportWorkspaceCommand)
    {
        setBoolean("exportWorkspaceCommand", genExportWorkspaceCommand);
    }


    public Boolean getShowDashboardCommand()
    {
        return getBoolean("showDashboardCommand");
    }


    public void setShowDashboardCommand(Boolean genShowDashboardCommand)
    {
        setBoolean("showDashboardCommand", genShowDashboardCommand);
    }


    public Boolean getGenerateBusinessTermsManagement()
    {
        return getBoolean("generateBusinessTermsManagement");
    }


    public void setGenerateBusinessTermsManagement(Boolean generateBusinessTermsManagement)
    {
        setBoolean("generateBusinessTermsManagement", generateBusinessTermsManagement);
    }


    /**
     * Get whether to generate Decision Trees.
     * 
     * @return
     * <code>true</code> if generate Decision Trees is set.
     */
    public Boolean getEnableDecisionTree()
    {
        return getBoolean("enableDecisionTree");
    }


    /**
     * Set whether to generate Decision Trees.
     * 
     * @param generateDecisionTrees set to <code>true</code> if Decision Trees are generated.
     */
    public void setEnableDecisionTree(Boolean generateDecisionTrees)
    {
        setBoolean("enableDecisionTree", generateDecisionTrees);
    }


    /**
     * Get whether to generate Decision Flows.
     * 
     * @return <code>true</code> if generate Decision Flows is set.
     */
    public Boolean getEnableDecisionFlow()
    {
        return getBoolean("enableDecisionFlow");
    }


    /**
     * Set whether to generate Decision Flows.
     * 
     * @param generateDecisionFlows set to <code>true</code> if Decision Flows are generated.
     */
    public void setEnableDecisionFlow(Boolean generateDecisionFlows)
    {
        setBoolean("enableDecisionFlow", generateDecisionFlows);
    }


    /**
     * Get whether to generate Decision Models.
     * 
     * @return <code>true</code> if Decision Models are generated
     */
    public Boolean getEnableDecisionModel()
    {
        return getBoolean("enableDecisionModel");
    }


    /**
     * Set whether to generate Decision Models.
     * 
     * @param generateDecisionModels set to <code>true</code> if Decision Models are generated
     */
    public void setEnableDecisionModel(Boolean generateDecisionModels)
    {
        setBoolean("enableDecisionModel", generateDecisionModels);
    }


    /**
     * Get whether to generate Decision Tables.
     * 
     * @return <code>true</code> if Decision Tables are generated
     */
    public Boolean getEnableDecisionTable()
    {
        return getBoolean("enableDecisionTable");
    }


    /**
     * Set whether to generate Decision Tables.
     * 
     * @param generateDecisionTables set to <code>true</code> if Decision Tables are generated
     */
    public void setEnableDecisionTable(Boolean generateDecisionTables)
    {
        setBoolean("enableDecisionTable", generateDecisionTables);
    }


    /**
     * Get whether to generate Reason Code Lists.
     * 
     * @return <code>true</code> if Reason Code Lists are generated
     */
    public Boolean getEnableReasonCodeList()
    {
        return getBoolean("enableReasonCodeList");
    }


    /**
     * Set whether to generate Reason Code Lists.
     * 
     * @param generateReasonCodeList set to <code>true</code> if Reason Code Lists are generated
     */
    public void setEnableReasonCodeList(Boolean generateReasonCodeList)
    {
        setBoolean("enableReasonCodeList", generateReasonCodeList);
    }


    /**
     * Get whether to generate Function Models.
     * 
     * @return <code>true</code> if Function Models are generated
     */
    public Boolean getEnableFunction()
    {
        return getBoolean("enableFunction");
    }


    /**
     * Set whether to generate Function Models.
     * 
     * @param generateFunctionModels set to <code>true</code> if Function Models are generated
     */
    public void setEnableFunction(Boolean generateFunctionModels)
    {
        setBoolean("enableFunction", generateFunctionModels);
    }


    /**
     * Get whether to generate ruleset Models.
     * 
     * @return <code>true</code> if ruleset Models are generated
     */
    public Boolean getEnableRuleset()
    {
        return getBoolean("enableRuleset");
    }


    /**
     * Set whether to generate ruleset models.
     * 
     * @param generateRulesetModels set to <code>true</code> if ruleset models are generated
     */
    public void setEnableRuleset(Boolean generateRulesetModels)
    {
        setBoolean("enableRuleset", generateRulesetModels);
    }


    /**
     * @return <code>true</code> if the generation of scoremodels is enabled.
     */
    public Boolean getEnableScoremodel()
    {
        return getBoolean("enableScoremodel");
    }


    /**
     * Set whether providing the scoremodels as source.
     * 
     * @param generateScoremodels is set to <code>true</code> if the scoremodels are generated.
     */
    public void setEnableScoremodel(Boolean generateScoremodels)
    {
        setBoolean("enableScoremodel", generateScoremodels);
    }


    /**
     * Gets whether importing Decision Trees/Flows from analytic sources is enabled.
     * 
     * @return True if importing Decision Trees/Flows is enabled.
     */
    public Boolean getEnableDecisionTreeFromFSML()
    {
        return getBoolean("enableDecisionTreeFromFSML");
    }


    /**
     * Sets whether importing Decision Trees/Flows from analytic sources is enabled.
     * 
     * @param enableDecisionTreesFromFSML True if importing Decision Trees/Flows from analytic sources is enabled.
     */
    public void setEnableDecisionTreeFromFSML(Boolean enableDecisionTreesFromFSML)
    {
        setBoolean("enableDecisionTreeFromFSML", enableDecisionTreesFromFSML);
        // Setting this may switch enableImportAnalyticModels off, and through that
        // enableImportPMMLExecutorModels, when both import sources are now false.
        updateImportAnalyticModels();
    }


    /**
     * @return Boolean type to indicate if importing scorecards of the PMML format is enabled
     */
    public Boolean getEnableScorecardFromPMML()
    {
        return getBoolean("enableScorecardFromPMML");
    }


    /**
     * Set the flag to indicate link scoremodels with PMML models.
     * 
     * @param enableScorecardFromPMML set to <code>true</code> if scoremodels are linked with PMML models.
     */
    public void setEnableScorecardFromPMML(Boolean enableScorecardFromPMML)
    {
        setBoolean("enableScorecardFromPMML", enableScorecardFromPMML);
        // Same cascade as setEnableDecisionTreeFromFSML. Either setter can complete the pair that
        // triggers it.
        updateImportAnalyticModels();
    }


    /**
     * When no import analytic models value is set and both FSML decision trees and PMML scorecards are disabled,
     * disables importing analytic models as well.
     */
    private void updateImportAnalyticModels()
    {
        // Never overrides an explicit value. Once enableImportAnalyticModels is set, later changes
        // to the two sources leave it alone.
        if (this.getImportAnalyticModels() == null)
        {
            Boolean enableDecisionTreeFromFSML = getEnableDecisionTreeFromFSML();
            Boolean enableScorecardFromPMML = getEnableScorecardFromPMML();

            // An unset source counts as unknown, not false, so nothing is derived until both have
            // values.
            if (enableDecisionTreeFromFSML != null && enableScorecardFromPMML != null)
            {
                // Only the all-false case is derived. For example, FSML false and PMML false give
                // import false. FSML true and PMML false leave import unset, so its default still
                // applies.
                if (!enableDecisionTreeFromFSML && !enableScorecardFromPMML)
                {
                    // Goes through the setter, so an unset PMML executor flag is set to false as
                    // well.
                    setImportAnalyticModels(new Boolean(false));
                }
            }
        }
    }


    /**
     * @return <code>true</code> if the import analytic models option is enabled
     */
    public Boolean getImportAnalyticModels()
    {
        return getBoolean("enableImportAnalyticModels");
    }


    /**
     * Set the flag indicating whether to import analytic models.
     * 
     * @param importAnalyticModels represents the flag that will be either <code>true</code> or <code>false</code>.
     */
    public void setImportAnalyticModels(Boolean importAnalyticModels)
    {
        setBoolean("enableImportAnalyticModels", importAnalyticModels);
        // Keeps the PMML executor flag following this one until the executor flag is given its own
        // value.
        syncImportPMMLExecutorModels();
    }


    /**
     * Synch the PMML Executor and analytic flags.
     */
    private void syncImportPMMLExecutorModels()
    {
        // Only an unset executor flag is filled in. An explicit value, even false, is never
        // overwritten.
        if (this.getImportPMMLExecutorModels() == null)
        {
            // Copies the current analytic value as is, including null when that is unset.
            setImportPMMLExecutorModels(getImportAnalyticModels());
        }
    }


    /**
     * 
     * @return <code>true</code> when the PMML Executor is enabled
     */
    public Boolean getImportPMMLExecutorModels()
    {
        return getBoolean("enableImportPMMLExecutorModels");
    }


    /**
     * @param executor <code>true</code> to enable the PMML Executor.
     */
    public void setImportPMMLExecutorModels(Boolean executor)
    {
        setBoolean("enableImportPMMLExecutorModels", executor);
    }


    public Boolean getValidateOnLoad()
    {
        return getBoolean("validateOnLoad");
    }


    public void setValidateOnLoad(Boolean validateOnLoad)
    {
        setBoolean("validateOnLoad", validateOnLoad);
    }

    /**
     * Read-side view that serves defaults for properties that have no stored value. Values stay in
     * the delegate passed to the constructor.
     */
    static class GeneralOptionsWithDefaults
        extends NdRMADGeneralOptions
    {
        public GeneralOptionsWithDefaults(NdRMADefinition parent, NdRMADGeneralOptions delegate, NdConfigDefaultsContext defaultsContext)
        {
            super(parent, delegate, defaultsContext);
            // The defaults need the parent to tell a new definition from an existing one, so they
            // are built with it.
            setDefaults(new GeneralOptionsDefaults(getPropertyPrefix(), parent));
        }


        @Override
        public NdConfigDefinition createWithDefaults(NdConfigDefinition parent, NdConfigDefaultsContext context)
        {
            // Already the defaults view. Returning this avoids wrapping it a second time.
            return this;
        }


        @Override
        public void copyFrom(NdConfigDefinition src)
            throws NdConfigurationException
        {
            // Copied values go to the delegate that stores them, not to this wrapper.
            getDelegate().copyFrom(src);
        }

        /**
         * Extends the common defaults with two cases that depend on the runtime state. All other
         * properties fall through to NdRMADCommonDefaults.
         */
        private class GeneralOptionsDefaults
            extends NdRMADCommonDefaults
        {
            NdRMADefinition definition;

            public GeneralOptionsDefaults(String propertyPrefix, NdRMADefinition definition)
            {
                super(propertyPrefix);
                this.definition = definition;
            }


            @Override
            public String getDefaultValue(String propertyName, NdConfigDefaultsContext context)
            {
                // validateOnLoad defaults to true only for a new definition. For an existing one
                // it falls through to the common default.
                if (propertyName.equals("validateOnLoad"))
                {
                    if (!definition.isExistingRMAD())
                    {
                        return "true";
                    }
                }
                else
                {
                    // The PMML executor import defaults to false when PmmlExecutorSupport reports
                    // no support. With support, the common default applies.
                    if (propertyName.contentEquals("enableImportPMMLExecutorModels") && !PmmlExecutorSupport.isSupported())
                    {
                        return "false";
                    }
                }

                // Reached for every other property, and also for the two above when their
                // condition does not hold.
                return super.getDefaultValue(propertyName, context);
            }

        }
    }
}
