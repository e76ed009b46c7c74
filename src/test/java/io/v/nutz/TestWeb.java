/*
 * Drives the running application for the tests. start boots it once per JVM on port 18080 against
 * the zc_test database and seeds fixed users and units. Each instance is then an HTTP client whose
 * cookie store keeps the Shiro session after login. post, text, json, excel and upload all go
 * through send, which returns null instead of throwing.
 */
package io.v.nutz;

import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.zc.model.Zgfw_Zcxx;
import io.v.nutz.zc.model.Zgfw_Zcxx_bdxx;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.nutz.boot.AppContext;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 测试用：启动 MainLauncher（库 zc_test，端口 18080），以保留 cookie 的 HTTP 客户端登录、提交表单
 */
public class TestWeb {
    /**
     * Start fills these static fixtures, and every test class in the JVM shares them.
     */
    public static Dao dao;
    public static Sys_user zhangsan, lisi;
    public static Sys_union jsj, wl;

    /**
     * Each TestWeb has its own cookie store, so separate instances are separate sessions.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /**
     * 每个 JVM 启动一次程序并放入用户、单位；每次清空资产表
     */
    public static synchronized void start() throws Exception {
        // The dao check makes later calls skip booting and seeding, and synchronized stops two
        // threads from booting at once.
        if (dao == null) {
            Thread app = new Thread(() -> MainLauncher.main(new String[]{"--jetty.port=18080", "--jdbc.url=jdbc:mariadb://127.0.0.1:3306/zc_test"}));
            // A daemon thread lets the JVM exit when the tests finish without stopping the server
            // first.
            app.setDaemon(true);
            app.start();
            // post returns null while the port refuses connections; 300 polls at 200 ms wait up to
            // 60 seconds.
            for (int i = 0; i < 300 && new TestWeb().post("/login.html") == null; i++) Thread.sleep(200);
            dao = AppContext.getDefault().getIoc().get(Dao.class);
            // Keeps the admin row seeded by MainLauncher.init and drops users left from earlier
            // runs, so the fixed login names can be inserted again.
            dao.clear(Sys_user.class, Cnd.where("loginname", "!=", "admin"));
            dao.clear(Sys_union.class);
            zhangsan = user("zhangsan", "张三");
            lisi = user("lisi", "李四");
            user("nobody", "无权限");
            jsj = dao.insert(Json.fromJson(Sys_union.class, "{unionname:'计算机学院',dwcode:'D01'}"));
            wl = dao.insert(Json.fromJson(Sys_union.class, "{unionname:'物理学院',dwcode:'D02'}"));
        }
        // The asset and change tables are emptied on every call, so each test starts with no
        // assets.
        dao.clear(Zgfw_Zcxx.class);
        dao.clear(Zgfw_Zcxx_bdxx.class);
    }

    /**
     * 无权限的用户，密码与登录名相同
     */
    private static Sys_user user(String loginname, String username) {
        Sys_user user = new Sys_user();
        user.setLoginname(loginname);
        user.setUsername(username);
        // The password is the SHA-256 hex of the login name and perms stays null, so as() can log
        // in with the login name and the user holds no permissions.
        user.setPassword(new Sha256Hash(loginname).toHex());
        return dao.insert(user);
    }

    public static TestWeb as(String loginname) {
        TestWeb web = new TestWeb();
        // admin keeps the password MainLauncher seeded, while every other user logs in with its
        // login name.
        if (!web.login(loginname, "admin".equals(loginname) ? "admin" : loginname)) throw new AssertionError("login " + loginname);
        return web;
    }

    /**
     * Shiro 登录成功时重定向，失败时留在登录页
     */
    public boolean login(String username, String password) {
        return post("/login.html", "username", username, "password", password).statusCode() == 302;
    }

    public HttpResponse<byte[]> post(String path, String... params) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // params alternate names and values, and only the values are URL-encoded; for example,
            // ("a","1","b","x y") gives a=1&b=x+y.
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], UTF_8));
        }
        return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(UTF_8));
    }

    public NutMap upload(String path, String filename, byte[] data) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Builds a one-part multipart body by hand, with boundary zcfile and part name file.
        body.writeBytes(("--zcfile\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n\r\n").getBytes(UTF_8));
        body.writeBytes(data);
        body.writeBytes("\r\n--zcfile--\r\n".getBytes(UTF_8));
        return Json.fromJson(NutMap.class, new String(send(path, "multipart/form-data; boundary=zcfile", body.toByteArray()).body(), UTF_8));
    }

    private HttpResponse<byte[]> send(String path, String contentType, byte[] body) {
        try {
            return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18080" + path)).header("Content-Type", contentType)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    public String text(String path, String... params) {
        return new String(post(path, params).body(), UTF_8);
    }

    public NutMap json(String path, String... params) {
        return Json.fromJson(NutMap.class, text(path, params));
    }

    public Workbook excel(String path, String... params) throws Exception {
        return WorkbookFactory.create(new ByteArrayInputStream(post(path, params).body()));
    }
}
