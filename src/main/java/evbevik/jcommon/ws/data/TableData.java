/*
 * Holds a table in memory: a name/value property map, an ordered list of FieldDef column
 * definitions and rows stored as positional Object arrays. col2IdxMap caches the index of each
 * column name and is rebuilt only inside setColumnDefines, so changing the column list in place
 * afterwards leaves it out of date. Lists and maps are stored as passed, without copying.
 */
package evbevik.jcommon.ws.data;

import evbevik.jcommon.form.def.impl.FieldDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableData {
	/**
	 * Values are addressed by column index; the array constructor keeps the given array, and the
	 * count constructor starts with every value null.
	 */
	public static class RowData {
		private Object values[];

		public RowData(Object[] values) {
			super();
			this.values = values;
		}

		public RowData(int cols) {
			super();
			this.values = new Object[cols];
		}

		public Object getValue(int col) {
			return values[col];
		}

		public void setValue(int col, Object value) {
			values[col] = value;
		}

		public int getCols() {
			return values.length;
		}
	}

	private List<FieldDef> columnDefines;
	private List<RowData> tableRows;
	private Map<String, Object> properties;
	/**
	 * If two columns share a name, the later index wins because put overwrites.
	 */
	private Map<String, Integer> col2IdxMap;

	/**
	 * Leaves the columns, rows and properties null; they must be set before any count or lookup
	 * method is used.
	 */
	public TableData() {
		super();
		col2IdxMap = new HashMap<String, Integer>();
	}

	public TableData(List<FieldDef> columnDefines) {
		this(new HashMap<String, Object>(), columnDefines,
				new ArrayList<TableData.RowData>());
	}

	public TableData(List<FieldDef> columnDefines, List<RowData> tableRows) {
		this(new HashMap<String, Object>(), columnDefines, tableRows);
	}

	public TableData(Map<String, Object> properties,
			List<FieldDef> columnDefines, List<RowData> tableRows) {
		super();
		col2IdxMap = new HashMap<String, Integer>();

		// col2IdxMap has to exist before setColumnDefines fills it.
		setProperties(properties);
		setColumnDefines(columnDefines);
		setTableRows(tableRows);
	}

	public void setColumnDefines(List<FieldDef> columnDefines) {
		this.columnDefines = columnDefines;
		initColumnIndexMap();
	}

	private void initColumnIndexMap() {
		col2IdxMap.clear();
		for (int i = 0; i < columnDefines.size(); i++) {
			col2IdxMap.put(columnDefines.get(i).getName(), i);
		}
	}

	public void setTableRows(List<RowData> tableRows) {
		this.tableRows = tableRows;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public int getRowCount() {
		return tableRows.size();
	}

	public int getColumnCount() {
		return columnDefines.size();
	}

	public Object getValue(int row, int col) {
		return tableRows.get(row).getValue(col);
	}

	public FieldDef getColumnDefine(int col) {
		return columnDefines.get(col);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public List<FieldDef> getColumnDefines() {
		return columnDefines;
	}

	public int getColumnIndex(String name) {
		Integer i = col2IdxMap.get(name);
		return i == null ? -1 : i;
	}

	/**
	 * Matches on the id column using equals on rowData's value, so that value must be non-null.
	 * The first match is replaced in place: with ids [5,7] and a new row of id 7, add(1) gives
	 * [5,new,7] and remove(2) gives [5,new].
	 */
	public boolean replaceRow(RowData rowData, String idColName) {
		int col = getColumnIndex(idColName);
		for (int row = 0; row < tableRows.size(); row++) {
			if (rowData.getValue(col).equals(tableRows.get(row).getValue(col))) {
				tableRows.add(row, rowData);
				tableRows.remove(row + 1);
				return true;
			}
		}
		// 未找到对应行
		return false;
	}

	public List<RowData> getTableRows() {
		return tableRows;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * An unknown column name gives index -1, which get rejects with an IndexOutOfBoundsException.
	 */
	public void setColumnDisplayName(String colName, String displayName) {
		getColumnDefine(getColumnIndex(colName)).setLabel(displayName);
	}

	public void setColumnVisible(String colName, boolean visible) {
		// Stored inverted: a visible column gets "", a hidden one "true", the same convention
		// TableDataParser reads and writes.
		getColumnDefine(getColumnIndex(colName)).setInVisible(visible ? "" : "true");
	}

}
