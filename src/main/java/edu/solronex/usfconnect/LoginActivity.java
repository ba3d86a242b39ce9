/*
 * Checks that both fields are filled, posts them as a form to the portal's login endpoint on a
 * background PostAsyncTask, and gets the outcome back in onJsonResult, which this activity
 * implements as the result handler. While the request runs, showProgress swaps the form for the
 * status view, and every path that stays on this screen swaps it back. A reply that parses and is
 * accepted by AppFactory.initLogin replaces this screen with MainActivity. The options menu also
 * links to the portal's password page in the browser.
 */
package edu.solronex.usfconnect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.json.http.PostAsyncTask;
import edu.solronex.usfconnect.json.http.PostRequest;
import edu.solronex.usfconnect.xml.AppFactory;

import org.json.JSONObject;

/**
 * Sign-in screen: posts login and senha to the portal and, on a profile answer, opens
 * MainActivity.
 */
public class LoginActivity extends AppCompatActivity implements JsonResultHandler {

    /**
     * Whatever is typed here is sent as the portal's login parameter.
     */
    private EditText emailView;
    private EditText passwordView;
    /**
     * The form and the status view are shown one at a time, switched only through showProgress.
     */
    private View loginFormView;
    private View loginStatusView;
    private TextView loginStatusMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailView = (EditText) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);
        loginFormView = findViewById(R.id.login_form);
        loginStatusView = findViewById(R.id.login_status);
        loginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_forgot_password) {
            // The portal's password page opens in the browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.host_api) + "apps/portal2/senha")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty field gets an error and nothing is sent; otherwise the progress shows and the
     * credentials are posted.
     */
    private void attemptLogin() {
        // Errors from an earlier attempt are cleared first, so only the current attempt's problems
        // show.
        emailView.setError(null);
        passwordView.setError(null);

        String login = emailView.getText().toString();
        String senha = passwordView.getText().toString();

        View focusView = null;
        // The password is checked before the login so that, when both are empty, both fields get
        // an error but the login field's check runs last and takes the focus.
        if (TextUtils.isEmpty(senha)) {
            passwordView.setError(getString(R.string.error_field_required));
            focusView = passwordView;
        }
        if (TextUtils.isEmpty(login)) {
            emailView.setError(getString(R.string.error_field_required));
            focusView = emailView;
        }
        // A non-null focus view means at least one field failed, so nothing is sent.
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        // The message is set before the status view appears, so it never shows stale text.
        loginStatusMessageView.setText(R.string.login_progress_signing_in);
        showProgress(true);

        // The endpoint path is appended directly to the host_api resource, the same base the
        // password-page link uses.
        PostRequest request = new PostRequest(getString(R.string.host_api) + "apps/portal2/json/login/entrar");
        request.addParam("login", login);
        request.addParam("senha", senha);
        // This activity serves as both result handler and context, and the reply comes back
        // through onJsonResult.
        new PostAsyncTask(this, this).execute(request);
    }

    private void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden view takes up no space.
        loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onJsonResult(JsonResult result) {
        // A failed request, or a body that is empty or is not a JSON object or array, lands here.
        // The form comes back with the typed text kept and a connection message is shown.
        if (!result.hasSuccess()) {
            showProgress(false);
            Toast.makeText(this, "Não foi possível acessar este recurso! Verifique sua conexão com a Internet e tente novamente.", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = result.getJsonObject();
        // Only an answer with an id that AppFactory.initLogin accepts signs in; any other answer
        // means wrong credentials.
        if (jsonObject != null && jsonObject.has("id") && AppFactory.initLogin(jsonObject) != null) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the login screen, so Back from MainActivity does not return to it.
            finish();
            return;
        }
        // A reply that parsed but carries no accepted profile is taken as rejected credentials and
        // flagged on the password field.
        showProgress(false);
        passwordView.setError(getString(R.string.error_incorrect_password));
        passwordView.requestFocus();
    }
}
