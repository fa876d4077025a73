/*
 * An ordered list of FieldDef entries, read from the child nodes of an element and written back as
 * Field elements, with lookups for the id field and by export object name.
 */
package evbevik.jcommon.form.def.impl;

import evbevik.jcommon.form.def.DefObjectList;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FieldSetDef extends DefObjectList<FieldDef> {
	private String use;
	/**
	 * Returns the first field whose isId() holds, or null if none does.
	 */
	public FieldDef getIdFieldDef() {
		for (FieldDef fieldDef : getList()) {
			if (fieldDef.isId()) {
				return fieldDef;
			}
		}
		return null;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public FieldDef getItemByExportObjectName(String name) {
		for (Iterator<FieldDef> i = list.iterator(); i.hasNext();) {
			FieldDef def = i.next();
			if (def.getExportObject() != null
					&& name.equals(def.getExportObject().getName())) {
				return def;
			}	
		}
		return null;
	}
	
	@Override
	public void loadFromNode(Node e) {
		super.loadFromNode(e);
		list.clear();
		// After the old list is emptied, each node getChildren(e) yields becomes a FieldDef with
		// no tag filter here, so a reload replaces rather than appends.
		for (Iterator<Node> i = getChildren(e).iterator(); i.hasNext();) {
		    Node node = i.next();
		    FieldDef field = new FieldDef();
		    field.loadFromNode(node);
			list.add(field);
		}
	}
	
	@Override
	public void saveToElement(Element e) {
		super.saveToElement(e);
		for (Iterator<FieldDef> i = getList().iterator(); i.hasNext();) {
			FieldDef fieldDef = i.next();
			Element eFieldDef = e.getOwnerDocument().createElement("Field");
			fieldDef.saveToElement(eFieldDef);
			e.appendChild(eFieldDef);
		}
	}
}
