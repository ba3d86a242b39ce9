package edu.solronex.usfconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import edu.solronex.usfconnect.xml.AppFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Start and sign-in against the portal stand-in. */
public class SignInTest extends AppHost {

    /** Start without a session: the progress shows, then the login screen opens. */
    @Test
    public void startWithoutSession() {
        // A fresh start has no stored session cookie.
        StartActivity start = start();
        assertEquals(View.VISIBLE, start.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.cmd_tentar_novamente).getVisibility());
        next(LoginActivity.class);
        assertNull(AppFactory.currentPerfil);
    }

    /** Sign in: an empty field is refused, a wrong password is told, the right one opens the main screen. */
    @Test
    public void signInChecksFieldsAndPassword() {
        start();
        LoginActivity login = next(LoginActivity.class);
        // An empty password is refused locally: no progress is shown and nothing is started.
        signIn(login, LOGIN, "");
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.password));
        assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
        // getNextStartedActivity consumes the intent it returns, so null means nothing was started
        // since the last call.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        signIn(login, LOGIN, "errada");
        assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.password));
        assertNull(AppFactory.currentPerfil);
        // LOGIN and SENHA are the credentials that AppHost shares with the other tests.
        signIn(login, LOGIN, SENHA);
        next(MainActivity.class);
        assertEquals(101L, (long) AppFactory.currentPerfil.getId());
        assertEquals("2023104512", AppFactory.currentPerfil.getMatricula());
    }

    /** Start with a session: a new start uses the stored cookie and goes straight to the main screen. */
    @Test
    public void startWithSession() {
        main();
        // Clearing the in-memory profile forces start() to rebuild it through the stored cookie.
        AppFactory.currentPerfil = null;
        start();
        next(MainActivity.class);
        assertEquals(101L, (long) AppFactory.currentPerfil.getId());
    }

    /** Portal unreachable: the retry button and toast show; retrying with the portal up goes on. */
    @Test
    public void startWithPortalUnreachable() {
        // The portal is stopped before the start, so the first session check fails.
        PortalServer.stop();
        StartActivity start = start();
        View retry = start.findViewById(R.id.cmd_tentar_novamente);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.progress_loading).getVisibility());
        assertEquals("Não foi possível acessar este recurso! Verifique sua conexão com a Internet e tente novamente.",
                ShadowToast.getTextOfLatestToast());
        // The retry only succeeds once the portal is running again.
        PortalServer.start();
        retry.performClick();
        settle();
        next(LoginActivity.class);
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into "null" rather than throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }
}
