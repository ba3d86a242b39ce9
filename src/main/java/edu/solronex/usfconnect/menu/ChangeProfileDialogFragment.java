/*
 * Shows a dialog that lists the profiles related to the current login and switches to the one the
 * user taps. Tapping a different profile opens a progress dialog and sends a GET to the
 * profile-change endpoint, with that profile's index, sub and unidade as query parameters. The
 * JSON reply goes to onChangeResult, which finishes the current activity and starts MainActivity
 * or LoginActivity. context and activity are kept in fields so onChangeResult can use them after
 * the dialog has closed.
 */
package edu.solronex.usfconnect.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import edu.solronex.usfconnect.LoginActivity;
import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.json.http.GetAsyncTask;
import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.xml.AppFactory;

import java.util.List;

import org.json.JSONObject;

public class ChangeProfileDialogFragment extends DialogFragment{

	private List<JSONObject> relacionados;
    private Spinner spinnerRelacionados;
    private ProgressDialog progressDialogChange;
    private Context context;
    private Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Read once per dialog; the adapter and the click handler index into this same list, so a
        // tapped position maps to the profile shown in that row.
        relacionados = AppFactory.currentPerfil.getRelacionados();
        context = getContext();
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /*  Custom title for the Dialog */
        View title = inflater.inflate(R.layout.change_profile_dialog_title, null);
        builder.setCustomTitle(title);
        TextView title_text_view = (TextView)title.findViewById(R.id.change_profile_dialog_title_text);
        title_text_view.setText("Selecionar Perfil");

        View view = inflater.inflate(R.layout.change_profile_dialog, null);
        builder.setView(view);
        // Created before the listener so the listener can cancel it on any tap.
        final AlertDialog dialog = builder.create();
        
        final ProfileListAdapter adapter = new ProfileListAdapter(getActivity(),R.layout.change_profile_dialog_item, relacionados);
        ListView listView = (ListView) view.findViewById(R.id.profile_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                	String link = "";
        			JSONObject currentProfile = relacionados.get(position);
        			dialog.cancel();
                    // A profile counts as already selected when its subtitulo2 equals the current
                    // matricula, the same field the adapter shows as matricula.
                    if(AppFactory.currentPerfil.getMatricula().equals(currentProfile.optString("subtitulo2"))) {
                    	Toast.makeText(activity, "Este perfil j\u00e1 esta selecionado!",
                                Toast.LENGTH_SHORT).show();
                	} else {
		            	// The indeterminate progress dialog must be cancelled in onChangeResult on
		            	// both of its outcomes.
		            	progressDialogChange = ProgressDialog.show(getContext(), "", "Alterando perfil...", true);

	            	    GetAsyncTask task = new GetAsyncTask(
	            					new JsonResultHandler() {
	            						@Override
	            						public void onJsonResult(JsonResult result) {
	            							onChangeResult(result);
	            						}
	            					}, 
	            					getContext());
                    
		                    // Each key that is present adds key=value&; for example index 2 and
		                    // unidade 5 give "index=2&unidade=5&", trailing ampersand included.
		                    if(currentProfile.has("index"))
		                    	link += "index="+currentProfile.get("index")+"&";
		                    if(currentProfile.has("sub"))
		                    	link += "sub="+currentProfile.get("sub")+"&";
		                    if(currentProfile.has("unidade"))
		                    	link += "unidade="+currentProfile.get("unidade")+"&";
		
		                    
		                    task.execute(getString(R.string.host_api)+"apps/portal2/json/login/alterarPerfil?"+link);
                	}
                } catch(Exception ex) {
                	ex.printStackTrace();
                }
            }
        });

        return dialog;
    }
    

	public void onChangeResult(JsonResult result)
	{
		// A failed call or a reply without a JSON object keeps the user on the current screen and
		// only shows a message.
		if(!result.hasSuccess() || !result.hasJsonObject())
		{
			progressDialogChange.cancel();
			Toast.makeText(activity, "N\u00e3o foi poss\u00edvel alterar o perfil, tente novamente mais tarde!",
	                Toast.LENGTH_SHORT).show();
	        return;
		}
		JSONObject response = result.getJsonObject();
		Class classToStart = LoginActivity.class;
		// MainActivity is chosen only when the reply has an id and AppFactory.initLogin returns
		// non-null; otherwise the user is sent to LoginActivity.
		if(response.has("id") && AppFactory.initLogin(response) != null)
			classToStart = MainActivity.class;
		progressDialogChange.cancel();
		// The current activity is finished first, then the new one is launched from the stored
		// context.
		activity.finish();
		Intent i = new Intent(context, classToStart);
		// Both target activities receive fromChangeProfile set to true.
		i.putExtra("fromChangeProfile", true);
        context.startActivity(i);
	}
}
