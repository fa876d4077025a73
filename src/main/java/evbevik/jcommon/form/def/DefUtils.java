/*
 * Completes form definitions with column details taken from table definitions. In each form, the
 * body and every non-empty details section name a table, either directly or through one of the
 * form's object definitions. Each field is then merged with the same-named field of that table. A
 * reference that resolves to no table aborts with ParseDefException.
 */
package evbevik.jcommon.form.def;

import evbevik.jcommon.form.def.impl.BodyDef;
import evbevik.jcommon.form.def.impl.DetailsDef;
import evbevik.jcommon.form.def.impl.FieldDef;
import evbevik.jcommon.form.def.impl.FieldSetDef;
import evbevik.jcommon.form.def.impl.FormDef;
import evbevik.jcommon.form.def.impl.ObjectDef;
import evbevik.jcommon.form.def.impl.SelectorDef;
import evbevik.jcommon.form.def.impl.TableDef;
import evbevik.jcommon.utils.JLogUtils;
import evbevik.jcommon.utils.JStrUtils;

import java.util.Iterator;
import java.util.Map;

public class DefUtils {
	private static final String TAG = "DefUtils";
	
	public static void merge(Map<String,FormDef> formsDef,Map<String,TableDef> tablesDef){
		Iterator<FormDef> i = formsDef.values().iterator();
		while(i.hasNext()){
			FormDef formDef = i.next();
			merge(formDef,tablesDef);
		}
	}

	/**
	 *  将每个界面的定义从表结构定义中获取数据库描述信息。
	 *  
	 * @param formDef
	 * @param tablesDef
	 */
	public static void merge(FormDef formDef,Map<String,TableDef> tablesDef){
		BodyDef bodyDef = formDef.getBody();
		// Empty sections are skipped, so they need no valid table reference.
		if(bodyDef.getItemCount() > 0){
			TableDef tableDef = getUseTableDef(formDef,bodyDef.getUse(),tablesDef);
			if(tableDef == null){
				throw new ParseDefException("未知的引用名(body's):" + bodyDef.getUse());
			}
			merge(bodyDef,tableDef);
		}
		Iterator<DetailsDef> i = formDef.getDetailsMap().values().iterator();
		while(i.hasNext()){
			DetailsDef detailsDef = i.next();
			if(detailsDef.getItemCount() == 0) continue;
			TableDef tableDef = getUseTableDef(formDef,detailsDef.getUse(),tablesDef);
			if(tableDef == null){
				throw new ParseDefException("未知的引用名(details's):" + detailsDef.getUse());
			}
			merge(detailsDef,tableDef);
		}
	}

	/**
	 * 根据表结构信息完善表属性结构（数据类型，最大长度等）
	 * 	 
	 * @param fieldSetDef
	 * @param def
	 */
	public static void merge(FieldSetDef fieldSetDef,TableDef def) {
		for(int i=0;i<fieldSetDef.getItemCount();i++){
			FieldDef fieldDef = fieldSetDef.getItem(i);
			// Matched by name regardless of case; fields absent from the table keep their own
			// settings.
			FieldDef fieldDef2 = def.getItem(fieldDef.getName());
			if(fieldDef2 != null){
				fieldDef.merge(fieldDef2);
			}
		}
	}

	/**
	 * 
	 * @param formDef
	 * @param use	对象使用的表名称，或通过formDef中的对象定义获取表名称
	 * @param tablesDef
	 * @return 如果查到，返回对象，否则返回null
	 */
	public static TableDef getUseTableDef(FormDef formDef,String use,Map<String,TableDef> tablesDef){
		// use is first tried as an object name: with an object "order" whose use is "t_order", the
		// table "t_order" is looked up. Otherwise use itself is the table name. An object with a
		// blank use returns null even if a table named use exists.
		ObjectDef objectDef = formDef.getObjectDef(use);
		if(objectDef != null){
			String tableName = objectDef.getUse();
			if(JStrUtils.isBlank(tableName)){
				JLogUtils.i(TAG,"getUseTableDef/objectDef's use为空,对象名：" + objectDef.getName());
				return null;
			}
			use = tableName;
		}
		// Keys are table definition names, as DefFileLoader stores them; this lookup is
		// case-sensitive, unlike the field lookup.
		TableDef def = tablesDef.get(use);
		if(def == null){
			JLogUtils.i(TAG,"getUseTableDef/无法根据名称找到表信息：" + use);
			return null;
		}
		return def;
	}

	/**
	 * 检查表定义文件是否正确
	 * @param tableDef
	 * @return
	 */
	public static boolean checkTableDef(TableDef tableDef){
		return true;
	}
	/**
	 * 检查选择器定义文件是否正确
	 * @param selectorDef
	 * @return
	 */
	public static boolean checkSelectoref(SelectorDef selectorDef){
		return true;
	}
	
	/**
	 * 检查界面定义文件是否正确
	 * @param formDef
	 * @return
	 */
	public static boolean checkFormDef(FormDef formDef,Map<String,TableDef> tablesDef,Map<String,SelectorDef> selectorDef){
		return true;
	}
}
