/*
 * Robolectric tests that drive the points screen's search-by-place screen and a point's detail
 * screen. Each test starts the app through PointsTest.abrir and opens the search from its menu
 * with abrirBusca. It builds that screen from the recorded intent and confirms with confirmar,
 * which waits for the search to finish and feeds its result back to the points screen. Setup
 * reuses PointsTest's reset of the app's kept state, and the geocoder is replaced by
 * StartApp.Geocoding, so only names given with StartApp.givePlace resolve.
 */
package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.FullRatingActivity;
import com.belrenia.mundojuridico.activity.OuvidoriaCorregedoriaActivity;
import com.belrenia.mundojuridico.activity.SearchPontosPorLocalidadeActivity;
import com.belrenia.mundojuridico.activity.SubpointActivity;
import com.belrenia.view.alert.AlertUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.StartApp;

/**
 * Searching points by place, term and categories (J3), a point's detail (J4) and a review in full
 * (J5), from the points screen of the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.Geocoding.class)
public class PointSearchDetailTest {

    /**
     * Robolectric keeps the app's classes between tests, so the radius and the stored search place
     * and term are reset first; without this, a choice saved by one test would show in the next.
     */
    @Before
    public void novoProcesso() {
        new PointsTest().novoProcesso();
    }

    /**
     * The progress dialog lives in a static and would otherwise outlive the test.
     */
    @After
    public void fecharProgresso() {
        AlertUtil.hideProgressDialog();
    }

    @Test
    public void buscaPorLugarTermoECategoriasEGuardaAEscolha() throws Exception {
        // Only registered names resolve; the next test shows that an unregistered one
        // ("Atlântida") cancels the search.
        StartApp.givePlace("Liberdade", -23.5587, -46.6353);
        Activity main = PointsTest.abrir();
        ShadowActivity.IntentForResult pedido = abrirBusca(main);
        // Robolectric only records the start request, so the search screen is built by hand from
        // that intent and set up through its lifecycle.
        Activity busca = Robolectric.buildActivity(SearchPontosPorLocalidadeActivity.class, pedido.intent).setup().get();
        ExpandableListView grupos = busca.findViewById(R.id.listView);
        // The groups load asynchronously; the child count covers attached rows only, so two rows
        // means both groups are collapsed.
        StartApp.idleUntil(() -> grupos.getChildCount() == 2, 2000);
        assertEquals(Arrays.asList("Justiça", "Defesa do Cidadão"), titulos(grupos));

        busca.findViewById(R.id.bt_cidade).performClick();
        ((EditText) busca.findViewById(R.id.editTextSearch)).setText("Liberdade");
        ((EditText) busca.findViewById(R.id.editTextSearchTermo)).setText("Centro");
        // The checkbox inside the row is tapped, because a tap on the row itself expands the
        // group, as the next test shows.
        linha(grupos, "Justiça").findViewById(R.id.check).performClick();
        confirmar(main, pedido, busca);
        ListView lista = PointsTest.lista(main);
        // Around the place, only the points in the checked group that match the term ("Centro" is
        // also the Defensoria's district; the group also holds the OAB).
        StartApp.idleUntil(() -> PointsTest.linhas(lista).size() == 1, 10000);
        // The distance is measured from Liberdade, not from the device: the same forum is 331 m
        // away in the detail test.
        assertEquals(Arrays.asList("Fórum João Mendes Júnior | 623 m"), PointsTest.linhas(lista));

        // The next visit shows the stored choice.
        Activity denovo = Robolectric.buildActivity(SearchPontosPorLocalidadeActivity.class, abrirBusca(main).intent).setup().get();
        ExpandableListView grupos2 = denovo.findViewById(R.id.listView);
        StartApp.idleUntil(() -> grupos2.getChildCount() == 2, 2000);
        assertEquals("Liberdade", PointsTest.texto(denovo, R.id.editTextSearch));
        assertEquals("Centro", PointsTest.texto(denovo, R.id.editTextSearchTermo));
        assertTrue(((CheckBox) linha(grupos2, "Justiça").findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) linha(grupos2, "Defesa do Cidadão").findViewById(R.id.check)).isChecked());
    }

    /**
     * A place the geocoder can't find changes nothing; an empty place keeps the device location,
     * with exactly the checked subcategory.
     */
    @Test
    public void lugarDesconhecidoNaoMudaELugarVazioFicaNoAparelho() throws Exception {
        Activity main = PointsTest.abrir();
        ListView lista = PointsTest.lista(main);
        // This is a snapshot of the rows, so the unknown place can be shown to leave them
        // untouched.
        List<String> antes = PointsTest.linhas(lista);

        ShadowActivity.IntentForResult pedido = abrirBusca(main);
        Activity busca = Robolectric.buildActivity(SearchPontosPorLocalidadeActivity.class, pedido.intent).setup().get();
        ((EditText) busca.findViewById(R.id.editTextSearch)).setText("Atlântida");
        confirmar(main, pedido, busca);
        // An unknown place makes the search finish with RESULT_CANCELED, and confirmar still
        // delivers that code to the points screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(busca).getResultCode());
        // A condition that is never true just runs the loopers for a second, giving any reload
        // time to show before the rows are compared.
        StartApp.idleUntil(() -> false, 1000);
        assertEquals(antes, PointsTest.linhas(lista));

        pedido = abrirBusca(main);
        busca = Robolectric.buildActivity(SearchPontosPorLocalidadeActivity.class, pedido.intent).setup().get();
        ExpandableListView grupos = busca.findViewById(R.id.listView);
        StartApp.idleUntil(() -> grupos.getChildCount() == 2, 2000);
        // A tap on the row expands the group, adding its two subcategory rows, so four rows are
        // then attached.
        linha(grupos, "Defesa do Cidadão").performClick();
        StartApp.idleUntil(() -> grupos.getChildCount() == 4, 2000);
        assertEquals(Arrays.asList("Justiça", "Defesa do Cidadão", "Procon", "Defensoria Pública"), titulos(grupos));
        linha(grupos, "Procon").findViewById(R.id.check).performClick();
        confirmar(main, pedido, busca);
        // The place was left empty, so distances stay measured from the device: Procon's 523 m
        // matches the start list.
        StartApp.idleUntil(() -> PointsTest.linhas(lista).size() == 1, 10000);
        assertEquals(Arrays.asList("Procon-SP Poupatempo Sé | 523 m"), PointsTest.linhas(lista));
    }

    @Test
    public void detalheDoPontoComAvaliacoesSubunidadesEContatos() throws Exception {
        Activity main = PointsTest.abrir();
        ListView lista = PointsTest.lista(main);
        Activity ponto = PointsTest.abrirLinha(main, lista, "Fórum João Mendes Júnior");
        assertEquals("Fórum João Mendes Júnior", PointsTest.texto(ponto, R.id.tv_point_name));
        assertEquals("331 m", PointsTest.texto(ponto, R.id.tv_point_distance));
        assertEquals("Praça João Mendes, s/n, Centro", PointsTest.texto(ponto, R.id.tv_address));
        assertEquals("(11) 2171-6000", PointsTest.texto(ponto, R.id.tv_phone));
        assertEquals("forum.joaomendes@tj.example", PointsTest.texto(ponto, R.id.tv_email));
        assertEquals(5, ((RatingBar) ponto.findViewById(R.id.rb_point_rating)).getProgress());
        // The map is centred on the point's marker.
        LatLng[] centro = new LatLng[1];
        ((SupportMapFragment) ((FragmentActivity) ponto).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(mapa -> centro[0] = mapa.getCameraPosition().target);
        // getMapAsync answers later, so the one-element array lets the callback store the camera
        // target for the wait to see.
        StartApp.idleUntil(() -> centro[0] != null, 2000);
        // The tight tolerance requires the exact point coordinates, the same ones the route link
        // uses below.
        assertEquals(-23.5531, centro[0].latitude, 1e-9);
        assertEquals(-46.635, centro[0].longitude, 1e-9);

        // The reviews from the backend, newest first.
        ListView avaliacoes = ponto.findViewById(R.id.list);
        // Only positions 1 and 2 are checked by name; Bruno Lima's review must come before Ana
        // Souza's.
        StartApp.idleUntil(() -> avaliacoes.getAdapter().getCount() == 3, 10000);
        assertEquals("Bruno Lima", PointsTest.texto(avaliacoes.getAdapter().getView(1, null, avaliacoes), R.id.tv_user_name));
        assertEquals("Ana Souza", PointsTest.texto(avaliacoes.getAdapter().getView(2, null, avaliacoes), R.id.tv_user_name));

        // Sub-units under their type headers; one opens its own screen.
        ViewGroup itens = ponto.findViewById(R.id.ll_itens);
        List<String> subunidades = new ArrayList<>();
        // Only TextViews are collected, so any other child of the container is left out of the
        // list.
        for (int i = 0; i < itens.getChildCount(); i++) {
            if (itens.getChildAt(i) instanceof TextView) subunidades.add(((TextView) itens.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Vara", "1ª Vara Cível Central", "Seção", "Secretaria do Fórum", "Outros",
                "Central de Mandados"), subunidades);
        // Index 3 counts all children, not only the text rows gathered above; the sub screen's
        // asserts confirm it reaches Secretaria do Fórum.
        itens.getChildAt(3).performClick();
        Activity sub = Robolectric.buildActivity(SubpointActivity.class, shadowOf(ponto).getNextStartedActivity()).setup().get();
        assertEquals("Secretaria do Fórum", PointsTest.texto(sub, R.id.tv_address));
        assertEquals("(11) 2171-6001", PointsTest.texto(sub, R.id.tv_phone));

        ponto.findViewById(R.id.bt_ouvidoria).performClick();
        Activity ouvidoria = Robolectric.buildActivity(OuvidoriaCorregedoriaActivity.class,
                shadowOf(ponto).getNextStartedActivity()).setup().get();
        assertEquals("(11) 3117-2000", PointsTest.texto(ouvidoria, R.id.tv_phone));
        assertEquals("ouvidoria@tj.example", PointsTest.texto(ouvidoria, R.id.tv_email));

        ponto.findViewById(R.id.tv_phone).performClick();
        // The dial link keeps only the digits: "(11) 2171-6000" becomes "tel:1121716000".
        assertEquals("tel:1121716000", shadowOf(ponto).getNextStartedActivity().getDataString());
        ponto.findViewById(R.id.tv_email).performClick();
        // The mail intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
        Intent email = shadowOf(ponto).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("forum.joaomendes@tj.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ponto.findViewById(R.id.tv_route).performClick();
        assertEquals("http://maps.google.com/maps?daddr=-23.5531,-46.635", shadowOf(ponto).getNextStartedActivity().getDataString());

        // Back closes the enlarged photo first.
        ponto.findViewById(R.id.iv_thumb).performClick();
        assertEquals(View.VISIBLE, ponto.findViewById(R.id.iv_expanded_thumb).getVisibility());
        // The first back only hides the enlarged photo and leaves the screen open; the second one
        // finishes it.
        ponto.onBackPressed();
        assertEquals(View.GONE, ponto.findViewById(R.id.iv_expanded_thumb).getVisibility());
        assertFalse(ponto.isFinishing());
        ponto.onBackPressed();
        assertTrue(ponto.isFinishing());

        // A point nobody reviewed shows the no-review footer.
        Activity semAvaliacao = PointsTest.abrirLinha(main, lista, "Fórum Trabalhista Ruy Barbosa");
        ListView vazia = semAvaliacao.findViewById(R.id.list);
        StartApp.idleUntil(() -> vazia.getFooterViewsCount() == 1, 10000);
        // The count includes the footer, which sits at position 1 and holds the no-data text.
        assertEquals(2, vazia.getAdapter().getCount());
        assertEquals("Nenhum dado encontrado.", ((TextView) vazia.getAdapter().getView(1, null, vazia)).getText().toString());
    }

    /** A review cut at three lines offers "read more", which opens it whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avaliacaoLongaAbreInteira() throws Exception {
        Activity main = PointsTest.abrir();
        Activity ponto = PointsTest.abrirLinha(main, PointsTest.lista(main), "Fórum João Mendes Júnior");
        ListView avaliacoes = ponto.findViewById(R.id.list);
        StartApp.idleUntil(() -> avaliacoes.getAdapter().getCount() == 3, 10000);
        avaliacoes.setSelection(1);
        StartApp.idleUntil(() -> avaliacoes.getLastVisiblePosition() == 2, 2000);
        // getChildAt works on attached rows, so adapter positions are offset by the first visible
        // position.
        View longa = avaliacoes.getChildAt(1 - avaliacoes.getFirstVisiblePosition());
        View curta = avaliacoes.getChildAt(2 - avaliacoes.getFirstVisiblePosition());
        StartApp.picture(ponto);
        // A short idle lets posted layout work run before the read-more visibility is read.
        StartApp.idleUntil(() -> false, 200);
        assertEquals(View.VISIBLE, longa.findViewById(R.id.tv_read_more).getVisibility());
        assertEquals(View.GONE, curta.findViewById(R.id.tv_read_more).getVisibility());

        avaliacoes.performItemClick(curta, 2, 2);
        // A tap on a review that fits starts nothing.
        assertNull(shadowOf(ponto).getNextStartedActivityForResult());
        avaliacoes.performItemClick(longa, 1, 1);
        ShadowActivity.IntentForResult aberta = shadowOf(ponto).getNextStartedActivityForResult();
        Activity inteira = Robolectric.buildActivity(FullRatingActivity.class, aberta.intent).setup().get();
        assertEquals("Bruno Lima", PointsTest.texto(inteira, R.id.tv_user_name));
        // The ending of the comment is checked to prove the full text is shown, not the cut one.
        assertTrue(PointsTest.texto(inteira, R.id.tv_comment).endsWith("conferir o número do processo antes de sair de casa."));
    }

    private static ShadowActivity.IntentForResult abrirBusca(Activity main) {
        // The menu item must start the search for a result; the returned request is what confirmar
        // later answers.
        shadowOf(main).clickMenuItem(R.id.ac_search);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchPontosPorLocalidadeActivity.class.getName(), pedido.intent.getComponent().getClassName());
        return pedido;
    }

    /** Confirms the search and hands its result back to the points screen. */
    private static void confirmar(Activity main, ShadowActivity.IntentForResult pedido, Activity busca) throws Exception {
        shadowOf(busca).clickMenuItem(R.id.ac_search_loc);
        // The result code and intent are only final once the search is finishing, so it waits for
        // that before reading them.
        StartApp.idleUntil(busca::isFinishing, 5000);
        // The result is delivered to the same request, as the points screen's result handling
        // would receive it.
        shadowOf(main).receiveResult(pedido.intent, shadowOf(busca).getResultCode(), shadowOf(busca).getResultIntent());
    }

    /** The titles of the group and subcategory rows on show. */
    private static List<String> titulos(ExpandableListView lista) {
        List<String> out = new ArrayList<>();
        // Only attached rows are read, so rows scrolled out of view are missed.
        for (int i = 0; i < lista.getChildCount(); i++) out.add(PointsTest.texto(lista.getChildAt(i), R.id.tv_title));
        return out;
    }

    /**
     * Returns the first attached row whose title matches; if none does, it fails and lists the
     * titles on show.
     */
    private static View linha(ExpandableListView lista, String titulo) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (PointsTest.texto(lista.getChildAt(i), R.id.tv_title).equals(titulo)) return lista.getChildAt(i);
        }
        throw new AssertionError(titulo + " não está em " + titulos(lista));
    }
}
