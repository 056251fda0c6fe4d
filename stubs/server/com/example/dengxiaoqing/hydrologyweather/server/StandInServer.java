package com.example.dengxiaoqing.hydrologyweather.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's server, which can't be had here: a small working replacement on
 * MockWebServer, bound to 127.0.0.1. It answers ApiService's paths from what each request says
 * (invite codes, SMS codes, users, the app version and the latest report) and takes the warning
 * WebSocket at /TzApp/websocket. start() points the app's server setting (the system property
 * "hydrology.server") at it.
 */
public class StandInServer extends Dispatcher {

    private static final class User {
        final int id;
        final String phone;

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> inviteCodes = new HashMap<>();
    private final Map<String, String> codeBoundTo = new HashMap<>();
    private final Map<String, User> usersByKey = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Boolean> smsPending = new HashMap<>();
    private int nextUserId = 1;
    private volatile String version;
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final List<String> frames = new CopyOnWriteArrayList<>();
    private final List<Integer> closeCodes = new CopyOnWriteArrayList<>();

    /**
     * @param version     the app version that the server reports as current
     * @param inviteCodes the invite codes that it knows, each given to a new user
     */
    public StandInServer(String version, String... inviteCodes) {
        this.version = version;
        for (String code : inviteCodes) {
            this.inviteCodes.put(code, new User(nextUserId++, null));
        }
    }

    public StandInServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/").toString();
        System.setProperty("hydrology.server", url.substring(0, url.length() - 1));
        return this;
    }

    /**
     * The app's server setting keeps this address, so later calls are refused rather than sent to
     * the real server.
     */
    public void stop() throws IOException {
        server.shutdown();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The text messages' codes, as the phone that received one would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Text frames that the clients sent, in order. */
    public List<String> frames() {
        return frames;
    }

    /** Close codes that the clients sent. */
    public List<Integer> closeCodes() {
        return closeCodes;
    }

    public List<WebSocket> sockets() {
        return sockets;
    }

    public void push(String frame) {
        for (WebSocket socket : sockets) {
            socket.send(frame);
        }
    }

    public void closeFromServer() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "server closing");
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        switch (url.encodedPath()) {
            case "/TzApp/websocket":
                return new MockResponse().withWebSocketUpgrade(new SocketListener());
            case "/TzApp/user/bindInviteCode":
                return bindInviteCode(url.queryParameter("code"), url.queryParameter("requestKey"));
            case "/TzApp/user/info":
            case "/TzApp/user/phoneLogin":
                String key = url.queryParameter("requestKey") != null
                        ? url.queryParameter("requestKey") : url.queryParameter("deviceId");
                User user = key == null ? null : usersByKey.get(key);
                if (user == null) {
                    return reply(500, "用户未登录", null);
                }
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("id", user.id);
                record.put("uuid", key);
                record.put("random", String.valueOf(random.nextInt(1000000)));
                record.put("savetime", String.valueOf(System.currentTimeMillis()));
                record.put("needalert", "0");
                return reply(200, UUID.randomUUID().toString(), Collections.singletonList(record));
            case "/TzApp/sms/send":
                return sendSms(url.queryParameter("phone"));
            case "/TzApp/sms/status":
                Boolean pending = smsPending.get(url.queryParameter("phone"));
                if (pending == null) {
                    return reply(200, "无可获得状态的信息", null);
                }
                smsPending.put(url.queryParameter("phone"), false);
                return reply(200, pending ? "短信状态获取中" : "短信已送达", null);
            case "/TzApp/sms/check":
                return checkSms(url.queryParameter("phone"), url.queryParameter("code"), url.queryParameter("deviceId"));
            case "/TzApp/app/version":
                Map<String, Object> app = new LinkedHashMap<>();
                app.put("appType", "android");
                app.put("appUrl", "/apk/MeteorologyHydrology.apk");
                app.put("version", version);
                return reply(200, "成功", Collections.singletonList(app));
            case "/TzApp/report/latest":
                Map<String, Object> report = new LinkedHashMap<>();
                report.put("systemFastReportId", 1);
                report.put("saveTime", String.valueOf(System.currentTimeMillis()));
                report.put("reportImageBase", reportImage());
                return reply(200, "成功", Collections.singletonList(report));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse bindInviteCode(String code, String key) {
        User user = code == null ? null : inviteCodes.get(code);
        if (user == null || key == null) {
            return reply(500, "邀请码不存在", null);
        }
        String boundTo = codeBoundTo.get(code);
        if (boundTo != null && !boundTo.equals(key)) {
            return reply(500, "此验证码以存在", null);
        }
        codeBoundTo.put(code, key);
        usersByKey.put(key, user);
        return reply(200, "绑定成功", null);
    }

    private MockResponse sendSms(String phone) {
        if (phone == null || phone.isEmpty()) {
            return reply(500, "手机号不能为空", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsPending.put(phone, true);
        System.out.println("[stand-in SMS to " + phone + "] 您的验证码是 " + code);
        return reply(200, "发送成功", null);
    }

    private MockResponse checkSms(String phone, String code, String key) {
        String sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent.equals(code) || key == null) {
            return reply(500, "验证码错误", null);
        }
        smsCodes.remove(phone);
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(nextUserId++, phone);
            usersByPhone.put(phone, user);
        }
        usersByKey.put(key, user);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", user.id);
        record.put("phone", user.phone);
        record.put("uuid", key);
        return reply(200, "验证成功", Collections.singletonList(record));
    }

    private String reportImage() {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/report.png")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private MockResponse reply(int code, String message, List<?> records) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("codeStr", String.valueOf(code));
        body.put("message", message);
        body.put("records", records == null ? new ArrayList<>() : records);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private final class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            closeCodes.add(code);
            webSocket.close(1000, null);
            sockets.remove(webSocket);
        }
    }
}
