package LanreNia;

import java.util.Hashtable;

/**
 * One property of an entry: its name, EDM type and value as text, or its child properties.
 */
public class EntityProperty {
    public String name;
    public String type;
    public String value;
    // Written in place of the name when the JSON value is null or empty.
    public String alias;
    public Hashtable<String, EntityProperty> children;
    // The value is already formatted and is written as it is.
    public boolean preformatted;
    // The property is left out of entries built for the "update" operation.
    public boolean skipOnUpdate;
}
