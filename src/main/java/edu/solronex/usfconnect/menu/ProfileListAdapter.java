/*
 * Fills each row of the profile list from one JSONObject: subtitulo1, subtitulo2 and subtitulo3 go
 * to the name, matricula and unidade text views. A new row is inflated, its three TextViews are
 * looked up once and stored as the row's tag, and a recycled row reuses them. A missing key blanks
 * its field, so recycled rows show nothing stale.
 */
package edu.solronex.usfconnect.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import edu.solronex.usfconnect.R;

import java.util.List;

import org.json.JSONObject;

public class ProfileListAdapter extends ArrayAdapter<JSONObject>{

	/**
	 * A field reassigned on every getView call, so it only ever refers to the row being bound at
	 * the moment.
	 */
	ViewHolder holder;
	List<JSONObject> alunos;
    
    public ProfileListAdapter(Context context, int rowId,
                                      List<JSONObject> list) {
          // rowId goes to ArrayAdapter, but getView always inflates change_profile_dialog_item
          // itself.
          super(context, rowId, list);
          
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          if (convertView == null) {
              // Inflated with a null parent, so the layout parameters of the XML root are not
              // applied.
              convertView = inflater.inflate(R.layout.change_profile_dialog_item, null);
              holder = new ViewHolder();
              holder.nome = (TextView) convertView.findViewById(R.id.dlg_switch_txt_nome);
              holder.matricula = (TextView) convertView.findViewById(R.id.dlg_switch_txt_matricula);
              holder.unidade = (TextView) convertView.findViewById(R.id.dlg_switch_unidade);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder) convertView.getTag();
          }

          try {
        	  // getItem reads from the constructor's list, so positions match the dialog's
        	  // relacionados list.
        	  JSONObject currentProfile = getItem(position);
              // Missing keys clear the text, so a reused row keeps no value from an earlier profile.
              if(currentProfile.has("subtitulo1"))
            	  holder.nome.setText(currentProfile.getString("subtitulo1"));
              else
            	  holder.nome.setText("");
              if(currentProfile.has("subtitulo2"))
            	  holder.matricula.setText(currentProfile.getString("subtitulo2"));
              else
            	  holder.matricula.setText("");
              if(currentProfile.has("subtitulo3"))
            	  holder.unidade.setText(currentProfile.getString("subtitulo3"));
              else
            	  holder.unidade.setText("");
          } catch(Exception ex) {
        	  // A JSON error is logged, and the row is still returned with whatever fields were
        	  // set before it.
        	  ex.printStackTrace();
          }

          return convertView;
      }
    
    /**
     * Holds one row's three TextViews so a recycled row skips findViewById.
     */
    class ViewHolder {

        TextView nome;
        TextView matricula;
        TextView unidade;
    }
}
