/*
 * Stand-in for the app's back-end server: every api.php?m=Api&c=<controller>&a=<action> call the
 * app makes, the files under /Uploads/ and the Html pages. Data is kept in memory; cities, the job
 * type tree, banners, the ad and the version come from /stubserver/seed.json on the classpath.
 * Answers are {"code": 200|403|301, "msg": "…", "data": …}.
 */
package com.renvobex.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final int PAGE_SIZE = 10;
    private static final String[] USER_FIELDS = {"real_name", "phone", "address", "age", "sex",
            "user_set_status", "baohuo", "job_id", "price"};

    /** id → user: id, username, password, role ("1" worker, "2" client), real_name, phone, img,
     *  sex, age, address, user_set_status, baohuo, job_id, price, lat, lon, cityid, serials. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
    /** appkey → session: appkey, user_id, serials (the device). */
    public final Map<String, Map<String, Object>> sessions = new LinkedHashMap<String, Map<String, Object>>();
    /** tokens issued by getTokens and not yet used by senMail. */
    public final Set<String> tokens = new LinkedHashSet<String>();
    /** username → the last verification code senMail gave out. */
    public final Map<String, String> codes = new LinkedHashMap<String, String>();
    /** work_id → demand: work_id, user_id, work_title, work_des, work_phone, work_address,
     *  need_jobid, lat, lon, cityid, addtime (Long, seconds), work_status (Integer), img (List), video. */
    public final Map<String, Map<String, Object>> demands = new LinkedHashMap<String, Map<String, Object>>();
    /** phone_user records (service_id): id, user_id (caller), worker_id, addtime. */
    public final Map<String, Map<String, Object>> userCalls = new LinkedHashMap<String, Map<String, Object>>();
    /** phone_work records (check_id): id, user_id (caller), work_id, addtime. */
    public final Map<String, Map<String, Object>> workCalls = new LinkedHashMap<String, Map<String, Object>>();
    /** push_id → push: push_id, user_id (the worker), work_id, addtime. */
    public final Map<String, Map<String, Object>> pushes = new LinkedHashMap<String, Map<String, Object>>();
    /** "/Uploads/…" → bytes of the files uploaded to this server. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public final JSONObject seed;

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private int seq;

    private StubServer(int port) throws IOException {
        byte[] seedJson = resource("/stubserver/seed.json");
        if (seedJson == null) throw new IOException("no /stubserver/seed.json on the classpath");
        seed = JSON.parseObject(new String(seedJson, StandardCharsets.UTF_8), Feature.OrderedField);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1 at the port (0 = any free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.url());
        Thread.currentThread().join();
    }

    // ---- helpers for tests: seed what a user or a client would have made through the API ----

    /** Registers a user as Login/register does, at no place (lat/lon 0) yet. */
    public synchronized Map<String, Object> addUser(String username, String password, String role) {
        Map<String, Object> u = obj("id", nextId(), "username", username, "password", password, "role", role,
                "real_name", username, "phone", username, "img", seed.getString("default_img"), "sex", "1",
                "age", "0", "address", "", "user_set_status", "1", "baohuo", "0", "job_id", "", "price", "",
                "lat", "0", "lon", "0", "cityid", "", "serials", "");
        users.put((String) u.get("id"), u);
        return u;
    }

    /** Binds a new appkey to the user on that device, ending the user's and the device's other sessions. */
    public synchronized String openSession(Map<String, Object> user, String serials) {
        Iterator<Map<String, Object>> it = sessions.values().iterator();
        while (it.hasNext()) {
            Map<String, Object> s = it.next();
            if (user.get("id").equals(s.get("user_id")) || String.valueOf(serials).equals(s.get("serials"))) {
                it.remove();
            }
        }
        String appkey = md5(user.get("id") + ":" + System.nanoTime() + ":" + random.nextLong());
        sessions.put(appkey, obj("appkey", appkey, "user_id", user.get("id"), "serials", serials));
        user.put("serials", serials);
        return appkey;
    }

    /** Publishes a demand of the user's at the user's place, as send_job does without files. */
    public synchronized Map<String, Object> addDemand(Map<String, Object> user, String title, String jobId) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("work_title", title);
        f.put("work_des", title);
        f.put("work_phone", (String) user.get("username"));
        f.put("work_address", (String) user.get("address"));
        f.put("need_jobid", jobId);
        f.put("lat", (String) user.get("lat"));
        f.put("lon", (String) user.get("lon"));
        f.put("cityid", (String) user.get("cityid"));
        return createDemand(user, f, new ArrayList<String>(), "");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith("/Uploads/")) {
            serveFile(ex, URLDecoder.decode(path, "UTF-8"));
            return;
        }
        if (!path.endsWith("/api.php")) {
            notFound(ex);
            return;
        }
        FormBody form = new FormBody();
        form.addUrlEncoded(ex.getRequestURI().getRawQuery());
        String c = lower(form.fields.get("c"));
        String a = lower(form.fields.get("a"));
        form.addBody(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
        if ("html".equals(c)) {
            String html = "introduct".equals(a) ? introductPage() : "download".equals(a) ? downloadPage() : null;
            if (html == null) {
                notFound(ex);
            } else {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JSONObject answer;
        try {
            synchronized (this) {
                answer = api(c + "/" + a, form.fields, form.files);
            }
        } catch (RuntimeException e) {
            answer = fail("服务器错误：" + e);
        }
        byte[] json = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(path);
        }
        if (bytes == null && !path.contains("..")) bytes = resource("/stubserver" + path);
        if (bytes == null) {
            notFound(ex);
        } else {
            send(ex, 200, contentType(path), bytes);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".3gp")) return "video/3gpp";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- the API ----

    private JSONObject api(String call, Map<String, String> f, Map<String, FormBody.Upload> up) {
        switch (call) {
            case "login/gettokens": {
                String token = randomHex(16);
                tokens.add(token);
                return ok("获取成功", obj("token", token));
            }
            case "login/senmail": {
                String username = f.get("username");
                if (isEmpty(username)) return fail("请输入手机号码");
                String used = null;
                for (String t : tokens) {
                    if (md5(username + t).equals(f.get("token"))) used = t;
                }
                if (used == null) return fail("验证失败，请重新获取验证码");
                tokens.remove(used);
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(username, code);
                return ok("验证码已发送", obj("code", code));
            }
            case "login/register": {
                String username = f.get("username");
                if (isEmpty(username) || isEmpty(f.get("password"))) return fail("请填写正确的信息");
                if (findUser(username) != null) return fail("该账号已注册");
                String role = "1".equals(f.get("role")) ? "1" : "2";
                Map<String, Object> u = addUser(username, f.get("password"), role);
                if (!isEmpty(f.get("real_name"))) u.put("real_name", f.get("real_name"));
                u.put("lat", num(f.get("lat")));
                u.put("lon", num(f.get("lon")));
                u.put("serials", str(f.get("serials")));
                return ok("注册成功", obj("id", u.get("id"), "username", username));
            }
            case "login/login": {
                Map<String, Object> u = findUser(f.get("username"));
                if (u == null || !u.get("password").equals(f.get("password"))) return fail("账号或密码错误");
                String appkey = openSession(u, str(f.get("serials")));
                return ok("登录成功", userView(u, appkey));
            }
            case "login/login_check": {
                String serials = f.get("serials");
                for (Map<String, Object> s : sessions.values()) {
                    if (!isEmpty(serials) && serials.equals(s.get("serials"))) {
                        return ok("已登录", obj("appkey", s.get("appkey")));
                    }
                }
                return fail("登录失效,请重新登录");
            }
            case "login/get_pwd": {
                Map<String, Object> u = findUser(f.get("username"));
                if (u == null) return fail("该账号不存在");
                if (isEmpty(f.get("password"))) return fail("密码不能为空");
                u.put("password", f.get("password"));
                return ok("密码修改成功", null);
            }
            case "login/citylist":
                return ok("获取成功", seed.getJSONArray("cities"));
            case "lunbo/lunbo": {
                JSONArray banners = new JSONArray();
                for (Object o : seed.getJSONArray("banners")) {
                    JSONObject b = ((JSONObject) o).clone();
                    b.put("url", absolute(b.getString("url")));
                    banners.add(b);
                }
                return ok("获取成功", banners);
            }
            case "lunbo/ad":
                return ok("获取成功", seed.getJSONObject("ad"));
            case "lunbo/version": {
                JSONObject v = seed.getJSONObject("version").clone();
                v.put("url", absolute(v.getString("url")));
                return ok("获取成功", v);
            }
            case "jobfinduser/user_type":
                return ok("获取成功", seed.getJSONArray("job_types"));
            default:
                break;
        }
        Map<String, Object> s = sessions.get(f.get("appkey"));
        if (s == null) {
            return answer(301, "登录已失效，请重新登录", null);
        }
        return userApi(call, users.get((String) s.get("user_id")), (String) s.get("appkey"), f, up);
    }

    /** The calls that need a valid appkey; me is the caller. */
    private JSONObject userApi(String call, Map<String, Object> me, String appkey,
                               Map<String, String> f, Map<String, FormBody.Upload> up) {
        switch (call) {
            case "login/userinfo": {
                for (String key : USER_FIELDS) {
                    if (f.containsKey(key)) me.put(key, str(f.get(key)));
                }
                if (up.containsKey("img")) me.put("img", store(up.get("img")));
                return ok("修改成功", userView(me, appkey));
            }
            case "login/setcity":
                me.put("cityid", str(f.get("cityid")));
                return ok("设置成功", null);
            case "login/logout":
                sessions.remove(appkey);
                return ok("退出成功", null);
            case "userinfo/editpwd":
                if (!me.get("password").equals(f.get("oldpwd"))) return fail("原密码错误");
                if (isEmpty(f.get("pwd"))) return fail("新密码不能为空");
                me.put("password", f.get("pwd"));
                return ok("密码修改成功", null);
            case "userinfo/user_address":
                me.put("lat", num(f.get("lat")));
                me.put("lon", num(f.get("lon")));
                return ok("更新成功", null);
            case "jobfinduser/get_need_user": {
                List<Map<String, Object>> workers = new ArrayList<Map<String, Object>>();
                String jobId = f.get("job_id");
                for (Map<String, Object> u : users.values()) {
                    if ("1".equals(u.get("role")) && "1".equals(u.get("user_set_status")) && u != me
                            && (isEmpty(jobId) || jobId.equals(u.get("job_id")))) {
                        workers.add(u);
                    }
                }
                sortByDistance(workers, me);
                JSONArray data = new JSONArray();
                for (Map<String, Object> u : page(workers, f.get("offset"))) data.add(workerRow(u, me));
                return ok("获取成功", data);
            }
            case "jobfinduser/get_userinfo": {
                Map<String, Object> u = users.get(f.get("check_user_id"));
                if (u == null) return fail("该用户不存在");
                return ok("获取成功", obj("id", u.get("id"), "img", u.get("img"), "real_name", u.get("real_name"),
                        "sex", toInt(u.get("sex")), "age", u.get("age"), "phone", u.get("phone"),
                        "username", u.get("username"), "job_name", jobName((String) u.get("job_id")),
                        "price", u.get("price"), "address", u.get("address"), "baohuo", toInt(u.get("baohuo"))));
            }
            case "jobfinduser/phone_user": {
                if (!users.containsKey(f.get("user_id"))) return fail("该用户不存在");
                record(userCalls, me, "worker_id", f.get("user_id"));
                return ok("记录成功", null);
            }
            case "jobfinduser/historylist": {
                JSONArray data = new JSONArray();
                for (Map<String, Object> r : page(recordsOf(userCalls, me), f.get("offset"))) {
                    Map<String, Object> u = users.get((String) r.get("worker_id"));
                    if (u == null) continue;
                    JSONObject row = workerRow(u, me);
                    row.put("service_id", r.get("id"));
                    data.add(row);
                }
                return ok("获取成功", data);
            }
            case "jobfinduser/del_history":
                return deleteOwn(userCalls, f.get("id"), me);
            case "jobfinduser/send_job": {
                if (isEmpty(f.get("work_title"))) return fail("请填写需求标题");
                List<String> imgs = new ArrayList<String>();
                for (int i = 1; i <= 9; i++) {
                    if (up.containsKey("img" + i)) imgs.add(store(up.get("img" + i)));
                }
                String video = up.containsKey("video") ? store(up.get("video")) : "";
                Map<String, Object> d = createDemand(me, f, imgs, video);
                return ok("发布成功", obj("work_id", d.get("work_id")));
            }
            case "jobfinduser/my_send": {
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> d : demands.values()) {
                    if (me.get("id").equals(d.get("user_id"))) mine.add(d);
                }
                sortNewestFirst(mine);
                JSONArray data = new JSONArray();
                for (Map<String, Object> d : mine) data.add(demandDetail(d));
                return ok("获取成功", data);
            }
            case "jobfinduser/change_status": {
                Map<String, Object> d = demands.get(f.get("work_id"));
                if (d == null || !me.get("id").equals(d.get("user_id"))) return fail("只能修改自己发布的需求");
                d.put("work_status", Integer.valueOf(1).equals(d.get("work_status")) ? 2 : 1);
                return ok("修改成功", null);
            }
            case "userfindjob/get_job_work": {
                List<Map<String, Object>> open = new ArrayList<Map<String, Object>>();
                String jobId = f.get("job_id");
                for (Map<String, Object> d : demands.values()) {
                    if (Integer.valueOf(1).equals(d.get("work_status"))
                            && (isEmpty(jobId) || jobId.equals(d.get("need_jobid")))) {
                        open.add(d);
                    }
                }
                sortByDistance(open, me);
                JSONArray data = new JSONArray();
                for (Map<String, Object> d : page(open, f.get("offset"))) {
                    Map<String, Object> call1 = findRecord(workCalls, me, "work_id", d.get("work_id"));
                    data.add(demandRow(d, me, call1 == null ? "" : (String) call1.get("id")));
                }
                return ok("获取成功", data);
            }
            case "userfindjob/get_work_detail": {
                Map<String, Object> d = demands.get(f.get("work_id"));
                if (d == null) return fail("该需求不存在");
                return ok("获取成功", demandDetail(d));
            }
            case "userfindjob/phone_work": {
                if (!demands.containsKey(f.get("work_id"))) return fail("该需求不存在");
                record(workCalls, me, "work_id", f.get("work_id"));
                return ok("记录成功", null);
            }
            case "userfindjob/find_history": {
                JSONArray data = new JSONArray();
                for (Map<String, Object> r : page(recordsOf(workCalls, me), f.get("offset"))) {
                    Map<String, Object> d = demands.get((String) r.get("work_id"));
                    if (d != null) data.add(demandRow(d, me, (String) r.get("id")));
                }
                return ok("获取成功", data);
            }
            case "userfindjob/del_work_history":
                return deleteOwn(workCalls, f.get("id"), me);
            case "userfindjob/get_push_work": {
                JSONArray data = new JSONArray();
                for (Map<String, Object> p : recordsOf(pushes, me)) {
                    Map<String, Object> d = demands.get((String) p.get("work_id"));
                    if (d == null) continue;
                    data.add(obj("push_id", p.get("push_id"), "work_id", d.get("work_id"),
                            "title", d.get("work_title"), "work_address", d.get("work_address"),
                            "addtime", p.get("addtime")));
                }
                return ok("获取成功", data);
            }
            case "userfindjob/del_push_work":
                return deleteOwn(pushes, f.get("push_id"), me);
            default:
                return fail("接口不存在");
        }
    }

    // ---- demands, records ----

    private Map<String, Object> createDemand(Map<String, Object> user, Map<String, String> f,
                                             List<String> imgs, String video) {
        Map<String, Object> d = obj("work_id", nextId(), "user_id", user.get("id"), "lat", num(f.get("lat")),
                "lon", num(f.get("lon")), "addtime", now(), "work_status", 1, "img", imgs, "video", video);
        for (String key : new String[]{"work_title", "work_des", "work_phone", "work_address", "need_jobid", "cityid"}) {
            d.put(key, str(f.get(key)));
        }
        demands.put((String) d.get("work_id"), d);
        // pushed to the workers of that job type
        for (Map<String, Object> u : users.values()) {
            if (u != user && "1".equals(u.get("role")) && !isEmpty((String) d.get("need_jobid"))
                    && d.get("need_jobid").equals(u.get("job_id"))) {
                String id = nextId();
                pushes.put(id, obj("push_id", id, "id", id, "user_id", u.get("id"), "work_id", d.get("work_id"),
                        "addtime", d.get("addtime")));
            }
        }
        return d;
    }

    /** Adds a call record of the caller's, or refreshes the time of the one already there. */
    private void record(Map<String, Map<String, Object>> records, Map<String, Object> me, String key, String value) {
        Map<String, Object> r = findRecord(records, me, key, value);
        if (r == null) {
            r = obj("id", nextId(), "user_id", me.get("id"), key, value);
            records.put((String) r.get("id"), r);
        }
        r.put("addtime", now());
    }

    private static Map<String, Object> findRecord(Map<String, Map<String, Object>> records, Map<String, Object> me,
                                                  String key, Object value) {
        for (Map<String, Object> r : records.values()) {
            if (me.get("id").equals(r.get("user_id")) && value != null && value.equals(r.get(key))) return r;
        }
        return null;
    }

    private static List<Map<String, Object>> recordsOf(Map<String, Map<String, Object>> records, Map<String, Object> me) {
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : records.values()) {
            if (me.get("id").equals(r.get("user_id"))) mine.add(r);
        }
        sortNewestFirst(mine);
        return mine;
    }

    private JSONObject deleteOwn(Map<String, Map<String, Object>> records, String id, Map<String, Object> me) {
        Map<String, Object> r = id == null ? null : records.get(id);
        if (r == null || !me.get("id").equals(r.get("user_id"))) return fail("该记录不存在");
        records.remove(id);
        return ok("删除成功", null);
    }

    // ---- views ----

    private JSONObject userView(Map<String, Object> u, String appkey) {
        return obj("appkey", appkey, "id", u.get("id"), "username", u.get("username"), "role", u.get("role"),
                "real_name", u.get("real_name"), "phone", u.get("phone"), "img", u.get("img"),
                "sex", u.get("sex"), "age", u.get("age"), "address", u.get("address"),
                "user_set_status", u.get("user_set_status"), "baohuo", u.get("baohuo"),
                "job_id", u.get("job_id"), "job_name", jobName((String) u.get("job_id")), "price", u.get("price"));
    }

    private JSONObject workerRow(Map<String, Object> u, Map<String, Object> me) {
        return obj("id", u.get("id"), "real_name", u.get("real_name"), "job_name", jobName((String) u.get("job_id")),
                "phone", u.get("phone"), "address", u.get("address"), "km", km(me, u), "img", u.get("img"));
    }

    private JSONObject demandRow(Map<String, Object> d, Map<String, Object> me, String checkId) {
        return obj("work_id", d.get("work_id"), "work_title", d.get("work_title"), "work_des", d.get("work_des"),
                "work_address", d.get("work_address"), "work_phone", d.get("work_phone"),
                "addtime", d.get("addtime"), "job_name", jobName((String) d.get("need_jobid")),
                "need_jobid", d.get("need_jobid"), "km", km(me, d), "cityid", d.get("cityid"),
                "lat", d.get("lat"), "lon", d.get("lon"), "check_id", checkId,
                "check_status", isEmpty(checkId) ? 0 : 1);
    }

    private JSONObject demandDetail(Map<String, Object> d) {
        return obj("work_id", d.get("work_id"), "user_id", d.get("user_id"), "work_title", d.get("work_title"),
                "work_des", d.get("work_des"), "work_address", d.get("work_address"),
                "work_phone", d.get("work_phone"), "lat", d.get("lat"), "lon", d.get("lon"),
                "addtime", d.get("addtime"), "need_jobid", d.get("need_jobid"),
                "need_jobname", jobName((String) d.get("need_jobid")), "work_status", d.get("work_status"),
                "img", new ArrayList<Object>((List<?>) d.get("img")), "video", d.get("video"));
    }

    private String jobName(String id) {
        String name = isEmpty(id) ? null : findJobName(seed.getJSONArray("job_types"), id);
        return name == null ? "" : name;
    }

    private static String findJobName(JSONArray types, String id) {
        if (types == null) return null;
        for (Object o : types) {
            JSONObject t = (JSONObject) o;
            if (id.equals(t.getString("id"))) return t.getString("name");
            String inner = findJobName(t.getJSONArray("children"), id);
            if (inner != null) return inner;
        }
        return null;
    }

    // ---- distance, order, paging ----

    /** Great-circle distance in km between two maps holding lat and lon. */
    static double distance(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(toDouble(a.get("lat"))), lat2 = Math.toRadians(toDouble(b.get("lat")));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(toDouble(b.get("lon")) - toDouble(a.get("lon")));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The distance as the app shows it before "km": at most two decimals, e.g. "2.5". */
    private static String km(Map<String, Object> a, Map<String, Object> b) {
        return BigDecimal.valueOf(distance(a, b)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static void sortByDistance(List<Map<String, Object>> list, final Map<String, Object> me) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Double.compare(distance(me, x), distance(me, y));
            }
        });
    }

    private static void sortNewestFirst(List<Map<String, Object>> list) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                int byTime = Long.compare(toLong(y.get("addtime")), toLong(x.get("addtime")));
                if (byTime != 0) return byTime;
                return Long.compare(toLong(y.get("id") != null ? y.get("id") : y.get("work_id")),
                        toLong(x.get("id") != null ? x.get("id") : x.get("work_id")));
            }
        });
    }

    /** Page number offset (from 0), PAGE_SIZE rows each. */
    private static <T> List<T> page(List<T> all, String offset) {
        int from = (int) Math.max(0, toLong(offset)) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    // ---- small utilities ----

    private Map<String, Object> findUser(String username) {
        if (isEmpty(username)) return null;
        for (Map<String, Object> u : users.values()) {
            if (username.equals(u.get("username"))) return u;
        }
        return null;
    }

    /** Keeps an uploaded file and gives its server path. */
    private String store(FormBody.Upload upload) {
        String name = upload.filename == null ? "" : upload.filename;
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^.a-z0-9]", "");
        String path = "/Uploads/f" + nextId() + ext;
        files.put(path, upload.bytes);
        return path;
    }

    private String absolute(String path) {
        return path != null && path.startsWith("/") ? url() + path : path;
    }

    private synchronized String nextId() {
        return String.valueOf(++seq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok(String msg, Object data) {
        return answer(200, msg, data);
    }

    private static JSONObject fail(String msg) {
        return answer(403, msg, null);
    }

    private static JSONObject answer(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /** A coordinate as sent, or "0" when it is not a number. */
    private static String num(String s) {
        try {
            Double.parseDouble(s);
            return s.trim();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    private static double toDouble(Object o) {
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long toLong(Object o) {
        return (long) toDouble(o);
    }

    private static int toInt(Object o) {
        return (int) toLong(o);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        return in == null ? null : readAll(in);
    }

    // ---- Html pages ----

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private String introductPage() {
        return htmlPage("活找人找活用户协议",
                "<p>一、用户注册时须提供真实的手机号码和姓名，并对账号下的一切行为负责。</p>"
                + "<p>二、发布的需求须真实合法，不得发布虚假或违法信息。</p>"
                + "<p>三、工人与顾客之间的服务价格、时间和方式由双方自行约定。</p>"
                + "<p>四、平台会保护用户的个人信息，未经允许不向第三方提供。</p>");
    }

    private String downloadPage() {
        JSONObject v = seed.getJSONObject("version");
        return htmlPage("下载活找人找活",
                "<p>最新版本：v" + v.getString("version") + "</p>"
                + "<p><img src=\"" + seed.getString("qrcode") + "\" alt=\"二维码\" width=\"160\"></p>"
                + "<p><a href=\"" + v.getString("url") + "\">下载安卓安装包</a></p>");
    }
}
