/*
 * Reads values out of an XML file with dom4j XPath queries and returns the text of the first
 * matching element. An instance parses the file once in its constructor and keeps the document for
 * repeated lookups, while the static getValue reparses the file on every call. Both parsers turn
 * off external entities and external DTD loading.
 */
package cn.zalrefen.common;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ProfileXML {
	private Document document = null;
	public ProfileXML(String file_path){
		try {
			File inputXml = new File(file_path);
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    this.document = saxReader.read(inputXml);
		} catch (DocumentException e) {
			e.printStackTrace();
			// A failed parse leaves document null, which makes every later getValue on this
			// instance return an empty string instead of throwing.
			this.document = null;
		}catch (Exception e) {
			e.printStackTrace();
			this.document = null;
		}
	}
	
	//xpathString格式：/app/user/parame[@type='str']
	public String getValue(String  xpathString){
		String str_return = "";
		try {
			if(this.document != null){
				List list = this.document.selectNodes(xpathString);
				if(list.size() > 0){
					// Only the first match counts. If the XPath selects an attribute or text node,
					// the cast fails, the catch logs it, and the empty string is returned.
					Element guestElement = (Element) list.get(0);
					str_return = guestElement.getText();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str_return;
	}
	
	public static String getValue(String xml_path,String xpathString){
		String str_return = "";
		try {
			File inputXml = new File(xml_path);
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(inputXml);
			List list = document.selectNodes(xpathString);
			if(list.size() > 0){
				Element guestElement = (Element) list.get(0);
				str_return = guestElement.getText();
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str_return;
	}
}
