// Stand-in for the Fabric API's ClientCommandManager.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

public final class ClientCommandManager {
    /**
     * Fabric returns builders here, not built nodes.
     */
    public static CommandNode<FabricClientCommandSource> literal(String name) {
        return new CommandNode<>(name, null);
    }

    public static CommandNode<FabricClientCommandSource> argument(String name, ArgumentType<?> type) {
        return new CommandNode<>(name, type);
    }
}
