/*
 * Drives the complaint wizard under Robolectric. The main screen's Reclamar list leads to step one
 * (the types), step two (the questions) and step three (the answer). Robolectric only records each
 * screen's start, so each step is built by hand from the intent the previous screen started for
 * result. Helpers chain these steps and keep each screen and its intent in fields, so results can
 * later be handed back down the stack by hand.
 */
package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belrenia.mundojuridico.PointsTest.texto;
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
import com.belrenia.mundojuridico.util.Constants;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.StartApp;

/**
 * A complaint about a point (J7): the Reclamar list, the three wizard steps, the sign-in branches,
 * the stored answer; the breadcrumbs; a failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    /** The wizard's screens and how each was started. */
    private ShadowActivity.IntentForResult p1, p2, p3;
    /**
     * The built step screens, kept so each one's result code can be passed to the screen below it.
     */
    private Activity w1, w2, w3;

    @Before
    public void novoProcesso() {
        // Every test starts with no active session and no user, so sending takes the sign-in
        // branch unless the test signs in first.
        Session.setActiveSession(null);
        RatingTest.semUsuario();
    }

    private static Activity iniciar() throws Exception {
        // The location is given before launch, so the main screen starts with it.
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        Activity main = StartApp.launch();
        // The condition is never true, so only the 300 limit ends the wait, and queued work gets
        // that time to run.
        StartApp.idleUntil(() -> false, 300);
        return main;
    }

    /** The texts of the rows below the list's header, once loaded. */
    private static List<String> itens(Activity tela) throws InterruptedException {
        ListView lista = (ListView) tela.findViewById(R.id.list_view);
        // Row 0 is the header, so a count above 1 means at least one row or footer has been added.
        StartApp.idleUntil(() -> lista.getCount() > 1, 10000);
        StartApp.idleUntil(() -> false, 300);
        List<String> out = new ArrayList<String>();
        // Only rows on screen are read, starting after the header. With a header and just the
        // empty-data footer, the result is that footer's one text.
        for (int i = 1; i < lista.getChildCount(); i++) out.add(((TextView) lista.getChildAt(i)).getText().toString());
        return out;
    }

    /** Taps the list's row at that position; returns how the next screen was started. */
    private static ShadowActivity.IntentForResult tocar(Activity tela, int posicao) throws InterruptedException {
        // Called first so the list has loaded before the tap.
        itens(tela);
        ListView lista = (ListView) tela.findViewById(R.id.list_view);
        // Positions count the header. With tipo 2 in the first test, row 2 is the second text that
        // itens returns, "Instalações".
        lista.performItemClick(lista.getChildAt(posicao), posicao, posicao);
        return shadowOf(tela).getNextStartedActivityForResult();
    }

    /** Menu Reclamar: the point's row in the list. */
    private static View reclamar(Activity main, String ponto) throws Exception {
        main.findViewById(R.id.tv_complaint).performClick();
        StartApp.idleUntil(() -> false, 300);
        return RatingTest.linha(RatingTest.pontos(main), ponto);
    }

    /** Taps the point's row: the first step. */
    private void passo1(Activity main, View linha) {
        ListView pontos = (ListView) linha.getParent();
        pontos.performItemClick(linha, pontos.getPositionForView(linha), 0);
        p1 = shadowOf(main).getNextStartedActivityForResult();
        // Step one is built from the intent the main screen started for result.
        w1 = Robolectric.buildActivity(ComplaintW1Activity.class, p1.intent).setup().get();
    }

    /** From the app's start to the third step, by the type and question at those positions. */
    private void ate3(Activity main, String ponto, int tipo, int pergunta) throws Exception {
        passo1(main, reclamar(main, ponto));
        p2 = tocar(w1, tipo);
        w2 = Robolectric.buildActivity(ComplaintW2Activity.class, p2.intent).setup().get();
        p3 = tocar(w2, pergunta);
        w3 = Robolectric.buildActivity(ComplaintW3Activity.class, p3.intent).setup().get();
    }

    private void enviar(String resposta) {
        ((EditText) w3.findViewById(R.id.et_comment)).setText(resposta);
        w3.findViewById(R.id.bt_facebook).performClick();
    }

    @Test
    public void reclamacaoPassaPelosTresPassosEFicaGuardada() throws Exception {
        // Question position 2 taps "Faltam assentos na sala de espera.", which step three then
        // shows in tv_question.
        ate3(iniciar(), "Fórum João Mendes Júnior", 2, 2);
        assertEquals(Arrays.asList("Atendimento", "Instalações"), itens(w1));
        assertEquals(Arrays.asList("O prédio não tem acessibilidade.", "Faltam assentos na sala de espera."), itens(w2));
        assertEquals("Faltam assentos na sala de espera.", texto(w3.getWindow().getDecorView(), R.id.tv_question));

        // Not signed in: sending goes through the Facebook sign-in and the registration.
        enviar("  Metade das cadeiras do térreo está quebrada.  ");
        RatingTest.entrar(w3);
        Intent ok = RatingTest.aberta(w3, ComplaintSuccessActivity.class);
        // The answer was typed with spaces around it but is stored without them.
        JSONObject reclamacao = RatingTest.guardada("respostas", "resposta", "Metade das cadeiras do térreo está quebrada.");
        // The stored record links the answer to the point, the question and the new user by id.
        assertEquals(1, reclamacao.getInt("ponto"));
        assertEquals(4, reclamacao.getInt("questao"));
        assertEquals(1, reclamacao.getInt("user"));

        // Back on the success screen closes the whole wizard.
        Activity sucesso = Robolectric.buildActivity(ComplaintSuccessActivity.class, ok).setup().get();
        assertEquals("Fórum João Mendes Júnior", texto(sucesso.getWindow().getDecorView(), R.id.tv_point_name));
        sucesso.findViewById(R.id.bt_back).performClick();
        // Results are passed one screen down at a time, from step three to step one, each using
        // the code the screen above set.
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
        // Waits up to 10000 for the sign-in to set Constants.TOKEN. With the token already set,
        // this test sends with no RatingTest.entrar step.
        StartApp.idleUntil(() -> Constants.TOKEN != null, 10000);

        ate3(main, "OAB SP - Sede", 1, 1);
        enviar("Fui mal atendido na triagem.");
        RatingTest.aberta(w3, ComplaintSuccessActivity.class);
        JSONObject reclamacao = RatingTest.guardada("respostas", "resposta", "Fui mal atendido na triagem.");
        assertEquals(5, reclamacao.getInt("ponto"));
        assertEquals(1, reclamacao.getInt("questao"));
    }

    @Test
    public void migalhasVoltamUmOuDoisPassos() throws Exception {
        ate3(iniciar(), "OAB SP - Sede", 1, 1);
        // From the third step, "2" goes back to the questions.
        w3.findViewById(R.id.tv_step_2).performClick();
        // Step two gets step three's result and stays open, so the questions show again.
        shadowOf(w2).receiveResult(p3.intent, shadowOf(w3).getResultCode(), null);
        assertTrue(w3.isFinishing());
        assertFalse(w2.isFinishing());

        // From the third step, "1" goes back to the types.
        p3 = tocar(w2, 1);
        w3 = Robolectric.buildActivity(ComplaintW3Activity.class, p3.intent).setup().get();
        w3.findViewById(R.id.tv_step_1).performClick();
        // Step one's result passes through step two, which closes, and reaches step one, which
        // stays open.
        shadowOf(w2).receiveResult(p3.intent, shadowOf(w3).getResultCode(), null);
        shadowOf(w1).receiveResult(p2.intent, shadowOf(w2).getResultCode(), null);
        assertTrue(w3.isFinishing() && w2.isFinishing());
        assertFalse(w1.isFinishing());

        // From the second step, "1" goes back to the types.
        p2 = tocar(w1, 1);
        w2 = Robolectric.buildActivity(ComplaintW2Activity.class, p2.intent).setup().get();
        // Lets step two load its questions before its breadcrumb is tapped.
        itens(w2);
        w2.findViewById(R.id.tv_step_1).performClick();
        shadowOf(w1).receiveResult(p2.intent, shadowOf(w2).getResultCode(), null);
        assertTrue(w2.isFinishing());
        assertFalse(w1.isFinishing());
    }

    @Test
    public void semRedeOPasso1MostraORodapeSemDados() throws Exception {
        Activity main = iniciar();
        // Reached before the proxy is set, so the main screen's list of points still loads.
        View linha = reclamar(main, "OAB SP - Sede");
        // Every connection now goes to a closed port, as with the network down.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "1");
        try {
            passo1(main, linha);
            ListView tipos = (ListView) w1.findViewById(R.id.list_view);
            // The footer shows once the failed load has been handled.
            StartApp.idleUntil(() -> tipos.getFooterViewsCount() > 0, 10000);
            assertEquals(Arrays.asList("Nenhum dado encontrado."), itens(w1));
        } finally {
            // Cleared in finally, so later tests reach the network again even when an assertion
            // fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
