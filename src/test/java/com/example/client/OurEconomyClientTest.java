/*
 * Runs the mod's chat commands end to end against an in-memory EconomyServer on a free port, using
 * the dispatcher that Main.start builds from the client entrypoints and a shared config pointed at
 * that server. run sends a command to the game thread and waits for its chat reply; login
 * registers a nick and logs it in through run. Server, dispatcher and config are static and
 * shared, so accounts and login state carry from one test to the next, which is why each test uses
 * its own nicks.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import economy.EconomyServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs in target/ (see pom.xml), where the mod writes config/.
class OurEconomyClientTest {
    private static EconomyServer server;
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private final BlockingQueue<String> chat = new LinkedBlockingQueue<>();
    /**
     * Only feedback sent on the thread named Render thread is recorded as text; from any other
     * thread a marker is queued instead, so the equality checks fail.
     */
    private final FabricClientCommandSource source = message -> chat.add(Thread.currentThread().getName().equals("Render thread") ? message.getString() : "off the game thread");

    @BeforeAll
    static void start() throws Exception {
        server = new EconomyServer(0);
        dispatcher = Main.start();
        ConfigManager.getData().serverUrl = "http://127.0.0.1:" + server.getPort();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    // the command's answer, past the grey "[OE] ..." line
    private String run(String command) throws Exception {
        // An exception inside the game-thread task fails only that task, so here it shows up as
        // the poll below timing out.
        class_310.method_1551().execute(() -> assertDoesNotThrow(() -> dispatcher.execute(command, source)));
        String message;
        do {
            // Waits up to 10 seconds for each message and skips grey §7 lines; null means no reply
            // came, and the assertion fails with the command as its message.
            message = chat.poll(10, TimeUnit.SECONDS);
            assertNotNull(message, command);
        } while (message.startsWith("§7"));
        return message;
    }

    private void login(String nick) throws Exception {
        run("oureconomy register " + nick + " password password");
        // The register reply is ignored, so a nick that is already registered still logs in.
        assertEquals("§aВы успешно вошли как " + nick + "!", run("oureconomy login " + nick + " password"));
    }

    @Test
    void register() throws Exception {
        assertEquals("§aВы успешно зарегистрировались как reg!", run("oureconomy register reg password password"));
    }

    @Test
    void loginKeepsNickAndTokenInConfig() throws Exception {
        login("keeper");
        String token = ConfigManager.getData().token;
        // Cleared in memory only, so the token can come back through load only if login wrote it
        // to the file.
        ConfigManager.getData().token = "";
        ConfigManager.load();
        assertEquals("keeper", ConfigManager.getData().nick);
        assertEquals(token, ConfigManager.getData().token);
    }

    @Test
    void balance() throws Exception {
        login("rich");
        assertEquals("§aВаш баланс: 100.0", run("oureconomy balance"));
    }

    @Test
    void payShowsTheNewBalance() throws Exception {
        run("oureconomy register payee password password");
        login("payer");
        // EconomyServer starts accounts at 100.0, so 100 - 25.5 leaves 74.5.
        assertEquals("§aУспешно переведено 25.5 игроку payee. Ваш новый баланс: 74.5", run("oureconomy pay payee 25.5"));
    }

    @Test
    void logoutByTheShortForm() throws Exception {
        login("leaver");
        assertEquals("§eВы вышли из аккаунта.", run("oe logout"));
        assertEquals("§cВы не авторизованы! Используйте /oe login", run("oureconomy balance"));
    }

    @Test
    void registerChecksPasswords() throws Exception {
        assertEquals("§cПароли не совпадают!", run("oe register nick password passwort"));
        assertEquals("§cПароль должен содержать ровно 8 символов!", run("oe register nick pass pass"));
    }

    @Test
    void payNeedsLoginAndAtLeastOneHundredth() throws Exception {
        run("oe logout");
        assertEquals("§cВы не авторизованы! Используйте /oe login", run("oe pay bob 5"));
        // Called on the test thread: this amount is rejected while parsing, so the dispatcher
        // throws here instead of replying in chat.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("oe pay bob 0.001", source));
    }

    @Test
    void serverErrorsAreShown() throws Exception {
        login("taken");
        assertEquals("§cОшибка: Ник уже занят", run("oe register taken password password"));
        // taken holds the starting 100.0, so 100.01 is just over it.
        assertEquals("§cОшибка: Недостаточно средств", run("oe pay taken 100.01"));
    }

    @Test
    void serverThatDoesNotAnswerIsAConnectionError() throws Exception {
        String serverUrl = ConfigManager.getData().serverUrl;
        try (ServerSocket closed = new ServerSocket(0)) {
            // Closing the socket frees its port, so nothing listens there when the login runs.
            ConfigManager.getData().serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            assertTrue(run("oe login nobody password").startsWith("§cОшибка подключения к серверу"));
        } finally {
            // Restored even when the assertion fails, so later tests reach the live server.
            ConfigManager.getData().serverUrl = serverUrl;
        }
    }

    @Test
    void missingConfigIsWrittenAgainAndBrokenOneIsPassedOver() throws Exception {
        Path config = Path.of("config", "oureconomy.json");
        // Files.delete throws when the file is missing, so the file must already exist here.
        Files.delete(config);
        ConfigManager.load();
        assertTrue(Files.exists(config));
        for (String broken : new String[] {"", "{"}) {
            Files.writeString(config, broken);
            ConfigManager.load();
            assertNotNull(ConfigManager.getData());
        }
    }
}
