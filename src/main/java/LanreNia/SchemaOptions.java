package LanreNia;

/**
 * The object types that the table and view requests report. An empty list adds no WHERE clause,
 * so every row of asys_tables is reported.
 */
public class SchemaOptions {

    private static final SchemaOptions INSTANCE = new SchemaOptions();

    private String[] tableTypes = {"TABLE"};
    private String[] viewTypes = {"VIEW"};

    public static SchemaOptions getInstance() {
        return INSTANCE;
    }

    public String[] getTableTypes() {
        return tableTypes;
    }

    public void setTableTypes(String... tableTypes) {
        this.tableTypes = tableTypes;
    }

    public String[] getViewTypes() {
        return viewTypes;
    }

    public void setViewTypes(String... viewTypes) {
        this.viewTypes = viewTypes;
    }
}
