// Stand-in for the Facebook SDK 3 Graph request (/me only), not the real library: no network. An
// opened session answers with the one stand-in user; any other session answers with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    static final String STAND_IN_USER_ID = "100000000000001";
    static final String STAND_IN_USER_NAME = "Usuário de Teste";
    static final String STAND_IN_USER_EMAIL = "usuario.teste@example.com";

    private final Session mSession;
    private final GraphUserCallback mCallback;
    private Bundle mParameters;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * The parameters are stored but never read, so a fields list does not shape the answer, unlike
     * the real SDK, which sends them with the request.
     */
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * No network call: the answer is posted to the main looper, so it arrives only once that
     * looper runs.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSession != null && mSession.isOpened()) {
                    mCallback.onCompleted(standInUser(), new Response(null));
                } else {
                    mCallback.onCompleted(null, new Response(new IllegalStateException("Sessão do Facebook fechada")));
                }
            }
        });
    }

    private static GraphUser standInUser() {
        final Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", STAND_IN_USER_ID);
        fields.put("name", STAND_IN_USER_NAME);
        fields.put("email", STAND_IN_USER_EMAIL);
        return new GraphUser() {
            @Override
            public String getId() {
                return (String) fields.get("id");
            }

            @Override
            public String getName() {
                return (String) fields.get("name");
            }

            @Override
            public Map<String, Object> asMap() {
                return fields;
            }
        };
    }
}
