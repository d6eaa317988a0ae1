package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which is not available: a small HTTPS server on port 443 of
 * the address the hosts file gives localhost (127.0.0.1), answering the /api/v2/ calls the app makes (on every host name, the Host header only builds
 * absolute URLs) and plain one-colour PNGs for /media/... and graph.facebook.com/{id}/picture.
 * All data lives in memory, loaded from stubs/seed.json (System property "stubs.seed" overrides).
 * Standalone: java -cp target/test-classes:gson.jar stubs.BackendServer
 */
public class BackendServer {

    static final String STARTED = "stubs.backend.started";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Page size of the lists whose "next" the app follows. */
    static final int PAGE = 2;
    static final DateTimeFormatter DATA_EVENTO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    static final DateTimeFormatter DATA_ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC);

    static JsonObject db;
    static final Map<String, byte[]> imagens = new HashMap<String, byte[]>();

    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) return;
        System.setProperty(STARTED, "true");
        try {
            String seed = System.getProperty("stubs.seed", "stubs/seed.json");
            try (Reader r = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
                db = JsonParser.parseReader(r).getAsJsonObject();
            }
            char[] senha = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubs.p12"))) {
                ks.load(in, senha);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, senha);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubs-backend");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            System.out.println("stubs.BackendServer: https://" + server.getAddress() + ", seed " + seed);
        } catch (Exception e) {
            System.err.println("stubs.BackendServer: not started: " + e);
        }
    }

    /**
     * A seed collection as stored now (e.g. "respostas", "comentarios", "avaliacoes", "checkins",
     * "usuarios"), as JSON text {"results":[...]}. It asks the running server over HTTPS, so it
     * works from any class loader (Robolectric loads its own copy of this class).
     */
    public static String query(String collection) throws Exception {
        try (InputStream in = new URL("https://localhost/stubs/" + collection + "/").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Tests' switch (read in handle through System properties, so it works from any class loader):
     * calls whose "method path?query" matches the regex get no answer at all.
     */
    public static void fail(String calls) {
        answerAll();
        System.setProperty("stubs.fail", calls);
    }

    /** Calls whose "method path?query" matches the regex get this status and body. */
    public static void fail(String calls, int status, String body) {
        System.setProperty("stubs.fail", calls);
        System.setProperty("stubs.fail.status", String.valueOf(status));
        System.setProperty("stubs.fail.body", body);
    }

    /** Every call is answered again. */
    public static void answerAll() {
        System.clearProperty("stubs.fail");
        System.clearProperty("stubs.fail.status");
        System.clearProperty("stubs.fail.body");
    }

    // ------------------------------------------------------------------------------------------

    static class Req {
        String method, host, path, rawQuery;
        String[] seg;
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        JsonObject body = new JsonObject();
        JsonObject user;

        String param(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** Every value of k, comma-separated values split too. */
        List<String> all(String k) {
            List<String> out = new ArrayList<String>();
            if (params.containsKey(k))
                for (String v : params.get(k))
                    for (String s : v.split(","))
                        if (!s.trim().isEmpty()) out.add(s.trim());
            return out;
        }

        String abs(String path) {
            return "https://" + host + path;
        }
    }

    static class Resposta {
        int status;
        JsonElement body;

        Resposta(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.host = ex.getRequestHeaders().getFirst("Host") == null ? "www.app-host.example" : ex.getRequestHeaders().getFirst("Host");
            r.path = ex.getRequestURI().getRawPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            if (r.rawQuery != null) {
                // Raw UTF-8 bytes arrive as Latin-1 characters; percent escapes are decoded after.
                String q = new String(r.rawQuery.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                for (String par : q.split("&")) {
                    if (par.isEmpty()) continue;
                    int i = par.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8");
                    String v = i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8");
                    r.params.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
                }
            }
            if (!r.path.startsWith("/api/")) {
                if (r.path.startsWith("/stubs/")) {
                    String col = r.path.replaceAll("^/stubs/|/$", "");
                    send(ex, r, new Resposta(db.has(col) ? 200 : 404, lista(db.has(col) ? db.getAsJsonArray(col) : new JsonArray())));
                } else if (r.path.startsWith("/media/") || r.path.matches("/[^/]+/picture/?")) {
                    byte[] png = png(r.path);
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, png.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(png);
                    }
                } else {
                    send(ex, r, erro(404, "detail", "Não encontrado."));
                }
                return;
            }
            byte[] b = ex.getRequestBody().readAllBytes();
            if (b.length > 0) {
                JsonElement e = JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null ? auth.replaceFirst("^Token ", "") : null;
            for (JsonElement u : col("usuarios"))
                if (token != null && u.getAsJsonObject().has("token") && token.equals(s(u, "token")))
                    r.user = u.getAsJsonObject();
            r.seg = r.path.replaceAll("^/api/v2/|/$", "").split("/");
            // Tests' switch: calls whose "method path?query" matches System property "stubs.fail" (a regex)
            // get status "stubs.fail.status" with the text "stubs.fail.body", or no answer at all without a status.
            String falha = System.getProperty("stubs.fail");
            if (falha != null && (r.method + " " + r.path + "?" + r.rawQuery).matches(falha)) {
                String status = System.getProperty("stubs.fail.status");
                if (status == null) return;
                byte[] out = System.getProperty("stubs.fail.body", "").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(Integer.parseInt(status), out.length == 0 ? -1 : out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
                return;
            }
            send(ex, r, route(r));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, Req r, Resposta res) throws Exception {
        if (res.status == 204) {
            ex.sendResponseHeaders(204, -1);
            return;
        }
        JsonElement body = res.body.deepCopy();
        absolutas(body, r);
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(res.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The "*_url_url" file fields are absolute URLs on the requested host. The point's
     * categoria.icone_lista_url_url stays relative: most screens prefix a host to it.
     */
    static void absolutas(JsonElement e, Req r) {
        if (e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray()) absolutas(x, r);
        else if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (en.getKey().endsWith("_url_url") && !en.getKey().equals("icone_lista_url_url")
                        && v.isJsonPrimitive() && v.getAsString().startsWith("/"))
                    en.setValue(new com.google.gson.JsonPrimitive(r.abs(v.getAsString())));
                else
                    absolutas(v, r);
            }
    }

    // ------------------------------------------------------------------------------------------

    static Resposta route(Req r) {
        String[] s = r.seg;
        String m = r.method;
        String p = String.join("/", s);
        if (m.equals("GET")) {
            switch (p) {
                case "ponto": return pontos(r);
                case "categoria": return ok(lista(categorias()));
                case "estado": return ok(lista(col("estados")));
                case "cidade": return ok(lista(filtro(col("cidades"), "estado", r.param("estado"))));
                case "ac/estados": return ok(pagina(r, col("estados"), PAGE));
                case "ac/especialidades": return ok(lista(col("especialidades")));
                case "informativo": return informativos(r);
                case "evento": return eventos(r);
                case "eventocheckin": return checkins(r);
                case "dicas/categoria": return ok(lista(filtro(col("dicas_categorias"), "status_publicado", "true")));
                case "dicas": return ok(pagina(r, filtro(filtro(col("dicas"), "categoria", r.param("categoria")), "status_publicado", "true"), 10));
                case "origemsumula": return ok(lista(col("origens_sumula")));
                case "temasumula": return ok(pagina(r, filtro(col("temas_sumula"), "origem", r.param("origem")), PAGE));
                case "titulosumula": return ok(pagina(r, filtro(filtro(col("titulos_sumula"), "origem", r.param("origem")), "tema", r.param("tema")), PAGE));
                case "tema-oj": return ok(pagina(r, filtro(col("temas_oj"), "origem", r.param("origem")), PAGE));
                case "titulo-oj": return ok(pagina(r, filtro(filtro(col("titulos_oj"), "origem", r.param("origem")), "tema", r.param("tema")), PAGE));
                case "links/categoria": return ok(pagina(r, col("links_categorias"), PAGE));
                case "links": return ok(pagina(r, filtro(col("links"), "categoria", r.param("category")), PAGE));
                case "tipoquestao": return ok(lista(tiposQuestao(r.param("categoria"))));
                case "questao": return questoes(r);
                case "resposta": return r.user == null ? semToken() : ok(lista(filtro(col("respostas"), "user", s(r.user, "id"))));
                case "ajuda": return ok(lista(col("ajuda")));
                case "comentario": return comentarios(r);
                case "me/avaliacoes": return minhasAvaliacoes(r);
            }
            if (s.length == 2 && s[0].equals("informativo")) {
                JsonObject n = porId("informativos", s[1]);
                return n == null ? erro(404, "detail", "Não encontrado.") : ok(n);
            }
            if (s.length == 4 && p.startsWith("ac/estados/") && s[3].equals("cidades")) {
                JsonObject e = estadoPorSigla(s[2]);
                JsonArray out = new JsonArray();
                for (JsonElement c : filtro(col("cidades"), "estado", e == null ? "-" : s(e, "id"))) {
                    JsonObject o = c.getAsJsonObject().deepCopy();
                    o.addProperty("sigla", s(e, "sigla"));
                    out.add(o);
                }
                return ok(lista(out));
            }
            if (s.length == 6 && p.startsWith("ac/estados/") && s[5].equals("advogados")) return advogados(r, s[2], s[4]);
            if (s.length >= 3 && p.startsWith("ac/advogados/")) {
                JsonObject a = porId("advogados", s[2]);
                if (a == null) return erro(404, "detail", "Não encontrado.");
                if (s.length == 3) return ok(advogado(a));
                if (s.length == 4 && s[3].equals("avaliacoes")) {
                    JsonArray out = new JsonArray();
                    for (JsonElement av : recentes(filtro(col("avaliacoes"), "advogado", s[2]), "date_modification_timestamp"))
                        out.add(avaliacao(av.getAsJsonObject(), r, false));
                    return ok(lista(out));
                }
            }
        } else if (m.equals("POST")) {
            switch (p) {
                case "login": return login(r, false);
                case "registro": return login(r, true);
            }
            if (r.user == null) return semToken();
            switch (p) {
                case "comentario": return comentar(r);
                case "eventocheckin": return checkin(r);
                case "resposta": return responder(r);
            }
            if (s.length == 4 && s[0].equals("ac") && s[1].equals("advogados") && s[3].equals("avaliacoes")) return avaliar(r, s[2]);
        } else if (m.equals("DELETE")) {
            if (r.user == null) return semToken();
            if (s.length == 2 && s[0].equals("comentario")) return apagar(r, "comentarios", s[1]);
            if (s.length == 2 && s[0].equals("eventocheckin")) return apagar(r, "checkins", s[1]);
            if (s.length == 3 && s[0].equals("ac") && s[1].equals("avaliacoes")) return apagar(r, "avaliacoes", s[2]);
        }
        return erro(404, "detail", "Não encontrado.");
    }

    // ---- points ------------------------------------------------------------------------------

    static Resposta pontos(Req r) {
        String lat = r.param("distancia_lat"), lng = r.param("distancia_lng"), raio = r.param("distancia_raio");
        List<String> cats = r.all("categoria");
        String busca = r.param("busca"), cidade = r.param("cidade"), estado = r.param("estado");
        List<Object[]> achados = new ArrayList<Object[]>();
        for (JsonElement e : col("pontos")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject c = porId("cidades", s(p, "cidade"));
            if (!cats.isEmpty() && !cats.contains(s(p, "categoria"))) continue;
            if (cidade != null && !cidade.isEmpty() && !cidade.equals(s(p, "cidade"))) continue;
            if (estado != null && !estado.isEmpty() && (c == null || !estado.equals(s(c, "estado")))) continue;
            JsonObject cat = categoria(p.get("categoria").getAsInt());
            if (busca != null && !contem(busca, s(p, "nome"), s(p, "rua"), s(p, "bairro"), cat == null ? null : s(cat, "titulo"))) continue;
            Double d = null;
            if (lat != null && lng != null) {
                d = km(Double.parseDouble(lat), Double.parseDouble(lng), p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                if (raio != null && d > Double.parseDouble(raio)) continue;
            }
            achados.add(new Object[]{p, d});
        }
        if (lat != null && lng != null) achados.sort(Comparator.comparingDouble(o -> (Double) o[1]));
        JsonArray out = new JsonArray();
        for (Object[] o : achados) out.add(ponto((JsonObject) o[0], (Double) o[1], r));
        return ok(lista(out));
    }

    static JsonObject ponto(JsonObject p, Double distancia, Req r) {
        JsonObject o = p.deepCopy();
        int id = p.get("id").getAsInt();
        JsonObject cidade = porId("cidades", s(p, "cidade"));
        JsonObject estado = porId("estados", s(cidade, "estado"));
        o.addProperty("cidade_nome", s(cidade, "nome"));
        o.addProperty("estado", estado.get("id").getAsInt());
        o.addProperty("estado_nome", s(estado, "nome"));
        o.addProperty("media", media(filtro(col("comentarios"), "ponto", "" + id)));
        JsonObject cat = categoria(p.get("categoria").getAsInt());
        JsonObject c = new JsonObject();
        c.addProperty("id", cat.get("id").getAsInt());
        c.addProperty("titulo", s(cat, "titulo"));
        c.addProperty("icone_url_url", s(cat, "icone_url"));
        c.addProperty("icone_sha1", sha1(s(cat, "icone_url")));
        c.addProperty("icone_lista_url_url", s(cat, "icone_lista_url"));
        c.addProperty("icone_lista_sha1", sha1(s(cat, "icone_lista_url")));
        o.add("categoria", c);
        String img = p.has("imagem") ? s(p, "imagem") : "";
        o.addProperty("imagem", img);
        if (!img.isEmpty()) {
            o.addProperty("imagem_url", r.abs(img));
            o.addProperty("imagem_110x110_url", img);
        }
        JsonArray imgs = new JsonArray();
        if (p.has("imagens"))
            for (JsonElement i : p.getAsJsonArray("imagens")) {
                JsonObject io = new JsonObject();
                io.addProperty("imagem_url_url", i.getAsString());
                imgs.add(io);
            }
        o.add("imagens", imgs);
        for (JsonElement campo : o.getAsJsonArray("campos")) campo.getAsJsonObject().addProperty("ponto", id);
        if (distancia != null) o.addProperty("distance", Math.round(distancia * 1000) / 1000.0);
        return o;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Groups and their subcategories, each with the SHA-1 of its icons. */
    static JsonArray categorias() {
        JsonArray out = new JsonArray();
        for (JsonElement g : col("categorias")) {
            JsonObject o = comSha1(g.getAsJsonObject());
            JsonArray subs = new JsonArray();
            for (JsonElement sub : g.getAsJsonObject().getAsJsonArray("subcategorias")) subs.add(comSha1(sub.getAsJsonObject()));
            o.add("subcategorias", subs);
            out.add(o);
        }
        return out;
    }

    static JsonObject comSha1(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("icone_sha1", sha1(s(c, "icone_url")));
        o.addProperty("icone_lista_sha1", sha1(s(c, "icone_lista_url")));
        return o;
    }

    static JsonObject categoria(int id) {
        for (JsonElement g : col("categorias")) {
            if (g.getAsJsonObject().get("id").getAsInt() == id) return g.getAsJsonObject();
            for (JsonElement sub : g.getAsJsonObject().getAsJsonArray("subcategorias"))
                if (sub.getAsJsonObject().get("id").getAsInt() == id) return sub.getAsJsonObject();
        }
        return null;
    }

    // ---- lawyers -----------------------------------------------------------------------------

    static Resposta advogados(Req r, String sigla, String slug) {
        JsonObject estado = estadoPorSigla(sigla);
        String q = r.param("q");
        List<String> esp = r.all("especialidades");
        JsonArray out = new JsonArray();
        for (JsonElement e : col("advogados")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject cidade = porId("cidades", s(a, "cidade"));
            if (estado == null || !s(cidade, "estado").equals(s(estado, "id")) || !s(cidade, "slug").equals(slug)) continue;
            if (q != null && !q.isEmpty() && !contem(q, s(a, "nome"), s(a, "descricao"))) continue;
            boolean temEsp = esp.isEmpty();
            for (JsonElement id : a.getAsJsonArray("especialidades")) temEsp |= esp.contains(id.getAsString());
            if (temEsp) out.add(advogado(a));
        }
        return ok(pagina(r, out, PAGE));
    }

    static JsonObject advogado(JsonObject a) {
        JsonObject o = a.deepCopy();
        // A lawyer without a photo has "foto": null, as an empty image field is serialized.
        if (!o.has("foto")) o.add("foto", JsonNull.INSTANCE);
        JsonObject cidade = porId("cidades", s(a, "cidade"));
        o.addProperty("cidade", s(cidade, "nome"));
        o.addProperty("estado", s(porId("estados", s(cidade, "estado")), "sigla"));
        JsonArray esp = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("especialidades")) esp.add(porId("especialidades", id.getAsString()));
        o.add("especialidades", esp);
        o.addProperty("avaliacao", media(filtro(col("avaliacoes"), "advogado", s(a, "id"))));
        return o;
    }

    static JsonObject estadoPorSigla(String sigla) {
        for (JsonElement e : col("estados"))
            if (s(e, "sigla").equalsIgnoreCase(sigla)) return e.getAsJsonObject();
        return null;
    }

    // ---- ratings and comments ----------------------------------------------------------------

    static Resposta comentarios(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement c : recentes(filtro(col("comentarios"), "ponto", r.param("ponto")), "date_modification_timestamp"))
            out.add(comentario(c.getAsJsonObject(), r, false));
        return ok(lista(out));
    }

    /** Point comments and lawyer reviews of ?user=, newest first, each with its point or lawyer. */
    static Resposta minhasAvaliacoes(Req r) {
        String user = r.param("user");
        JsonArray todas = new JsonArray();
        todas.addAll(filtro(col("comentarios"), "user", user == null ? "-" : user));
        todas.addAll(filtro(col("avaliacoes"), "user", user == null ? "-" : user));
        JsonArray out = new JsonArray();
        for (JsonElement c : recentes(todas, "date_modification_timestamp")) {
            JsonObject o = c.getAsJsonObject();
            out.add(o.has("ponto") ? comentario(o, r, true) : avaliacao(o, r, true));
        }
        return ok(lista(out));
    }

    static JsonObject comentario(JsonObject c, Req r, boolean comPonto) {
        JsonObject o = avaliacaoBase(c);
        o.addProperty("url", r.abs("/api/v2/comentario/" + s(c, "id") + "/"));
        if (comPonto) o.add("ponto", ponto(porId("pontos", s(c, "ponto")), null, r));
        return o;
    }

    static JsonObject avaliacao(JsonObject a, Req r, boolean comAdvogado) {
        JsonObject o = avaliacaoBase(a);
        o.addProperty("url", r.abs("/api/v2/ac/avaliacoes/" + s(a, "id") + "/"));
        if (comAdvogado) o.add("advogado", advogado(porId("advogados", s(a, "advogado"))));
        return o;
    }

    static JsonObject avaliacaoBase(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.get("id").getAsInt());
        o.addProperty("pontuacao", a.get("pontuacao").getAsInt());
        o.addProperty("comentario", s(a, "comentario"));
        long ts = a.get("date_modification_timestamp").getAsLong();
        o.addProperty("date_modification_timestamp", ts);
        o.addProperty("date_modification", DATA_ISO.format(Instant.ofEpochSecond(ts)));
        o.add("user", usuario(porId("usuarios", s(a, "user"))));
        return o;
    }

    static Resposta comentar(Req r) {
        JsonObject p = porId("pontos", s(r.body, "ponto"));
        if (p == null) return erro(400, "ponto", "Ponto inválido.");
        return ok201(comentario(guardar("comentarios", "ponto", s(p, "id"), r), r, false));
    }

    static Resposta avaliar(Req r, String advogado) {
        if (porId("advogados", advogado) == null) return erro(404, "detail", "Não encontrado.");
        return ok201(avaliacao(guardar("avaliacoes", "advogado", advogado, r), r, false));
    }

    /** One rating per user and point (or lawyer): a new one replaces the old. */
    static JsonObject guardar(String colecao, String chave, String id, Req r) {
        JsonObject a = null;
        for (JsonElement e : filtro(filtro(col(colecao), chave, id), "user", s(r.user, "id"))) a = e.getAsJsonObject();
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", novoId(colecao));
            a.addProperty(chave, Integer.parseInt(id));
            a.addProperty("user", r.user.get("id").getAsInt());
            col(colecao).add(a);
        }
        a.addProperty("pontuacao", Integer.parseInt(s(r.body, "pontuacao")));
        a.addProperty("comentario", s(r.body, "comentario"));
        a.addProperty("date_modification_timestamp", Instant.now().getEpochSecond());
        return a;
    }

    static Resposta apagar(Req r, String colecao, String id) {
        JsonObject o = porId(colecao, id);
        if (o == null) return erro(404, "detail", "Não encontrado.");
        if (!s(o, "user").equals(s(r.user, "id"))) return erro(403, "detail", "Você não tem permissão para executar essa ação.");
        col(colecao).remove(o);
        return new Resposta(204, null);
    }

    static int media(JsonArray avaliacoes) {
        if (avaliacoes.size() == 0) return 0;
        double soma = 0;
        for (JsonElement a : avaliacoes) soma += a.getAsJsonObject().get("pontuacao").getAsInt();
        return (int) Math.round(soma / avaliacoes.size());
    }

    static JsonArray recentes(JsonArray a, String chave) {
        List<JsonElement> l = new ArrayList<JsonElement>();
        a.forEach(l::add);
        l.sort(Comparator.comparingLong((JsonElement e) -> e.getAsJsonObject().get(chave).getAsLong()).reversed());
        JsonArray out = new JsonArray();
        l.forEach(out::add);
        return out;
    }

    // ---- users -------------------------------------------------------------------------------

    /**
     * login answers only a known facebook_id; registro also creates the user. registro is the sign-up
     * through Facebook, so it needs the user's Facebook access token (checked only for presence).
     */
    static Resposta login(Req r, boolean registro) {
        String fb = s(r.body, "facebook_id");
        if (fb == null) return erro(400, registro ? "facebook_id" : "non_field_errors", "Este campo é obrigatório.");
        if (registro && s(r.body, "facebook_access_token") == null) return erro(400, "facebook_access_token", "Este campo é obrigatório.");
        JsonObject u = null;
        for (JsonElement e : filtro(col("usuarios"), "facebook_id", fb)) u = e.getAsJsonObject();
        int status = 200;
        if (u == null) {
            if (!registro) return erro(400, "non_field_errors", "Impossível fazer login com as credenciais fornecidas.");
            u = new JsonObject();
            u.addProperty("id", novoId("usuarios"));
            u.addProperty("facebook_id", fb);
            u.addProperty("nome", s(r.body, "nome") != null ? s(r.body, "nome") : s(r.body, "username"));
            if (s(r.body, "email") != null) u.addProperty("email", s(r.body, "email"));
            col("usuarios").add(u);
            status = 201;
        }
        if (!u.has("token")) u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject o = new JsonObject();
        o.addProperty("token", s(u, "token"));
        o.add("user", usuario(u));
        return new Resposta(status, o);
    }

    static JsonObject usuario(JsonObject u) {
        JsonObject perfil = new JsonObject();
        perfil.addProperty("facebook_id", s(u, "facebook_id"));
        perfil.addProperty("nome", s(u, "nome"));
        JsonObject o = new JsonObject();
        o.addProperty("id", u.get("id").getAsInt());
        o.addProperty("username", s(u, "facebook_id"));
        o.add("perfil", perfil);
        return o;
    }

    static Resposta semToken() {
        return erro(401, "non_field_errors", "Token inválido ou ausente.");
    }

    // ---- news, events, tips, complaints ------------------------------------------------------

    static Resposta informativos(Req r) {
        String fonte = r.param("fonte"), busca = r.param("busca");
        JsonArray out = new JsonArray();
        for (JsonElement e : recentes(col("informativos"), "data_de_publicacao_timestamp")) {
            if (fonte != null && !fonte.equals("null") && !fonte.equals(s(e, "fonte"))) continue;
            if (busca != null && !contem(busca, s(e, "titulo"), s(e, "conteudo"))) continue;
            JsonObject o = e.getAsJsonObject();
            if (r.param("fields") != null) {
                o = new JsonObject();
                for (String f : r.all("fields"))
                    if (e.getAsJsonObject().has(f)) o.add(f, e.getAsJsonObject().get(f));
            }
            out.add(o);
        }
        return ok(pagina(r, out, PAGE));
    }

    static Resposta eventos(Req r) {
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (JsonElement e : col("eventos")) {
            if (r.param("busca") != null && !contem(r.param("busca"), s(e, "titulo"), s(e, "descricao"))) continue;
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("checkin_count", filtro(col("checkins"), "evento", s(e, "id")).size());
            l.add(o);
        }
        l.sort(Comparator.comparing((JsonElement e) -> OffsetDateTime.parse(s(e, "data_inicio"), DATA_EVENTO)));
        JsonArray out = new JsonArray();
        l.forEach(out::add);
        return ok(pagina(r, out, PAGE));
    }

    /** One check-in per user and event. */
    static Resposta checkin(Req r) {
        String evento = s(r.body, "evento");
        if (porId("eventos", evento) == null) return erro(400, "evento", "Evento inválido.");
        for (JsonElement e : filtro(filtro(col("checkins"), "evento", evento), "user", s(r.user, "id")))
            return ok(comUrlDoEvento(e, r));
        JsonObject c = new JsonObject();
        c.addProperty("id", novoId("checkins"));
        c.addProperty("evento", Integer.parseInt(evento));
        c.addProperty("user", r.user.get("id").getAsInt());
        col("checkins").add(c);
        return ok201(comUrlDoEvento(c, r));
    }

    /** The signed-in user's check-ins. */
    static Resposta checkins(Req r) {
        if (r.user == null) return semToken();
        JsonArray out = new JsonArray();
        for (JsonElement c : filtro(col("checkins"), "user", s(r.user, "id"))) out.add(comUrlDoEvento(c, r));
        return ok(lista(out));
    }

    /** A check-in as the API shows it: "evento" is the event's URL (.../evento/<id>/). */
    static JsonObject comUrlDoEvento(JsonElement c, Req r) {
        JsonObject o = c.getAsJsonObject().deepCopy();
        o.addProperty("evento", r.abs("/api/v2/evento/" + s(c, "evento") + "/"));
        return o;
    }

    static JsonArray tiposQuestao(String categoria) {
        JsonArray out = new JsonArray();
        for (JsonElement t : col("tipos_questao"))
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("categorias"))
                if (c.getAsString().equals(categoria)) out.add(t);
        return out;
    }

    static Resposta questoes(Req r) {
        List<String> tipos = new ArrayList<String>();
        for (JsonElement t : tiposQuestao(r.param("categoria"))) tipos.add(s(t, "id"));
        List<String> pedidos = r.all("tipos");
        JsonArray out = new JsonArray();
        for (JsonElement q : col("questoes"))
            if (tipos.contains(s(q, "tipo")) && (pedidos.isEmpty() || pedidos.contains(s(q, "tipo")))) out.add(q);
        return ok(lista(out));
    }

    static Resposta responder(Req r) {
        JsonObject o = r.body.deepCopy();
        o.addProperty("id", novoId("respostas"));
        o.addProperty("user", r.user.get("id").getAsInt());
        o.addProperty("data", Instant.now().getEpochSecond());
        col("respostas").add(o);
        return ok201(o);
    }

    // ---- helpers -----------------------------------------------------------------------------

    static JsonArray col(String nome) {
        if (!db.has(nome)) db.add(nome, new JsonArray());
        return db.getAsJsonArray(nome);
    }

    /** Items whose key equals value (compared as text); a null value keeps all. */
    static JsonArray filtro(JsonArray a, String chave, String valor) {
        if (valor == null) return a;
        JsonArray out = new JsonArray();
        for (JsonElement e : a)
            if (valor.equals(s(e, chave))) out.add(e);
        return out;
    }

    static JsonObject porId(String colecao, String id) {
        for (JsonElement e : filtro(col(colecao), "id", id)) return e.getAsJsonObject();
        return null;
    }

    static int novoId(String colecao) {
        int max = 0;
        for (JsonElement e : col(colecao)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** A member as text, or null when absent or JSON null. */
    static String s(JsonElement e, String chave) {
        if (e == null || !e.isJsonObject()) return null;
        JsonElement v = e.getAsJsonObject().get(chave);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static boolean contem(String termo, String... textos) {
        String t = sem(termo).trim();
        for (String x : textos)
            if (x != null && sem(x).contains(t)) return true;
        return false;
    }

    static String sem(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    static Resposta ok(JsonElement e) {
        return new Resposta(200, e);
    }

    static Resposta ok201(JsonElement e) {
        return new Resposta(201, e);
    }

    static Resposta erro(int status, String chave, String msg) {
        JsonObject o = new JsonObject();
        if (chave.equals("detail")) o.addProperty(chave, msg);
        else {
            JsonArray a = new JsonArray();
            a.add(msg);
            o.add(chave, a);
        }
        return new Resposta(status, o);
    }

    static JsonObject lista(JsonArray a) {
        JsonObject o = new JsonObject();
        o.addProperty("count", a.size());
        o.add("next", JsonNull.INSTANCE);
        o.add("previous", JsonNull.INSTANCE);
        o.add("results", a);
        return o;
    }

    /** DRF page: ?page (from 1) and ?page_size; next/previous are absolute URLs on the same host. */
    static JsonObject pagina(Req r, JsonArray a, int tamanho) {
        int size = r.param("page_size") != null ? Integer.parseInt(r.param("page_size")) : tamanho;
        int page = r.param("page") != null ? Integer.parseInt(r.param("page")) : 1;
        JsonArray res = new JsonArray();
        // An out-of-range page, for example page=3 with five items and size 2, gives a 200 answer
        // with an empty "results" here; Django REST Framework's page-number pagination answers 404
        // for an invalid page.
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(a.size(), page * size); i++) res.add(a.get(i));
        JsonObject o = lista(res);
        o.addProperty("count", a.size());
        if (page * size < a.size()) o.addProperty("next", url(r, page + 1));
        if (page > 1) o.addProperty("previous", url(r, page - 1));
        return o;
    }

    static String url(Req r, int page) {
        List<String> q = new ArrayList<String>();
        if (r.rawQuery != null)
            for (String par : r.rawQuery.split("&"))
                if (!par.isEmpty() && !par.startsWith("page=")) q.add(par);
        q.add("page=" + page);
        return r.abs(r.path + "?" + String.join("&", q));
    }

    /** A solid square PNG whose hue follows the path, the same bytes on every call. */
    static byte[] png(String path) throws Exception {
        byte[] b = imagens.get(path);
        if (b == null) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int cor = java.awt.Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.65f, 0.75f);
            for (int x = 0; x < 48; x++)
                for (int y = 0; y < 48; y++) img.setRGB(x, y, cor);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            imagens.put(path, b);
        }
        return b;
    }

    static String sha1(String path) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(png(path))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
