/*
 * Describes one form field through string-valued attributes such as the id flag, data type,
 * length, visibility and read-only settings, plus an optional export object and a list of value
 * getters keyed by a when string. loadFromNode and saveToElement move these between DOM nodes,
 * nesting ExportObject and ValueGetter child elements under the field. merge fills this field's
 * blank attributes from another definition. The substring match in getValueGetterDef decides which
 * getter addValueGetterDef replaces and which one removeValueGetterDef drops.
 */
package evbevik.jcommon.form.def.impl;

import evbevik.jcommon.form.def.DefObject;
import evbevik.jcommon.form.def.NamedDefObject;
import evbevik.jcommon.utils.JStrUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FieldDef extends NamedDefObject {
	
	public static final String T_DB_FIELD = "";
	public static final String T_EXTEND = "extend";

	public static final String G_NONE = "";
	public static final String G_SYS = "sys";
	public static final String G_DB = "db";
	public static final String FALSE_STR_VALUE = "";
	private String isId = "";
	private String dataType;
	private String maxLength;
	private String inVisible = "";
	private String readOnly = "";
	private String readOnlyAfterCreated = "";
	private String type = "";
	private String selector;
	private ExportObjectDef exportObject;
	private String generator = "";
	private String visibleInList = "";
	private List<ValueGetterDef> valueGetters = new ArrayList<ValueGetterDef>();

	/**
	 * A getter that already matches this when string is replaced at its position, keeping list
	 * order; otherwise the new one is appended. Because matching is by substring, adding a getter
	 * for "update" replaces one whose when is "create,update".
	 */
	public void addValueGetterDef(ValueGetterDef valueGetterDef) {
		ValueGetterDef old = getValueGetterDef(valueGetterDef.getWhen());
		if (old == null) {
			valueGetters.add(valueGetterDef);
		} else {
			valueGetters.set(valueGetters.indexOf(old), valueGetterDef);
		}
	}
	public void removeValueGetterDef(String when) {
		ValueGetterDef old = getValueGetterDef(when);
		if (old != null) {
			valueGetters.remove(old);
			
		}
	}
	/**
	 * Returns the first getter, in list order, whose non-blank when contains the argument as a
	 * substring; getters with a blank when never match.
	 */
	public ValueGetterDef getValueGetterDef(String when) {
		for (Iterator<ValueGetterDef> i = valueGetters.iterator(); i.hasNext();) {
			ValueGetterDef def = i.next();
			if (!JStrUtils.isBlank(def.getWhen())
					&&(def.getWhen().contains(when)
					|| when.equals(def.getWhen()))) {
				return def;
			}
		}
		return null;
	}

	/**
	 * Each listed attribute is copied from def only where this one's value is blank, so values
	 * already set here win; visibleInList, exportObject and the value getters are left unchanged.
	 */
	public void merge(FieldDef def) {
		if (JStrUtils.isBlank(isId)) {
			isId = def.getIsId();
		}
		if (JStrUtils.isBlank(dataType)) {
			dataType = def.getDataType();
		}
		if (JStrUtils.isBlank(maxLength)) {
			maxLength = def.getMaxLength();
		}
		if (JStrUtils.isBlank(inVisible)) {
			inVisible = def.getInVisible();
		}
		if (JStrUtils.isBlank(getLabel())) {
			setLabel(def.getLabel());
		}
		if (JStrUtils.isBlank(readOnly)) {
			readOnly = def.getReadOnly();
		}
		if (JStrUtils.isBlank(type)) {
			type = def.getType();
		}

		if (JStrUtils.isBlank(selector)) {
			selector = def.getSelector();
		}
		if (JStrUtils.isBlank(generator)) {
			generator = def.getGenerator();
		}
		if (JStrUtils.isBlank(readOnlyAfterCreated)){
			readOnlyAfterCreated =  def.getReadOnlyAfterCreated();
		}
	}

	@Override
	public String toString() {
		// A label "Amount" with name "amt" gives "Amount(amt)"; a blank label gives just the name.
		return JStrUtils.isBlank(getLabel()) ? getName() : (getLabel()
				+ "(" + getName() + ")");
	}
	public String getInVisible() {
		return inVisible;
	}

	public void setInVisible(String inVisible) {
		this.inVisible = inVisible;
	}

	public String getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(String maxLength) {
		this.maxLength = maxLength;
	}

	public String getIsId() {
		return isId;
	}
	
	/**
	 * Either an isId of exactly "true" or a field named "id" makes this the id field.
	 */
	public boolean isId() {
		return "true".equals(getIsId()) || "id".equals(getName());
	}

	public void setIsId(String isId) {
		this.isId = isId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSelector() {
		return selector;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public ExportObjectDef getExportObject() {
		return exportObject;
	}

	public void setExportObject(ExportObjectDef exportObject) {
		this.exportObject = exportObject;
	}

	public String getGenerator() {
		return generator;
	}

	public void setGenerator(String generator) {
		this.generator = generator;
	}

	public String getVisibleInList() {
		return visibleInList;
	}

	public void setVisibleInList(String visibleInList) {
		this.visibleInList = visibleInList;
	}

	public String getReadOnlyAfterCreated() {
		return readOnlyAfterCreated;
	}

	public void setReadOnlyAfterCreated(String readOnlyAfterCreated) {
		this.readOnlyAfterCreated = readOnlyAfterCreated;
	}

	/**
	 * Export settings attached to a field; f7NotSupport starts as the string "false".
	 */
	public static class ExportObjectDef extends ObjectDef {
		private String type;
		private String f7Columns;
		private String f7Filter;
		private String f7NotSupport = "false";

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getF7Columns() {
			return f7Columns;
		}

		public void setF7Columns(String f7Columns) {
			this.f7Columns = f7Columns;
		}

		public String getF7Filter() {
			return f7Filter;
		}

		public void setF7Filter(String f7Filter) {
			this.f7Filter = f7Filter;
		}

		public String getF7NotSupport() {
			return f7NotSupport;
		}

		public void setF7NotSupport(String f7NotSupport) {
			this.f7NotSupport = f7NotSupport;
		}
	}

	@Override
	public void loadFromNode(Node e) {
		super.loadFromNode(e);
		// The getter list and export object are rebuilt from this node each time, so reloading an
		// existing instance drops earlier ones.
		valueGetters.clear();
		for (Iterator<Node> i = getChildren(e,"ValueGetter").iterator();
				i.hasNext();) {
			Node node = i.next();
			ValueGetterDef def = new ValueGetterDef();
			def.loadFromNode(node);
			valueGetters.add(def);
		}
		Node node_exportObject = getNodeByName(e, "ExportObject");
		if (node_exportObject != null) {
			exportObject = new ExportObjectDef();
			exportObject.loadFromNode(node_exportObject);
		} else {
			exportObject = null;
		}
	}
	
	@Override
	public void saveToElement(Element e) {
		super.saveToElement(e);
		// The ExportObject child is written before the ValueGetter children, each as a new element
		// from the owner document appended under this field.
		if (exportObject != null) {
			Element e_child = e.getOwnerDocument().createElement("ExportObject");
			exportObject.saveToElement(e_child);
			e.appendChild(e_child);
		}
		if (valueGetters != null) {
			for (Iterator<ValueGetterDef> i = valueGetters.iterator(); i.hasNext();) {
				ValueGetterDef def = i.next();
				Element e_child = e.getOwnerDocument().createElement("ValueGetter");
				def.saveToElement(e_child);
				e.appendChild(e_child);
			}
		}
	}
	
	/**
	 * One value getter: a when string used for lookup by getValueGetterDef, and a value string.
	 */
	public static class ValueGetterDef extends DefObject {
		private String when;
		private String value;
		public String getWhen() {
			return when;
		}
		public void setWhen(String when) {
			this.when = when;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
}
