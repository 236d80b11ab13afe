package LanreNia;

import java.util.Arrays;
import java.util.List;

/**
 * The patterns, indent and flags that the formatter writes Atom and JSON properties with, and
 * the rules that tell how each EDM type is written.
 */
public class FormatSettings {

    private static final List<String> UNQUOTED_TYPES = Arrays.asList("Edm.Byte", "Edm.SByte", "Edm.Int16",
            "Edm.Int32", "Edm.Int64", "Edm.Single", "Edm.Double", "Edm.Decimal");
    private static final List<String> DATE_TIME_TYPES = Arrays.asList("Edm.Date", "Edm.DateTime",
            "Edm.DateTimeOffset", "Edm.Time", "Edm.TimeOfDay");

    // The same patterns that formatLiteral passes. "ODATA" as a date or date-time format selects
    // the /Date(ms)/ form.
    private String dateFormat = "yyyy-MM-dd";
    private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
    private String dateTimeOffsetFormat = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
    private String timeFormat = "HH:mm:ss";
    private String fallbackDateFormat;
    private String indent = "";
    private boolean outputFieldNames = true;
    private boolean writeTypeAttribute = true;
    private boolean atomFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public String getDateTimeOffsetFormat() {
        return dateTimeOffsetFormat;
    }

    public void setDateTimeOffsetFormat(String dateTimeOffsetFormat) {
        this.dateTimeOffsetFormat = dateTimeOffsetFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getFallbackDateFormat() {
        return fallbackDateFormat;
    }

    // With a fallback pattern, date-time values are formatted without the shift to UTC.
    public void setFallbackDateFormat(String fallbackDateFormat) {
        this.fallbackDateFormat = fallbackDateFormat;
    }

    public String getIndent() {
        return indent;
    }

    public void setIndent(String indent) {
        this.indent = indent;
    }

    public boolean isOutputFieldNames() {
        return outputFieldNames;
    }

    public void setOutputFieldNames(boolean outputFieldNames) {
        this.outputFieldNames = outputFieldNames;
    }

    public boolean isWriteTypeAttribute() {
        return writeTypeAttribute;
    }

    public void setWriteTypeAttribute(boolean writeTypeAttribute) {
        this.writeTypeAttribute = writeTypeAttribute;
    }

    public void setAtomFormat(boolean atomFormat) {
        this.atomFormat = atomFormat;
    }

    /**
     * Numeric EDM types are written as bare JSON numbers, every other type as a JSON string.
     */
    public boolean isUnquoted(String type, String value) {
        return UNQUOTED_TYPES.contains(type);
    }

    public boolean isBooleanType(String type) {
        return "Edm.Boolean".equals(type);
    }

    public boolean isDateTimeType(String type) {
        return DATE_TIME_TYPES.contains(type);
    }
}
