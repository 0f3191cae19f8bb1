/*
 * Holds the client's settings (server URL, nick, token) in one shared static object and mirrors it
 * to config/oureconomy.json, relative to the working directory. load replaces that object from the
 * file, or writes the defaults when the file is absent. save writes the current object back,
 * pretty-printed.
 */
package com.example.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class ConfigManager {
    // config/ игры: игра запускается в своей папке
    private static final Path CONFIG_PATH = Path.of("config", "oureconomy.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ConfigData data = new ConfigData();

    public static class ConfigData {
        public String serverUrl = "http://localhost:8080";
        public String nick = "";
        public String token = "";
    }

    public static void load() {
        if (!Files.exists(CONFIG_PATH)) {
            save();
            return;
        }
        try {
            // Gson gives null for blank text, so the previous data stays. Malformed JSON is caught
            // below and also leaves the data unchanged.
            data = Objects.requireNonNullElse(GSON.fromJson(Files.readString(CONFIG_PATH), ConfigData.class), data);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
    }

    public static ConfigData getData() {
        return data;
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
