/*
 * Stand-in for every server the smart-village app calls, which can't be had here:
 *  - the web service UserWs.asmx behind com.minerex.network.Urls (HTTP GET methods, answered as JSON; the ones
 *    that carry a password only as a POST form body, as HttpHelper.post sends them), and the text messages it
 *    sends, read at sms/<mobile> as the phone would (its last one),
 *  - the multipart upload at Urls.uploadFileUrl ("//XcApplication/uploadfile") and the files the app loads
 *    from Urls.baseUrl (uploads, news pictures and videos, android/government_logo.png),
 *  - the updater's android/version.xml and the APK it names (util/update/AppUpdater),
 *  - the DDNS service of the cameras (com.selvenex.ipcam.DdnsClient, Urls.ddnsUrl),
 *  - the SOAP 1.1 device service SmartHomeService.asmx (com.minerex.api, GetDevicesByUid),
 *  - and, at the addresses its DDNS records give, the online cameras' end of the stand-in camera protocol
 *    (TCP: the camera answers "LOGIN <user> <password>\n" with "OK\n" and keeps the connection open; the
 *    device stand-ins in stubs/java and stubs/native make the pictures themselves).
 * It does the work on its own data: seeded from stub-server-seed.json (stubs/server/data, read from the class
 * path), kept in memory while it runs. Files in stubs/server/data/stub-server-files/ are served as they are;
 * a picture the data names without a file is a plain generated PNG.
 *
 * Start it by hand: java com.minerex.stub.StubServer [port] (see README), or from a test with
 * StubServer.ensureStarted(), which starts it once per JVM on a free loopback port and points the app at it
 * through the system properties smartvillage.baseUrl, smartvillage.versionUrl, smartvillage.wsdlUrl and
 * smartvillage.ddnsHost (set them before the app's classes read them), and gives it the device service's
 * account of its seed through smartvillage.stationUser, smartvillage.stationPassword and smartvillage.stationAuthKey.
 */
package com.minerex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
    public static final String SEED = "/stub-server-seed.json";
    public static final String FILES = "/stub-server-files/";
    /** Set once the server runs in this JVM: its port. */
    public static final String PORT_PROPERTY = "smartvillage.stub.port";
    /** When set, the version number version.xml gives instead of the data's (a test of "already the latest"). */
    public static final String VERSION_PROPERTY = "smartvillage.stub.version";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final WebService web;

    /**
     * @param port       the HTTP port (0: any free one)
     * @param seedPorts  the cameras listen on the ports the data gives (else on free ones, written back to
     *                   the DDNS records)
     */
    public StubServer(int port, boolean seedPorts) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IOException(SEED + " is not on the class path (stubs/server/data)");
        }
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> seed = JSON.readValue(in, Map.class);
            web = new WebService(seed);
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        openCameras(seedPorts);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void start(boolean daemonThreads) {
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(daemonThreads);
            return t;
        }));
        server.start();
    }

    /**
     * Starts the server once per JVM on a free loopback port and sets the four address properties and the
     * three device-service account properties the app reads. The properties are JVM-wide while Robolectric
     * may load this class in several class loaders, so the port property tells whether it already runs.
     * Returns the base URL.
     */
    public static String ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(PORT_PROPERTY) == null) {
                final StubServer[] started = new StubServer[1];
                final IOException[] failed = new IOException[1];
                // started from a daemon thread, so the server's dispatcher thread is a daemon too
                Thread starter = new Thread(() -> {
                    try {
                        started[0] = new StubServer(0, false);
                        started[0].start(true);
                    } catch (IOException e) {
                        failed[0] = e;
                    }
                }, "stub-server-start");
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (started[0] == null) {
                    throw new IllegalStateException("stand-in server did not start", failed[0]);
                }
                pointAppAt(started[0]);
            }
            return System.getProperty("smartvillage.baseUrl");
        }
    }

    static void pointAppAt(StubServer stub) {
        int port = stub.getPort();
        String base = "http://127.0.0.1:" + port + "/";
        System.setProperty("smartvillage.baseUrl", base);
        System.setProperty("smartvillage.versionUrl", base + "android/version.xml");
        System.setProperty("smartvillage.wsdlUrl", base + "SmartHomeService.asmx?wsdl");
        System.setProperty("smartvillage.ddnsHost", "127.0.0.1:" + port);
        Map<String, Object> station = stub.web.stationAccount();
        System.setProperty("smartvillage.stationUser", WebService.str(station, "UserName"));
        System.setProperty("smartvillage.stationPassword", WebService.str(station, "Password"));
        System.setProperty("smartvillage.stationAuthKey", WebService.str(station, "authKey"));
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, true);
        stub.start(false);
        String base = stub.getBaseUrl();
        System.out.println("Smart-village stand-in servers at " + base);
        System.out.println("  web service  " + base + "webService/UserWs.asmx/<Method>?...");
        System.out.println("  upload       " + base + "/XcApplication/uploadfile");
        System.out.println("  updater      " + base + "android/version.xml");
        System.out.println("  DDNS         " + base + "ddns/Device!toGetDevice.action?bean.ddns=<id>");
        System.out.println("  SOAP         " + base + "SmartHomeService.asmx");
        Map<String, Object> station = stub.web.stationAccount();
        System.out.println("Point the app at it with -Dsmartvillage.baseUrl=" + base
                + " -Dsmartvillage.versionUrl=" + base + "android/version.xml"
                + " -Dsmartvillage.wsdlUrl=" + base + "SmartHomeService.asmx?wsdl"
                + " -Dsmartvillage.ddnsHost=127.0.0.1:" + stub.getPort()
                + " -Dsmartvillage.stationUser=" + WebService.str(station, "UserName")
                + " -Dsmartvillage.stationPassword=" + WebService.str(station, "Password")
                + " -Dsmartvillage.stationAuthKey=" + WebService.str(station, "authKey"));
        for (Map<String, Object> d : stub.web.devices()) {
            System.out.println("  camera " + d.get("ddns") + " (" + d.get("name") + ", link type " + d.get("linkTypeId")
                    + ", factory type " + d.get("factoryTypeId") + ") "
                    + (WebService.num(d, "status") == 1 ? "online at 127.0.0.1:" + d.get("port") : "offline"));
        }
        System.out.println("Text messages (GetNewCode) are printed here.");
    }

    // ------------------------------------------------------------------------------------------ cameras

    /** Opens the online cameras' ends of the stand-in camera protocol, one listening port each. */
    private void openCameras(boolean seedPorts) throws IOException {
        for (Map<String, Object> device : web.devices()) {
            if (WebService.num(device, "status") != 1) {
                continue; // offline: nothing answers at its address
            }
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            ServerSocket bound;
            try {
                bound = new ServerSocket(seedPorts ? WebService.num(device, "port") : 0, 50, loopback);
            } catch (BindException e) {
                bound = new ServerSocket(0, 50, loopback); // the data's port is taken
            }
            final ServerSocket listener = bound;
            web.setPort(device, listener.getLocalPort());
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = listener.accept();
                        Thread session = new Thread(() -> cameraSession(client, device), "stub-camera-session");
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "stub-camera-" + device.get("ddns"));
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    /** Answers the login and holds the connection open until the client closes it. */
    private void cameraSession(Socket client, Map<String, Object> device) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String line = in.readLine();
            String expected = "LOGIN " + device.get("username") + " " + device.get("password");
            if (line == null || !line.trim().equals(expected)) {
                out.write("DENIED\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.write("OK\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (in.read() >= 0) {
                // the client sends nothing more; wait for it to close
            }
        } catch (IOException e) {
            // client gone
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    // ------------------------------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            // uploadFileUrl is baseUrl + "/XcApplication/uploadfile": a target starting "//" parses as an authority
            URI uri = ex.getRequestURI();
            String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getAuthority() : "")
                    + uri.getPath();
            path = path.replaceAll("/{2,}", "/");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.startsWith("/webService/UserWs.asmx/")) {
                String name = path.substring("/webService/UserWs.asmx/".length());
                boolean post = "POST".equals(method);
                if (post) {
                    query.putAll(parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                }
                Object answer = post || !WebService.BODY_ONLY.contains(name) ? web.call(name, query) : null;
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Unknown web method".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, answer);
                }
            } else if (path.startsWith("/sms/")) {
                sendJson(ex, web.lastText(path.substring("/sms/".length())));
            } else if (path.equalsIgnoreCase("/XcApplication/uploadfile") && "POST".equals(method)) {
                sendJson(ex, upload(ex));
            } else if (path.equals("/ddns/Device!toGetDevice.action")) {
                String id = query.get("bean.ddns");
                sendJson(ex, "1".equals(query.get("oper")) ? web.ddnsDevice(id) : web.ddnsStatus(id));
            } else if (path.equals("/ddns/Device!toGetServer.action")) {
                sendJson(ex, web.ddnsServer(query.get("ddns")));
            } else if (path.equalsIgnoreCase("/SmartHomeService.asmx") && "POST".equals(method)) {
                soap(ex);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                file(ex, path.substring(1), host(ex));
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** host:port the client reached this server by. */
    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && !host.isEmpty() ? host : "127.0.0.1:" + getPort();
    }

    /** Query parameters, URL-decoded once as UTF-8. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void sendJson(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ------------------------------------------------------------------------------------------ upload

    /** multipart/form-data with file(s), ApplyId and BusinessType (HttpHelper.uploadFile / uploadFiles). */
    private Map<String, Object> upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return WebService.imgAnswer(false, "请求格式错误", null, null);
        }
        String boundary = type.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        for (Part part : Part.split(body, boundary)) {
            if (part.fileName != null) {
                names.add(part.fileName);
                contents.add(part.content);
            } else if (part.name != null) {
                fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            }
        }
        return web.upload(fields.get("ApplyId"), fields.get("BusinessType"), names, contents);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One part of a multipart body. */
    static class Part {
        String name;
        String fileName;
        byte[] content;

        static List<Part> split(byte[] body, String boundary) {
            List<Part> parts = new ArrayList<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length;
                if (headersStart + 2 <= body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                    break; // closing delimiter
                }
                headersStart += 2; // CRLF
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd < 0 || headersEnd > next) {
                    break;
                }
                Part part = new Part();
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.fileName = attribute(line, "filename");
                    }
                }
                int contentEnd = next - 2; // CRLF before the delimiter
                int contentStart = headersEnd + 4;
                part.content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, part.content, 0, part.content.length);
                parts.add(part);
                start = next;
            }
            return parts;
        }

        private static String attribute(String line, String name) {
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(name + "=")) {
                    String value = piece.substring(name.length() + 1).trim();
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ------------------------------------------------------------------------------------------ files

    private void file(HttpExchange ex, String path, String host) throws IOException {
        if (path.contains("..")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> version = web.version();
        String apk = "android/" + version.get("name");
        if (path.equals("android/version.xml")) {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                    + "    <version>" + System.getProperty(VERSION_PROPERTY, String.valueOf(version.get("version"))) + "</version>\n"
                    + "    <name>" + xmlText(String.valueOf(version.get("name"))) + "</name>\n"
                    + "    <url>http://" + xmlText(host) + "/" + xmlText(apk) + "</url>\n"
                    + "    <info>" + xmlText(String.valueOf(version.get("info"))) + "</info>\n"
                    + "</update>\n";
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = web.uploaded(path);
        if (data == null) {
            InputStream in = StubServer.class.getResourceAsStream(FILES + path);
            if (in != null) {
                try {
                    data = readAll(in);
                } finally {
                    in.close();
                }
            }
        }
        if (data == null && path.equals(apk)) {
            data = Placeholders.apk(String.valueOf(version.get("name")), String.valueOf(version.get("version")));
        }
        if (data == null && Placeholders.isPicture(path) && (path.equals("android/government_logo.png") || web.names(path))) {
            send(ex, 200, "image/png", Placeholders.png(path));
            return;
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("No such file: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, Placeholders.contentType(path), data);
        }
    }

    static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------------------------------ SOAP

    /** SOAP 1.1, .NET style (SoapCaller: namespace http://tempuri.org/, action http://tempuri.org/Method). */
    private void soap(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            call = firstElement(firstChild(doc.getDocumentElement(), "Body"));
        } catch (Exception e) {
            soapFault(ex, "soap:Client", "Bad SOAP request: " + e.getMessage());
            return;
        }
        if (call == null || !"GetDevicesByUid".equals(call.getLocalName())) {
            soapFault(ex, "soap:Client", "Unknown method " + (call == null ? "" : call.getLocalName()));
            return;
        }
        Element data = firstChild(call, "data");
        Element authKey = firstChild(call, "authKey");
        Map<String, Object> answer = web.devicesByUid(data == null ? null : data.getTextContent(),
                authKey == null ? null : authKey.getTextContent(), host(ex));
        String result = JSON.writeValueAsString(answer);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><GetDevicesByUidResponse xmlns=\"http://tempuri.org/\">"
                + "<GetDevicesByUidResult>" + xmlText(result) + "</GetDevicesByUidResult>"
                + "</GetDevicesByUidResponse></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void soapFault(HttpExchange ex, String code, String text) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + xmlText(text) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstChild(Node parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}
