package com.bralera.ai.yonggongbao;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: starts stubs/server/StubServer.java (the outside services' stand-in) once per JVM on
 * a free port of 127.0.0.1, serving files from target/stub-files, and points the app's
 * yonggongbao.service.url setting at it.
 */
public class StubServer {
    public static final File FILES_DIR = new File("target/stub-files");
    private static String sUrl;

    public static synchronized String start() throws Exception {
        if (sUrl == null) {
            FILES_DIR.mkdirs();
            String java = System.getProperty("java.home") + "/bin/java";
            Process process = new ProcessBuilder(java, "stubs/server/StubServer.java", "0", FILES_DIR.getPath())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line == null || !line.startsWith("PORT ")) {
                throw new IllegalStateException("stand-in server did not start: " + line);
            }
            sUrl = "http://127.0.0.1:" + line.substring(5).trim();
        }
        System.setProperty("yonggongbao.service.url", sUrl);
        return sUrl;
    }

    private static String sBusyUrl;

    // Points the app's setting at a service that answers every request with a page that is not JSON
    // (a busy server's error text); start() points it back.
    public static synchronized void notJson() throws Exception {
        if (sBusyUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                byte[] body = "服务繁忙，请稍后再试".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(503, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            sBusyUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("yonggongbao.service.url", sBusyUrl);
    }
}
