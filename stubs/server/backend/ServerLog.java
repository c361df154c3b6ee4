package backend;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Backend replacement: the server's logs, in DIR/server/ where DIR is the build dir
 * (-Dbuild.dir, which the pom's surefire sets, else the parent of the folder holding these
 * classes, e.g. target/server/), or in -Dsemiknow.server.log=DIR:
 * sms.log gets one line per code sent ("SMS <phone> <purpose> <code>", also printed on stdout),
 * where a person or a test reads it; server.log gets one line per request.
 */
public final class ServerLog {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static Path dir;

    private ServerLog() {
    }

    public static synchronized Path dir() {
        if (dir == null) {
            String prop = System.getProperty("semiknow.server.log");
            String build = System.getProperty("build.dir");
            Path classes = classesDir();
            if (prop != null && !prop.isEmpty()) {
                dir = Paths.get(prop);
            } else if (build != null && !build.isEmpty()) {
                dir = Paths.get(build, "server");
            } else if (classes != null && classes.getParent() != null) {
                dir = classes.getParent().resolve("server");
            } else {
                dir = Paths.get(System.getProperty("java.io.tmpdir"), "semiknow-server");
            }
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new IllegalStateException("cannot create log dir " + dir, e);
            }
        }
        return dir;
    }

    /**
     * The folder these classes were compiled into (e.g. target/test-classes), or null. Read
     * from the class file's own URL, since a class loader such as Robolectric's gives no code source.
     */
    static Path classesDir() {
        try {
            URL url = ServerLog.class.getResource("ServerLog.class");
            if (url != null && "file".equals(url.getProtocol())) {
                return Paths.get(url.toURI()).getParent().getParent();
            }
            java.security.CodeSource src = ServerLog.class.getProtectionDomain().getCodeSource();
            if (src != null && "file".equals(src.getLocation().getProtocol())) return Paths.get(src.getLocation().toURI());
        } catch (URISyntaxException | RuntimeException e) {
            // unknown
        }
        return null;
    }

    public static Path smsLog() {
        return dir().resolve("sms.log");
    }

    static void sms(String phone, String purpose, String code) {
        String line = "SMS " + phone + " " + purpose + " " + code;
        System.out.println("[server] " + line);
        append(smsLog(), LocalDateTime.now().format(TIME) + " " + line);
    }

    static void request(String line) {
        append(dir().resolve("server.log"), LocalDateTime.now().format(TIME) + " " + line);
    }

    static void note(String line) {
        System.out.println("[server] " + line);
        request(line);
    }

    /** The last code the log holds for the phone (any purpose), or null. For tests and people. */
    public static String lastSmsCode(String phone) {
        try {
            if (!Files.exists(smsLog())) return null;
            List<String> lines = Files.readAllLines(smsLog(), StandardCharsets.UTF_8);
            for (int i = lines.size() - 1; i >= 0; i--) {
                String[] f = lines.get(i).split(" ");
                // date time SMS phone purpose code
                if (f.length >= 6 && f[3].equals(phone)) return f[5];
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static synchronized void append(Path file, String line) {
        try {
            Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("[server] cannot write " + file + ": " + e);
        }
    }
}
