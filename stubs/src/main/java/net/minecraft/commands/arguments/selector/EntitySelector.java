// Stand-in for Minecraft's EntitySelector: a parsed @s/@p/@a/@e[...], player name or UUID that finds entities for a command source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class EntitySelector {
    public enum Kind { SELF, NEAREST_PLAYER, ALL_PLAYERS, ALL_ENTITIES, PLAYER_NAME, ENTITY_UUID }

    private final Kind kind;
    private final String playerName;
    private final UUID uuid;
    private final ResourceLocation type;
    private final int limit;

    public EntitySelector(Kind kind, String playerName, UUID uuid, ResourceLocation type, int limit) {
        this.kind = kind;
        this.playerName = playerName;
        this.uuid = uuid;
        this.type = type;
        this.limit = limit;
    }

    /** Whether this selector may match more than one entity. */
    public boolean allowsMultiple() {
        return limit > 1 && (kind == Kind.ALL_PLAYERS || kind == Kind.ALL_ENTITIES);
    }

    public List<Entity> findEntities(CommandSourceStack source) {
        // No permission check is made here; the game's selector throws when a source below
        // permission level 2 uses an @ selector.
        MinecraftServer server = source.m_81377_();
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case SELF -> {
                if (source.m_81373_() != null) {
                    found.add(source.m_81373_());
                }
            }
            case NEAREST_PLAYER, ALL_PLAYERS -> found.addAll(server.m_6846_().m_11314_());
            case ALL_ENTITIES -> server.m_129785_().forEach(level -> {
                for (Entity entity : level.m_8583_()) {
                    if (entity.m_6084_()) {
                        found.add(entity);
                    }
                }
            });
            case PLAYER_NAME -> {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (player.m_6302_().equalsIgnoreCase(playerName)) {
                        found.add(player);
                    }
                }
            }
            case ENTITY_UUID -> {
                for (ServerLevel level : server.m_129785_()) {
                    Entity entity = level.m_8791_(uuid);
                    if (entity != null) {
                        found.add(entity);
                        break;
                    }
                }
            }
        }
        if (type != null) {
            found.removeIf(entity -> !type.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())));
        }
        if (kind == Kind.NEAREST_PLAYER) {
            found.sort(Comparator.comparingDouble(entity -> entity.m_20238_(source.m_81371_())));
        }
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = findEntities(source);
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        if (found.size() > 1) {
            throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        }
        return found.get(0);
    }
}
