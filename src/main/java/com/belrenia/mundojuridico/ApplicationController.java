/*
 * Sets up process-wide services when the app starts and exposes them through static members.
 * onCreate builds the analytics tracker, the Gerenciador instance, the stored application context
 * and the image loader, and the preference helpers and getImgCategoria need the context and
 * Gerenciador it sets. Network calls go through one lazily created Volley queue, and requests are
 * tagged so they can be cancelled as a group. Two search states are saved as fixed-order string
 * arrays in one private preferences file. Category icons come either from the database and stored
 * files or from the in-memory group list.
 */
package com.belrenia.mundojuridico;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belrenia.mundojuridico.adapter.FilterDataAdapter;
import com.belrenia.mundojuridico.adapter.PontosAutoCompleteAdapter;
import com.belrenia.mundojuridico.fragment.BuscaPontosCallback;
import com.belrenia.mundojuridico.map.MapsCallBack;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.model.Categoria;
import com.belrenia.mundojuridico.model.GrupoCategoria;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.sqlite.Gerenciador;
import com.belrenia.mundojuridico.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplicationController extends MultiDexApplication {

    /**
     * Private preferences file holding both the place-search keys (name, lat, log, termo,
     * categoria) and the keys used by the advogados search (cidade, termo_advogado,
     * especialidade_advogado); the two sets share no key.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFileJuridico";
    public static final String MY_PREFS_NAME_CATEGORIA = "MyPrefsCategoriaFileJuridico";

    public static GoogleMap googleMap = null;
    public static List<Ponto> listPontos = null;
    public static List<BaseObject> listFilters = new ArrayList<>();
    public static FilterDataAdapter.FilterMapCallBack filterMapCallBack;
    public static String mapsLocationAddress = "";
    public static String termoBuscaAddress = "";
    public static String termoBuscaAdvogados = "";
    public static BuscaPontosCallback buscaPontosCallback;
    public static List<BaseObject> Sumulaitems;
    private GoogleAnalytics mGaInstance;
    private Tracker mTracker;
    public static Gerenciador mGerenciador;
    public static Context context;
    /**
     * Scanned by getImgThumbCategoria; it is created empty at class load, so a lookup before it is
     * filled returns null instead of failing.
     */
    public static List<GrupoCategoria> listaGrupos = new ArrayList<GrupoCategoria>();
    public static MapsCallBack mapsCallBack;
    public static PontosAutoCompleteAdapter pontosAutoCompleteAdapter;
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static ApplicationController sInstance;
    /**
     * Created on the first getRequestQueue call and reused afterwards; cancelPendingRequests reads
     * this field directly, so it never creates a queue.
     */
    private RequestQueue mRequestQueue;
    public static final String TAG = "VolleyPatterns";

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the Google Analytics singleton.
        mGaInstance = GoogleAnalytics.getInstance(this);
        // Initialize the tracker with the configured tracking ID.
        mTracker = mGaInstance.newTracker(getString(R.string.ga_trackingId));
        mGerenciador = Gerenciador.getInstance(this);
        sInstance = this;
        listPontos = new ArrayList<>();
        // Must be set before StorageUtils below and before any static preference or icon helper
        // runs, since they all read this field.
        ApplicationController.context = getApplicationContext();


        File cacheDir = StorageUtils.getCacheDirectory(context);
        // 52428800 bytes is 50 * 1024 * 1024, so the disk cache holds 50 MB and at most 100 files
        // (the builder's size and count apply only to a cache it makes itself, so the LRU cache gets them).
        // ImageLoader must be initialised here before any ImageLoader.getInstance() use, including
        // ImageCacheutil.
        DiskCache diskCache;
        try {
            diskCache = new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 52428800, 100);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(diskCache)
                .diskCacheSize(52428800)
                .diskCacheFileCount(100)
                .build();


        ImageLoader.getInstance().init(config);


    }

    public static synchronized ApplicationController getInstance() {
        return sInstance;
    }

    /**
     * Creates the queue on first use and returns that same queue on every later call; both
     * addToRequestQueue overloads reach it through here.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Log.e("DEBUG", "CRIOU NOVA  QUEUE");
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        Log.e("DEBUG", "PEGOU QUEUE");
        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels these together
     * with requests from the one-argument overload.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.e("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
        Log.e("DEBUG", "ADICIONOU REQUEST NA QUEUE");
    }

    /**
     * Cancels every queued or in-flight request whose tag equals the given one; before any request
     * has been added there is no queue, and nothing happens.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


    synchronized public Tracker getTracker() {
        return mTracker;
    }

    /**
     * Needs at least five entries in the order getLocation returns them; commit writes to disk
     * before returning.
     */
    public static void setLocation(String[] mStrings) {

        SharedPreferences.Editor editor = ApplicationController.context.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("name", mStrings[0]);
        editor.putString("lat", mStrings[1]);
        editor.putString("log", mStrings[2]);
        editor.putString("termo", mStrings[3]);
        editor.putString("categoria", mStrings[4]);
        editor.commit();

    }

    /**
     * getLocation always returns five entries, so this rewrites the stored values with name set to
     * null, which removes that key; the next getLocation gives null at index 0 and keeps the other
     * four.
     */
    public static void setLocationCityNull() {
        String[] strings = getLocation();
        if (strings != null && strings.length > 0) {
            strings[0] = null;
            setLocation(strings);
        }

    }

    /**
     * A key never saved comes back as null, so callers always get five entries even when nothing
     * was stored.
     */
    public static String[] getLocation() {

        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String mLocal = prefs.getString("name", null);
        String mLat = prefs.getString("lat", null);
        String mLog = prefs.getString("log", null);
        String mTermo = prefs.getString("termo", null);
        String mCategoria = prefs.getString("categoria", null);

        String[] mStrings = {mLocal, mLat, mLog, mTermo, mCategoria};
        return mStrings;
    }

    /**
     * Same file as getLocation but separate keys, returned in the order setAdvogadosSearch writes
     * them.
     */
    public static String[] getAdvogadosSearch() {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String mLocal = prefs.getString("cidade", null);
        String mTermo = prefs.getString("termo_advogado", null);
        String mCategoria = prefs.getString("especialidade_advogado", null);

        String[] mStrings = {mLocal, mTermo, mCategoria};
        return mStrings;
    }

    /**
     * Needs at least three entries, stored under the keys getAdvogadosSearch reads.
     */
    public static void setAdvogadosSearch(String[] mStrings) {

        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("cidade", mStrings[0]);
        editor.putString("termo_advogado", mStrings[1]);
        editor.putString("especialidade_advogado", mStrings[2]);
        editor.commit();
    }

    /**
     * Flag 0 picks the main icon and flag 1 the list icon, and the file is loaded only when the
     * matching bs64 field equals "s" in any case; otherwise it returns null. Example: flag 1 with
     * getIcone_lista_bs64() returning "S" loads getIcone_lista_url().
     */
    public static Bitmap getImgCategoria(int id_categoria, int flag) {
        Bitmap bpm = null;
        Categoria categoria = ApplicationController.mGerenciador.getCategoria(id_categoria);
        if (flag == 0) {
            if (categoria.getIcone_bs64().equalsIgnoreCase("s")) {
                bpm = Util.loadBitmap(context, categoria.getIcone_url());
            }
        } else if (flag == 1) {
            if (categoria.getIcone_lista_bs64().equalsIgnoreCase("s")) {
                bpm = Util.loadBitmap(context, categoria.getIcone_lista_url());
            }
        }
        return bpm;
    }

    /**
     * Retorna o icones das categorias da memória
     */
    public static Bitmap getImgThumbCategoria(int id_categoria, int flag) {
        // Reads bitmaps already held in listaGrupos, not the database. The loop never stops early,
        // so if the id appears more than once the last match wins. A group's subcategories are
        // searched only when the group's own category does not match. Example: id 7 as a
        // subcategory of the second group gives its icon for flag 0 or its list icon for flag 1;
        // no match, an empty list or another flag gives null.
        Bitmap bpm = null;

        for (int i = 0; i < listaGrupos.size(); i++) {
            if (listaGrupos.get(i).getCategoria().getId() == id_categoria) {
                if (flag == 0) {
                    bpm = listaGrupos.get(i).getCategoria().getIcone_bitmap();
                } else if (flag == 1) {
                    bpm = listaGrupos.get(i).getCategoria().getIcone_lista_bitmap();
                }
            } else {
                if (listaGrupos.get(i).getSubcategorias().size() > 0) {
                    for (int j = 0; j < listaGrupos.get(i).getSubcategorias().size(); j++) {
                        if (listaGrupos.get(i).getSubcategorias().get(j).getId() == id_categoria) {
                            if (flag == 0) {
                                bpm = listaGrupos.get(i).getSubcategorias().get(j).getIcone_bitmap();
                            } else if (flag == 1) {
                                bpm = listaGrupos.get(i).getSubcategorias().get(j).getIcone_lista_bitmap();
                            }
                        }
                    }
                }

            }
        }


        return bpm;
    }
}
