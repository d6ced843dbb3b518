/*
 * Small working stand-in for Processing's XML element, which no registry serves: an element of a
 * document held by the JDK's DOM.
 */
package processing.data;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XML {
	private final Element element;

	private XML(Element element) {
		this.element = element;
	}

	/** Reads a document and returns its root element. */
	public static XML parse(InputStream in) {
		try {
			return new XML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes the whole document that holds this element. */
	public void save(File file) {
		try {
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(element.getOwnerDocument()), new StreamResult(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only direct children with exactly this name match, unlike Processing's getChildren, which
	 * also follows a path such as a/b.
	 */
	public XML[] getChildren(String name) {
		List<XML> children = new ArrayList<XML>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				children.add(new XML((Element) n));
			}
		}
		return children.toArray(new XML[0]);
	}

	public String getContent() {
		return element.getTextContent();
	}

	public XML addChild(String name) {
		return new XML((Element) element.appendChild(element.getOwnerDocument().createElement(name)));
	}

	public void removeChild(XML kid) {
		element.removeChild(kid.element);
	}

	public void setContent(String text) {
		element.setTextContent(text);
	}
}
