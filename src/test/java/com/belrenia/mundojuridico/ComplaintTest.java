package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.ComplaintSuccessActivity;
import com.belrenia.mundojuridico.activity.ComplaintW1Activity;
import com.belrenia.mundojuridico.activity.ComplaintW2Activity;
import com.belrenia.mundojuridico.activity.ComplaintW3Activity;
import com.belrenia.mundojuridico.activity.FacebookActivity;
import com.belrenia.mundojuridico.util.Constants;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.BackendServer;
import stubs.StartApp;

/**
 * A complaint about a point (J7): the Reclamar list, the three wizard steps, the sign-in, the
 * stored answer and the success screen; the breadcrumbs; a failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    /** The wizard's screens and the intents that started them. */
    private ShadowActivity.IntentForResult p1, p2, p3;
    private Activity w1, w2, w3;

    @Before
    public void novaInstalacao() {
        // Preferences start empty in each test; so does what a new process holds in memory.
        Session.setActiveSession(null);
        Constants.FACEBOOK_USER_ID = Constants.FACEBOOK_USER_NAME = Constants.FACEBOOK_USER_EMAIL = null;
        Constants.FACEBOOK_USER_ACCESS_TOKEN = Constants.TOKEN = Constants.USER_ID = null;
    }

    private static Activity iniciar() throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        Activity main = StartApp.launch();
        StartApp.idleUntil(() -> false, 300);
        return main;
    }

    /** The rows' texts below the list's header. */
    private static List<String> itens(ListView lista) throws InterruptedException {
        StartApp.idleUntil(() -> lista.getCount() > 1, 10000);
        StartApp.idleUntil(() -> false, 300);
        List<String> out = new ArrayList<String>();
        for (int i = 1; i < lista.getChildCount(); i++) out.add(((TextView) lista.getChildAt(i)).getText().toString());
        return out;
    }

    /** Menu Reclamar: the point's row in the list. */
    private static View reclamar(Activity main, String ponto) throws Exception {
        main.findViewById(R.id.tv_complaint).performClick();
        StartApp.idleUntil(() -> false, 300);
        return RatingTest.linha(RatingTest.pontos(main), ponto);
    }

    /** Taps the point's row: the first step. */
    private ListView passo1(Activity main, View linha) throws Exception {
        ListView pontos = (ListView) linha.getParent();
        pontos.performItemClick(linha, pontos.getPositionForView(linha), 0);
        p1 = shadowOf(main).getNextStartedActivityForResult();
        w1 = Robolectric.buildActivity(ComplaintW1Activity.class, p1.intent).setup().get();
        return (ListView) w1.findViewById(R.id.list_view);
    }

    /** From the app's start to the third step, by the rows at those positions. */
    private void ate3(Activity main, String ponto, int tipo, int pergunta) throws Exception {
        ListView tipos = passo1(main, reclamar(main, ponto));
        itens(tipos);
        tipos.performItemClick(tipos.getChildAt(tipo), tipo, tipo);
        p2 = shadowOf(w1).getNextStartedActivityForResult();
        w2 = Robolectric.buildActivity(ComplaintW2Activity.class, p2.intent).setup().get();
        ListView perguntas = (ListView) w2.findViewById(R.id.list_view);
        itens(perguntas);
        perguntas.performItemClick(perguntas.getChildAt(pergunta), pergunta, pergunta);
        p3 = shadowOf(w2).getNextStartedActivityForResult();
        w3 = Robolectric.buildActivity(ComplaintW3Activity.class, p3.intent).setup().get();
    }

    /** Types the answer, sends it, and waits for the next screen the third step opens. */
    private Intent enviar(String resposta) throws InterruptedException {
        ((EditText) w3.findViewById(R.id.et_comment)).setText(resposta);
        w3.findViewById(R.id.bt_facebook).performClick();
        StartApp.idleUntil(() -> shadowOf(w3).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult proxima = shadowOf(w3).getNextStartedActivityForResult();
        return proxima == null ? null : proxima.intent;
    }

    /** The stored complaint with that answer. */
    private static JSONObject guardada(String resposta) throws Exception {
        JSONArray todas = new JSONObject(BackendServer.query("respostas")).getJSONArray("results");
        for (int i = 0; i < todas.length(); i++) {
            if (todas.getJSONObject(i).getString("resposta").equals(resposta)) return todas.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void reclamacaoPassaPelosTresPassosEFicaGuardada() throws Exception {
        Activity main = iniciar();
        ListView tipos = passo1(main, reclamar(main, "Fórum João Mendes Júnior"));
        assertEquals(Arrays.asList("Atendimento", "Instalações"), itens(tipos));
        tipos.performItemClick(tipos.getChildAt(2), 2, 2);
        p2 = shadowOf(w1).getNextStartedActivityForResult();
        w2 = Robolectric.buildActivity(ComplaintW2Activity.class, p2.intent).setup().get();
        ListView perguntas = (ListView) w2.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("O prédio não tem acessibilidade.", "Faltam assentos na sala de espera."), itens(perguntas));
        perguntas.performItemClick(perguntas.getChildAt(2), 2, 2);
        p3 = shadowOf(w2).getNextStartedActivityForResult();
        w3 = Robolectric.buildActivity(ComplaintW3Activity.class, p3.intent).setup().get();
        assertEquals("Faltam assentos na sala de espera.", ((TextView) w3.findViewById(R.id.tv_question)).getText().toString());

        // Not signed in: sending opens the Facebook sign-in first.
        Intent login = enviar("  Metade das cadeiras do térreo está quebrada.  ");
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
        StartApp.idleUntil(facebook::isFinishing, 5000);
        shadowOf(w3).receiveResult(login, shadowOf(facebook).getResultCode(), null);
        StartApp.idleUntil(() -> shadowOf(w3).peekNextStartedActivityForResult() != null, 10000);
        Intent ok = shadowOf(w3).getNextStartedActivityForResult().intent;
        assertEquals(ComplaintSuccessActivity.class.getName(), ok.getComponent().getClassName());

        JSONObject reclamacao = guardada("Metade das cadeiras do térreo está quebrada.");
        assertEquals(1, reclamacao.getInt("ponto"));
        assertEquals(4, reclamacao.getInt("questao"));
        assertEquals(1, reclamacao.getInt("user"));

        // Back on the success screen closes the whole wizard.
        Activity sucesso = Robolectric.buildActivity(ComplaintSuccessActivity.class, ok).setup().get();
        assertEquals("Fórum João Mendes Júnior", ((TextView) sucesso.findViewById(R.id.tv_point_name)).getText().toString());
        sucesso.findViewById(R.id.bt_back).performClick();
        shadowOf(w3).receiveResult(ok, shadowOf(sucesso).getResultCode(), null);
        shadowOf(w2).receiveResult(p3.intent, shadowOf(w3).getResultCode(), null);
        shadowOf(w1).receiveResult(p2.intent, shadowOf(w2).getResultCode(), null);
        assertTrue(w3.isFinishing() && w2.isFinishing() && w1.isFinishing());
    }

    @Test
    public void quemJaEntrouEnviaSemEntrarDeNovo() throws Exception {
        Activity main = iniciar();
        main.findViewById(R.id.tv_user).performClick();
        StartApp.idleUntil(() -> false, 300);
        main.findViewById(R.id.bt_login).performClick();
        StartApp.idleUntil(() -> Constants.TOKEN != null, 10000);

        ate3(main, "OAB SP - Sede", 1, 1);
        Intent ok = enviar("Fui mal atendido na triagem.");
        assertEquals(ComplaintSuccessActivity.class.getName(), ok.getComponent().getClassName());
        JSONObject reclamacao = guardada("Fui mal atendido na triagem.");
        assertEquals(5, reclamacao.getInt("ponto"));
        assertEquals(1, reclamacao.getInt("questao"));
    }

    @Test
    public void migalhasVoltamUmOuDoisPassos() throws Exception {
        Activity main = iniciar();
        ate3(main, "OAB SP - Sede", 1, 1);
        // Step 2 from the third step: back to the questions.
        w3.findViewById(R.id.tv_step_2).performClick();
        shadowOf(w2).receiveResult(p3.intent, shadowOf(w3).getResultCode(), null);
        assertTrue(w3.isFinishing());
        assertFalse(w2.isFinishing());

        // Step 1 from the third step: back to the types.
        ListView perguntas = (ListView) w2.findViewById(R.id.list_view);
        perguntas.performItemClick(perguntas.getChildAt(1), 1, 1);
        p3 = shadowOf(w2).getNextStartedActivityForResult();
        w3 = Robolectric.buildActivity(ComplaintW3Activity.class, p3.intent).setup().get();
        w3.findViewById(R.id.tv_step_1).performClick();
        shadowOf(w2).receiveResult(p3.intent, shadowOf(w3).getResultCode(), null);
        shadowOf(w1).receiveResult(p2.intent, shadowOf(w2).getResultCode(), null);
        assertTrue(w3.isFinishing() && w2.isFinishing());
        assertFalse(w1.isFinishing());

        // Step 1 from the second step: back to the types.
        ListView tipos = (ListView) w1.findViewById(R.id.list_view);
        tipos.performItemClick(tipos.getChildAt(1), 1, 1);
        p2 = shadowOf(w1).getNextStartedActivityForResult();
        w2 = Robolectric.buildActivity(ComplaintW2Activity.class, p2.intent).setup().get();
        itens((ListView) w2.findViewById(R.id.list_view));
        w2.findViewById(R.id.tv_step_1).performClick();
        shadowOf(w1).receiveResult(p2.intent, shadowOf(w2).getResultCode(), null);
        assertTrue(w2.isFinishing());
        assertFalse(w1.isFinishing());
    }

    /** With no network the types can't load: the list gets the "no data" footer. */
    @Test
    public void semRedeOPasso1MostraORodapeSemDados() throws Exception {
        Activity main = iniciar();
        View linha = reclamar(main, "OAB SP - Sede");
        // Every connection now goes to a closed port, as with the network down.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "1");
        try {
            ListView tipos = passo1(main, linha);
            StartApp.idleUntil(() -> tipos.getFooterViewsCount() > 0, 10000);
            StartApp.idleUntil(() -> false, 300);
            assertEquals(Arrays.asList("Nenhum dado encontrado."), itens(tipos));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
