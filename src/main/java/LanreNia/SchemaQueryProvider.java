package LanreNia;

/**
 * Maps a fixed set of metadata request strings to SQL against the asys_* catalog tables. Every
 * branch returns a literal query except the views and tables branches, which depend on configured
 * type lists.
 */
class SchemaQueryProvider extends AbstractSchemaProvider
{
    /**
     * Hands the connection to the base class; this class keeps no state of its own.
     */
    public SchemaQueryProvider(DatabaseConnection connection)
    {
        super(connection);
    }
    
    /**
     * Gets the query which is used to retrieve a set of metadata records for the given request.
     * @param query The metadata request, such as "SELECT * FROM ASYS_TABLES".
     * @return The query which will be used for extraction, or null if the request is not known.
     */
    @Override
    protected String getSchemaQuery(String query) 
    {
        // Requests are tested one after another and the first match returns, so a request matching
        // no branch falls through to the final null. Column rows come from asys_tablecolumns
        // joined to their parent row in asys_tables.
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_TABLECOLUMNS", query)) 
        {
            // The CASE forces IsNullable to 0 wherever IsOwnedByDB is set, and that same flag is
            // returned as IsIdentity. Properties the catalog does not hold (default, length,
            // precision, collation, character set) are filled with NULL, empty strings or 0 so
            // every row has the same fixed columns. Because the WHERE tests t.TableType, a column
            // with no matching parent row is excluded despite the LEFT JOIN.
            return 
            "     SELECT tc.Id, tc.ParentId, tc.ColumnName, tc.Ordinal,\n" +
            "          CASE \n" +
            "            WHEN tc.IsOwnedByDB THEN 0\n" +
            "            ELSE tc.IsNullable\n" +
            "          END AS IsNullable,\n" +
            "          tc.DataType, tc.IsDbGenerated, tc.IsOwnedByDB as IsIdentity,\n" +
            "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n" +
            "          NULL as Precision, Scale, '' as CollationCatalog, \n" +
            "          '' as CollationSchema, '' as CollationName, \n" +
            "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" +
            "          '' as CharacterSetName, 0 as IsMultiSet, \n" +
            "          t.TableType AS TableType" +
            "        FROM asys_tablecolumns AS tc LEFT JOIN asys_tables AS t ON tc.ParentId = t.Id WHERE t.TableType IN ('TABLE')";
        }
        
        // Same column shape as the table-column query; only the TableType filter differs, here
        // 'VIEW'.
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_VIEWCOLUMNS", query)) 
        {
            return  
            "        SELECT tc.Id, tc.ParentId, tc.ColumnName, tc.Ordinal,\n" +
            "          CASE \n" +
            "            WHEN tc.IsOwnedByDB THEN 0\n" +
            "            ELSE tc.IsNullable\n" +
            "          END AS IsNullable,\n" +
            "          tc.DataType, tc.IsDbGenerated, tc.IsOwnedByDB as IsIdentity,\n" +
            "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n" +
            "          NULL as Precision, Scale, '' as CollationCatalog, \n" +
            "          '' as CollationSchema, '' as CollationName, \n" +
            "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" +
            "          '' as CharacterSetName, 0 as IsMultiSet, \n" +
            "          t.TableType AS TableType" +
            "        FROM asys_tablecolumns tc LEFT JOIN asys_tables t ON tc.ParentId = t.Id WHERE t.TableType IN ('VIEW')";
        }

        // Procedures and functions share asys_procedures and are told apart only by ProcedureType.
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_PROCEDURES", query)) 
        {
            return 
            "        SELECT Id, ProcedureName, CatalogName, SchemaName\n" +
            "        FROM asys_procedures WHERE ProcedureType = 'PROCEDURE'";
        }       
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_FUNCTIONS", query)) 
        {
            // Only Id and ProcedureName come from the catalog; each return-type property is a
            // constant, so ReturnTypeName is always 'string' and the numeric and flag fields are
            // 0.
            return 
            "     SELECT Id, ProcedureName, '' as CatalogName, '' as SchemaName,\n" +
            "          'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n" +
            "          0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n" +
            "          '' as ReturnCollationSchema, '' as ReturnCollationName,\n" +
            "          '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n" +
            "          '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, 0 as IsAggregate, \n" +
            "          0 as IsBuiltIn, 0 as IsNiladic\n" +
            "        FROM asys_procedures WHERE ProcedureType = 'FUNCTION'";
        }

        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_PROCEDUREPARAMETERS", query)) 
        {
            // Reads every row of asys_procedureparameters with no filter, and returns Direction
            // twice, once under the name Mode.
            return 
            "     SELECT Id, ParentId, ParameterName, Ordinal, \n" +
            "          Direction, DataType,\n" +
            "          NULL as MaxLength, NULL as DateTimePrecision,\n" +
            "          NULL as Precision, Scale, ''as CollationCatalog, \n" +
            "          '' as CollationSchema, '' as CollationName, \n" +
            "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" +
            "          '' as CharacterSetName, 0 as IsMultiSet,\n" +
            "          Direction as Mode, NULL as [Default]\n" +
            "        FROM asys_procedureparameters";
        }
                
        // Builds the same SQL text as the procedure-parameter branch, so function and procedure
        // parameter requests return identical rows.
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_FUNCTIONPARAMETERS", query))
        {
            return 
            "      SELECT Id, ParentId, ParameterName, Ordinal, \n" +
            "          Direction, DataType,\n" +
            "          NULL as MaxLength, NULL as DateTimePrecision,\n" +
            "          NULL as Precision, Scale, ''as CollationCatalog, \n" +
            "          '' as CollationSchema, '' as CollationName, \n" +
            "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" +
            "          '' as CharacterSetName, 0 as IsMultiSet,\n" +
            "          Direction as Mode, NULL as [Default]\n" +
            "        FROM asys_procedureparameters";
        }
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_CONSTRAINTS", query)) 
        {
            // The INNER JOIN compares c.TableName with t.Id and keeps only constraints whose owner
            // is typed TABLE; IsDeferrable and IsInitiallyDeferred are always 0.
            return 
            "      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n" +
            "          0 as IsInitiallyDeferred, ConstraintType\n" +
            "        FROM asys_constraints c INNER JOIN asys_tables t\n" +
            "          ON c.TableName = t.Id AND t.TableType = 'TABLE'";
        }       
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_CHECKCONSTRAINTS", query)) 
        {
            // Expression is always an empty string; only the ids of CHECK constraints come from
            // the catalog.
            return 
            "      SELECT Id, '' as Expression\n" +
            "        FROM asys_constraints where ConstraintType='CHECK'";
        }
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", query)) 
        {
            // Walks column to constraint to owning table and keeps only pairs whose table is typed
            // TABLE.
            return "      SELECT ConstraintId, ColumnId\n        FROM asys_constraintcolumns as cc LEFT JOIN asys_constraints as c\n" +
            "        ON cc.ConstraintId = c.Id LEFT JOIN asys_tables as t ON c.TableName = t.Id WHERE t.TableType = 'TABLE'";
        }
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", query)) 
        {
            // UpdateRule and DeleteRule are empty strings for every foreign-key constraint.
            return "      SELECT Id, '' as UpdateRule, '' as DeleteRule\n        FROM asys_constraints where ConstraintType='FOREIGN KEY'";
        }
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_FOREIGNKEYS", query)) 
        {
            // One row per foreign-key column pair, taken unfiltered, linking each pair to its
            // constraint through ConstraintId.
            return "      SELECT Id, Ordinal, ConstraintId,\n" +
            "          FromColumnId, ToColumnId\n" +
            "        FROM asys_foreignkeys";
        }
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_VIEWCONSTRAINTS", query)) 
        {
            // Mirrors the table constraint query, with the join restricted to owners typed 'VIEW'.
            return 
            "      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n" +
            "          0 as IsInitiallyDeferred, ConstraintType\n" +
            "        FROM asys_constraints c INNER JOIN asys_tables t\n" +
            "          ON c.TableName = t.Id AND t.TableType = 'VIEW'";
         }
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", query)) 
        {
            // Mirrors the table constraint-column query, with the table type set to 'VIEW'.
            return 
            "      SELECT cc.ConstraintId, cc.ColumnId\n" +
            "        FROM asys_constraintcolumns as cc LEFT JOIN asys_constraints as C\n" +
            "        ON cc.ConstraintId = c.Id LEFT JOIN asys_tables as t ON c.TableName = t.Id WHERE t.TableType = 'VIEW'";
        }
        
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_VIEWFOREIGNKEYS", query)) 
        {
            // Ordinal is 0 and the three ids are empty strings; rows come back only where
            // ConstraintType equals the literal 'FOREIGN KEY_2'.
            return 
            "     SELECT Id, 0 as Ordinal, '' as ConstraintId,\n" +
            "          '' as FromColumnId, '' as ToColumnId\n" +
            "        FROM asys_constraints where ConstraintType='FOREIGN KEY_2'";
        }
              
        // Unlike the fixed branches above, the view and table queries are built at run time from
        // the type lists held in the SchemaOptions singleton.
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_VIEWS", query)) 
        {
        	final StringBuilder qs = new StringBuilder();
        
        	qs.append("SELECT ");
        	qs.append("Id, TableName, CatalogName, SchemaName ");
        	// The trailing spaces on each fragment keep the optional WHERE clause from running
        	// into the table name.
        	qs.append("FROM asys_tables ");
        
            // list of configured view types for the IN clause
            String objectTypes = formatTypeList(SchemaOptions.getInstance().getViewTypes());
            
            // With an empty formatted list no WHERE is appended, so for example no configured view
            // types yields "SELECT Id, TableName, CatalogName, SchemaName FROM asys_tables " and
            // every row is returned, tables included.
            if (!StringUtils.isEmpty(objectTypes)) 
            {
            	qs.append("WHERE TableType IN (").append(objectTypes).append(")");
            }          
            
            return qs.toString();
        }
        
        // Tested last, after the ASYS_TABLECOLUMNS branch whose request text begins with the same
        // characters.
        if (StringUtils.matchesKeyword("SELECT * FROM ASYS_TABLES", query)) 
        {
            final StringBuilder qs = new StringBuilder();

            qs.append("SELECT ");
            qs.append("Id, TableName, CatalogName, SchemaName ");
            // Same projection as the views branch; the two differ only in which configured type
            // list feeds the IN clause.
            qs.append("FROM asys_tables ");
        
            // list of configured table types for the IN clause
            String objectTypes = formatTypeList(SchemaOptions.getInstance().getTableTypes());
        
            // As in the views branch, an empty table-type list leaves the query unfiltered across
            // all of asys_tables.
            if (!StringUtils.isEmpty(objectTypes)) 
            {
            	qs.append("WHERE TableType IN (").append(objectTypes).append(")");
            }          
        
            return qs.toString();
        }        
        
        // Reached only when no branch above matched the request.
        return null;
    }    
}
