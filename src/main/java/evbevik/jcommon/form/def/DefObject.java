/*
 * Base for definition objects that map XML attributes onto JavaBean properties of the same name
 * through Commons BeanUtils. Loading copies every attribute of a node into the matching property.
 * Saving writes every non-blank String property back as an attribute. The protected helpers let
 * subclasses find child elements by name.
 */
package evbevik.jcommon.form.def;

import evbevik.jcommon.utils.JStrUtils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 定义对象
 *
 */
public abstract class DefObject {

	public DefObject(){
		
	}
	/**
	 * 加载
	 * @param e
	 */
	public void loadFromNode(Node e){
		// Only attributes are copied here; child elements are left to subclasses through the
		// protected helpers.
		autoSetFieldsByAttrs(e);
	}
	
	/**
	 * 存储（目前只支持存储String属性到属性节点）
	 * @param e
	 */
	public void saveToElement(Element e){
		PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(this.getClass());
		int length = propertyDescriptors.length;
		for (int i = 0; i < length; i++) {
			// Only String properties are written, so the class property, typed Class, is skipped;
			// a null or blank value is left out and loads back as unset.
			Class<String> c = String.class;
		    PropertyDescriptor pd = propertyDescriptors[i];
		    if(c.equals(pd.getPropertyType())){
		    	try {
					String value = (String)PropertyUtils.getProperty(this, pd.getName());
					if(!JStrUtils.isBlank(value)){
						e.setAttribute(pd.getName(),value);
					}
				} catch (Exception ex) {
					// A failing getter is printed and skipped rather than stopping the save.
					ex.printStackTrace();
				}
		    }
		}
	}
	
	protected List<Node> getChildren(Node e){
		return getChildren(e,null);
	}
	
	protected List<Node> getChildren(Node e,String nodeName){
		List<Node> list = new ArrayList<Node>();
		NodeList nodeList = e.getChildNodes();
		for(int i=0;i<nodeList.getLength();i++){
			Node childNode = nodeList.item(i);
			// Text and comment nodes between elements are skipped.
			if(childNode.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			// A null name matches every element child; otherwise case is ignored, so "Field" finds
			// <field>.
			if(nodeName == null || nodeName.equals(childNode.getNodeName()) || nodeName.equalsIgnoreCase(childNode.getNodeName())){
				list.add(childNode);
			}
		}
		return list;
	}
	
	protected Node getNodeByName(Node e,String nodeName){
		List<Node> list = getChildren(e,nodeName);
		// Returns the first matching child, or null when none match.
		return list.size() > 0 ? list.get(0):null;
	}
	
	/**
	 * <br>自动从属性节点中获取字段值，通过属性名与java 对象属性名称进行映射时，
	 * 如属性名称有-或:等字符，请自行设置属性值，这种方法只支持字符、字符串属性的匹配。
	 * @param e
	 */
	private void autoSetFieldsByAttrs(Node e){
		NamedNodeMap map = e.getAttributes();
		for(int i=0;i<map.getLength();i++){
			// Each attribute needs a writable String property of the same name; otherwise
			// setProperty fails and the whole load ends with ParseDefException.
			setFieldByAttr(e,map.item(i).getNodeName());
		}
	}
	
	/**
	 * 根据属性名设置属性值，属性值来自于节点属性值。
	 * 
	 * @param e
	 * @param attrName
	 */
	private void setFieldByAttr(Node e,String attrName) {
		String value = getAttrValue(e,attrName);
		if(value != null){
			try {
				PropertyUtils.setProperty(this, attrName, value);
			} catch (Exception ex) {
				throw new ParseDefException("setFieldByAttribute/attributeName=" + attrName,ex);
			} 
		}
	}
	
	protected String getAttrValue(Node e,String attrName){
		String s = null;
		try{
			// A node without attributes, or without this one, throws here; the exception is
			// swallowed and null is returned.
			s = e.getAttributes().getNamedItem(attrName).getNodeValue();
		}
		catch(Exception ex){
		}
		return s;
	}
}
