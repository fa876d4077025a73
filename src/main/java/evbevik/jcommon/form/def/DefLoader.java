/*
 * Reads definition objects from XML streams or class-path resources and writes them back to files.
 * Parsing builds a DOM, takes its root element and hands it to a new instance of the requested
 * DefObject subclass, which fills itself from that element. Saving does the reverse: the object
 * writes its String properties as attributes on a new root element, which is then serialised as
 * indented UTF-8. Failures surface as ParseDefException or SaveDefException.
 */
package evbevik.jcommon.form.def;

import evbevik.jcommon.form.def.impl.FormDef;
import evbevik.jcommon.form.def.impl.SelectorDef;
import evbevik.jcommon.form.def.impl.TableDef;
import evbevik.jcommon.utils.JIOUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefLoader {

	/**
	 * 从资源中加载定义对象。
	 * <br>支持：classes/...或classes/XX/XX/...的资源位置（多级目录）
	 * @param xmlResourcePath
	 * @param defClazz
	 * @return
	 */
	public static DefObject loadResource(String xmlResourcePath,Class<? extends DefObject> defClazz){
		InputStream inputStream = null;
		try{
			// The system class loader is tried first, then the thread context loader. If both
			// miss, the null stream reaches the parser and becomes a ParseDefException in
			// loadDefObject.
			inputStream = ClassLoader.getSystemResourceAsStream(xmlResourcePath);
			if(inputStream == null){
				inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(xmlResourcePath);
			}
			return loadDefObject(inputStream,defClazz); 
		}catch(ParseDefException ex2){
			throw ex2;
		}catch(Exception ex){
			throw new ParseDefException("load/xmlResourcePath=" + xmlResourcePath,ex);
		}finally{
			JIOUtils.safeClose(inputStream);
		}
	}
	
	/**
	 * The casts in these shortcuts hold because loadDefObject creates an instance of exactly the
	 * class passed.
	 */
	public static SelectorDef loadSelectorDef(InputStream inputStream){
		return (SelectorDef)loadDefObject(inputStream,SelectorDef.class); 
	}
	
	public static FormDef loadFormDef(InputStream inputStream){
		return (FormDef)loadDefObject(inputStream,FormDef.class); 
	}
	
	public static TableDef loadTableDef(InputStream inputStream){
		return (TableDef)loadDefObject(inputStream,TableDef.class); 
	}
	
	/**
	 * 保存对象到文件系统中
	 * @param defObject
	 * @param name	根节点名称
	 * @param filePath
	 */
	public static void saveDefObject(DefObject defObject,String name,String filePath){
		try{
			//创建一个解析器工厂
	        DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
	        //创建解析
	        DocumentBuilder builder=factory.newDocumentBuilder();
	        Document document=builder.newDocument();
	        // The caller names the root element; loading ignores that name and reads whatever the
	        // document element is.
	        Element root = document.createElement(name);
	        document.appendChild(root);
	        
	        defObject.saveToElement(root);
	        
	        //获取转换器
	        TransformerFactory tf=TransformerFactory.newInstance();
	        Transformer transformer=tf.newTransformer();
	        DOMSource source=new DOMSource(document);
	        //设置转化信息
	        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        // The writer's encoding matches the declared ENCODING property, so the bytes agree
	        // with the XML declaration; the inner finally closes the file even if transform fails.
	        OutputStreamWriter pw = new OutputStreamWriter(new FileOutputStream(filePath),"utf-8");
	        try{
	        	StreamResult result=new StreamResult(pw);
	        	transformer.transform(source, result);
	        }finally{
	        	pw.close();
	        }
		}catch(Exception ex){
			// Any failure, including opening the file, surfaces with an empty message and the
			// cause attached.
			throw new SaveDefException("",ex);
		}
	}
	
	public static DefObject loadDefObject(InputStream inputStream,Class<? extends DefObject> defClazz){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This stops a DOCTYPE that points at an external DTD from being fetched during
			// parsing.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			// The stream is left open here; callers close it.
			Document doc = builder.parse(inputStream);
			Element e = doc.getDocumentElement();
			
			// defClazz needs an accessible no-argument constructor; creation failures become
			// ParseDefException.
			DefObject def = defClazz.newInstance();
			def.loadFromNode(e);
			return def;
		}catch(ParseDefException ex2){
			throw ex2;
		}catch(Exception ex){
			throw new ParseDefException("load",ex);
		}
	}
}
