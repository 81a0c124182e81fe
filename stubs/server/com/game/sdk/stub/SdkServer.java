// Stand-in for the SDK's server, for tests: an HTTP server on 127.0.0.1 that answers login.php,
// pay.php, role.php and heartbeat.php under /sdk/ and keeps every form it received.
package com.game.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class SdkServer {
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> uids = new HashMap<String, String>();
    private final Map<String, String> signs = new HashMap<String, String>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private int orders;
    private boolean paid;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<String, String>();
                Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                for (String pair : (in.hasNext() ? in.next() : "").split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String path = exchange.getRequestURI().getPath();
                byte[] reply = answer(path.substring(path.lastIndexOf('/') + 1), form).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/" + name;
    }

    /**
     * The forms received under name, oldest first; a pay form also holds the orderId it was given.
     */
    public synchronized List<Map<String, String>> received(String name) {
        if (!received.containsKey(name)) {
            received.put(name, new ArrayList<Map<String, String>>());
        }
        return received.get(name);
    }

    /**
     * Orders made from now on answer paid or unpaid.
     */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(String name, Map<String, String> form) {
        received(name).add(form);
        if (name.equals("login.php")) {
            String account = form.get("username");
            if (!passwords.containsKey(account)) {
                passwords.put(account, form.get("password"));
                uids.put(account, String.valueOf(10000 + uids.size()));
            } else if (!passwords.get(account).equals(form.get("password"))) {
                return "{\"code\":1,\"msg\":\"密码错误\"}";
            }
            String uid = uids.get(account);
            String sign = UUID.randomUUID().toString();
            signs.put(uid, sign);
            return "{\"code\":0,\"uid\":\"" + uid + "\",\"token\":\"" + UUID.randomUUID() + "\",\"sign\":\"" + sign + "\"}";
        }
        if (name.equals("heartbeat.php")) {
            return "{\"code\":0}";
        }
        if (form.get("e") == null || !form.get("e").equals(signs.get(form.get("a")))) {
            return "{\"code\":2,\"msg\":\"未登录\"}";
        }
        if (name.equals("pay.php")) {
            String orderId = "order" + ++orders;
            form.put("orderId", orderId);
            return "{\"code\":0,\"orderId\":\"" + orderId + "\",\"paid\":" + paid + ",\"msg\":\"未支付\"}";
        }
        return name.equals("role.php") ? "{\"code\":0}" : "{\"code\":404,\"msg\":\"unknown\"}";
    }
}
