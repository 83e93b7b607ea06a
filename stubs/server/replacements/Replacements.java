// Starts the replacements of stubs/ (see README) once per JVM: the radio host on port 80 and the
// push server on port 443, both on 127.0.0.1. The data folder is stubs/data unless the setting
// -Dstubs.data=FOLDER names another.
package replacements;

import java.io.File;

public class Replacements {

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started)
            return;
        new RadioHost(new File(System.getProperty("stubs.data", "stubs/data"))).start(80);
        new PushServer().start(443, new File("stubs/push-keystore.p12"), "stubpass".toCharArray());
        started = true;
    }
}
