/*
 * Keeps an XML preferences document in memory with the layout preferences/abacus/key, loaded from
 * or created at a file path. load must be called first: it records the path that save writes to
 * and sets doc, either by parsing the existing file or by building an empty root and writing it
 * out. getProperty and setProperty read and change only the in-memory document, using the first
 * matching element at each level. setProperty does not write the file, so changes persist only
 * after save is called.
 */
package cynenex;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlPreferences {

	String preferencesFile;
	Document  doc = null;
	/**
	 * Every key is read and written under this one fixed section element.
	 */
	String sectionName = "abacus";
	/**
	 * Always returns true. If parsing fails, doc keeps its previous value (null on the first
	 * call), and later reads and writes then fail inside their catches, returning "" and false.
	 */
	public  boolean load(String xmlfile)
	{
		preferencesFile = xmlfile;
		File prefFile = new File(preferencesFile);
		
		// A missing file gets a document with only an empty preferences root, which is saved at
		// once, so the file exists after the first load.
		if(!prefFile.exists()) //assume that the environemnt is not initialized and we are good to go
		{
			DocumentBuilder builder = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try{
				  builder =  factory.newDocumentBuilder();
				  doc = builder.newDocument();
			} catch(ParserConfigurationException eError)
			{eError.printStackTrace();}
			
			Element rootEl = doc.createElement("preferences");
			doc.appendChild(rootEl);	
			save();
		}
		else
		{
			try{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// preferences files carry no DTD; refuse one to keep external entities out
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(prefFile);
			}
			catch(Exception e)
			{
				e.printStackTrace();

			}
		}
		
		
	
		return true;
	}
	
	/**
	 * Serializes the whole document to the path given to load, replacing the file's contents;
	 * failures are only printed.
	 */
	public void save()
	{
		try{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			Result result = new StreamResult(new File(preferencesFile));
			Source source = new DOMSource(doc);
			transformer.transform(source, result);
		}catch(Exception eError)
		{eError.printStackTrace();
		}
	}
	
	/**
	 * Returns "" when the root, section or key is missing, or when the key has no child.
	 * getElementsByTagName matches descendants at any depth in document order, so the first
	 * element with that name anywhere under the section is used.
	 */
	String getProperty(String keyName)
	{
		String value = "";
		try{
		   NodeList rootNode = doc.getElementsByTagName("preferences");
		   Element rootEle = null;
		   Element sectionEle = null;
		   Element keyEle = null;
		   if(rootNode != null && rootNode.getLength() >= 1)
		   {
			   rootEle = (Element)rootNode.item(0);
		   
			   NodeList sectionNode = rootEle.getElementsByTagName(sectionName);
			   if(sectionNode != null && sectionNode.getLength() >= 1)
			   {
				   sectionEle = (Element)sectionNode.item(0);
		   
				   NodeList keyNode= sectionEle.getElementsByTagName(keyName);
				   if(keyNode != null && keyNode.getLength() >= 1)
				      {
						  keyEle = (Element)keyNode.item(0);
						  if(keyEle != null && keyEle.getFirstChild() != null)
							  value = keyEle.getFirstChild().getNodeValue();
				      }
			   }
		   }
		}catch(Exception e)
		{
			System.err.println("error getting preferences Key:=" + keyName);
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns false when there is no preferences root or when an exception occurs. A missing
	 * section or key element is created; new keys are appended at the end of the section.
	 */
	boolean setProperty(String keyName, String value)
	{
		try{
		   NodeList rootNode = doc.getElementsByTagName("preferences");
		   
		   Element rootEle = null;
		   Element sectionEle = null;
		   Element keyEle = null;
		   Node parent = null;
		   
		   if(rootNode == null || rootNode.getLength() < 1) return false;
		   
		   rootEle = (Element)rootNode.item(0);
		   if(rootEle == null){
			   rootEle = doc.createElement("preferences");
			   doc.appendChild(rootEle);
		   }
		   
		
		   
		   NodeList sectionNode = rootEle.getElementsByTagName(sectionName);
		   if(sectionNode != null && sectionNode.getLength() >= 1)
		        sectionEle = (Element)sectionNode.item(0);
		   else
		   { sectionEle = doc.createElement(sectionName);
		     rootEle.appendChild(sectionEle);
		   }
		   
		   NodeList keyNode= sectionEle.getElementsByTagName(keyName);
		   if(keyNode != null && keyNode.getLength() >= 1)
		   {
			   keyEle =(Element)keyNode.item(0);
		   }
		   else
		   {
			   keyEle = doc.createElement(keyName);
			   sectionEle.appendChild(keyEle);
		   }
		   
		   if(keyEle != null)
		   {
			   // drop the previous value so the new one is what getProperty reads
			   while(keyEle.getFirstChild() != null)
				   keyEle.removeChild(keyEle.getFirstChild());
			   keyEle.appendChild(keyEle.getOwnerDocument().createTextNode(value));
		   }
		   
		 }catch(Exception e)
			{
			 System.err.println("error setting preferences Key:=" + keyName + ", Value:=" + value);
			 e.printStackTrace();
			 return false;}
		// True means the value is set in memory only; it is not on disk until save runs.
		return true;
	}
}
