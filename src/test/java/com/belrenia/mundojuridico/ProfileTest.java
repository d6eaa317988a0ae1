/*
 * Robolectric tests of the profile screen, which is reached by tapping the user name on the main
 * activity. Each test opens it through perfil and signs in through entrar where it needs a user. A
 * review's row is found in the profile's list by the name in its header, and the first review
 * under that row is taken with avaliacao. grupo scans only the rows that are laid out, so the
 * tall-screen qualifier is what lets every row be found. Before each test the Facebook session and
 * the app's static user fields are cleared. Each injected backend failure is undone in a finally
 * block.
 */
package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belrenia.mundojuridico.PointsTest.texto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.AdvogadoActivity;
import com.belrenia.mundojuridico.activity.AdvogadoFullRatingActivity;
import com.belrenia.mundojuridico.activity.FullRatingActivity;
import com.belrenia.mundojuridico.activity.PointActivity;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.alert.AlertUtil;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;
import stubs.StartApp;

/**
 * The profile (J19): sign in and out, my reviews of points and lawyers, each opening its place or
 * the whole review, the user kept for the next start, and deleting a review. A tall screen shows
 * every review at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
public class ProfileTest {

    /**
     * Runs before each test because the user fields in Constants are statics, which carry over
     * from one test to the next while the preferences start empty.
     */
    @Before
    public void novoProcesso() {
        Session.setActiveSession(null);
        // Reuses RatingTest's reset, so both suites start from the same signed-out state.
        RatingTest.semUsuario();
    }

    /**
     * The progress dialog is held statically by the app; hiding it after each test keeps a later
     * test's app from dismissing a window that belongs to this one.
     */
    @After
    public void fecharProgresso() {
        AlertUtil.hideProgressDialog();
    }

    /** The launched app on its Perfil screen. */
    private static Activity perfil() throws Exception {
        // The location is set before launch, so the app has it from its first screen.
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        Activity main = StartApp.launch();
        // With a condition that never holds, the call only lets the app's queued work run for 300
        // ms, so tv_user is in place before it is tapped.
        StartApp.idleUntil(() -> false, 300);
        // The profile opens inside the same activity, so the returned main activity is the one
        // whose views the tests search afterwards.
        main.findViewById(R.id.tv_user).performClick();
        StartApp.idleUntil(() -> false, 300);
        return main;
    }

    /** The row of the named point or lawyer, or null. */
    private static View grupo(Activity main, String nome) {
        ListView lista = (ListView) main.findViewById(R.id.list_view);
        // Only the ListView's current children are read, not its adapter, so a row scrolled off
        // screen counts as absent. Children with no tv_user_name are skipped, and the first exact
        // name match wins.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View t = lista.getChildAt(i).findViewById(R.id.tv_user_name);
            if (t != null && ((TextView) t).getText().toString().equals(nome)) return lista.getChildAt(i);
        }
        return null;
    }

    /** Taps the login button and waits for my reviews. */
    private static void entrar(Activity main) throws InterruptedException {
        main.findViewById(R.id.bt_login).performClick();
        // Waits up to ten seconds for the lawyer review's row, which shows that sign-in and the
        // list load have both finished.
        StartApp.idleUntil(() -> grupo(main, "Daniel Rocha") != null, 10000);
    }

    /** The first review shown under a row. */
    private static View avaliacao(View grupo) {
        // ViewGroup.getChildAt returns null when the container is empty, so callers assume the row
        // holds at least one review.
        return ((ViewGroup) grupo.findViewById(R.id.comentarios_container)).getChildAt(0);
    }

    @Test
    public void entrarMostraMinhasAvaliacoesECadaUmaAbreSeuLugar() throws Exception {
        Activity main = perfil();
        // Before sign-in the header shows the guest name and the list has none of the user's
        // reviews.
        assertEquals("Visitante", texto(main.getWindow().getDecorView(), R.id.tv_profile_name));
        assertNull(grupo(main, "Daniel Rocha"));

        entrar(main);
        View tela = main.getWindow().getDecorView();
        assertEquals("Usuário de Teste", texto(tela, R.id.tv_profile_name));
        assertNotNull(grupo(main, "Fórum João Mendes Júnior"));
        assertNotNull(grupo(main, "Carla Mendes"));
        View ponto = grupo(main, "Defensoria Pública - Unidade Central");
        View advogado = grupo(main, "Daniel Rocha");
        assertTrue(texto(ponto, R.id.tv_comment).startsWith("Precisei voltar duas vezes com documentos."));
        assertTrue(texto(advogado, R.id.tv_comment).startsWith("Bom, mas demora a responder."));

        // Drawn once, as the display would, the long reviews offer "read more" and open whole.
        tela.draw(new Canvas(Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888)));
        // The draw above lets the review measure its text, so it can tell it is long. The tap on
        // the review body then starts the full-review screen.
        avaliacao(advogado).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each later read gets
        // the activity started after this one.
        Activity inteira = Robolectric.buildActivity(AdvogadoFullRatingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View t = inteira.getWindow().getDecorView();
        assertEquals("Daniel Rocha", texto(t, R.id.tv_advogado_name));
        assertEquals("Ana Souza", texto(t, R.id.tv_user_name));
        // endsWith checks that the full screen holds the whole comment, including the end that the
        // list row cuts off.
        assertTrue(texto(t, R.id.tv_comment).endsWith("nenhuma reunião começou no horário marcado."));
        avaliacao(ponto).performClick();
        inteira = Robolectric.buildActivity(FullRatingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(texto(inteira.getWindow().getDecorView(), R.id.tv_comment).endsWith("explicou tudo com calma."));

        // The row's head opens the lawyer or the point.
        advogado.findViewById(R.id.pontoContainer).performClick();
        // The lawyer's id travels as the id_advogado extra. The default of 0 would make the check
        // fail if the extra were missing.
        Intent aberto = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvogadoActivity.class.getName(), aberto.getComponent().getClassName());
        assertEquals(2, aberto.getLongExtra("id_advogado", 0));
        ponto.findViewById(R.id.pontoContainer).performClick();
        assertEquals(PointActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // For a point, the test checks the chosen point in the presenter's static mPoint rather
        // than in the intent.
        assertEquals("Defensoria Pública - Unidade Central", PointsPresenter.mPoint.name);

        // Signing out clears the user and the list.
        main.findViewById(R.id.bt_login).performClick();
        // Tapped while a user is signed in, the same bt_login signs out. The list and the saved
        // pref_facebook_id are waited for separately, since either can clear first.
        StartApp.idleUntil(() -> grupo(main, "Daniel Rocha") == null, 10000);
        StartApp.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pref_facebook_id", null) == null, 5000);
        assertEquals("Visitante", texto(tela, R.id.tv_profile_name));
        assertEquals(null, Constants.FACEBOOK_USER_ID);
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pref_facebook_id", null));
    }

    @Test
    public void loginERegistroRecusadosAvisamSemRepetirORegistro() throws Exception {
        Activity main = perfil();
        // The pattern covers both the login and the registro endpoints, so the registration that
        // follows a refused login meets the same 400.
        BackendServer.fail("POST /api/v2/(login|registro)/.*", 400, "{\"non_field_errors\": [\"Esta conta já existe.\"]}");
        try {
            main.findViewById(R.id.bt_login).performClick();
            // Waits for an alert whose message starts with Falha, passing over any other dialog
            // that shows first.
            StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Falha"), 10000);
        } finally {
            // Restores normal answers even if the wait throws, so later steps and tests get a
            // working backend.
            BackendServer.answerAll();
        }
        assertEquals("Falha em associar conta do facebook. Por favor tente novamente",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The closed session clears the user in a later step than the dialog.
        StartApp.idleUntil(() -> Constants.FACEBOOK_USER_ID == null, 5000);
        assertNull(Constants.FACEBOOK_USER_ID);
    }

    @Test
    public void quemEntrouContinuaDentroNoProximoInicio() throws Exception {
        // A first sign-in writes the user to the preferences.
        entrar(perfil());

        // The process ends; the next start reads the user back from the preferences.
        RatingTest.semUsuario();
        // The statics are cleared but the preferences kept, so this second launch has to rebuild
        // the user from the stored preferences alone.
        Activity main = perfil();
        StartApp.idleUntil(() -> grupo(main, "Daniel Rocha") != null, 10000);
        assertEquals("Usuário de Teste", texto(main.getWindow().getDecorView(), R.id.tv_profile_name));
        assertNotNull(grupo(main, "Daniel Rocha"));
    }

    /** Taps a row's close icon: the question whether to delete. */
    private static View perguntaApagar(Activity main, String nome) throws InterruptedException {
        // The close icon belongs to the row's first review, so only that review is offered for
        // deletion.
        avaliacao(grupo(main, nome)).findViewById(R.id.iv_close).performClick();
        StartApp.idleUntil(() -> false, 300);
        // The confirmation is a support DialogFragment added under the tag JusticaNaLinha; its
        // view holds tv_delete and tv_close.
        return ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("JusticaNaLinha")).getView();
    }

    @Test
    public void apagarSemRespostaOuComErroNaoRemoveNemSai() throws Exception {
        Activity main = perfil();
        entrar(main);
        // The stored comments are taken before any delete, so the end can show the backend is
        // unchanged.
        String forum = "Fórum João Mendes Júnior", antes = BackendServer.query("comentarios");
        BackendServer.fail("DELETE .*");
        try {
            // No answer at all: nothing is said to be removed.
            perguntaApagar(main, forum).findViewById(R.id.tv_delete).performClick();
            // Waits for the progress dialog to close, then a further half second so a toast posted
            // by the failure would have time to show.
            StartApp.idleUntil(() -> !AlertUtil.isProgressShowing(), 10000);
            StartApp.idleUntil(() -> false, 500);
            assertNotEquals("Comentário removido com sucesso.", ShadowToast.getTextOfLatestToast());
            // An error answer leaves the user signed in.
            BackendServer.fail("DELETE .*", 404, "{\"detail\": \"Não encontrado.\"}");
            perguntaApagar(main, forum).findViewById(R.id.tv_delete).performClick();
            StartApp.idleUntil(() -> !AlertUtil.isProgressShowing(), 10000);
            StartApp.idleUntil(() -> false, 500);
        } finally {
            BackendServer.answerAll();
        }
        // After both failures the user is still signed in, the row is still there, and the
        // backend's comment list matches the earlier snapshot.
        assertEquals("Usuário de Teste", texto(main.getWindow().getDecorView(), R.id.tv_profile_name));
        assertNotNull(Constants.FACEBOOK_USER_ID);
        assertNotNull(grupo(main, forum));
        assertEquals(antes, BackendServer.query("comentarios"));
    }

    @Test
    public void apagarPerguntaAntesERemoveNoServidor() throws Exception {
        Activity main = perfil();
        entrar(main);
        String niteroi = "Defensoria Pública de Niterói";
        // tv_close cancels the question, so the review for point 12 must still be stored.
        perguntaApagar(main, niteroi).findViewById(R.id.tv_close).performClick();
        StartApp.idleUntil(() -> false, 300);
        assertTrue(BackendServer.query("comentarios").contains("\"ponto\":12"));

        perguntaApagar(main, niteroi).findViewById(R.id.tv_delete).performClick();
        // Only that review goes: the others stay on screen while the list reloads.
        StartApp.idleUntil(() -> grupo(main, niteroi) == null, 10000);
        // This is checked as soon as the deleted row goes and before the reload ends, which shows
        // the other rows were not cleared along with it.
        assertNotNull(grupo(main, "Daniel Rocha"));
        // Waits for the reloaded list to settle in the same state before the toast is read.
        StartApp.idleUntil(() -> grupo(main, niteroi) == null && grupo(main, "Daniel Rocha") != null, 10000);
        assertEquals("Comentário removido com sucesso.", ShadowToast.getTextOfLatestToast());
        assertNull(grupo(main, niteroi));
        assertFalse(BackendServer.query("comentarios").contains("\"ponto\":12"));
    }
}
