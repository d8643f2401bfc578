// Stand-in for WeChat's side of a sign-in: the account signed in to WeChat on this device, and WeChat's
// web API at https://api.weixin.qq.com (sns/oauth2/access_token, sns/userinfo), which the app reaches
// through jdk.net.hosts.file and the key that the build makes (target/wx.jks, also the trust store).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatServer {
    private static final String OPENID = "o" + UUID.randomUUID().toString().replace("-", "");
    private static final String UNIONID = "u" + UUID.randomUUID().toString().replace("-", "");
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static HttpsServer server;

    /** What the WeChat app does when the user agrees: a one-time code for this device's account. */
    public static String authorize(String appId) {
        // The appId is ignored, so the code works for any app, whereas WeChat binds each code to
        // the app that asked for it.
        String code = UUID.randomUUID().toString();
        CODES.put(code, OPENID);
        return code;
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sns/", WeChatServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = FmServer.params(ex);
        Map<String, Object> out = new LinkedHashMap<>();
        // Only the code is checked, not the appid, secret and grant_type that WeChat requires, and
        // nothing here expires, unlike WeChat's short-lived codes and two-hour tokens.
        if (ex.getRequestURI().getPath().endsWith("/oauth2/access_token")) {
            String openid = CODES.remove(String.valueOf(p.get("code")));
            if (openid == null) {
                out.put("errcode", 40029);
                out.put("errmsg", "invalid code");
            } else {
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, openid);
                out.put("access_token", token);
                out.put("openid", openid);
            }
        } else if (OPENID.equals(TOKENS.get(String.valueOf(p.get("access_token")))) && OPENID.equals(p.get("openid"))) {
            out.put("openid", OPENID);
            out.put("nickname", "微信用户");
            out.put("headimgurl", "https://api.weixin.qq.com/head/" + OPENID);
            out.put("sex", 1);
            out.put("unionid", UNIONID);
        } else {
            out.put("errcode", 40001);
            out.put("errmsg", "invalid credential");
        }
        FmServer.send(ex, "application/json", new Gson().toJson(out));
    }
}
