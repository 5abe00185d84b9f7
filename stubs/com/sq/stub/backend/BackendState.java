/*
 * STAND-IN backend state (see BackendServer): users by phone or email, issued verification codes,
 * devices with alias, status and expiry, shares, messages, goods, documents, app releases and the
 * offered languages, all in memory. Field names are the ones the client's beans read (UserBean,
 * DeviceMachine, AppDocumentBean, AppVersionBean, the language list of LanguageManager), so Gson
 * serialises them straight into "data".
 */
package com.sq.stub.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BackendState {

    public static class User {
        public String id;
        public long userId;
        public String phoneNumber;
        public String email;
        public String nickName;
        public String token;
        public String appKey;
        public String tenantId;
        public int passwordStatus;
        public transient String password;
        /** The operation (lock) password, apart from the account password. */
        public boolean enableOperationPassword;
        public transient String operationPassword;
    }

    public static class Device {
        public long cpTnUserDeviceId;
        public String deviceId;
        public String instanceId;
        public String deviceAliases;
        public long fkCpTnUserId;
        /** 1 running, 2 rebooting, 3 in maintenance. */
        public int status = 1;
        public int healthStatus = 1;
        public int maintStatus;
        public int restartStatus;
        public int shareStatus;
        /** Hidden from the home list; asks for the operation password (the user's lock switch). */
        public boolean enableHide;
        public boolean enablePassword;
        public String buyTime;
        public String validStartTime;
        public String validEndTime;
        public String fkOdItemSkuName;
    }

    /**
     * A viewer's place in the share room of a device, shared to a named user (shareType 0) or
     * joined by QR code (1); the fields are the ones AuthDeviceBean reads.
     */
    public static class Share {
        public long userDeviceShareRoomMemberId;
        public long userDeviceShareRoomId;
        public long userDeviceId;
        public long anchorCpTnUserId;
        /** The viewer. */
        public long userId;
        /** 0 host, 1 viewer. */
        public int role = 1;
        public int shareType;
        /** 50 open. */
        public int status = 50;
        public boolean touchPermission;
        public String streamToken;
        public String validStartTime;
        public String validEndTime;
    }

    public static class Message {
        public long id;
        public long userId;
        public String title;
        public String content;
        public boolean read;
        public String createTime;
    }

    public static class Goods {
        public String itemCode;
        public String itemName;
        public String skuCode;
        public String skuName;
        public long price;
        public int validDays;
    }

    public static class Document {
        public int type;
        public String id;
        public String title;
        public String version;
        public int totalPage = 1;
        public String content;
    }

    public static class Release {
        public int os = 1;
        public String packName;
        public int version;
        public String versionName;
        public String downloadUrl;
        public String remake;
        public int updateType;
        public String createTime;
    }

    /** A language the operator offers; the app lists those it supports (LanguageManager). */
    public static class Language {
        public int id;
        public String code;
        public String name;
        public boolean isDefault;
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);

    public final Map<String, User> usersByPhone = new LinkedHashMap<>();
    public final Map<String, User> usersByEmail = new LinkedHashMap<>();
    public final Map<String, String> codes = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    public final Map<Integer, Document> documents = new LinkedHashMap<>();
    public final Map<String, Release> releases = new LinkedHashMap<>();
    public String regionCode = "local";
    /** The operator's UI config that init data hands out as uiConfig; null leaves the app's own default. */
    public Object uiConfig;
    /** The operator's black-white (grey) mode switch that init data hands out. */
    public boolean blackWhiteMode;
    /** The languages that init data hands out as discoverPageLanguageList. */
    public final List<Language> languages = new ArrayList<>();

    public BackendState() {
        addLanguage("zh-CN", "简体中文", true);
        addLanguage("en-US", "English", false);
    }

    private void addLanguage(String code, String name, boolean isDefault) {
        Language l = new Language();
        l.id = languages.size() + 1;
        l.code = code;
        l.name = name;
        l.isDefault = isDefault;
        languages.add(l);
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    /** Issues a new 4-digit code for a phone number or email; the old one stops working. */
    public synchronized String issueCode(String account) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10_000));
        codes.put(account, code);
        return code;
    }

    /** True once for the code last issued to the account; a used code is gone. */
    public synchronized boolean takeCode(String account, String code) {
        if (account == null || code == null || !code.equals(codes.get(account))) {
            return false;
        }
        codes.remove(account);
        return true;
    }

    /** The user of the phone or email, created on first login, with a new token and appKey. */
    public synchronized User login(String phone, String email, String tenantId) {
        User u = phone != null ? usersByPhone.get(phone) : usersByEmail.get(email);
        if (u == null) {
            u = new User();
            u.userId = nextId();
            u.id = String.valueOf(u.userId);
            u.phoneNumber = phone;
            u.email = email;
            u.nickName = phone != null ? "user" + phone.substring(Math.max(0, phone.length() - 4)) : email;
            if (phone != null) {
                usersByPhone.put(phone, u);
            } else {
                usersByEmail.put(email, u);
            }
        }
        u.tenantId = tenantId;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.appKey = UUID.randomUUID().toString().replace("-", "");
        return u;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : allUsers()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized void logout(User u) {
        u.token = null;
    }

    public synchronized List<User> allUsers() {
        List<User> all = new ArrayList<>(usersByPhone.values());
        all.addAll(usersByEmail.values());
        return all;
    }

    /** A new device of the user, valid for the given days from now. */
    public synchronized Device addDevice(User owner, String alias, int validDays) {
        Device d = new Device();
        d.cpTnUserDeviceId = nextId();
        d.deviceId = "dev" + d.cpTnUserDeviceId;
        d.instanceId = "ins" + d.cpTnUserDeviceId;
        d.deviceAliases = alias;
        d.fkCpTnUserId = owner.userId;
        long now = System.currentTimeMillis();
        d.buyTime = time(now);
        d.validStartTime = time(now);
        d.validEndTime = time(now + validDays * 86_400_000L);
        devices.put(d.deviceId, d);
        return d;
    }

    /** The user's own devices and those shared to the user, in creation order. */
    public synchronized List<Device> devicesOf(User u) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.fkCpTnUserId == u.userId || isSharedTo(d, u)) {
                list.add(d);
            }
        }
        return list;
    }

    private boolean isSharedTo(Device d, User u) {
        for (Share s : shares) {
            if (s.userId == u.userId && s.userDeviceId == d.cpTnUserDeviceId) {
                return true;
            }
        }
        return false;
    }

    /** The device of this cpTnUserDeviceId, or null. */
    public synchronized Device device(String cpTnUserDeviceId) {
        for (Device d : devices.values()) {
            if (String.valueOf(d.cpTnUserDeviceId).equals(cpTnUserDeviceId)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Puts the user in the device's share room (the room of its other viewers, else a new one) for
     * the given hours; 0 hours lasts as long as the device.
     */
    public synchronized Share share(Device d, long userId, int shareType, int hours, boolean touchPermission) {
        Share s = new Share();
        s.userDeviceShareRoomMemberId = nextId();
        s.userDeviceShareRoomId = nextId();
        for (Share other : shares) {
            if (other.userDeviceId == d.cpTnUserDeviceId) {
                s.userDeviceShareRoomId = other.userDeviceShareRoomId;
            }
        }
        s.userDeviceId = d.cpTnUserDeviceId;
        s.anchorCpTnUserId = d.fkCpTnUserId;
        s.userId = userId;
        s.shareType = shareType;
        s.touchPermission = touchPermission;
        s.streamToken = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        s.validStartTime = time(now);
        s.validEndTime = hours > 0 ? time(now + hours * 3_600_000L) : d.validEndTime;
        shares.add(s);
        return s;
    }

    public synchronized Document putDocument(int type, String title, String version, String content) {
        Document d = new Document();
        d.type = type;
        d.id = String.valueOf(nextId());
        d.title = title;
        d.version = version;
        d.content = content;
        documents.put(type, d);
        return d;
    }

    public synchronized Release publish(String packName, int version, String versionName, String downloadUrl) {
        Release r = new Release();
        r.packName = packName;
        r.version = version;
        r.versionName = versionName;
        r.downloadUrl = downloadUrl;
        r.createTime = time(System.currentTimeMillis());
        releases.put(packName, r);
        return r;
    }
}
