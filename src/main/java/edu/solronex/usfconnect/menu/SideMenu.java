/*
 * Models one entry of a side-menu tree that can be built from a JSON object or from an XML
 * element. Child entries sit in submenus, and each child points back to its parent. Both parsers
 * recurse into nested "subs" or "sub" entries, marking each child and recording its position among
 * its siblings. Whether a Perfil may see an entry is decided separately by checkAccess.
 */
package edu.solronex.usfconnect.menu;

import edu.solronex.usfconnect.model.Perfil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SideMenu {

	/**
	 * Starts empty and has no setter, so it is never null; hasSubmenus turns true only once
	 * entries are added.
	 */
	private List<SideMenu> submenus= new LinkedList<SideMenu>();

	private int id;
	/**
	 * Index among the parent's children: in parseJson it is the array index, and in parse it is
	 * the number of direct children added before this one.
	 */
	private int menuPosition;

	private boolean expanded, popup;
	private String label; 
	
	private String view;
	private String style;
	private String type;
	
	private boolean child;

	/**
	 * Null for top-level entries; the parsers set it on every child they create.
	 */
	private SideMenu parent;

	private String permission;

	private String icon;
	
	private String controller;
	
	private String link;


	public boolean hasSubmenus(){
		return (this.getSubmenus()!=null && this.getSubmenus().size()>0);
	}

	
	/**
	 * label, view, style and type are required: if one is missing, getString throws, the exception
	 * is caught and logged, and every later field, subs included, is left unset.
	 */
	public void parseJson(JSONObject json, Perfil currentPerfil)
	{
		try
		{
			setLabel(json.getString("label"));
			setView(json.getString("view"));
			setStyle(json.getString("style"));
			setType(json.getString("type"));
			if(json.has("icon"))
				setIcon(json.getString("icon"));
			
			if(json.has("link"))
				setLink(json.getString("link"));
			
			// Each element of subs becomes a child parsed recursively; a child's own parse errors
			// are caught inside its own call.
			if(json.has("subs"))
			{
				JSONArray subElements = json.getJSONArray("subs");
				for (int i = 0; i < subElements.length(); i++) 
				{					
					JSONObject subElement = subElements.getJSONObject(i);
					if (subElement != json) 
					{
						SideMenu submenu = new SideMenu();
						submenu.setMenuPosition(i);
						submenu.setChild(true);
						submenu.setParent(this);
						submenu.parseJson(subElement, currentPerfil);
						getSubmenus().add(submenu);
					}
				}
			}
			
			// Read after subs, so a subs element that is not an object throws out of the loop and
			// leaves popup and controller unset.
			if(json.has("popup"))
				setPopup(json.getBoolean("popup"));
			
			if(json.has("controller"))
				setController(json.getString("controller"));
			
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Only permission is guarded by hasAttribute, so it alone stays null when its attribute is
	 * absent.
	 */
	public void parse(Element item, Perfil currentPerfil){
		
		setIcon(item.getAttribute("icon"));
		setLabel(item.getAttribute("label"));
		setView(item.getAttribute("view"));
		setStyle(item.getAttribute("style"));
		
		if(item.hasAttribute("permission")){
			setPermission(item.getAttribute("permission"));
		}
		
		// getElementsByTagName returns every descendant "sub" element; only this item's own
		// children are added here, each at its position among them.
		NodeList subElements = item.getElementsByTagName("sub");
		for (int i = 0; i < subElements.getLength(); i++) {
			
			Element subElement = (Element) subElements.item(i);
			if (subElement.getParentNode() == item) {
				SideMenu submenu = new SideMenu();
				// For example, the third direct sub gets position 2 even if deeper subs come
				// before it in document order.
				submenu.setMenuPosition(getSubmenus().size());
				submenu.setChild(true);
				submenu.setParent(this);
				submenu.parse(subElement, currentPerfil);
				getSubmenus().add(submenu);
			}
		}
	

	}


	/**
	 * No profile means false; with a permission set, the profile's own checkAccess decides; with
	 * none, any profile passes.
	 */
	public boolean checkAccess(Perfil currentPerfil) {

		if(currentPerfil!= null && getPermission()!=null && getPermission().length()>=0){
			return currentPerfil.checkAccess(this.getPermission());
		} else if(currentPerfil!= null){
			return true;
		}
			return false;
	}
	

	
	public String getController() {
		return controller;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
	public String getLink() {
		return link;
	}

	public int getMenuPosition() {
		return menuPosition;
	}
	/**
	 * Filled only through setParams; neither parser sets it.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public SideMenu getParent() {
		return parent;
	}

	public String getPermission() {
		return permission;
	}

	public String getStyle() {
		return style;
	}
	public List<SideMenu> getSubmenus() {
		return submenus;
	}

	public String getType() {
		return type;
	}
	public String getView() {
		return view;
	}
	public boolean isChild() {
		return child;
	}

	public boolean isExpanded() {
		return expanded;
	}
	public boolean isPopup() {
		return popup;
	}


	public void setChild(boolean child) {
		this.child = child;
	}
	public void setController(String controller) {
		this.controller = controller;
	}
	public void setExpanded(boolean expandido) {
		this.expanded = expandido;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLabel(String nome) {
		this.label = nome;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setMenuPosition(int position) {
		this.menuPosition = position;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setParent(SideMenu menu) {
		this.parent = menu;
	}


	public void setPermission(String permissao) {
		this.permission = permissao;
	}
	public void setPopup(boolean popup) {
		this.popup = popup;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setView(String view) {
		this.view = view;
	}

	private Map<String,Object> params;


}
