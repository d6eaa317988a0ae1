package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belrenia.mundojuridico.PointsTest.texto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.FacebookActivity;
import com.belrenia.mundojuridico.activity.PointActivity;
import com.belrenia.mundojuridico.activity.RatingActivity;
import com.belrenia.mundojuridico.activity.RatingSuccessActivity;
import com.belrenia.mundojuridico.util.Constants;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BackendServer;
import stubs.StartApp;

/**
 * Rating a point (J6) from the points list: the Facebook sign-in and backend login, the stored
 * rating, the refusals, and the registration a refused token leads to after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** How the points list started the rating screen. */
    private ShadowActivity.IntentForResult pedido;

    /** Preferences start empty in each test; this clears what a new process would not hold. */
    @Before
    public void novoProcesso() {
        Session.setActiveSession(null);
        semUsuario();
    }

    static void semUsuario() {
        Constants.FACEBOOK_USER_ID = Constants.FACEBOOK_USER_NAME = Constants.FACEBOOK_USER_EMAIL = null;
        Constants.FACEBOOK_USER_ACCESS_TOKEN = Constants.TOKEN = Constants.USER_ID = null;
    }

    /** The launched app's points list, its nearest rows laid out. */
    static ListView pontos(Activity main) throws InterruptedException {
        ListView lista = (ListView) main.findViewById(android.R.id.list);
        StartApp.idleUntil(() -> lista.getAdapter() != null
                && lista.getAdapter().getCount() > lista.getHeaderViewsCount() + 2, 20000);
        StartApp.idleUntil(() -> lista.getChildCount() > 1, 5000);
        return lista;
    }

    /** The row of the named point, scrolled into view. */
    static View linha(ListView lista, String nome) throws InterruptedException {
        for (int p = 0; p < lista.getCount(); p++) {
            lista.setSelection(p);
            StartApp.idleUntil(() -> false, 100);
            for (int i = 0; i < lista.getChildCount(); i++) {
                TextView t = (TextView) lista.getChildAt(i).findViewById(R.id.tv_point_name);
                if (t != null && t.getText().toString().equals(nome)) return lista.getChildAt(i);
            }
        }
        throw new AssertionError("sem a linha " + nome);
    }

    /** Taps the row's rating link, gives the stars and the comment, and sends. */
    private RatingActivity avaliar(Activity main, String ponto, int nota, String comentario) throws Exception {
        linha(pontos(main), ponto).findViewById(R.id.pointRating).performClick();
        pedido = shadowOf(main).getNextStartedActivityForResult();
        RatingActivity avaliacao = Robolectric.buildActivity(RatingActivity.class, pedido.intent).setup().get();
        assertEquals(ponto, texto(avaliacao.getWindow().getDecorView(), R.id.tv_point_name));
        ((RatingBar) avaliacao.findViewById(R.id.rb_user_rating)).setProgress(nota);
        ((EditText) avaliacao.findViewById(R.id.et_comment)).setText(comentario);
        avaliacao.findViewById(R.id.bt_facebook).performClick();
        return avaliacao;
    }

    /** The screen the given one opened next (waited for). */
    static Intent aberta(Activity tela, Class<?> esperada) throws InterruptedException {
        StartApp.idleUntil(() -> shadowOf(tela).peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult proxima = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(esperada.getName(), proxima == null ? null : proxima.intent.getComponent().getClassName());
        return proxima.intent;
    }

    /** Signs in on the FacebookActivity the given screen opened, and hands its result back. */
    static void entrar(Activity tela) throws InterruptedException {
        Intent login = aberta(tela, FacebookActivity.class);
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
        StartApp.idleUntil(facebook::isFinishing, 5000);
        shadowOf(tela).receiveResult(login, shadowOf(facebook).getResultCode(), null);
    }

    /** The item of the backend's collection whose field holds that text. */
    static JSONObject guardada(String colecao, String campo, String texto) throws Exception {
        JSONArray todas = new JSONObject(BackendServer.query(colecao)).getJSONArray("results");
        for (int i = 0; i < todas.length(); i++) {
            if (todas.getJSONObject(i).getString(campo).equals(texto)) return todas.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject guardada(String comentario) throws Exception {
        return guardada("comentarios", "comentario", comentario);
    }

    private static int estrelas(View v) {
        return ((RatingBar) v.findViewById(R.id.rb_point_rating)).getProgress();
    }

    @Test
    public void avaliaUmPontoDepoisDeEntrar() throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        Activity main = StartApp.launch();
        String comentario = "Atendimento cordial na recepção.";
        RatingActivity avaliacao = avaliar(main, "OAB SP - Sede", 4, comentario);
        entrar(avaliacao);

        Intent ok = aberta(avaliacao, RatingSuccessActivity.class);
        JSONObject nota = guardada(comentario);
        assertEquals(5, nota.getInt("ponto"));
        assertEquals(4, nota.getInt("pontuacao"));
        assertEquals(1, nota.getInt("user"));
        Activity sucesso = Robolectric.buildActivity(RatingSuccessActivity.class, ok).setup().get();
        assertEquals("OAB SP - Sede", texto(sucesso.getWindow().getDecorView(), R.id.tv_point_name));
        assertEquals(4, estrelas(sucesso.getWindow().getDecorView()));

        // Back closes both screens and the list reloads with the point's new average.
        sucesso.findViewById(R.id.bt_back).performClick();
        shadowOf(avaliacao).receiveResult(ok, shadowOf(sucesso).getResultCode(), null);
        assertTrue(avaliacao.isFinishing());
        shadowOf(main).receiveResult(pedido.intent, shadowOf(avaliacao).getResultCode(), null);
        ListView lista = pontos(main);
        // The nearest row, once the reloaded list shows it.
        StartApp.idleUntil(() -> estrelas(PointsTest.linha(lista, 0)) == 4, 10000);
        View linha = linha(lista, "OAB SP - Sede");
        assertEquals(4, estrelas(linha));

        // The point's reviews show it.
        lista.performItemClick(linha, lista.getPositionForView(linha), 0);
        Activity ponto = Robolectric.buildActivity(PointActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ListView avaliacoes = (ListView) ponto.findViewById(R.id.list);
        StartApp.idleUntil(() -> avaliacoes.getAdapter().getCount() == 2, 10000);
        assertEquals(comentario, texto(avaliacoes.getAdapter().getView(1, null, avaliacoes), R.id.tv_comment));
    }

    @Test
    public void recusaAvaliacaoSemNotaOuSemComentario() throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        RatingActivity avaliacao = avaliar(StartApp.launch(), "OAB SP - Sede", 0, "Sem nota.");
        assertEquals("Deixe uma nota antes de enviar a avaliação",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((RatingBar) avaliacao.findViewById(R.id.rb_user_rating)).setProgress(3);
        ((EditText) avaliacao.findViewById(R.id.et_comment)).setText("");
        avaliacao.findViewById(R.id.bt_facebook).performClick();
        assertEquals("É necessário escrever um comentário antes de enviar a avaliação",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(avaliacao).peekNextStartedActivityForResult());
        assertNull(guardada("Sem nota."));
    }

    /**
     * After a restart the saved user comes back from the preferences. When the backend refuses the
     * saved token, the app registers again with the Facebook token the sign-in saved, and the
     * rating is stored: the same user's second one.
     */
    @Test
    public void depoisDeReiniciarUmTokenRecusadoLevaAoRegistroComOTokenDoFacebookSalvo() throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        RatingActivity primeira = avaliar(StartApp.launch(), "OAB SP - Sede", 5, "Sala de espera confortável.");
        entrar(primeira);
        aberta(primeira, RatingSuccessActivity.class);

        // The process ends; the backend no longer takes the saved token.
        semUsuario();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_token", "vencido").commit();
        Activity main = StartApp.launch();
        StartApp.idleUntil(() -> Constants.FACEBOOK_USER_ACCESS_TOKEN != null, 5000);

        String comentario = "Fila longa, mas resolveram no mesmo dia.";
        RatingActivity segunda = avaliar(main, "Procon-SP Poupatempo Sé", 3, comentario);
        // The Facebook session is still open: no new sign-in.
        aberta(segunda, RatingSuccessActivity.class);
        JSONObject nota = guardada(comentario);
        assertEquals(2, nota.getInt("ponto"));
        assertEquals(1, nota.getInt("user"));
        assertEquals(1, guardada("Sala de espera confortável.").getInt("user"));
    }
}
