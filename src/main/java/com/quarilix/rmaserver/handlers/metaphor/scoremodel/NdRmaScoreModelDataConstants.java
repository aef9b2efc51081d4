/*
 * String names for score model data: JSON keys for a scorecard, its variables, attributes and
 * predicates, some fixed values those keys carry, and operator names for range, discrete and
 * missing predicates. Every field is a compile-time constant, so classes that read one hold their
 * own copy of the text and must be recompiled to see a change.
 */
package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

public interface NdRmaScoreModelDataConstants {
    // json properties
    String JSON_PROPERTY_SCORECARD = "Scorecard";
    String JSON_PROPERTY_MODEL_NAME = "modelName";
    String JSON_PROPERTY_INITIAL_SCORE = "initialScore";
    String JSON_PROPERTY_USE_REASONCODES = "useReasonCodes";
    String JSON_PROPERTY_IS_GENERIC_METAPHOR_INSTANCE = "isGenericMetaphorInstance";
    String JSON_PROPERTY_PARAM_TYPE_VALIDATION_ERRORS = "paramTypeValidationErrors";
    String JSON_PROPERTY_ALLOWED_VARIABLES = "allowedVariables";
    String JSON_PROPERTY_VARIABLES = "variables";
    String JSON_PROPERTY_VARIABLE = "variable";
    String JSON_PROPERTY_IS_EXACT_MATCH = "isExactMatch";
    String JSON_PROPERTY_CHAR_INDEX = "charIndex";
    String JSON_PROPERTY_DEFAULT = "default";
    String JSON_PROPERTY_GRAPHICS = "graphics";
    /**
     * A single underscore used as a separator, not a property name; the graphics keys after it are
     * hyphenated like CSS property names, and bold and italic read as values rather than keys.
     */
    String JSON_PROPERTY_GRAPHICS_KEY_SEPARATOR = "_";
    String JSON_PROPERTY_GRAPHICS_BG_COLOR = "background-color";
    String JSON_PROPERTY_GRAPHICS_FG_COLOR = "foreground-color";
    String JSON_PROPERTY_GRAPHICS_FONT_STYLE = "font-style";
    String JSON_PROPERTY_GRAPHICS_FONT_STYLE_BOLD = "bold";
    String JSON_PROPERTY_GRAPHICS_FONT_STYLE_ITALIC = "italic";
    /**
     * label and type come back below as attribute keys with identical text, so the key string
     * alone does not show which level it belongs to.
     */
    String JSON_PROPERTY_VARIABLE_LABEL = "label";
    String JSON_PROPERTY_VARIABLE_NAME = "name";
    String JSON_PROPERTY_VARIABLE_TYPE = "type";
    /**
     * A value the type key can hold, not a key itself.
     */
    String JSON_PROPERTY_VARIABLE_TYPE_ENUMERATION = "Enumeration";
    String JSON_PROPERTY_VARIABLE_ISOPTIONAL = "isOptional";
    String JSON_PROPERTY_VARIABLE_ISAVAILABLE = "isAvailable";
    String JSON_PROPERTY_VARIABLE_BASELINE_SCORE = "baselineScore";
    String JSON_PROPERTY_VARIABLE_DESCRIPTION = "description";
    String JSON_PROPERTY_VARIABLE_VALIDATION_ERRORS = "validationErrors";
    String JSON_PROPERTY_VARIABLE_EXCEPTION = "exception";
    String JSON_PROPERTY_VARIABLE_IS_VALID = "isValid";
    String JSON_PROPERTY_VARIABLE_INVALID_BIN_INDEXES = "invalidBinIndexes";
    String JSON_PROPERTY_VARIABLE_OVERLAPPING_BIN_INDEXES = "overlappingBinIndexes";
    String JSON_PROPERTY_VARIABLE_PROPERTY_PATH = "variablePropertyPath";
    String JSON_PROPERTY_VARIABLE_VALUE_TYPE = "valueType";
    /**
     * The three values listed for valueType: discrete, range and all.
     */
    String JSON_PROPERTY_VARIABLE_VALUE_TYPE_DISCRETE = "discrete";
    String JSON_PROPERTY_VARIABLE_VALUE_TYPE_RANGE = "range";
    String JSON_PROPERTY_VARIABLE_VALUE_TYPE_ALL = "all";
    String JSON_PROPERTY_ATTRIBUTES = "attributes";
    String JSON_PROPERTY_ATTRIBUTE = "attribute"; 
    String JSON_PROPERTY_ATTRIBUTE_IS_ALL_OTHER = "isAllOther";
    String JSON_PROPERTY_ATTRIBUTE_LABEL = "label";
    String JSON_PROPERTY_ATTRIBUTE_TYPE = "type";
    String JSON_PROPERTY_ATTRIBUTE_PARTIAL_SCORE = "partialScore";
    String JSON_PROPERTY_ATTRIBUTE_ISUNEXPECTED = "isUnexpected";
    String JSON_PROPERTY_ATTRIBUTE_REASON_CODE_NAME = "reasonCodeName";
    String JSON_PROPERTY_ATTRIBUTE_ALLOWED_REASON_CODE_NAMES = "allowedReasonCodeNames";
    String JSON_PROPERTY_ATTRIBUTE_REASON_MESSAGE = "reasonMessage";
    String JSON_PROPERTY_VALUES = "values";
    String JSON_PROPERTY_PREDICATESET = "predicateSet";
    String JSON_PROPERTY_SIMPLE_PREDICATE = "SimplePredicate";
    String JSON_PROPERTY_COMPOUND_PREDICATE = "CompoundPredicate";
    String JSON_PROPERTY_PREDICATE_OPERATOR = "operator";
    String JSON_PROPERTY_PREDICATE_BOOLEAN_OPERATOR = "booleanOperator";
    /**
     * The two lower-case values for booleanOperator.
     */
    String JSON_PROPERTY_PREDICATE_BOOLEAN_OPERATOR_AND = "and";
    String JSON_PROPERTY_PREDICATE_BOOLEAN_OPERATOR_OR = "or";
    String JSON_PROPERTY_PREDICATE_VALUE = "value";

    String JSON_PROPERTY_BIN_ALLOWED_VALUES = "allowedValues";
    String JSON_PROPERTY_IS_RANGE_UNEDITABLE = "isRangeUneditable";

    // predicates
    String NEGATIVE_INFINITY = "-";
    String POSITIVE_INFINITY = "+";
    /**
     * Each bound is either inclusive or exclusive. Going by the names, a range from 10 up to but
     * not including 20 pairs inclLowerBound with 10 and exclUpperBound with 20.
     */
    String OPERATOR_INCL_LOWER = "inclLowerBound";
    String OPERATOR_EXCL_LOWER = "exclLowerBound";
    String OPERATOR_INCL_UPPER = "inclUpperBound";
    String OPERATOR_EXCL_UPPER = "exclUpperBound";
    String OPERATOR_DISCRETE = "uniqueDiscreteValue";
    String OPERATOR_MISSING = "missing";
}
