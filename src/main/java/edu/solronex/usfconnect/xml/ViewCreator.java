/*
 * Abstract base for a view definition, created either from a view element in XML or from a
 * side-menu entry. ViewManagerCreator sets its id, title and type and then calls parse or
 * parseFromMenu. Subclasses supply the fragment, the activity class and any view type other than
 * FRAGMENT.
 */
package edu.solronex.usfconnect.xml;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import edu.solronex.usfconnect.menu.SideMenu;

import java.io.Serializable;

import org.w3c.dom.Element;

public abstract class ViewCreator implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = -3508397117287067841L;
    public enum ViewType {
        ACTIVITY,
        FRAGMENT,
        LOGOUT
    }

    private String id;
    private String title;
    private String type;

    public abstract Class getClassActivity();

    public abstract Fragment createFragment(Object params);

    /**
     * Base default; subclasses such as NativeFragmentViewCreator override it to report LOGOUT.
     */
    public ViewType getViewType() {
        return ViewType.FRAGMENT;
    }

    public abstract void parse(Element main, XMLParser parser);

    public abstract void parseFromMenu(SideMenu menu);

    /**
     * Returns null in the base class, meaning the view has no parameters.
     */
    public Bundle getParameters() {
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }




}
