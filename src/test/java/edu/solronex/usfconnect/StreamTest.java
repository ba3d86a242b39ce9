/*
 * Robolectric tests of the stream screen that MainActivity shows, run against PortalServer. Each
 * test opens the screen, drives it through row views, the type spinner in the toolbar, menu items
 * and dialogs, then reads back rendered text, toasts, started intents and badge colours. Dialogs
 * are reached by their fragment tag or as the latest dialog Robolectric recorded. Every click,
 * selection or refresh is followed by settle() before any assertion, so the portal answers and the
 * views update in time. The expected titles and their order follow the portal's data, which it
 * sorts newest first.
 */
package edu.solronex.usfconnect;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import edu.solronex.usfconnect.html.HtmlActivity;
import edu.solronex.usfconnect.stream.StreamListFragment;
import edu.solronex.usfconnect.util.ColumnListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * The assertions compare exact Portuguese strings from the app and from the portal data, so a
 * change to either wording or data breaks the matching test.
 */
public class StreamTest extends AppHost {

    /**
     * Toast shown when a link can't be opened: in actions() it appears when no activity handles
     * the intent, and when the preview WebView is given a mailto URL.
     */
    private static final String LINK = "Não foi possível acessar este link! Tente novamente mais tarde!";
    /**
     * This differs from the message in SignInTest in case and final punctuation, so the two can't
     * share one constant.
     */
    private static final String FALHA = "Não foi possível acessar este Recurso! Verifique sua conexão com a Internet e tente novamente!";

    /** The first page shows the newest posts; an empty type shows the placeholder. */
    @Test
    public void firstPageAndEmptyStream() {
        MainActivity a = main();
        View row = row(a, 0);
        assertEquals("Rematrícula aberta", text(row, R.id.post_title));
        assertEquals("A rematrícula do próximo semestre está aberta até 20/03.", text(row, R.id.post_description));
        assertEquals("Secretaria Acadêmica - 10/03/2025 09:00", text(row, R.id.post_subtitle));
        // The comment button shows the post's comment count, which the portal gives as
        // qtdeComentarios, the size of the post's comentarios array.
        assertEquals("2", text(row, R.id.cmd_comment));
        // subList(0, 5) checks only the newest five, because the first page may hold more rows
        // than these.
        assertEquals(asList("Rematrícula aberta", "Semana Acadêmica", "Ana Paula Souza", "Horário da biblioteca",
                "Palestra: carreira em TI"), titles(a).subList(0, 5));
        // Index 4 is "Vagas" in the list that types() checks; that type has no posts, so the
        // adapter holds one placeholder row.
        pick(a, 4);
        assertEquals(1, list(a).getAdapter().getCount());
        // The placeholder row is a ViewGroup whose first child is the text view with the message.
        assertEquals("Não há posts para exibir.", ((TextView) ((ViewGroup) row(a, 0)).getChildAt(0)).getText().toString());
    }

    /** The type list holds "Todos os Feeds" and the portal's types; picking one reloads with only its posts, all pages. */
    @Test
    public void types() {
        MainActivity a = main();
        // The spinner is found by walking the toolbar's view tree for the first Spinner, not by an
        // id.
        Spinner types = find(a.findViewById(R.id.toolbar), Spinner.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // getView with a null convert view renders each entry's closed label, so the labels
            // are read without assuming the adapter's item type.
            names.add(((TextView) types.getAdapter().getView(i, null, types)).getText().toString());
        }
        assertEquals(asList("Todos os Feeds", "Avisos", "Eventos", "Mural", "Vagas"), names);
        // Index 1 is "Avisos". titles() reads the whole adapter, so the six titles are every
        // Avisos post, newest first.
        pick(a, 1);
        assertEquals(asList("Rematrícula aberta", "Horário da biblioteca", "Provas substitutivas", "Manutenção do portal",
                "Boas-vindas", "Início das aulas"), titles(a));
    }

    /** Scrolling to the end appends the next pages in order. */
    @Test
    public void paging() {
        MainActivity a = main();
        ListView l = list(a);
        // Selecting the last row brings the end into view, which loads the next page; settle()
        // lets it arrive before the titles are read.
        l.setSelection(l.getAdapter().getCount() - 1);
        settle();
        // Twelve posts in descending id order, the order the portal keeps them in, with the later
        // pages appended after the first.
        assertEquals(asList("Rematrícula aberta", "Semana Acadêmica", "Ana Paula Souza", "Horário da biblioteca",
                "Palestra: carreira em TI", "Provas substitutivas", "Carla Dias", "Manutenção do portal", "Diego Alves",
                "Boas-vindas", "Trote solidário", "Início das aulas"), titles(a));
    }

    /** On a tablet the posts lie in two columns; scrolling lays out later ones, a new type starts at the top, an option reloads. */
    @Test
    @Config(qualifiers = "large")
    public void tabletColumnsAndOptions() {
        MainActivity a = main();
        // On a large screen the posts sit in this ColumnListView, not in stream_listview, so
        // list() and row() are not used in this test.
        ColumnListView l = a.findViewById(R.id.multiColumnListStream);
        assertEquals(asList("Rematrícula aberta", "Semana Acadêmica"),
                asList(text(l.getChildAt(0), R.id.post_title), text(l.getChildAt(1), R.id.post_title)));
        // Equal tops and different lefts show that the first two posts lie side by side in two
        // columns.
        assertEquals(l.getChildAt(0).getTop(), l.getChildAt(1).getTop());
        assertNotEquals(l.getChildAt(0).getLeft(), l.getChildAt(1).getLeft());
        int shown = l.getChildCount();
        l.setSelection(shown - 1);
        settle();
        // After scrolling, more children are laid out and the first has moved above the top edge,
        // giving a negative top.
        assertTrue(l.getChildCount() > shown && l.getChildAt(0).getTop() < 0);
        pick(a, 1);
        // A new type starts the list again: the first child sits right at the top padding.
        assertEquals(l.getPaddingTop(), l.getChildAt(0).getTop());
        assertEquals("Horário da biblioteca", text(l.getChildAt(1), R.id.post_title));
        // In the Avisos list the second post is "Horário da biblioteca"; its first option hides
        // it, and after the reload the next Avisos post, "Provas substitutivas", takes its place.
        assertEquals("Post ocultado.", run(options(l.getChildAt(1)), 0));
        assertEquals("Provas substitutivas", text(l.getChildAt(1), R.id.post_title));
    }

    /** A failed load shows the toast; pull to refresh then loads page 1. */
    @Test
    public void refreshAfterFailedLoad() {
        start();
        signIn(next(LoginActivity.class), LOGIN, SENHA);
        // The portal is stopped after sign-in but before the main screen opens, so the first
        // stream load fails.
        PortalServer.stop();
        MainActivity a = next(MainActivity.class);
        assertEquals(FALHA, ShadowToast.getTextOfLatestToast());
        // After the failed first load the list still has no adapter.
        assertNull(list(a).getAdapter());
        PortalServer.start();
        // onRefresh() is called directly, as a pull to refresh would call it.
        stream(a).onRefresh();
        settle();
        assertEquals(asList("Rematrícula aberta", "Semana Acadêmica"), titles(a).subList(0, 2));
    }

    /** The badge shows the unread count, in the colours for some and for none. */
    @Test
    public void badge() {
        MainActivity a = main();
        // "3" is the unread count that the portal sends as notificationCount with each stream
        // page.
        assertBadge(a, "3", R.color.notificationCountBackgroundColor, R.color.notificationCountTextColor);
        // Marking all three read, then refreshing, fetches a count of zero, which switches the
        // badge to the "Empty" colours.
        read("501", "502", "503");
        stream(a).onRefresh();
        settle();
        assertBadge(a, "0", R.color.notificationCountBackgroundColorEmpty, R.color.notificationCountTextColorEmpty);
    }

    /** The badge opens the notifications dialog; closing it reloads the stream. */
    @Test
    public void notificationsDialog() {
        MainActivity a = main();
        // Tapping the badge opens NotificacaoDialogFragment. A notification read while it is open
        // shows in the badge only after the dismissal reloads the stream.
        a.findViewById(R.id.notif_count).performClick();
        settle();
        DialogFragment d = dialog(a, "NotificacaoDialogFragment");
        assertTrue(d.getDialog().isShowing());
        read("501");
        d.dismiss();
        settle();
        // The badge is read through the window's decor view; the count falls from 3 to 2.
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.notif_count));
    }

    /** link: browser if external, else HtmlActivity titled with the label; links: list then browser; openAsHTML: preview; no app is told. */
    @Test
    public void actions() {
        MainActivity a = main();
        // Row 0's first action is an external link, so the app starts an ACTION_VIEW intent
        // instead of HtmlActivity.
        action(a, 0);
        assertBrowser("https://www.university.example/rematricula/");
        action(a, 4);
        assertEquals("Inscrever-se", next(HtmlActivity.class).getTitle().toString());
        action(a, 1);
        AlertDialog links = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(asList("Dia 24", "Dia 25", "Dia 26"), strings(shadowOf(links).getItems()));
        // Item 1 is "Dia 25", so its page is the one opened in the browser.
        shadowOf(links).clickOnItem(1);
        assertBrowser("https://www.university.example/eventos/semana/25.html");
        action(a, 3);
        WebView web = dialog(a, "PostWebViewDialogFragment").getDialog().findViewById(R.id.post_webview);
        // The openAsHTML action loads the post's HTML into the preview dialog's WebView with
        // loadDataWithBaseURL.
        assertEquals("<h2>Biblioteca central</h2><p>Segunda a sexta: 7h às 22h</p><p>Sábado: 8h às 12h</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        // From here on, Robolectric makes startActivity fail when no activity resolves the intent,
        // as on a device with no browser; the app answers with the LINK toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        action(a, 0);
        assertEquals(LINK, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts proves the next LINK toast comes from the WebView client, not the
        // earlier click.
        ShadowToast.reset();
        // Returning true means the client handles the mailto URL itself instead of letting the
        // WebView load it, and with no app to open it, it shows LINK.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:biblioteca@university.example"));
        assertEquals(LINK, ShadowToast.getTextOfLatestToast());
    }

    /** The options dialog lists the post's options; a confirmed one runs on the portal and the post goes; a failed one stops the indicator. */
    @Test
    public void options() {
        MainActivity a = main();
        // Row 2 is "Ana Paula Souza", whose options are "remover" and "ocultar"; item 0 removes
        // it.
        AlertDialog options = options(row(a, 2));
        assertEquals(asList("remover", "ocultar"), strings(shadowOf(options).getItems()));
        assertEquals("Post removido.", run(options, 0));
        // The reload closes the gap: the post after the removed one is now third.
        assertEquals(asList("Rematrícula aberta", "Semana Acadêmica", "Horário da biblioteca"), titles(a).subList(0, 3));
        assertFalse(titles(a).contains("Ana Paula Souza"));
        PortalServer.stop();
        // With the portal down, the confirmed option fails, and its message dialog carries the
        // failure text.
        assertEquals("Não foi possível executar esta operação! Tente novamente mais tarde!", run(options(row(a, 0)), 0));
        // The refresh indicator started for the operation must be turned off again after the
        // failure.
        assertFalse(stream(a).getSwipeLayout().isRefreshing());
    }

    /** An empty comment is refused; a sent one raises the post's count on reload. */
    @Test
    public void comments() {
        MainActivity a = main();
        // Tapping the comment count opens ComentariosDialogFragment for that post.
        row(a, 0).findViewById(R.id.cmd_comment).performClick();
        settle();
        View d = dialog(a, "ComentariosDialogFragment").getDialog().getWindow().getDecorView();
        EditText field = d.findViewById(R.id.txt_novo_comentario);
        d.findViewById(R.id.cmd_novo_comentario).performClick();
        settle();
        assertEquals("Digite seu comentário!", ShadowToast.getTextOfLatestToast());
        field.setText("Até as 18h.");
        d.findViewById(R.id.cmd_novo_comentario).performClick();
        settle();
        assertEquals("Comentário enviado.", ShadowToast.getTextOfLatestToast());
        // A sent comment clears the input field, ready for another.
        assertEquals("", field.getText().toString());
        stream(a).onRefresh();
        settle();
        // The count rises from 2 to 3 only after a reload, because the row shows the
        // qtdeComentarios from the last stream page.
        assertEquals("3", text(row(a, 0), R.id.cmd_comment));
    }

    /** New post: groups from the portal; no group, empty or long text refused; a valid one goes first. */
    @Test
    public void newPost() {
        MainActivity a = main();
        AlertDialog d = novoPost(a);
        // The group spinner opens a list dialog of the profile's groups; it is dismissed without
        // picking one.
        d.findViewById(R.id.spinner_grupos).performClick();
        settle();
        AlertDialog grupos = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(asList("ADS 3º período - Turma A", "Engenharia de Software", "Atlética"),
                strings(shadowOf(grupos).getItems()));
        grupos.dismiss();
        settle();
        // With no group chosen, the text "Oi" is refused with the group message.
        send(d, "Oi", "Escolha quais os grupos que poderão visualizar este Post");
        // The first dialog is cancelled, and the rest of the checks use a newly opened one.
        d.cancel();
        settle();
        d = novoPost(a);
        send(d, " ", "Digite sua mensagem!");
        // Builds a string of 141 'a' characters, one over the 140-character limit the message
        // names.
        send(d, new String(new char[141]).replace('\0', 'a'), "Sua mensagem deve ter no máximo 140 caracteres!");
        send(d, "Grupo de estudos amanhã", "Post publicado.");
        // The dialog closes only after a successful publish; the refused sends left it open.
        assertFalse(d.isShowing());
        View row = row(a, 0);
        // The portal inserts a new post at the head of its list with the profile's name as title,
        // so it is row 0.
        assertEquals("Grupo de estudos amanhã", text(row, R.id.post_description));
        // subtitulo2 is "Para: " followed by the chosen groups' names joined with "; ".
        assertEquals("Para: ADS 3º período - Turma A; Engenharia de Software; Atlética", text(row, R.id.post_subtitulo2));
    }

    private static StreamListFragment stream(MainActivity a) {
        // Valid only while the stream fragment is the current one; any other fragment throws
        // ClassCastException.
        return (StreamListFragment) a.getCurrentFragment();
    }

    private static ListView list(MainActivity a) {
        return a.findViewById(R.id.stream_listview);
    }

    private static View row(MainActivity a, int i) {
        // Each call builds a new row view with getView and a null convert view. It reflects the
        // adapter's current data, not a view on screen, and the tests click its buttons directly.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> titles(MainActivity a) {
        // Covers every row the adapter holds, including rows appended by later pages.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            titles.add(text(row(a, i), R.id.post_title));
        }
        return titles;
    }

    private static List<String> strings(CharSequence[] items) {
        List<String> list = new ArrayList<>();
        for (CharSequence item : items) {
            list.add(item.toString());
        }
        return list;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a type in the action bar's list, as a user does. */
    private static void pick(MainActivity a, int index) {
        find(a.findViewById(R.id.toolbar), Spinner.class).setSelection(index);
        settle();
    }

    private static DialogFragment dialog(MainActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void action(MainActivity a, int row) {
        ((ViewGroup) row(a, row).findViewById(R.id.post_layout_actions)).getChildAt(0).performClick();
        settle();
    }

    private static void assertBrowser(String url) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // started activities in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertBadge(MainActivity a, String count, int background, int color) {
        Button badge = a.findViewById(R.id.notif_count);
        assertEquals(count, badge.getText().toString());
        // The badge background must be a GradientDrawable; its colour state list's default colour
        // is compared with the resource colour.
        assertEquals(ContextCompat.getColor(a, background), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(a, color), badge.getCurrentTextColor());
    }

    /** Marks notifications read as the app does when a push opens it. */
    private static void read(String... ids) {
        for (String id : ids) {
            // Each id starts a new MainActivity with placeholder type and data and that
            // idNotificacao, so the app marks it read on the portal.
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "-").putExtra("data", "-")
                    .putExtra("idNotificacao", id)).setup();
            settle();
        }
    }

    private static AlertDialog options(View row) {
        row.findViewById(R.id.cmd_post_options).performClick();
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an option and answers "Sim"; gives the message shown after. */
    private static String run(AlertDialog options, int item) {
        // Picks the option, confirms with the latest dialog's positive button, then returns the
        // message of the result dialog shown after it.
        shadowOf(options).clickOnItem(item);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static AlertDialog novoPost(MainActivity a) {
        // Opens the new-post dialog through the menu item, then takes the AlertDialog held by
        // NovoPostDialogFragment.
        shadowOf(a).clickMenuItem(R.id.action_novo_post);
        settle();
        return (AlertDialog) dialog(a, "NovoPostDialogFragment").getDialog();
    }

    private static void send(AlertDialog d, String texto, String toast) {
        ((EditText) d.findViewById(R.id.txt_comentario)).setText(texto);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
