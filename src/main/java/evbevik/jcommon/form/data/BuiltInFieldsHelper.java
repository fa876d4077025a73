/*
 * Loads the system's built-in field definitions from four XML resources once, in a static
 * initializer, and hands them out through getters. It also resolves body field names through a
 * body definition's custom renames. The constants supply the string keys under which these fields
 * are named.
 */
package evbevik.jcommon.form.data;

import evbevik.jcommon.form.def.DefLoader;
import evbevik.jcommon.form.def.impl.BodyDef;
import evbevik.jcommon.form.def.impl.FieldDef;
import evbevik.jcommon.form.def.impl.FieldSetDef;
import evbevik.jcommon.form.def.impl.FormDef;
import evbevik.jcommon.form.def.impl.TableDef;
import evbevik.jcommon.utils.JStrUtils;

/**
 * 系统内置各字段定义帮助器
 */
public class BuiltInFieldsHelper {
	
	/**
	 * Keys for the form-definition metadata fields.
	 */
	public static final String MF_TYPE = "type";
	public static final String MF_NAME = "name";
	public static final String MF_VERSION = "version";
	public static final String MF_FILEPATH = "filePath";
	private static TableDef builtInBodyFields; //系统预定义表体字段
	private static TableDef builtInAttachmentFields; //系统预定义附件字段
	private static TableDef builtInDefMetaFields; //系统预定义的表单定义元数据字段
	private static FieldSetDef builtInFormTaskFields; //表单的系统内置字段
	
	/**
	 * Names of the built-in form and body fields, e.g. creator, auditor, status and date fields.
	 */
	public static final String FN_ID = "id";
	public static final String FN_PRJID = "prjId";
	public static final String FN_DEPT_ID = "deptId";
	public static final String FN_NO = "no";
	public static final String FN_STATUS = "status";
	public static final String FN_SUBMITED_DATE = "submitedDate";
	public static final String FN_AUDITED_DATE = "auditedDate";
	public static final String FN_AUDITOR_DEPT_NO = "auditorDeptNo";
	public static final String FN_AUDITOR_NO = "auditorNo";
	public static final String FN_AUDIT_MEMO = "audit_memo";
	public static final String FN_CREATOR_DEPT_NO = "creatorDeptNo";
	public static final String FN_CREATOR_DEPT_NAME = "creatorDeptName";
	public static final String FN_CREATOR_NO = "creatorNo";
	public static final String FN_CREATOR_NAME = "creatorName";
	public static final String FN_CREATED_DATE = "createdDate";
	public static final String FN_LASTUPDATOR_DEPT_NO = "lastUpdatorDeptNo";
	public static final String FN_LASTUPDATOR_DEPT_NAME = "lastUpdatorDeptName";
	public static final String FN_LASTUPDATOR_NO = "lastUpdatorNo";
	public static final String FN_LASTUPDATOR_NAME = "lastUpdatorName";
	public static final String FN_LASTMODIFIED_DATE = "lastModifiedDate";
	public static final String FN_MEMO = "memo";
	public static final String FN_OP_MEMO = "op_memo";
	
	/**
	 * Keys for attachment fields; both values coincide with the body field names above.
	 */
	public static final String AF_NAME = "name";
	public static final String AF_LASTMODIFIED_DATE = "lastModifiedDate";
	
	
	static {
		// The static block runs once, the first time the class is used, so every getter returns
		// the same shared instances.
		builtInBodyFields = (TableDef)DefLoader.loadResource("evbevik/jcommon/form/data/built-in-body-fields.table.xml", TableDef.class); 
		builtInAttachmentFields = (TableDef)DefLoader.loadResource("evbevik/jcommon/form/data/built-in-attachment-fields.table.xml", TableDef.class);
		builtInDefMetaFields = (TableDef)DefLoader.loadResource("evbevik/jcommon/form/data/built-in-def-meta-fields.table.xml", TableDef.class);
		builtInFormTaskFields = new FieldSetDef();
		// The form-task fields are the body items of a whole form resource, copied into a new
		// FieldSetDef.
		FormDef fd = (FormDef) DefLoader.loadResource("evbevik/jcommon/form/data/built-in-form-task.form.xml", FormDef.class);
		builtInFormTaskFields.getList().addAll(fd.getBody().getList());
	}
	
	/**
	 * 根据给定的表单定义表体及指定的表体字段名，返回实际表体字段名称
	 * 表体定义中的表体字段自定义设置（"原字段名=新字段名"，以逗号分隔）能修改缺省表体字段的名称
	 * 
	 * @param bodyDef 表单表体定义对象
	 * @param fn 表单字段名（主键）
	 * @return 实际表体字段名称
	 */
	public static final String getBodyFieldName(BodyDef bodyDef, String fn) {
		// The name comes from the resolved FieldDef, so it can differ from fn when a custom rename
		// applies.
		FieldDef fd = getBodyField(bodyDef, fn);
		return fd.getName();
	}
	
	private static final FieldDef getBodyField(BodyDef rootBodyDef, String fieldName) {
		// Custom fields take the form "original=new" pairs separated by commas.
		String referStr = rootBodyDef.getCustomFields();
		if (!JStrUtils.isBlank(referStr)) {
			String[] fieldNames = JStrUtils.split(referStr, ",");
			for (String fn : fieldNames) {
				String[] its = JStrUtils.split(fn, "=");
				// With "no=billNo,memo=remark" and fieldName "memo", the lookup uses "remark"; the
				// first matching pair wins because of the break.
				if (its[0].equals(fieldName)) {
					fieldName = its[1];
					break;
				}
			}
		}
		
		// When no pair matches, or none are set, the requested name is looked up unchanged.
		return rootBodyDef.getItem(fieldName);
	}
	
	public static TableDef getBuiltInBodyFields() {
		return builtInBodyFields;
	}

	public static TableDef getBuiltInAttachmentFields() {
		return builtInAttachmentFields;
	}

	public static FieldSetDef getBuiltInFormTaskFields() {
		return builtInFormTaskFields;
	}

	public static TableDef getBuiltInDefMetaFields() {
		return builtInDefMetaFields;
	}
	
}
