/*
 * Drives the news, events and event check-in screens under Robolectric, starting each test from
 * the app's left menu. Every test runs in São Paulo time with no Facebook session, user id or
 * token, set in the @Before method and reset in @After along with the saved default zone. The
 * static helpers chain the navigation: menu launches the app and taps an entry, fonte and evento
 * tap a source or an event and build the screen it started, checked by iniciada, and titulos and
 * eventos wait until a list has loaded its rows. BackendServer.query is read to check stored
 * check-ins.
 */
package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.EventsActivity;
import com.belrenia.mundojuridico.activity.FacebookActivity;
import com.belrenia.mundojuridico.activity.MainActivity;
import com.belrenia.mundojuridico.activity.NewsActivity;
import com.belrenia.mundojuridico.activity.NewsListActivity;
import com.belrenia.mundojuridico.activity.PreviewPhotoPontoActivity;
import com.belrenia.mundojuridico.util.Constants;
import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import stubs.BackendServer;
import stubs.StartApp;

/** News (J12), events (J13) and the "Eu vou" check-in (J14), from the left menu on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsEventsTest {

    /**
     * The default time zone from before the test, restored in fim.
     */
    private TimeZone fuso;

    /** The seed's events are in Brasília time, and so is the phone. No one is signed in. */
    @Before
    public void inicio() {
        // The zone and the static sign-in fields are JVM-wide, so they are set here and cleared
        // again in fim for the next test.
        fuso = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        Session.setActiveSession(null);
        Constants.FACEBOOK_USER_ID = null;
        Constants.TOKEN = null;
    }

    @After
    public void fim() {
        TimeZone.setDefault(fuso);
        Session.setActiveSession(null);
        Constants.FACEBOOK_USER_ID = null;
        Constants.TOKEN = null;
    }

    @Test
    public void informativosDeDuasFontesUmArtigoEBuscaNele() throws Exception {
        // menu opens the news screen, which lists the sources; texto reads each source item's
        // first child.
        Activity main = menu(R.id.tv_news);
        assertEquals("STF", texto(main.findViewById(R.id.ll_stf)));
        assertEquals("TST Execução", texto(main.findViewById(R.id.ll_tst_exec)));

        // The third STF item comes from the second page ("next").
        Activity stf = fonte(main, R.id.ll_stf, "stf");
        // titulos counts only rows that have a title view, so the help header is not among the
        // three titles.
        ListView lista = (ListView) stf.findViewById(R.id.list);
        assertEquals(Arrays.asList("STF julga repercussão geral sobre tributação de software",
                "Plenário virtual analisa ações sobre piso da enfermagem",
                "STF divulga pauta de julgamentos do semestre"), titulos(lista, 3));
        assertEquals("6 de novembro de 2026", texto(lista.getChildAt(2).findViewById(R.id.tv_date)));
        // The STJ source lists two items.
        Activity stj = fonte(main, R.id.ll_stj, "stj");
        assertEquals(Arrays.asList("STJ define prazo prescricional em contratos bancários",
                "Corte Especial aprova nova súmula sobre honorários"),
                titulos((ListView) stj.findViewById(R.id.list), 2));

        // Row 2 (after the help header): the article.
        lista.performItemClick(lista.getChildAt(2), 2, 2);
        // The article screen loads its body into the WebView as data with a base URL; the wait
        // ends once any such load is recorded.
        NewsActivity artigo = Robolectric.buildActivity(NewsActivity.class,
                iniciada(stf, NewsActivity.class)).setup().get();
        WebView web = (WebView) artigo.findViewById(R.id.webview);
        StartApp.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
                .contains("<p>Os ministros analisam embargos de declaração nas ações diretas.</p>"));

        // Find: the toolbar item opens the box; the page (a browser engine, which Robolectric's
        // WebView lacks, so its answer is given here) reports the matches to the counter.
        View caixa = artigo.findViewById(R.id.view_search_box);
        assertEquals(View.GONE, caixa.getVisibility());
        // The toolbar search item is passed to the screen directly as a RoboMenuItem.
        artigo.onOptionsItemSelected(new RoboMenuItem(R.id.ac_search));
        assertEquals(View.VISIBLE, caixa.getVisibility());
        ((EditText) artigo.findViewById(R.id.et_search)).setText("ações");
        // bt_next starts the search for the typed text; resultadoDaBusca then plays the engine's
        // reply.
        artigo.findViewById(R.id.bt_next).performClick();
        // The engine numbers the active match from 0.
        resultadoDaBusca(web).onFindResultReceived(0, 2, true);
        // Active match 0 of 2 is shown as "1 de 2".
        assertEquals("1 de 2", texto(artigo.findViewById(R.id.qnt)));
        artigo.findViewById(R.id.iv_clear_search).performClick();
        assertEquals("", texto(artigo.findViewById(R.id.et_search)));
        assertEquals("0 de 0", texto(artigo.findViewById(R.id.qnt)));

        // Breadcrumb: 2 is the list (this screen closes).
        artigo.findViewById(R.id.tv_step_2).performClick();
        assertTrue(artigo.isFinishing());
        artigo.findViewById(R.id.tv_step_1).performClick();
        // Step 1 goes back to the MainActivity below (which shows the sources), not to a new one.
        int voltar = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with both flags gives both back only when both are set.
        assertEquals(voltar, iniciada(artigo, MainActivity.class).getFlags() & voltar);
    }

    /** A search in a source's list keeps every page loaded, not the last one only. */
    @Test
    public void buscaNaListaDeInformativosGuardaTodasAsPaginas() throws Exception {
        // titulos waits for three titles, so both pages are loaded before the search runs.
        Activity stf = fonte(menu(R.id.tv_news), R.id.ll_stf, "stf");
        ListView lista = (ListView) stf.findViewById(R.id.list);
        List<String> todos = new ArrayList<>(titulos(lista, 3));
        stf.onOptionsItemSelected(new RoboMenuItem(R.id.ac_search));
        EditText busca = (EditText) stf.findViewById(R.id.et_search);
        busca.setText("STF");
        // Fires the keyboard's search action on the box; afterwards the list must still show all
        // three titles.
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(todos, titulos(lista, 3));
    }

    @Test
    public void eventosPaginadosEDetalheDosDoisTipos() throws Exception {
        Activity main = menu(R.id.tv_events);
        // eventos waits for four rows: the header and three events.
        ListView lista = eventos(main);
        // The header, then the events by start date; the third comes from the second page.
        assertEquals("Próximos Eventos", texto(lista.getChildAt(0).findViewById(R.id.tv_title)));
        View mutirao = lista.getChildAt(1);
        assertEquals("Mutirão de Conciliação", texto(mutirao.findViewById(R.id.tv_title)));
        assertEquals("20 DE JANEIRO", texto(mutirao.findViewById(R.id.tv_day_month)));
        assertEquals("DE 2027", texto(mutirao.findViewById(R.id.tv_year)));
        // An event without an image hides its thumbnail.
        assertEquals(View.GONE, mutirao.findViewById(R.id.iv_thumb).getVisibility());
        assertEquals("Palestra: Direitos do Consumidor no Comércio Eletrônico",
                texto(lista.getChildAt(3).findViewById(R.id.tv_title)));
        assertEquals(View.VISIBLE, lista.getChildAt(3).findViewById(R.id.iv_thumb).getVisibility());

        // With an end date: the layout with start and end.
        EventsActivity congresso = evento(main, lista, 2);
        // Row 2 is the event with an end date; its day and year fields come from the start date.
        assertEquals("Congresso Brasileiro de Direito Processual", texto(congresso.findViewById(R.id.tv_title)));
        assertEquals("10", texto(congresso.findViewById(R.id.tv_day)));
        assertEquals("2027", texto(congresso.findViewById(R.id.tv_year)));
        assertEquals("10/02/2027 às 09:00", texto(congresso.findViewById(R.id.tv_start_date)));
        assertEquals("12/02/2027 às 18:00", texto(congresso.findViewById(R.id.tv_end_date)));
        assertEquals("Avenida Paulista, 1578,\nBela Vista - São Paulo/SP", texto(congresso.findViewById(R.id.tv_place)));
        // The counter shows one check-in already stored for this event.
        assertEquals("1", texto(congresso.findViewById(R.id.tv_eu_vou_count)));
        assertTrue(shadowOf((WebView) congresso.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<p>Três dias de palestras sobre o processo civil.</p>"));
        // The thumbnail starts the photo preview with the image URL in the imagem extra.
        congresso.findViewById(R.id.iv_thumb).performClick();
        assertEquals("https://www.lawportal.example/media/eventos/congresso.png",
                iniciada(congresso, PreviewPhotoPontoActivity.class).getStringExtra("imagem"));
        // The route row starts a VIEW intent on a maps URL with the event's coordinates as
        // destination.
        congresso.findViewById(R.id.tv_route).performClick();
        Intent rota = shadowOf(congresso).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rota.getAction());
        assertEquals("http://maps.google.com/maps?daddr=-23.5613,-46.6565", rota.getDataString());

        // A single day: the layout with the start time only.
        EventsActivity palestra = evento(main, lista, 3);
        // The single-day layout has no end date view, so findViewById returns null.
        assertEquals(null, palestra.findViewById(R.id.tv_end_date));
        assertEquals("05", texto(palestra.findViewById(R.id.tv_day)));
        assertEquals("19:00", texto(palestra.findViewById(R.id.tv_start_date)));
        assertEquals("Praça da Sé, 385,\nSé - São Paulo/SP", texto(palestra.findViewById(R.id.tv_place)));
    }

    @Test
    public void euVouConfirmaCancelaERestaura() throws Exception {
        Activity main = menu(R.id.tv_events);
        ListView lista = eventos(main);
        EventsActivity palestra = evento(main, lista, 3);
        TextView euVou = (TextView) palestra.findViewById(R.id.tv_eu_vou);
        TextView contador = (TextView) palestra.findViewById(R.id.tv_eu_vou_count);
        assertEquals("0", texto(contador));
        assertFalse(euVou.isSelected());

        // Signed out: Facebook sign-in first, then the backend login and the check-in.
        euVou.performClick();
        // With no session, the tap starts FacebookActivity for a result with request code 1500.
        ShadowActivity.IntentForResult login = shadowOf(palestra).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1500, login.requestCode);
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        StartApp.idleUntil(facebook::isFinishing, 10000);
        // The sign-in result is delivered by hand, since the two activities are built separately.
        shadowOf(palestra).receiveResult(login.intent, shadowOf(facebook).getResultCode(), null);
        // Checked as a substring of the backend's check-ins JSON: event 2 by user 1, in that key
        // order.
        String anaNaPalestra = "\"evento\":2,\"user\":1";
        StartApp.idleUntil(() -> checkins().contains(anaNaPalestra), 10000);
        assertTrue(checkins().contains(anaNaPalestra));
        assertEquals("1", texto(contador));
        assertTrue(euVou.isSelected());

        // Tapped again (once the reply has come): cancelled on the backend too.
        StartApp.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(palestra).getInt("2", -1) >= 0, 5000);
        // The tap follows the wait for the preference keyed by the event id "2" to hold a value,
        // so the check-in reply has been handled.
        euVou.performClick();
        assertEquals("0", texto(contador));
        assertFalse(euVou.isSelected());
        // The counter and selection change at once, while the backend deletion is awaited.
        StartApp.idleUntil(() -> !checkins().contains(anaNaPalestra), 5000);
        assertFalse(checkins().contains(anaNaPalestra));

        // The list opened again reads the user's check-ins: the seed's one on the Mutirão shows.
        main.findViewById(R.id.tv_events).performClick();
        // A second tap on the menu entry builds a new list, which the identity check below proves.
        ListView denovo = eventos(main);
        assertTrue(denovo != lista);
        EventsActivity mutirao = evento(main, denovo, 1);
        TextView euVouMutirao = (TextView) mutirao.findViewById(R.id.tv_eu_vou);
        // The selected state shows only after the user's check-ins are read, hence the wait.
        StartApp.idleUntil(euVouMutirao::isSelected, 3000);
        assertTrue(euVouMutirao.isSelected());
        assertEquals("1", texto(mutirao.findViewById(R.id.tv_eu_vou_count)));
    }

    // ------------------------------------------------------------------------------------------

    static Activity menu(int entrada) throws Exception {
        // Each call launches a new app; both fixed waits use a condition that is never true, so
        // they last 300 and 200 ms.
        Activity main = StartApp.launch();
        // The first frames create the options menu the menu entries use.
        StartApp.idleUntil(() -> false, 300);
        main.findViewById(entrada).performClick();
        StartApp.idleUntil(() -> false, 200);
        return main;
    }

    static Intent iniciada(Activity de, Class<?> tela) {
        // Takes the next started intent and asserts its target class, failing if another screen
        // was started.
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Taps a source, checks that the started list carries the source code in EXTRA_SOURCE, and
     * builds that list screen.
     */
    static Activity fonte(Activity main, int fonte, String codigo) throws Exception {
        main.findViewById(fonte).performClick();
        Intent intent = iniciada(main, NewsListActivity.class);
        assertEquals(codigo, intent.getStringExtra(NewsListActivity.EXTRA_SOURCE));
        return Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
    }

    /** The events list once it shows its header and the three events. */
    static ListView eventos(Activity main) throws Exception {
        // The list is looked up again on each check, since it may not exist yet or may be
        // replaced.
        StartApp.idleUntil(() -> {
            ListView l = (ListView) main.findViewById(R.id.list);
            return l != null && l.getChildCount() == 4;
        }, 20000);
        return (ListView) main.findViewById(R.id.list);
    }

    static EventsActivity evento(Activity main, ListView lista, int linha) throws Exception {
        // Row index, position and id are all the same row number here; the started event screen is
        // built and then given 300 ms.
        lista.performItemClick(lista.getChildAt(linha), linha, linha);
        EventsActivity evento = Robolectric.buildActivity(EventsActivity.class,
                iniciada(main, EventsActivity.class)).setup().get();
        StartApp.idleUntil(() -> false, 300);
        return evento;
    }

    /** The titles of the list's rows, once it shows n of them. */
    static List<String> titulos(ListView lista, int n) throws Exception {
        List<String> t = new ArrayList<>();
        // The titles are collected anew on every check, so t holds the last try; if the wait times
        // out, t may hold a count other than n and the caller's assertion shows it.
        StartApp.idleUntil(() -> {
            t.clear();
            for (int i = 0; i < lista.getChildCount(); i++) {
                View titulo = lista.getChildAt(i).findViewById(R.id.tv_title);
                if (titulo != null) t.add(texto(titulo));
            }
            return t.size() == n;
        }, 20000);
        return t;
    }

    static String texto(View v) {
        // A view that is not a TextView is taken as a group whose first child is the TextView, as
        // with the source items.
        return ((TextView) (v instanceof TextView ? v : ((android.view.ViewGroup) v).getChildAt(0))).getText().toString();
    }

    static String checkins() {
        try {
            // Wraps the checked exception so callers, including wait conditions, need no throws
            // clause.
            return BackendServer.query("checkins");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The find listener the screen gave its WebView. */
    static WebView.FindListener resultadoDaBusca(WebView web) throws Exception {
        // Reads the WebView's private find listener holder, then the user listener stored in it,
        // the one the screen set; NoSuchFieldException is thrown if either field is absent.
        Field f = WebView.class.getDeclaredField("mFindListener");
        f.setAccessible(true);
        Object distribuidor = f.get(web);
        Field u = distribuidor.getClass().getDeclaredField("mUserFindListener");
        u.setAccessible(true);
        return (WebView.FindListener) u.get(distribuidor);
    }
}
