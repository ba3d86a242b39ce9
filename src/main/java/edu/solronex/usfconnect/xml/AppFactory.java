/*
 * Holds app-wide static state and the helpers that fill or clear it. initLogin builds a Perfil
 * from the login JSON and stores it in currentPerfil. isUserLoaded and checkUserLoaded test that
 * field, and checkUserLoaded sends the user to StartActivity when it is null. logout asks for
 * confirmation, calls the logout endpoint, then clears the profile, view manager and token and
 * opens LoginActivity. getHttpClient builds an Apache HTTP client with a TLS socket factory,
 * 40-second timeouts and a persistent cookie store.
 */
package edu.solronex.usfconnect.xml;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentManager;

import edu.solronex.usfconnect.LoginActivity;
import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.StartActivity;
import edu.solronex.usfconnect.json.http.CustomSSLSocketFactory;
import edu.solronex.usfconnect.json.http.GetAsyncTask;
import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.json.http.PersistentCookieStore;
import edu.solronex.usfconnect.model.Perfil;
import edu.solronex.usfconnect.util.Utils;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppFactory {

    public static final String appVersion = "1";

    /**
     * Null means no user is loaded; initLogin sets it only after a full successful parse, and
     * logout resets it to null.
     */
    public static Perfil currentPerfil;

    public static ViewManagerCreator viewManager;

    public static MainActivity mainActivity;

    public static FragmentManager fragmentManager;

    /**
     * Appended to the logout URL when non-null and cleared on logout; initLogin stores the login
     * token on the Perfil, not here.
     */
    public static String mobileToken;

    public static String startUploadFunction;
    public static String callBackFunction;
    public static String urlToUpload;
    public static boolean notification = false;

    /**
     * Any exception during setup is printed and swallowed, so callers can get null back and must
     * check for it.
     */
    public static DefaultHttpClient getHttpClient(Context context) {
        DefaultHttpClient httpClient = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust manager arrays make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());

            HttpClient httpsClient = new DefaultHttpClient();
            HttpParams httpsParams = httpsClient.getParams();
            // 4 * 10000 = 40000 ms, so both connecting and waiting for data time out after 40
            // seconds.
            HttpConnectionParams.setConnectionTimeout(httpsParams, 4 * 10000);
            HttpConnectionParams.setSoTimeout(httpsParams, 4 * 10000);

            SSLSocketFactory uniSSLSocketFactory = new CustomSSLSocketFactory(sslContext);
            uniSSLSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // The https scheme on port 443 is registered in this client's connection manager, and
            // the returned client reuses that manager and these params, so the scheme and timeouts
            // carry over.
            ClientConnectionManager conman = httpsClient.getConnectionManager();
            conman.getSchemeRegistry().register(new Scheme("https", uniSSLSocketFactory, 443));

            httpClient = new DefaultHttpClient(conman, httpsClient.getParams());
            CookieStore cookieStore = new PersistentCookieStore(context);
            httpClient.setCookieStore(cookieStore);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpClient;
    }

    /**
     * Returns true without checking when activity is null. Otherwise it returns false if no
     * profile is loaded, after closing the activity and opening StartActivity.
     */
    public static boolean checkUserLoaded(Activity activity) {
        boolean ok = true;
        if(activity != null && !isUserLoaded()) {
            ok = false;

            // Finishing the current activity keeps the user from navigating back to a screen that
            // needs a profile.
            activity.finish();
            activity.startActivity(new Intent(activity, StartActivity.class));
        }

        return ok;
    }


    public static boolean isUserLoaded() {
        return currentPerfil != null;
    }


    /**
     * Nothing is sent unless the user confirms. The handler ignores the result's content, so local
     * state is cleared whatever the server replies.
     */
    public static void logout(final MainActivity mainActivity) {
        DialogInterface.OnClickListener functionYes = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                GetAsyncTask task = new GetAsyncTask(new JsonResultHandler () {
                    @Override
                    public void onJsonResult(JsonResult result) {
                        currentPerfil = null;
                        viewManager = null;
                        mobileToken = null;

                        Intent intent = new Intent(mainActivity,  LoginActivity.class);
                        mainActivity.finish();
                        mainActivity.startActivity(intent);
                        // This clears cookies held by the WebView CookieManager; the Apache
                        // client's cookie store is not touched here.
                        if (CookieManager.getInstance() != null) {
                            CookieManager.getInstance().removeAllCookie();
                        }
                        // Removes the unread-count badge from the launcher icon.
                        ShortcutBadger.removeCount(mainActivity);
                    }
                }, mainActivity);

                // The token goes as a query parameter only when one is set; otherwise the bare
                // logout URL is called.
                task.execute((mobileToken != null) ? "https://www.university.example/apps/portal2/json/login/sair?token=" + mobileToken : "https://www.university.example/apps/portal2/json/login/sair");
            }
        };

        Utils.showAlertConfirm("Tem certeza que deseja desconectar de sua conta?", mainActivity, functionYes);
    }

    /**
     * Returns null when the JSON is null, lacks "id", or any required key (id, nome, matricula,
     * foto, tipo, menus) is missing or of the wrong type. Keys checked with has() are optional. On
     * failure currentPerfil keeps its previous value.
     */
    public static Perfil initLogin(JSONObject jsonLogin){

        Perfil perfil = null;

        if(jsonLogin != null && jsonLogin.has("id")) {
            try {
                // getInt throws when "id" can't be read as a number, which lands in the catch and
                // yields null.
                if (Integer.valueOf(jsonLogin.getInt("id")) != null) {

                    String name = jsonLogin.getString("nome");
                    perfil = new Perfil();
                    perfil.setNome(name);
                    perfil.setMatricula(jsonLogin.getString("matricula"));
                    perfil.setFoto(jsonLogin.getString("foto"));
                    perfil.setId(jsonLogin.getLong("id"));
                    perfil.setTipo(jsonLogin.getString("tipo"));

                    if(jsonLogin.has("curso")) {
                        perfil.setCurso(jsonLogin.getString("curso"));
                    }

                    if(jsonLogin.has("email")) {
                        perfil.setEmail(jsonLogin.getString("email"));
                    }

                    if(jsonLogin.has("facebook")) {
                        perfil.setFacebook(jsonLogin.getString("facebook"));
                    }

                    if(jsonLogin.has("linkedin")) {
                        perfil.setLinkedin(jsonLogin.getString("linkedin"));
                    }

                    if(jsonLogin.has("twitter")) {
                        perfil.setTwitter(jsonLogin.getString("twitter"));
                    }

                    if(jsonLogin.has("androidPerfilBackground")) {
                        perfil.setPerfilBackground(jsonLogin.getString("androidPerfilBackground"));
                    }

                    if(jsonLogin.has("mobileToken")) {
                        perfil.setMobileToken(jsonLogin.getString("mobileToken"));
                    }


                    // "menus" is required: a missing key throws JSONException, caught below.
                    JSONArray menusArray = jsonLogin.getJSONArray("menus");

                    for(int i = 0; i < menusArray.length(); i++) {
                        perfil.getMenus().add(menusArray.getJSONObject(i));
                    }

                    Log.i("AppFactory", String.valueOf(menusArray.length()));

                    if(jsonLogin.has("relacionados")) {
                        JSONArray relacionadosArray = jsonLogin.getJSONArray("relacionados");

                        for (int i = 0; i < relacionadosArray.length(); i++) {
                            perfil.getRelacionados().add(relacionadosArray.getJSONObject(i));
                        }
                    }

                    // Assigned last, so a partly built profile never becomes the current one.
                    currentPerfil = perfil;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                perfil = null;
            }
        }
        return perfil;
    }

}
