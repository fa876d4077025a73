/*
 * A versioned workflow made of NodeDef entries loaded from Node child nodes and linked by the
 * names in each node's Next entries. Start and end are found by the fixed node names start and
 * end.
 */
package evbevik.jcommon.form.def.impl;

import evbevik.jcommon.form.def.DefObjectList;
import evbevik.jcommon.form.def.IVersionSupport;
import evbevik.jcommon.form.def.NamedDefObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class WorkflowDef extends NamedDefObject implements IVersionSupport {
	private String version = "1";
	private DefObjectList<NodeDef> nodesDef;

	public DefObjectList<NodeDef> getNodesDef() {
		return nodesDef;
	}
	
	public void setNodesDef(DefObjectList<NodeDef> nodesDef) {
		this.nodesDef = nodesDef;
	}
	
	@Override
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void loadFromNode(Node e) {
		super.loadFromNode(e);
		// Rebuilt on every load; it is null until the first load or a setNodesDef call.
		nodesDef = new DefObjectList<NodeDef>();
		for (Iterator<Node> i = getChildren(e, "Node").iterator();
				i.hasNext();) {
			Node node = i.next();
			NodeDef def = new NodeDef();
			def.loadFromNode(node);
			nodesDef.add(def);
		}
	}

	private boolean check() {
		
		return true;
	}

	public List<NodeDef> getNextNodes(NodeDef nodeDef) {
		List<NodeDef> list = new ArrayList<NodeDef>();
		for (Iterator<NodeDef.NextDef> i = nodeDef.getNextsDef().getList()
				.iterator(); i.hasNext();) {
			NodeDef.NextDef nextDef = i.next();
			// Each Next name is resolved against this workflow's node list in Next order, and
			// whatever getItem returns for that name is added.
			list.add(nodesDef.getItem(nextDef.getName()));
		}
		return list;
	}
	public NodeDef getStartNode() {
		return nodesDef.getItem("start");
	}
	public NodeDef getEndNode() {
		return nodesDef.getItem("end");
	}

	/**
	 * Returns the first node whose form equals formName, or null; nodes without a form never
	 * match.
	 */
	public NodeDef getNodeByForm(String formName) {
		for (Iterator<NodeDef> i = nodesDef.getList().iterator(); i.hasNext();) {
			NodeDef def = i.next();
			if (formName.equals(def.getForm())) {
				return def;
			}
		}
		return null;
	}
	
}
