/*
 * Builds screens directly with Robolectric over a running app, supplying the intent extras and the
 * static fields each one reads. Each test types a term or fills a list, waits through linhas until
 * the list shows exactly the expected rows, taps one, and checks the next activity or the static
 * field the tap fills (PointsPresenter.mPoint, NewsPresenter.mNews, EventsPresenter.mEvent). The
 * tests share state only through those static app fields. Static fields such as
 * ApplicationController.Sumulaitems and PointsPresenter.mPoint are set before the activity that
 * reads them is built. comPontosPorPerto must run before any test that looks up points in
 * ApplicationController.listPontos.
 */
package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.belrenia.mundojuridico.NewsEventsTest.iniciada;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.EventsActivity;
import com.belrenia.mundojuridico.activity.NewsActivity;
import com.belrenia.mundojuridico.activity.Ojs2Activity;
import com.belrenia.mundojuridico.activity.Ojs3Activity;
import com.belrenia.mundojuridico.activity.PointActivity;
import com.belrenia.mundojuridico.activity.SeachSumula3Activity;
import com.belrenia.mundojuridico.activity.SearchActivity;
import com.belrenia.mundojuridico.activity.SearchPontosActivity;
import com.belrenia.mundojuridico.activity.SubItensActivity;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.presenter.EventsPresenter;
import com.belrenia.mundojuridico.presenter.NewsPresenter;
import com.belrenia.mundojuridico.presenter.PointsPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.StartApp;

/**
 * J23: the screens nothing in the app starts, each started with the extras (and the static
 * hand-overs) its code reads, over a running app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnreachedScreensTest {

    @Test
    public void buscaGeralDePontosInformativosEEventos() throws Exception {
        // Gives a location and waits until points are loaded, so the point search below has data
        // to work on.
        comPontosPorPerto();

        SearchActivity pontos = busca(R.id.tv_points, "procon");
        ListView lista = (ListView) pontos.findViewById(R.id.list);
        assertEquals(Arrays.asList("Procon-SP Poupatempo Sé", "Procon Pinheiros", "Procon Rio de Janeiro"),
                linhas(lista, R.id.tv_point_name, 3));
        // The click passes the row view, its position and an id equal to the position. Row 1 is
        // the second point listed, so mPoint should become Procon Pinheiros.
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        iniciada(pontos, PointActivity.class);
        assertEquals("Procon Pinheiros", PointsPresenter.mPoint.name);

        // The three searches differ only in the menu id sent as EXTRA_MENU; each call builds a new
        // SearchActivity.
        SearchActivity informativos = busca(R.id.tv_news, "súmula");
        lista = (ListView) informativos.findViewById(R.id.list);
        assertEquals(Arrays.asList("Corte Especial aprova nova súmula sobre honorários"),
                linhas(lista, R.id.tv_title, 1));
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        iniciada(informativos, NewsActivity.class);
        assertEquals(5, NewsPresenter.mNews.id);

        // "palestra" is in one title and in the other event's description.
        SearchActivity eventos = busca(R.id.tv_events, "palestra");
        lista = (ListView) eventos.findViewById(R.id.list);
        assertEquals(Arrays.asList("Congresso Brasileiro de Direito Processual",
                "Palestra: Direitos do Consumidor no Comércio Eletrônico"), linhas(lista, R.id.tv_title, 2));
        // Row 1 holds the Palestra event, whose id is expected to be 2.
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        iniciada(eventos, EventsActivity.class);
        assertEquals(2, EventsPresenter.mEvent.id);
    }

    @Test
    public void buscaDePontos() throws Exception {
        comPontosPorPerto();
        SearchPontosActivity busca = Robolectric.buildActivity(SearchPontosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchPontosActivity.class)).setup().get();
        EditText termo = (EditText) busca.findViewById(R.id.et_search);
        termo.setText("trabalhista");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key, so no input
        // method is needed.
        termo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView lista = (ListView) busca.findViewById(R.id.list);
        assertEquals(Arrays.asList("Fórum Trabalhista Ruy Barbosa"), linhas(lista, R.id.tv_point_name, 1));
        // The distance is compared exactly as the row shows it, so a change in the location
        // constants, the seed coordinates or the number format breaks this line.
        assertEquals("4.052 km", ((TextView) lista.getChildAt(0).findViewById(R.id.tv_point_distance)).getText().toString());
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        iniciada(busca, PointActivity.class);
        assertEquals("Fórum Trabalhista Ruy Barbosa", PointsPresenter.mPoint.name);
    }

    @Test
    public void temasDeOjsDeUmaOrigemAbremOjs3() throws Exception {
        StartApp.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ojs2Activity.class)
                .putExtra(Ojs2Activity.EXTRA_ID, 1L).putExtra(Ojs2Activity.EXTRA_TITLE, "TST");
        // setup() takes the activity through create, start, resume and visible, so its list loads
        // as it would on screen.
        Ojs2Activity ojs = Robolectric.buildActivity(Ojs2Activity.class, intent).setup().get();
        ListView lista = (ListView) ojs.findViewById(R.id.list_view);
        // The third theme comes from the second page ("next"); row 0 is the help header.
        assertEquals(Arrays.asList("SDI-1: Direito Material", "SDI-1: Direito Processual", "SDI-1 Transitória"),
                linhas(lista, 0, 3));
        // Row 0 is the header, so child 2 is the second theme; that is why EXTRA_THEME is expected
        // to be 2.
        lista.performItemClick(lista.getChildAt(2), 2, 2);
        // Gives both the intent and the request code of the startActivityForResult call, so
        // REQ_SUM_3 can be checked alongside the target class.
        ShadowActivity.IntentForResult ojs3 = shadowOf(ojs).getNextStartedActivityForResult();
        assertEquals(Ojs3Activity.class.getName(), ojs3.intent.getComponent().getClassName());
        assertEquals(Ojs2Activity.REQ_SUM_3, ojs3.requestCode);
        assertEquals(1L, ojs3.intent.getLongExtra(Ojs3Activity.EXTRA_CATEGORY, 0));
        assertEquals(2L, ojs3.intent.getLongExtra(Ojs3Activity.EXTRA_THEME, 0));
        ojs.findViewById(R.id.tv_step_1).performClick();
        assertTrue(ojs.isFinishing());
    }

    @Test
    public void sumulasListadasEBuscadas() throws Exception {
        StartApp.launch();
        // What Sumula3Activity leaves in ApplicationController.Sumulaitems: a title, its súmulas.
        List<BaseObject> itens = new ArrayList<>();
        itens.add(new BaseObject(new JSONObject().put("titulo", "Servidores públicos"), "titulo", 0));
        itens.add(new BaseObject(new JSONObject().put("id", 4).put("numero", "679").put("descricao",
                "A fixação de vencimentos dos servidores públicos não pode ser objeto de convenção coletiva."), "descricao", 1));
        // The static hand-over is set before the activity is built, because building it runs its
        // setup at once.
        ApplicationController.Sumulaitems = itens;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeachSumula3Activity.class)
                .putExtra(SeachSumula3Activity.EXTRA_CATEGORY, 1L).putExtra(SeachSumula3Activity.EXTRA_THEME, 3L);
        // Category 1 and theme 3 come as extras; the listed items themselves come from Sumulaitems
        // set above.
        SeachSumula3Activity sumulas = Robolectric.buildActivity(SeachSumula3Activity.class, intent).setup().get();
        ListView lista = sumulas.mListView;
        assertEquals(Arrays.asList("Servidores públicos",
                "679 - A fixação de vencimentos dos servidores públicos não pode ser objeto de convenção coletiva."),
                linhas(lista, R.id.tv_title, 2));

        // The search field sits in the action bar's custom view, not in the content layout.
        EditText termo = (EditText) sumulas.getSupportActionBar().getCustomView().findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, termo.getVisibility());
        termo.setText("públicos");
        termo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The condition never holds, so the call serves as a pause of up to 200 ms while the
        // search is applied.
        StartApp.idleUntil(() -> false, 200);
        CharSequence achada = ((TextView) lista.getChildAt(1).findViewById(R.id.tv_title)).getText();
        assertTrue(achada instanceof Spanned);
        BackgroundColorSpan[] marcas = ((Spanned) achada).getSpans(0, achada.length(), BackgroundColorSpan.class);
        assertEquals(1, marcas.length);
        // Only one highlight is expected, and it must start where "públicos" first occurs in the
        // row's text.
        assertEquals(achada.toString().indexOf("públicos"), ((Spanned) achada).getSpanStart(marcas[0]));
    }

    @Test
    public void subunidadesDeUmPontoPorTipo() throws Exception {
        comPontosPorPerto();
        // As a tap on the point would: the point travels in PointsPresenter.mPoint.
        for (Ponto p : ApplicationController.listPontos)
            if (p.name.equals("Fórum João Mendes Júnior")) PointsPresenter.mPoint = p;
        // mPoint was set in the loop above, as a tap on the point would set it; the activity is
        // built only after that.
        SubItensActivity subitens = Robolectric.buildActivity(SubItensActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubItensActivity.class)).setup().get();
        ListView lista = (ListView) subitens.findViewById(R.id.list);
        // Group headers and subunit names alternate in the order the screen lists them.
        assertEquals(Arrays.asList("Vara", "1ª Vara Cível Central", "Seção", "Secretaria do Fórum",
                "Outros", "Central de Mandados"), linhas(lista, 0, 6));
    }

    // ------------------------------------------------------------------------------------------

    /** The app started with a device location, once its points screen has the nearby points. */
    static void comPontosPorPerto() throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        StartApp.launch();
        // Both conditions must hold: a location alone does not mean the nearby points have
        // arrived. The wait can take up to 20000 ms.
        StartApp.idleUntil(() -> PointsPresenter.mMyLocation != null && !ApplicationController.listPontos.isEmpty(), 20000);
    }

    static SearchActivity busca(int menu, String termo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.EXTRA_MENU, menu);
        SearchActivity busca = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText campo = (EditText) busca.getSupportActionBar().getCustomView().findViewById(R.id.et_search);
        campo.setText(termo);
        // The search is fired at once and not awaited; callers wait through linhas.
        campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return busca;
    }

    /** The texts of the given view (0: the row itself) in the list's rows, once n rows have it. */
    static List<String> linhas(ListView lista, int id, int n) throws Exception {
        List<String> t = new ArrayList<>();
        // The lambda re-reads every visible row on each try and clears t first, so texts from an
        // earlier try are not counted twice.
        StartApp.idleUntil(() -> {
            t.clear();
            for (int i = 0; i < lista.getChildCount(); i++) {
                // An id of 0 takes the row itself; otherwise the child view with that id inside
                // the row is used.
                View v = id == 0 ? lista.getChildAt(i) : lista.getChildAt(i).findViewById(id);
                // Rows where the view is missing or is not a TextView are skipped, so a header row
                // without one does not count toward n.
                if (v instanceof TextView) t.add(((TextView) v).getText().toString());
            }
            // The count must match exactly, so more rows than n also keeps the wait going until
            // the time limit.
            return t.size() == n;
        }, 20000);
        // The list returned is the one filled on the last try, the one that matched n.
        return t;
    }
}
