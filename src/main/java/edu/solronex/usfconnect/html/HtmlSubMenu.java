/*
 * Serializable menu entry with a label and either a view to open or JavaScript to run, read from
 * the attributes of a submenu XML element.
 */
package edu.solronex.usfconnect.html;

import edu.solronex.usfconnect.xml.XMLParser;

import java.io.Serializable;

import org.w3c.dom.Element;

public class HtmlSubMenu implements Serializable {

	private static final long serialVersionUID = 1022597884294943969L;

	private String label;
	private String script;
	private String view;
	
	public void parse(Element p, XMLParser xmlParser) {
		if (p != null){
			// getAttribute returns an empty string for a missing attribute, so absent fields
			// become "" rather than null; a null element leaves all three null.
			label = p.getAttribute("label");
			view = p.getAttribute("view");
			script = p.getAttribute("script");
		}
	}

	public String getLabel() {
		return label;
	}

	public String getScript() {
		return script;
	}

	public String getView() {
		return view;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public void setView(String view) {
		this.view = view;
	}

	
	
}
