/*
 * Stand-in for libsuperuser's Shell (no registry here serves it): only the root check that
 * MainActivity calls, done for real by asking su who it runs as.
 */
package eu.chainfire.libsuperuser;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class Shell {

    public static class SU {

        /**
         * Starts su, sends "id" and "exit", and answers true only when su runs them as uid 0.
         * A su that can't start, waits for a password or runs as another user answers false.
         */
        public static boolean available() {
            try {
                Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
                try (OutputStream in = process.getOutputStream()) {
                    in.write("id\nexit\n".getBytes());
                }
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    return false;
                }
                try (InputStream out = process.getInputStream()) {
                    return new String(out.readAllBytes()).contains("uid=0");
                }
            } catch (Exception e) {
                return false;
            }
        }
    }
}
