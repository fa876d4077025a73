/*
 * Turns a field name into a column name by prefixing F and upper-casing the first letter, and a
 * column name back by lower-casing the first letter.
 */
package evbevik.jcommon.form.db;

public class NameConverter {

	/**
	 * Example: "userName" becomes "FUserName"; an empty name makes substring throw.
	 */
	public static String fieldToDB(String name){
		StringBuffer sb = new StringBuffer();
		sb.append("F");
		sb.append(name.substring(0,1).toUpperCase()).append(name.substring(1));
		return sb.toString();
		
	}
	public static String dbToField(String name){
		StringBuffer sb = new StringBuffer();
		sb.append(name.substring(0,1).toLowerCase()).append(name.substring(1));
		return sb.toString();
	}
}
