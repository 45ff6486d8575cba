// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses an input line against it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tries every usable child at each level on copies of the reader and arguments and keeps the best
 * reading, as Brigadier does. Unlike Brigadier, it never follows a node's redirect or fork and
 * runs only the last matched node's command.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** One way of reading the input: the last node matched, the arguments read, where reading stopped, child errors there. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, StringReader reader,
                            Map<CommandNode<S>, CommandSyntaxException> errors) {
    }

    /** Adds the built command to the root; a root command of the same name is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Parsing happens inside execute; this stub offers no separate parse method or
        // ParseResults, unlike Brigadier.
        Parse<S> parse = parseNodes(root, new StringReader(input), new HashMap<>(), source, null);
        if (parse.reader().canRead()) {
            if (parse.errors().size() == 1) {
                throw parse.errors().values().iterator().next();
            }
            if (parse.node() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error", parse.reader());
            }
            throw new CommandSyntaxException("Incorrect argument for command", parse.reader());
        }
        Command<S> command = parse.node() == null ? null : parse.node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", parse.reader());
        }
        return command.run(new CommandContext<>(source, parse.arguments()));
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, Map<String, Object> arguments, S source,
                                CommandNode<S> matched) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> childArguments = new HashMap<>(arguments);
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, childArguments, source, child));
            } else {
                potentials.add(new Parse<>(child, childArguments, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) {
            StringReader stopped = new StringReader(original);
            stopped.setCursor(cursor);
            return new Parse<>(matched, arguments, stopped, errors);
        }
        // Prefer a reading that used the whole line, then one without errors.
        potentials.sort((a, b) -> {
            if (a.reader().canRead() != b.reader().canRead()) {
                return a.reader().canRead() ? 1 : -1;
            }
            if (a.errors().isEmpty() != b.errors().isEmpty()) {
                return a.errors().isEmpty() ? -1 : 1;
            }
            return 0;
        });
        return potentials.get(0);
    }
}
