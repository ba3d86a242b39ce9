/*
 * Each test signs in afresh through AppHost.main and then works the main screen only through what
 * a user touches: the drawer's ExpandableListView, the toolbar menu, the WebView's client and
 * download listener, and dialogs. Results are checked through Robolectric shadows. Drawer clicks
 * go by flat position, so an expanded group shifts every position below it. The helpers at the end
 * find the drawer list, the content fragment and its WebView, and read or answer dialogs. Each
 * helper that clicks settles the main looper, so the requests it starts finish before the next
 * assertion.
 */
package edu.solronex.usfconnect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import edu.solronex.usfconnect.html.HTMLFragment;
import edu.solronex.usfconnect.html.HtmlActivity;
import edu.solronex.usfconnect.menu.SideMenu;
import edu.solronex.usfconnect.stream.StreamListFragment;
import edu.solronex.usfconnect.xml.AppFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainScreenTest extends AppHost {

    /**
     * Prefix shared by the expected addresses of pages under the portal's connect path.
     */
    private static final String CONNECT = "https://www.university.example/connect/";

    /** The main screen opens with the profile's menus in the drawer and the stream in the content. */
    @Test
    public void opensWithProfileMenusAndStream() {
        MainActivity m = main();
        // Group 0 is the profile entry, showing the user's name; the rest are the profile's top
        // menus in order. The flat positions clicked in the other tests rest on this order.
        assertEquals(Arrays.asList("Ana Paula Souza", "Mural", "Notas e Faltas", "Biblioteca", "Secretaria", "Sair"), groups(m));
        assertTrue(m.getCurrentFragment() instanceof StreamListFragment);
        ListView stream = m.getCurrentFragment().getView().findViewById(R.id.stream_listview);
        // A null convertView makes the adapter build row 0 anew, and text takes the first text it
        // holds.
        assertEquals("Rematrícula aberta", text(stream.getAdapter().getView(0, null, stream)));
    }

    /** A leaf entry opens its page in HTMLFragment, or in HtmlActivity when a popup, whose refresh reloads and up arrow closes. */
    @Test
    public void leafEntryOpensItsView() {
        MainActivity m = main();
        // Flat 2, Notas e Faltas, is a leaf shown inside the main screen's content.
        click(m, 2);
        assertTrue(m.getCurrentFragment() instanceof HTMLFragment);
        assertEquals(CONNECT + "pagina/notas.html", shadowOf(web(m)).getLastLoadedUrl());
        // Flat 3, Biblioteca, starts HtmlActivity with the entry's name as its title instead of
        // replacing the fragment.
        click(m, 3);
        HtmlActivity h = next(HtmlActivity.class);
        assertEquals("Biblioteca", h.getTitle().toString());
        ShadowWebView w = shadowOf((WebView) h.findViewById(R.id.webview));
        assertEquals("https://www.university.example/biblioteca/index.html", w.getLastLoadedUrl());
        shadowOf(h).clickMenuItem(R.id.item_webview_refresh);
        assertEquals(1, w.getReloadInvocations());
        Toolbar bar = h.findViewById(androidx.appcompat.R.id.action_bar);
        ArrayList<View> up = new ArrayList<>();
        // The up arrow has no id of its own, so it is found by the toolbar's navigation content
        // description.
        bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(h.isFinishing());
    }

    /** A parent entry expands, then collapses, and one of its children opens its full address as it is. */
    @Test
    public void parentEntryExpandsCollapsesAndOpensChild() {
        MainActivity m = main();
        ExpandableListView l = menu(m);
        // Group 4 is Secretaria. Its SideMenu keeps its own expanded flag, so the test checks that
        // it agrees with the list after each click.
        SideMenu secretaria = (SideMenu) l.getExpandableListAdapter().getGroup(4);
        click(m, 4);
        assertTrue(l.isGroupExpanded(4) && secretaria.isExpanded());
        click(m, 4);
        assertFalse(l.isGroupExpanded(4) || secretaria.isExpanded());
        // Expanding again puts Secretaria's children at flat 5 and 6, so flat 6 is its second
        // child. That address is loaded as given, without the connect prefix.
        click(m, 4);
        click(m, 6);
        assertEquals("https://www.university.example/calendario.html", shadowOf(web(m)).getLastLoadedUrl());
    }

    /** An html view of pages.xml lists its submenus; they run their script, say none, or switch view. */
    @Test
    public void htmlViewSubmenus() {
        MainActivity m = main();
        // Opens the view by its name directly instead of through the drawer.
        m.changeMainFragment("ajuda_app");
        settle();
        WebView w = web(m);
        assertEquals(CONNECT + "ajuda.html", shadowOf(w).getLastLoadedUrl());
        Menu menu = ((Toolbar) m.findViewById(R.id.toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Mural", "Voltar ao topo", "Imprimir"), titles);
        // Item ids follow the menu's order from 0. Id 1 runs its script as a javascript: address,
        // id 2 has no action and only toasts, and id 0 switches to the stream.
        menu.performIdentifierAction(1, 0);
        assertEquals("javascript:window.scrollTo(0, 0);", shadowOf(w).getLastLoadedUrl());
        menu.performIdentifierAction(2, 0);
        assertEquals("Ação não implementada", ShadowToast.getTextOfLatestToast());
        menu.performIdentifierAction(0, 0);
        settle();
        assertTrue(m.getCurrentFragment() instanceof StreamListFragment);
    }

    /** Back closes the drawer, pops the stack, goes back in the page shown, and on the last screen asks. */
    @Test
    public void back() {
        MainActivity m = main();
        DrawerLayout d = m.findViewById(R.id.drawer_layout);
        // Opening skips the animation, but closing slides. The looper is therefore run a second
        // ahead and computeScroll lets the drawer finish settling before the check.
        d.openDrawer(GravityCompat.START, false);
        m.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.computeScroll();
        settle();
        assertFalse(d.isDrawerOpen(GravityCompat.START));
        // Builds a stack: Notas e Faltas, then Secretaria expands without a new screen, then its
        // second child's page replaces the content.
        click(m, 2);
        click(m, 4);
        click(m, 6);
        // The first back pops the child's page and returns to Notas e Faltas.
        m.onBackPressed();
        settle();
        WebView w = web(m);
        assertEquals(CONNECT + "pagina/notas.html", shadowOf(w).getLastLoadedUrl());
        // While the WebView reports history, back goes back inside the page and leaves the
        // fragment in place.
        shadowOf(w).setCanGoBack(true);
        m.onBackPressed();
        settle();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertTrue(content(m) instanceof HTMLFragment);
        shadowOf(w).setCanGoBack(false);
        // Without history, back pops to the stream, the first screen.
        m.onBackPressed();
        settle();
        assertTrue(content(m) instanceof StreamListFragment);
        // On the first screen back asks before leaving; answering yes finishes the activity.
        m.onBackPressed();
        assertEquals("Tem certeza que deseja sair do FAE Connect?", yes());
        assertTrue(m.isFinishing());
    }

    /** Page links open mail, stay for the portal, open the browser or the app; downloads carry the session; no mail app is told. */
    @Test
    public void pageLinksAndDownloads() throws Exception {
        MainActivity m = main();
        click(m, 2);
        WebView w = web(m);
        WebViewClient c = shadowOf(w).getWebViewClient();
        // A mailto link is handed to a SENDTO intent, and true tells the WebView not to load it
        // itself.
        assertTrue(c.shouldOverrideUrlLoading(w, "mailto:secretaria@university.example"));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        // A portal host stays in the WebView: false means load it here, and no activity is
        // started.
        assertFalse(c.shouldOverrideUrlLoading(w, "https://portal.example/apps/portal2/"));
        assertNull(started());
        // Any other host is opened by a VIEW of the address itself, outside the app.
        assertTrue(c.shouldOverrideUrlLoading(w, "https://www.wikipedia.org/"));
        assertEquals("https://www.wikipedia.org/", started().getDataString());
        ComponentName app = new ComponentName("org.example.app", "org.example.app.Main");
        ShadowPackageManager pm = shadowOf(m.getPackageManager());
        // Registers a launcher activity for the package so the openApp link can resolve and start
        // it.
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, filter);
        assertTrue(c.shouldOverrideUrlLoading(w, "https://portal.example/openApp?android=org.example.app"));
        assertEquals(app, started().getComponent());
        // A package with no launcher leads to its market page instead.
        c.shouldOverrideUrlLoading(w, "https://portal.example/openApp?android=org.example.none");
        assertEquals("market://details?id=org.example.none", started().getDataString());
        // The download request carries exactly one header, the portal session cookie, so the file
        // is fetched signed in.
        shadowOf(w).getDownloadListener().onDownloadStart(CONNECT + "boleto.pdf", "", "", "application/pdf", 1);
        DownloadManager dm = (DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Pair<String, String>> headers = shadowOf(shadowOf(dm).getRequest(0)).getRequestHeaders();
        assertEquals(1, headers.size());
        assertEquals("Cookie", headers.get(0).first);
        assertTrue(headers.get(0).second.startsWith("PORTALSESSION="));
        assertEquals("O arquivo está sendo transferido. Verifique os seus downloads!", ShadowToast.getTextOfLatestToast());
        // checkActivities makes startActivity fail when no activity resolves the intent, so the
        // client shows its failure toast instead of opening mail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(c.shouldOverrideUrlLoading(w, "mailto:secretaria@university.example"));
        assertEquals("Não foi possível acessar este link! Tente novamente mais tarde!", ShadowToast.getTextOfLatestToast());
    }

    /** Change profile lists the related profiles; the current one says so, another reopens with its menus. */
    @Test
    public void changeProfile() {
        MainActivity m = main();
        ListView profiles = profiles(m);
        // Two profiles are listed; row 1 is the other one, showing 900871 in its matricula field.
        assertEquals(2, profiles.getAdapter().getCount());
        View row = profiles.getAdapter().getView(1, null, profiles);
        assertEquals("900871", ((TextView) row.findViewById(R.id.dlg_switch_txt_matricula)).getText().toString());
        // Row 0 is the current profile, so picking it only toasts and starts nothing.
        profiles.performItemClick(null, 0, 0);
        settle();
        assertEquals("Este perfil já esta selecionado!", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The dialog is opened anew before the second pick.
        profiles = profiles(m);
        profiles.performItemClick(null, 1, 1);
        settle();
        // Picking another profile finishes this screen and starts a new MainActivity with the
        // fromChangeProfile flag, which loads that profile's menus.
        assertTrue(m.isFinishing());
        MainActivity other = next(MainActivity.class);
        assertTrue(other.getIntent().getBooleanExtra("fromChangeProfile", false));
        assertEquals(Arrays.asList("Ana Paula Souza", "Mural", "Registro de Ponto", "Webmail", "Recursos Humanos", "Sair"), groups(other));
    }

    /** Sign-out asks, ends the session on the stand-in, clears the profile and opens LoginActivity. */
    @Test
    public void signOut() {
        MainActivity m = main();
        // Flat 5 is Sair while no group is expanded.
        click(m, 5);
        assertEquals("Tem certeza que deseja desconectar de sua conta?", yes());
        settle();
        // The cleared profile is what sends a later start to LoginActivity, which the last two
        // lines check.
        assertNull(AppFactory.currentPerfil);
        next(LoginActivity.class);
        start();
        next(LoginActivity.class);
    }

    private static ExpandableListView menu(MainActivity m) {
        return m.findViewById(R.id.navigation_menu);
    }

    /** Opens the change-profile dialog from the profile entry's button, and gives its list. */
    private static ListView profiles(MainActivity m) {
        ExpandableListView l = menu(m);
        // getGroupView builds the profile row afresh, and the click goes to the button on that
        // built row.
        l.getExpandableListAdapter().getGroupView(0, false, null, l).findViewById(R.id.btn_change_profile).performClick();
        settle();
        // The change-profile dialog is taken to be the newest dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.profile_list);
    }

    private static List<String> groups(MainActivity m) {
        ExpandableListView l = menu(m);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < l.getExpandableListAdapter().getGroupCount(); i++) {
            labels.add(text(l.getExpandableListAdapter().getGroupView(i, false, null, l)));
        }
        return labels;
    }

    private static void click(MainActivity m, int flatPosition) {
        // A null view with the id equal to the position lets the list work out from the flat
        // position whether to toggle a group or open a child.
        menu(m).performItemClick(null, flatPosition, flatPosition);
        settle();
    }

    private static WebView web(MainActivity m) {
        // The WebView is the first child of the content fragment's root.
        return (WebView) ((ViewGroup) content(m).getView()).getChildAt(0);
    }

    private static Fragment content(MainActivity m) {
        return m.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static Intent started() {
        // Each call takes the next started intent off the queue, so null means nothing was started
        // since the previous call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Answers yes to the confirm dialog shown, and gives its question. */
    private static String yes() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = shadowOf(dialog).getMessage().toString();
        // The positive button closes the dialog and runs its listener; settle lets whatever that
        // starts finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return question;
    }

    /** The first text that the view shows. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Depth first: the first TextView found wins, even an empty one, and null comes back only
        // when the tree holds none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
