/*
 * Stand-in for the company's inventory server, which these machines don't have. It serves the
 * eight calls of the app's io.services.ServicesList over HTTP, from state that starts from
 * stubs/inventory-data.json (users, the inventory with its control and validation status,
 * addresses and their statuses, the product base, received collections and alerts) and changes
 * only through those calls.
 */
package inventoryserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InventoryServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final int port;
    private final File data;
    private HttpServer http;
    private ObjectNode state;

    public InventoryServer(int port, File data) throws IOException {
        this.port = port;
        this.data = data;
        reset();
    }

    /**
     * Serves on 127.0.0.1 at the port given by -Dport, by default the one the app's config_port
     * names, from -Ddata (default stubs/inventory-data.json).
     */
    public static void main(String[] args) throws Exception {
        String port = System.getProperty("port", String.valueOf(appPort()));
        InventoryServer server = new InventoryServer(Integer.parseInt(port),
                new File(System.getProperty("data", "stubs/inventory-data.json")));
        server.start();
        System.out.println("Inventory server stand-in on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /**
     * The port in the app's config_port string (":8090/" gives 8090).
     */
    public static int appPort() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")),
                StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("name=\"config_port\"[^>]*>:(\\d+)/<").matcher(strings);
        if (!matcher.find()) {
            throw new IOException("config_port not found");
        }
        return Integer.parseInt(matcher.group(1));
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    /**
     * Puts the state back to what the data file holds.
     */
    public synchronized void reset() throws IOException {
        state = (ObjectNode) MAPPER.readTree(data);
    }

    /**
     * The live state, for a caller that reads what the server received.
     */
    public synchronized ObjectNode state() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        JsonNode answer;
        int status = 200;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath().substring(1), form);
            }
        } catch (JsonProcessingException e) {
            // A record that is not JSON is refused as a bad request.
            answer = null;
            status = 400;
        }
        byte[] body = answer == null ? new byte[0] : MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null && status == 200 ? 404 : status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonNode answer(String call, Map<String, List<String>> form) throws IOException {
        String control = state.get("controle").asText();
        ObjectNode answer = MAPPER.createObjectNode();
        switch (call) {
            case "inventario":
                answer.setAll((ObjectNode) state.get("inventario"));
                break;
            case "login":
                String cpf = first(form, "cpf");
                answer.put("cpf", cpf);
                answer.put("login", 1);
                for (JsonNode user : state.get("usuarios")) {
                    if (user.get("cpf").asText().equals(cpf)
                            && user.get("senha").asText().equals(first(form, "password"))) {
                        answer.setAll((ObjectNode) user);
                        answer.put("login", 0);
                    }
                }
                break;
            case "enderecamento":
                ArrayNode open = answer.putArray("enderecamentos");
                for (JsonNode address : state.get("enderecamentos")) {
                    if (address.get("usuario_id").asText().equals(first(form, "usuario_id"))
                            && !"CONCLUIDO".equals(address.get("status").asText())) {
                        open.add(address);
                    }
                }
                break;
            case "base":
                return state.get("base");
            case "end_status":
                ObjectNode address = findAddress(first(form, "enderecamento_id"));
                if (address == null) {
                    return null;
                }
                address.put("status", first(form, "status"));
                answer.putArray("enderecamentos").add(address);
                break;
            case "validacao":
                answer.put("status", state.get("validacao").asText());
                break;
            case "coleta":
                List<String> items = form.getOrDefault("itens", new ArrayList<>());
                if ("play".equalsIgnoreCase(control)) {
                    for (String item : items) {
                        JsonNode record = MAPPER.readTree(item);
                        ObjectNode collections = (ObjectNode) state.get("coletas");
                        String addressId = record.get("enderecamento_id").asText();
                        if (!collections.has(addressId)) {
                            collections.putArray(addressId);
                        }
                        ((ArrayNode) collections.get(addressId)).add(record);
                    }
                    answer.put("registro_enviado", items.size());
                }
                break;
            case "alerta":
                ((ArrayNode) state.get("alertas")).addObject()
                        .put("usuario_id", first(form, "usuario_id"))
                        .put("usuario_nome", first(form, "usuario_nome"));
                break;
            default:
                return null;
        }
        answer.put("controle", control);
        answer.put("retorno", true);
        return answer;
    }

    private ObjectNode findAddress(String id) {
        for (JsonNode address : state.get("enderecamentos")) {
            if (address.get("id").asText().equals(id)) {
                return (ObjectNode) address;
            }
        }
        return null;
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
