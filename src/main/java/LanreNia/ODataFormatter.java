/*
 * Turns Hashtables of EntityProperty into Atom XML or JSON entry text, and converts Java values to
 * and from OData URI literals. The entry builders walk the property table, sorted or in Hashtable
 * order, and drop skipOnUpdate fields when the operation is "update". They recurse through
 * buildXmlProperty or buildJsonProperty into nested children and finish each leaf in
 * formatXmlProperty or formatJsonProperty. The FormatSettings object is mutable state shared along
 * that path: its indent is set before each leaf, and outputFieldNames is switched off while
 * collection items are written. Literal formatting passes down a chain of overloads that each fill
 * in defaults, ending in formatLiteralCore, and parseLiteral strips the same prefixes and suffixes
 * by version.
 */
package LanreNia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Methods for formatting entries and properties as Atom or JSON, and for formatting and parsing
 * OData EDM literals.
 */
public class ODataFormatter {

    /**
     * Maps the known EDM type names to their canonical form; other names are returned unchanged.
     */
    public static String canonicalEdmTypeName(String edmTypeName) {
        // Matching is exact and case-sensitive, so a spelling such as "edm.int32" falls through
        // every branch and is returned as given.
        String result = edmTypeName;
        if (edmTypeName.equals("Edm.Binary")) {
            result = "Edm.Binary";
        } else if (edmTypeName.equals("Edm.Boolean")) {
            result = "Edm.Boolean";
        } else if (edmTypeName.equals("Edm.Byte")) {
            result = "Edm.Byte";
        } else if (edmTypeName.equals("Edm.Date")) {
            result = "Edm.Date";
        } else if (edmTypeName.equals("Edm.DateTime")) {
            result = "Edm.DateTime";
        } else if (edmTypeName.equals("Edm.DateTimeOffset")) {
            result = "Edm.DateTimeOffset";
        } else if (edmTypeName.equals("Edm.Decimal")) {
            result = "Edm.Decimal";
        } else if (edmTypeName.equals("Edm.Double")) {
            result = "Edm.Double";
        } else if (edmTypeName.equals("Edm.Int16")) {
            result = "Edm.Int16";
        } else if (edmTypeName.equals("Edm.Int32")) {
            result = "Edm.Int32";
        } else if (edmTypeName.equals("Edm.Int64")) {
            result = "Edm.Int64";
        } else if (edmTypeName.equals("Edm.SByte")) {
            result = "Edm.SByte";
        } else if (edmTypeName.equals("Edm.Single")) {
            result = "Edm.Single";
        } else if (edmTypeName.equals("Edm.String")) {
            result = "Edm.String";
        } else if (edmTypeName.equals("Edm.Time")) {
            result = "Edm.Time";
        } else if (edmTypeName.equals("Edm.TimeOfDay")) {
            result = "Edm.TimeOfDay";
        }
        return result;
    }

    /**
     * Formats a date or time value for the given EDM type using the patterns of the settings.
     */
    public static String formatValue(String value, String edmTypeName, FormatSettings settings) throws ODataException {
        String result = null;
        // For Edm.DateTime with no fallback pattern, the value is converted to UTC before
        // dateTimeFormat is applied. A dateTimeFormat equal to "ODATA" in any case selects the
        // /Date(ms)/ form instead.
        if (edmTypeName.equals("Edm.DateTime")) {
            if (StringUtils.isNullOrEmpty(settings.getFallbackDateFormat())) {
                TemporalValue temporal = TemporalValue.create().parse(value);
                if (!StringUtils.equalsIgnoreCase("ODATA", settings.getDateTimeFormat())) {
                    result = temporal.toUtc().format(settings.getDateTimeFormat());
                } else {
                    result = formatJsonDate(temporal);
                }
            } else {
                // When a fallback pattern is set, no UTC conversion is done, and the extended
                // format overload receives Locale.US and the fallback pattern.
                result = TemporalValue.create().parse(value).format(settings.getDateTimeFormat(), false, true, Locale.US,
                        settings.getFallbackDateFormat());
            }
        } else if (edmTypeName.equals("Edm.DateTimeOffset")) {
            // DateTimeOffset values are formatted without toUtc. The "ODATA" switch is read from
            // the dateTimeFormat setting, while the pattern itself comes from
            // dateTimeOffsetFormat.
            TemporalValue temporal = TemporalValue.create().parse(value);
            if (!StringUtils.equalsIgnoreCase("ODATA", settings.getDateTimeFormat())) {
                result = temporal.format(settings.getDateTimeOffsetFormat());
            } else {
                result = formatJsonDate(temporal);
            }
        } else if (edmTypeName.equals("Edm.Date")) {
            TemporalValue temporal = TemporalValue.create().parse(value);
            // For Edm.Date, both the "ODATA" switch and the pattern come from the dateFormat
            // setting.
            if (!StringUtils.equalsIgnoreCase("ODATA", settings.getDateFormat())) {
                result = temporal.format(settings.getDateFormat());
            } else {
                result = formatJsonDate(temporal);
            }
        } else {
            // Every other type name reaching this method, including Edm.Time and Edm.TimeOfDay, is
            // formatted with the time pattern.
            result = TemporalValue.create().parse(value).format(settings.getTimeFormat());
        }
        return result;
    }

    /**
     * Formats the temporal value as an OData /Date(...)/ literal.
     */
    public static String formatJsonDate(TemporalValue temporal) {
        StringBuilder result = new StringBuilder(30);
        // The epoch milliseconds are wrapped in the /Date(...)/ text. For example, 1000 ms yields
        // "/Date(1000)/". The capacity of 30 is only an initial size.
        result.append("/Date(").append(temporal.getTimeInMillis()).append(")/");
        return result.toString();
    }

    /**
     * Builds an Atom entry with the provided properties.
     */
    public static String buildAtomEntry(String entityId, String entityUrl, String leadingWhitespace,
            String namespace, String entityName, Hashtable<String, EntityProperty> dataFields, double odataVersion,
            FormatSettings xmlSettings, String operation) throws ODataException {

        // This sets the Atom flag on the caller's settings object, and it stays set after the call
        // returns. Properties are written in Hashtable order, unsorted.
        xmlSettings.setAtomFormat(true);
        return buildAtomEntryWithProperties(entityId, entityUrl, leadingWhitespace, namespace, entityName, dataFields,
                odataVersion, xmlSettings, operation, false);
    }

    /**
     * Builds an Atom-formatted entry with the provided properties.
     */
    public static String buildAtomEntryWithProperties(String entityId, String entityUrl, String leadingWhitespace,
            String namespace, String entityName, Hashtable<String, EntityProperty> dataFields, double odataVersion,
            FormatSettings xmlSettings, String operation, boolean sortProperties)
            throws ODataException {

        StringBuilder fields = new StringBuilder();

        // Sorting gives a stable property order. Without it, the order is whatever the Hashtable
        // key enumeration yields, which is not defined.
        if (sortProperties) {

            // On update, properties flagged to be skipped are left out.
            String[] fieldNames = StringUtils.sortedKeys(dataFields);
            for (String fieldName : fieldNames) {
                EntityProperty field = dataFields.get(fieldName);
                // A property is kept when the operation is null or empty, is not exactly "update"
                // (case-sensitive), or the property's skipOnUpdate is false. With "update" and
                // skipOnUpdate true it is dropped, but with "Update" it is kept.
                if (StringUtils.isNullOrEmpty(operation) || !operation.equals("update") || !field.skipOnUpdate) {
                    // Top-level properties are indented by six spaces, which places them inside
                    // the m:properties element.
                    fields.append(buildXmlProperty(field, "      ", xmlSettings, odataVersion));
                }
            }
        } else {
            Enumeration<String> fieldNames = dataFields.keys();
            while (fieldNames.hasMoreElements()) {
                EntityProperty field = dataFields.get(fieldNames.nextElement());
                if (StringUtils.isNullOrEmpty(operation) || !operation.equals("update") || !field.skipOnUpdate) {
                    fields.append(buildXmlProperty(field, "      ", xmlSettings, odataVersion));
                }
            }
        }

        String odataNamespace = "http://docs.oasis-open.org/odata/ns";
        // Below version 4 the older dataservices namespace is used. From version 4 the OASIS
        // namespace is used, with "/data" appended for the d prefix only. For example, version 3.0
        // gives xmlns:m equal to the dataservices namespace plus "/metadata".
        if (odataVersion < 4) {
            odataNamespace = "http://schemas.microsoft.com/ado/2007/08/dataservices";
        }
        // The id, category and entityUrl lines are each omitted when their input is empty.
        // entityUrl is inserted raw, with no leadingWhitespace. Only the category term is
        // XML-escaped; for namespace "Ns" and entityName "Order" the term is "Ns.Order". No
        // newline follows the closing </entry>.
        return leadingWhitespace + "<entry xmlns:d=\"" + odataNamespace + (odataVersion >= 4 ? "/data" : "")
                + "\" xmlns:m=\"" + odataNamespace + "/metadata"
                + "\"  xmlns=\"http://www.w3.org/2005/Atom\">\r\n"
                + (!StringUtils.isNullOrEmpty(entityId) ? leadingWhitespace + "  <id>" + entityId + "</id>\r\n" : "")
                + (!StringUtils.isNullOrEmpty(entityName) ? leadingWhitespace + "  <category scheme=\"" + odataNamespace + "/scheme" + "\" term=\"" + StringUtils.escapeXml(namespace + "." + entityName) + "\" />\r\n" : "")
                + (!StringUtils.isNullOrEmpty(entityUrl) ? entityUrl + "\r\n" : "")
                + leadingWhitespace + "  <content type=\"application/xml\">\r\n"
                + leadingWhitespace + "    <m:properties>\r\n"
                + fields.toString()
                + leadingWhitespace + "    </m:properties>\r\n"
                + leadingWhitespace + "  </content>\r\n"
                + leadingWhitespace + "</entry>";
    }

    /**
     * Builds an XML representation of the provided field.
     */
    private static String buildXmlProperty(EntityProperty field, String leadingWhitespace, FormatSettings xmlSettings,
            double odataVersion) throws ODataException {
        StringBuilder result = new StringBuilder();
        // A property with at least one child becomes a wrapping element whose m:type carries a "#"
        // prefix from version 4 on. Its children are rendered recursively, two spaces deeper.
        if ((field.children != null) && (field.children.size() > 0)) {
            result.append(leadingWhitespace + "<d:" + field.name + " m:type=\""
                    + (odataVersion >= 4 ? "#" : "") + field.type + "\">\r\n");
            Enumeration<String> props = field.children.keys();
            while (props.hasMoreElements()) {
                EntityProperty child = field.children.get(props.nextElement());
                String line = buildXmlProperty(child, leadingWhitespace + "  ", xmlSettings, odataVersion);
                // A child that produces empty text adds nothing to the wrapper.
                if (!StringUtils.isNullOrEmpty(line)) {
                    result.append(line);
                }
            }
            result.append(leadingWhitespace + "</d:" + field.name + ">\r\n");
        } else if (!field.preformatted && !field.type.startsWith("#Collection(")) {
            // formatXmlProperty reads the indent from the settings object, so the indent must be
            // set just before the call.
            xmlSettings.setIndent(leadingWhitespace);
            result.append(formatXmlProperty(field, xmlSettings));
        } else {
            // The value is written as it is
            result.append(leadingWhitespace + field.value + "\r\n");
        }
        return result.toString();
    }

    /**
     * Returns the JSON representation of an entry with the provided field values.
     */
    public static String buildJsonEntry(String id, String navLink, String leadingWhitespace, String namespace,
            String entityName, Hashtable<String, EntityProperty> dataFields, double odataVersion,
            FormatSettings jsonSettings, boolean omitTypeAnnotation, String operation) throws ODataException {
        return buildJsonEntryWithOrdering(id, navLink, leadingWhitespace, namespace, entityName, dataFields, odataVersion,
                jsonSettings, omitTypeAnnotation, operation, false);
    }

    /**
     * Returns the JSON representation of an entry with the provided field values.
     * This method can also write the properties in sorted order.
     */
    public static String buildJsonEntryWithOrdering(String id, String navLink, String leadingWhitespace,
            String namespace, String entityName, Hashtable<String, EntityProperty> dataFields, double odataVersion,
            FormatSettings jsonSettings, boolean omitTypeAnnotation, String operation, boolean sortProperties)
            throws ODataException {

        // Members are appended with a comma placed before each one only when text already exists,
        // so the object never gets a trailing comma.
        StringBuilder fields = new StringBuilder();

        String typeName = "";
        // Setting omitTypeAnnotation true suppresses the type annotation entirely.
        if (!omitTypeAnnotation) {
            if ((odataVersion >= 4) && !StringUtils.isNullOrEmpty(entityName)) {
                typeName = leadingWhitespace + "  \"@odata.type\": " + StringUtils.quoteJson("#" + namespace + "." + entityName);
            } else if ((odataVersion >= 3) && !StringUtils.isNullOrEmpty(entityName)) {
                typeName = leadingWhitespace + "  \"odata.type\": " + StringUtils.quoteJson(namespace + "." + entityName);
            }
        }

        fields.append(typeName);

        if (!StringUtils.isNullOrEmpty(id)) {
            fields.append((fields.length() > 0 ? "," : "") + "\r\n" + leadingWhitespace + "  \"@odata.id\": " + StringUtils.quoteJson(id));
        }

        Enumeration<String> properties = dataFields.keys();
        if (sortProperties) {
            // The keys are copied into an array sized to the table and then sorted with
            // StringUtils.sort, so properties come out in that sorted order.
            String[] propertyNames = new String[dataFields.size()];
            int i = 0;
            while (properties.hasMoreElements()) {
                propertyNames[i++] = properties.nextElement();
            }

            propertyNames = StringUtils.sort(propertyNames);

            for (i = 0; i < propertyNames.length; i++) {
                EntityProperty field = dataFields.get(propertyNames[i]);
                // This is the same skip rule as the Atom builder: a field is dropped only when the
                // operation is exactly "update" and its skipOnUpdate is set.
                if (StringUtils.isNullOrEmpty(operation) || !operation.equals("update") || !field.skipOnUpdate) {
                    fields.append((fields.length() > 0 ? "," : "") + "\r\n");
                    // Each property is indented two spaces deeper than the entry.
                    fields.append(buildJsonProperty(field, leadingWhitespace + "  ", jsonSettings, odataVersion));
                }
            }
        } else {
            while (properties.hasMoreElements()) {
                EntityProperty field = dataFields.get(properties.nextElement());
                if (StringUtils.isNullOrEmpty(operation) || !operation.equals("update") || !field.skipOnUpdate) {
                    fields.append((fields.length() > 0 ? "," : "") + "\r\n");
                    fields.append(buildJsonProperty(field, leadingWhitespace + "  ", jsonSettings, odataVersion));
                }
            }
        }
        String navLinkDelimiter = "";
        // The comma before navLink is added only when some member was written. A navLink on an
        // otherwise empty object is written without a leading comma.
        if (!StringUtils.isNullOrEmpty(navLink) && (fields.length() > 0)) {
            navLinkDelimiter = ",\r\n";
        }
        // navLink is appended unquoted and unescaped, so it must already be valid JSON member
        // text.
        navLink = (StringUtils.isNullOrEmpty(navLink) ? "" : navLink);

        // Only the closing brace is prefixed with leadingWhitespace; the opening brace is not.
        return "{\r\n"
                + fields.toString()
                + navLinkDelimiter + navLink + "\r\n"
                + leadingWhitespace + "}";
    }

    /**
     * Builds a JSON representation of a field with FormatSettings and odataVersion specifications
     */
    private static String buildJsonProperty(EntityProperty field, String leadingWhitespace, FormatSettings jsonSettings,
            double odataVersion) throws ODataException {
        StringBuilder result = new StringBuilder();
        // A property with children becomes a nested JSON object keyed by the quoted name. Child
        // members are joined with ",\r\n" and rendered two spaces deeper.
        if ((field.children != null) && (field.children.size() > 0)) {
            result.append(leadingWhitespace + StringUtils.quoteJson(field.name) + ": {\r\n");
            Enumeration<String> props = field.children.keys();
            int i = 0;
            while (props.hasMoreElements()) {
                EntityProperty child = field.children.get(props.nextElement());
                String line = buildJsonProperty(child, leadingWhitespace + "  ", jsonSettings, odataVersion);
                if (!StringUtils.isNullOrEmpty(line)) {
                    result.append((i > 0 ? ",\r\n" : "") + line);
                }
                i++;
            }
            result.append("\r\n" + leadingWhitespace + "}");
        } else if (!field.preformatted && !field.type.startsWith("#Collection(")) {
            // formatJsonProperty takes its indent from the settings, so the indent is set for each
            // leaf.
            jsonSettings.setIndent(leadingWhitespace);
            result.append(formatJsonProperty(field, jsonSettings, odataVersion));
        } else {
            // The value is written as it is
            result.append(leadingWhitespace + StringUtils.quoteJson(field.name) + ": ");
            result.append(field.value);
        }
        return result.toString();
    }

    /**
     * Returns a JSON representation of the field property with the provided settings and OdataVersion specifications.
     */
    public static String formatJsonProperty(EntityProperty field, FormatSettings jsonSettings, double odataVersion)
            throws ODataException {

        StringBuilder result = new StringBuilder();
        // Null becomes a JSON null, and an empty string becomes "". Both are keyed by the alias
        // when it is non-empty, otherwise by the name. This branch writes the key even when
        // outputFieldNames is off.
        if ((field.value == null) || field.value.equals("")) {
            if (!StringUtils.isNullOrEmpty(field.alias)) {
                result.append(jsonSettings.getIndent() + StringUtils.quoteJson(field.alias) + ": " + (field.value == null ? "null" : "\"\""));
            } else {
                result.append(jsonSettings.getIndent() + StringUtils.quoteJson(field.name) + ": " + (field.value == null ? "null" : "\"\""));
            }
        } else if (!field.type.startsWith("Collection(") && !field.type.startsWith("#Collection(")) {
            // The first branch takes any non-empty value whose type does not start with "Edm.", an
            // empty type, and the listed string, numeric, binary, duration and guid types.
            // Edm.Boolean and the date types fall through to the checks below.
            if ((!StringUtils.isNullOrEmpty(field.value) && !field.type.startsWith("Edm."))
                    || field.type.equals("Edm.String")
                    || (field.type.equals("Edm.Binary"))
                    || (field.type.equals("Edm.Duration"))
                    || (field.type.equals(""))
                    || field.type.equals("Edm.Decimal")
                    || field.type.equals("Edm.Double")
                    || field.type.equals("Edm.Single")
                    || field.type.equals("Edm.Guid")
                    || field.type.equals("Edm.Int16")
                    || field.type.equals("Edm.Int32")
                    || field.type.equals("Edm.Int64")
                    || field.type.equals("Edm.SByte")
                    || field.type.equals("Edm.Byte")) {
                // The settings decide whether the value is emitted without quotes. The result is
                // passed to toJsonValue along with the value.
                boolean isUnquoted = jsonSettings.isUnquoted(field.type, field.value);
                if (!isUnquoted && StringUtils.isNullOrEmpty(field.value)) {
                    field.value = "null";
                }
                // The name prefix is added only while outputFieldNames is on, which is how
                // collection items below are emitted bare.
                result.append((jsonSettings.isOutputFieldNames() ? jsonSettings.getIndent() + StringUtils.quoteJson(field.name) + ": " : "")
                        + StringUtils.toJsonValue(field.value, isUnquoted));
            } else if (jsonSettings.isBooleanType(field.type)) {
                // The value is parsed as a boolean with false as the default, and the text of that
                // boolean is rendered.
                result.append((jsonSettings.isOutputFieldNames() ? jsonSettings.getIndent() + StringUtils.quoteJson(field.name) + ": " : "")
                        + StringUtils.toJsonValue(String.valueOf(StringUtils.parseBoolean(field.value, false)), false));
            } else if (jsonSettings.isDateTimeType(field.type)) {
                // Date and time types are formatted through formatValue with the JSON settings and
                // then quoted as a JSON string.
                result.append((jsonSettings.isOutputFieldNames() ? jsonSettings.getIndent() + StringUtils.quoteJson(field.name) + ": " : "")
                        + StringUtils.quoteJson(formatValue(field.value, field.type, jsonSettings)));
            } else {
                // Any other type is rejected with an error that names the type.
                throw ErrorFactory.create("ADO Core",
                        "The type {0} is not a recognized type. Available types are listed on http://docs.oasis-open.org/odata/odata/v4.0/errata02/os/complete/part3-csdl/odata-v4.0-errata02-os-part3-csdl-complete.html#_Toc406397943",
                        field.type);
            }
        } else {
            String collectionType = field.type;
            // The item type is the text between the first '(' and the first ')'. For example,
            // "Collection(Edm.Int32)" gives "Edm.Int32".
            collectionType = collectionType.substring(collectionType.indexOf('(') + 1, collectionType.indexOf(')'));
            EntityProperty collectionField = new EntityProperty();
            collectionField.type = collectionType;

            // The value is split on commas, and one EntityProperty is reused for every item.
            String[] items = StringUtils.split(field.value, true, ',');
            StringBuilder collectionItems = new StringBuilder();
            boolean outputFieldNames = jsonSettings.isOutputFieldNames();
            // Field names are switched off while items are formatted so that each item is written
            // as a bare value. The original setting is restored afterward.
            jsonSettings.setOutputFieldNames(false);
            for (String item : items) {
                collectionField.value = item;
                collectionItems.append((collectionItems.length() > 0 ? "," : "") + formatJsonProperty(collectionField, jsonSettings, odataVersion));
            }
            jsonSettings.setOutputFieldNames(outputFieldNames);
            result.append((jsonSettings.isOutputFieldNames() ? jsonSettings.getIndent() + StringUtils.quoteJson(field.name) + ": " : ""));
            // No items gives null. Otherwise the formatted items are comma-joined inside brackets,
            // so two items give "[x,y]".
            result.append((collectionItems.length() == 0 ? "null" : "[" + collectionItems.toString() + "]"));
        }

        return result.toString();
    }

    /**
     * Returns an XML string representation of the field value, written with m:null when the value is null.
     */
    public static String formatXmlProperty(EntityProperty field, FormatSettings xmlSettings) throws ODataException {
        String result = "";
        // Only null takes the m:null form. An empty string continues to the branches below.
        if (field.value == null) {
            result = xmlSettings.getIndent() + "<d:" + field.name + " m:null=\"true\"/>\r\n";
        } else if (!field.type.startsWith("Collection(") && !field.type.startsWith("#Collection(")) {
            if ((!StringUtils.isNullOrEmpty(field.value) && !field.type.startsWith("Edm."))
                    || field.type.equals("Edm.String")
                    || (field.type.equals("Edm.Binary"))
                    || (field.type.equals("Edm.Duration"))
                    || (field.type.equals(""))
                    || field.type.equals("Edm.Decimal")
                    || field.type.equals("Edm.Double")
                    || field.type.equals("Edm.Single")
                    || field.type.equals("Edm.Guid")
                    || field.type.equals("Edm.Int16")
                    || field.type.equals("Edm.Int32")
                    || field.type.equals("Edm.Int64")
                    || field.type.equals("Edm.SByte")
                    || field.type.equals("Edm.Byte")) {
                // m:type is written only when the settings ask for it, with "#" prefixed unless
                // the type starts with "Edm". For example, "Ns.Color" gives m:type="#Ns.Color".
                // The value is XML-escaped.
                result = xmlSettings.getIndent()
                        + "<d:" + field.name + (xmlSettings.isWriteTypeAttribute() ? " m:type=\"" + (field.type.startsWith("Edm") ? "" : "#") + field.type + "\"" : "") + ">"
                        + StringUtils.escapeXml(field.value)
                        + "</d:" + field.name + ">\r\n";
            } else if (xmlSettings.isBooleanType(field.type)) {
                // The type attribute is fixed to Edm.Boolean, and the text is the parsed boolean
                // with false as the default.
                result = xmlSettings.getIndent() + "<d:" + field.name + (xmlSettings.isWriteTypeAttribute() ? " m:type=\"Edm.Boolean\"" : "") + ">"
                        + StringUtils.escapeXml(String.valueOf(StringUtils.parseBoolean(field.value, false)))
                        + "</d:" + field.name + ">\r\n";
            } else if (xmlSettings.isDateTimeType(field.type)) {
                // Dates are formatted through formatValue with the XML settings and then escaped.
                result = xmlSettings.getIndent()
                        + "<d:" + field.name + (xmlSettings.isWriteTypeAttribute() ? " m:type=\"" + field.type + "\"" : "") + ">"
                        + StringUtils.escapeXml(formatValue(field.value, field.type, xmlSettings))
                        + "</d:" + field.name + ">\r\n";
            } else {
                // Any other type is rejected with an error that names the type.
                throw ErrorFactory.create("ADO Core",
                        "The type {0} is not a recognized type. Available types are listed on http://docs.oasis-open.org/odata/odata/v4.0/errata02/os/complete/part3-csdl/odata-v4.0-errata02-os-part3-csdl-complete.html#_Toc406397943",
                        field.type);
            }
        } else {
            String collectionType = field.type;
            // The item type is taken between the parentheses, as in the JSON path, and each item
            // keeps the field's name.
            collectionType = collectionType.substring(collectionType.indexOf('(') + 1, collectionType.indexOf(')'));
            EntityProperty collectionField = new EntityProperty();
            collectionField.type = collectionType;
            collectionField.name = field.name;
            String[] items = StringUtils.split(field.value, true, ',');
            StringBuilder collectionItems = new StringBuilder();
            // Each comma-separated item becomes its own sibling element, with no wrapping element.
            // For example, "a,b" as Collection(Edm.String) gives two d: elements with the field's
            // name.
            for (String item : items) {
                collectionField.value = item;
                collectionItems.append(formatXmlProperty(collectionField, xmlSettings));
            }
            result = collectionItems.toString();
        }
        return result;
    }

    /**
     * Formats an ODATA EDM literal for inserting into the URI with only the specifications of
     * edmType, value, odataVersion, and typeNameInMetadata
     */
    public static String formatLiteral(String edmTypeName, String javaValue, double odataVersion,
            String typeNameInMetadata, boolean forUriPath) throws ODataException {

        // These defaults use no fallback pattern and turn URL-encoding on, so string, and before
        // version 4 binary and geography, literals are URL-encoded.
        return formatLiteralWithTimePattern(edmTypeName, javaValue, odataVersion,
                typeNameInMetadata,
                forUriPath,
                "yyyy-MM-dd",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss.fffzzz",
                null,
                true);
    }

    /**
     * Formats an ODATA EDM literal for inserting into the URI using the provided Date and DateTime
     * formatting patterns, the fallback date format and urlEncodeValues.
     */
    public static String formatLiteralWithTimePattern(String edmTypeName, String javaValue, double odataVersion,
            String typeNameInMetadata, boolean forUriPath, String dateFormat, String dateTimeFormat,
            String dateTimeOffsetFormat, String fallbackDateFormat, boolean urlEncodeValues)
            throws ODataException {

        // dateOnly starts as false here, but formatLiteralCore turns it on for short date values.
        return formatLiteralWithDateOnlyFlag(edmTypeName, javaValue, odataVersion, typeNameInMetadata, forUriPath,
                dateFormat, dateTimeFormat, dateTimeOffsetFormat, fallbackDateFormat, urlEncodeValues, false);
    }

    /**
     * Formats an ODATA EDM literal for inserting into the URI, using "HH:mm:ss" as the time format.
     */
    public static String formatLiteralWithDateOnlyFlag(String edmTypeName, String javaValue, double odataVersion,
            String typeNameInMetadata, boolean forUriPath, String dateFormat, String dateTimeFormat,
            String dateTimeOffsetFormat, String fallbackDateFormat, boolean urlEncodeValues,
            boolean dateOnly) throws ODataException {

        // The time pattern is fixed to "HH:mm:ss" for Edm.Time and Edm.TimeOfDay literals.
        return formatLiteralCore(edmTypeName, javaValue, odataVersion, typeNameInMetadata, forUriPath,
                dateFormat, dateTimeFormat, dateTimeOffsetFormat, fallbackDateFormat, "HH:mm:ss", urlEncodeValues,
                dateOnly);
    }

    /**
     * Formats an ODATA EDM literal for inserting into the URI using the provided settings.
     */
    public static String formatLiteralCore(String edmTypeName, String javaValue, double odataVersion,
            String typeNameInMetadata, boolean forUriPath, String dateFormat, String dateTimeFormat,
            String dateTimeOffsetFormat, String fallbackDateFormat, String timeFormat, boolean urlEncodeValues,
            boolean dateOnly) throws ODataException {

        // All comparisons below use the lower-cased name returned here, so "Edm.Int64" matches
        // "edm.int64".
        edmTypeName = stripToEdmType(edmTypeName);

        // A datetime, date or datetimeoffset value of up to 10 characters with no ':' is treated
        // as date-only. For example, a 10-character value without a colon sets dateOnly.
        if (isDateLiteralType(edmTypeName, javaValue)) {
            dateOnly = true;
        }

        if (javaValue == null) {
            // Null becomes the bare text "null", with no type prefix.
            javaValue = "null";
        } else {
            if (!StringUtils.isNullOrEmpty(typeNameInMetadata)) {
                // When a metadata type name is given, it wraps the value as is, and the version
                // rules are skipped. For example, "Ns.Color" and "Red" give Ns.Color'Red', with no
                // quote doubling or encoding.
                javaValue = typeNameInMetadata + "'" + javaValue + "'";
            } else {
                // From version 4, date and time values are formatted unquoted, binary and duration
                // get a prefix, booleans are normalized and strings are quoted. Numbers, guids and
                // other types pass through unchanged.
                if (odataVersion >= 4) {
                    if (edmTypeName.equals("edm.date")) {
                        if (!StringUtils.isNullOrEmpty(javaValue)) {
                            javaValue = TemporalValue.create().parse(javaValue, false).format(dateFormat, false);
                        }
                    } else if (edmTypeName.equals("edm.datetimeoffset")) {
                        if (!StringUtils.isNullOrEmpty(javaValue)) {
                            // For DateTimeOffset, the dateOnly flag goes to parse and forUriPath
                            // goes to format.
                            javaValue = new TemporalValue().parse(javaValue, dateOnly).format(dateTimeOffsetFormat, forUriPath);
                        }
                    } else if (edmTypeName.equals("edm.timeofday")) {
                        if (!StringUtils.isNullOrEmpty(javaValue)) {
                            javaValue = TemporalValue.create().parse(javaValue).format(timeFormat);
                        }
                    } else if (edmTypeName.equals("edm.binary")) {
                        javaValue = "binary'" + javaValue + "'";
                    } else if (edmTypeName.equals("edm.duration")) {
                        javaValue = "duration'" + javaValue + "'";
                    } else if (edmTypeName.endsWith("edm.boolean")) {
                        // The value is parsed as a boolean with false as the default, so anything
                        // not read as true becomes "false".
                        if (StringUtils.parseBoolean(javaValue, false)) {
                            javaValue = "true";
                        } else {
                            javaValue = "false";
                        }
                    } else if (edmTypeName.equals("edm.string")) {
                        // Single quotes are doubled before optional URL encoding. For example,
                        // O'Brien becomes 'O''Brien'.
                        String str = javaValue.replace("'", "''");
                        javaValue = "'" + (urlEncodeValues ? StringUtils.urlEncode(str) : str) + "'";
                    }
                } else {
                    // Below version 4, datetime is converted to UTC unless a fallback pattern is
                    // given, as in formatValue, and is then wrapped in datetime'...'.
                    if (edmTypeName.equals("edm.datetime")) {
                        if (!StringUtils.isNullOrEmpty(javaValue)) {
                            if (StringUtils.isNullOrEmpty(fallbackDateFormat)) {
                                javaValue = "datetime'" + TemporalValue.create().parse(javaValue, dateOnly).toUtc().format(dateTimeFormat, forUriPath) + "'";
                            } else {
                                javaValue = "datetime'" + TemporalValue.create().parse(javaValue, dateOnly).format(dateTimeFormat, forUriPath, true, Locale.US, fallbackDateFormat) + "'";
                            }
                        }
                    } else if (edmTypeName.equals("edm.datetimeoffset")) {
                        if (!StringUtils.isNullOrEmpty(javaValue)) {
                            javaValue = "datetimeoffset'" + TemporalValue.create().parse(javaValue, dateOnly).format(dateTimeOffsetFormat, forUriPath) + "'";
                        }
                    } else if (edmTypeName.equals("edm.time")) {
                        if (!StringUtils.isNullOrEmpty(javaValue)) {
                            javaValue = "time'" + TemporalValue.create().parse(javaValue).format(timeFormat) + "'";
                        }
                    } else if (edmTypeName.equals("edm.guid")) {
                        javaValue = "guid'" + javaValue + "'";
                    } else if (edmTypeName.equals("edm.int64")) {
                        // Numeric types get their version 3 suffix. For example, "5" as Int64
                        // becomes "5L", and as Double it becomes "5d".
                        javaValue = javaValue + "L";
                    } else if (edmTypeName.equals("edm.decimal")) {
                        javaValue = javaValue + "m";
                    } else if (edmTypeName.equals("edm.double")) {
                        javaValue = javaValue + "d";
                    } else if (edmTypeName.equals("edm.single") || edmTypeName.equals("edm.float")) {
                        javaValue = javaValue + "f";
                    } else if (edmTypeName.equals("edm.binary")) {
                        // Before version 4, binary is URL-encoded when urlEncodeValues is set. The
                        // version 4 binary branch never encodes.
                        javaValue = "binary'" + (urlEncodeValues ? StringUtils.urlEncode(javaValue) : javaValue) + "'";
                    } else if (edmTypeName.endsWith("edm.boolean")) {
                        if (StringUtils.parseBoolean(javaValue, false)) {
                            javaValue = "true";
                        } else {
                            javaValue = "false";
                        }
                    } else if (edmTypeName.startsWith("edm.geography")) {
                        // A prefix match is used, so any type name beginning with "edm.geography"
                        // gets the geography'...' wrapper.
                        javaValue = "geography'" + (urlEncodeValues ? StringUtils.urlEncode(javaValue) : javaValue) + "'";
                    } else if (edmTypeName.equals("edm.string")) {
                        String str = javaValue.replace("'", "''");
                        javaValue = "'" + (urlEncodeValues ? StringUtils.urlEncode(str) : str) + "'";
                    }
                }
            }
        }

        // Types matched by no branch, such as edm.int32, are returned unchanged; "7" stays "7".
        return javaValue;
    }

    /**
     * Lower-cases the type name and drops anything in front of "edm.".
     */
    public static String stripToEdmType(String edmTypeName) {
        edmTypeName = edmTypeName.toLowerCase();
        // Text in front of "edm." is dropped only when "edm." appears after position 0. For
        // example, "X.Edm.Guid" becomes "edm.guid".
        if (edmTypeName.indexOf("edm.") > 0) {
            edmTypeName = edmTypeName.substring(edmTypeName.indexOf("edm."));
        }
        return edmTypeName;
    }

    /**
     * Determines if the provided lower-case edmType is a date type whose value carries no time part.
     */
    public static boolean isDateLiteralType(String edmTypeName, String javaValue) {
        // A value such as "12:30" contains ':' and so never counts as date-only, even when it is
        // short.
        return ((edmTypeName.equals("edm.datetime") || edmTypeName.equals("edm.date") || edmTypeName.equals("edm.datetimeoffset")) && !StringUtils.isNullOrEmpty(javaValue) && (javaValue.length() <= 10) && (javaValue.indexOf(':') == -1));
    }

    /**
     * Strips the prefix, quotes or suffix of an ODATA EDM literal and returns the value.
     */
    public static String parseLiteral(String edmTypeName, String value, double odataVersion, String typePrefix)
            throws ODataException {

        edmTypeName = stripToEdmType(edmTypeName);

        // Null becomes the text "null", which still passes through urlDecode at the end.
        if (value == null) {
            value = "null";
        } else if (!StringUtils.isNullOrEmpty(typePrefix) && value.startsWith(typePrefix + "'")) {
            // When the value starts with the prefix followed by a quote, both are removed and so
            // is the final character. For example, prefix "Ns.Color" with "Ns.Color'Red'" gives
            // "Red".
            value = value.substring(value.indexOf(typePrefix) + typePrefix.length() + 1, value.length() - 1);
        } else {
            // From version 4, only binary, duration and string literals lose their quotes. Other
            // literals are returned as given, apart from the final decode.
            if (odataVersion >= 4) {
                // Only binary, duration and string literals are unquoted here
                if ((edmTypeName.equals("edm.binary") && value.indexOf("binary'") == 0)
                        || (edmTypeName.equals("edm.duration") && value.indexOf("duration'") == 0)
                        || (edmTypeName.equals("edm.string") && value.indexOf("'") == 0)) {
                    value = value.substring(value.indexOf("'") + 1, value.length() - 1);
                }
            } else {
                if ((edmTypeName.equals("edm.datetime") && value.indexOf("datetime'") == 0)
                        || (edmTypeName.equals("edm.datetimeoffset") && value.indexOf("datetimeoffset'") == 0)
                        || (edmTypeName.equals("edm.time") && value.indexOf("time'") == 0)
                        || (edmTypeName.equals("edm.guid") && value.indexOf("guid'") == 0)
                        || (edmTypeName.equals("edm.binary") && value.indexOf("binary'") == 0)
                        || (edmTypeName.equals("edm.geography") && value.indexOf("geography'") == 0)
                        || (edmTypeName.equals("edm.string") && value.indexOf("'") == 0)) {
                    value = value.substring(value.indexOf("'") + 1, value.length() - 1);
                } else if (edmTypeName.equals("edm.int64") && (value.endsWith("L") || value.endsWith("l"))) {
                    value = value.substring(0, value.length() - 1);
                } else if (edmTypeName.equals("edm.decimal") && value.endsWith("m")) {
                    value = value.substring(0, value.length() - 1);
                } else if (edmTypeName.equals("edm.double") && value.endsWith("d")) {
                    value = value.substring(0, value.length() - 1);
                } else if (edmTypeName.equals("edm.single") && value.endsWith("f")) {
                    value = value.substring(0, value.length() - 1);
                } else if (edmTypeName.equals("edm.float") && value.endsWith("f")) {
                    value = value.substring(0, value.length() - 1);
                }
            }
        }

        // Every result is URL-decoded, which undoes the URL encoding that formatLiteral can apply.
        return StringUtils.urlDecode(value);
    }

    /**
     * Parses the input string and returns the argument values supplied.
     */
    public static String[] splitFunctionArguments(String functionStr) {
        // The arguments are taken from after the first '(' up to but not including the last
        // character, then split on commas. For example, "f(a,b)" gives "a" and "b".
        String subStr = functionStr.substring(functionStr.indexOf('(') + 1, functionStr.length() - 1);
        return StringUtils.split(subStr, true, ',');
    }
}
