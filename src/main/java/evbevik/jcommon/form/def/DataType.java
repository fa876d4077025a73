/*
 * String codes for field data types, matched against a field's dataType value.
 */
package evbevik.jcommon.form.def;

public class DataType {

	public final static String DT_STRING = "string";
	public final static String DT_INT = "int";
	public final static String DT_DATE = "date";
	public final static String DT_FLOAT = "float";
	
	
}
