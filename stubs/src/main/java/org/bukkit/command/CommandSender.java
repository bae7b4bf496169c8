// Stand-in for Bukkit's CommandSender: the console or a player; an op has every permission.
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
    private final Server server;
    private final String name;
    private boolean op;

    public CommandSender(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        // The node is ignored and op passes every check, unlike Bukkit's per-permission defaults.
        return op;
    }

    public void sendMessage(String message) {
        server.print(message);
    }
}
