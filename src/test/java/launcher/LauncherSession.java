package launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the launcher in its own JVM, as the README's start command does, and returns what it printed. */
public final class LauncherSession {

    private LauncherSession() {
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
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(List.of(java, "-cp", System.getProperty("java.class.path"), main.getName()))
                .directory(dir).redirectErrorStream(true);
        try {
            Process process = pb.start();
            try (OutputStream in = process.getOutputStream()) {
                in.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process.getInputStream().transferTo(out);
            if (!process.waitFor(120, TimeUnit.SECONDS)) process.destroyForcibly();
            return out.toString(StandardCharsets.UTF_8) + "\n[exit " + process.exitValue() + "]";
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the launcher printed for the n-th (0-based) time the line was typed, up to the next typed line. */
    public static String reply(String out, String line, int n) {
        int at = -1;
        for (int i = 0; i <= n; i++) at = out.indexOf("> " + line + "\n", at + 1);
        if (at < 0) throw new AssertionError("no line " + line + " #" + n + "\n" + out);
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at, end < 0 ? out.length() : end);
    }

    /** How many times the regular expression matches in the output. */
    public static int count(String out, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(out);
        int n = 0;
        while (m.find()) n++;
        return n;
    }
}
