/*
 * Builds the view for one side-menu entry. Children get the sub-item layout with only a label,
 * while top-level entries also get an expand or collapse arrow and an icon loaded with Picasso.
 */
package edu.solronex.usfconnect.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.solronex.usfconnect.R;

public class SideMenuItemDefault implements SideMenuItem {

	@Override
	public View getView(SideMenu item, Context context, LayoutInflater inflater, boolean expanded, ViewGroup parent)
    {
		ViewGroup itemView = (ViewGroup)inflater.inflate(item.isChild()?R.layout.menu_item_sub:R.layout.menu_item_default, null);
		((TextView) itemView.findViewById(R.id.item_menu_label)).setText(item.getLabel());
        if(!item.isChild())
		{
			// Arrows show only for entries with submenus: expand while collapsed and collapse
			// while expanded; both stay hidden otherwise.
			itemView.findViewById(R.id.icon_expand).setVisibility((item.hasSubmenus() && !expanded) ? View.VISIBLE : View.GONE);
			itemView.findViewById(R.id.icon_collapse).setVisibility((item.hasSubmenus() && expanded) ? View.VISIBLE : View.GONE);
	
			ImageView imgItemMenu = (ImageView) itemView.findViewById(R.id.item_menu_icon);
			// Any exception from Picasso while starting the load is swallowed, so the row is still
			// returned, just without an icon.
			try
			{
				Picasso.with(context)
		        .load(item.getIcon())
		        .fit()
		        .into(imgItemMenu);
			}
			catch (Exception ignored) {
			}
		}
        return itemView;
    }	
}
