/*
 * Serializes TableData to a single string and parses it back. The format has three sections, each
 * ended by sep. The first holds the properties in the tagged encoding joined by sep2. The second
 * holds name=, type=, displayName= and visible= entries for each column, joined by sep2. The third
 * holds the cell values, row by row, joined by sep2 and encoded by column type. Parsing splits on
 * sep and rebuilds rows by counting values against the number of columns.
 */
package evbevik.jcommon.ws.data;

import evbevik.jcommon.form.def.impl.FieldDef;
import evbevik.jcommon.utils.JStrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TableDataParser {

    /**
     * Nothing is escaped, so these sequences must not appear inside names, labels or values.
     */
    public static final String default_sep = "xXqQ";
    public static final String default_sep2 = "bBrR";

    public static String toString(TableData tableData) {
        return toString(tableData, default_sep, default_sep2);
    }

    /**
     * One property {k="v"}, an int column "id" labelled "ID" and a single row holding 3 give
     * "kbBrRsvbBrRxXqQname=idbBrRtype=intbBrRdisplayName=IDbBrRvisible=truebBrRxXqQ3bBrRxXqQ".
     */
    public static String toString(TableData tableData, String sep, String sep2) {
        StringBuffer sb = new StringBuffer();
        sb.append(ConvertUtils.propertiesToStr(tableData.getProperties(), sep2));
        sb.append(sep);
        for (int col = 0; col < tableData.getColumnCount(); col++) {
            FieldDef columnDefine = tableData.getColumnDefine(col);
            String visible = "true".equals(columnDefine.getInVisible()) ? "false" : "true";
            sb.append("name=" + columnDefine.getName()).append(sep2).append("type=" + columnDefine.getDataType())
                    .append(sep2).append("displayName=" + columnDefine.getLabel()).append(sep2).append("visible=" + visible).append(sep2);
        }
        sb.append(sep);
        for (int row = 0; row < tableData.getRowCount(); row++) {
            for (int col = 0; col < tableData.getColumnCount(); col++) {
                Object value = tableData.getValue(row, col);
                String strValue = ConvertUtils.objToStr(value, tableData.getColumnDefine(col).getDataType());
                sb.append(strValue).append(sep2);
            }
        }
        sb.append(sep);
        return sb.toString();
    }

    public static TableData parseTableData(String s) {
        return parseTableData(s, default_sep, default_sep2);
    }

    /**
     * Needs at least three sections, in the order properties, columns, values.
     */
    public static TableData parseTableData(String s, String sep, String sep2) {
        String ss[] = JStrUtils.split(s, sep);
        Map<String, Object> properties = ConvertUtils.strToProperties(ss[0], sep2);
        List<FieldDef> columnDefines = parseColumnDefines(ss[1], sep2);
        List<TableData.RowData> values = parseValues(ss[2], sep2, columnDefines);
        return new TableData(properties, columnDefines, values);
    }

    /**
     * A name= entry starts a new FieldDef, so type=, displayName= and visible= apply to the most
     * recent column and must come after its name; any visible value other than "true" hides the
     * column.
     */
    private static List<FieldDef> parseColumnDefines(String s, String sep) {
        List<FieldDef> columnDefines = new ArrayList<FieldDef>();
        FieldDef columnDefine = null;

        // The separator is taken literally, as parseValues takes it; an empty name or label keeps
        // its empty text after '='.
        for (String partStr : s.split(Pattern.quote(sep))) {
            // Only the text between the first and second '=' is kept, so "displayName=a=b" yields
            // the label "a".
            String ss[] = partStr.split("=", -1);
            if (partStr.startsWith("name=")) {
                columnDefine = new FieldDef();
                columnDefines.add(columnDefine);
                columnDefine.setName(ss[1]);
            }
            else if (partStr.startsWith("type=")) {
                columnDefine.setDataType(ss[1]);
            }
            else if (partStr.startsWith("displayName=")) {
                columnDefine.setLabel(ss[1]);
            }
            else if (partStr.startsWith("visible=")) {
                if ("true".equals(ss[1])) {
                    columnDefine.setInVisible("");
                }
                else {
                    columnDefine.setInVisible("true");
                }
            }
        }
        return columnDefines;
    }

    /**
     * Fills rows in order, value i going to column i % n; with two columns and five values this
     * gives [v0,v1], [v2,v3] and [v4,null].
     */
    private static List<TableData.RowData> parseValues(String s, String sep, List<FieldDef> columnDefines) {
        List<TableData.RowData> rowDatas = new ArrayList<TableData.RowData>();
        String[] values = JStrUtils.split(s, sep);

        TableData.RowData rowData = null;
        for (int i = 0; i < values.length; i++) {
            int column = i % columnDefines.size();
            if (column == 0) {
                rowData = new TableData.RowData(columnDefines.size());
                rowDatas.add(rowData);
            }
            Object value = ConvertUtils.strToObj(values[i], columnDefines.get(column).getDataType());

            rowData.setValue(column, value);
        }
        return rowDatas;
    }
}
