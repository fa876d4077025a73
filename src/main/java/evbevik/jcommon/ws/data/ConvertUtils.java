/*
 * Converts between JavaBeans, name/value maps, separator-joined strings and TableData, using
 * commons-beanutils PropertyUtils for reflection. Only properties whose types are listed in
 * BASETYPES are read or written: Integer, Float, Boolean (boxed and primitive), String and Date.
 * Two text encodings exist side by side. The one-argument objToStr/strToObj tag each value with a
 * type letter and serve property maps, while the two-argument forms use a column type name and a
 * null marker and serve table cells for TableDataParser. buildTableData derives columns from the
 * first child bean or a fresh instance of the child class, and setBeans and setBeanProperties copy
 * values back into beans.
 */
package evbevik.jcommon.ws.data;

import evbevik.jcommon.form.def.impl.FieldDef;
import evbevik.jcommon.utils.JStrUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class ConvertUtils {

	/**
	 * Maps each supported class to the type name stored as a FieldDef data type; boxed and
	 * primitive forms share one name, and any type not listed (Long, Double, and so on) is skipped
	 * by the bean methods.
	 */
	private static Map<Class, String> BASETYPES = new HashMap<Class, String>();
	/**
	 * Marks null in the column-typed encoding used by the two-argument objToStr and strToObj.
	 */
	private static final String NULL_VALUE_STR = "{$null$}";
	static {
		BASETYPES.put(Integer.class, "int");
		BASETYPES.put(Integer.TYPE, "int");
		BASETYPES.put(Float.class, "float");
		BASETYPES.put(Float.TYPE, "float");
		BASETYPES.put(Boolean.class, "boolean");
		BASETYPES.put(Boolean.TYPE, "boolean");
		BASETYPES.put(String.class, "string");
		BASETYPES.put(Date.class, "date");
	}

	public static boolean isBaseType(Class clazz) {
		return BASETYPES.containsKey(clazz);
	}

	public static String getBaseType(Class clazz) {
		return BASETYPES.get(clazz);
	}

	/**
	 * Keeps the order of pds and skips non-base types, so list positions line up with the columns
	 * buildTableData derives from the same descriptors; returns null on any reflection failure.
	 */
	public static List<Object> getPropertyValueList(Object bean,
			PropertyDescriptor[] pds) {
		try {
			List<Object> result = new ArrayList<Object>();
			for (PropertyDescriptor pd : pds) {
				if (isBaseType(pd.getPropertyType())) {
					result.add(PropertyUtils.getProperty(bean, pd.getName()));
				}
			}
			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keys are prefix plus property name, for example prefix "main." and property "age" give
	 * "main.age"; the class property has type Class and is therefore left out.
	 */
	public static Map<String, Object> getPropertyValueMap(Object bean,
			String propertyNamePrefix) {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			PropertyDescriptor[] pds = PropertyUtils
					.getPropertyDescriptors(bean.getClass());
			for (PropertyDescriptor pd : pds) {
				if (isBaseType(pd.getPropertyType())) {
					Object value = PropertyUtils.getProperty(bean, pd.getName());
					result.put(propertyNamePrefix + pd.getName(), value);
				}
			}
			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String beanToStr(Object bean, String sep,
			String propertyNamePrefix) {
		Map<String, Object> properties = getPropertyValueMap(bean,
				propertyNamePrefix);
		return propertiesToStr(properties, sep);
	}

	/**
	 * Each entry adds name, sep, tagged value, sep, so a non-empty result always ends with sep and
	 * an empty map gives ""; for example {age=3} with "xXqQ" gives "agexXqQi3xXqQ". Entry order
	 * follows the map's iteration order.
	 */
	public static String propertiesToStr(Map<String, Object> properties,
			String sep) {
		StringBuffer sb = new StringBuffer();
		Iterator<String> i = properties.keySet().iterator();
		while (i.hasNext()) {
			String name = i.next();
			Object value = properties.get(name);
			String strValue = objToStr(value);

			sb.append(name).append(sep).append(strValue).append(sep);
		}
		return sb.toString();
	}

	/**
	 * Pairs consecutive tokens as name and tagged value; "agexXqQi3xXqQ" splits into ["age","i3"]
	 * and gives {age=3}. String.split drops trailing empty tokens, so the final sep adds nothing,
	 * and an odd token left over at the end is ignored.
	 */
	public static Map<String, Object> strToProperties(String s, String sep) {
		int index = 0;
		String ss[] = new String[2];
		Map<String, Object> properties = new HashMap<String, Object>();

		for (String str : s.split(sep)) {
			ss[index % 2] = str;
			index++;
			if (index % 2 == 0 && index != 0) {
				properties.put(ss[0], strToObj(ss[1]));
			}
		}
		return properties;
	}

	public static void setBeanProperties(Object bean, TableData td,
			TableData.RowData rowData) {
		Map<String, Object> properties = new HashMap<String, Object>();
		for (int col = 0; col < td.getColumnCount(); col++) {
			FieldDef tcd = td.getColumnDefines().get(col);
			properties.put(tcd.getName(), rowData.getValue(col));
		}
		setBeanProperties(bean, properties, "");
	}

	/**
	 * With a non-blank prefix, only names starting with it are used, minus the prefix: prefix
	 * "main." turns "main.age" into "age" and skips "id". Names without a setter or with an
	 * unsupported type are skipped silently, and reflection errors are wrapped in
	 * IllegalArgumentException.
	 */
	public static void setBeanProperties(Object bean,
			Map<String, Object> properties, String propertyNamePrefix) {
		try {
			Iterator<String> i = properties.keySet().iterator();
			while (i.hasNext()) {
				String name = i.next();
				String propertyName = name;
				if (JStrUtils.isBlank(propertyNamePrefix) == false) {
					if (name.startsWith(propertyNamePrefix)) {
						propertyName = name.substring(propertyNamePrefix
								.length());
					}
					else {
						continue;
					}
				}
				PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(
						bean, propertyName);
				if (pd != null && pd.getWriteMethod() != null
						&& isBaseType(pd.getPropertyType())) {
					PropertyUtils.setProperty(bean, propertyName,
							properties.get(name));
				}
			}
		}
		catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Creates one bean per row with the no-argument constructor and sets the property named by
	 * cds[i] from column i. Each bean is added to beans before it is filled, and, unlike
	 * setBeanProperties, there is no type filter, so an unknown property name throws.
	 */
	public static <T> void setBeans(List<T> beans, Class<T> beanClazz,
			List<FieldDef> cds, List<TableData.RowData> trs) {
		try {
			for (int row = 0; row < trs.size(); row++) {
				TableData.RowData tr = trs.get(row);
				T bean = beanClazz.newInstance();
				beans.add(bean);
				for (int col = 0; col < cds.size(); col++) {
					FieldDef cd = cds.get(col);
					Object value = tr.getValue(col);
					PropertyUtils.setProperty(bean, cd.getName(), value);
				}
			}
		}
		catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Both lookups invoke the methods with a null target, so they only succeed when the methods
	 * are static. getPropertyNames fixes the column order and is filtered to base types; any
	 * failure there falls back to all of the bean's descriptors. Display names are added to the
	 * caller's map, which stays unchanged if that method is absent or fails.
	 */
	public static PropertyDescriptor[] tryGetBeanExtInfo(Object bean,
			Map<String, String> propertyDisplayNames) {
		PropertyDescriptor[] pds;
		try {
			Method method = bean.getClass().getMethod("getPropertyNames");
			List<String> propertyNames = (List<String>) method.invoke(null);
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
			for (String propertyName : propertyNames) {
				PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(
						bean, propertyName);
				if (isBaseType(pd.getPropertyType())) {
					list.add(pd);
				}
			}

			pds = new PropertyDescriptor[list.size()];
			list.toArray(pds);
		}
		catch (Exception e) {
			// This fallback still contains non-base types, which every caller filters again with
			// isBaseType.
			pds = PropertyUtils.getPropertyDescriptors(bean);
		}

		try {
			Method method = bean.getClass().getMethod("getPropertyDisplayNames");
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) method.invoke(null);
			if (map != null) {
				propertyDisplayNames.putAll(map);
			}

		}
		catch (Exception e) {
		}
		return pds;
	}

	/**
	 * Table properties come from mainBean, columns from the first child (or a new childClazz
	 * instance), and one row per child. With no children and onlyBuildStruct false, the table has
	 * neither columns nor rows.
	 */
	public static TableData buildTableData(Object mainBean,
			List<? extends Object> children, Class childClazz,
			boolean onlyBuildStruct) {
		List<FieldDef> cds = new ArrayList<FieldDef>();
		List<TableData.RowData> trs = new ArrayList<TableData.RowData>();
		Map<String, Object> prps = new HashMap<String, Object>();
		if (mainBean != null) {
			prps = getPropertyValueMap(mainBean, "");
		}

		if ((children != null && children.size() > 0) || onlyBuildStruct) {
			Object child0;
			if (children != null && children.size() > 0) {
				child0 = children.get(0);
			}
			else {
				try {
					child0 = childClazz.newInstance();
				}
				catch (Exception e) {
					throw new InternalError("Create object failed,childClazz="
							+ childClazz);
				}
			}
			Map<String, String> propertyDisplayNames = new HashMap<String, String>();
			PropertyDescriptor[] pds = tryGetBeanExtInfo(child0,
					propertyDisplayNames);
			for (PropertyDescriptor pd : pds) {
				if (isBaseType(pd.getPropertyType())) {
					FieldDef cd = new FieldDef();
					cd.setName(pd.getName());
					cd.setDataType(getBaseType(pd.getPropertyType()));
					if (propertyDisplayNames != null) {
						cd.setLabel(propertyDisplayNames.get(pd.getName()));
					}
					// A missing or blank display name falls back to the property name.
					if (JStrUtils.isBlank(cd.getLabel())) {
						cd.setLabel(cd.getName());
					}

					cds.add(cd);
				}
			}
			// Values use the same pds and the same isBaseType filter as the columns, so each row
			// array lines up with cds.
			if (onlyBuildStruct == false) {
				for (Object bean : children) {
					List<Object> values = getPropertyValueList(bean, pds);
					if (values == null) {
						throw new UnknownError("");
					}
					trs.add(new TableData.RowData(values.toArray()));
				}
			}
		}

		TableData result = new TableData(prps, cds, trs);
		return result;
	}

	/**
	 * Decodes one cell by its column type, with the null marker taking precedence: ("12","int")
	 * gives 12, ("{$null$}","int") gives null, and "date" reads epoch milliseconds. Only the exact
	 * text "true" becomes true, and unknown types return the text unchanged.
	 */
	@SuppressWarnings("deprecation")
	public static Object strToObj(String s, String type) {
		return NULL_VALUE_STR.equals(s) ? null : ("int"
				.equals(type) ? Integer.parseInt(s)
				: "float".equals(type) ? Float.parseFloat(s)
						: "date".equals(type) ? new Date(
								Long.parseLong(s)) : "boolean"
								.equals(type) ? "true".equals(s) :
								s);
	}

	public static String objToStrForDisplay(Object o, String type) {
		return o == null ? "" : o.toString();

	}

	/**
	 * Inverse of the two-argument strToObj: dates become epoch milliseconds and everything else
	 * uses toString; type must be non-null whenever o is.
	 */
	public static String objToStr(Object o, String type) {
		return o == null ? NULL_VALUE_STR
				: ((type.equals("date") ? ""
						+ ((Date) o).getTime() : o.toString()));
	}

	/**
	 * Prefixes a type letter: null becomes ":", "x" becomes "sx", 3 becomes "i3", true becomes
	 * "b1" and a Date becomes "d" plus its milliseconds. Any other class throws.
	 */
	public static String objToStr(Object o) {
		final String s;
		if (o == null) {
			s = ":";
		}
		else if (o instanceof String) {
			s = "s" + o;
		}
		else if (o instanceof Date) {
			s = "d" + ((Date) o).getTime();
		}
		else if (o instanceof Integer) {
			s = "i" + o.toString();
		}
		else if (o instanceof Float) {
			s = "f" + o.toString();
		}
		else if (o instanceof Boolean) {
			s = "b" + (((Boolean) o) ? 1 : 0);
		}
		else {
			throw new IllegalArgumentException("Unkown object for simpleObjToStr:" + o);
		}
		return s;
	}

	/**
	 * Dispatches on the first character and decodes the rest; only a body of exactly "1" is true,
	 * and an empty input fails in substring before the switch.
	 */
	public static Object strToObj(String s) {
		String body = s.substring(1);
		final Object o;
		switch (s.charAt(0)) {
		case ':':
			o = null;
			break;
		case 's':
			o = body;
			break;
		case 'd':
			o = new Date(Long.parseLong(body));
			break;
		case 'i':
			o = Integer.parseInt(body);
			break;
		case 'f':
			o = Float.parseFloat(body);
			break;
		case 'b':
			o = "1".equals(body);
			break;
		default:
			throw new IllegalArgumentException("Unkown object for strToSimpleObj:" + s);
		}
		return o;
	}

}
