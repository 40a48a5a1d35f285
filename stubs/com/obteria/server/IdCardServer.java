/*
 * Stand-in for the channel SDK server's real-name endpoint (POST /v3/user/setidcard), which is not
 * rebuilt here. A plain HTTP server on 127.0.0.1 with an ephemeral port: HttpUtils_2's setting
 * (System property HttpUtils_2.SERVER_PROPERTY = address()) points the SDK's requests at it.
 * It counts the requests and keeps the last one's query and body, and answers errno 1 with
 * data.identify_status when the JSON body carries a true_name and an id_card that are not blank
 * (1 adult, 2 under 18, 0 when the 18-digit number gives no birth date), errno 0 otherwise.
 */
package com.obteria.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardServer {
    private final HttpServer server;
    public volatile int requests;
    public volatile String lastQuery;
    public volatile String lastBody;

    public IdCardServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/user/setidcard", exchange -> {
            requests++;
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = answer(lastBody).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String answer(String body) {
        try {
            JSONObject req = new JSONObject(body);
            String idCard = req.optString("id_card").trim();
            if (req.optString("true_name").trim().isEmpty() || idCard.isEmpty()) {
                return "{\"errno\":0,\"msg\":\"true_name and id_card are required\"}";
            }
            int status = 0;
            if (idCard.length() == 18) {
                try {
                    LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                    status = birth.plusYears(18).isAfter(LocalDate.now()) ? 2 : 1;
                } catch (RuntimeException e) {
                    status = 0;
                }
            }
            return new JSONObject().put("errno", 1).put("data", new JSONObject().put("identify_status", status)).toString();
        } catch (JSONException e) {
            return "{\"errno\":0,\"msg\":\"bad request\"}";
        }
    }
}
