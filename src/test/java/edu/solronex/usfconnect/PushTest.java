package edu.solronex.usfconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import edu.solronex.usfconnect.firebase.ConnectFirebaseMessagingService;
import edu.solronex.usfconnect.menu.SideMenu;
import edu.solronex.usfconnect.stream.StreamListFragment;
import edu.solronex.usfconnect.xml.AppFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push notifications and the device token. */
public class PushTest extends AppHost {

    /** Receiving a push: a notification with decoded title and text, the unread count and the tap intent. */
    @Test
    public void receivingPushPostsNotification() {
        // The notification is looked up under id 501, the idNotificacao in the payload, so the
        // push id also serves as the notification id.
        Notification n = push("post", "12,1", "101");
        // The payload carries "Nova+mensagem", so this checks that a plus in the title is decoded
        // to a space.
        assertEquals("Nova mensagem", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Aviso da secretaria", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The unread count comes from countNaoLidas in the payload, not from the portal.
        assertEquals(3, n.number);
        // The saved intent is the one the PendingIntent wraps, so this is what a tap on the
        // notification starts.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("12,1", tap.getStringExtra("data"));
        assertEquals("post", tap.getStringExtra("type"));
        // The tap intent carries idNotificacao as a string, so the opened screen can mark that
        // notification read.
        assertEquals("501", tap.getStringExtra("idNotificacao"));
        assertEquals("101", tap.getStringExtra("perfil"));
    }

    /** Opening a push on the signed-in profile shows the post and marks it read, and a later resume does not again; a pull then pages through its type. */
    @Test
    public void openingPushOnSameProfileShowsPostOnce() throws Exception {
        // After main() a session exists on profile 101, the same profile the push below targets.
        main();
        open(push("post", "9,1", "101"));
        // Robolectric records a started activity but does not launch it, so the MainActivity
        // intent that StartActivity started is built here by hand.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        settle();
        MainActivity main = c.get();
        ListView list = main.findViewById(R.id.stream_listview);
        // A push for a single post shows only that post.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("9", ((JSONObject) list.getAdapter().getItem(0)).getString("id"));
        // The badge shows 2 where StreamTest.badge shows 3, because opening the push marked
        // notification 501 read.
        assertEquals("2", ((TextView) main.findViewById(R.id.notif_count)).getText().toString());
        Fragment shown = main.getCurrentFragment();
        // A resume must not handle the push extras again, so the same fragment stays in place.
        c.pause().resume();
        settle();
        assertSame(shown, main.getCurrentFragment());
        ((StreamListFragment) shown).onRefresh();
        settle();
        // Selecting the last row asks for the next page, and settle lets that request finish.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        // After the pull the list holds every post of the type, the same six that StreamTest.types
        // shows, ending with the oldest.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("1", ((JSONObject) list.getAdapter().getItem(5)).getString("id"));
    }

    /** Opening a push for the user's other profile switches to it, then opens the main screen. */
    @Test
    public void openingPushForOtherProfileSwitchesProfile() {
        main();
        // Profile 102 is not the one signed in, so the push must switch profiles first.
        open(push("view", "stream", "102"));
        MainActivity main = next(MainActivity.class);
        assertEquals(102L, (long) AppFactory.currentPerfil.getId());
        ExpandableListView menu = main.findViewById(R.id.navigation_menu);
        // This entry checks that the side menu was rebuilt for the new profile.
        assertEquals("Registro de Ponto", ((SideMenu) menu.getExpandableListAdapter().getGroup(2)).getLabel());
    }

    /** A start with type and data but no profile, while signed in, checks the session and opens the main screen. */
    @Test
    public void startWithoutProfileExtraChecksSession() {
        main();
        // The intent has no "perfil" extra, so there is no profile to compare or switch to.
        Robolectric.buildActivity(StartActivity.class, new Intent(app(), StartActivity.class)
                .putExtra("type", "view").putExtra("data", "stream")).setup();
        settle();
        next(MainActivity.class);
    }

    /** Without Play Services the main screen shows their dialog and goes on without a token. */
    @Test
    public void noPlayServicesShowsDialogWithoutToken() {
        // The test runtime has no Play Services, so their check fails and the main screen shows
        // the error dialog.
        MainActivity main = main();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services"));
        // The dialog must leave the activity running.
        assertFalse(main.isFinishing());
        // Without Play Services no token is fetched, so none is held.
        assertNull(AppFactory.mobileToken);
    }

    /** After a profile change the held token is sent to the portal, which then answers it with the profile. */
    @Test
    public void profileChangeSendsHeldToken() {
        main();
        // No token can be fetched here, so the test sets one by hand.
        AppFactory.mobileToken = "some-token";
        Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("fromChangeProfile", true)).setup();
        settle();
        // Clearing the local profile makes start() fetch it again, so the assert below reads what
        // the portal stored, not a local copy.
        AppFactory.currentPerfil = null;
        start();
        assertEquals("some-token", AppFactory.currentPerfil.getMobileToken());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Notification push(String type, String data, String perfil) {
        // The JSON is built by concatenation, so arguments must hold no quotes or backslashes.
        String json = "{\"data\":\"" + data + "\",\"type\":\"" + type + "\",\"idNotificacao\":\"501\",\"perfil\":\"" + perfil
                + "\",\"titulo\":\"Nova+mensagem\",\"descricao\":\"Aviso+da+secretaria\",\"countNaoLidas\":3}";
        Robolectric.setupService(ConnectFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x").addData("notificacao", json).build());
        // This gives null when nothing was posted under 501, and callers then fail on their first
        // use of the result.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(501);
    }

    /** Taps the notification: StartActivity runs with its intent. */
    private static void open(Notification n) {
        Robolectric.buildActivity(StartActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        settle();
    }
}
