/*
 * Describes an HTML view built from app XML or from a side-menu entry: the page path, whether it
 * opens as a popup activity or as a fragment, and its submenus. getParameters packs the path, the
 * title and the creator itself into the Bundle that HTMLFragment and HtmlActivity read.
 */
package edu.solronex.usfconnect.html;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import edu.solronex.usfconnect.menu.SideMenu;
import edu.solronex.usfconnect.xml.ViewCreator;
import edu.solronex.usfconnect.xml.XMLParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HtmlViewCreator extends ViewCreator implements Serializable {

	private static final long serialVersionUID = -8465693344748032218L;
	
	private String htmlFile;
	private boolean popup;
	private List<HtmlSubMenu> submenus = new ArrayList<HtmlSubMenu>();
	/**
	 * Set by createFragment and appended to the path in getParameters, so createFragment must run
	 * first for it to take effect.
	 */
	private Object params;
	
	@Override
	public Bundle getParameters() {

		Bundle b = new Bundle();
		if (params != null){
			// Plain string concatenation: "agenda.html" with params "?id=5" gives
			// "agenda.html?id=5".
			b.putString("htmlFile", htmlFile+params);
		} else {
			b.putString("htmlFile", htmlFile);
		}

		b.putString("title", super.getTitle());
		b.putSerializable("viewCreator", this);
		return b;
	}

	@Override
	public Class getClassActivity() {
		return HtmlActivity.class;
	}

	@Override
	public void parse(Element p, XMLParser xmlParser) {
		
		if (p.hasAttribute("popup")){
			// Only the exact value "true" makes it a popup; without the attribute the current
			// value is kept.
			popup = "true".equals(p.getAttribute("popup"));
		}
		
		NodeList nodeListHtml = p.getElementsByTagName("html");
		// Only the first html element counts, and its src attribute wins over its first child's
		// trimmed text. Submenus are read only when an html element exists, taken from every
		// submenu element under p at any depth.
		if (nodeListHtml.getLength() > 0){
			Element node = (Element) nodeListHtml.item(0);
			if (node.hasAttribute("src")){
				this.htmlFile = node.getAttribute("src");
			} else {	
				if (node.getChildNodes().getLength() >= 1 && node.getChildNodes().item(0) != null){
					String texto = node.getChildNodes().item(0).getNodeValue();
					if (texto != null && texto.trim().length()>0){
						this.htmlFile = texto.trim();
					}
				}
			}
			NodeList nodeListSubMenu = p.getElementsByTagName("submenu");
			for (int i = 0; i < nodeListSubMenu.getLength(); i++){
				Element submenu = (Element) nodeListSubMenu.item(i);
				HtmlSubMenu htmlSubMenu = new HtmlSubMenu();
				htmlSubMenu.parse(submenu, xmlParser);
				submenus.add(htmlSubMenu);
			}
		}

	}

	@Override
	public void parseFromMenu(SideMenu menu) {
		htmlFile = menu.getLink();
		popup = menu.isPopup();
	}

	@Override
	public Fragment createFragment(Object params) {
		this.params = params;
		return new HTMLFragment();
	}

	/**
	 * Verifica se a view de html deve ser aberta como fragment ou activity.
	 * <br>O padrão é que seja fragment; quando marcada como popup, é aberta em uma activity.
	 * @return ACTIVITY se for popup, senão FRAGMENT
	 */
	@Override
	public ViewType getViewType(){
		return popup?ViewType.ACTIVITY:ViewType.FRAGMENT;
	}

	public List<HtmlSubMenu> getSubmenus() {
		return submenus;
	}
	
}
