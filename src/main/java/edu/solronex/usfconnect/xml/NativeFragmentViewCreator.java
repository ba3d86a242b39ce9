/*
 * Creates its fragment as a StreamListFragment and has no activity class. Its view type stays
 * FRAGMENT unless the XML controller id or the side menu's controller equals "sair", which
 * switches it to LOGOUT.
 */
package edu.solronex.usfconnect.xml;

import androidx.fragment.app.Fragment;

import edu.solronex.usfconnect.menu.SideMenu;
import edu.solronex.usfconnect.stream.StreamListFragment;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NativeFragmentViewCreator extends ViewCreator {

    /**
     * Starts as FRAGMENT; only parse or parseFromMenu can change it to LOGOUT.
     */
    private ViewType viewType = ViewType.FRAGMENT;
    private String controllerId;

    @Override
    public Fragment createFragment(Object params) {
        StreamListFragment fragment = new StreamListFragment();
        if(params != null) {
            // Params are forwarded only when non-null, leaving the fragment's own default
            // otherwise.
            fragment.setParams(params);
        }
        return fragment;
    }

    @Override
    public Class getClassActivity() {
        return null;
    }

    @Override
    public void parse(Element element, XMLParser parser) {
        // This searches all descendants, and only the first controller element found is used.
        NodeList controller = element.getElementsByTagName("controller");
        if(controller != null && controller.getLength() > 0) {
            Element controllerElement = (Element) controller.item(0);
            if(controllerElement != null) {
                // A controller without an id attribute leaves controllerId null, so the view stays
                // FRAGMENT.
                this.controllerId = controllerElement.hasAttribute("id") ? controllerElement.getAttribute("id") : null;
                if ("sair".equals(controllerId)) {
                    this.viewType = ViewType.LOGOUT;
                }
            }
        }
    }

    public ViewType getViewType() {
        return viewType;
    }

    @Override
    public void parseFromMenu(SideMenu menu) {
        if ("sair".equals(menu.getController())) {
            this.viewType = ViewType.LOGOUT;
        }
    }
}
