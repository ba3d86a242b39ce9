// Stand-in for the institution's portal, which can't be had here: a small HTTPS server on
// 127.0.0.1:443 answering the portal calls the app makes, used by the tests and the start command.
// Its state lives in memory, loaded from stubs/portal-data.json; every answer is computed from that
// state and the request.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

    private static final String DATA_FILE = "stubs/portal-data.json";
    private static final String BASE = "/apps/portal2/";
    private static final String COOKIE = "PORTALSESSION";
    /** The calls of the portal, with their method. */
    private static final Map<String, String> CALLS = new HashMap<>();
    static {
        for (String get : new String[]{"json/login/checkLogin", "json/login/sair", "json/login/alterarPerfil",
                "json/stream", "json/stream/types", "json/stream/executarOpcao", "json/perfil/grupos"}) {
            CALLS.put(get, "GET");
        }
        for (String post : new String[]{"json/login/entrar", "json/login/gravarToken",
                "json/notification/marcarComoLida", "mural/save", "json/stream/comentar"}) {
            CALLS.put(post, "POST");
        }
    }
    /** Profile fields sent to the app; the others in the data file are the portal's own. */
    private static final List<String> PERFIL_KEYS = Arrays.asList("id", "nome", "matricula", "foto", "tipo", "curso",
            "email", "facebook", "linkedin", "twitter", "androidPerfilBackground", "mobileToken", "menus");
    private static final List<String> POST_KEYS = Arrays.asList("id", "tipo", "titulo", "descricao", "imagem",
            "imagemDescricao", "subtitulo", "data", "subtitulo2", "actions", "options");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static ExecutorService pool;

    // State, guarded by LOCK.
    private static JSONObject data;
    private static List<JSONObject> posts;
    private static int nextPostId;
    private static final Map<String, Session> sessions = new HashMap<>();

    private static class Session {
        JSONObject user;
        int perfil;
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        if (data == null) {
            reset();
        }
        try {
            // The key store that build/resources.sh makes.
            char[] password = "portal123".toCharArray();
            KeyStore keyStore = KeyStore.getInstance(new File("target/portal.jks"), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", PortalServer::handle);
            pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "portal");
                t.setDaemon(true);
                return t;
            });
            https.setExecutor(pool);
            https.start();
            server = https;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            pool = null;
        }
    }

    public static synchronized void reset() {
        synchronized (LOCK) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
                posts = new ArrayList<>();
                JSONArray all = data.getJSONArray("posts");
                for (int i = 0; i < all.length(); i++) {
                    posts.add(all.getJSONObject(i));
                }
                // Newest first: ids grow with time.
                posts.sort((a, b) -> b.optInt("id") - a.optInt("id"));
                nextPostId = posts.isEmpty() ? 1 : posts.get(0).getInt("id") + 1;
                sessions.clear();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String call = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
            String arg = null;
            if (call.startsWith("json/stream/executarOpcao/")) {
                arg = call.substring("json/stream/executarOpcao/".length()).replace("/", "");
                call = "json/stream/executarOpcao";
            }
            Map<String, String> params = params(exchange);
            if (!CALLS.containsKey(call)) {
                status = 404;
                answer = erro("Recurso não encontrado!");
            } else if (!CALLS.get(call).equals(exchange.getRequestMethod())) {
                status = 405;
                answer = erro("Método não permitido!");
            } else {
                synchronized (LOCK) {
                    answer = answer(exchange, call, arg, params);
                }
            }
        } catch (Exception e) {
            answer = erro("Não foi possível atender a requisição!");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Query and form parameters. A form is read in the charset its Content-Type names; without one
     * (the app's forms are percent-encoded ISO-8859-1 with no charset) a value is taken as UTF-8 when
     * its bytes are valid UTF-8, else as ISO-8859-1.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), null, params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            Charset charset = null;
            int at = type.toLowerCase().indexOf("charset=");
            if (at >= 0) {
                charset = Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
            }
            decode(new String(body, StandardCharsets.ISO_8859_1), charset, params);
        }
        return params;
    }

    private static void decode(String encoded, Charset charset, Map<String, String> into) {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(text(eq < 0 ? pair : pair.substring(0, eq), charset), text(eq < 0 ? "" : pair.substring(eq + 1), charset));
            }
        }
    }

    private static String text(String encoded, Charset charset) {
        byte[] bytes = URLDecoder.decode(encoded, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
        if (charset != null) {
            return new String(bytes, charset);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static Object answer(HttpExchange exchange, String call, String arg, Map<String, String> p) throws JSONException {
        String sessionId = sessionId(exchange);
        Session s = sessionId == null ? null : sessions.get(sessionId);
        if (call.equals("json/login/checkLogin")) {
            return s == null ? new JSONObject() : perfil(s);
        }
        if (call.equals("json/login/entrar")) {
            JSONArray users = data.getJSONArray("usuarios");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("login").equals(p.get("login")) && user.getString("senha").equals(p.get("senha"))) {
                    s = new Session();
                    s.user = user;
                    sessionId = new java.math.BigInteger(130, RANDOM).toString(32);
                    sessions.put(sessionId, s);
                    exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sessionId + "; Domain=.example; Path=/");
                    return perfil(s);
                }
            }
            return erro("Usuário ou senha inválidos!");
        }
        if (s == null) {
            return erro("Sessão expirada! Faça o login novamente.");
        }
        JSONObject perfil = s.user.getJSONArray("perfis").getJSONObject(s.perfil);
        switch (call) {
            case "json/login/sair": {
                if (p.get("token") != null) {
                    forgetToken(s, p.get("token"));
                }
                sessions.remove(sessionId);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Domain=.example; Path=/; Max-Age=0");
                return mensagem("Sessão encerrada.");
            }
            case "json/login/alterarPerfil": {
                int index = number(p.get("index"));
                if (index < 1 || index > s.user.getJSONArray("perfis").length()) {
                    return erro("Perfil não encontrado!");
                }
                s.perfil = index - 1;
                return perfil(s);
            }
            case "json/login/gravarToken": {
                String token = p.get("token");
                if (token == null || token.trim().isEmpty()) {
                    return erro("Token inválido!");
                }
                if (p.get("oldToken") != null) {
                    forgetToken(s, p.get("oldToken"));
                }
                perfil.put("mobileToken", token);
                return mensagem("Token gravado.");
            }
            case "json/notification/marcarComoLida": {
                JSONArray notificacoes = perfil.getJSONArray("notificacoes");
                for (int i = 0; i < notificacoes.length(); i++) {
                    JSONObject n = notificacoes.getJSONObject(i);
                    if (n.getString("id").equals(p.get("idNotificacao")) && !n.getBoolean("lida")) {
                        n.put("lida", true);
                        return mensagem("Notificação lida.").put("notificationCount", naoLidas(perfil));
                    }
                }
                return erro("Notificação não encontrada!");
            }
            case "json/stream": {
                int page = p.containsKey("page") ? number(p.get("page")) : 1;
                if (page == Integer.MIN_VALUE) {
                    return erro("Página inválida!");
                }
                String postId = p.get("postId");
                String tipo = p.get("tipoPost");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject post : posts) {
                    if (visible(post, perfil) && (postId != null ? post.getString("id").equals(postId)
                            : tipo == null || post.getString("tipo").equals(tipo))) {
                        found.add(post);
                    }
                }
                JSONArray list = new JSONArray();
                int size = data.getInt("pageSize");
                int from = postId != null ? 0 : (Math.max(page, 1) - 1) * size;
                for (int i = from; i < found.size() && i < from + size; i++) {
                    list.put(postJson(found.get(i)));
                }
                return new JSONObject().put("posts", list).put("notificationCount", naoLidas(perfil));
            }
            case "json/stream/types":
                return data.getJSONArray("tipos");
            case "json/stream/executarOpcao": {
                JSONObject post = post(arg, perfil);
                if (post == null) {
                    return erro("Post não encontrado!");
                }
                String opcao = p.get("opcao");
                JSONArray options = post.getJSONArray("options");
                for (int i = 0; i < options.length(); i++) {
                    if (options.getJSONObject(i).getString("codigo").equals(opcao)) {
                        if (opcao.equals("remover")) {
                            posts.remove(post);
                            return mensagem("Post removido.");
                        } else if (opcao.equals("ocultar")) {
                            if (!perfil.has("ocultos")) {
                                perfil.put("ocultos", new JSONArray());
                            }
                            perfil.getJSONArray("ocultos").put(post.getInt("id"));
                            return mensagem("Post ocultado.");
                        }
                    }
                }
                return erro("Opção inválida!");
            }
            case "json/perfil/grupos":
                return perfil.getJSONArray("grupos");
            case "mural/save": {
                String texto = p.get("texto");
                if (texto == null || texto.trim().isEmpty()) {
                    return erro("Digite sua mensagem!");
                }
                JSONArray grupos = perfil.getJSONArray("grupos");
                JSONArray codigos = new JSONArray();
                List<String> nomes = new ArrayList<>();
                String pedidos = p.get("codigos") == null ? "" : p.get("codigos");
                for (String codigo : pedidos.split(";")) {
                    if (codigo.trim().isEmpty()) {
                        continue;
                    }
                    boolean todos = codigo.trim().equals("Todos");
                    boolean known = false;
                    for (int i = 0; i < grupos.length(); i++) {
                        JSONObject grupo = grupos.getJSONObject(i);
                        if ((todos || grupo.getString("codigo").equals(codigo.trim())) && !nomes.contains(grupo.getString("nome"))) {
                            codigos.put(grupo.getString("codigo"));
                            nomes.add(grupo.getString("nome"));
                        }
                        known |= todos || grupo.getString("codigo").equals(codigo.trim());
                    }
                    if (!known) {
                        return erro("Grupo inválido: " + codigo);
                    }
                }
                if (codigos.length() == 0) {
                    return erro("Escolha quais os grupos que poderão visualizar este Post");
                }
                JSONObject post = new JSONObject()
                        .put("id", nextPostId++)
                        .put("tipo", data.getInt("tipoNovoPost"))
                        .put("titulo", perfil.getString("nome"))
                        .put("descricao", texto)
                        .put("imagem", perfil.getString("foto"))
                        .put("subtitulo", perfil.optString("curso", perfil.getString("unidadeNome")))
                        .put("data", LocalDateTime.now().format(DATE_FORMAT))
                        .put("subtitulo2", "Para: " + String.join("; ", nomes))
                        .put("actions", new JSONArray())
                        .put("options", new JSONArray().put(new JSONObject().put("nome", "remover").put("codigo", "remover")))
                        .put("grupos", codigos)
                        .put("comentarios", new JSONArray());
                posts.add(0, post);
                return mensagem("Post publicado.");
            }
            case "json/stream/comentar": {
                JSONObject post = post(p.get("postId"), perfil);
                if (post == null) {
                    return erro("Post não encontrado!");
                }
                String texto = p.get("texto");
                if (texto == null || texto.trim().isEmpty()) {
                    return erro("Digite seu comentário!");
                }
                JSONArray comentarios = post.getJSONArray("comentarios");
                comentarios.put(new JSONObject().put("nome", perfil.getString("nome")).put("texto", texto)
                        .put("data", LocalDateTime.now().format(DATE_FORMAT)));
                return mensagem("Comentário enviado.").put("qtdeComentarios", comentarios.length());
            }
            default:
                return erro("Recurso não encontrado!");
        }
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String c = cookie.trim();
                    if (c.startsWith(COOKIE + "=")) {
                        return c.substring(COOKIE.length() + 1);
                    }
                }
            }
        }
        return null;
    }

    /** The session's current profile, with relacionados listing every profile of the user. */
    private static JSONObject perfil(Session s) throws JSONException {
        JSONArray perfis = s.user.getJSONArray("perfis");
        JSONObject perfil = perfis.getJSONObject(s.perfil);
        JSONObject json = new JSONObject();
        for (String key : PERFIL_KEYS) {
            if (perfil.has(key)) {
                json.put(key, perfil.get(key));
            }
        }
        JSONArray relacionados = new JSONArray();
        for (int i = 0; i < perfis.length(); i++) {
            JSONObject r = perfis.getJSONObject(i);
            relacionados.put(new JSONObject()
                    .put("idperfil", r.getLong("id"))
                    .put("index", i + 1)
                    .put("sub", r.getString("sub"))
                    .put("unidade", r.getString("unidade"))
                    .put("subtitulo1", r.getString("nome"))
                    .put("subtitulo2", r.getString("matricula"))
                    .put("subtitulo3", r.optString("curso", r.getString("unidadeNome"))));
        }
        return json.put("relacionados", relacionados);
    }

    private static void forgetToken(Session s, String token) throws JSONException {
        JSONArray perfis = s.user.getJSONArray("perfis");
        for (int i = 0; i < perfis.length(); i++) {
            if (token.equals(perfis.getJSONObject(i).optString("mobileToken", null))) {
                perfis.getJSONObject(i).remove("mobileToken");
            }
        }
    }

    private static int naoLidas(JSONObject perfil) throws JSONException {
        int count = 0;
        JSONArray notificacoes = perfil.getJSONArray("notificacoes");
        for (int i = 0; i < notificacoes.length(); i++) {
            if (!notificacoes.getJSONObject(i).getBoolean("lida")) {
                count++;
            }
        }
        return count;
    }

    /** A post shows to a profile unless it hid it; a post for groups shows only to profiles in one of them. */
    private static boolean visible(JSONObject post, JSONObject perfil) throws JSONException {
        JSONArray ocultos = perfil.optJSONArray("ocultos");
        for (int i = 0; ocultos != null && i < ocultos.length(); i++) {
            if (ocultos.getInt(i) == post.getInt("id")) {
                return false;
            }
        }
        JSONArray grupos = post.optJSONArray("grupos");
        if (grupos == null) {
            return true;
        }
        JSONArray meus = perfil.getJSONArray("grupos");
        for (int i = 0; i < grupos.length(); i++) {
            for (int j = 0; j < meus.length(); j++) {
                if (grupos.getString(i).equals(meus.getJSONObject(j).getString("codigo"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject post(String id, JSONObject perfil) throws JSONException {
        for (JSONObject post : posts) {
            if (post.getString("id").equals(id) && visible(post, perfil)) {
                return post;
            }
        }
        return null;
    }

    private static JSONObject postJson(JSONObject post) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : POST_KEYS) {
            if (post.has(key)) {
                json.put(key, post.get(key));
            }
        }
        return json.put("qtdeComentarios", post.getJSONArray("comentarios").length());
    }

    /** The number, or Integer.MIN_VALUE when absent or not a number. */
    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static JSONObject erro(String message) {
        try {
            return new JSONObject().put("erro", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject mensagem(String message) throws JSONException {
        return new JSONObject().put("mensagem", message);
    }
}
