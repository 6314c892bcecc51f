/*
 * Builds a TapSchema tree of schemas, tables and columns from a single query on
 * TAP_SCHEMA.columns. A private QueryResultsParser subclass builds and sends the query and ignores
 * the metadata. For each data row it finds or creates the schema, table and column nodes, then
 * attaches the requested extra properties to the column. load runs the parse on the calling thread
 * and returns the tree that the parser filled.
 */
package it.raldedex.ia2.tapclient;

import it.raldedex.ia2.tapclient.datamodel.Column;
import it.raldedex.ia2.tapclient.datamodel.Schema;
import it.raldedex.ia2.tapclient.datamodel.Table;
import it.raldedex.ia2.tapclient.datamodel.TapSchema;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TapSchemaLoader {

    private final TAPSchemaResultParser parser;

    private static class TAPSchemaResultParser extends QueryResultsParser {
        
        private final TapSchema tapSchema;
        private final String[] columnProperties;

        /**
         * For example, ("description", "unit") gives ", description, unit", so the query selects
         * table_name, column_name, description, unit. A null or empty argument gives "".
         */
        private static String getColumnPropertiesString(String... columnProperties) {
            if (columnProperties == null || columnProperties.length == 0) {
                return "";
            } else {
                StringBuilder sb = new StringBuilder();
                for (String columnProperty : columnProperties) {
                    sb.append(", ").append(columnProperty);
                }
                return sb.toString();
            }
        }

        public TAPSchemaResultParser(TAPClient client, String... columnProperties) {
            super(client, String.format("SELECT table_name, column_name%s FROM TAP_SCHEMA.columns", getColumnPropertiesString(columnProperties)));
            
            this.tapSchema = new TapSchema("TAP_SCHEMA");
            this.columnProperties = columnProperties;
        }

        @Override
        public void readMetadataItem(Map<String, Object> rowItem) {
            // Noop
        }

        @Override
        public void readDataRow(List<Object> rowItems) {
            // table_name is expected as "schema.table" (a table of no schema is
            // put in the schema ""), followed by column_name and the requested
            // column properties
            String completeTableName = (String) rowItems.get(0);
            // Splits on a literal dot. "s.t" gives schema "s" and table "t", while "t" alone gives
            // schema "" and table "t".
            String[] tableNameSplit = completeTableName.split(Pattern.quote("."));
            String schemaName = tableNameSplit.length > 1 ? tableNameSplit[0] : "";
            String tableName = tableNameSplit[tableNameSplit.length > 1 ? 1 : 0];
            String columnName = (String) rowItems.get(1);

            // The get-or-create steps at each level merge rows that share a schema, table or
            // column into one node.
            Schema schema = tapSchema.getChild(schemaName);
            if (schema == null) {
                schema = new Schema(schemaName);
                tapSchema.addChild(schema);
            }

            Table table = schema.getChild(tableName);
            if (table == null) {
                table = new Table(tableName);
                schema.addChild(table);
            }

            Column column = table.getChild(columnName);
            if (column == null) {
                column = new Column(columnName);
                table.addChild(column);
            }

            // Extra values map to property names by position, following the SELECT order. For
            // example, with ("description", "unit"), rowItems.get(2) is stored as "description"
            // and rowItems.get(3) as "unit".
            for (int i = 2; i < rowItems.size(); i++) {
                column.addProperty(columnProperties[i - 2], rowItems.get(i));
            }
        }

        public TapSchema getTapSchema() {
            return tapSchema;
        }

    }

    /**
     * Builds the query here, but nothing is sent until load.
     */
    public TapSchemaLoader(TAPClient client, String... columnProperties) {
        this.parser = new TAPSchemaResultParser(client, columnProperties);
    }

    public TapSchema load() throws TAPServiceException {
        // Runs synchronously on the calling thread. Any HTTP or JSON failure propagates as
        // TAPServiceException.
        parser.parseQuery();
        return parser.getTapSchema();
    }

}
