/*
 * Stand-in for the outside services that command-center calls, for running it on this machine:
 * the sign-in server and the mail service, the live-chat platform, the help desk, the WhatsApp
 * gateway, the sentiment API and a media folder. It is not any of those products; it keeps its
 * state in memory and does only what command-center asks of them.
 *
 * Start: java stubs/OutsideServices.java <port> [media folder, default: media]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OutsideServices {

    // The same values as in src/main/resources/application.properties.
    static final String CLOSE_ROOM_TOKEN = "local-close-room-token";
    static final String HELPDESK_USER = "helpdesk";
    static final String HELPDESK_PASSWORD = "helpdesk-password";
    static final Set<String> DEPARTMENTS = Set.of("atencion-pruebas", "atencion-cliente", "cobranzas", "ventas",
            "servicio-tecnico", "test");
    static final Set<String> POSITIVE = Set.of("feliz", "contento", "contenta", "gracias", "excelente", "bueno", "buena",
            "genial", "encanta", "perfecto", "amable", "rapido", "rápido");
    static final Set<String> NEGATIVE = Set.of("enojado", "enojada", "molesto", "molesta", "malo", "mala", "pésimo",
            "pesimo", "terrible", "horrible", "odio", "lento", "queja", "nunca");

    static final Map<String, String> accessByRefresh = new ConcurrentHashMap<>();
    static final List<Object> mails = new ArrayList<>();
    static final Map<String, Map<String, Object>> rooms = new ConcurrentHashMap<>();
    static final Map<Long, Map<String, Object>> tickets = new ConcurrentHashMap<>();
    static final List<Object> whatsappMessages = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        Path media = Path.of(args.length > 1 ? args[1] : "media");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/auth/", OutsideServices::signIn);
        server.createContext("/mail/send", OutsideServices::mail);
        server.createContext("/chat/", OutsideServices::chat);
        server.createContext("/helpdesk/tickets", OutsideServices::helpDesk);
        server.createContext("/whatsapp/api/asesor", OutsideServices::whatsapp);
        server.createContext("/sentiment", OutsideServices::sentiment);
        server.createContext("/media/", exchange -> media(exchange, media));
        server.start();
        System.out.println("Outside services on http://localhost:" + args[0] + ", media from " + media.toAbsolutePath());
    }

    /**
     * Any path ending in /token opens a session. Unlike a Keycloak token endpoint, this stub
     * checks neither grant_type nor the username and password, and it hands out random UUIDs where
     * Keycloak issues signed JWT access tokens.
     */
    static synchronized void signIn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/token")) {
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            accessByRefresh.put(refresh, access);
            System.out.println("sign-in: session opened for " + form(body(exchange)).get("username"));
            answer(exchange, 200, "application/json", json(Map.of("access_token", access, "refresh_token", refresh,
                    "expires_in", 300, "refresh_expires_in", 1800, "token_type", "Bearer")));
        } else if (path.endsWith("/logout")) {
            String refresh = form(body(exchange)).get("refresh_token");
            boolean ended = refresh != null && accessByRefresh.remove(refresh) != null;
            System.out.println("sign-in: logout " + (ended ? "ended the session" : "of an unknown session"));
            answer(exchange, ended ? 204 : 400, "text/plain", ended ? "" : "invalid refresh token");
        } else {
            answer(exchange, 404, "text/plain", "not found");
        }
    }

    static synchronized void mail(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !accessByRefresh.containsValue(auth.replaceFirst("^Bearer ", ""))) {
            answer(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        Map<?, ?> mail = (Map<?, ?>) parse(body(exchange));
        mails.add(mail);
        System.out.println("mail #" + mails.size() + " to " + mail.get("destinatarios") + ", subject: "
                + mail.get("asunto") + ", content: " + mail.get("contenido"));
        answer(exchange, 200, "text/plain", "Correo enviado a " + mail.get("destinatarios"));
    }

    static synchronized void chat(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 4 && path[2].equals("start") && method.equals("POST") && DEPARTMENTS.contains(path[3])) {
            // The body arrives as a form whatever Content-Type says; JSON is read too.
            String text = body(exchange);
            Map<String, ?> start = text.startsWith("{") ? (Map<String, Object>) parse(text) : form(text);
            Object id = start.get("id");
            if (rooms.values().stream().anyMatch(room -> Objects.equals(room.get("id"), id) && room.get("open").equals(true))) {
                answer(exchange, 200, "text/plain", "A room is already open for " + id);
                return;
            }
            Map<String, Object> room = new LinkedHashMap<>(start);
            room.put("roomId", UUID.randomUUID().toString());
            room.put("department", path[3]);
            room.put("open", true);
            room.put("messages", new ArrayList<>());
            rooms.put((String) room.get("roomId"), room);
            System.out.println("chat: room " + room.get("roomId") + " opened in " + path[3] + " for " + start);
            answer(exchange, 200, "application/json", json(Map.of("roomId", room.get("roomId"), "department", path[3])));
        } else if (path.length == 3 && path[2].equals("message") && method.equals("POST")) {
            Map<?, ?> message = (Map<?, ?>) parse(body(exchange));
            Map<String, Object> room = rooms.get(String.valueOf(message.get("roomId")));
            if (room == null || !room.get("open").equals(true)) {
                answer(exchange, 404, "application/json", json(Map.of("error", "no open room " + message.get("roomId"))));
                return;
            }
            List<Object> messages = (List<Object>) room.get("messages");
            messages.add(message);
            System.out.println("chat: room " + room.get("roomId") + " got message #" + messages.size() + ": " + message);
            answer(exchange, 200, "application/json", json(Map.of("roomId", room.get("roomId"), "messages", messages.size())));
        } else if (path.length == 5 && path[2].equals("room") && path[4].equals("close") && method.equals("PUT")) {
            if (!("Bearer " + CLOSE_ROOM_TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, "text/plain", "unauthorized");
                return;
            }
            Map<String, Object> room = rooms.get(path[3]);
            if (room == null || !room.get("open").equals(true)) {
                answer(exchange, 404, "text/plain", "no open room " + path[3]);
                return;
            }
            room.put("open", false);
            System.out.println("chat: room " + path[3] + " closed");
            answer(exchange, 200, "text/plain", "Room " + path[3] + " closed");
        } else {
            answer(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * Unlike Zammad, which takes the ticket to update from the URL (tickets/{id}), this stub
     * ignores any path past /helpdesk/tickets and reads the id from the PUT body. It numbers new
     * tickets as the current count plus one.
     */
    static synchronized void helpDesk(HttpExchange exchange) throws IOException {
        String basic = "Basic " + Base64.getEncoder()
                .encodeToString((HELPDESK_USER + ":" + HELPDESK_PASSWORD).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "application/json", json(Map.of("error", "authentication failed")));
            return;
        }
        Map<String, Object> body = (Map<String, Object>) parse(body(exchange));
        if (exchange.getRequestMethod().equals("POST")) {
            long id = tickets.size() + 1;
            Map<String, Object> ticket = new LinkedHashMap<>(body);
            ticket.put("id", id);
            tickets.put(id, ticket);
            System.out.println("help desk: ticket created " + ticket);
            answer(exchange, 201, "application/json", json(ticket));
        } else if (exchange.getRequestMethod().equals("PUT")) {
            Map<String, Object> ticket = body.get("id") instanceof Number id ? tickets.get(id.longValue()) : null;
            if (ticket == null) {
                answer(exchange, 404, "application/json", json(Map.of("error", "no ticket " + body.get("id"))));
                return;
            }
            body.forEach((key, value) -> ticket.put(key, key.equals("id") ? ticket.get("id") : value));
            System.out.println("help desk: ticket updated " + ticket);
            answer(exchange, 200, "application/json", json(ticket));
        } else {
            answer(exchange, 405, "text/plain", "method not allowed");
        }
    }

    static synchronized void whatsapp(HttpExchange exchange) throws IOException {
        Map<?, ?> message = (Map<?, ?>) parse(body(exchange));
        whatsappMessages.add(message);
        System.out.println("whatsapp: message #" + whatsappMessages.size() + " to " + message.get("conversationId")
                + " on " + message.get("channel") + ": " + message);
        answer(exchange, 200, "text/plain", "Mensaje enviado a " + message.get("conversationId"));
    }

    static void sentiment(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        Object text = body.startsWith("{") ? ((Map<?, ?>) parse(body)).get("text") : null;
        if (!(text instanceof String words) || words.isBlank()) {
            answer(exchange, 400, "application/json", json(Map.of("error", "text is required")));
            return;
        }
        int positive = 0;
        int negative = 0;
        for (String word : words.toLowerCase().split("[^\\p{L}]+")) {
            positive += POSITIVE.contains(word) ? 1 : 0;
            negative += NEGATIVE.contains(word) ? 1 : 0;
        }
        double score = positive + negative == 0 ? 0 : (double) (positive - negative) / (positive + negative);
        String polarity = score > 0 ? "positive" : score < 0 ? "negative" : "neutral";
        answer(exchange, 200, "application/json", json(Map.of("polarity", polarity, "score", score)));
    }

    static void media(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            answer(exchange, 404, "text/plain", "not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        byte[] data = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String json(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Map<?, ?> map) {
            List<String> fields = new ArrayList<>();
            map.forEach((key, field) -> fields.add(json(String.valueOf(key)) + ":" + json(field)));
            return "{" + String.join(",", fields) + "}";
        }
        if (value instanceof List<?> list) {
            return "[" + String.join(",", list.stream().map(OutsideServices::json).toList()) + "]";
        }
        StringBuilder text = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            text.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return text.append('"').toString();
    }

    static Object parse(String text) {
        int[] at = {0};
        return value(text, at);
    }

    static Object value(String text, int[] at) {
        skipSpace(text, at);
        char c = text.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            while (next(text, at) != '}') {
                String key = (String) value(text, at);
                next(text, at);
                at[0]++;
                map.put(key, value(text, at));
                if (next(text, at) == ',') {
                    at[0]++;
                }
            }
            at[0]++;
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            at[0]++;
            while (next(text, at) != ']') {
                list.add(value(text, at));
                if (next(text, at) == ',') {
                    at[0]++;
                }
            }
            at[0]++;
            return list;
        }
        if (c == '"') {
            StringBuilder string = new StringBuilder();
            for (at[0]++; text.charAt(at[0]) != '"'; at[0]++) {
                char d = text.charAt(at[0]);
                if (d == '\\') {
                    d = text.charAt(++at[0]);
                    switch (d) {
                        case 'n' -> string.append('\n');
                        case 't' -> string.append('\t');
                        case 'r' -> string.append('\r');
                        case 'b' -> string.append('\b');
                        case 'f' -> string.append('\f');
                        case 'u' -> {
                            string.append((char) Integer.parseInt(text.substring(at[0] + 1, at[0] + 5), 16));
                            at[0] += 4;
                        }
                        default -> string.append(d);
                    }
                } else {
                    string.append(d);
                }
            }
            at[0]++;
            return string.toString();
        }
        int start = at[0];
        while (at[0] < text.length() && ",}] \n\r\t".indexOf(text.charAt(at[0])) < 0) {
            at[0]++;
        }
        String word = text.substring(start, at[0]);
        return switch (word) {
            case "true" -> true;
            case "false" -> false;
            case "null" -> null;
            default -> word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
        };
    }

    static char next(String text, int[] at) {
        skipSpace(text, at);
        return text.charAt(at[0]);
    }

    static void skipSpace(String text, int[] at) {
        while (Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }
}
