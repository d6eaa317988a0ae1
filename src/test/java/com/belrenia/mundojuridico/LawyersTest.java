/*
 * Drives the lawyers screens end to end under Robolectric: each test starts the app with StartApp,
 * walks from the left menu through states, cities and a city's lawyer list, and checks what the
 * screens show and which intents they start against BackendServer's answers. Navigation goes
 * through the helpers at the bottom: abrir taps a row and builds the started activity with
 * iniciar, lista and idleUntil wait for asynchronous loading, and confirmar or receiveResult hand
 * results back by hand, since activities built one by one are not linked. Tests that change shared
 * state, such as the default time zone or a backend failure, undo it in finally blocks.
 */
package com.belrenia.mundojuridico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belrenia.mundojuridico.PointsTest.texto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.AdvogadoActivity;
import com.belrenia.mundojuridico.activity.AdvogadoFullRatingActivity;
import com.belrenia.mundojuridico.activity.AdvogadoRatingActivity;
import com.belrenia.mundojuridico.activity.AdvogadoRatingSuccessActivity;
import com.belrenia.mundojuridico.activity.FacebookActivity;
import com.belrenia.mundojuridico.activity.FilterAdvogadosActivity;
import com.belrenia.mundojuridico.activity.PreviewPhotoPontoActivity;
import com.belrenia.mundojuridico.fragment.HelpAdvogadosDialogFragment;
import com.belrenia.mundojuridico.model.AdvogadoObject;
import com.belrenia.view.alert.AlertUtil;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BackendServer;
import stubs.StartApp;

/** Lawyers: states, cities and a city's lawyers (J8), the filter (J9), the profile (J10), rating (J11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LawyersTest {

    @Test
    public void estadosCidadesEAdvogadosDaCidade() throws Exception {
        // advogados returns only once the states list shows exactly three rows, so the states
        // assertion below sees both pages.
        FragmentActivity main = (FragmentActivity) StartApp.launch();
        ListView estados = advogados(main);
        // MG comes from the second page ("next").
        assertEquals(Arrays.asList("São Paulo", "Rio de Janeiro", "Minas Gerais"), textos(estados, 0));
        // The help dialog is added after the list appears; ajuda returns null until the fragment
        // is added, so this wait ends when it shows or after five seconds.
        StartApp.idleUntil(() -> ajuda(main) != null, 5000);
        HelpAdvogadosDialogFragment ajuda = ajuda(main);
        assertEquals(main.getString(R.string.help_advogado_1_header),
                texto(ajuda.getView(), R.id.tv_help_advogado_1_header));
        ajuda.getView().findViewById(R.id.bt_ok).performClick();

        // Row 0 is the first state; the city screen it starts gets the state's abbreviation in the
        // sigla_estado extra.
        Activity sp = abrir(main, estados, 0);
        assertEquals("SP", sp.getIntent().getStringExtra("sigla_estado"));
        // lista waits for at least two rows, the two cities of the state.
        ListView cidades = lista(sp, R.id.list_view, 2);
        assertEquals(Arrays.asList("São Paulo", "Campinas"), textos(cidades, 0));
        Activity saoPaulo = abrir(sp, cidades, 0);
        assertEquals("sao-paulo", saoPaulo.getIntent().getStringExtra("slug_cidade"));
        // The third lawyer comes from the second page.
        ListView advogados = lista(saoPaulo, R.id.list_view, 3);
        assertEquals(Arrays.asList("Carla Mendes", "Daniel Rocha", "Eduarda Alves"),
                textos(advogados, R.id.tv_advogado_name));
        // Row 0 of the lawyer list is the first lawyer; its rating bar progress, description and
        // thumbnail are read from that row view.
        View carla = advogados.getChildAt(0);
        assertEquals(5, ((RatingBar) carla.findViewById(R.id.rb_advogado_rating)).getProgress());
        assertEquals("Atua em inventários, divórcios e contratos.", texto(carla, R.id.tv_advogado_description));
        ImageView foto = carla.findViewById(R.id.iv_thumb);
        // The thumbnail is fetched asynchronously; it counts as loaded once the ImageView holds a
        // BitmapDrawable, checked for up to ten seconds.
        StartApp.idleUntil(() -> foto.getDrawable() instanceof BitmapDrawable, 10000);
        assertTrue(foto.getDrawable() instanceof BitmapDrawable);

        Activity rj = abrir(main, estados, 1);
        ListView cidadesRj = lista(rj, R.id.list_view, 2);
        assertEquals(Arrays.asList("Rio de Janeiro", "Niterói"), textos(cidadesRj, 0));
        // Row 1 of the second state is a city with no lawyers: the screen hides the list and shows
        // the not_found view instead.
        Activity niteroi = abrir(rj, cidadesRj, 1);
        StartApp.idleUntil(() -> niteroi.findViewById(R.id.not_found).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, niteroi.findViewById(R.id.not_found).getVisibility());
        assertEquals(View.GONE, niteroi.findViewById(R.id.list_view).getVisibility());

        // The help shows on the first visit only.
        advogados(main);
        assertEquals(null, ajuda(main));
    }

    @Test
    public void descricaoLongaRecolhidaAbreEmVerMais() throws Exception {
        // cidade(0, 0) opens the first city of the first state; its three lawyers load before the
        // description of the item at position 0 is replaced in place.
        ListView advogados = lista(cidade(0, 0), R.id.list_view, 3);
        // A description of several lines, as a lawyer may well write.
        ((AdvogadoObject) advogados.getItemAtPosition(0)).description = "Atua em inventários, divórcios e "
                + "contratos. Atende pessoas e pequenas empresas em todo o estado, com consultas no escritório "
                + "e por vídeo, e acompanha cada processo do início ao fim, com um relatório por mês ao cliente.";
        // invalidateViews rebinds the visible rows so the adapter reads the longer description;
        // the show-more button is then awaited, as it does not turn visible at once.
        advogados.invalidateViews();
        StartApp.idleUntil(() -> advogados.getChildAt(0).findViewById(R.id.advogadoShowMore)
                .getVisibility() == View.VISIBLE, 5000);
        View carla = advogados.getChildAt(0);
        assertEquals(View.VISIBLE, carla.findViewById(R.id.advogadoShowMore).getVisibility());
        // Tapping expands the description: the label turns to "Ver menos" and the text view's line
        // limit is raised to 400.
        carla.findViewById(R.id.advogadoShowMore).performClick();
        assertEquals("Ver menos", texto(carla, R.id.advogadoShowMore));
        assertEquals(400, ((TextView) carla.findViewById(R.id.tv_advogado_description)).getMaxLines());
    }

    @Test
    public void filtroPorTermoEDuasEspecialidades() throws Exception {
        Activity saoPaulo = cidade(0, 0);
        ListView advogados = lista(saoPaulo, R.id.list_view, 3);
        // filtro selects the filter menu item of the city screen; the request it starts carries
        // the city's slug.
        Intent pedido = filtro(saoPaulo);
        assertEquals("sao-paulo", pedido.getStringExtra("advogados_cidade"));
        FilterAdvogadosActivity filtro = iniciar(pedido);
        // The filter lists six specialties; rows 0 and 2 are checked below, together with a search
        // term.
        ListView especialidades = lista(filtro, R.id.listView, 6);
        assertEquals("Direito Civil", texto(especialidades.getChildAt(0), R.id.tv_title));
        ((EditText) filtro.findViewById(R.id.editTextSearchTermo)).setText("contratos");
        especialidades.getChildAt(0).findViewById(R.id.check).performClick();
        especialidades.getChildAt(2).findViewById(R.id.check).performClick();
        // confirmar finishes the filter and hands its result code back to the city screen, which
        // reloads its lawyer list.
        confirmar(saoPaulo, pedido, filtro);
        List<String> soCarla = Arrays.asList("Carla Mendes");
        StartApp.idleUntil(() -> soCarla.equals(textos(advogados, R.id.tv_advogado_name)), 20000);
        assertEquals(soCarla, textos(advogados, R.id.tv_advogado_name));
        // getAdvogadosSearch holds the applied search as city slug, term and a JSON object of
        // specialty ids; here the checked rows 0 and 2 map to ids 1 and 3.
        assertArrayEquals(new String[]{"sao-paulo", "contratos", "{\"especialidades\":[1,3]}"},
                ApplicationController.getAdvogadosSearch());

        // Reopened for the same city, the filter shows the choice.
        pedido = filtro(saoPaulo);
        // A filtered list marks the next filter request with advogados_filtrados, and the reopened
        // filter shows the saved term and checks.
        assertTrue(pedido.getBooleanExtra("advogados_filtrados", false));
        filtro = iniciar(pedido);
        especialidades = lista(filtro, R.id.listView, 6);
        assertEquals("contratos", ((EditText) filtro.findViewById(R.id.editTextSearchTermo)).getText().toString());
        List<Boolean> marcadas = new ArrayList<Boolean>();
        // Collects the checked state of all six rows in order, so the expected list has true at
        // positions 0 and 2 only.
        for (int i = 0; i < 6; i++) {
            marcadas.add(((CheckBox) especialidades.getChildAt(i).findViewById(R.id.check)).isChecked());
        }
        assertEquals(Arrays.asList(true, false, true, false, false, false), marcadas);

        // Without the term, the two specialties (sent as "1,3") bring Daniel back.
        filtro.findViewById(R.id.bt_clear_termo).performClick();
        // confirmar is given the second request intent, the one that opened this filter instance.
        confirmar(saoPaulo, pedido, filtro);
        List<String> civilOuTrabalho = Arrays.asList("Carla Mendes", "Daniel Rocha");
        StartApp.idleUntil(() -> civilOuTrabalho.equals(textos(advogados, R.id.tv_advogado_name)), 20000);
        assertEquals(civilOuTrabalho, textos(advogados, R.id.tv_advogado_name));
    }

    @Test
    public void limparDesmarcaAsEspecialidades() throws Exception {
        Activity saoPaulo = cidade(0, 0);
        Intent pedido = filtro(saoPaulo);
        FilterAdvogadosActivity filtro = iniciar(pedido);
        ListView especialidades = lista(filtro, R.id.listView, 6);
        especialidades.getChildAt(0).findViewById(R.id.check).performClick();
        // bt_clear unchecks the one specialty checked above, so the stored search holds an empty
        // id array.
        filtro.findViewById(R.id.bt_clear).performClick();
        confirmar(saoPaulo, pedido, filtro);
        assertEquals("{\"especialidades\":[]}", ApplicationController.getAdvogadosSearch()[2]);
        // Waits for the reload's progress dialog to close, so the test does not end while it
        // shows.
        StartApp.idleUntil(() -> !AlertUtil.isProgressShowing(), 20000);
    }

    @Test
    public void perfilDoAdvogado() throws Exception {
        Activity saoPaulo = cidade(0, 0);
        // Row 0 opens the first lawyer's profile; its list counts three rows once loaded: the
        // profile header and two reviews.
        AdvogadoActivity perfil = abrir(saoPaulo, lista(saoPaulo, R.id.list_view, 3), 0);
        ListView lista = (ListView) perfil.findViewById(R.id.list);
        StartApp.idleUntil(() -> lista.getCount() == 3, 20000);
        assertEquals("Carla Mendes", texto(perfil, R.id.tv_advogado_name));
        // The mean of 5 and 4, rounded.
        assertEquals(5, ((RatingBar) perfil.findViewById(R.id.rb_advogado_rating)).getProgress());
        assertEquals("Atua em inventários, divórcios e contratos.", texto(perfil, R.id.tv_advogado_description));
        assertEquals("Direito Civil, Direito de Família.", texto(perfil, R.id.tv_advogado_especialidades));
        assertEquals("Rua Líbero Badaró, 425, Centro", texto(perfil, R.id.tv_address));
        assertEquals("01009-000, São Paulo - SP", texto(perfil, R.id.tv_address_2));
        assertEquals("Das 09:00 às 18:00", texto(perfil, R.id.horario_text));
        assertEquals("(11) 3105-1010", texto(perfil, R.id.tv_phone));
        assertEquals("carla@mendes-adv.example", texto(perfil, R.id.tv_email));

        // The phone row dials: the tel URI holds the digits of the shown number with the
        // punctuation removed, e.g. (11) 3105-1010 becomes 1131051010.
        assertEquals("tel:1131051010", clicar(perfil, R.id.tv_phone).getData().toString());
        // The e-mail row starts an intent that wraps the mail intent in EXTRA_INTENT; the address
        // sits in the wrapped intent's EXTRA_EMAIL.
        Intent email = clicar(perfil, R.id.tv_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"carla@mendes-adv.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("https://www.mendes-adv.example", clicar(perfil, R.id.tv_website).getData().toString());
        // The route row opens a maps URL with the office coordinates as the destination.
        assertEquals("http://maps.google.com/maps?daddr=-23.546,-46.636",
                clicar(perfil, R.id.tv_route).getData().toString());
        // The thumbnail starts the photo preview with the image URL in the imagem extra; iniciar
        // then builds that screen to check it starts.
        Intent foto = clicar(perfil, R.id.iv_thumb);
        assertEquals(PreviewPhotoPontoActivity.class.getName(), foto.getComponent().getClassName());
        assertEquals("https://www.lawyers-directory.example/media/advogados/carla-mendes.png",
                foto.getStringExtra("imagem"));
        iniciar(foto);

        // The reviews, newest first, under the profile; Bruno's long one has "read more" and opens in full.
        rolarAteOFim(lista);
        // After scrolling to the end, the visible rows' user names give the two reviews in order,
        // newest first.
        assertEquals(Arrays.asList("Bruno Lima", "Ana Souza"), textos(lista, R.id.tv_user_name));
        // The read-more checks below come after desenhar has drawn the whole screen once.
        desenhar(perfil);
        // getChildAt takes an index among the visible rows, so the adapter position is offset by
        // getFirstVisiblePosition; with the header scrolled off and first visible position 1,
        // position 1 is child 0.
        View longa = lista.getChildAt(1 - lista.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, longa.findViewById(R.id.tv_read_more).getVisibility());
        // Underlined, and still drawn smooth.
        assertEquals(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG, ((TextView) longa.findViewById(R.id.tv_read_more))
                .getPaintFlags() & (Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG));
        // The short review at position 2 has no read-more label.
        assertEquals(View.GONE, lista.getChildAt(2 - lista.getFirstVisiblePosition())
                .findViewById(R.id.tv_read_more).getVisibility());
        // abrir returns whatever activity the tap started, so its class is asserted next.
        Activity inteira = abrir(perfil, lista, 1);
        assertEquals(AdvogadoFullRatingActivity.class, inteira.getClass());
        assertEquals("Bruno Lima", texto(inteira, R.id.tv_user_name));
        assertTrue(texto(inteira, R.id.tv_comment).endsWith("uma advogada paciente e clara."));
    }

    @Test
    public void perfilIlegivelNaoDerrubaOPerfilNemAAvaliacao() throws Exception {
        Activity saoPaulo = cidade(0, 0);
        ListView advogados = lista(saoPaulo, R.id.list_view, 3);
        // The pattern matches any GET of one lawyer by numeric id with a query string; it is
        // answered with status 200 and an empty JSON object, which holds no lawyer fields.
        BackendServer.fail("GET /api/v2/ac/advogados/\\d+\\?.*", 200, "{}");
        // The try/finally calls answerAll even when an assertion fails.
        try {
            AdvogadoActivity perfil = abrir(saoPaulo, advogados, 0);
            // The profile must still close its progress dialog after the unreadable reply.
            StartApp.idleUntil(() -> !AlertUtil.isProgressShowing(), 20000);
            assertFalse(AlertUtil.isProgressShowing());
            // With no lawyer read, the rating screen the bar opens closes at once.
            ((RatingBar) perfil.findViewById(R.id.rb_user_rating)).setRating(3);
            assertTrue(iniciar(shadowOf(perfil).getNextStartedActivity()).isFinishing());
        } finally {
            BackendServer.answerAll();
        }
    }

    @Test
    public void datasDasAvaliacoesNoFusoDoAparelho() throws Exception {
        // The default time zone is JVM-wide, so it is saved here and restored in the finally block
        // for the tests that follow.
        TimeZone fuso = TimeZone.getDefault();
        // A phone in Brasília time: Ana's review, at 00:26 UTC on 10/09, was made there on the 9th.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            Activity saoPaulo = cidade(0, 0);
            // The first lawyer's profile; three rows are the header and two reviews.
            ListView lista = (ListView) abrir(saoPaulo, lista(saoPaulo, R.id.list_view, 3), 0).findViewById(R.id.list);
            StartApp.idleUntil(() -> lista.getCount() == 3, 20000);
            rolarAteOFim(lista);
            assertEquals(Arrays.asList("em 27/09/2026", "em 09/09/2026"), textos(lista, R.id.tv_date));
        } finally {
            TimeZone.setDefault(fuso);
        }
    }

    @Test
    public void semAvaliacoesORodapeEABarraAbremAAvaliacaoDoAdvogado() throws Exception {
        Activity saoPaulo = cidade(0, 0);
        // Row 2 is the third lawyer, who has no reviews, no website and no office hours, so those
        // two rows are gone.
        AdvogadoActivity perfil = abrir(saoPaulo, lista(saoPaulo, R.id.list_view, 3), 2);
        ListView lista = (ListView) perfil.findViewById(R.id.list);
        // Two rows: the profile header and a footer standing in for the reviews.
        StartApp.idleUntil(() -> lista.getCount() == 2, 20000);
        assertEquals("Eduarda Alves", texto(perfil, R.id.tv_advogado_name));
        assertEquals(View.GONE, perfil.findViewById(R.id.tv_website).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.horario_text).getVisibility());
        rolarAteOFim(lista);
        // The footer is a plain TextView at position 1, after the header.
        assertEquals("Este advogado ainda não tem avaliações.",
                ((TextView) lista.getChildAt(1 - lista.getFirstVisiblePosition())).getText().toString());

        // Tapping the footer opens the rating screen with no rating chosen, sent as 0.
        AdvogadoRatingActivity avaliacao = abrir(perfil, lista, 1);
        assertEquals(0, avaliacao.getIntent().getIntExtra("extra_rating", -1));
        assertEquals("Eduarda Alves", texto(avaliacao, R.id.tv_advogado_name));

        ((RatingBar) perfil.findViewById(R.id.rb_user_rating)).setRating(3);
        // Setting the profile's own rating bar starts the rating screen with the chosen value and
        // the lawyer object, whose id is 3.
        Intent barra = shadowOf(perfil).getNextStartedActivity();
        assertEquals(AdvogadoRatingActivity.class.getName(), barra.getComponent().getClassName());
        assertEquals(3, barra.getIntExtra("extra_rating", 0));
        assertEquals(3L, ((AdvogadoObject) barra.getSerializableExtra("extra_advogado")).id);
    }

    @Test
    public void avaliarAdvogado() throws Exception {
        // With no active Facebook session, sending the review has to go through the sign-in
        // screen.
        Session.setActiveSession(null);
        // cidade(2, 0) opens the first city of the third state, which lists one lawyer.
        Activity bh = cidade(2, 0);
        ListView advogados = lista(bh, R.id.list_view, 1);
        // The row's rating button starts the rating screen straight from the list.
        advogados.getChildAt(0).findViewById(R.id.advogadoRating).performClick();
        Intent pedido = shadowOf(bh).getNextStartedActivity();
        AdvogadoRatingActivity avaliacao = iniciar(pedido);
        assertEquals("Isabela Martins", texto(avaliacao, R.id.tv_advogado_name));

        View enviar = avaliacao.findViewById(R.id.bt_facebook);
        // Validation runs in order: with no rating the dialog asks for one, and the comment is
        // checked only once a rating is set.
        enviar.performClick();
        assertEquals("Deixe uma nota antes de enviar a avaliação", aviso());
        ((RatingBar) avaliacao.findViewById(R.id.rb_user_rating)).setRating(4);
        enviar.performClick();
        assertEquals("É necessário escrever um comentário antes de enviar a avaliação", aviso());
        String comentario = "Revisou o contrato social em uma semana.";
        ((EditText) avaliacao.findViewById(R.id.et_comment)).setText(comentario);
        enviar.performClick();

        // With rating and comment valid, the send button starts FacebookActivity instead of
        // posting at once.
        Intent login = shadowOf(avaliacao).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Activity facebook = iniciar(login);
        // The sign-in screen finishes by itself with RESULT_OK; that result is then delivered by
        // hand to the rating screen.
        StartApp.idleUntil(facebook::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
        shadowOf(avaliacao).receiveResult(login, Activity.RESULT_OK, null);
        // After the login result, the rating screen posts the review and starts the success
        // screen, awaited as its next started activity.
        StartApp.idleUntil(() -> shadowOf(avaliacao).peekNextStartedActivity() != null, 20000);
        Intent ok = shadowOf(avaliacao).getNextStartedActivity();
        assertEquals(AdvogadoRatingSuccessActivity.class.getName(), ok.getComponent().getClassName());
        Activity sucesso = iniciar(ok);
        assertEquals("Isabela Martins", texto(sucesso, R.id.tv_point_name));
        // The success screen shows the rated lawyer and the four stars just given.
        assertEquals(4, ((RatingBar) sucesso.findViewById(R.id.rb_point_rating)).getProgress());

        JSONObject guardada = null;
        // Reads the stored reviews from the backend and keeps the last one for lawyer id 7, the
        // one rated here.
        JSONArray todas = new JSONObject(BackendServer.query("avaliacoes")).getJSONArray("results");
        for (int i = 0; i < todas.length(); i++) {
            if (todas.getJSONObject(i).getInt("advogado") == 7) guardada = todas.getJSONObject(i);
        }
        assertEquals(4, guardada.getInt("pontuacao"));
        assertEquals(comentario, guardada.getString("comentario"));
        // The review is stored under backend user 1.
        assertEquals(1, guardada.getInt("user"));

        // The back button gives the success screen a result that makes the rating screen finish;
        // the rating screen's result then reaches the city list, which stays open.
        sucesso.findViewById(R.id.bt_back).performClick();
        shadowOf(avaliacao).receiveResult(ok, shadowOf(sucesso).getResultCode(), null);
        assertTrue(avaliacao.isFinishing());
        shadowOf(bh).receiveResult(pedido, shadowOf(avaliacao).getResultCode(), null);
        assertFalse(bh.isFinishing());

        AdvogadoActivity perfil = abrir(bh, advogados, 0);
        ListView lista = (ListView) perfil.findViewById(R.id.list);
        // Reopened, the profile shows two rows, the header and the one review, and its mean rating
        // is now 4.
        StartApp.idleUntil(() -> lista.getCount() == 2, 20000);
        assertEquals(4, ((RatingBar) perfil.findViewById(R.id.rb_advogado_rating)).getProgress());
        rolarAteOFim(lista);
        assertEquals(Arrays.asList(comentario), textos(lista, R.id.tv_comment));
        assertEquals(Arrays.asList("Ana Souza"), textos(lista, R.id.tv_user_name));
    }

    @Test
    public void avaliarAdvogadoSemConexaoMostraOErro() throws Exception {
        Session.setActiveSession(null);
        Activity bh = cidade(2, 0);
        lista(bh, R.id.list_view, 1).getChildAt(0).findViewById(R.id.advogadoRating).performClick();
        AdvogadoRatingActivity avaliacao = iniciar(shadowOf(bh).getNextStartedActivity());
        ((RatingBar) avaliacao.findViewById(R.id.rb_user_rating)).setRating(4);
        ((EditText) avaliacao.findViewById(R.id.et_comment)).setText("Sem conexão.");
        avaliacao.findViewById(R.id.bt_facebook).performClick();
        Intent login = shadowOf(avaliacao).getNextStartedActivity();
        Activity facebook = iniciar(login);
        StartApp.idleUntil(facebook::isFinishing, 5000);
        // The backend login is made to fail only after the sign-in screen has finished, so the
        // failure hits the request sent once the login result arrives.
        BackendServer.fail("POST /api/v2/login/.*");
        try {
            shadowOf(avaliacao).receiveResult(login, Activity.RESULT_OK, null);
            String erro = "Falha em registrar avaliação. Por favor tente novamente";
            // aviso reads the latest dialog's message; the wait ends when the error dialog
            // replaces the earlier ones.
            StartApp.idleUntil(() -> erro.equals(aviso()), 20000);
            assertEquals(erro, aviso());
        } finally {
            BackendServer.answerAll();
        }
    }

    // ------------------------------------------------------------------------------------------

    /** The left menu's Advogados entry; the states list once all three states show. */
    private static ListView advogados(Activity main) throws Exception {
        // Lets the first frames run, which create the options menu the menu entries use.
        StartApp.idleUntil(() -> false, 300);
        // The current list_view, if any, is kept so the wait below accepts only the list the menu
        // tap creates.
        View antes = main.findViewById(R.id.list_view);
        main.findViewById(R.id.tv_advogados).performClick();
        // Waits for that new list to show exactly three rows, the three states across both pages.
        StartApp.idleUntil(() -> {
            ListView l = main.findViewById(R.id.list_view);
            return l != null && l != antes && l.getChildCount() == 3;
        }, 20000);
        return main.findViewById(R.id.list_view);
    }

    /**
     * Returns the help dialog fragment only while it is added; null once dismissed or never shown,
     * which the first test uses to prove it does not show again.
     */
    private static HelpAdvogadosDialogFragment ajuda(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HelpAdvogadosDialogFragment && f.isAdded()) return (HelpAdvogadosDialogFragment) f;
        }
        return null;
    }

    /** From the app's start, the lawyers of a state's city (by row). */
    private static Activity cidade(int estado, int cidade) throws Exception {
        // Each call launches a fresh app; lista waits for cidade + 1 rows so row cidade exists
        // before it is tapped, e.g. cidade 1 waits for two rows.
        Activity main = StartApp.launch();
        Activity cidades = abrir(main, advogados(main), estado);
        return abrir(cidades, lista(cidades, R.id.list_view, cidade + 1), cidade);
    }

    /**
     * Selects the filter menu item and returns the intent it started, asserting that it targets
     * the filter screen.
     */
    private static Intent filtro(Activity advogados3) {
        shadowOf(advogados3).clickMenuItem(R.id.advogado_filter);
        Intent pedido = shadowOf(advogados3).getNextStartedActivity();
        assertEquals(FilterAdvogadosActivity.class.getName(), pedido.getComponent().getClassName());
        return pedido;
    }

    /**
     * The search menu item applies the filter and finishes the screen; its result code goes to the
     * city screen together with the request that opened the filter.
     */
    private static void confirmar(Activity advogados3, Intent pedido, Activity filtro) {
        shadowOf(filtro).clickMenuItem(R.id.ac_search_loc);
        assertTrue(filtro.isFinishing());
        shadowOf(advogados3).receiveResult(pedido, shadowOf(filtro).getResultCode(), null);
    }

    /** The list once it shows at least n rows (header and footer included). */
    private static ListView lista(Activity a, int id, int n) throws Exception {
        // Waits up to 20 seconds and then asserts, so a list that never fills fails with a message
        // naming the activity.
        ListView l = a.findViewById(id);
        StartApp.idleUntil(() -> l.getChildCount() >= n, 20000);
        assertTrue("rows of " + a.getClass().getSimpleName(), l.getChildCount() >= n);
        return l;
    }

    /** Scrolls down to the list's last row (a profile's reviews lie under its tall header). */
    private static void rolarAteOFim(ListView l) throws Exception {
        // setSelection on count - 1 jumps to the last row, e.g. position 2 of three; the wait ends
        // once that is the last visible position.
        l.setSelection(l.getCount() - 1);
        StartApp.idleUntil(() -> l.getChildCount() > 0 && l.getLastVisiblePosition() == l.getCount() - 1, 5000);
    }

    /** Draws the screen once, as the phone's display would: Robolectric lays views out but draws none. */
    private static void desenhar(Activity a) throws Exception {
        // The bitmap has the decor view's laid-out size; drawing is followed by a fixed 200 ms
        // wait whose condition is never true.
        View tela = a.getWindow().getDecorView();
        tela.draw(new Canvas(Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888)));
        StartApp.idleUntil(() -> false, 200);
    }

    /** Taps a row and starts the screen it asks for. */
    private static <T extends Activity> T abrir(Activity a, ListView l, int pos) throws Exception {
        // performItemClick needs the row view by its index among the children, so the position is
        // offset by the first visible position; the item id comes from the adapter.
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getItemIdAtPosition(pos));
        return iniciar(shadowOf(a).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T iniciar(Intent intent) throws Exception {
        // The activity class comes from the intent's component; the cast to T is unchecked, so a
        // caller expecting the wrong type fails only when the result is assigned.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the built activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent clicar(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the next intent the activity started, or null if the tap started none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String aviso() {
        // Reads the message of the most recently shown alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The texts of view id (0: the row itself) in the list's rows as shown; none while the list is hidden. */
    private static List<String> textos(ListView l, int id) {
        List<String> out = new ArrayList<String>();
        // The visibility check in the loop condition makes a hidden list yield an empty result;
        // rows whose view is missing or not a TextView are skipped.
        for (int i = 0; l.getVisibility() == View.VISIBLE && i < l.getChildCount(); i++) {
            View v = id == 0 ? l.getChildAt(i) : l.getChildAt(i).findViewById(id);
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }
}
