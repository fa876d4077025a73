/*
 * A versioned list of selector items, each a label and value pair, read from the child nodes of a
 * selector element and searched by value or by label.
 */
package evbevik.jcommon.form.def.impl;

import evbevik.jcommon.form.def.DefObjectList;
import evbevik.jcommon.form.def.IVersionSupport;
import evbevik.jcommon.form.def.NamedDefObject;

import java.util.Iterator;

import org.w3c.dom.Node;

public class SelectorDef extends DefObjectList<SelectorDef.SelectorItemDef> implements IVersionSupport{

	private String version = "1";
	
	@Override
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public SelectorItemDef getItemByValue(int intValue) {
		// The int is compared as its decimal string, so 3 matches an item value of "3" but not
		// "03".
		String value = intValue+"";
		for (int i = 0; i < getItemCount(); i ++) {
			if (value.equals(super.getItem(i).getValue())) {
				return super.getItem(i);
			}
		}
		return null;
	}
	
	public SelectorItemDef getItemByLabel(String label) {
		for (int i = 0; i < getItemCount(); i ++) {
			// An exact, case-sensitive match; the first matching item is returned.
			if (label.equals(super.getItem(i).getLabel())) {
				return super.getItem(i);
			}
		}
		return null;
	}

	@Override
	public void loadFromNode(Node e) {
		super.loadFromNode(e);
		list.clear();
		// Every child node becomes an item once the earlier list is cleared.
		for (Iterator<Node> i = getChildren(e).iterator(); i.hasNext();) {
			Node node = i.next();
			SelectorItemDef def = new SelectorItemDef();
			def.loadFromNode(node);
			list.add(def);
		}
	}
	
	
	/**
	 * Keeps its own label field and overrides the inherited accessors, so toString shows that
	 * label.
	 */
	public static class SelectorItemDef extends NamedDefObject{
		public void setValue(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
		@Override
		public String getLabel() {
			return label;
		}
		@Override
		public void setLabel(String label) {
			this.label = label;
		}
		private String label;
		private String value;
		
		@Override
		public String toString() {
			return label;
		}
	}
}
