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
import java.nio.charset.StandardCharsets;

/**
 * 测试用：启动 MainLauncher（库 zc_test，端口 18080），以保留 cookie 的 HTTP 客户端登录、提交表单
 */
public class TestWeb {
    private static final String BASE = "http://127.0.0.1:18080";
    public static Dao dao;
    public static Sys_user zhangsan, lisi;
    public static Sys_union jsj, wl;

    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /**
     * 每个 JVM 启动一次程序，清空资产表
     */
    public static synchronized void start() throws Exception {
        if (dao == null) {
            Thread app = new Thread(() -> MainLauncher.main(new String[]{"--jetty.port=18080", "--jdbc.url=jdbc:mariadb://127.0.0.1:3306/zc_test"}));
            app.setDaemon(true);
            app.start();
            for (int i = 0; i < 300 && new TestWeb().status("/login.html") != 200; i++) Thread.sleep(200);
            dao = AppContext.getDefault().getIoc().get(Dao.class);
            zhangsan = user("zhangsan", "张三", "");
            lisi = user("lisi", "李四", "");
            user("nobody", "无权限", "");
            jsj = union("计算机学院", "D01");
            wl = union("物理学院", "D02");
        }
        dao.clear(Zgfw_Zcxx.class);
        dao.clear(Zgfw_Zcxx_bdxx.class);
    }

    /**
     * 密码与登录名相同
     */
    private static Sys_user user(String loginname, String username, String perms) {
        Sys_user user = dao.fetch(Sys_user.class, Cnd.where("loginname", "=", loginname));
        if (user != null) return user;
        user = new Sys_user();
        user.setLoginname(loginname);
        user.setUsername(username);
        user.setPassword(new Sha256Hash(loginname).toHex());
        user.setPerms(perms);
        return dao.insert(user);
    }

    private static Sys_union union(String unionname, String dwcode) {
        Sys_union union = dao.fetch(Sys_union.class, Cnd.where("dwcode", "=", dwcode));
        if (union != null) return union;
        union = new Sys_union();
        union.setUnionname(unionname);
        union.setDwcode(dwcode);
        return dao.insert(union);
    }

    public static TestWeb as(String loginname) {
        TestWeb web = new TestWeb();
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
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
    }

    public HttpResponse<byte[]> upload(String path, String field, String filename, byte[] data) {
        String boundary = "----zc" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + filename
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeBytes(data);
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
    }

    private HttpResponse<byte[]> send(HttpRequest.Builder request) {
        try {
            return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int status(String path) {
        try {
            return post(path).statusCode();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public String text(String path, String... params) {
        return new String(post(path, params).body(), StandardCharsets.UTF_8);
    }

    public NutMap json(String path, String... params) {
        return Json.fromJson(NutMap.class, text(path, params));
    }

    public static NutMap json(HttpResponse<byte[]> response) {
        return Json.fromJson(NutMap.class, new String(response.body(), StandardCharsets.UTF_8));
    }

    public Workbook excel(String path, String... params) throws Exception {
        return WorkbookFactory.create(new ByteArrayInputStream(post(path, params).body()));
    }
}
