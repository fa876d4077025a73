/*
 * Describes a form: named objects, one body field set, details field sets keyed by name, and a
 * selector map supplied from outside. loadFromNode rebuilds these from Object, Body and Details
 * child nodes, and saveToElement writes them back in that order. Lookups tell which field set owns
 * a field and find export objects inside a chosen field set.
 */
package evbevik.jcommon.form.def.impl;

import evbevik.jcommon.form.def.IVersionSupport;
import evbevik.jcommon.form.def.NamedDefObject;
import evbevik.jcommon.utils.JStrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormDef extends NamedDefObject implements IVersionSupport {

	private String version = "1";
	private String module;
	private List<ObjectDef> objects = new ArrayList<ObjectDef>();
	private BodyDef body = new BodyDef();
	private Map<String, DetailsDef> detailsMap = new HashMap<String, DetailsDef>();
	private Map<String, SelectorDef> selectors;
	
	@Override
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public Map<String, DetailsDef> getDetailsMap() {
		return detailsMap;
	}

	public BodyDef getBody() {
		return body;
	}
	
	/**
	 * setSelectors must have been called first, because the map has no default; Defs.loadLocalDefs
	 * supplies it.
	 */
	public SelectorDef getSelectorDef(String selector) {
		return selectors.get(selector);
	}
	
	public void setSelectors(Map<String, SelectorDef> selectors) {
		this.selectors = selectors;
	}
	/**
	 * 
	 * @param fieldDef
	 * @return return null for unhandled
	 * 			return "" for host table
	 * 			return "xxxdetails_name" for details table.
	 */
	public String getParentByFieldDef(FieldDef fieldDef) {
		// The body is searched before any details set; details sets are tried in HashMap iteration
		// order, so when two contain the field, which name comes back is not fixed.
		boolean b = body.contain(fieldDef);
		if (!b) {
			for (Iterator<DetailsDef> i = detailsMap.values().iterator(); i.hasNext();) {
				DetailsDef detailsDef = i.next();
				if (detailsDef.contain(fieldDef)) {
					return detailsDef.getName();
				}
			}
			return null;
		}
		return "";
	}
	
	public FieldDef.ExportObjectDef getExportObjectDef(String detailsName, String name) {
		FieldDef.ExportObjectDef def = null;
		FieldSetDef fieldSetDef = null;
		// A blank details name selects the body; an unknown details name leaves the set null, and
		// the result is then null.
		if (JStrUtils.isBlank(detailsName)) {
			fieldSetDef = body;
		} else {
			fieldSetDef = getDetailsMap().get(detailsName);
		}
		if (fieldSetDef != null) {
			for (Iterator<FieldDef> i = fieldSetDef.getList().iterator(); i.hasNext();) {
				FieldDef fieldDef = i.next();
				if (fieldDef.getExportObject() != null
						&& fieldDef.getExportObject().getName().equals(name)) {
					def = fieldDef.getExportObject();
					break;
				}
			}
		}
		return def;
	}
	
	public ObjectDef getObjectDef(String name) {
		for (Iterator<ObjectDef> i = objects.iterator(); i.hasNext();) {
			ObjectDef def = i.next();
			if (def.getName().equals(name)) {
				return def;
			}
		}
		return null;
	}
	
	public List<ObjectDef> getObjects() {
		return objects;
	}

	public boolean hasAttachments() {
		return true;
	}
	
	@Override
	public void loadFromNode(Node e) {
		super.loadFromNode(e);
		objects.clear();
		for (Iterator<Node> i = getChildren(e, "Object").iterator();
				i.hasNext();) {
			Node node = i.next();
			ObjectDef def = new ObjectDef();
			def.loadFromNode(node);
			objects.add(def);
		}

		Node node_body = getNodeByName(e, "Body");
		// The body object is reused, so without a Body node it keeps whatever it held before.
		if (node_body != null) {
			body.loadFromNode(node_body);
		}
		detailsMap.clear();
		for (Iterator<Node> i = getChildren(e, "Details").iterator();
				i.hasNext();) {
			Node node = i.next();
			DetailsDef def = new DetailsDef();
			def.loadFromNode(node);
			// Details are keyed by name, so a later Details node with the same name replaces an
			// earlier one.
			detailsMap.put(def.getName(), def);
		}
	}
	

	@Override
	public void saveToElement(Element e) {
		super.saveToElement(e);
		for (ObjectDef objectDef : objects) {
			Element e_object = e.getOwnerDocument().createElement("Object");
			objectDef.saveToElement(e_object);
			e.appendChild(e_object);
		}
		// A Body element is always written, even when the body holds no fields; Details follow in
		// HashMap iteration order, not load order.
		Element e_body = e.getOwnerDocument().createElement("Body");
		body.saveToElement(e_body);
		e.appendChild(e_body);
		for (DetailsDef detailsDef : detailsMap.values()) {
			Element e_details = e.getOwnerDocument().createElement("Details");
			detailsDef.saveToElement(e_details);
			e.appendChild(e_details);
		}
	}
	
}
