package edu.solronex.usfconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import edu.solronex.usfconnect.xml.AppFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

/**
 * The host's part, for the tests and the start command: the portal stand-in, the app's AsyncTasks
 * run in line, and each screen opened from the intent that the app started.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppHost {

    static final String LOGIN = "aluno";
    static final String SENHA = "senha123";

    @Before
    public void startPortal() {
        // The server lives across the tests of a run, so reset clears what the previous test left.
        PortalServer.start();
        PortalServer.reset();
        // AsyncTasks run at once on the calling thread, so settle() sees their results without
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static fields outlive any activity. They are cleared so that no profile, session
        // or screen from an earlier test carries over.
        AppFactory.currentPerfil = null;
        AppFactory.viewManager = null;
        AppFactory.mainActivity = null;
        AppFactory.mobileToken = null;
        AppFactory.notification = false;
    }

    /** Runs what the main looper holds, with the requests that it starts. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the app started last, which must be of the given class. */
    static <T extends Activity> T next(Class<T> type) {
        // The intent is removed once read, so each one is consumed once; null, meaning none was
        // started, fails here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the app's intent so the screen sees the extras that were passed.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    static StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle();
        return activity;
    }

    static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        settle();
    }

    /** Starts the app without a session and signs in as the stand-in's user. */
    static MainActivity main() {
        start();
        // start() must launch LoginActivity and signing in must launch MainActivity, else next
        // fails its class check.
        signIn(next(LoginActivity.class), LOGIN, SENHA);
        return next(MainActivity.class);
    }
}
