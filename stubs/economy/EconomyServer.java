// Stand-in for the economy server: it keeps accounts and balances in memory and answers the JSON API that
// OurEconomyClient calls, on 127.0.0.1 at the port of its argument.
package economy;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EconomyServer {
    private static class Account {
        String password;
        String token;
        double balance = 100.0;
    }

    // one thread handles the exchanges, in turn
    private final Map<String, Account> accounts = new HashMap<>();
    private final HttpServer server;

    public EconomyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        EconomyServer economy = new EconomyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Economy server on http://127.0.0.1:" + economy.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            JsonObject body = route.startsWith("POST")
                    ? JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    : null;
            switch (route) {
                case "POST /api/register" -> {
                    Account account = new Account();
                    account.password = body.get("password").getAsString();
                    if (accounts.putIfAbsent(body.get("nick").getAsString(), account) != null) {
                        throw new IllegalArgumentException("Ник уже занят");
                    }
                }
                case "POST /api/login" -> {
                    Account account = accounts.get(body.get("nick").getAsString());
                    if (account == null || !account.password.equals(body.get("password").getAsString())) {
                        throw new IllegalArgumentException("Неверный ник или пароль");
                    }
                    account.token = UUID.randomUUID().toString();
                    answer.addProperty("token", account.token);
                }
                case "GET /api/balance" -> answer.addProperty("balance", caller(exchange).balance);
                case "POST /api/pay" -> {
                    Account from = caller(exchange);
                    Account to = accounts.get(body.get("target").getAsString());
                    double amount = body.get("amount").getAsDouble();
                    if (to == null) {
                        throw new IllegalArgumentException("Игрок не найден");
                    }
                    if (amount > from.balance) {
                        throw new IllegalArgumentException("Недостаточно средств");
                    }
                    from.balance -= amount;
                    to.balance += amount;
                    answer.addProperty("newBalance", from.balance);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("error", e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // the account whose nick and token the request carries
    private Account caller(HttpExchange exchange) {
        Account account = accounts.get(exchange.getRequestHeaders().getFirst("X-Nick"));
        if (account == null || account.token == null || !("Bearer " + account.token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new IllegalArgumentException("Неверный токен, войдите снова");
        }
        return account;
    }
}
