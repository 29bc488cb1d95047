// Stand-in for the app's cloud server (the lock-unit/api/v2 service, its lockUnitImages folder and the
// app version file under images/), which cannot be had. Written from the app's own calls: state in
// memory, answers in the shape the app's parsers read ({codeId, dataObject, message}, codeId 1 = ok;
// pages are 1-based, dataObject.data, and a page past the end answers codeId 0). Codes it "sends" by
// SMS or e-mail are printed to System.out and kept for lastCode(account).
// It reads requests off a plain socket, not com.sun.net.httpserver: the app puts raw JSON in its GET
// queries and okhttp leaves '{', '}' and '|' in them, which that server refuses (URISyntaxException).
package stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class CloudServer {
    private static final String API = "/lock-unit/api/v2/";
    private static final String VERSION_FILE = "/images/Electronic_Commodity.json";
    private static final String APK = "/images/lock.apk";
    // The calls made before log-in; every other API call must carry a valid token.
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("sendRegisterCode",
            "sendRegisterCodeByEmail", "registerUser", "registerEmailUser", "loginUser",
            "preResetLoginPassword", "preResetLoginPasswordByEmail", "resetUserLoginPassword",
            "resetUserLoginPasswordByEmail"));

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final ServerSocket socket;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Lock> locks = new ArrayList<>();
    private final List<Print> prints = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private int serial;
    private String fwVersion;
    private String fwFile;
    private int appVersionCode = 1;
    private String appVersionName = "1.0";

    static class User {
        int id;
        String phoneNo;
        String email;
        String nickname;
        String avatar;
        String unionId;
        String address;
        String description;
        transient String password;
    }

    static class Lock {
        int id;
        int userId;
        String lockMac;
        String lockName;
        String bindTime; // shown as it is by the lock list
        boolean persisted = true;
    }

    static class Print {
        int id;
        String userId;
        int lockId;
        String printId;
        String printName;
        long addTime;
        boolean persisted = true;
    }

    static class Record {
        int id;
        int userId;
        int lockId;
        String printId;
        long recordTime;
    }

    private CloudServer() throws IOException {
        // Listens on an OS-chosen free port on the loopback address only, so the app can reach it
        // only through url() on the same machine, not at the real service's host.
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptLoop, "cloud-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static CloudServer start() throws IOException {
        return new CloudServer();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /** The firmware getDeviceAddress offers, served as lockUnitImages/fw_<version>.bin. */
    public synchronized void setFirmware(String version, byte[] file) {
        fwVersion = version;
        fwFile = "fw_" + version + ".bin";
        files.put("/lockUnitImages/" + fwFile, file);
    }

    /** The version the app version file offers; the APK is served at its apkUrl. */
    public synchronized void setAppVersion(int versionCode, String versionName, byte[] apk) {
        appVersionCode = versionCode;
        appVersionName = versionName;
        files.put(APK, apk);
    }

    /** The next request whose path ends with pathSuffix fails with HTTP 500. */
    public synchronized void failNext(String pathSuffix) {
        failing.add(pathSuffix);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The MACs of the locks bound to the account (phone number or e-mail). */
    public synchronized List<String> locks(String account) {
        List<String> macs = new ArrayList<>();
        for (Lock l : locks) {
            if (l.userId == user(account).id) {
                macs.add(l.lockMac);
            }
        }
        return macs;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread thread = new Thread(() -> serve(s), "cloud-request");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) {
                return; // the client closed without a request
            }
            int length = 0;
            // Only Content-Length framing is read: a request body sent chunked, which an HTTP/1.1
            // server has to accept, gives length 0 here, so the body is taken as empty and the
            // call sees json "{}".
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                if (h.regionMatches(true, 0, "Content-Length:", 0, 15)) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.ISO_8859_1);
            int q = line[1].indexOf('?');
            String path = q < 0 ? line[1] : line[1].substring(0, q);
            String json = "{}";
            String form = "POST".equals(line[0]) ? body : q < 0 ? "" : line[1].substring(q + 1);
            for (String p : form.split("&")) {
                if (p.startsWith("json=")) {
                    json = decode(p.substring(5));
                }
            }
            synchronized (this) {
                respond(s.getOutputStream(), line[0], path, json);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void respond(OutputStream out, String method, String path, String json) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String failed = null;
        for (String suffix : failing) {
            if (path.endsWith(suffix)) {
                failed = suffix;
            }
        }
        if (failed != null) {
            failing.remove(failed);
            status = 500;
            body = fail("server failure").getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path)) {
            type = "application/octet-stream";
            body = files.get(path);
        } else if (path.equals(VERSION_FILE)) {
            body = ("{\"versionCode\":" + appVersionCode + ",\"versionName\":" + gson.toJson(appVersionName)
                    + ",\"apkUrl\":" + gson.toJson(url() + APK) + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(API)) {
            String answer;
            try {
                answer = api(path.substring(API.length()), JsonParser.parseString(json).getAsJsonObject());
            } catch (RuntimeException e) {
                answer = fail("bad request: " + e);
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("cloud: " + method + " " + path + " " + status);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private String api(String name, JsonObject in) {
        User me = tokens.get(str(in, "token"));
        if (me == null && !OPEN.contains(name)) {
            return fail("token invalid");
        }
        String account = str(in, "phoneNo") != null ? str(in, "phoneNo") : str(in, "email");
        Lock lock = in.has("lockId") ? owned(me, in.get("lockId").getAsInt()) : null;
        Print print = lock == null ? null : print(lock.id, str(in, "printId"));
        switch (name) {
            case "sendRegisterCode":
            case "sendRegisterCodeByEmail":
                return account == null || user(account) != null ? fail("account in use") : sendCode(account);
            case "preResetLoginPassword":
            case "preResetLoginPasswordByEmail":
                return user(account) == null ? fail("no such account") : sendCode(account);
            case "registerUser":
            case "registerEmailUser":
                if (user(account) != null || str(in, "loginPassword") == null
                        || !useCode(account, str(in, "checkCode"))) {
                    return fail("register refused");
                }
                User u = new User();
                u.id = ++serial;
                u.unionId = String.valueOf(100000 + u.id);
                u.password = str(in, "loginPassword");
                u.phoneNo = str(in, "phoneNo");
                u.email = str(in, "email");
                u.nickname = str(in, "nickname");
                users.add(u);
                return ok(null);
            case "loginUser":
                User login = user(account);
                if (login == null || !login.password.equals(str(in, "loginPassword"))) {
                    return fail("wrong account or password");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, login);
                return ok(token);
            case "resetUserLoginPassword":
            case "resetUserLoginPasswordByEmail":
                if (user(account) == null || str(in, "loginPassword") == null
                        || !useCode(account, str(in, "password_ticket"))) {
                    return fail("reset refused");
                }
                user(account).password = str(in, "loginPassword");
                return ok(null);
            case "shopService/getUserInfo":
                return ok(me);
            case "shopService/updateUser":
                String phone = str(in, "phoneNo");
                if (phone != null && user(phone) != null && user(phone) != me) {
                    return fail("phone number in use");
                }
                me.phoneNo = phone != null ? phone : me.phoneNo;
                me.nickname = in.has("nickname") ? str(in, "nickname") : me.nickname;
                me.address = in.has("address") ? str(in, "address") : me.address;
                me.description = in.has("description") ? str(in, "description") : me.description;
                me.avatar = in.has("avatar") ? str(in, "avatar") : me.avatar;
                return ok(null);
            case "shopService/submitFeedback":
                if (str(in, "content") == null) {
                    return fail("no content");
                }
                feedback.add(str(in, "content"));
                return ok(null);
            case "tool/uploadImage":
                byte[] image = Base64.getMimeDecoder().decode(str(in, "base64Image"));
                String file = "img" + (++serial) + ".jpg";
                files.put("/lockUnitImages/" + me.unionId + "/" + file, image);
                return ok(file);
            case "getDeviceAddress":
                if (fwFile == null) {
                    return fail("no firmware");
                }
                Map<String, String> fw = new LinkedHashMap<>();
                fw.put("deviceVersion", fwVersion);
                fw.put("deviceAddress", fwFile);
                return ok(fw);
            case "lockService/bindLock":
                if (str(in, "lockMac") == null || lock(str(in, "lockMac")) != null) {
                    return fail("lock already bound");
                }
                Lock bound = new Lock();
                bound.id = ++serial;
                bound.userId = me.id;
                bound.lockMac = str(in, "lockMac");
                bound.bindTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                locks.add(bound);
                return ok(null);
            case "lockService/listLock":
                List<Lock> mine = new ArrayList<>();
                for (Lock l : locks) {
                    if (l.userId == me.id) {
                        mine.add(l);
                    }
                }
                return mine.isEmpty() ? fail("no lock") : ok(mine);
            case "lockService/updateLock":
            case "lockService/deleteLock":
                Lock named = lock(str(in, "lockMac"));
                if (named == null || named.userId != me.id) {
                    return fail("no such lock");
                }
                if (name.endsWith("updateLock")) {
                    named.lockName = str(in, "lockName");
                } else {
                    locks.remove(named);
                    prints.removeIf(p -> p.lockId == named.id);
                    records.removeIf(r -> r.lockId == named.id);
                }
                return ok(null);
            case "lockService/uploadFingerPintList":
            case "lockService/uploadUnlockRecordList":
                boolean isPrint = name.endsWith("uploadFingerPintList");
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : in.getAsJsonArray(isPrint ? "fingerPrintList" : "unlockRecordList")) {
                    if (owned(me, e.getAsJsonObject().get("lockId").getAsInt()) == null) {
                        return fail("no such lock");
                    }
                    list.add(e.getAsJsonObject());
                }
                for (JsonObject o : list) {
                    int lockId = o.get("lockId").getAsInt();
                    if (isPrint) {
                        addPrint(me, lockId, str(o, "printId"), str(o, "printName"), o.get("addTime").getAsLong());
                    } else {
                        Record r = new Record();
                        r.id = ++serial;
                        r.userId = me.id;
                        r.lockId = lockId;
                        r.printId = str(o, "printId");
                        r.recordTime = o.get("recordTime").getAsLong();
                        records.add(r);
                    }
                }
                return ok(null);
            case "lockService/getLockPrintByPage":
            case "lockService/deteteAllFingerPrintByLockId":
                if (lock == null) {
                    return fail("no such lock");
                }
                List<Print> ofLock = new ArrayList<>();
                for (Print p : prints) {
                    if (p.lockId == lock.id) {
                        ofLock.add(p);
                    }
                }
                if (name.endsWith("getLockPrintByPage")) {
                    return page(ofLock, in);
                }
                prints.removeAll(ofLock);
                return ok(null);
            case "lockService/updateFingerPrint":
            case "lockService/deteteFingerPrint":
                if (print == null || name.endsWith("updateFingerPrint") && str(in, "printName") == null) {
                    return fail("no such fingerprint");
                }
                if (name.endsWith("updateFingerPrint")) {
                    print.printName = str(in, "printName");
                } else {
                    prints.remove(print);
                }
                return ok(null);
            case "lockService/getUnlockRecordByPage":
            case "lockService/getAllUnlockRecordByPage":
                if (lock == null && in.has("lockId")) {
                    return fail("no such lock");
                }
                List<Record> shown = new ArrayList<>();
                for (Record r : records) {
                    if (lock != null ? r.lockId == lock.id : owned(me, r.lockId) != null) {
                        shown.add(r);
                    }
                }
                shown.sort(Comparator.comparingLong((Record r) -> r.recordTime).reversed());
                return page(shown, in);
            default:
                return fail("unknown call " + name);
        }
    }

    private void addPrint(User me, int lockId, String printId, String printName, long addTime) {
        Print p = print(lockId, printId);
        if (p == null) {
            p = new Print();
            p.id = ++serial;
            p.lockId = lockId;
            p.printId = number(printId);
            prints.add(p);
        } else if (p.addTime == addTime) {
            return; // reported again by the lock: keeps its name
        }
        p.userId = me.unionId;
        p.printName = printName;
        p.addTime = addTime;
    }

    private String sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        System.out.println("cloud: verification code for " + account + ": " + code);
        return ok(null);
    }

    private boolean useCode(String account, String code) {
        return code != null && code.equals(codes.get(account)) && codes.remove(account) != null;
    }

    private User user(String account) {
        for (User u : users) {
            if (account != null && (account.equals(u.phoneNo) || account.equals(u.email))) {
                return u;
            }
        }
        return null;
    }

    private Lock lock(String mac) {
        for (Lock l : locks) {
            if (l.lockMac.equals(mac)) {
                return l;
            }
        }
        return null;
    }

    private Lock owned(User me, int lockId) {
        for (Lock l : locks) {
            if (l.id == lockId && me != null && l.userId == me.id) {
                return l;
            }
        }
        return null;
    }

    private Print print(int lockId, String printId) {
        for (Print p : prints) {
            if (p.lockId == lockId && p.printId.equals(number(printId))) {
                return p;
            }
        }
        return null;
    }

    /** The server keeps a fingerprint id as a number: the lock's "0001" is listed as "1". */
    private static String number(String printId) {
        try {
            return printId == null ? null : String.valueOf(Integer.parseInt(printId.trim()));
        } catch (NumberFormatException e) {
            return printId;
        }
    }

    private String page(List<?> all, JsonObject in) {
        int size = in.has("size") ? in.get("size").getAsInt() : 10;
        int from = (in.get("page").getAsInt() - 1) * size;
        if (from < 0 || from >= all.size()) {
            return fail("no more data");
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", all.subList(from, Math.min(all.size(), from + size)));
        return ok(page);
    }

    private String ok(Object data) {
        return answer(1, data, "ok");
    }

    private String fail(String message) {
        return answer(0, null, message);
    }

    private String answer(int codeId, Object data, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("codeId", codeId);
        answer.put("dataObject", data);
        answer.put("message", message);
        return gson.toJson(answer);
    }

    /** A string field, null when missing or empty. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    /** Form decoding as servers read a query or form body; a '%' not followed by two hex digits stays as it is. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c == '+' ? ' ' : c);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
