/*
 * Serves the server-side expression builder by resolving the instance node named by the request's
 * instanceSectionName and nodePath parameters within the entry of the session's current view. From
 * that node's instantiation element it obtains the template, its value provider and its provider
 * context. These are used to merge a provider's static arguments, turn literals into SRL text,
 * validate literals or guess their type, and convert JSON expressions to SRL. Methods that borrow
 * a provider with getProvider(false) hand it back with releaseProvider in a finally block, and
 * context flags or pushed elements are restored the same way. Results reach callers as strings,
 * string arrays or DOM elements appended to a Document.
 */
package com.quarilix.rmaserver.handlers.expressionbuilder;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.PromBackedRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidValueMessageProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ValueProviderSupport;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSingleArg;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.metaphor.expressionbuilder.ExpressionSrlConverter;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.provider.NdPromSrlExpressionProvider;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ExpressionBuilderHelper {
    /**
     * One bit per literal type for the permittedTypes request parameter, nine in all; a request
     * sums the bits, e.g. 1 + 4 + 256 = 261 marks integer, date and string as permitted.
     */
    private static final int FLAG_INTEGER = 1;
    private static final int FLAG_REAL = 2;
    private static final int FLAG_DATE = 4;
    private static final int FLAG_TIME = 8;
    private static final int FLAG_TIMESTAMP = 16;
    private static final int FLAG_DURATION = 32;
    private static final int FLAG_MONEY = 64;
    private static final int FLAG_BOOLEAN = 128;
    private static final int FLAG_STRING = 256;


    private ExpressionBuilderHelper() {
    }


    /**
     * Returns the named request parameter, treating an empty string the same as an absent one;
     * either case throws NdRmaServerException with the localized MissingParameter message
     * formatted with the parameter name.
     */
    static String getRequiredParameter(NdAction action, String parameterName)
        throws NdRmaServerException {
        String value = action.getRequestParameter(parameterName);

        if (value == null || "".equals(value)) {
            throw new NdRmaServerException(NdStrings.formatWithArg("MissingParameter", parameterName));
        }

        return value;

    }

    /**
     * Builds an InstanceExpressionBuilderModel for the entry of the request's view. nodePath and
     * instanceSectionName are optional here, so they are passed on unchecked and may be null; null
     * is returned when there is no view.
     */
    static NdSrlExpressionBuilderModel createExpressionModel(NdAction action, NdRmaSession session)
        throws NdRMAException, NdRmaServerException {
        NdRmaView view = session.getView(action.getViewId());
        NdRmaEntry entry = view.getViewEntry();

        if (view != null) {
            String nodePath = action.getRequestParameter("nodePath");
            String instanceSectionName = action.getRequestParameter("instanceSectionName");
            return new InstanceExpressionBuilderModel(NdRmaSessionSupport.getEntryAsInstance(entry), nodePath,
                instanceSectionName);
        }

        return null;
    }

    /**
     * Finds the instance node from the required nodePath and instanceSectionName parameters and
     * pushes its instantiation element onto the template manager's provider context. The element
     * is not popped here, so it stays current on the returned context.
     */
    static NdProviderContext enterInstanceContext(NdAction action, NdRmaSession session)
        throws NdRmaServerException, NdRMAException, NdTemplateException {
        NdRmaView view = session.getView(action.getViewId());
        NdRmaEntry entry = view.getViewEntry();
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entry);

        if (view != null) {
            String nodePath = getRequiredParameter(action, "nodePath");
            String instanceSectionName = getRequiredParameter(action, "instanceSectionName");
            NdInstanceElementNode node = instance.lookupInstanceElementNode(instanceSectionName, nodePath, false);

            // Any other node kind, including a null lookup result, falls through to return null.
            if (node instanceof NdAbstractInstanceNode) {
                NdInstantiationElement element = (NdInstantiationElement) ((NdAbstractInstanceNode)node).getInstantantiationElement();
                NdProviderContext context = element.getTemplate().getManager().getProviderContext();
                context.pushCurrentElement(element);
                return context;
            }
        }

        return null;
    }

    /**
     * Merges a provider's static arguments in three layers: the design provider's argument
     * defaults, then the arguments the template declares, then the element's resolved values. A
     * single-valued argument replaces any earlier entry of its name, so later layers win;
     * multi-valued ones accumulate in a Vector under their name. The table is then flattened into
     * an array whose order follows Hashtable key enumeration rather than insertion, with each
     * Vector's members kept together in arrival order. A null element yields an empty array.
     */
    public static NdProviderStaticArg[] collectProviderArguments(NdInstantiationElement element) throws NdTemplateException {
        if (element == null) {
            return new NdProviderStaticArg[0];
        }

        // The element's template must be an NdPromProvider for this cast to succeed.
        NdPromProvider promElement = (NdPromProvider)element.getTemplate();
        NdTemplateValueProvider provider = promElement.getProvider();
        Hashtable table = new Hashtable();

        // Build initial table with default argument values.
        if (provider instanceof NdDesignProvider) {
            NdDesignProvider designProvider = (NdDesignProvider)provider;
            NdDesignProviderArg[] defaultArgs = designProvider
                .getArgumentDescriptors(element.getTemplate().getManager().getProviderContext());

            for (int i=0; i < defaultArgs.length; i++) {
                // Only single-valued descriptors get a default entry, and their default value must
                // be a String; multi-valued names appear only once a declared or resolved argument
                // supplies values.
                if (defaultArgs[i] instanceof NdDesignProviderSingleArg) {
                    String argName = defaultArgs[i].getName();
                    String value = (String) ((NdDesignProviderSingleArg)defaultArgs[i]).getDefaultValue();
                    NdProviderStaticSingleArg staticSingleArg = new NdProviderStaticSingleArg(argName, value);
                    table.put(argName, staticSingleArg);
                }
            }
        }

        // Add the arguments declared by the template.
        NdProviderStaticArg[] staticArgs = promElement.getArguments();

        for (int i=0; i < staticArgs.length; i++) {
            addArgument(table, staticArgs[i]);
        }

        // Apply user defined values.
        staticArgs = element.getResolvedArguments();

        for (int i=0; i < staticArgs.length; i++) {
            addArgument(table, staticArgs[i]);
        }

        // Runs after all three layers, so the values it forces override anything the template or
        // user supplied.
        applyRuleConditionDefaults(table);

        // Each table value is either a single NdProviderStaticArg or a Vector of them built by
        // addArgument; both shapes are unpacked into the flat result.
        Enumeration enumeration = table.keys();
        Vector result = new Vector();

        while (enumeration.hasMoreElements()) {
            Object next = table.get(enumeration.nextElement());

            if (next instanceof NdProviderStaticArg) {
                result.addElement((NdProviderStaticArg) next);
            } else {
                Vector vector = (Vector) next;

                for (int i = 0; i < vector.size(); i++) {
                    result.addElement((NdProviderStaticArg) vector.elementAt(i));
                }
            }
        }

        NdProviderStaticArg[] arguments = new NdProviderStaticArg[result.size()];
        result.copyInto(arguments);

        return arguments;
    }


    /**
     * When the field-type argument's value is rule-condition, sets include-function,
     * include-ruleset and include-ruleflow to the string "false", replacing any value they held.
     * It expects the table to hold field-type as a single argument, because the value is read
     * through a cast with no presence check.
     */
    private static void applyRuleConditionDefaults(Hashtable table) {
        if ("rule-condition".equals(((NdProviderStaticArg) table.get("field-type")).getValue())) {
            table.put("include-function", new NdProviderStaticSingleArg("include-function", String.valueOf(false)));
            table.put("include-ruleset", new NdProviderStaticSingleArg("include-ruleset", String.valueOf(false)));
            table.put("include-ruleflow", new NdProviderStaticSingleArg("include-ruleflow", String.valueOf(false)));
        }
    }


    /**
     * A single-valued argument overwrites the entry for its name. A multi-valued one is appended
     * to the Vector under that name, and a fresh Vector replaces the entry first if it is missing
     * or holds a single argument. For example, a default single value followed by two multi-valued
     * arguments of the same name ends as a Vector of just those two.
     */
    private static void addArgument(Hashtable table, NdProviderStaticArg arg) {
        if (arg.isSingleValue()) {
            table.put(arg.getName(), arg);
        }
        else {
            String name = arg.getName();
            Object keyedValue = table.get(name);
            Vector valueList;

            if (keyedValue instanceof Vector == false) {
                valueList = new Vector();
                table.put(name, valueList);
            }
            else {
                valueList = (Vector) keyedValue;
            }

            valueList.addElement(arg);
        }
    }

    /**
     * Applies the same merge as collectProviderArguments, reduced to name-to-value pairs for
     * single-valued arguments only; multi-valued arguments are left out of the map.
     */
    public static NdHashMap collectProviderArgumentMap(NdInstantiationElement element) throws NdTemplateException {
        NdProviderStaticArg[] args = collectProviderArguments(element);
        NdHashMap result = new NdHashMap(args.length * 2);

        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof NdProviderStaticSingleArg) {
                result.put(args[i].getName(), ((NdProviderStaticSingleArg)args[i]).getValue());
            }
        }

        return result;
    }

    /**
     * Converts the expression with NdPromSrlExpressionProvider.convertToJsonString and appends the
     * result as the text of an expressionJsonValue element added directly to the document node.
     */
    static void appendExpressionJson(Document doc, String jsonExpression) {
        String json = NdPromSrlExpressionProvider.convertToJsonString(jsonExpression);
        Element jsonNode = doc.createElement("expressionJsonValue");
        jsonNode.setTextContent(json);
        doc.appendChild(jsonNode);
    }

    /**
     * If formatSrlValue throws, the element is still written with an empty string and the
     * exception then propagates to the caller.
     */
    static void appendSrlValue(NdAction action, NdRmaSession session, Document doc, String literalValue) throws NdRMAException, NdRmaServerException, NdTemplateException {
        String srlValue = "";

        // The finally block guarantees that the document always receives the
        // value element, even when formatting the value fails.
        try {
            srlValue = formatSrlValue(action, session, literalValue);
        }
        finally {
            Element srlValueNode = doc.createElement("expressionSrlValue");
            srlValueNode.setTextContent(srlValue);
            doc.appendChild(srlValueNode);
        }
    }

    /**
     * Converts a literal to SRL text with the value provider of the instance node named by the
     * required instanceSectionName and nodePath parameters. It returns an empty string when there
     * is no view, when the literal is null, or when the node is not an NdAbstractInstanceNode.
     */
    static String formatSrlValue(NdAction action, NdRmaSession session, String literalValue) throws NdRMAException, NdRmaServerException, NdTemplateException {
        String srlValue = "";
        NdRmaInstance instance = null;
        NdRmaView view = null;
        NdInstantiationElement element = null;
        NdProviderContext context = null;
        NdPromProvider promElement = null;
        NdTemplateValueProvider provider = null;
        NdRmaEntry entry = null;
        String instanceSectionName = null;
        NdInstanceElementNode node = null;
        String nodePath = null;

        view = session.getView(action.getViewId());
        entry = view.getViewEntry();
        instance = NdRmaSessionSupport.getEntryAsInstance(entry);

        if (view != null && literalValue != null) {
            try {
                instanceSectionName = getRequiredParameter(action, "instanceSectionName");
                nodePath = getRequiredParameter(action, "nodePath");
                node = instance.lookupInstanceElementNode(instanceSectionName, nodePath, false);

                if (node instanceof NdAbstractInstanceNode) {
                    element = (NdInstantiationElement) ((NdAbstractInstanceNode)node).getInstantantiationElement();
                    context = element.getProviderContext();
                    promElement = (NdPromProvider)element.getTemplate();
                    // getProvider(false) borrows the provider, and the finally block returns it
                    // through releaseProvider whether or not toSrlValue succeeds.
                    provider = promElement.getProvider(false);
                    srlValue = ValueProviderSupport.toSrlValue(provider, context, literalValue);
                }
            }
            finally {
                if (promElement != null) {
                    promElement.releaseProvider();
                }
            }
        }

        return srlValue;
    }

    /**
     * Checks a literal against the value provider for the requested literalType and returns a
     * pair: index 0 is "true" or "false", and index 1 is the reason, empty when there is none.
     * With a nodePath the provider comes from that instance node's template; without one, a new
     * NdPromSrlExpressionProvider is reset on the project's provider context. Both entries stay
     * null when no type provider or context was found. When rethrowException is set, a template
     * exception reaches the caller instead of becoming the reason.
     */
    public static String[] validateLiteral(NdAction action, NdRmaSession session, boolean rethrowException) throws NdRmaServerException, NdRMAException, NdTemplateException {
        boolean validValue = false;
        String value = null;
        String literalType = null;
        String literalValue = null;
        String reason = "";
        String instanceSectionName = null;
        String nodePath = null;
        NdProviderContext context = null;
        NdValuedTemplate template = null;
        NdTemplateValueProvider provider = null;
        NdTemplateValueProvider typeProvider = null;
        NdPromProject project = null;
        NdInstanceElementNode node = null;
        NdRmaInstance instance = null;
        NdRmaEntry entry = null;
        NdRmaView view = null;
        NdInstantiationElement element = null;
        String[] result = new String[2];

        view = session.getView(action.getViewId());
        entry = view.getViewEntry();
        instance = NdRmaSessionSupport.getEntryAsInstance(entry);

        if (view != null) {
            instanceSectionName = action.getRequestParameter("instanceSectionName");
            nodePath = action.getRequestParameter("nodePath");
            literalValue = getRequiredParameter(action, "literalValue");
            literalType = getRequiredParameter(action, "literalType");

            if (nodePath != null) {
                node = instance.lookupInstanceElementNode(instanceSectionName, nodePath, false);

                if (node instanceof NdAbstractInstanceNode) {
                    element = (NdInstantiationElement) ((NdAbstractInstanceNode)node).getInstantantiationElement();
                    context = element.getProviderContext();
                    template = (NdPromProvider) element.getTemplate();
                    provider = template.getProvider(false);
                }

            }
            else {
                project = ((PromBackedRmaProject) session.getProject()).getPromProject();
                provider = new NdPromSrlExpressionProvider();
                context = project.getTemplateManager().getProviderContext();
                provider.reset(context);
            }

            if (provider != null) {
                try {
                    // Either source of provider is cast to NdPromSrlExpressionProvider to look up
                    // the provider for the literal type.
                    typeProvider = ((NdPromSrlExpressionProvider) provider).getValueProviderForType(literalType);
                } finally {
                    // Releases the borrowed template provider here only when validation will not
                    // run, including when the lookup throws; otherwise the finally block after
                    // validation releases it, so it is released once on each path.
                    if ((typeProvider == null || context == null) && template != null) {
                        template.releaseProvider();
                    }
                }
            }

            if (typeProvider != null && context != null) {
                try {
                    // Set the value to validate.
                    value = ValueProviderSupport.parseValue(typeProvider, context, literalValue);
                    
                    // Save flags before forcing value validation.
                    boolean validate = context.getValidate();
                    // The shared context's current validate and validating flags are saved so that
                    // the forced true values do not outlast this check.
                    boolean validating = context.isValidating();

                    try {
                        // Force value validation.
                        context.setValidate(true);
                        context.setValidating(true);

                        // Determine if the value is valid.
                        validValue = ValueProviderSupport.isValidValue(typeProvider, context, value);

                        // Providers that can explain an invalid value report it as an exception.
                        if (validValue == false && typeProvider instanceof NdInvalidValueMessageProvider) {
                            reason = ((NdInvalidValueMessageProvider) typeProvider).getInvalidValueMessage(context, literalValue);
                            // Throwing here sends the provider's message through the catch below,
                            // where it becomes result[1] or, with rethrowException set, reaches
                            // the caller.
                            throw new NdTemplateException(reason);
                        }
                    } finally {
                        // Restore previous flags.
                        context.setValidating(validating);
                        context.setValidate(validate);
                    }
                }
                catch (NdTemplateException e) {
                    if (rethrowException) {
                        throw e;
                    } else {
                        // Failures from parseValue also land here, so an unparseable literal
                        // reports the exception's message with result[0] left as "false".
                        reason = e.getLocalizedMessage();
                    }
                }
                finally {
                    // Written in finally so each path that enters validation sets both entries
                    // before the provider is released.
                    result[0] = (validValue) ? "true" : "false";
                    result[1] = reason;
                    
                    if (template != null) {
                        template.releaseProvider();
                    }
                }
            }
        }

        return result;

    }

    /**
     * Guesses a literal's type and returns three strings: the type name, the parsed value, and the
     * value reformatted by that type's provider. The words unknown, known, unavailable and
     * available are returned unchanged with the type special. Other literals are tried against the
     * nine type names in the order buildPermittedTypes gives for the permittedTypes bit mask, and
     * the first type whose parse succeeds wins. Entries not set before no type parses, or before
     * an exception occurs, stay null.
     */
    public static String[] resolveLiteralType(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException, NdTemplateException {
        Object value = null;
        String value2 = null;
        String literalValue = null;
        String literalType = null;
        String instanceSectionName = null;
        String nodePath = null;
        NdProviderContext context = null;
        NdValuedTemplate template = null;
        NdTemplateValueProvider provider = null;
        NdPromProject project = null;
        NdTemplateValueProvider typeProvider = null;
        NdInstanceElementNode node = null;
        NdInstantiationElement element = null;
        NdRmaEntry entry = null;
        NdRmaView view = null;
        NdRmaInstance instance = null;
        String trimmedValue = null;
        Vector permittedTypes = null;
        int combinedTypes = 9;
        String[] strArr = new String[3];

        view = session.getView(action.getViewId());
        entry = view.getViewEntry();

        if (view != null) {
            try {
                instanceSectionName = action.getRequestParameter("instanceSectionName");
                nodePath = action.getRequestParameter("nodePath");
                // The literal is trimmed before both the keyword check and parsing, so " unknown "
                // with surrounding spaces also counts as special.
                trimmedValue = getRequiredParameter(action, "literalValue").trim();

                if ("unknown".equals(trimmedValue) || "known".equals(trimmedValue) ||
                    "unavailable".equals(trimmedValue) || "available".equals(trimmedValue)) {
                    
                    literalType = "special";
                    literalValue = trimmedValue;
                    value2 = trimmedValue;
                }
                else {
                    // A non-numeric permittedTypes value throws NumberFormatException, which the
                    // outer catch absorbs, leaving all three entries null.
                    combinedTypes = Integer.parseInt(getRequiredParameter(action, "permittedTypes"));
                    
                    if (nodePath != null) {
                        instance = NdRmaSessionSupport.getEntryAsInstance(entry);
                        node = instance.lookupInstanceElementNode(instanceSectionName, nodePath, false);

                        if (node instanceof NdAbstractInstanceNode) {
                            element = (NdInstantiationElement) ((NdAbstractInstanceNode)node).getInstantantiationElement();
                            context = element.getProviderContext();
                            template = (NdPromProvider) element.getTemplate();
                            provider = template.getProvider(false);
                        }
                    }
                    else {
                        project = ((PromBackedRmaProject) session.getProject()).getPromProject();
                        provider = new NdPromSrlExpressionProvider();
                        context = project.getTemplateManager().getProviderContext();
                        provider.reset(context);
                    }
                
                    permittedTypes = ExpressionBuilderHelper.buildPermittedTypes(combinedTypes);

                    // buildPermittedTypes always returns all nine names, with permitted types
                    // first and the rest after, so a literal that fits no permitted type can still
                    // resolve to one of the others.
                    for (int i=0;i<9;i++) {
                        value = permittedTypes.elementAt(i);
        
                        if (provider != null) {
                            typeProvider = ((NdPromSrlExpressionProvider) provider).getValueProviderForType((String)value);
    
                        } else {
                            typeProvider = null;
                        }

                        if (typeProvider != null) {
                            try {
                                // A parse failure throws NdTemplateException, caught below, and
                                // the loop moves on to the next type; on success the type is
                                // recorded and literalValue becomes the provider's formatted form
                                // of the parsed value.
                                value2 = ValueProviderSupport.parseValue(typeProvider, context, trimmedValue);
                                literalType = (String)value;
                                value = ValueProviderSupport.formatValue(typeProvider, context, value2);
                                literalValue = (String)value;
                                break;
                            }
                            catch (NdTemplateException e) {
                                // Intentionally ignore since if type turns out
                                // to be wrong this is what we expect. Advance
                                // to the next permitted type.                   
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // Filled in finally so the array carries whatever was resolved even after a caught
                // exception; the borrowed template provider is released here as well.
                strArr[0] = literalType;
                strArr[1] = value2;
                strArr[2] = literalValue;

                if (template != null) {
                    template.releaseProvider();
                }
            }
            
        }
        return strArr;
    }

    /**
     * Adds a BuiltinConstructs plugin to contents when the field-type argument is absent or
     * rule-action-then and the item-name option, if given, appears case-insensitively in the
     * Return display name. For example, item-name "ret" matches a display name containing "RET".
     * The Return part is left out when field-type-context is property-event-rule-body, and every
     * added plugin includes the TmpVarDeclare part.
     */
    public static void appendBuiltinPlugins(Element contents, NdProviderStaticArg[] arguments, Document doc, NdHashMap options) {
        Element plugin = null, part = null;
        String itemName = null, fieldType = null, constructName = null, returnName = null, tmpVarName = null, fieldTypeContext = null;

        // Look for the field type within the set of arguments.
        fieldType = findArgumentValue(arguments, "field-type");

        // The field type context decides whether the return part is offered.
        fieldTypeContext = findArgumentValue(arguments, "field-type-context");
        constructName = NdStrings.get("IP_PLUGIN_BUILTIN_CONSTRUCT_DISPLAY_NAME");
        returnName = NdStrings.get("IP_PLUGIN_RETURN_DISPLAY_NAME");
        tmpVarName = NdStrings.get("IP_PLUGIN_TMP_VAR_DECLARATION_DISPLAY_NAME");
        // options must be non-null, and an item-name entry must be a String.
        itemName = (String)options.get("item-name");

        if ((fieldType == null || "rule-action-then".equals(fieldType))
         && (itemName == null || (returnName.toUpperCase().indexOf(itemName.toUpperCase()) != -1))) {
            plugin = doc.createElement("plugin");
            plugin.setAttribute("name", "BuiltinConstructs");
            plugin.setAttribute("dName", constructName);
            plugin.setAttribute("iconPath", "framework/rma/component/expressionbuilder/styles/images/builtin_constructs.png");

            // If the "return" part must show up in the list of parts, insert it now.
            if (!"property-event-rule-body".equals(fieldTypeContext)) {
                part = doc.createElement("part");
                part.setAttribute("name", "Return");
                part.setAttribute("dName", returnName);
                part.setAttribute("iconPath", "framework/rma/component/expressionbuilder/styles/images/return.png");
                plugin.appendChild(part);
            }

            part = doc.createElement("part");
            part.setAttribute("name", "TmpVarDeclare");
            part.setAttribute("dName", tmpVarName);
            part.setAttribute("iconPath", "framework/rma/component/expressionbuilder/styles/images/tmp_var_add.png");
            plugin.appendChild(part);            
            contents.appendChild(plugin);
        }
    }

    /**
     * Returns the value of the first argument whose name equals the given name, or null when no
     * argument matches; arguments must be non-null.
     */
    public static String findArgumentValue(NdProviderStaticArg[] arguments, String name) {
        for (int i = 0; i < arguments.length; i++) {
            if (name.equals(arguments[i].getName())) {
                return arguments[i].getValue();
            }
        }

        return null;
    }

    /**
     * Converts a string representation of an expression to SRL format.
     * @param proj project node, for supplying template context
     * @param value string representation of an expression
     * @param valueType type of the expression value
     * @return string representation of an expression in SRL format
     */
    public static String convertExpressionToSrl(NdRmaProject proj, String value, String valueType) {
        // The project must be a PromBackedRmaProject, whose template manager supplies the provider
        // context for the converter.
        NdProviderContext context = ((PromBackedRmaProject) proj).getPromProject().getTemplateManager().getProviderContext();

        // The checked JSONException and NdTemplateException are rethrown wrapped in
        // NdWrappedRuntimeException, so callers see only unchecked exceptions.
        try {
            ExpressionSrlConverter explorer = new ExpressionSrlConverter(context, valueType);
            return explorer.convert(value);
        } catch (JSONException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (NdTemplateException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Converts a JSON expression to SRL with the SRL expression provider of the named instance
     * node, keeping that node's element pushed as the current element of its provider context
     * while the conversion runs. It returns null when the node is not an NdAbstractInstanceNode.
     * Checked JSON and template failures are rethrown wrapped in NdWrappedRuntimeException.
     */
    public static String convertInstanceExpression(NdRmaInstance instance, String jsonExpression, String instanceSectionName, String nodePath) throws NdRMAException{ 
        String result = null;
        NdInstanceElementNode node = null;
        NdProviderContext context = null;
        NdValuedTemplate template = null;
        NdInstantiationElement element = null;

        try {
            node = instance.lookupInstanceElementNode(instanceSectionName, nodePath, false);

            if (node instanceof NdAbstractInstanceNode) {
                element = (NdInstantiationElement) ((NdAbstractInstanceNode)node).getInstantantiationElement();
                context = element.getProviderContext();
                context.pushCurrentElement(element);
                template = (NdPromProvider) element.getTemplate();
                NdPromSrlExpressionProvider provider = (NdPromSrlExpressionProvider) template.getProvider(false);
                ExpressionSrlConverter explorer = new ExpressionSrlConverter(context, provider.getItemPickerProvider(), provider);
                result = explorer.convert(jsonExpression);
            }
        }
        catch (JSONException e) {
            throw new NdWrappedRuntimeException(e);
        }
        catch (NdTemplateException e) {
            throw new NdWrappedRuntimeException(e);
        }
        finally {
            // Cleanup mirrors setup: the borrowed provider is released and the pushed element is
            // popped, each only when its template or context was obtained.
            if (template != null)
            {
                template.releaseProvider();
            }
            if (context != null) {
                context.popCurrentElement();
            }            
        }
        
        return result;
    }
    
    /**
     * @param permittedTypes Bit wise value representing permitted literal types.
     * @return List of permitted types in the following format:
     *  <type 0>
     *  <type 1>
     *  ...
     *  <type N>
     */
    private static Vector buildPermittedTypes(int permittedTypes) {
        // Splits the nine type names by their bit in permittedTypes and returns the set ones
        // first, then the others, each group in bit order. For example, 3 gives integer, real,
        // date, time, timestamp, duration, money, boolean, string, while 258 (2 + 256) gives real,
        // string, integer, date, time, timestamp, duration, money, boolean. Bits above 256 are
        // ignored.
        Vector permitted = new Vector(9);
        Vector excluded = new Vector(9);
        
        if ((permittedTypes & FLAG_INTEGER) > 0) {
            permitted.addElement("integer");
        }
        else {
            excluded.addElement("integer");
        }
        
        if ((permittedTypes & FLAG_REAL) > 0) {
            permitted.addElement("real");
        }
        else {
            excluded.addElement("real");
        }
        
        if ((permittedTypes & FLAG_DATE) > 0) {
            permitted.addElement("date");
        }
        else {
            excluded.addElement("date");
        }
        
        if ((permittedTypes & FLAG_TIME) > 0) {
            permitted.addElement("time");
        }
        else {
            excluded.addElement("time");
        }
        
        if ((permittedTypes & FLAG_TIMESTAMP) > 0) {
            permitted.addElement("timestamp");
        }
        else {
            excluded.addElement("timestamp");
        }
        
        if ((permittedTypes & FLAG_DURATION) > 0) {
            permitted.addElement("duration");
        }
        else {
            excluded.addElement("duration");
        }
        
        if ((permittedTypes & FLAG_MONEY) > 0) {
            permitted.addElement("money");
        }
        else {
            excluded.addElement("money");
        }
        
        if ((permittedTypes & FLAG_BOOLEAN) > 0) {
            permitted.addElement("boolean");
        }
        else {
            excluded.addElement("boolean");
        }
        
        if ((permittedTypes & FLAG_STRING) > 0) {
            permitted.addElement("string");
        }
        else {
            excluded.addElement("string");
        }
        
        return concatVectors(permitted, excluded);
    }
    
    /**
     * Returns v1's elements followed by v2's. When either side is null or empty, the other Vector
     * itself is returned rather than a copy, so a mask of 0 hands back the excluded list directly.
     */
    private static Vector concatVectors(Vector v1, Vector v2) {
        if (v1 == null || v1.size() == 0) {
            return v2;
        }
        
        if (v2 == null || v2.size() == 0) {
            return v1;
        }
        
        Vector result = new Vector();
        
        for(int i=0; i < v1.size(); i++) {
            result.addElement(v1.elementAt(i));
        }
        
        for(int i=0; i < v2.size(); i++) {
            result.addElement(v2.elementAt(i));
        }
        
        return result;
    }
}
