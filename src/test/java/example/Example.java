package example;

import LanreNia.EntityProperty;
import LanreNia.FormatSettings;
import LanreNia.ODataFormatter;

import java.util.Hashtable;

/**
 * Runs each job of the library once and prints what it gives.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        odata();
    }

    private static void odata() throws Exception {
        System.out.println("== OData literals");
        for (double version : new double[] {3, 4}) {
            System.out.println("v" + version + " Edm.String   " + ODataFormatter.formatLiteral("Edm.String", "O'Neil & co", version, null, false));
            System.out.println("v" + version + " Edm.Int64    " + ODataFormatter.formatLiteral("Edm.Int64", "5", version, null, false));
            System.out.println("v" + version + " Edm.DateTime " + ODataFormatter.formatLiteral("Edm.DateTime", "2024-05-01T10:30:00+02:00", version, null, false));
            System.out.println("v" + version + " Edm.DateTimeOffset " + ODataFormatter.formatLiteral("Edm.DateTimeOffset", "2024-05-01T10:30:00+02:00", version, null, false));
        }
        System.out.println("parsed back: " + ODataFormatter.parseLiteral("Edm.Int64", "5L", 3, null)
                + " and " + ODataFormatter.parseLiteral("Edm.DateTime", "datetime'2024-05-01T08%3A30%3A00'", 3, null));

        Hashtable<String, EntityProperty> fields = new Hashtable<>();
        fields.put("Name", property("Name", "Edm.String", "Ada"));
        fields.put("Age", property("Age", "Edm.Int32", "36"));
        fields.put("Born", property("Born", "Edm.Date", "1815-12-10"));
        System.out.println("== JSON entry");
        System.out.println(ODataFormatter.buildJsonEntryWithOrdering("People(1)", null, "", "NS", "Person", fields, 4,
                new FormatSettings(), false, null, true));
        System.out.println("== Atom entry");
        System.out.println(ODataFormatter.buildAtomEntry("People(1)", null, "", "NS", "Person", fields, 3,
                new FormatSettings(), null));
    }

    private static EntityProperty property(String name, String type, String value) {
        EntityProperty property = new EntityProperty();
        property.name = name;
        property.type = type;
        property.value = value;
        return property;
    }
}
