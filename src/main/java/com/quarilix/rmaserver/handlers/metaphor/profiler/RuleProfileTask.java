/*
 * Profiles a decision table by turning the condition cells of selected rows into one generated SRL
 * function and running it over every data record. run optionally rebuilds the activation graph,
 * compiles an agent through compileAgent, then converts each record's fields to the attribute
 * types, invokes evaluateRecord and hands the returned boolean matrix to recordMatches, which
 * activates a row-to-record edge when all of a row's cells are true. Progress moves through
 * setResult from 0, to 5 when the graph is rebuilt, to 25, then 25 + 75 * recordIndex /
 * recordCount, e.g. 62.5 after record 2 of 4.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.engines.rules.NdAdvisorExternalObject;
import com.quarilix.engines.rules.NdFunction;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleBase;
import com.quarilix.engines.rules.NdStringProjectResource;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;

import java.util.Enumeration;

public class RuleProfileTask extends AbstractProfiler
{
    RuleProfileTask(ProfileDataSet dataSet, DecisionTable model, ProviderRegistry context) throws ProfilerException
    {
        super(dataSet, model, context);
    }

    /**
     * The activation graph is built by the profiling runnable instead.
     */
    @Override
    protected void initModel() throws ProfilerException
    {
    }

    /**
     * Profiles every table row, 0 to getRowCount2() - 1, and asks the runnable to rebuild the
     * activation graph first, because initModel in this class is empty.
     */
    @Override
    protected ProfileTask[] createTasks() throws ProfilerException
    {
        int count = getTable().getRowCount2();
        int[] rowIndices = new int[count];
        for (int i = 0; i < count; i++)
        {
            rowIndices[i] = i;
        }
        return new ProfileTask[]
        {
            new ProfileRunnable(rowIndices, true)
        };
    }

    @Override
    protected ProfileTask createSingleTask() throws ProfilerException
    {
        // Covers only the condition rows still marked constant and keeps the existing graph, so no
        // rebuild happens.
        return new ProfileRunnable(getConstantConditionIndices(), false);
    }

    private class ProfileRunnable implements ProfileTask
    {
    	/**
    	 * Holds the last generated SRL so failures in compiling or running can be reported
    	 * together with the source.
    	 */
    	private String ruleSource = null;
        private int[] rowIndexes = new int[0];
        /**
         * Kept between runs so a rerun can exit the previous agent before compiling a new one.
         */
        private NdRuleAgent agent = null;
        private boolean cancelled = false;
        /**
         * Set by compileAgent to the evaluateRecord function; run must compile before the record
         * loop uses it.
         */
        private NdFunction evaluator = null;
        /**
         * True only for the task built by createTasks.
         */
        private boolean buildGraph = true;

        private ProfileRunnable(int[] rowIndexes, boolean buildGraph) throws ProfilerException
        {
            this.rowIndexes = rowIndexes;
            this.buildGraph = buildGraph;
        }

        @Override
        public void run()
        {
            try
            {
                // reset progress
                setResult(0);
                long start, finish;
                start = System.currentTimeMillis();
                // RuleProfileTask.super.initModel reaches the superclass version, since this class
                // overrides initModel with an empty body.
                if (cancelled == false && buildGraph)
                {
                    // build the prerequisite activation graph
                    RuleProfileTask.super.initModel();
                    setResult(5);
                }
                finish = System.currentTimeMillis();
                // Milliseconds are divided by 1000 in integer arithmetic, so 1999 ms logs as "1s".
                NdLogger.getLogger().log("Built activation graph in " +
                    ((finish - start) / 1000) + "s", NdLogLevel.INFO);

                // compile the rules
                if (cancelled == false)
                {
                    // cancel old rules
                    if (agent != null)
                    {
                        // Errors from shutting down a previous agent are ignored so they cannot
                        // block recompilation.
                        try
                        {
                            agent.exit();
                        }
                        catch (Exception e) {}
                    }
                    // compile the profiling rules
                    start = System.currentTimeMillis();
                    // Also sets evaluator and ruleSource as side effects.
                    agent = compileAgent();
                    setResult(25);
                    finish = System.currentTimeMillis();
                    NdLogger.getLogger().log("Compiled agent in " +
                        ((finish - start) / 1000) + "s", NdLogLevel.INFO);
                }

                // run the profile activity
                start = System.currentTimeMillis();
                ProviderRegistry context = getContext();
                int recordCount = getDataSet().getRecordCount();
                // Cancellation is checked before each record, so a cancel stops the loop between
                // evaluations.
                for (int recordIndex = 0; recordIndex < recordCount && cancelled == false; recordIndex++)
                {
                    // get the parameter values and invoke function
                    ProfileRecord record = (ProfileRecord)getDataSet().getRecord(recordIndex);
                    // One argument per attribute type, in column order, each converted from
                    // display text using the type at the same index.
                    Object[] parameterValues = new Object[getAttributeTypes().length];
                    for (int i = 0; i < parameterValues.length; i++)
                    {
                        parameterValues[i] = context.convertDisplayToContent(
                            record.getFieldValue(i), getAttributeTypes()[i]);
                    }
                    // evaluateRecord returns the result matrix; only an NdAdvisorExternalObject
                    // result is examined, anything else leaves the graph unchanged for this
                    // record.
                    Object returnVal = evaluator.invoke(parameterValues);
                    // process the returned 2d array of rule results
                    if (returnVal instanceof NdAdvisorExternalObject)
                    {
                        recordMatches((NdAdvisorExternalObject)returnVal, recordIndex);
                    }
                    // update progress
                    setResult(25.0 + 75.0 * recordIndex / recordCount);
                }
				// clear the agent				
				try
				{
					// The compiled agent is released once the records are processed; exit errors
					// are ignored.
					agent.exit();
				}
				catch (Exception e) {}
                finish = System.currentTimeMillis();
                NdLogger.getLogger().log("Finished run in " +
                    ((finish - start) / 1000) + "s", NdLogLevel.INFO);

                // A cancelled run leaves state and pending untouched, so it is marked neither
                // complete nor failed.
                if (cancelled == false)
                {
                    setState(3);
                    setPending(false);
                }
            }
            catch (Throwable t)
            {
                // Any failure, including errors from conversion or evaluation, ends the task with
                // state 4 and an error carrying the generated rule source when one exists.
                setState(4);
                setError(wrapCompilationError(t, ruleSource));
            }
        }

        @Override
        public double getProgress()
        {
            // The fixed -1 gives no progress figure here; progress flows through setResult during
            // run.
            return -1;
        }

        @Override
        public boolean isFinished()
        {
            // Completion is signalled through setState and setPending in run instead.
            return false;
        }

        @Override
        public void cancel()
        {
            // Only sets a flag; run checks it at its stage boundaries and before each record.
            cancelled = true;
        }

        /**
         * Method to process an NdAdvisorExternalObject and update the activation grid based on that result.
         */
        void recordMatches(NdAdvisorExternalObject matches, int recordIndex)
        {
            // The outer collection holds one entry per generated theResult row, in the order of
            // rowIndexes, so the idx-th entry belongs to condition rowIndexes[idx]; that row is
            // activated for this record only when every cell in its entry is true.
            if (matches.isCollection())
            {
                Object matchObj = matches.getImplementationObject();
                if (matchObj instanceof NdCollection)
                {
                    Enumeration enumeration = ((NdCollection)matchObj).buildEnumeration();
                    int idx = 0;
                    while (enumeration.hasMoreElements())
                    {
                        Object nextObj = enumeration.nextElement();
                        if (allTrue(nextObj))
                        {
                            // add the activation to the diagram
                            getModel().activate(new NodeEdge(rowIndexes[idx], recordIndex));
                        }
                        // disable the row as we have already profiled it
                        getModel().getConditionNode(rowIndexes[idx]).setConstant(false);
                        idx++;
                    }
                }
            }
        }

        /**
         * Method to return true if all of the boolean values in an array are true.
         * @param testObj one element of the agent return value, a fixed array of boolean
         */
        @SuppressWarnings("unchecked")
		boolean allTrue(Object testObj)
        {
            // Collection elements are cast to Boolean and the first false ends the check; an empty
            // collection or array counts as true.
            if (testObj instanceof NdCollection)
            {
                // try to process if this is a collection rather than primitive array
                Enumeration enumeration = ((NdCollection)testObj).buildEnumeration();
                while (enumeration.hasMoreElements())
                {
                    Boolean nextObj = (Boolean)enumeration.nextElement();
                    if (nextObj.booleanValue() == false)
                    {
                        return false;
                    }
                }
                return true;
            }
            if (testObj instanceof boolean[])
            {
                boolean[] testValues = (boolean[])testObj;
                for (int i = 0; i < testValues.length; i++)
                {
                    if (testValues[i] == false)
                    {
                        return false;
                    }
                }
                return true;
            }
            // in all other cases consider the value true
            return true;
        }

        /**
         * Method to obtain the source of the ruleset to invoke.
         * @throws NdTemplateException
         */
        private String buildRuleSource() throws NdTemplateException, ProfilerException
        {
            // The generated SRL has four parts: a Record type with one field per attribute, the
            // theResult matrix, initResults which fills each of its rowIndexes.length rows with
            // paramTypes.length false values, and evaluateRecord which takes every attribute as a
            // string, converts it into theRecord and writes one boolean per condition cell.
            StringBuffer srlBuf = new StringBuffer();
            // type a record with the parameter types
            srlBuf.append("a Record is an object with {\n");
            String[] paramTypes = getAttributeTypes();
            for (int i = 0; i < paramTypes.length; i++)
            {
                // With types {"number", "string"} this emits "a param0: a number," then "a param1:
                // a string", with no comma after the last field.
                srlBuf.append("a param" + i + ": a " + paramTypes[i]);
                if (i < paramTypes.length - 1)
                {
                    srlBuf.append(",\n");
                }
                else
                {
                    srlBuf.append("\n");
                }
            }
            srlBuf.append("}\n\n");
            // variable to hold record
            srlBuf.append("theRecord is a Record;\n");
            // a 2 d array of booleans to be used as a result matrix
            srlBuf.append("theResult is some fixed array of fixed array of boolean initially a fixed array of "+ rowIndexes.length + " fixed array of boolean;\n");
            // initialization function
            srlBuf.append("compiled function initResults is \n{\n");
            for (int i = 0; i < rowIndexes.length; i++)
            {
                srlBuf.append("theResult[" + i + "] = (a fixed array of " + paramTypes.length + " boolean initially { ");
                for (int x = 0; x < paramTypes.length; x++)
                {
                    srlBuf.append("it[" + x + "] = false" + ((x < paramTypes.length - 1) ? ", " : " "));
                }
                srlBuf.append(" });\n");
            }
            srlBuf.append("}\n");
            // evaluation function
            srlBuf.append("compiled function evaluateRecord\n");
            srlBuf.append("for {\n");
            // parameters
            for (int i = 0; i < paramTypes.length; i++)
            {
                // Every parameter is declared as a string whatever its attribute type; conversion
                // happens in the next loop.
                srlBuf.append("p" + i + ": a string");
                if (i < paramTypes.length - 1)
                {
                    srlBuf.append(",\n");
                }
                else
                {
                    srlBuf.append("\n");
                }
            }
            srlBuf.append("}\n");
            srlBuf.append("returning a fixed array of fixed array of boolean\n");
            srlBuf.append("is {\n");
            // convert the strings to their types
            for (int i = 0; i < paramTypes.length; i++)
            {
                if (paramTypes[i].equals("string"))
                {
                    // if it's a string there's no conversion
                    srlBuf.append("theRecord.param" + i + " = p" + i + ";\n");
                }
                else
                {
                    // Non-string values are converted with an SRL cast such as "theRecord.param0 =
                    // p0 as a number;".
                    srlBuf.append("theRecord.param" + i + " = p" + i + " as a " + paramTypes[i] + ";\n");
                }
            }
            // iterate through the rows populating the results
            for (int i = 0; i < rowIndexes.length; i++)
            {
                // Row i of theResult corresponds to rowIndexes[i], which recordMatches relies on
                // when reading results back.
                TableRow row = getModel().getConditionNode(rowIndexes[i]).getCondition2();
                NdDecTableRmaServerModel.CellSrlDescriptor[] expressions = row.getExpressions();
                for (int j = 0; j < expressions.length; j++)
                {
                    NdDecTableRmaServerModel.CellSrlDescriptor descriptor = rewriteDescriptor(expressions[j]);
                    String srl;
                    try
                    {
                        // Line breaks in the cell SRL become spaces so each assignment stays on
                        // one line of the generated source.
                        srl = MetaphorDecTableHelper.substituteRegex(descriptor.getSrl(), "\n", " ");
                    }
                    catch (NdRegExSyntaxException e)
                    {
                        throw new ProfilerException(e);
                    }
                    NdDecTableRmaServerModel.PropertyExpressionDescriptor[] propDescriptors = descriptor.getPropertyDescriptors();
                    switch (propDescriptors.length)
                    {
                        case 0 :
                            // A cell without a property expression is emitted as written, with no
                            // added parentheses or boolean cast.
                            srlBuf.append("theResult[" + i + "][" + j + "] = " + srl + ";\n");
                            break;
                        case 1 :
                            // just take the property expression string as a literal
                            String propStr = propDescriptors[0].getPropertyExpression();
                            // format the condition for use in an SRL expression
                            try
                            {
                                // use the attribute index in our parameter list as a field name
                                srl = MetaphorDecTableHelper.substituteRegex(srl, propStr, "theRecord.param" + j);
                            }
                            catch (NdRegExSyntaxException e)
                            {
                                throw new ProfilerException(e);
                            }
                            // Example: cell "X > 5" with property expression "X" in column 1
                            // becomes "(theRecord.param1 > 5) as a boolean"; the column index j
                            // picks the parameter, and parentheses are added only when the text
                            // does not already start with one.
                            if (srl.startsWith("(") == false)
                            {
                                srl = "(" + srl + ")";
                            }
                            // store the result of this condition column for this table row
                            srlBuf.append("theResult[" + i + "][" + j + "] = " + srl + " as a boolean;\n");
                            break;
                        // More than one property expression in a cell aborts generation with a
                        // ProfilerException naming the row.
                        default:
                            // this legacy metaphor table has multiple property expressions in one
                            // condition: This format is not supported
                            throw new ProfilerException(NdStrings.formatArray("MultiplePropertyExpressoinsError", new Object[] { row.getIdentifier(), srl }));
                    }
                }
            }
            srlBuf.append("return theResult;\n");
            srlBuf.append("}\n\n");
            // Stored before compiling so a compile failure can be reported with this source.
            ruleSource = srlBuf.toString();
            return ruleSource;
        }

        /**
         * Method to create or replace the current compiled agent from the widget model
         * @return the compiled agent
         */
        private NdRuleAgent compileAgent() throws ProfilerException
        {
            // Builds a fresh agent on each call: generate the source, load an empty string
            // project, add the source as a rule base, compile, initialize, run initResults once,
            // then keep evaluateRecord for the record loop.
            NdRuleAgent localAgent = null;
            // initialize
            try
            {
                ruleSource = buildRuleSource();
                // create our agent
                localAgent = NdRuleAgent.createRuleAgent(new NdStringProjectResource());
                localAgent.loadProject();
                NdStringRuleBaseResource srlSpec = new NdStringRuleBaseResource();
                srlSpec.setText(ruleSource);
                NdRuleBase theRuleBase = new NdRuleBase(localAgent, srlSpec);
                localAgent.add(theRuleBase);
                localAgent.compile();
                localAgent.initialize();
                // initialize results
                NdFunction initializer = localAgent.lookupFunction("initResults");
                // initResults must run before any evaluateRecord call, since evaluateRecord writes
                // into the theResult rows it creates.
                initializer.invoke(new Object[] {});
                // store the single evaluator function
                evaluator = localAgent.lookupFunction("evaluateRecord");
                return localAgent;
            }
            catch (Exception e)
            {
                // Every failure, from source generation through function lookup, becomes a
                // ProfilerException carrying the rule source when it was generated.
                throw new ProfilerException(wrapCompilationError(e, ruleSource));
            }
        }
    }
}
