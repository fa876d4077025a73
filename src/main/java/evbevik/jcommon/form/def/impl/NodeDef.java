/*
 * One workflow node: a form name and a list of next steps, each a NextDef named after its target,
 * read from Next child nodes.
 */
package evbevik.jcommon.form.def.impl;

import evbevik.jcommon.form.def.DefObjectList;
import evbevik.jcommon.form.def.NamedDefObject;

import java.util.Iterator;

import org.w3c.dom.Node;

public class NodeDef extends NamedDefObject {
	private String form;
	private DefObjectList<NextDef> nextsDef;
	
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	@Override
	public void loadFromNode(Node e) {
		super.loadFromNode(e);
		// A new list replaces the old one on every load; before any load or setNextsDef call it is
		// null.
		nextsDef = new DefObjectList<NextDef>();
		for (Iterator<Node> j = getChildren(e, "Next").iterator();
				j.hasNext();) {
			Node value = j.next();
			NextDef nextDef = new NextDef();
			nextDef.loadFromNode(value);
			nextsDef.add(nextDef);
		}
	}

	public DefObjectList<NextDef> getNextsDef() {
		return nextsDef;
	}

	public void setNextsDef(DefObjectList<NextDef> nextsDef) {
		this.nextsDef = nextsDef;
	}

	/**
	 * 下一个节点的名称（end为结束标志）
	 *
	 */
	public static class NextDef extends NamedDefObject {
		
	}
}
