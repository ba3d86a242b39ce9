/*
 * Drives the app the way a person would, through AppHost's helpers, and writes a text dump of each
 * screen to standard output instead of asserting anything. run goes from the launcher to the login
 * screen, then optionally signs in and reaches the main screen. show dumps the window's view tree,
 * the newest dialog while it is still showing, and the latest toast. print walks the views
 * recursively.
 */
package edu.solronex.usfconnect;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: runs the launcher activity with the portal stand-in up and prints each screen.
 * With -Dlogin=... -Dsenha=... it signs in on the login screen and prints the main screen.
 */
public class AppStart extends AppHost {

    @Test
    public void run() {
        show(start());
        Activity login = next(LoginActivity.class);
        show(login);
        // Without the login property the run ends after printing the login screen; a missing senha
        // signs in with an empty password.
        String user = System.getProperty("login");
        if (user != null) {
            signIn(login, user, System.getProperty("senha", ""));
            // A login screen that is not finishing means the sign-in failed, so the screen is
            // printed again with its error and no main screen is looked for.
            if (!login.isFinishing()) {
                show(login);
                return;
            }
            MainActivity main = next(MainActivity.class);
            // The side menu is drawn in the drawer, which a person opens to see it.
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            settle();
            show(main);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  == dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  == toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Rows are built from the adapter, one new view per entry, so every entry is printed
        // whether or not the list has laid it out.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "- entry " + i);
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof EditText) {
            TextView field = (TextView) view;
            System.out.println(indent + "[" + field.getHint() + ": " + field.getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Groups add no indent of their own, so only list entries and dialogs deepen the
            // output.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
