/*
 * Checks ODataFormatter's static conversions between raw string values and OData text. It covers
 * URI literals formatted and parsed for protocol versions 3 and 4, JSON and Atom entries built
 * from a Hashtable of EntityProperty objects, and payload values shaped by a FormatSettings. Each
 * test builds fresh inputs, often through fields and Example.property, and compares exact strings,
 * so CRLF line endings, indentation and property order are all part of what is checked. Failures
 * surface as ODataException.
 */
package LanreNia;

import org.junit.jupiter.api.Test;

import java.util.Hashtable;

import static example.Example.property;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ODataFormatterTest {

    /**
     * Keys each property by its name, so a later property with the same name replaces an earlier
     * one.
     */
    private static Hashtable<String, EntityProperty> fields(EntityProperty... properties) {
        Hashtable<String, EntityProperty> fields = new Hashtable<>();
        for (EntityProperty property : properties) {
            fields.put(property.name, property);
        }
        return fields;
    }

    @Test
    void formatsUriLiterals() throws ODataException {
        // Version 3 strings are quoted and percent-encoded, so the space becomes %20.
        assertEquals("'Ada%20Lovelace'", ODataFormatter.formatLiteral("Edm.String", "Ada Lovelace", 3, null, false));
        // DateTime shifts to UTC and drops the offset: 10:30 at +02:00 becomes 08:30.
        assertEquals("datetime'2024-05-01T08:30:00'",
                ODataFormatter.formatLiteral("Edm.DateTime", "2024-05-01T10:30:00+02:00", 3, null, false));
        // In this call, with the last argument true, the offset and milliseconds are kept and the
        // colons and plus sign inside the quotes become %3A and %2B.
        assertEquals("datetimeoffset'2024-05-01T10%3A30%3A00.000%2B02%3A00'",
                ODataFormatter.formatLiteral("Edm.DateTimeOffset", "2024-05-01T10:30:00+02:00", 3, null, true));
        // A date-only value is read as that date at midnight.
        assertEquals("datetime'2024-05-01T00:00:00'", ODataFormatter.formatLiteral("Edm.DateTime", "2024-05-01", 3, null, false));
    }

    @Test
    void parsesFunctionArguments() throws ODataException {
        // Arguments are split on the commas between the parentheses; the empty one after the
        // trailing comma is dropped, and encoded text stays encoded until parseLiteral.
        String[] args = ODataFormatter.splitFunctionArguments("f(datetime'2024-05-01T08%3A30%3A00', 5L, 'a%20b',)");
        assertArrayEquals(new String[] {"datetime'2024-05-01T08%3A30%3A00'", "5L", "'a%20b'"}, args);
        // Parsing strips the datetime prefix and quotes and decodes %3A back to colons.
        assertEquals("2024-05-01T08:30:00", ODataFormatter.parseLiteral("Edm.DateTime", args[0], 3, null));
        // Version 3 removes the L suffix of an Int64.
        assertEquals("5", ODataFormatter.parseLiteral("Edm.Int64", args[1], 3, null));
        assertEquals("a b", ODataFormatter.parseLiteral("Edm.String", args[2], 3, null));
        // When the metadata type name is given, that name and its quotes are stripped from the
        // literal.
        assertEquals("Red", ODataFormatter.parseLiteral("NS.Color", "NS.Color'Red'", 4, "NS.Color"));
        // From version 4 on a number carries no suffix, so none is stripped.
        assertEquals("5L", ODataFormatter.parseLiteral("Edm.Int64", "5L", 4, null));
    }

    @Test
    void buildsAtomEntry() throws ODataException {
        FormatSettings settings = new FormatSettings();
        // The type name P&Q is chosen so the category term shows XML escaping of the ampersand.
        String entry = ODataFormatter.buildAtomEntryWithProperties("People(1)", null, "", "NS", "P&Q",
                fields(property("Name", "Edm.String", "A<B"), property("Age", "Edm.Int32", "36")), 4,
                settings, null, true);
        // Version 4 uses the OASIS data, metadata and scheme URIs, and the category term is
        // namespace plus type name. Values are XML-escaped, so A<B becomes A&lt;B. The double
        // space before xmlns in the root tag is part of the exact output.
        assertEquals("<entry xmlns:d=\"http://docs.oasis-open.org/odata/ns/data\" xmlns:m=\"http://docs.oasis-open.org/odata/ns/metadata\""
                + "  xmlns=\"http://www.w3.org/2005/Atom\">\r\n"
                + "  <id>People(1)</id>\r\n"
                + "  <category scheme=\"http://docs.oasis-open.org/odata/ns/scheme\" term=\"NS.P&amp;Q\" />\r\n"
                + "  <content type=\"application/xml\">\r\n"
                + "    <m:properties>\r\n"
                + "      <d:Age m:type=\"Edm.Int32\">36</d:Age>\r\n"
                + "      <d:Name m:type=\"Edm.String\">A&lt;B</d:Name>\r\n"
                + "    </m:properties>\r\n"
                + "  </content>\r\n"
                + "</entry>", entry);
    }

    @Test
    void buildsJsonEntry() throws ODataException {
        // The second argument is copied verbatim after the properties, with no indentation, before
        // the closing brace.
        String entry = ODataFormatter.buildJsonEntryWithOrdering("People(1)", "\"Friends@odata.navigationLink\": \"People(1)/Friends\"", "",
                "NS", "Person", fields(property("Name", "Edm.String", "Ada \"A\""), property("Age", "Edm.Int32", "36"),
                        property("Active", "Edm.Boolean", "1"), property("Note", "Edm.String", null)),
                4, new FormatSettings(), false, null, true);
        // Version 4 writes @odata.type with a leading # and then @odata.id. Boolean 1 becomes the
        // quoted string true, Int32 stays unquoted, embedded quotes are backslash-escaped, and a
        // null value is written as JSON null.
        assertEquals("{\r\n"
                + "  \"@odata.type\": \"#NS.Person\",\r\n"
                + "  \"@odata.id\": \"People(1)\",\r\n"
                + "  \"Active\": \"true\",\r\n"
                + "  \"Age\": 36,\r\n"
                + "  \"Name\": \"Ada \\\"A\\\"\",\r\n"
                + "  \"Note\": null,\r\n"
                + "\"Friends@odata.navigationLink\": \"People(1)/Friends\"\r\n"
                + "}", entry);
    }

    @Test
    void formatsDateAndTimeValues() throws ODataException {
        FormatSettings settings = new FormatSettings();
        // Default settings give ISO text. DateTime is shifted to UTC without an offset,
        // DateTimeOffset is padded to three fraction digits with its offset kept, and Date and
        // TimeOfDay pass through unchanged.
        assertEquals("2024-05-01T08:30:00", ODataFormatter.formatValue("2024-05-01T10:30:00+02:00", "Edm.DateTime", settings));
        assertEquals("2024-05-01T10:30:00.250+02:00", ODataFormatter.formatValue("2024-05-01T10:30:00.25+02:00", "Edm.DateTimeOffset", settings));
        assertEquals("2024-05-01", ODataFormatter.formatValue("2024-05-01", "Edm.Date", settings));
        assertEquals("13:45:10", ODataFormatter.formatValue("13:45:10", "Edm.TimeOfDay", settings));
        // With the odata format, DateTime is written as /Date(ms)/. Both 10:30+02:00 and 08:30Z
        // are the same instant, so both give 1714552200000.
        settings.setDateTimeFormat("odata");
        assertEquals("/Date(1714552200000)/", ODataFormatter.formatValue("2024-05-01T10:30:00+02:00", "Edm.DateTime", settings));
        assertEquals("/Date(1714552200000)/", ODataFormatter.formatValue("2024-05-01T08:30:00Z", "Edm.DateTimeOffset", settings));
        // Date has its own setting, here given in upper case. Midnight UTC on 2024-05-01 is
        // 1714521600000, which is 30600000 ms (8.5 hours) before the instant above.
        settings.setDateFormat("ODATA");
        assertEquals("/Date(1714521600000)/", ODataFormatter.formatValue("2024-05-01", "Edm.Date", settings));
    }

    @Test
    void literalsDifferByVersion() throws ODataException {
        // Version 3 adds suffixes (L, m, d, f) and prefixes such as guid, time and geography,
        // while version 4 writes most values bare. Binary and Duration go the other way. Boolean
        // maps 1 to true and anything else, such as yes, to false. From version 4, Date keeps only
        // the date part.
        String[][] cases = {
            // type, value, version 3, version 4
            {"Edm.Int64", "5", "5L", "5"},
            {"Edm.Decimal", "1.5", "1.5m", "1.5"},
            {"Edm.Double", "1.5", "1.5d", "1.5"},
            {"Edm.Single", "1.5", "1.5f", "1.5"},
            {"Edm.Guid", "0f8fad5b-d9cb-469f-a165-70867728950e", "guid'0f8fad5b-d9cb-469f-a165-70867728950e'", "0f8fad5b-d9cb-469f-a165-70867728950e"},
            {"Edm.Binary", "AQ==", "binary'AQ%3D%3D'", "binary'AQ=='"},
            {"Edm.Duration", "PT1H", "PT1H", "duration'PT1H'"},
            {"Edm.Boolean", "1", "true", "true"},
            {"Edm.Boolean", "yes", "false", "false"},
            {"Edm.Time", "13:45:10", "time'13:45:10'", "13:45:10"},
            {"Edm.TimeOfDay", "13:45:10", "13:45:10", "13:45:10"},
            {"Edm.Date", "2024-05-01T10:30:00", "2024-05-01T10:30:00", "2024-05-01"},
            {"Edm.Geography", "POINT(1 2)", "geography'POINT%281%202%29'", "POINT(1 2)"},
        };
        for (String[] c : cases) {
            assertEquals(c[2], ODataFormatter.formatLiteral(c[0], c[1], 3, null, false), c[0] + " v3");
            assertEquals(c[3], ODataFormatter.formatLiteral(c[0], c[1], 4, null, false), c[0] + " v4");
            // Parsing each version 3 literal must give back the input, except for Boolean: its
            // input 1 or yes cannot be recovered, so true or false parses to itself.
            assertEquals(c[0].equals("Edm.Boolean") ? c[2] : c[1],
                    ODataFormatter.parseLiteral(c[0], c[2], 3, null), c[0] + " parsed v3");
        }
        // Empty dates stay empty from version 4 on.
        assertEquals("", ODataFormatter.formatLiteral("Edm.DateTimeOffset", "", 4, null, false));
    }

    @Test
    void stringLiteralsDoubleQuotesThenEncode() throws ODataException {
        // The apostrophe is first doubled and only then percent-encoded, so ' becomes %27%27 and &
        // becomes %26.
        assertEquals("'O%27%27Neil%20%26%20co'", ODataFormatter.formatLiteral("Edm.String", "O'Neil & co", 4, null, false));
        // This overload also takes date, DateTime and DateTimeOffset patterns, a fallback pattern
        // and a flag; in this call the quote is doubled but nothing is percent-encoded.
        assertEquals("'O''Neil & co'", ODataFormatter.formatLiteralWithTimePattern("Edm.String", "O'Neil & co", 4, null, false,
                "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.fffzzz", null, false));
        // The type My.Edm.String is also quoted as a string here, and + is left as it is.
        assertEquals("'1+1'", ODataFormatter.formatLiteralWithTimePattern("My.Edm.String", "1+1", 3, null, false,
                "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.fffzzz", null, false));
        // Parsing leaves + alone rather than reading it as a space.
        assertEquals("1+1", ODataFormatter.parseLiteral("Edm.String", "'1+1'", 4, null));
    }

    @Test
    void metadataTypeNameTakesPrecedence() throws ODataException {
        // A metadata type name replaces the declared type in both versions. The value is quoted
        // behind it with no encoding and no version 3 suffix.
        assertEquals("NS.Color'Red'", ODataFormatter.formatLiteral("Edm.String", "Red", 4, "NS.Color", false));
        assertEquals("NS.Count'5'", ODataFormatter.formatLiteral("Edm.Int64", "5", 3, "NS.Count", false));
    }

    @Test
    void nullValues() throws ODataException {
        // A null value formats as the text null, and parsing null gives that same text.
        assertEquals("null", ODataFormatter.formatLiteral("Edm.String", null, 4, null, false));
        assertEquals("null", ODataFormatter.parseLiteral("Edm.String", null, 4, null));
        FormatSettings settings = new FormatSettings();
        EntityProperty empty = property("Name", "Edm.String", "");
        empty.alias = "FullName";
        // An empty string is not null. It is written as an empty JSON string, keyed by the alias
        // rather than the name.
        assertEquals("\"FullName\": \"\"", ODataFormatter.formatJsonProperty(empty, settings, 4));
        // A null XML value is marked m:null and carries no type attribute, even though Edm.Int32
        // is declared.
        assertEquals("<d:Name m:null=\"true\"/>\r\n", ODataFormatter.formatXmlProperty(property("Name", "Edm.Int32", null), settings));
    }

    @Test
    void fallbackDatePatternSkipsUtcShift() throws ODataException {
        String offsetValue = "2024-05-01T10:30:00+02:00";
        // With a custom DateTime pattern, the offset is dropped without a UTC shift, so 10:30
        // stays 10:30.
        assertEquals("datetime'2024-05-01T10:30:00'", ODataFormatter.formatLiteralWithTimePattern("Edm.DateTime", offsetValue, 3, null,
                false, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss", "", "yyyy-MM-dd", true));
        // The fallback pattern stands in for a pattern that is empty or cannot be applied.
        assertEquals("datetime'2024-05-01'", ODataFormatter.formatLiteralWithTimePattern("Edm.DateTime", offsetValue, 3, null,
                false, "", "", "", "yyyy-MM-dd", true));
        // The stray { makes the DateTime pattern unusable, so the date-only fallback is used.
        assertEquals("datetime'2024-05-01'", ODataFormatter.formatLiteralWithTimePattern("Edm.DateTime", offsetValue, 3, null,
                false, "", "yyyy-MM-dd'T'HH:mm:ss{", "", "yyyy-MM-dd", true));
        FormatSettings settings = new FormatSettings();
        settings.setFallbackDateFormat("yyyy-MM-dd");
        // Setting just a fallback format on FormatSettings also keeps the local 10:30 instead of
        // shifting to 08:30.
        assertEquals("2024-05-01T10:30:00", ODataFormatter.formatValue(offsetValue, "Edm.DateTime", settings));
    }

    @Test
    void updateSkipsFlaggedProperties() throws ODataException {
        EntityProperty id = property("Id", "Edm.Int32", "1");
        // skipOnUpdate only matters when the action is update.
        id.skipOnUpdate = true;
        Hashtable<String, EntityProperty> fields = fields(id, property("Name", "Edm.String", "Ada"));
        FormatSettings settings = new FormatSettings();
        String update = ODataFormatter.buildJsonEntry(null, null, "", "NS", "Person", fields, 4, settings, true, "update");
        // Update leaves Id out entirely; the blank line after the opening brace remains in the
        // output.
        assertEquals("{\r\n\r\n  \"Name\": \"Ada\"\r\n}", update);
        String insert = ODataFormatter.buildJsonEntry(null, null, "", "NS", "Person", fields, 4, settings, true, "insert");
        // Insert keeps Id, written as a JSON number.
        assertTrue(insert.contains("\"Id\": 1"), insert);
        String atom = ODataFormatter.buildAtomEntry(null, null, "", "NS", "Person", fields, 4, settings, "update");
        // The Atom builder drops the flagged property on update in the same way.
        assertTrue(atom.contains("<d:Name") && !atom.contains("<d:Id"), atom);
    }

    @Test
    void jsonTypeAnnotationByVersion() throws ODataException {
        Hashtable<String, EntityProperty> fields = new Hashtable<>();
        FormatSettings settings = new FormatSettings();
        // Version 3 without the flag writes odata.type with no @ and no #.
        assertEquals("{\r\n  \"odata.type\": \"NS.Person\"\r\n}",
                ODataFormatter.buildJsonEntry(null, null, "", "NS", "Person", fields, 3, settings, false, null));
        // Version 2 writes no type annotation, and neither does version 4 with the ninth argument
        // true. An empty field set still leaves a blank line inside the braces.
        assertEquals("{\r\n\r\n}", ODataFormatter.buildJsonEntry(null, null, "", "NS", "Person", fields, 2, settings, false, null));
        assertEquals("{\r\n\r\n}", ODataFormatter.buildJsonEntry(null, null, "", "NS", "Person", fields, 4, settings, true, null));
    }

    @Test
    void collections() throws ODataException {
        FormatSettings settings = new FormatSettings();
        // Collection text is split on commas, entries are trimmed and blank ones dropped, so " 1,
        // ,2 " becomes [1,2].
        assertEquals("\"Ids\": [1,2]", ODataFormatter.formatJsonProperty(property("Ids", "Collection(Edm.Int32)", " 1, ,2 "), settings, 4));
        // The default settings have field-name output on, which is why the name prefix appears.
        assertTrue(settings.isOutputFieldNames());
        // A value made only of empty entries is written as null.
        assertEquals("\"Ids\": null", ODataFormatter.formatJsonProperty(property("Ids", "Collection(Edm.Int32)", ","), settings, 4));
        // In XML each item becomes its own element, typed with the element type.
        assertEquals("<d:Tags m:type=\"Edm.String\">a</d:Tags>\r\n<d:Tags m:type=\"Edm.String\">b</d:Tags>\r\n",
                ODataFormatter.formatXmlProperty(property("Tags", "Collection(Edm.String)", "a,b"), settings));
        // A "#Collection(" value and a property with children are written by the entry builders.
        EntityProperty raw = property("Tags", "#Collection(Edm.String)", "[\"a\"]");
        EntityProperty address = property("Address", "NS.Address", null);
        address.children = fields(property("City", "Edm.String", "Oslo"));
        // The JSON builder copies the #Collection( value verbatim and nests the children as an
        // indented object.
        String json = ODataFormatter.buildJsonEntry(null, null, "", "NS", "P", fields(raw, address), 4, settings, true, null);
        assertTrue(json.contains("\"Tags\": [\"a\"]") && json.contains("\"Address\": {\r\n    \"City\": \"Oslo\"\r\n  }"), json);
        // Atom writes the children as nested elements inside a parent typed #NS.Address.
        String atom = ODataFormatter.buildAtomEntry(null, null, "", "NS", "P", fields(address), 4, settings, null);
        assertTrue(atom.contains("<d:Address m:type=\"#NS.Address\">\r\n        <d:City m:type=\"Edm.String\">Oslo</d:City>\r\n      </d:Address>"), atom);
    }

    @Test
    void unrecognizedTypeThrows() {
        // An unknown Edm type fails with a message that names it.
        ODataException e = assertThrows(ODataException.class,
                () -> ODataFormatter.formatJsonProperty(property("X", "Edm.Unknown", "1"), new FormatSettings(), 4));
        assertTrue(e.getMessage().contains("The type Edm.Unknown is not a recognized type"), e.getMessage());
        // The XML formatter also rejects the type NS.Enum with an empty value.
        assertThrows(ODataException.class,
                () -> ODataFormatter.formatXmlProperty(property("X", "NS.Enum", ""), new FormatSettings()));
    }
}
