/*
 * Builds a MySQL CREATE TABLE statement from a table definition. Each field becomes a NOT NULL
 * column named through NameConverter, and its data type code picks the column type. The field
 * flagged as id, or named exactly id, becomes the primary key. Unknown types, bad string lengths
 * or a missing key abort with DeployerException.
 */
package evbevik.jcommon.form.db.deploy;

import evbevik.jcommon.form.db.NameConverter;
import evbevik.jcommon.form.def.DataType;
import evbevik.jcommon.form.def.impl.FieldDef;
import evbevik.jcommon.form.def.impl.TableDef;
import evbevik.jcommon.utils.JStrUtils;

public class MySQLDeployer {

	public static String getSQLForCreateTable(TableDef def){
		String pkFieldName = null;
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(def.getName());
		sb.append(" (");
		for(int i=0;i<def.getItemCount();i++){
			FieldDef fieldDef = def.getItem(i);
			sb.append(NameConverter.fieldToDB(fieldDef.getName()));
			sb.append(" ");
			String dataType = fieldDef.getDataType();
			if(DataType.DT_INT.equals(dataType)){
				sb.append("int(11)");
			}else if(DataType.DT_STRING.equals(dataType)){
				// A string field with no maxLength becomes varchar(12); a non-numeric maxLength
				// such as "abc" aborts the whole statement.
				int maxLength = 12;
				if(!JStrUtils.isBlank(fieldDef.getMaxLength())){
					try{
						maxLength = Integer.parseInt(fieldDef.getMaxLength());
					}catch(Exception ex){
						throw new DeployerException("无效的字符串最大长度定义:" + fieldDef.getMaxLength());
					}
				}
				sb.append("varchar(").append(maxLength).append(")");
			}else if(DataType.DT_DATE.equals(dataType)){
				sb.append("datetime");
			}else if(DataType.DT_FLOAT.equals(dataType)){
				sb.append("float");
			}else{
				throw new DeployerException("未知的字段类别:" + dataType+",name=" + fieldDef.getName());
			}
			sb.append(" NOT NULL");
			// If several fields qualify, the last one becomes the key, yet each int one still gets
			// AUTO_INCREMENT; field "id" gives key column "FId".
			if("true".equals(fieldDef.getIsId()) || "id".equals(fieldDef.getName())){
				pkFieldName = NameConverter.fieldToDB(fieldDef.getName());
				// MySQL numbers int keys only; a string key is given by the caller.
				if(DataType.DT_INT.equals(dataType)){
					sb.append(" AUTO_INCREMENT");
				}
			}
			// Every column ends with a comma, so the PRIMARY KEY clause that follows closes the
			// list.
			sb.append(",");
		}
		// Blank means no field was flagged and none is named id; no statement is produced then.
		if(JStrUtils.isBlank(pkFieldName)){
			throw new DeployerException("未指定主键，或字段中不存在名称id的字段。");
		}
		sb.append("PRIMARY KEY (").append(pkFieldName).append(")");
		sb.append(")");
		sb.append("ENGINE=InnoDB AUTO_INCREMENT=16 DEFAULT CHARSET=utf8");
		// The statement is printed to standard output as well as returned.
		System.out.println(sb.toString());
		return sb.toString();
	}
}
