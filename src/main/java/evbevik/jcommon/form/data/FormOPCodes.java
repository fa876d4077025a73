/*
 * Defines single-letter permission codes for form operations and tests whether an
 * authorised-operations string grants one of them.
 */
package evbevik.jcommon.form.data;

/**
 * 表单操作编码（定义表单可操作行为的权限编码）
 */
public class FormOPCodes { 
	public static final String OP_CREATE = "C";
	public static final String OP_UPDATE = "U";
	public static final String OP_VIEW = "V";
	public static final String OP_AUDIT = "A";
	public static final String OP_REOPEN = "R";
	public static final String OP_SUBMIT = "S";
	public static final String OP_DEL = "D";
	public static final String OP_MANAGE_ATTACHMENT = "E";
	public static final String OP_DOWNLOAD_ATTACHMENT = "W";
	
	public static boolean checkAuthed(String authedOps, String operCode) {
		// A plain substring test: "CUV" grants "U", and a null string grants nothing.
		return (authedOps!=null) && authedOps.contains(operCode);
	}
	
}
