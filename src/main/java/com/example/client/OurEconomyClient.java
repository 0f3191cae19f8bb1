/*
 * Registers client-side chat commands that talk to a remote economy service over HTTP to register,
 * log in, log out, pay another player and check a balance. Settings are loaded once at start-up.
 * Every command shares the server URL, nick and token held by ConfigManager: login writes the nick
 * and token, and logout clears them. Each networked command builds a JSON POST or a GET request
 * and sends it without blocking. The reply is handled on the executor from
 * class_310.method_1551(), which shows success text on status 200 and passes any other status to
 * handleError. Pay and balance run only after isLoggedIn passes, so a successful login must come
 * first.
 */
package com.example.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Entry point run as a ClientModInitializer. It declares no instance fields, so all state lives in
 * ConfigManager and the shared static HTTP client.
 */
public class OurEconomyClient implements ClientModInitializer {
    /**
     * One client is reused for every request, including the balance GET that does not go through
     * postAsync or postAuthAsync.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

    @Override
    public void onInitializeClient() {
        // Loaded before the commands are registered, so the handlers' later reads of serverUrl,
        // nick and token see the stored settings.
        ConfigManager.load();

        // The callback builds and registers the whole oureconomy tree first and only then
        // registers oe as a redirect. The redirect looks up the oureconomy child on the dispatcher
        // root, so it must stay after that register call or the lookup has nothing to find.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // дефолтная комманда 
            dispatcher.register(ClientCommandManager.literal("oureconomy")
                // /oe register <nick> <password> <password>
                .then(ClientCommandManager.literal("register")
                    .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                        .then(ClientCommandManager.argument("password", StringArgumentType.word())
                            .then(ClientCommandManager.argument("password_repeat", StringArgumentType.word())
                                .executes(context -> {
                                    String nick = StringArgumentType.getString(context, "nick");
                                    String pass = StringArgumentType.getString(context, "password");
                                    String passRep = StringArgumentType.getString(context, "password_repeat");

                                    // The checks run in order, mismatch first and then length. So
                                    // "abc" and "abd" report the mismatch, while "abc" typed twice
                                    // reports the length rule. Returning 0 stops the command
                                    // before any request is sent.
                                    if (!pass.equals(passRep)) {
                                        context.getSource().sendFeedback(class_2561.method_43470("§cПароли не совпадают!"));
                                        return 0;
                                    }
                                    // Length is counted in Java chars and must be exactly 8, so
                                    // anything shorter or longer is rejected.
                                    if (pass.length() != 8) {
                                        context.getSource().sendFeedback(class_2561.method_43470("§cПароль должен содержать ровно 8 символов!"));
                                        return 0;
                                    }

                                    // Gson escapes the values when the object is serialised by
                                    // toString, so nick and password travel as proper JSON
                                    // strings.
                                    JsonObject body = new JsonObject();
                                    body.addProperty("nick", nick);
                                    body.addProperty("password", pass);

                                    context.getSource().sendFeedback(class_2561.method_43470("§7[OE] Регистрация на " + ConfigManager.getData().serverUrl + "..."));

                                    // The handler runs on the class_310.method_1551() executor
                                    // rather than on an HTTP client thread. Because
                                    // exceptionallyAsync is chained after it, it catches both
                                    // failed sends and exceptions thrown inside the handler.
                                    postAsync("/api/register", body.toString()).thenAcceptAsync(response -> {
                                        if (response.statusCode() == 200) {
                                            context.getSource().sendFeedback(class_2561.method_43470("§aВы успешно зарегистрировались как " + nick + "!"));
                                        } else {
                                            handleError(context.getSource(), response);
                                        }
                                    }, class_310.method_1551()).exceptionallyAsync(e -> {
                                        // On a dependent stage e is usually a CompletionException
                                        // wrapping the real cause, so its message is the cause's
                                        // toString, including its class name.
                                        context.getSource().sendFeedback(class_2561.method_43470("§cОшибка подключения к серверу: " + e.getMessage()));
                                        return null;
                                    }, class_310.method_1551());
                                    // Returns 1 as soon as the request is queued. The real outcome
                                    // is reported later through feedback, not through this return
                                    // value.
                                    return 1;
                                })
                            )
                        )
                    )
                )
                // /oe login <nick> <password>
                .then(ClientCommandManager.literal("login")
                    .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                        .then(ClientCommandManager.argument("password", StringArgumentType.word())
                            .executes(context -> {
                                String nick = StringArgumentType.getString(context, "nick");
                                String pass = StringArgumentType.getString(context, "password");

                                JsonObject body = new JsonObject();
                                body.addProperty("nick", nick);
                                body.addProperty("password", pass);

                                context.getSource().sendFeedback(class_2561.method_43470("§7[OE] Вход на " + ConfigManager.getData().serverUrl + "..."));

                                postAsync("/api/login", body.toString()).thenAcceptAsync(response -> {
                                    if (response.statusCode() == 200) {
                                        // Expects a 200 body that is a JSON object with a string
                                        // token. If parsing or the token lookup throws, nothing is
                                        // saved and the exceptionallyAsync handler shows the
                                        // connection-error text instead.
                                        JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                                        
                                        // конфиг сохранения
                                        ConfigManager.getData().nick = nick;
                                        ConfigManager.getData().token = json.get("token").getAsString();
                                        // Nick and token are both set before a single save, so the
                                        // saved file receives the pair together.
                                        ConfigManager.save();

                                        context.getSource().sendFeedback(class_2561.method_43470("§aВы успешно вошли как " + nick + "!"));
                                    } else {
                                        handleError(context.getSource(), response);
                                    }
                                }, class_310.method_1551()).exceptionallyAsync(e -> {
                                    context.getSource().sendFeedback(class_2561.method_43470("§cОшибка подключения к серверу: " + e.getMessage()));
                                    return null;
                                }, class_310.method_1551());
                                return 1;
                            })
                        )
                    )
                )
                // /oe logout
                .then(ClientCommandManager.literal("logout")
                    .executes(context -> {
                        // Clearing to empty strings makes isLoggedIn false. This happens only on
                        // the client; no request tells the server about the logout.
                        ConfigManager.getData().nick = "";
                        ConfigManager.getData().token = "";
                        ConfigManager.save();
                        context.getSource().sendFeedback(class_2561.method_43470("§eВы вышли из аккаунта."));
                        return 1;
                    })
                )
                // /oe pay <target> <amount>
                .then(ClientCommandManager.literal("pay")
                    .then(ClientCommandManager.argument("target", StringArgumentType.word())
                        .then(ClientCommandManager.argument("amount", DoubleArgumentType.doubleArg(0.01))
                            .executes(context -> {
                                // Checked before the arguments are read, so an unauthenticated pay
                                // sends nothing.
                                if (!isLoggedIn()) {
                                    context.getSource().sendFeedback(class_2561.method_43470("§cВы не авторизованы! Используйте /oe login"));
                                    return 0;
                                }
                                String target = StringArgumentType.getString(context, "target");
                                // The argument type sets a minimum of 0.01, so values such as 0 or
                                // -5 are rejected by the parser and this handler never sees them.
                                double amount = DoubleArgumentType.getDouble(context, "amount");

                                JsonObject body = new JsonObject();
                                body.addProperty("target", target);
                                body.addProperty("amount", amount);

                                context.getSource().sendFeedback(class_2561.method_43470("§7[OE] Отправка перевода..."));

                                // Uses the authenticated variant, so the stored token and nick are
                                // sent as headers.
                                postAuthAsync("/api/pay", body.toString()).thenAcceptAsync(response -> {
                                    if (response.statusCode() == 200) {
                                        // Only newBalance is read from the reply. The amount shown
                                        // is the value parsed locally earlier, not one echoed back
                                        // by the server.
                                        JsonObject res = JsonParser.parseString(response.body()).getAsJsonObject();
                                        context.getSource().sendFeedback(class_2561.method_43470(
                                            "§aУспешно переведено " + amount + " игроку " + target + ". Ваш новый баланс: " + res.get("newBalance").getAsDouble()
                                        ));
                                    } else {
                                        handleError(context.getSource(), response);
                                    }
                                }, class_310.method_1551()).exceptionallyAsync(e -> {
                                    context.getSource().sendFeedback(class_2561.method_43470("§cОшибка подключения к серверу: " + e.getMessage()));
                                    return null;
                                }, class_310.method_1551());
                                return 1;
                            })
                        )
                    )
                )
                // /oe balance
                .then(ClientCommandManager.literal("balance")
                    .executes(context -> {
                        if (!isLoggedIn()) {
                            context.getSource().sendFeedback(class_2561.method_43470("§cВы не авторизованы! Используйте /oe login"));
                            return 0;
                        }

                        context.getSource().sendFeedback(class_2561.method_43470("§7[OE] Запрос баланса..."));

                        // Built here because balance is a GET and postAuthAsync only sends POST,
                        // but it carries the same Authorization and X-Nick headers.
                        HttpRequest request = HttpRequest.newBuilder()
                                .uri(URI.create(ConfigManager.getData().serverUrl + "/api/balance"))
                                .GET()
                                .header("Authorization", "Bearer " + ConfigManager.getData().token)
                                .header("X-Nick", ConfigManager.getData().nick)
                                .build();

                        // Same continuation pattern as the POST commands: the handler and the
                        // failure path both run on the class_310.method_1551() executor.
                        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenAcceptAsync(response -> {
                            if (response.statusCode() == 200) {
                                JsonObject res = JsonParser.parseString(response.body()).getAsJsonObject();
                                context.getSource().sendFeedback(class_2561.method_43470("§aВаш баланс: " + res.get("balance").getAsDouble()));
                            } else {
                                handleError(context.getSource(), response);
                            }
                        }, class_310.method_1551()).exceptionallyAsync(e -> {
                            context.getSource().sendFeedback(class_2561.method_43470("§cОшибка подключения к серверу: " + e.getMessage()));
                            return null;
                        }, class_310.method_1551());

                        // Like the other networked commands, success here only means the request
                        // was sent.
                        return 1;
                    })
                )
            );

            // /oe - быстрый вызов
            dispatcher.register(ClientCommandManager.literal("oe").redirect(dispatcher.getRoot().getChild("oureconomy")));
        });
    }

    /**
     * True only when the token is non-null and non-empty; the stored nick is not checked.
     */
    private boolean isLoggedIn() {
        return ConfigManager.getData().token != null && !ConfigManager.getData().token.isEmpty();
    }

    /**
     * Has three outcomes. A JSON object with an error field shows that text, so {"error":"x"}
     * produces the error line ending in x. A JSON object without that field shows a generic server
     * error. A body that fails to parse or is not an object, such as an HTML page or an empty
     * body, lands in the catch.
     */
    private void handleError(FabricClientCommandSource source, HttpResponse<String> response) {
        try {
            // getAsJsonObject throws if the body parses to an array or a primitive, which also
            // sends control to the catch.
            JsonObject err = JsonParser.parseString(response.body()).getAsJsonObject();
            if (err.has("error")) {
                source.sendFeedback(class_2561.method_43470("§cОшибка: " + err.get("error").getAsString()));
            } else {
                source.sendFeedback(class_2561.method_43470("§cНеизвестная ошибка сервера."));
            }
        } catch (Exception e) {
            source.sendFeedback(class_2561.method_43470("§cНе удалось прочитать ответ от сервера."));
        }
    }

    /**
     * Unauthenticated POST used by register and login. The URL is serverUrl with path appended
     * directly, with no separator added, so path must supply the leading slash. A malformed result
     * makes URI.create throw synchronously inside the command rather than in the future.
     */
    private CompletableFuture<HttpResponse<String>> postAsync(String path, String json) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(ConfigManager.getData().serverUrl + path))
                .POST(HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json")
                .build();
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Same as postAsync, plus Authorization and X-Nick headers read from the config when the
     * request is built. A logout after this call does not change a request already in flight.
     */
    private CompletableFuture<HttpResponse<String>> postAuthAsync(String path, String json) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(ConfigManager.getData().serverUrl + path))
                .POST(HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + ConfigManager.getData().token)
                .header("X-Nick", ConfigManager.getData().nick)
                .build();
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString());
    }
}
