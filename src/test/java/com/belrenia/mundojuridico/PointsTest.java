package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.PointActivity;
import com.belrenia.mundojuridico.adapter.CidadesAutoCompleteAdapter;
import com.belrenia.mundojuridico.fragment.HelpDialogFragment;
import com.belrenia.mundojuridico.fragment.PointsListFragment;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.view.alert.AlertUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.BackendServer;
import stubs.StartApp;

/**
 * The start (J1), the points near the user (J2), the first-run help (J20) and a link given at
 * launch (J22), from the launcher activity on the seed data around Praça da Sé.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** Robolectric keeps the app's classes between tests; a new process starts with these. */
    @Before
    public void novoProcesso() {
        PointsListFragment.raio = 5;
        ApplicationController.termoBuscaAddress = "";
        ApplicationController.mapsLocationAddress = "";
    }

    /** The app keeps its progress dialog in a static, which would outlive the test. */
    @After
    public void fecharProgresso() {
        AlertUtil.hideProgressDialog();
    }

    @Test
    public void inicioMostraPontosProximosEMenu() throws Exception {
        Activity main = abrir();
        ListView lista = lista(main);
        assertEquals(Arrays.asList("OAB SP - Sede | 271 m", "Fórum João Mendes Júnior | 331 m",
                "Procon-SP Poupatempo Sé | 523 m", "Defensoria Pública - Unidade Central | 556 m",
                "Fórum Trabalhista Ruy Barbosa | 4.052 km"), linhas(lista));
        assertEquals("Exibindo pontos num raio de 5 km", texto(main, R.id.tv_raio));
        // The average of its two reviews (5 and 4) in stars; the row's category, from SQLite.
        assertEquals(5, ((RatingBar) linha(lista, 1).findViewById(R.id.rb_point_rating)).getProgress());
        assertEquals("Fóruns", ApplicationController.mGerenciador.getCategoria(3).getTitulo());
        // A marker on the map for every row.
        List<String> marcadores = new ArrayList<>();
        for (Ponto p : ApplicationController.listPontos) marcadores.add(p.marker.getTitle() + " | " + p.distance);
        assertEquals(linhas(lista), marcadores);

        // The states (placeholder first) for the right menu were fetched at start.
        Spinner estados = main.findViewById(R.id.spinnerEstado);
        StartApp.idleUntil(() -> estados.getAdapter() != null && estados.getAdapter().getCount() == 4, 5000);
        assertEquals(4, estados.getAdapter().getCount());
        // Its first selection shows the city field and fetches that state's cities (cidade/).
        AutoCompleteTextView cidade = main.findViewById(R.id.edt_cidade);
        StartApp.idleUntil(() -> !(cidade.getAdapter() instanceof CidadesAutoCompleteAdapter), 5000);
        assertEquals(View.VISIBLE, cidade.getVisibility());
        assertEquals(ArrayAdapter.class, cidade.getAdapter().getClass());

        // The left menu: back opens it, the home button toggles it, back with it open leaves.
        View menu = main.findViewById(R.id.tv_points);
        assertFalse(menu.isShown());
        main.onBackPressed();
        assertTrue(menu.isShown());
        List<String> entradas = new ArrayList<>();
        for (int id : new int[] {R.id.tv_points, R.id.tv_advogados, R.id.tv_news, R.id.tv_dicas, R.id.tv_sumula,
                R.id.tv_ojs, R.id.tv_complaint, R.id.tv_events, R.id.tv_links, R.id.tv_user, R.id.tv_about}) {
            entradas.add(texto(main, id));
        }
        assertEquals(Arrays.asList("Mundo Jurídico", "Advogados", "Informativos", "Dicas", "Súmulas", "OJs",
                "Reclamar", "Eventos", "Links Úteis", "Perfil", "Sobre"), entradas);
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertFalse(menu.isShown());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(menu.isShown());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The footer widens the radius by 5 km; the wider list holds the special point, which opens. */
    @Test
    public void ampliarRaioTrazMaisPontosEOPontoEspecialAbre() throws Exception {
        Activity main = abrir();
        ListView lista = lista(main);
        lista.setSelection(lista.getCount() - 1);
        StartApp.idleUntil(() -> lista.findViewById(R.id.bt_carregar) != null, 2000);
        lista.findViewById(R.id.bt_carregar).performClick();
        StartApp.idleUntil(() -> linhas(lista).size() > 5, 10000);
        assertEquals(Arrays.asList("OAB SP - Sede | 271 m", "Fórum João Mendes Júnior | 331 m",
                "Procon-SP Poupatempo Sé | 523 m", "Defensoria Pública - Unidade Central | 556 m",
                "Fórum Trabalhista Ruy Barbosa | 4.052 km", "Fórum Regional de Santana | 6.216 km",
                "Procon Pinheiros | 7.185 km", "Juizado Especial Itinerante | 7.223 km"), linhas(lista));
        assertEquals("Exibindo pontos num raio de 10 km", texto(main, R.id.tv_raio));

        // The "ponto-especial" point shows its special-points button instead of ouvidoria and
        // corregedoria.
        Activity ponto = abrirLinha(main, lista, "Juizado Especial Itinerante");
        assertEquals("Juizado Especial Itinerante", texto(ponto, R.id.tv_point_name));
        assertEquals(View.VISIBLE, ponto.findViewById(R.id.bt_pontos_especiais).getVisibility());
        assertEquals(View.GONE, ponto.findViewById(R.id.bt_ouvidoria).getVisibility());
        assertEquals(View.GONE, ponto.findViewById(R.id.bt_corregedoria).getVisibility());
    }

    /** With no connection the list shows the retry view; a tap on it, once connected, loads the points. */
    @Test
    public void semConexaoMostraAvisoEToqueTentaDeNovo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        Activity main = StartApp.launch();
        View semConexao = main.findViewById(R.id.no_connection);
        StartApp.idleUntil(() -> semConexao.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Sem conexão. Toque para tentar novamente.", ((TextView) semConexao).getText().toString());
        assertEquals(0, linhas(lista(main)).size());

        shadowOf(cm).setActiveNetworkInfo(rede);
        semConexao.performClick();
        assertEquals(View.GONE, semConexao.getVisibility());
        StartApp.idleUntil(() -> linhas(lista(main)).size() == 5, 10000);
        assertEquals("OAB SP - Sede | 271 m", linhas(lista(main)).get(0));
    }

    /** Before the first fix, with no connection, "load more" shows the retry view. */
    @Test
    public void semLocalizacaoNemConexaoCarregarMaisMostraAviso() throws Exception {
        PointsPresenter.mMyLocation = null;
        ApplicationController.googleMap = null;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = StartApp.launch();
        StartApp.idleUntil(() -> ApplicationController.googleMap != null, 5000);
        main.findViewById(R.id.bt_carregar).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_connection).getVisibility());
    }

    /** A server error on the points ends the loading and shows the empty-list footer. */
    @Test
    public void erroDoServidorNosPontosEncerraOCarregamento() throws Exception {
        BackendServer.fail("GET /api/v2/ponto/.*", 500, "not json");
        try {
            StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
            Activity main = StartApp.launch();
            View carregando = main.findViewById(R.id.load_padrao);
            StartApp.idleUntil(() -> carregando.getVisibility() == View.GONE, 10000);
            assertEquals(View.GONE, carregando.getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.container2).getVisibility());
        } finally {
            BackendServer.answerAll();
        }
    }

    /** The help pages from ajuda/ show over the first list, page by page, and never again. */
    @Test
    public void ajudaNaPrimeiraListaESoNela() throws Exception {
        FragmentActivity main = (FragmentActivity) abrir();
        StartApp.idleUntil(() -> ajuda(main) != null, 5000);
        HelpDialogFragment ajuda = ajuda(main);
        ViewPager paginas = ajuda.getView().findViewById(R.id.view_pager);
        assertEquals(5, paginas.getAdapter().getCount());
        assertEquals("Bem-vindo! Encontre fóruns, Procons e defensorias perto de você.", pagina(ajuda));
        ajuda.getView().findViewById(R.id.iv_next).performClick();
        assertEquals("Use o filtro para escolher as categorias que aparecem no mapa.", pagina(ajuda));
        ajuda.getView().findViewById(R.id.iv_prev).performClick();
        ajuda.getView().findViewById(R.id.iv_prev).performClick();
        assertEquals("Registre uma reclamação sobre o atendimento recebido.", pagina(ajuda));
        ajuda.getView().findViewById(R.id.bt_ok).performClick();
        StartApp.idleUntil(() -> ajuda(main) == null, 2000);
        assertNull(ajuda(main));

        main.finish();
        FragmentActivity outra = (FragmentActivity) abrir();
        StartApp.idleUntil(() -> false, 500);
        assertNull(ajuda(outra));
    }

    /** Started with the extra "uri", the app hands the link to a viewer. */
    @Test
    public void linkDadoNaAberturaAbreNumVisualizador() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("uri", "https://www.tst.example/noticias/123");
        Activity main = StartApp.launch(extras);
        Intent visualizador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visualizador.getAction());
        assertEquals(Uri.parse("https://www.tst.example/noticias/123"), visualizador.getData());
        assertTrue(visualizador.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(visualizador.getComponent());
    }

    /** Launches the app at Praça da Sé and waits for the points list. */
    static Activity abrir() throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        Activity main = StartApp.launch();
        StartApp.idleUntil(() -> !linhas(lista(main)).isEmpty(), 20000);
        return main;
    }

    static ListView lista(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The row the list's adapter makes for a point (headers left out). */
    static View linha(ListView lista, int i) {
        return lista.getAdapter().getView(lista.getHeaderViewsCount() + i, null, lista);
    }

    /** "name | distance" of every row. */
    static List<String> linhas(ListView lista) {
        List<String> out = new ArrayList<>();
        if (lista.getAdapter() == null) return out;
        int n = lista.getAdapter().getCount() - lista.getHeaderViewsCount() - lista.getFooterViewsCount();
        for (int i = 0; i < n; i++) {
            View v = linha(lista, i);
            out.add(texto(v, R.id.tv_point_name) + " | " + texto(v, R.id.tv_point_distance));
        }
        return out;
    }

    /** Taps the row of the named point and opens the screen it starts. */
    static Activity abrirLinha(Activity main, ListView lista, String nome) throws Exception {
        List<String> nomes = linhas(lista);
        for (int i = 0; i < nomes.size(); i++) {
            if (nomes.get(i).startsWith(nome + " |")) {
                int p = lista.getHeaderViewsCount() + i;
                lista.performItemClick(linha(lista, i), p, p);
                ShadowActivity.IntentForResult aberta = shadowOf(main).getNextStartedActivityForResult();
                assertEquals(PointActivity.class.getName(), aberta.intent.getComponent().getClassName());
                return Robolectric.buildActivity(PointActivity.class, aberta.intent).setup().get();
            }
        }
        throw new AssertionError(nome + " não está na lista " + nomes);
    }

    static HelpDialogFragment ajuda(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HelpDialogFragment && f.isAdded()) return (HelpDialogFragment) f;
        }
        return null;
    }

    /** The text of the help page on show (pages lie side by side, one pager width each). */
    static String pagina(HelpDialogFragment ajuda) throws Exception {
        ViewPager paginas = ajuda.getView().findViewById(R.id.view_pager);
        StartApp.idleUntil(() -> false, 200);
        for (int i = 0; i < paginas.getChildCount(); i++) {
            View v = paginas.getChildAt(i);
            if (v.getLeft() == paginas.getCurrentItem() * paginas.getWidth()) return texto(v, R.id.texto);
        }
        return null;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
