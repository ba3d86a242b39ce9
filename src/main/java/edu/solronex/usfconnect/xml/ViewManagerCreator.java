/*
 * Builds a registry of ViewCreators keyed by view id, along with the ordered side-menu list. load
 * reads the current profile's menu JSON first, adding an HtmlViewCreator for each external entry
 * and a NativeFragmentViewCreator for each native one. It then parses a views XML stream and
 * registers html and native view elements. XML entries are put afterwards, so an XML view with the
 * same id replaces the menu-built one. load must run after AppFactory.initLogin, since it reads
 * currentPerfil.
 */
package edu.solronex.usfconnect.xml;

import edu.solronex.usfconnect.html.HtmlViewCreator;
import edu.solronex.usfconnect.menu.SideMenu;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewManagerCreator {

    /**
     * HashMap keeps no order, so the "first" view is whichever entry its iterator yields.
     */
    private Map<String, ViewCreator> views = new HashMap<String, ViewCreator>();
    private List<SideMenu> menuList = new LinkedList<SideMenu>();

    /**
     * views is never null. On an empty map, iterator().next() throws NoSuchElementException
     * instead of reaching the null return.
     */
    public ViewCreator getFirstView() {
        if(views != null) {
            return views.values().iterator().next();
        }
        return null;
    }

    public void load(InputStream inputStream) {
        // Outside the try: a null currentPerfil throws NullPointerException straight to the
        // caller.
        List<JSONObject> jsonObjects = AppFactory.currentPerfil.getMenus();

        try {

            // i counts every JSON entry, skipped ones included, so positions match the original
            // array. For example, if entry 1 is "not-android", the next kept entry gets position
            // 2.
            int i = 0;

            for (JSONObject jsonObject: jsonObjects) {
                // get returns the raw value, so only the string "true" skips the entry; a JSON
                // boolean true does not.
                if(!jsonObject.has("not-android") || !"true".equals(jsonObject.get("not-android"))) {
                    SideMenu sideMenu = new SideMenu();
                    sideMenu.parseJson(jsonObject, AppFactory.currentPerfil);
                    sideMenu.setMenuPosition(i);
                    menuList.add(sideMenu);
                    if ("external".equals(sideMenu.getType())) {
                        addExternalViewCreator(sideMenu);
                    } else if ("parent-menu".equals(sideMenu.getType())) {
                        List<SideMenu> subMenuList = sideMenu.getSubmenus();
                        for (SideMenu subMenu : subMenuList) {
                            if ("external".equals(subMenu.getType())) {
                                addExternalViewCreator(subMenu);
                            }
                        }
                    } else if ("native".equals(sideMenu.getType())) {
                        addNativeViewCreator(sideMenu);
                    }
                }
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        XMLParser xmlParser = new XMLParser();
        Document doc = xmlParser.getDomElement(inputStream);
        // Only the first views element is used, and view elements are found at any depth below it.
        Element main = (Element) doc.getElementsByTagName("views").item(0);
        NodeList views = main.getElementsByTagName("view");
        for(int i = 0; i < views.getLength(); i++) {
            Element viewElement = (Element) views.item(i);
            String viewId = viewElement.getAttribute("id");
            String viewType = viewElement.getAttribute("type");
            String viewTitle = viewElement.getAttribute("title");
            ViewCreator viewCreator = null;
            if("html".equals(viewType)){
                viewCreator = new HtmlViewCreator();
            }
            else if("fragmentList".equals(viewType)) {
                // fragmentList views get no creator
            }
            else if("native".equals(viewType)) {
                viewCreator = new NativeFragmentViewCreator();
            }
            // fragmentList and unknown types produce no creator and are not registered.
            if(viewCreator != null) {
                viewCreator.setId(viewId);
                viewCreator.setTitle(viewTitle);
                viewCreator.setType(viewType);
                viewCreator.parse(viewElement, xmlParser);
                // put replaces any menu-built creator with the same id.
                this.views.put(viewId, viewCreator);
            }
        }
    }

    private void addNativeViewCreator(SideMenu sideMenu) {
        String viewId = sideMenu.getView();
        String viewType = sideMenu.getType();
        String viewTitle = sideMenu.getLabel();

        ViewCreator viewCreator = new NativeFragmentViewCreator();
        viewCreator.setId(viewId);
        viewCreator.setTitle(viewTitle);
        viewCreator.setType(viewType);
        viewCreator.parseFromMenu(sideMenu);
        this.views.put(viewId, viewCreator);
    }

    /**
     * Builds the creator from the menu entry's view id, label and type, then lets parseFromMenu
     * read the rest.
     */
    public void addExternalViewCreator(SideMenu sideMenu){
        String viewId = sideMenu.getView();
        String viewType = sideMenu.getType();
        String viewTitle = sideMenu.getLabel();

        ViewCreator viewCreator = new HtmlViewCreator();
        viewCreator.setId(viewId);
        viewCreator.setTitle(viewTitle);
        viewCreator.setType(viewType);
        viewCreator.parseFromMenu(sideMenu);
        this.views.put(viewId, viewCreator);
    }

    public ViewCreator getViewCreator(String id) {
        return views.get(id);
    }

    public List<SideMenu> getMenuList() {
        return menuList;
    }

    public Map<String, ViewCreator> getViews() {
        return views;
    }


}
