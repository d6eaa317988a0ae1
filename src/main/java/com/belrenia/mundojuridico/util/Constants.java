/*
 * Holds values shared across the whole app. Mutable statics keep the signed-in user's session and
 * the display measurements in memory. Constants name the preference keys, activity result codes
 * and analytics labels, and every REST endpoint is derived from one base domain. Endpoints
 * containing %s are templates for String.format, and callers must supply the arguments in the
 * order each template lists them.
 */
package com.belrenia.mundojuridico.util;

public class Constants {
	
	/**
	 * The session fields are process-wide and stay null until code assigns them. They are lost
	 * when the process ends, unless they are also saved under the matching preference keys.
	 */
	public static String FACEBOOK_USER_ID = null;
	public static String FACEBOOK_USER_ACCESS_TOKEN = null;
	public static String TOKEN;
	public static String FACEBOOK_USER_EMAIL;
	public static String FACEBOOK_USER_NAME;
	public static final String DOMAIN = "https://www.app-host.example";
	public static final String API_DOMAIN = DOMAIN + "/api/v2";

	
	//Constants PREFERENCES
	public static final String PREF_TOKEN = "pref_token";
	public static final String PREF_USER_ID = "pref_user_id";
	/**
	 * This is the in-memory user id. The line above holds only the preference key used to persist
	 * it.
	 */
	public static String USER_ID = null;
	public static final String PREF_FACEBOOK_ID = "pref_facebook_id";

	public static final String PREF_FACEBOOK_EMAIL = "pref_facebook_email";
	public static final String PREF_FACEBOOK_NAME = "pref_facebook_name";
	public static final String PREF_FACEBOOK_TOKEN = "pref_facebook_token";
	/**
	 * MarkersIntentService reads and writes this key as a long in milliseconds.
	 */
	public static final String PREF_LAST_CATEGORY_UPDATE = "pref_last_cat_update";
	public static final String TAG = "JusticaNaLinha";
	/**
	 * These two result codes differ, so an activity can tell a request to close everything apart
	 * from a request to close only itself.
	 */
	public static final int RESULT_FINISH_ALL = 111;
	public static final int RESULT_FINISH = 110;
	
	public static final String GA_CAT_MENU = "Menu";
	public static final String GA_ACT_PONTO = "Ponto";
	public static final String GA_ACT_EVENTO = "Evento";
	public static final String GA_ACT_INFO = "Informativo";
	public static final String GA_CAT_SCREEN = "Screen";
	public static final String GA_ACT_CLICK = "Click";
	public static final String GA_ACT_RECLAMAR = "Reclamar";
	/**
	 * The unicode escape keeps the source ASCII, and the label still carries the accented
	 * character.
	 */
	public static final String GA_ACT_SUMULA = "S\u00famula";
	
	//Constants RESTFul
	public static final String URL_REGISTER = API_DOMAIN + "/registro/";
	public static final String URL_ESTADO = API_DOMAIN + "/estado/";
	/**
	 * This URL ends in a query key, so the caller appends the state id directly instead of
	 * formatting it.
	 */
	public static final String URL_CIDADE = API_DOMAIN + "/cidade/?estado=";
	public static final String URL_LOGIN = API_DOMAIN + "/login/";
	public static final String URL_AJUDA = API_DOMAIN + "/ajuda/";
	
	public static final String URL_DICAS = API_DOMAIN + "/dicas/";
	public static final String URL_DICAS_CATEGORIAS = URL_DICAS + "?categoria=";
	public static final String URL_DICAS_CATEGORIAS_PAGE = URL_DICAS_CATEGORIAS + "";
	
	public static final String URL_CATEGORIAS = API_DOMAIN + "/dicas/categoria/";

	public static final String URL_CATEGORIES = API_DOMAIN + "/categoria/";
	public static final String URL_LINKS = API_DOMAIN + "/links/";
	public static final String URL_LINK_CAT = URL_LINKS + "categoria/";
	public static final String URL_LINK_Dat = URL_LINKS + "?category=%s";
	/**
	 * The fields parameter limits list responses to a few columns. Full content comes from the
	 * base path below.
	 */
	public static final String URL_NEWS = API_DOMAIN + "/informativo/?fields=id,titulo,data_de_publicacao_timestamp,fonte";
	public static final String URL_NEWS_CONTENT = API_DOMAIN + "/informativo/";
	public static final String URL_EVENTS = API_DOMAIN + "/evento/";
	public static final String URL_EVENT_CHECK_IN = API_DOMAIN + "/eventocheckin/";
	/**
	 * The template takes latitude then longitude, for example String.format(URL_POINTS, "-15.8",
	 * "-47.9").
	 */
	public static final String URL_POINTS = API_DOMAIN + "/ponto/?distancia_lat=%s&distancia_lng=%s";
	/**
	 * The four arguments are the top-right latitude and longitude, followed by the bottom-left
	 * latitude and longitude, of a map area.
	 */
	public static final String URL_POINTS_MAP = API_DOMAIN + "/ponto/?tr_lat=%s&tr_lng=%s&bl_lat=%s&bl_lng=%s";
	
	public static final String URL_COMMENT = API_DOMAIN + "/comentario/";
	public static final String URL_COMMENTS = URL_COMMENT + "?ponto=%s";
	public static final String URL_COMMENTS_USER = API_DOMAIN + "/me/avaliacoes/?user=%s";
	
	public static final String URL_COMPLAINT = API_DOMAIN + "/resposta/";
	
	public static final String URL_ADVOGADOS_ESTADOS = API_DOMAIN + "/ac/estados/";
	public static final String URL_ADVOGADOS_CIDADES = API_DOMAIN + "/ac/estados/%s/cidades/";
	public static final String URL_ADVOGADOS_CIDADE = API_DOMAIN + "/ac/estados/%s/cidades/%s/advogados/";
	public static final String URL_ADVOGADOS_ESPECIALIDADES = API_DOMAIN + "/ac/especialidades/";
	/**
	 * The arguments are state, city, query text and specialties, in that order.
	 */
	public static final String URL_ADVOGADOS_BUSCA = API_DOMAIN + "/ac/estados/%s/cidades/%s/advogados/?q=%s&especialidades=%s";
	public static final String URL_ADVOGADO = API_DOMAIN + "/ac/advogados/%s";
	public static final String URL_AVALIACOES_ADVOGADO = API_DOMAIN + "/ac/advogados/%s/avaliacoes/";
	/**
	 * The path is identical to the reviews list above. Only the name differs.
	 */
	public static final String URL_AVALIAR_ADVOGADO = API_DOMAIN + "/ac/advogados/%s/avaliacoes/";
	public static final String URL_MINHAS_AVALIACOES_ADVOGADOS = API_DOMAIN + "/me/ac/avaliacoes/";
	
	public static final String URL_QUESTAO = API_DOMAIN + "/questao/?categoria=%s&tipos=%s";
	public static final String URL_TIPO_QUESTAO =  API_DOMAIN + "/tipoquestao/?categoria=%s";
	
	public static final String URL_PONTO_ESPECIAL = API_DOMAIN + "/ponto/?tipo=ponto-especial";
	
	public static final String URL_OJS_ORIGEM = API_DOMAIN + "/origem-oj/";
	public static final String URL_OJS_TEMA = API_DOMAIN + "/tema-oj/?origem=%s";
	public static final String URL_OJS_TITULO = API_DOMAIN + "/titulo-oj/?origem=%s&tema=%s";
	
	public static final String URL_SUMULA_ORIGEM = API_DOMAIN + "/origemsumula/";
	public static final String URL_SUMULA_TEMA = API_DOMAIN + "/temasumula/?origem=%s";
	public static final String URL_SUMULA_TITULO = API_DOMAIN + "/titulosumula/?origem=%s&tema=%s";
	
	/**
	 * These statics default to 0 until code assigns them, so reading them earlier yields zero
	 * sizes.
	 */
	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
	public static int DP200;
	public static int DP48;
	public static int DP36;

}
