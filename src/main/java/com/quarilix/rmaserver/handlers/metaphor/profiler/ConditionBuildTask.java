package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.engines.rules.NdExitRuntimeException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleBase;
import com.quarilix.engines.rules.NdStringProjectResource;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Profiles constant conditions by compiling one boolean variable per condition and record, then
 * activating the edges whose variable is true.
 */
public class ConditionBuildTask extends AbstractProfiler
{
    ConditionBuildTask(ProfileDataSet dataSet, DecisionTable model, ProviderRegistry context) throws ProfilerException
    {
        super(dataSet, model, context);
    }

    @Override
    protected ProfileTask[] createTasks()
    {
        // A single task covers every constant condition index; the work is not split across tasks.
        return new ProfileTask[]
        {
            new ConditionRunnable(getConstantConditionIndices())
        };
    }

    @Override
    protected ProfileTask createSingleTask() throws ProfilerException
    {
        // Builds a fresh runnable on each call; it shares no state with tasks made earlier.
        return createTasks()[0];
    }

    /**
     * Method to create a rule source profiling statement from the rule predicate represenetation in rma
     * @param tableRow row whose conditions are profiled
     * @param record data record supplying the condition values
     * @return the profiling clause for this condition
     */
    private String buildConditionClause(TableRow tableRow, ProfileRecord record) throws ProfilerException
    {
        // Expression i is paired with field i of the record and attribute type i, so there may not
        // be more expressions than attributes.
        NdDecTableRmaServerModel.CellSrlDescriptor[] exps = tableRow.getExpressions();
        if (exps.length > getAttributeTypes().length)
        {
            // we got more conditions than we have columns.
            throw new ProfilerException(NdStrings.get("ConditionCountMismatch"));
        }
        String srl, propStr, fieldType;
        String[] paramTypes = getAttributeTypes();
        NdDecTableRmaServerModel.CellSrlDescriptor cellDescriptor = null;
        NdDecTableRmaServerModel.PropertyExpressionDescriptor[] propDescriptors = null;
        String result = "";
        for (int i = 0; i < exps.length; i++)
        {
            // Case 0 keeps the SRL unchanged, so that clause has the same value for every record;
            // more than one property expression is rejected.
            cellDescriptor = AbstractProfiler.rewriteDescriptor(exps[i]);
            propDescriptors = cellDescriptor.getPropertyDescriptors();
            srl = cellDescriptor.getSrl();
            switch (propDescriptors.length)
            {
                case 0:
                    result += srl;
                    break;
                case 1:
                    String fieldVal;
                    // Field values are read by attribute position, not by header name.
                    fieldVal = record.getFieldValue(i);
                    // just take the property expression string as a literal
                    propStr = propDescriptors[0].getPropertyExpression();
                    fieldType = propDescriptors[0].getPropertyType();
                    // the predicate has exactly one property expression therefore just insert it as
                    // a value.
                    try
                    {
                        // The display value is converted to content form for the attribute type
                        // before it goes into the clause.
                        fieldVal = getContext().convertDisplayToContent(fieldVal, paramTypes[i]);
                        result += formatCondition(srl, propStr, fieldVal, fieldType);
                    }
                    catch (NumberFormatException e)
                    {
                        // The message names the record and its 1-based column as
                        // "identifier,column"; the NumberFormatException is not attached as the
                        // cause.
                        throw new NdWrappedRuntimeException(NdStrings.format("InvalidInputForType", fieldVal, record.getIdentifier() + "," + record.getFieldLength(i), paramTypes[i]), null);
                    }
                    catch (NdTemplateException e)
                    {
                        throw new NdWrappedRuntimeException(NdStrings.format("InvalidInput", fieldVal, record.getIdentifier() + "," + record.getFieldLength(i)), e);
                    }
                    break;
                default:
                    // this legacy metaphor table has multiple property expressions in one
                    // condition: This format is not supported
                    throw new ProfilerException(NdStrings.formatArray("MultiplePropertyExpressoinsError", new Object[] { tableRow.getIdentifier(), srl }));
            }
            // Clauses are joined with " and " and the whole is wrapped in parentheses, e.g. "a >
            // 3" and "b = 5" give "(a > 3 and b = 5)".
            if (i != exps.length - 1)
            {
                result += " and ";
            }
        }
        // enclose the combined condition in parentheses
        return "(" + result + ")";
    }

    /**
     * Method to merge an exising srl condition with a new property expression match value
     * @param srl statement to convert, may be blank
     * @param expression to replace throughout the statement
     * @param value which replaces the expression
     * @param fieldType type of field (boolean, number, string, date, time, timestamp)
     * @return a string containing the new statement
     * @throws ProfilerException
     */
    private static String formatCondition(String srl, String expression, String value, String fieldType) throws ProfilerException
    {
        // The property expression is escaped so it matches literally, and every occurrence in the
        // SRL is replaced, e.g. SRL "age > 18", expression "age" and number value "42" give "42 >
        // 18".
        String expr = MetaphorDecTableHelper.escapeRegex(expression);
        // Strings are escaped and double-quoted, and date, time and timestamp values are
        // single-quoted; any other type is inserted as is.
        if ("string".equals(fieldType))
        {
            // surround string with quotes
            value = "\"" + NdPromProviderUtil.escapeForSrlString(value) + "\"";
        }
        else if ("time".equals(fieldType) || "timestamp".equals(fieldType) || "date".equals(fieldType))
        {
            // surround date/time with single quotes
            value = "'" + value + "'";
        }
        try
        {
            srl = MetaphorDecTableHelper.substituteRegex(srl, expr, value);
        }
        catch (NdRegExSyntaxException e)
        {
            throw new ProfilerException(e);
        }
        return srl;
    }

    /**
     * Runs in three phases (building the source, compiling, evaluating) and checks the cancel flag
     * between them; a cancelled run returns without setting a state or marking itself finished.
     */
    private class ConditionRunnable implements ProfileTask
    {
        private int[] rowIndexes;
        private boolean cancelled;
        private boolean finished;
        private NdRuleAgent agent;

        ConditionRunnable(int[] rowIndexes)
        {
            this.rowIndexes = rowIndexes;
            cancelled = false;
            finished = false;
        }

        @Override
        public void run()
        {
            // Stays null until the source is complete, so a failure while building it reports no
            // source.
            String predicateSource = null;
            try
            {
                // initialize
                StringBuffer predicates = new StringBuffer();
                // The count comes from the data set, but records are read from the model's record
                // nodes, so the model must hold a record node for every index below this count.
                int recordCount = getDataSet().getRecordCount();
                // b_0_0 is a boolean initially a > b.
                for (int i = 0; i < rowIndexes.length; i++)
                {
                    if (cancelled == true)
                    {
                        return;
                    }
                    // the table row of this condition index
                    int conditionIndex = rowIndexes[i];
                    TableRow tableRow = getModel().getConditionNode(conditionIndex).getCondition2();
                    // iterate the records for this row
                    for (int j = 0; j < recordCount; j++)
                    {
                        int recordIndex = j;
                        RecordNode recordNode = getModel().getRecordNode(recordIndex);
                        // Each pair gets its own variable, e.g. condition 3 and record 0 give
                        // "b_3_0 is a boolean initially (...).".
                        predicates.append("b_");
                        predicates.append(conditionIndex);
                        predicates.append("_");
                        predicates.append(recordIndex);
                        predicates.append(" is a boolean initially ");
                        predicates.append(buildConditionClause(tableRow, recordNode.getRecord2()));
                        predicates.append(".\n");
                    }
                }
                // Progress milestones: 5 after building, 25 after compiling, then rising towards
                // 100 during evaluation.
                setResult(5);
                // compile
                if (cancelled == true)
                {
                    return;
                }
                // The whole source is compiled once for all rows and records, so one bad clause
                // fails the entire run.
                agent = NdRuleAgent.createRuleAgent(new NdStringProjectResource());
                agent.loadProject();
                NdStringRuleBaseResource srlSpec = new NdStringRuleBaseResource();
                predicateSource = predicates.toString();
                srlSpec.setText(predicateSource);
                NdRuleBase theRuleBase = new NdRuleBase(agent, srlSpec);
                agent.add(theRuleBase);
                agent.compile();
                agent.initialize();
                setResult(25);
                // execute
                if (cancelled == true)
                {
                    return;
                }
                for (int i = 0; i < rowIndexes.length; i++)
                {
                    if (cancelled == true)
                    {
                        return;
                    }
                    int conditionIndex = rowIndexes[i];
                    // A row is marked non-constant only when the data set has at least one record.
                    for (int j = 0; j < recordCount; j++)
                    {
                        int recordIndex = j;
                        // The name must be built exactly as in the generated source, or the lookup
                        // misses the variable.
                        if (agent.getVariableBooleanValue("b_" + conditionIndex + "_" + recordIndex) == true)
                        {
                            getModel().activate(new NodeEdge(conditionIndex, recordIndex));
                        }
                        // disable the row as we have already profiled it
                        getModel().getConditionNode(conditionIndex).setConstant(false);
                    }
                    // Progress after row i, e.g. with 4 rows: 25, 43.75, 62.5, 81.25; 100 is set
                    // only on success.
                    setResult(25.0 + 75.0 * i / rowIndexes.length);
                }
                // we're finished - free up the agent resources
                try
                {
                    // A failure to exit is ignored; the activations are already in the model.
                    agent.exit();
                }
                catch (NdExitRuntimeException e)
                {
                }
            }
            catch (Throwable t)
            {
                // Any failure sets result 0 and state 4 and leaves finished false; activations
                // made before the failure stay in the model.
                setError(AbstractProfiler.wrapCompilationError(t, predicateSource));
                setResult(0);
                setState(4);
                return;
            }
            // done...
            setResult(100);
            // Success sets state 3, clears pending and marks the task finished.
            setState(3);
            setPending(false);
            finished = true;
        }

        @Override
        public double getProgress()
        {
            // Always reports 100, whatever phase the run is in.
            return 100;
        }

        @Override
        public void cancel()
        {
            cancelled = true;
        }

        @Override
        public boolean isFinished()
        {
            return finished;
        }
    }
}
