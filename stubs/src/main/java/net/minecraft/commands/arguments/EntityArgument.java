// Stand-in for Minecraft's EntityArgument: reads an entity selector (@s, @p, @a, @e[type=..,limit=..], player name, UUID).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import java.util.UUID;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    // entity: exactly one entity
    public static EntityArgument m_91449_() {
        return new EntityArgument();
    }

    // getEntity
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = reader.canRead() && reader.peek() == '@' ? parseSelector(reader) : parseNameOrUuid(reader);
        if (selector.allowsMultiple()) {
            reader.setCursor(start);
            throw new CommandSyntaxException(
                    "Only one entity is allowed, but the provided selector allows more than one", reader);
        }
        return selector;
    }

    private static EntitySelector parseNameOrUuid(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        try {
            return new EntitySelector(EntitySelector.Kind.ENTITY_UUID, null, UUID.fromString(text), null, 1);
        } catch (IllegalArgumentException e) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Invalid name or UUID", reader);
            }
            return new EntitySelector(EntitySelector.Kind.PLAYER_NAME, text, null, null, 1);
        }
    }

    private static EntitySelector parseSelector(StringReader reader) throws CommandSyntaxException {
        reader.skip();
        if (!reader.canRead()) {
            throw new CommandSyntaxException("Missing selector type", reader);
        }
        int typeStart = reader.getCursor();
        char c = reader.read();
        EntitySelector.Kind kind;
        int limit;
        switch (c) {
            case 's' -> { kind = EntitySelector.Kind.SELF; limit = 1; }
            case 'p' -> { kind = EntitySelector.Kind.NEAREST_PLAYER; limit = 1; }
            case 'a' -> { kind = EntitySelector.Kind.ALL_PLAYERS; limit = Integer.MAX_VALUE; }
            case 'e' -> { kind = EntitySelector.Kind.ALL_ENTITIES; limit = Integer.MAX_VALUE; }
            // @r is refused here, though the game reads it as one random player.
            default -> {
                reader.setCursor(typeStart);
                throw new CommandSyntaxException("Unknown selector type '@" + c + "'", reader);
            }
        }
        ResourceLocation type = null;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (true) {
                skipSpaces(reader);
                if (reader.canRead() && reader.peek() == ']') {
                    reader.skip();
                    break;
                }
                int optionStart = reader.getCursor();
                String option = reader.readUnquotedString();
                skipSpaces(reader);
                if (!reader.canRead() || reader.peek() != '=') {
                    throw new CommandSyntaxException("Expected value for option '" + option + "'", reader);
                }
                reader.skip();
                skipSpaces(reader);
                // Only type and limit are read; the game also takes options such as distance,
                // name, tag, sort and scores, and negated type values like type=!zombie.
                switch (option) {
                    case "type" -> {
                        int valueStart = reader.getCursor();
                        while (reader.canRead() && ResourceLocationArgument.isAllowed(reader.peek())) {
                            reader.skip();
                        }
                        type = ResourceLocation.m_135820_(reader.getString().substring(valueStart, reader.getCursor()));
                        if (type == null || valueStart == reader.getCursor()) {
                            reader.setCursor(valueStart);
                            throw new CommandSyntaxException("Invalid ID", reader);
                        }
                    }
                    case "limit" -> {
                        int valueStart = reader.getCursor();
                        limit = reader.readInt();
                        if (limit < 1) {
                            reader.setCursor(valueStart);
                            throw new CommandSyntaxException("Limit must be at least 1", reader);
                        }
                    }
                    default -> {
                        reader.setCursor(optionStart);
                        throw new CommandSyntaxException("Unknown option '" + option + "'", reader);
                    }
                }
                skipSpaces(reader);
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                } else if (reader.canRead() && reader.peek() == ']') {
                    reader.skip();
                    break;
                } else {
                    throw new CommandSyntaxException("Expected end of options", reader);
                }
            }
        }
        return new EntitySelector(kind, null, null, type, limit);
    }

    private static void skipSpaces(StringReader reader) {
        while (reader.canRead() && reader.peek() == ' ') {
            reader.skip();
        }
    }
}
