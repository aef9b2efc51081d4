/*
 * Turns the comma- and colon-encoded strings from the decision tree editor into values and
 * decision keys of a decision tree instance. The six-argument initDecJSTreeInstanceModel writes
 * the return type and one parameter list entry per name:type pair. It renames parameters that the
 * instance model stores differently and rewrites the matching entries in the condition and action
 * strings. It then hands those strings to the four-argument overload. That overload parses them
 * with parseConditionVars and parseActionVar, resolves each dotted path through splitDottedPath
 * against the builder's context, adds decision keys and saves the builder.
 */
package com.quarilix.rmaserver.handlers.metaphor.dectree;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdPromRmaProject;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;
import com.quarilix.template.metaphor.decjstree.NdDecTreeModelBuilder;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdHashMap;
import com.fico.decmethod.expression.Variable;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdDecJSTreeUtil {

    /**
     * Splits on every dot and keeps empty segments, so the count is dots plus one: the first loop
     * counts one token per indexOf call, including the final call that returns -1. For example,
     * customer.address.city gives customer, address, city, and a..b gives a, an empty string, b.
     */
    private static String[] splitDottedPath(String path)
    {
		int dotIndex = 0;
		int tokenIndex = 0;
		int numTokens = 0;

        while(dotIndex >= 0)
        {
            dotIndex = path.indexOf('.', tokenIndex);
            tokenIndex = dotIndex + 1;
            numTokens++;
        }

        String[] tokens = new String[numTokens];
        tokenIndex = 0;

        for(int i = 0; i < numTokens; i++)
        {
            dotIndex = path.indexOf('.', tokenIndex);

            if(dotIndex >= 0)
                tokens[i] = path.substring(tokenIndex, dotIndex);
            else
                tokens[i] = path.substring(tokenIndex);

            tokenIndex = dotIndex + 1;
        }


        return tokens;
    }

    public static void initDecJSTreeInstanceModel(
            NdRmaProject rmaProject,
            NdRmaInstance rmaInstanceWrapper,
            String dtreeCondVars,
            String dtreeActionVars,
            String dtreeParameters,
            String dtreeReturnType) throws NdRMAException
    {
        // A null return type becomes void; any other value is trimmed before it is stored.
        String dtreeRetType = dtreeReturnType != null ? dtreeReturnType.trim() : "void";
        NdInstanceElementNode dtreeReturnTypeNode = rmaInstanceWrapper.lookupInstanceElementNode("0", "decisionTreeReturnType", false);
        rmaInstanceWrapper.setNodeValue(dtreeReturnTypeNode, dtreeRetType);

        // Parameters arrive as comma-separated name:type pairs; for example, p1:integer,p2:string
        // adds two list entries. Entries are not trimmed, so a space after a comma stays in the
        // name.
        if(dtreeParameters != null && dtreeParameters.trim().length() > 0)
        {
            NdInstanceElementNode dtreeParametersNode = rmaInstanceWrapper.lookupInstanceElementNode("0", "decisionTreeParameters.ParametersVH", false);
            StringTokenizer st = new StringTokenizer(dtreeParameters, ",");
            String[]tokens = new String[st.countTokens()];
            int j = 0;
            // The map holds every requested name before any entry is created, so a generated
            // replacement cannot reuse the name of a parameter that comes later.
            NdHashMap map = new NdHashMap();
            int paramCntr = 1;
            while(st.hasMoreTokens())
            {
                tokens[j] = st.nextToken();
                // An entry without a colon makes indexOf return -1, and substring then throws
                // StringIndexOutOfBoundsException.
                String key = tokens[j].substring(0, tokens[j].indexOf(':'));
                map.put(key, "");
                j++;
            }

            for(j = 0; j < tokens.length; j++)
            {
                StringTokenizer st2 = new StringTokenizer(tokens[j], ":");
                String []token = new String[st2.countTokens()];
                int k =0;
                while(st2.hasMoreTokens())
                {
                    token[k++] = st2.nextToken();
                }
                NdInstanceElementNode apNode = rmaInstanceWrapper.addListInstance(dtreeParametersNode);
                NdAbstractInstanceNode instanceNode2 = (NdAbstractInstanceNode)apNode;
                NdInstanceElementNode paramNameNode = rmaInstanceWrapper.lookupInstanceElementNode("0", instanceNode2.getUidPath() + "." + "ParameterNameVH", false);
                String oldName = token[0];
                rmaInstanceWrapper.setNodeValue(paramNameNode, oldName);
                // The name is read back because the stored value can differ from the one set; a
                // difference triggers the rename handling below.
                paramNameNode = rmaInstanceWrapper.lookupInstanceElementNode("0", instanceNode2.getUidPath() + "." + "ParameterNameVH", false);
                String paramName = ((NdInstanceNodeImpl)paramNameNode).getValue();

                if(!paramName.equals(oldName))
                {
                    // If the stored name matches a requested one, the candidates parameter1,
                    // parameter2 and so on are tried, skipping names in the map, until the model
                    // stores a candidate unchanged; the counter is shared across all parameters,
                    // so numbering continues from the last one used.
                    if(map.containsKey(paramName))
                    {
                        boolean done = false;
                        while(!done)
                        {
                            String newName = "parameter" + paramCntr++;
                            if(map.containsKey(newName))
                            {
                                continue;
                            }

                            rmaInstanceWrapper.setNodeValue(paramNameNode, newName);
                            paramNameNode = rmaInstanceWrapper.lookupInstanceElementNode("0", instanceNode2.getUidPath() + "." + "ParameterNameVH", false);
                            paramName = ((NdInstanceNodeImpl)paramNameNode).getValue();

                            if(paramName.equals(newName))
                            {
                                done = true;
                                //update map
                                map.put(paramName, "");
                            }
                        }

                    }
                    // Rewrites the first "name:type:name" entry in the condition and action
                    // strings to the accepted name. The old and new text are matched and inserted
                    // literally, and dtreeCondVars is dereferenced here without a null check.
                    String oldCond = token[0] + ":" + token[1] + ":" + token[0];
                    String newCond = paramName + ":" + token[1] + ":" + paramName;
                    dtreeCondVars = dtreeCondVars.replaceFirst(Pattern.quote(oldCond), Matcher.quoteReplacement(newCond));
                    if (dtreeActionVars != null)
                        dtreeActionVars = dtreeActionVars.replaceFirst(Pattern.quote(oldCond), Matcher.quoteReplacement(newCond));
                }
                NdInstanceElementNode paramTypeNode = rmaInstanceWrapper.lookupInstanceElementNode("0", instanceNode2.getUidPath() + "." + "ParameterTypeVH", false);
                // token[1] is the type; an entry with no type part fails when token[1] is read.
                rmaInstanceWrapper.setNodeValue(paramTypeNode, token[1]);
            }
        }

        // The possibly rewritten condition and action strings go on to the four-argument overload,
        // which also saves the builder.
        initDecJSTreeInstanceModel(rmaProject, rmaInstanceWrapper, dtreeCondVars, dtreeActionVars);
    }

    public static void initDecJSTreeInstanceModel(
            NdRmaProject rmaProject,
            NdRmaInstance rmaInstanceWrapper,
            String dtreeCondVars,
            String dtreeActionVars) throws NdRMAException
    {
        NdPromProject promProject = ((NdPromRmaProject)rmaProject).getPromProject();
        NdPromInstance promInstance = ((EntryInstanceProvider)rmaInstanceWrapper).getPromInstance();
        // The casts require the project to be an NdPromRmaProject holding an NdPromRulesProject
        // and the instance wrapper to implement EntryInstanceProvider; otherwise
        // ClassCastException is thrown.
        NdDecTreeModelBuilder decJSTBuilder = new NdDecTreeModelBuilder((NdPromRulesProject)promProject, promInstance, false, true);

        if ( dtreeCondVars != null && dtreeCondVars.trim().length() > 0 ) {
            String[][] condVars = parseConditionVars(dtreeCondVars);
            if(condVars != null)
            {
                for(int i =0; i < condVars.length; i++)
                {
                    // Field 0 of each condition entry is used as the operator and field 2 as the
                    // dotted variable path; field 1 is not read, and paths that resolve to no
                    // variable are skipped without error.
                    String operator = condVars[i][0];
                    String[] varPathTokens = splitDottedPath(condVars[i][2]);
                    Variable contextVar = decJSTBuilder.getContext().getVariable(varPathTokens);
                    if(contextVar != null)
                    {
                        decJSTBuilder.addConditionDecisionKey(
                            decJSTBuilder.getContext().getExpressionFactory().getDecisionKey(contextVar, operator, ""));
                    }
                }
            }
        }
        if ( dtreeActionVars != null && dtreeActionVars.trim().length() > 0 ) {
            // The action string is read as one entry: only its first three colon-separated fields
            // are used, the operator is always Action, and field 0 is ignored.
            String[] actionVars = parseActionVar(dtreeActionVars);
            if ( actionVars != null ) {
                String operator = "Action";
                String[] varPathTokens = splitDottedPath(actionVars[2]);
                Variable contextVar = decJSTBuilder.getContext().getVariable(varPathTokens);
                if ( contextVar != null ) {
                    decJSTBuilder.addActionDecisionKey(
                            decJSTBuilder.getContext().getExpressionFactory().getDecisionKey(contextVar, operator, ""));
                }
            }
        }
        // save runs after all condition and action keys have been added, even when none were.
        decJSTBuilder.save();
    }

    /**
     * Each comma-separated entry needs at least three colon-separated fields, each trimmed; fewer
     * throw NoSuchElementException, and extra fields are ignored. For example,
     * x:integer:customer.age,y:real:order.total gives the rows x, integer, customer.age and y,
     * real, order.total, and an empty string gives an empty array.
     */
    public static String[][] parseConditionVars(String dtreeCondVars)
    {
        StringTokenizer st = new StringTokenizer(dtreeCondVars, ",");
        String[][] tokens = null;
        tokens = new String[st.countTokens()][3];

        int i = 0;
        while(st.hasMoreTokens())
        {
            String token = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(token, ":");
            tokens[i][0] = st2.nextToken().trim();
            tokens[i][1] = st2.nextToken().trim();
            tokens[i][2] = st2.nextToken().trim();
            i++;
        }

        return tokens;
    }

    /**
     * Splits on colons only, so x:integer:a.b,y gives x, integer and a.b,y; fewer than three
     * fields throw NoSuchElementException.
     */
    public static String[] parseActionVar(String dtreeActionVar)
    {
        StringTokenizer st2 = new StringTokenizer(dtreeActionVar, ":");
        String[] tokens = new String[3];
        tokens[0] = st2.nextToken().trim();
        tokens[1] = st2.nextToken().trim();
        tokens[2] = st2.nextToken().trim();

        return tokens;
    }
}
