// Stand-in for Minecraft with the Fabric loader, the host of this mod: it starts the client entrypoints of
// fabric.mod.json, fires the command registration event and runs the chat commands typed on stdin.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public class Main {
    public static CommandDispatcher<FabricClientCommandSource> start() throws Exception {
        // Only plain class-name strings work as client entrypoints here; Fabric also accepts
        // objects with an adapter and value.
        try (InputStreamReader mod = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(mod).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // registryAccess is null here, where Fabric passes the game's command registry access.
        ClientCommandRegistrationCallback.EVENT.forEach(callback -> callback.register(dispatcher, null));
        return dispatcher;
    }

    public static void main(String[] args) throws Exception {
        CommandDispatcher<FabricClientCommandSource> dispatcher = start();
        PrintStream chat = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        FabricClientCommandSource source = message -> chat.println(message.getString());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                if (line.startsWith("/")) {
                    dispatcher.execute(line.substring(1), source);
                }
            } catch (CommandSyntaxException e) {
                chat.println(e.getMessage());
            }
        }
    }
}
