/*
 * On start, installs or updates the security provider, then either routes a push notification
 * directly or shows a connecting screen and asks the server whether a session is active. The
 * direct route applies only when AppFactory already holds a current profile and the intent carries
 * type, data and perfil extras. onJsonResult handles the login check: a failure shows a retry
 * button and a toast, and a success opens LoginActivity or MainActivity. A pending notification
 * for a logged-in session opens MainActivity at once when it targets the current profile;
 * otherwise changeProfile switches profile on the server first. State is shared through
 * AppFactory's static fields.
 */
package edu.solronex.usfconnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import edu.solronex.usfconnect.json.http.GetAsyncTask;
import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.util.Utils;
import edu.solronex.usfconnect.xml.AppFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own JsonResultHandler for the login check. messageToast keeps the last error toast
 * so a retry can dismiss it, and progressDialogChange holds the dialog shown during a profile
 * switch.
 */
public class StartActivity extends Activity implements JsonResultHandler {
    private Toast messageToast;
    private ProgressDialog progressDialogChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateAndroidSecurityProvider(this);
        if (!Utils.isTablet(this)) {
            // Phones are locked to portrait; tablets may rotate.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a profile in memory, the full login check runs, and onJsonResult deals with any
        // notification extras afterwards.
        if (AppFactory.currentPerfil != null) {
            if (getIntent().hasExtra("type") && getIntent().hasExtra("data") && getIntent().hasExtra("perfil")) {
                AppFactory.notification = true;
                if (isNotificationToProfileLogin()) {
                    openMainActivityByNotification();
                    return;
                }
                // For a different profile, the running MainActivity, reached through its static
                // field, is closed before the switch; openMainActivityByNotification later starts
                // a fresh one.
                MainActivity.activity.finish();
                changeProfile();
                return;
            }
        }
        setContentView(R.layout.activity_start);
        findViewById(R.id.cmd_tentar_novamente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLogin();
            }
        });
        checkLogin();
    }

    private boolean isNotificationToProfileLogin() {
        // Long.valueOf throws on a null or non-numeric "perfil" extra, so this null check never
        // fails; callers must ensure the extra exists.
        Long idPerfilNotification = Long.valueOf(getIntent().getStringExtra("perfil"));
        return idPerfilNotification != null && idPerfilNotification.equals(AppFactory.currentPerfil.getId());
    }

    /**
     * Resets the screen to its connecting state before each attempt, including retries, and sends
     * the app version with the check; the reply comes back through onJsonResult.
     */
    private void checkLogin() {
        findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.txt_conectando).setVisibility(View.VISIBLE);
        findViewById(R.id.cmd_tentar_novamente).setVisibility(View.GONE);
        if (messageToast != null) {
            messageToast.cancel();
            messageToast = null;
        }
        new GetAsyncTask(this, this).execute("https://www.campus.example/apps/portal2/json/login/checkLogin?appVersion=" + AppFactory.appVersion);
    }

    @Override
    public void onJsonResult(JsonResult result) {
        // A failed request and a reply without a JSON object are handled alike: the spinner hides,
        // retry appears and the toast is kept for cancelling on the next attempt.
        if (!result.hasSuccess() || !result.hasJsonObject()) {
            findViewById(R.id.progress_loading).setVisibility(View.GONE);
            findViewById(R.id.txt_conectando).setVisibility(View.GONE);
            findViewById(R.id.cmd_tentar_novamente).setVisibility(View.VISIBLE);
            messageToast = Toast.makeText(this, "Não foi possível acessar este recurso! Verifique sua conexão com a Internet e tente novamente.", Toast.LENGTH_LONG);
            messageToast.show();
            return;
        }
        JSONObject jsonObject = result.getJsonObject();
        Class<?> next = LoginActivity.class;
        // Only a reply with an "id" that AppFactory.initLogin accepts with a non-null result
        // counts as logged in; anything else leads to LoginActivity.
        if (jsonObject.has("id") && AppFactory.initLogin(jsonObject) != null) {
            next = MainActivity.class;
        }
        // Notification extras are honoured only on the MainActivity path; on the login path they
        // are ignored and the plain start proceeds.
        boolean isPushNotification = getIntent().hasExtra("type") && getIntent().hasExtra("data") && getIntent().hasExtra("perfil") && next == MainActivity.class;
        if (isPushNotification) {
            if (isNotificationToProfileLogin()) {
                openMainActivityByNotification();
            } else {
                changeProfile();
            }
        } else {
            startActivity(new Intent(this, next));
            finish();
        }
    }

    /**
     * A repairable failure asks Play Services for an error dialog matching its status code, and an
     * unavailable Play Services is only logged; start-up continues in both cases.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    private void openMainActivityByNotification() {
        Intent i = new Intent(this, MainActivity.class);
        // The extras are copied only when both type and data are present, so MainActivity receives
        // the whole notification payload.
        if (getIntent().hasExtra("type") && getIntent().hasExtra("data")) {
            AppFactory.notification = true;
            i.putExtras(getIntent().getExtras());
        }
        startActivity(i);
        finish();
    }

    private void changeProfile() {
        try {
            List<JSONObject> perfis = AppFactory.currentPerfil.getRelacionados();
            Long profileId = Long.valueOf(getIntent().getStringExtra("perfil"));
            // 1-based position of the notified profile among the related profiles
            int posicao = 1;
            // Example: related profiles with idperfil 10, 20 and 30 and a perfil extra of "20":
            // the first entry fails, posicao becomes 2, the second matches, and index=2 is sent.
            // An entry without "idperfil" still takes up a position, and when nothing matches
            // posicao ends at size plus one.
            for (JSONObject perfil : perfis) {
                if (perfil.has("idperfil") && Long.valueOf(perfil.getLong("idperfil")).equals(profileId)) {
                    break;
                }
                posicao++;
            }
            // The dialog is shown after execute() is called; the handler cancels it, so a result
            // arriving before the assignment below would find it null.
            new GetAsyncTask(new JsonResultHandler() {
                @Override
                public void onJsonResult(JsonResult result) {
                    // On success, any session data in the reply is loaded and MainActivity opens
                    // with the notification extras; on failure only a toast is shown and this
                    // activity stays open.
                    if (result.hasSuccess() && result.hasJsonObject()) {
                        JSONObject json = result.getJsonObject();
                        if (json.has("id")) {
                            AppFactory.initLogin(json);
                        }
                        progressDialogChange.cancel();
                        openMainActivityByNotification();
                        return;
                    }
                    progressDialogChange.cancel();
                    Toast.makeText(getBaseContext(), "Não foi possível alterar o perfil, tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
                }
            }, this).execute(getString(R.string.host_api) + "apps/portal2/json/login/alterarPerfil?index=" + posicao);
            this.progressDialogChange = ProgressDialog.show(this, "", "Alterando perfil...", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
