/*
 * The group list is taken from AppFactory.viewManager once, at construction, and every count,
 * lookup and row is read from that one list. A shared SideMenuItemDefault draws groups and
 * children, except the group styled as profile header, which is built here from
 * AppFactory.currentPerfil. The list's expand and collapse events are written back into each
 * SideMenu. Ids are plain positions, and hasStableIds reports false.
 */
package edu.solronex.usfconnect.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.model.Perfil;
import edu.solronex.usfconnect.util.CropCircleTransformation;
import edu.solronex.usfconnect.xml.AppFactory;

import java.util.List;

/**
 * Side menu: the profile's menus as groups and their submenus as children. The profile header
 * entry (style "perfil") shows the signed-in profile and the button that changes it.
 */
public class SideMenuListAdapter extends BaseExpandableListAdapter {

	/**
	 * Compared with equals on the menu's style, so a null style falls through to the ordinary row.
	 */
	private static final String STYLE_PERFIL = "perfil";

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The reference held here is the list read in the constructor; counts and rows follow whatever
	 * that list holds when the view asks.
	 */
	private List<SideMenu> menuList;
	private SideMenuItem sideMenuItem = new SideMenuItemDefault();

	public SideMenuListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.menuList = AppFactory.viewManager.getMenuList();
	}

	@Override
	public int getGroupCount() {
		return menuList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return menuList.get(groupPosition).getSubmenus().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return menuList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return menuList.get(groupPosition).getSubmenus().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at zero in each group, so they are unique only within a group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		SideMenu menu = menuList.get(groupPosition);
		// convertView is never reused: the header is inflated anew on each call, and SideMenuItem
		// receives no convertView.
		if (STYLE_PERFIL.equals(menu.getStyle())) {
			return getPerfilView(parent);
		}
		return sideMenuItem.getView(menu, context, inflater, isExpanded, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		SideMenu submenu = menuList.get(groupPosition).getSubmenus().get(childPosition);
		// Children use the same item drawer as groups and are always drawn as not expanded.
		return sideMenuItem.getView(submenu, context, inflater, false, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// MainActivity reads SideMenu.isExpanded() to decide between expanding and collapsing.
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		menuList.get(groupPosition).setExpanded(true);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		menuList.get(groupPosition).setExpanded(false);
	}

	/**
	 * Photo, name, registration and course (or type) of the current profile; the change button
	 * shows only when the user has more than one profile.
	 */
	private View getPerfilView(ViewGroup parent) {
		// Inflating against the parent without attaching it gives the row the parent's layout
		// params, while the list attaches the row itself.
		View itemView = inflater.inflate(R.layout.menu_item_perfil, parent, false);
		// AppFactory.currentPerfil must be set before the menu draws, since its getters are called
		// without a null check.
		Perfil perfil = AppFactory.currentPerfil;

		ImageView foto = (ImageView) itemView.findViewById(R.id.item_menu_perfil_foto);
		String fotoUrl = perfil.getFoto();
		// With a null or blank photo URL, no image is loaded and the layout's own image stays.
		if ((fotoUrl != null) && (fotoUrl.trim().length() > 0)) {
			Picasso.with(context)
				.load(fotoUrl)
				.placeholder(R.drawable.empty_photo)
				.transform(new CropCircleTransformation())
				.into(foto);
		}

		((TextView) itemView.findViewById(R.id.item_menu_perfil_nome)).setText(perfil.getNome());
		((TextView) itemView.findViewById(R.id.item_menu_perfil_subtitulo)).setText(perfil.getMatricula());
		// An empty or null course falls back to the profile type; for example, a course of ""
		// shows getTipo() instead.
		String curso = perfil.getCurso();
		((TextView) itemView.findViewById(R.id.item_menu_perfil_subtitulo2)).setText(
				(curso != null && curso.length() > 0) ? curso : perfil.getTipo());

		View btnChangeProfile = itemView.findViewById(R.id.btn_change_profile);
		// The button shows only with two or more related profiles; with zero or one it is GONE.
		if (perfil.getRelacionados().size() > 1) {
			btnChangeProfile.setVisibility(View.VISIBLE);
			btnChangeProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog goes through AppFactory.mainActivity's fragment manager, not
					// through this adapter's context.
					new ChangeProfileDialogFragment().show(AppFactory.mainActivity.getSupportFragmentManager(), "changeProfile");
				}
			});
		} else {
			btnChangeProfile.setVisibility(View.GONE);
		}

		return itemView;
	}
}
