package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.util.Constants;

/**
 * Login com o Facebook. Abre a sessão ativa, busca o usuário (/me) e preenche
 * Constants.FACEBOOK_USER_*. Devolve RESULT_OK com o usuário preenchido; RESULT_CANCELED quando o
 * login falha ou é abandonado. Quem chama faz o login no servidor e grava as preferências.
 */
public class FacebookActivity extends ActionBarActivity {

    /**
     * The callback can report an opened session more than once (e.g. OPENED, then
     * OPENED_TOKEN_UPDATED); the user is requested only once.
     */
    private boolean mBuscandoUsuario = false;

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.facebook_login_title);

        // The result stays RESULT_CANCELED unless the user is read.
        Session.openActiveSession(this, true, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        if (session.isOpened()) {
            if (!mBuscandoUsuario) {
                mBuscandoUsuario = true;
                makeMeRequest(session);
            }
        } else if (session.isClosed()) {
            // Login failed or was left
            finish();
        }
    }

    private void makeMeRequest(final Session session) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, com.facebook.Response response) {
                if (user != null && response.getError() == null) {
                    Constants.FACEBOOK_USER_NAME = user.getName();
                    Constants.FACEBOOK_USER_ID = user.getId();
                    Constants.FACEBOOK_USER_ACCESS_TOKEN = session.getAccessToken();

                    // Email may be absent from the Graph reply; the old value is kept then, as in
                    // ProfileFragment.
                    if (user.asMap().get("email") != null)
                        Constants.FACEBOOK_USER_EMAIL = user.asMap().get("email").toString();

                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }
}
