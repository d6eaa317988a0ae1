/*
 * Robolectric tests of the left-menu reference screens against the stub backend's seed data. A
 * test opens a screen through menu, then waits with shown until the fragment in content_frame has
 * filled a view. It follows taps into the next activity with next and reads the screen as text
 * through rows and texts. Paged lists are driven by scrolledThrough, which keeps showing the last
 * row until the expected count arrives. Search is checked through the counter text and through
 * orange, which gives where the highlighted current match starts. Each test that changes the
 * backend's answers restores them in a finally block.
 */
package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.DicasActivity;
import com.belrenia.mundojuridico.activity.DicasFinalActivity;
import com.belrenia.mundojuridico.activity.LinkActivity;
import com.belrenia.mundojuridico.activity.MainActivity;
import com.belrenia.mundojuridico.activity.Ojs3Activity;
import com.belrenia.mundojuridico.activity.Sumula2Activity;
import com.belrenia.mundojuridico.activity.Sumula3Activity;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.AboutFragment;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

import stubs.BackendServer;
import stubs.StartApp;

/**
 * The reference screens of the left menu on the seed data: exam tips (J15), súmulas (J16), OJs
 * (J17), useful links (J18), about (J21), and the menu screen coming back after MainActivity is
 * re-created.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceTest {

    /**
     * The app keeps its progress dialog in a static, which outlives the test (Robolectric keeps app
     * classes between tests); left showing, the next test's app would dismiss a window of this one.
     */
    @After
    public void closeProgress() {
        AlertUtil.hideProgressDialog();
    }

    /** Launches the app and taps a left-menu entry. */
    static Activity menu(int entry) throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        // The launched activity is returned unchanged, and the tapped entry's screen arrives later
        // as a fragment in content_frame, so callers wait for it with shown.
        Activity main = StartApp.launch();
        // The action bar's menu, which the entries change, is made on the first frames.
        StartApp.idleUntil(() -> false, 300);
        main.findViewById(entry).performClick();
        return main;
    }

    /** A view of the screen shown in the activity's content_frame, once it shows that many rows. */
    @SuppressWarnings("unchecked")
    static <T extends ViewGroup> T shown(Activity activity, int id, int rows) throws InterruptedException {
        // The one-element array lets the polling lambda hand out the view it found, since a lambda
        // can only capture effectively final locals.
        View[] v = new View[1];
        StartApp.idleUntil(() -> {
            // The fragment and its view are looked up again on every poll, because the fragment's
            // transaction or its view may not exist yet.
            Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            v[0] = f == null || f.getView() == null ? null : f.getView().findViewById(id);
            // For a list or grid, getChildCount is the number of rows laid out, not the adapter's
            // count, so the wanted rows must fit on screen to be counted.
            return v[0] != null && ((ViewGroup) v[0]).getChildCount() >= rows;
        }, 10000);
        // The unchecked cast trusts the caller's target type; a wrong one fails with
        // ClassCastException where the caller assigns the result.
        return (T) v[0];
    }

    /** Creates the activity the given one started last, checking its class. */
    static Activity next(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the returned
        // screen has its views attached and its first loads started.
        Activity started = Robolectric.buildActivity(expected, intent).setup().get();
        StartApp.idleUntil(() -> false, 200);
        return started;
    }

    /**
     * Scrolls the list to its end, as the user would, until it holds that many items (header rows
     * included: further pages come as the last row shows), then back to its top.
     */
    static void scrolledThrough(AbsListView list, int items) throws InterruptedException {
        // Each poll selects the last position again, because getCount grows as pages arrive and
        // the new last row has to show before the next page is asked for. For example, OJ themes
        // start as the header and two themes (3), and showing the third row brings the count to 4.
        StartApp.idleUntil(() -> {
            list.setSelection(list.getCount() - 1);
            // The count must equal the expected value exactly; a list that goes past it never
            // satisfies the wait, and the final assertEquals then fails.
            return list.getCount() == items;
        }, 10000);
        // The list returns to the top, so callers that read rows get the first rows laid out.
        list.setSelection(0);
        StartApp.idleUntil(() -> false, 300);
        assertEquals(items, list.getCount());
    }

    /** The texts of the rows on screen, top to bottom, each row's texts joined by " | ". */
    private static List<String> rows(ViewGroup list) {
        // Only laid-out children are read, so the result mirrors what is on screen, not the whole
        // adapter.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    static String texts(View view) {
        // A TextView, buttons included, gives its trimmed text, which is how a dialog's OK label
        // ends up in the joined string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        List<String> out = new ArrayList<String>();
        // Because of the instanceof test in the loop condition, a view that is neither a TextView
        // nor a ViewGroup, such as an ImageView, gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            // Empty pieces are dropped, so image-only branches and blank texts add no stray
            // separator; a card holding a date and a title gives "date | title".
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        return String.join(" | ", out);
    }

    static String title(Activity activity) {
        // Reads the support action bar's title, which the menu entries set to Dicas, OJs, Links
        // Úteis or Sobre.
        return ((ActionBarActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** Where the current (orange) match starts in the text of the row on screen that has it. */
    private static int orange(ViewGroup list) {
        // The colour is resolved from resources, so the comparison uses the same int as the span's
        // background.
        int laranja = list.getResources().getColor(R.color.laranjah);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            // Rows with no tv_title, such as headers, and titles with no spans are skipped,
            // because only a Spanned title can carry the highlight.
            if (row != null && row.getText() instanceof Spanned) {
                Spanned text = (Spanned) row.getText();
                for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
                    // Only a span in exactly the laranjah colour counts; any other background span
                    // is passed over.
                    if (span.getBackgroundColor() == laranja) {
                        // The first orange span found wins, top row first, and its start is an
                        // index into that row's title text.
                        return text.getSpanStart(span);
                    }
                }
            }
        }
        // -1 when no row on screen holds the current match, for example when it is scrolled off.
        return -1;
    }

    @Test
    public void tipsCategoriesPagedGridAndATip() throws Exception {
        Activity main = menu(R.id.tv_dicas);
        RecyclerView categorias = shown(main, R.id.rv_categoria, 3);
        assertEquals("Dicas", title(main));
        assertEquals(Arrays.asList("Direito Constitucional", "Redação", "Raciocínio Lógico"), rows(categorias));

        // Tapping the first category's text opens its tips in DicasActivity.
        categorias.getChildAt(0).findViewById(R.id.txt_categoria).performClick();
        Activity dicas = next(main, DicasActivity.class);
        RecyclerView grid = (RecyclerView) dicas.findViewById(R.id.rv_dicas);
        // Ten tips make the first page; the short wait after it lets the cards lay out before rows
        // reads them.
        StartApp.idleUntil(() -> grid.getAdapter().getItemCount() == 10, 10000);
        StartApp.idleUntil(() -> false, 300);
        assertEquals(Arrays.asList("30/11/2026 | Leia a Constituição inteira", "28/11/2026 | Direitos fundamentais caem sempre"),
                rows(grid).subList(0, 2));
        // The 11th tip is asked for when the last card comes into view, and no page after it.
        grid.scrollToPosition(9);
        StartApp.idleUntil(() -> grid.getAdapter().getItemCount() == 11, 10000);
        grid.scrollToPosition(10);
        StartApp.idleUntil(() -> false, 500);
        assertEquals(11, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null unless the card is laid out, so the scroll
        // to position 10 is also what makes this read possible.
        assertEquals("10/11/2026 | Faça questões comentadas", texts(grid.findViewHolderForAdapterPosition(10).itemView));

        grid.scrollToPosition(0);
        StartApp.idleUntil(() -> false, 300);
        // Back at the top, tapping the first card's description opens the full tip.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.desc_dicas).performClick();
        Activity dica = next(dicas, DicasFinalActivity.class);
        ImageView imagem = (ImageView) dica.findViewById(R.id.img_dicas_final);
        // The tip's picture (a PNG from the backend) replaces the placeholder shape.
        StartApp.idleUntil(() -> imagem.getDrawable() instanceof BitmapDrawable, 10000);
        assertTrue(imagem.getDrawable() instanceof BitmapDrawable);
        assertEquals("Leia a Constituição inteira", texts(dica.findViewById(R.id.tv_sumula_header)));
        assertEquals("30/11/2026", texts(dica.findViewById(R.id.data_dicas_final)));
        TextView conteudo = (TextView) dica.findViewById(R.id.conteudo_dicas_final);
        assertEquals("Reserve meia hora por dia para a leitura do texto seco.", conteudo.getText().toString().trim());
        // The font is read through Robolectric's ShadowTypeface, whose family name is the asset
        // path the typeface was made from.
        assertEquals("font/OpenSans-Bold.ttf",
                ((ShadowTypeface) Shadow.extract(conteudo.getTypeface())).getFontDescription().getFamilyName());
    }

    @Test
    public void aTipWithNoDateShowsWithoutIt() throws Exception {
        Activity main = menu(R.id.tv_dicas);
        // shown waits for the three categories before the tips answer is replaced, so the
        // categories still come from the seed data.
        RecyclerView categorias = shown(main, R.id.rv_categoria, 3);
        // The category's page holds one tip whose publication date is missing.
        BackendServer.fail("GET /api/v2/dicas/\\?.*", 200, "{\"count\":1,\"next\":null,\"previous\":null,\"results\":[{\"id\":20,"
                + "\"categoria\":1,\"status_publicado\":true,\"data_de_publicacao\":null,\"imagem_url_url\":"
                + "\"/media/dicas/1.png\",\"titulo\":\"Sem data\",\"conteudo\":\"<p>Texto.</p>\"}]}");
        // The override matches only the tips query with "?" in its path, so the category request
        // already made is not affected.
        try {
            categorias.getChildAt(0).findViewById(R.id.txt_categoria).performClick();
            RecyclerView grid = (RecyclerView) next(main, DicasActivity.class).findViewById(R.id.rv_dicas);
            // The single card with a null data_de_publicacao still renders, and rows gives only
            // its title because texts drops empty text.
            StartApp.idleUntil(() -> grid.getChildCount() == 1, 10000);
            assertEquals(Arrays.asList("Sem data"), rows(grid));
        } finally {
            BackendServer.answerAll();
        }
    }

    @Test
    public void tipsOfACategoryWithNoneSaySoAndGoBack() throws Exception {
        Activity main = menu(R.id.tv_dicas);
        // The third category is the one with no tips in the seed data.
        shown(main, R.id.rv_categoria, 3).getChildAt(2).findViewById(R.id.txt_categoria).performClick();
        Activity dicas = next(main, DicasActivity.class);
        // The empty answer is shown as an AlertDialog rather than as an empty grid.
        StartApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // texts walks the dialog's whole decor view, so the title, the message and the button
        // label all appear, joined.
        assertEquals("Nenhuma dica encontrada | Nenhuma dica cadastrada até o momento | OK",
                texts(dialog.getWindow().getDecorView()));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes DicasActivity, which leads back to the categories.
        StartApp.idleUntil(dicas::isFinishing, 2000);
        assertTrue(dicas.isFinishing());
    }

    @Test
    public void tipsPageWithoutResultsShowsTheErrorView() throws Exception {
        Activity main = menu(R.id.tv_dicas);
        shown(main, R.id.rv_categoria, 3).getChildAt(0).findViewById(R.id.txt_categoria).performClick();
        // The override is set after the tap but before next builds DicasActivity, so the
        // activity's first request already gets a count with no results list.
        BackendServer.fail("GET /api/v2/dicas/\\?.*", 200, "{\"count\": 11}");
        try {
            View erro = next(main, DicasActivity.class).findViewById(R.id.no_connection);
            StartApp.idleUntil(() -> erro.getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.VISIBLE, erro.getVisibility());
        } finally {
            BackendServer.answerAll();
        }
    }

    @Test
    public void tipsCategoriesAnswerWithoutResultsShowsTheErrorView() throws Exception {
        // Set before launch, so the categories request made when the Dicas fragment starts gets an
        // empty object.
        BackendServer.fail("GET /api/v2/dicas/categoria/.*", 200, "{}");
        try {
            Activity main = menu(R.id.tv_dicas);
            // no_connection is looked up in the main activity, which holds the fragment's view.
            View erro = main.findViewById(R.id.no_connection);
            StartApp.idleUntil(() -> erro.getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.VISIBLE, erro.getVisibility());
        } finally {
            BackendServer.answerAll();
        }
    }

    @Test
    public void sumulasOriginsThemesAndSearchJumpsToTheMatchRow() throws Exception {
        Activity main = menu(R.id.tv_sumula);
        ViewGroup origens = shown(main, R.id.grid_view, 3);
        assertEquals(Arrays.asList("STF - Supremo Tribunal Federal", "STJ - Superior Tribunal de Justiça",
                "TST - Tribunal Superior do Trabalho"), rows(origens));

        ((AbsListView) origens).performItemClick(origens.getChildAt(0), 0, 0);
        Activity temas = next(main, Sumula2Activity.class);
        AbsListView lista = (AbsListView) temas.findViewById(R.id.list_view);
        // Header and three themes: the third comes on the second page.
        scrolledThrough(lista, 4);
        // Index 0 is the header row, so the themes sit at positions 1 to 3.
        assertEquals(Arrays.asList("Direito Administrativo", "Direito Penal", "Direito Tributário"),
                rows(lista).subList(1, 4));

        // Position 1 is the first theme; the header is at 0.
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        Activity sumulas = next(temas, Sumula3Activity.class);
        AbsListView itens = (AbsListView) sumulas.findViewById(R.id.list_view);
        // Eight items: the header, then the titles, each followed by its súmulas, across the
        // pages.
        scrolledThrough(itens, 8);
        assertEquals(Arrays.asList("Atos administrativos",
                "Súmula 473 | A administração pode anular seus próprios atos, quando eivados de vícios que os tornam"
                        + " ilegais, ou revogá-los, por motivo de conveniência ou oportunidade.",
                "Súmula 346 | A administração pública pode declarar a nulidade dos seus próprios atos."),
                rows(itens).subList(1, 4));

        // Opening the search action shows et_search. The term lacks its last letter, so it matches
        // inside words such as pública and público.
        shadowOf(sumulas).clickMenuItem(R.id.ac_search);
        ((EditText) sumulas.findViewById(R.id.et_search)).setText("públic");
        StartApp.idleUntil(() -> false, 300);
        TextView qnt = (TextView) sumulas.findViewById(R.id.qnt);
        // The counter reads as current "de" total: five matches, the first selected.
        assertEquals("1 de 5", qnt.getText().toString());
        // The first match is in Súmula 346, where "pública" starts right after "A administração ",
        // at index 16.
        assertEquals("A administração ".length(), orange(itens));

        sumulas.findViewById(R.id.bt_next).performClick();
        // Next selects the second match and scrolls its row into view, which the test gives a
        // second to finish.
        StartApp.idleUntil(() -> false, 1000);
        assertEquals("2 de 5", qnt.getText().toString());
        // The first row on screen is now the title holding the second match, so the list moved to
        // it.
        assertEquals("Concurso público", texts(itens.getChildAt(0)));
        // "Concurso " has 9 characters, so the highlight starts at 9.
        assertEquals("Concurso ".length(), orange(itens));
    }

    @Test
    public void sumulaOriginsShowOnceAfterAPauseWhileLoading() throws Exception {
        FragmentActivity main = (FragmentActivity) menu(R.id.tv_sumula);
        // executePendingTransactions adds the súmula fragment at once, so the pause and resume
        // below fall while its first load is still pending.
        main.getSupportFragmentManager().executePendingTransactions();
        // The user leaves the app and comes back before the origins arrive.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnResume(main);
        AbsListView origens = shown(main, R.id.grid_view, 3);
        // The extra second would give any second load time to add rows, yet the count must stay
        // three.
        StartApp.idleUntil(() -> false, 1000);
        assertEquals(3, origens.getCount());
    }

    @Test
    public void sumulaTitleStaysAtTheListTopWhileItsRowScrollsOut() throws Exception {
        Activity main = menu(R.id.tv_sumula);
        ViewGroup origens = shown(main, R.id.grid_view, 3);
        ((AbsListView) origens).performItemClick(origens.getChildAt(0), 0, 0);
        Activity temas = next(main, Sumula2Activity.class);
        AbsListView lista = (AbsListView) temas.findViewById(R.id.list_view);
        StartApp.idleUntil(() -> lista.getChildCount() > 1, 10000);
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        ListView itens = (ListView) next(temas, Sumula3Activity.class).findViewById(R.id.list_view);
        StartApp.idleUntil(() -> itens.getChildCount() > 2, 10000);
        // The header scrolls away and the row of "Atos administrativos" goes 20 px above the top.
        View linha = itens.getChildAt(1);
        // Scrolling by the row's current top plus 20 leaves the row 20 px above the list's top.
        itens.scrollListBy(linha.getTop() + 20);
        TextView titulo = (TextView) linha.findViewById(R.id.tv_title);
        assertEquals("Atos administrativos", titulo.getText().toString());
        assertEquals(-20, linha.getTop());
        // The title sits 20 px down inside its row, so its absolute top is 0: it stays pinned at
        // the list top while the rest of the row scrolls out.
        assertEquals(0, linha.getTop() + titulo.getTop());
    }

    @Test
    public void ojsThemesAndSearchStepsThroughEveryMatch() throws Exception {
        Activity main = menu(R.id.tv_ojs);
        // shown waits for two rows (the header and a theme), and scrolledThrough then loads the
        // rest up to four.
        AbsListView temas = shown(main, R.id.list_view, 2);
        scrolledThrough(temas, 4);
        assertEquals("OJs", title(main));
        assertEquals(Arrays.asList("Escolha um tema | Selecione um dos temas abaixo para ver as Orientações Jurisprudenciais.",
                "SDI-1: Direito Material", "SDI-1: Direito Processual", "SDI-1 Transitória"), rows(temas));

        temas.performItemClick(temas.getChildAt(1), 1, 1);
        Activity ojs = next(main, Ojs3Activity.class);
        AbsListView itens = (AbsListView) ojs.findViewById(R.id.list_view);
        // Header, then each title and its OJs; "Salário" and OJ 358 come on the second page.
        scrolledThrough(itens, 7);
        // Positions 1 and 2 hold the first title and its OJ, so Férias and OJ 386 sit at 3 and 4.
        assertEquals(Arrays.asList("Férias", "Orientação Jurisprudencial 386 | É devido o pagamento em dobro da remuneração"
                        + " de férias quando, ainda que gozadas na época própria, o empregador tenha descumprido o prazo de pagamento."),
                rows(itens).subList(3, 5));

        shadowOf(ojs).clickMenuItem(R.id.ac_search);
        EditText busca = (EditText) ojs.findViewById(R.id.et_search);
        busca.setText("pagamento");
        // Here the search runs through the keyboard's search action after the text is set.
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView qnt = (TextView) ojs.findViewById(R.id.qnt);
        View next = ojs.findViewById(R.id.bt_next), prev = ojs.findViewById(R.id.bt_prev);
        StartApp.idleUntil(() -> false, 300);
        // Two matches in OJ 386, one in OJ 358: steps go through a row's matches, then wrap.
        String oj386 = "É devido o pagamento em dobro da remuneração de férias quando, ainda que gozadas na época"
                + " própria, o empregador tenha descumprido o prazo de pagamento.";
        assertEquals("1 de 3", qnt.getText().toString());
        next.performClick();
        StartApp.idleUntil(() -> false, 1000);
        assertEquals("2 de 3", qnt.getText().toString());
        // The second match is the second "pagamento" in OJ 386, so the highlight starts at its
        // lastIndexOf.
        assertEquals(oj386.lastIndexOf("pagamento"), orange(itens));
        next.performClick();
        // The third match is the one in OJ 358, which may be off screen, so only the counter is
        // checked.
        assertEquals("3 de 3", qnt.getText().toString());
        next.performClick();
        StartApp.idleUntil(() -> false, 1000);
        assertEquals("1 de 3", qnt.getText().toString());
        // Next from the last match wraps to the first, and the highlight goes back to the first
        // "pagamento" of OJ 386.
        assertEquals(oj386.indexOf("pagamento"), orange(itens));
        prev.performClick();
        // Prev from the first match wraps to the last, the reverse of next.
        assertEquals("3 de 3", qnt.getText().toString());
        prev.performClick();
        assertEquals("2 de 3", qnt.getText().toString());

        // An accented term matches the text as typed without accents; clearing resets the counter.
        busca.setText("remuneração");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The accented term finds exactly one match.
        assertEquals("1 de 1", qnt.getText().toString());
        ojs.findViewById(R.id.iv_clear_search).performClick();
        assertEquals("0 de 0", qnt.getText().toString());
    }

    @Test
    public void ojsThemesShowOnceAfterAPauseWhileLoading() throws Exception {
        FragmentActivity main = (FragmentActivity) menu(R.id.tv_ojs);
        main.getSupportFragmentManager().executePendingTransactions();
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnResume(main);
        // As with the súmulas: the list reaching exactly four items after scrolling shows the
        // themes were loaded only once, because any extra rows would fail the exact count.
        scrolledThrough(shown(main, R.id.list_view, 3), 4);
    }

    @Test
    public void ojsRetryViewAsksAgainForWhatFailed() throws Exception {
        try {
            // The second page of themes fails; the retry view asks for it, not for the first again.
            BackendServer.fail("GET /api/v2/tema-oj/.*page=2.*");
            Activity main = menu(R.id.tv_ojs);
            // Only the second page fails, so the header and the two themes of the first page still
            // show.
            AbsListView temas = shown(main, R.id.list_view, 3);
            View retry = main.findViewById(R.id.no_connection);
            StartApp.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 10000);
            // Answers are restored before the retry, so the retried request succeeds.
            BackendServer.answerAll();
            retry.performClick();
            scrolledThrough(temas, 4);

            // The OJs of a theme fail: the retry view shows and asks again.
            BackendServer.fail("GET /api/v2/titulo-oj/.*");
            temas.performItemClick(temas.getChildAt(1), 1, 1);
            Activity ojs = next(main, Ojs3Activity.class);
            View again = ojs.findViewById(R.id.no_connection);
            StartApp.idleUntil(() -> again.getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.VISIBLE, again.getVisibility());
            BackendServer.answerAll();
            again.performClick();
            // After the retry, the full seven items load, the same as in the OJs test.
            scrolledThrough((AbsListView) ojs.findViewById(R.id.list_view), 7);
        } finally {
            // Repeated here so that an assertion failing while an override is active still leaves
            // the backend answering normally.
            BackendServer.answerAll();
        }
    }

    @Test
    public void linksCategoriesLinksAndAViewer() throws Exception {
        Activity main = menu(R.id.tv_links);
        AbsListView categorias = shown(main, R.id.list_view, 2);
        scrolledThrough(categorias, 4);
        // The title "Links Úteis" puts the OJs screen in links mode.
        assertEquals("Links Úteis", title(main));
        assertEquals(Arrays.asList("Escolha um tema | Encontre o link desejado selecionando uma das categorias abaixo.",
                "Tribunais", "Órgãos públicos", "Legislação"), rows(categorias));

        categorias.performItemClick(categorias.getChildAt(1), 1, 1);
        Activity links = next(main, LinkActivity.class);
        assertEquals("Links Úteis", title(links));
        // list_links starts with a header row and then one row per link; the two-row wait covers
        // the first page.
        AbsListView lista = shown(links, R.id.list_links, 2);
        scrolledThrough(lista, 4);
        assertEquals(Arrays.asList("Supremo Tribunal Federal | https://portal.stf.jus.br/",
                "Superior Tribunal de Justiça | https://www.stj.jus.br/",
                "Tribunal Superior do Trabalho | https://www.tst.jus.br/"), rows(lista).subList(1, 4));

        // Position 3 is the third link, below the header and the two links before it.
        lista.performItemClick(lista.getChildAt(3), 3, 3);
        Intent viewer = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The tapped link leaves the app as an ACTION_VIEW intent whose data is the row's URL.
        assertEquals("https://www.tst.jus.br/", viewer.getDataString());
    }

    @Test
    public void aboutPage() throws Exception {
        Activity main = menu(R.id.tv_about);
        Fragment[] about = new Fragment[1];
        // The assignment inside the condition keeps the fragment it finds for the checks below;
        // polling stops once content_frame holds an AboutFragment.
        StartApp.idleUntil(() -> (about[0] = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)) instanceof AboutFragment, 5000);
        assertEquals("Sobre", title(main));
        // texts of the fragment's whole view starts with the app name and then its first
        // paragraph, joined by " | ".
        assertTrue(texts(about[0].getView()).startsWith("Mundo Jurídico | O Mundo Jurídico é um guia de serviços jurídicos."));
    }
}
