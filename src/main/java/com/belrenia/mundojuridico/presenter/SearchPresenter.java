/*
 * Builds the Volley JSON request for a search, picking the endpoint from the menu entry the user
 * chose. The term is URL-encoded as UTF-8, point searches also carry the user's location and an
 * optional category, and the request is returned for the caller to queue.
 */
package com.belrenia.mundojuridico.presenter;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchPresenter {
    
    private static final String SEARCH = "%s" + "busca=%s";
    
    public static JsonObjectRequest search(String textToSearch, int idOpcaoMenu, int idCategoria, Response.Listener<JSONObject> listenerJson,
                                           Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        String urlServico = null;
        // URLEncoder turns spaces into '+', so "vara civel" is sent as "vara+civel".
        String termo = URLEncoder.encode(textToSearch, "utf-8");
        JsonObjectRequest reqPonto = null;
        
        switch (idOpcaoMenu) {
            //Servicos Juridicos
            case R.id.tv_points:
            case R.id.tv_poder_juridico:
            case R.id.tv_ministerio_publico:
            case R.id.tv_defensoria_publica:
            case R.id.tv_oab:
            case R.id.tv_complaint:
                // Categories 0 and 5 search without a categoria filter; any other id adds it. Both
                // branches read PointsPresenter.mMyLocation, which must be non-null here.
                if (idCategoria == 0 || idCategoria == 5) {
                    urlServico = String.format("https://www.app-service.example/api/v2/ponto/?distancia_lat=%s&distancia_lng=%s%sbusca=%s",
                                    PointsPresenter.mMyLocation.latitude,
                                    PointsPresenter.mMyLocation.longitude,
                                    "&",
                                    termo);
                } else {
                    urlServico = String.format("https://www.app-service.example/api/v2/ponto/?distancia_lat=%s&distancia_lng=%s&categoria=%s%sbusca=%s",
                                    PointsPresenter.mMyLocation.latitude,
                                    PointsPresenter.mMyLocation.longitude,
                                    idCategoria,
                                    "&",
                                    termo);
                }
                reqPonto = new JsonObjectRequest(urlServico, null, listenerJson, errorListener);
                break;
            //Informativos
            case R.id.tv_news:
                urlServico = String.format("https://www.app-service.example/api/v2/informativo/?fields=id,titulo,data_de_publicacao_timestamp,fonte%sbusca=%s",
                                "&", termo);
                reqPonto = new JsonObjectRequest(urlServico, null, listenerJson, errorListener);
                break;
            //Eventos
            case R.id.tv_events:
                // Here "?" is passed instead, since busca is the only query parameter of this
                // endpoint.
                urlServico = String.format("https://www.app-service.example/api/v2/evento/%sbusca=%s",
                                "?", termo);
                reqPonto = new JsonObjectRequest(urlServico, null, listenerJson, errorListener);
                break;
        }
        
        // Null when idOpcaoMenu matches none of the cases.
        return reqPonto;
    }
    
}
