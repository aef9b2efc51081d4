/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlExpressionProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

public class NdPromSrlExpressionProvider extends com.quarilix.template.engine.NdTemplateValueProvider {

    private com.quarilix.template.engine.NdProviderStaticArg[] args = new com.quarilix.template.engine.NdProviderStaticArg[0];
    private final NdPromItemPickerProvider itemPickerProvider = new NdPromItemPickerProvider();

    public void setArgs(com.quarilix.template.engine.NdProviderContext context, com.quarilix.template.engine.NdProviderStaticArg[] args) {
        this.args = args;
        itemPickerProvider.setArgs(context, args);
    }

    public com.quarilix.template.engine.NdProviderStaticArg[] getArgs() {
        return args;
    }

    /** The provider that lists the items an expression may name. */
    public NdPromItemPickerProvider getItemPickerProvider() {
        return itemPickerProvider;
    }

    /**
     * The provider of literal values of a basic type (integer, real, date, time, timestamp, duration, money, boolean,
     * string); null for another type name. See LiteralValueProvider.
     */
    public com.quarilix.template.engine.NdTemplateValueProvider getValueProviderForType(String typeName) {
        return java.util.Arrays.asList(LiteralValueProvider.TYPES).contains(typeName) ? new LiteralValueProvider(typeName) : null;
    }

    /**
     * Literal values of one basic type, parsed from the text typed: integer (digits, with a sign), real (a decimal
     * number), boolean (true or false), date (yyyy-MM-dd), time (HH:mm[:ss]), timestamp (a date and a time, 'T' or a
     * space between), duration (ISO 8601, e.g. PT1H30M or P2D), money (a decimal amount, optionally followed by an ISO
     * currency code) and string (any text, its double quotes optional). Text that is not of the type is refused with
     * NdTemplateException. The stored value is the parsed value in its plain form; the content (SRL) value is that form,
     * a string's in double quotes.
     */
    private static class LiteralValueProvider extends com.quarilix.template.engine.NdTemplateValueProvider {
        static final String[] TYPES = { "integer", "real", "date", "time", "timestamp", "duration", "money", "boolean", "string" };

        private final String type;

        LiteralValueProvider(String type) {
            this.type = type;
        }

        @Override
        public String convertFromDisplayValue(com.quarilix.template.engine.NdProviderContext context, String display)
                throws com.quarilix.template.engine.NdTemplateException {
            String text = display == null ? "" : display.trim();
            try {
                switch (type) {
                case "integer":
                    if (!text.matches("[-+]?\\d+"))
                        break;
                    return new java.math.BigInteger(text).toString();
                case "real":
                    return new java.math.BigDecimal(text).toPlainString();
                case "boolean":
                    if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
                        return text.toLowerCase();
                    break;
                case "date":
                    return java.time.LocalDate.parse(text).toString();
                case "time":
                    return java.time.LocalTime.parse(text).toString();
                case "timestamp":
                    return java.time.LocalDateTime.parse(text.replaceFirst("^(\\S+) (\\S+)$", "$1T$2")).toString();
                case "duration":
                    return text.matches("(?i)P(\\d+[YMWD])+") ? java.time.Period.parse(text).toString() : java.time.Duration.parse(text).toString();
                case "money":
                    String[] parts = text.split("\\s+");
                    if (parts.length > 2)
                        break;
                    java.math.BigDecimal amount = new java.math.BigDecimal(parts[0]);
                    if (parts.length == 1)
                        return amount.toPlainString();
                    java.util.Currency currency = java.util.Currency.getInstance(parts[1].toUpperCase());
                    return amount.setScale(Math.max(amount.scale(), currency.getDefaultFractionDigits())).toPlainString() + " " + currency.getCurrencyCode();
                default:
                    return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
                }
            } catch (RuntimeException e) {
                // a number, date, time, duration or currency that does not parse
            }
            throw new com.quarilix.template.engine.NdTemplateException("\"" + display + "\" is not of type " + type);
        }

        @Override
        public String convertToContentValue(com.quarilix.template.engine.NdProviderContext context, String value) {
            return "string".equals(type) ? "\"" + NdPromProviderUtil.escapeForSrlString(value) + "\"" : value;
        }
    }

    /** The expression model as JSON text: the model as given, checked to be JSON. */
    public static String convertToJsonString(String jsonExpression) {
        return new org.json.JSONTokener(jsonExpression).nextValue().toString();
    }

    /** Whether a value was written in the advanced (text) editor rather than built as a JSON model. */
    public static boolean isAdvancedEditorContent(String value) {
        String v = value == null ? "" : value.trim();
        return !(v.startsWith("{") || v.startsWith("["));
    }
}
