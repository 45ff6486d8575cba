package launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the launcher in its own JVM, as the README's start command does, and returns what it printed. */
public final class LauncherSession implements AutoCloseable {

    private static final long TIMEOUT_SECONDS = 120;
    /** Put after the last line printed (compared by identity). */
    private static final String END = new String("end of output");

    private final Process process;
    private final Writer in;
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    private final StringBuilder read = new StringBuilder();
    /**
     * Fixed at construction, so every wait in the session shares one 120-second budget.
     */
    private final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);

    private LauncherSession(File dir, Class<?> main) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Uses the same java binary and classpath as the test JVM. stderr is merged, so everything
        // is read in order from one stream.
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main.getName())
                .directory(dir).redirectErrorStream(true).start();
        in = process.outputWriter(StandardCharsets.UTF_8);
        // Drains the output as it comes, so the launcher never blocks on a full pipe. It queues
        // END after end of stream or a read error.
        Thread reader = new Thread(() -> {
            try (BufferedReader out = process.inputReader(StandardCharsets.UTF_8)) {
                for (String line; (line = out.readLine()) != null; ) printed.add(line);
            } catch (IOException e) {
                printed.add("[session] output lost: " + e);
            }
            printed.add(END);
        });
        // A daemon, so a hung reader cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    public static String run(String... lines) {
        return runMain(Launcher.class, lines);
    }

    /** Same, with another main class on the test classpath that starts the launcher (e.g. a test's API caller). */
    public static String runMain(Class<?> main, String... lines) {
        return runIn(null, main, lines);
    }

    /** Same, in the given working directory (null: this one), where the game looks for config/. */
    public static String runIn(File dir, Class<?> main, String... lines) {
        // Closing destroys the process, which also ends it if quit threw.
        try (LauncherSession session = start(dir, main)) {
            return session.quit(lines);
        }
    }

    /** Starts the launcher (through that main class) for a test that types as it reads; close it when done. */
    public static LauncherSession start(File dir, Class<?> main) {
        try {
            return new LauncherSession(dir, main);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Types the lines and returns what the launcher printed for them (up to its echo of a `tick 0` typed after them). */
    public String type(String... lines) {
        send(lines);
        // The typed tick 0 is a fence: its echo marks the end of the reply, so the given lines
        // must not contain tick 0 themselves.
        send("tick 0");
        int from = read.length();
        for (String line; !(line = next()).equals("> tick 0"); ) {
            if (line == END) throw new AssertionError("the launcher stopped\n" + read);
            read.append(line).append('\n');
        }
        return read.substring(from);
    }

    /** Types the lines and quit; returns all the launcher printed, with its exit code. */
    public String quit(String... lines) {
        send(lines);
        send("quit");
        // Reads until END, that is until the launcher closes its output, before waiting for the
        // exit.
        for (String line; (line = next()) != END; ) read.append(line).append('\n');
        try {
            // Waits only for what is left of the budget, never a negative amount.
            if (!process.waitFor(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)) fail();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return read + "\n[exit " + process.exitValue() + "]";
    }

    @Override
    public void close() {
        // Forcible on every close, including after a clean quit.
        process.destroyForcibly();
    }

    private void send(String... lines) {
        try {
            // One newline per line and one flush for the batch.
            for (String line : lines) in.write(line + "\n");
            in.flush();
        } catch (IOException e) {
            throw new AssertionError("the launcher takes no more input\n" + read, e);
        }
    }

    /** The next line printed, waiting no longer than the session's time allows. */
    private String next() {
        try {
            String line = printed.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
            // null means the budget ran out with nothing more printed.
            if (line == null) fail();
            return line;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fail() {
        process.destroyForcibly();
        throw new AssertionError("the launcher did not finish within " + TIMEOUT_SECONDS + " s; it printed:\n" + read);
    }

    /** What the launcher printed for the n-th (0-based) time the line was typed, up to the next typed line. */
    public static String reply(String out, String line, int n) {
        int at = -1;
        // The search includes "> " and "\n", so "hud" never matches "hud 2". With n = 1 it finds
        // the second echo of the line.
        for (int i = 0; i <= n; i++) at = out.indexOf("> " + line + "\n", at + 1);
        if (at < 0) throw new AssertionError("no line " + line + " #" + n + "\n" + out);
        // The reply runs from the echo itself to the next echoed input, or to the end of the
        // output.
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at, end < 0 ? out.length() : end);
    }

    /** How many times the regular expression matches in the output. */
    public static int count(String out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    /** The health of the last listed (`list`) entity of that type, e.g. "zombie" or "minecraft:zombie". */
    public static float health(String out, String type) {
        // The namespace group is optional, so "zombie" and "minecraft:zombie" both match. The last
        // match wins.
        Matcher m = Pattern.compile("\\[entity\\] #\\d+ (\\S+:)?" + type + " .* health ([0-9.]+)/").matcher(out);
        String last = null;
        while (m.find()) last = m.group(2);
        if (last == null) throw new AssertionError("no " + type + " listed\n" + out);
        return Float.parseFloat(last);
    }
}
