/*
 * Holds the table and column names of the brand table, shared by the SQL in DatabaseAdapter and
 * the cursor column lookups in both UI classes.
 */
package com.norvitra.checkcosmetics;

public class DatabaseTable {
    public static final String DATA_TABLE = "data";
    public static final String DATA_ID = "_id";
    public static final String DATA_NAME = "brand_name";
    public static final String DATA_SOURCE_ID = "source_id";
    public static final String DATA_DESCRIPTION = "description";
}
