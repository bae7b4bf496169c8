// Stand-in for Bukkit's JavaPlugin: what the server hands the plug-in, and its config.yml.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
    private Server server;
    private Logger logger;
    private Path configFile;
    private ConfigurationSection config;

    // called by the server before onEnable
    public void init(Server server, String name, Path dataFolder) {
        this.server = server;
        this.logger = Logger.getLogger(name);
        this.configFile = dataFolder.resolve("config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    // read from the data folder on the first call, empty when there is no file
    public ConfigurationSection getConfig() {
        if (config == null) {
            try {
                // Reads no defaults from the jar's config.yml, unlike Bukkit.
                Object yaml = Files.exists(configFile) ? new Yaml().load(Files.readString(configFile)) : null;
                config = yaml instanceof Map<?, ?> map ? new ConfigurationSection(map) : new ConfigurationSection();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return config;
    }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.createDirectories(configFile.getParent());
            Files.writeString(configFile, new Yaml(options).dump(getConfig().toYaml()));
        } catch (IOException exception) {
            // Throws here, where Bukkit's saveConfig logs the IOException instead.
            throw new UncheckedIOException(exception);
        }
    }
}
