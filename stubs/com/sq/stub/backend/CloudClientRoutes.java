/*
 * STAND-IN backend routes of the cloud app client's CPC API (see BackendServer): the SDK init
 * config, the client token and its renewal, the maintenance check, the start of a cloud phone
 * (phone info, apply, apply result, ready check, open streaming, codec), device operations
 * (restart, root, screenshot, phone or tablet mode, create, recycle, list), sharing (by QR code
 * or to a named user) and rooms (the shared-by-me and shared-to-me lists, room members, kicking a
 * viewer, cancelling a share, ending a room), and the log upload address. clientapi requests must
 * carry a CLIENT_TOKEN that this server issued and be signed with its secret key; unknown tokens
 * are refused with code -401.
 * A phone streams from the stand-in device set by setDevice().
 */
package com.sq.stub.backend;

import com.google.gson.JsonElement;
import com.sq.stub.backend.BackendServer.ApiError;
import com.sq.stub.backend.BackendServer.Auth;
import com.sq.stub.backend.BackendServer.Handler;
import com.sq.stub.backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class CloudClientRoutes implements BackendServer.Routes {

    private static final String CLIENT = "sc/cp/clientapi/cp/v1/";
    private static final String SHARE = CLIENT + "user/device/share/";
    private static final String OPEN = "mo/openapi/";

    /** Client tokens issued here, with their secret keys. */
    private static final Map<String, String> CLIENT_SECRETS = new ConcurrentHashMap<>();
    private static volatile String sDeviceAddress = "127.0.0.1";
    private static volatile int sDevicePort;
    /** The channel of the SDK configuration that getInit hands out. */
    public static volatile String channel = "shenghecpcapp";
    /** While true the maintenance check answers code 1202 (cloud phone in maintenance). */
    public static volatile boolean maintenance;

    /** A user's cloud phone, by userDeviceId. */
    public static class Phone {
        public String userDeviceId;
        public String userId;
        public String deviceId;
        public String instanceId;
        public boolean applied;
        public String streamToken;
        public String mode = "phone";
        public boolean root;
        public int restarts;
        public int screenshotFrequency;
        public String screenshotUploadUrl;
    }

    /** A share of a phone, by its code. */
    public static class Share {
        public String code;
        public String userDeviceId;
        public String name;
        public int shareDuration;
        public boolean touchPermissions;
    }

    public final Map<String, Phone> phones = new ConcurrentHashMap<>();
    public final Map<String, Share> shares = new ConcurrentHashMap<>();

    /** Where the phones stream from: the stand-in device's address and base port. */
    public static void setDevice(String address, int port) {
        sDeviceAddress = address;
        sDevicePort = port;
    }

    /** Issues a client token; other routes that hand out client tokens may register theirs too. */
    public static Map<String, Object> issueClientToken() {
        Map<String, Object> data = new LinkedHashMap<>();
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        CLIENT_SECRETS.put(token, secret);
        data.put("clientToken", token);
        data.put("clientSecretKey", secret);
        data.put("expiredTimes", 5400);
        return data;
    }

    @Override
    public void register(BackendServer server) {
        server.route(OPEN + "v1/moStartFlowConfig/getInit", Auth.NONE, open(r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("channel", channel);
            return data;
        }));
        server.route(OPEN + "exchange/cp/v1/auth/client/token", Auth.NONE, open(r -> {
            required(r, "userId");
            return issueClientToken();
        }));
        server.route(OPEN + "v2/endpoint/user/access", Auth.NONE, open(r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("endpointDomain", r.server().baseUrl());
            return data;
        }));
        server.route(OPEN + "exchange/cp/v1/user/phone/create", Auth.NONE, open(r -> phone(required(r, "userDeviceId"), r.str("userId"))));
        server.route(OPEN + "exchange/cp/v1/user/phone/recovery", Auth.NONE, open(r -> phones.remove(required(r, "userDeviceId")) != null));
        server.route(OPEN + "exchange/cp/v1/user/phone/page", Auth.NONE, open(r -> {
            List<Phone> records = new ArrayList<>();
            for (Phone p : phones.values()) {
                if (p.userId != null && p.userId.equals(r.str("userId"))) {
                    records.add(p);
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("records", records);
            page.put("total", records.size());
            return page;
        }));

        // A renewal issues a new token; the earlier one stays valid, as the app's licence keeps it until its own re-request.
        server.route(CLIENT + "auth/renewal/client/token", Auth.NONE, client(r -> issueClientToken()));
        server.route(CLIENT + "user/device/checkIsMaintenance", Auth.NONE, client(r -> {
            if (maintenance) {
                throw new ApiError(1202, "cloud phone in maintenance");
            }
            return false;
        }));
        server.route(CLIENT + "user/phone/info", Auth.NONE, client(r -> {
            Phone p = phone(required(r, "userDeviceId"), null);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("guajiModeStatus", 0);
            data.put("startFlowBizType", 0);
            data.put("startFlowPkg", "");
            data.put("shareStatus", shareStatus(p));
            data.put("bindStatus", p.applied ? 1 : 0);
            if (p.applied) {
                data.put("deviceId", p.deviceId);
                data.put("instanceId", p.instanceId);
            }
            return data;
        }));
        server.route(CLIENT + "user/phone/apply/instance", Auth.NONE, client(r -> {
            phone(required(r, "userDeviceId"), null).applied = true;
            return true;
        }));
        server.route(CLIENT + "user/phone/apply/result", Auth.NONE, client(r -> {
            Phone p = phone(required(r, "userDeviceId"), null);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", p.applied ? 2 : 0);
            data.put("deviceId", p.applied ? p.deviceId : null);
            return data;
        }));
        server.route(CLIENT + "user/phone/check/ready", Auth.NONE, client(r -> ready(r.str("userDeviceId"), r.str("deviceId"))));
        server.route(CLIENT + "user/phone/open/streaming", Auth.NONE, client(r -> streaming(phone(required(r, "userDeviceId"), null), null)));
        server.route(CLIENT + "user/phone/get/device/mapping", Auth.NONE, client(r -> mapping(phone(required(r, "userDeviceId"), null))));
        server.route(CLIENT + "user/device/get/category/coding", Auth.NONE, client(r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("coding", "");
            return data;
        }));
        server.route(CLIENT + "user/device/record/category/coding", Auth.NONE, client(r -> true));
        server.route("sc/cp/clientapi/v1/socProfile/getProfile", Auth.NONE, client(r -> new LinkedHashMap<>()));
        server.route(CLIENT + "user/device/restart", Auth.NONE, client(r -> {
            applied(r).restarts++;
            return true;
        }));
        server.route(CLIENT + "user/device/cloudPhone/root", Auth.NONE, client(r -> {
            applied(r).root = Boolean.parseBoolean(r.str("isRoot"));
            return true;
        }));
        // Each phone asked for its screenshot keeps how often and where it uploads its picture.
        server.route(CLIENT + "user/device/frequency/screenshot", Auth.NONE, client(r -> {
            for (JsonElement id : r.body.getAsJsonArray("userDeviceIds")) {
                Phone p = id.isJsonNull() ? null : phones.get(id.getAsString());
                if (p == null || !p.applied) {
                    throw new ApiError(70003, "no cloud phone " + id);
                }
                p.screenshotFrequency = (int) r.num("screenshotFrequency", 0);
                p.screenshotUploadUrl = r.str("tempSignedUploadUrl");
            }
            return true;
        }));
        // The client reads the mode as 1 (mobile) or 2 (tablet).
        server.route(CLIENT + "switch/phone/mode/getMachineMode", Auth.NONE, client(r -> "tablet".equals(applied(r).mode) ? 2 : 1));
        server.route(CLIENT + "switch/phone/mode/tablet", Auth.NONE, client(r -> {
            applied(r).mode = "tablet";
            return true;
        }));
        server.route(CLIENT + "switch/phone/mode/phone", Auth.NONE, client(r -> {
            applied(r).mode = "phone";
            return true;
        }));

        server.route(SHARE + "QR/code/share", Auth.NONE, client(r -> {
            Share s = new Share();
            s.code = UUID.randomUUID().toString().substring(0, 8);
            s.userDeviceId = required(r, "userDeviceId");
            s.name = r.str("name");
            s.shareDuration = (int) r.num("shareDuration", 0);
            s.touchPermissions = Boolean.parseBoolean(r.str("touchPermissions"));
            shares.put(s.code, s);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", s.code);
            return data;
        }));
        // A share to a named user, or a QR code joined: the viewer joins the device's share room
        // (BackendState.shares), and the device joins the viewer's list.
        server.route(SHARE + "designated/share", Auth.NONE, client(r -> {
            BackendState.Device d = r.state().device(r.str("userDeviceId"));
            long to = r.num("targetUserId", -1);
            if (d == null || to == d.fkCpTnUserId) {
                throw new ApiError(400, "no device " + r.str("userDeviceId") + " to share to " + r.str("targetUserId"));
            }
            r.state().share(d, to, 0, (int) r.num("shareDuration", 0), Boolean.parseBoolean(r.str("touchPermissions")));
            return true;
        }));
        server.route(SHARE + "QR/code/join/room", Auth.NONE, client(r -> {
            Share s = shares.get(required(r, "code"));
            BackendState.Device d = s == null ? null : r.state().device(s.userDeviceId);
            if (d == null) {
                throw new ApiError(400, "no share of code " + r.str("code"));
            }
            r.state().share(d, r.num("userId", -1), 1, s.shareDuration, s.touchPermissions);
            return true;
        }));
        // A page of the caller's viewers (type 1, shared by me) or of the caller's rooms (type 2).
        server.route(SHARE + "all/share/list", Auth.NONE, client(r -> ApiRoutes.page(sharesWhere(r, s ->
                (r.num("type", 1) == 1 ? s.anchorCpTnUserId : s.userId) == r.num("userId", -1)), r)));
        server.route(SHARE + "room/member/list", Auth.NONE, client(r -> sharesWhere(r, s ->
                s.userDeviceShareRoomId == r.num("userDeviceShareRoomId", -1))));
        server.route(SHARE + "kick/out/room", Auth.NONE, client(r -> endShares(r, s ->
                s.userDeviceShareRoomId == r.num("userDeviceShareRoomId", -1) && s.streamToken.equals(r.str("streamToken")))));
        server.route(SHARE + "cancel/share", Auth.NONE, client(r -> endShares(r, s ->
                s.userDeviceShareRoomMemberId == r.num("userDeviceShareRoomMemberId", -1))));
        // Ending the room also ends the QR codes of its device (the one device of all its members).
        server.route(SHARE + "close/room", Auth.NONE, client(r -> {
            Predicate<BackendState.Share> room = s -> s.userDeviceShareRoomId == r.num("userDeviceShareRoomId", -1);
            List<BackendState.Share> members = sharesWhere(r, room);
            if (!members.isEmpty()) {
                String device = String.valueOf(members.get(0).userDeviceId);
                shares.values().removeIf(q -> q.userDeviceId.equals(device));
            }
            return endShares(r, room);
        }));
        server.route(SHARE + "userDevice/info", Auth.NONE, client(r -> sharedPhone(r)));
        server.route(SHARE + "check/ready", Auth.NONE, client(r -> ready(sharedPhone(r).userDeviceId, r.str("deviceId"))));
        server.route(SHARE + "open/streaming", Auth.NONE, client(r -> streaming(sharedPhone(r), r.str("userDeviceShareRoomMemberId"))));

        server.route("sc/cp/clientapi/client/OBS/getLogUploadUrl", Auth.NONE, client(r -> {
            String objectKey = "logs/" + UUID.randomUUID() + ".zip";
            Map<String, Object> headers = new LinkedHashMap<>();
            headers.put("Content-Type", "application/zip");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("objectKey", objectKey);
            data.put("signedUrl", r.server().baseUrl() + "obs/upload");
            data.put("headers", headers);
            return data;
        }));
        server.route("obs/upload", Auth.NONE, r -> true);
        server.route("sc/cp/clientapi/client/OBS/saveLogRecord", Auth.NONE, client(r -> true));
    }

    /** A clientapi route: the CLIENT_TOKEN must be one issued here, and the SIGN made with its secret key. */
    private static Handler client(Handler handler) {
        return r -> {
            String secret = r.header("CLIENT_TOKEN") == null ? null : CLIENT_SECRETS.get(r.header("CLIENT_TOKEN"));
            if (secret == null) {
                throw new ApiError(-401, "client token invalid");
            }
            checkSign(r, secret);
            return handler.handle(r);
        };
    }

    /** An openapi route: signed with the licence id, or with a client secret key the app holds. */
    private static Handler open(Handler handler) {
        return r -> {
            String sign = r.header("SIGN");
            boolean ok = sign != null && sign.equals(sign(r, r.server().licenseId()));
            for (String secret : CLIENT_SECRETS.values()) {
                ok |= sign != null && sign.equals(sign(r, secret));
            }
            if (!ok) {
                throw new ApiError(403, "SIGN check failed");
            }
            return handler.handle(r);
        };
    }

    private static void checkSign(Request r, String key) {
        if (!r.server().licenseId().equals(r.header("APP_LICENSE_ID"))) {
            throw new ApiError(403, "APP_LICENSE_ID invalid");
        }
        if (!sign(r, key).equals(r.header("SIGN"))) {
            throw new ApiError(403, "SIGN check failed");
        }
    }

    private static String sign(Request r, String key) {
        return BackendServer.hmacSha256(key, r.header("APP_TIME") + r.header("APP_LICENSE_ID") + key + BackendServer.signParams(r.body));
    }

    private static String required(Request r, String key) {
        String value = r.str(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, key + " required");
        }
        return value;
    }

    private Phone phone(String userDeviceId, String userId) {
        return phones.computeIfAbsent(userDeviceId, id -> {
            Phone p = new Phone();
            p.userDeviceId = id;
            p.userId = userId;
            p.deviceId = "dev-" + id;
            p.instanceId = "ins-" + id;
            return p;
        });
    }

    private Phone applied(Request r) {
        String userDeviceId = r.str("userDeviceId");
        for (Phone p : phones.values()) {
            if (p.applied && (p.userDeviceId.equals(userDeviceId) || p.deviceId.equals(r.str("deviceId")))) {
                return p;
            }
        }
        throw new ApiError(70003, "no cloud phone " + userDeviceId);
    }

    private Object ready(String userDeviceId, String deviceId) {
        Phone p = userDeviceId == null ? null : phones.get(userDeviceId);
        if (p == null || !p.applied) {
            throw new ApiError(70003, "no cloud phone " + userDeviceId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", p.deviceId.equals(deviceId) ? 1 : 2);
        data.put("deviceId", p.deviceId);
        return data;
    }

    /** Where the phone is: its ids and the device's address and stream port. */
    private static Map<String, Object> mapping(Phone p) {
        Map<String, Object> external = new LinkedHashMap<>();
        external.put("address", sDeviceAddress);
        external.put("aport", sDevicePort);
        external.put("atype", 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceId", p.deviceId);
        data.put("instanceId", p.instanceId);
        data.put("external", external);
        return data;
    }

    private Object streaming(Phone p, String roomMemberId) {
        if (!p.applied) {
            throw new ApiError(70003, "no cloud phone " + p.userDeviceId);
        }
        p.streamToken = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> data = mapping(p);
        data.put("streamToken", p.streamToken);
        if (roomMemberId != null) {
            data.put("userDeviceShareRoomId", Math.abs(roomMemberId.hashCode()));
        }
        return data;
    }

    private int shareStatus(Phone p) {
        for (Share s : shares.values()) {
            if (s.userDeviceId.equals(p.userDeviceId)) {
                return 1;
            }
        }
        return 0;
    }

    /** The shares that match, in the order made. */
    private static List<BackendState.Share> sharesWhere(Request r, Predicate<BackendState.Share> which) {
        List<BackendState.Share> list = new ArrayList<>();
        synchronized (r.state()) {
            for (BackendState.Share s : r.state().shares) {
                if (which.test(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /** Ends the shares of the caller's phones that match; none is answered 400. */
    private static boolean endShares(Request r, Predicate<BackendState.Share> which) {
        synchronized (r.state()) {
            if (!r.state().shares.removeIf(s -> s.anchorCpTnUserId == r.num("userId", -1) && which.test(s))) {
                throw new ApiError(400, "no such share of user " + r.str("userId"));
            }
        }
        return true;
    }

    /** The shared phone of the viewer's room member id. */
    private Phone sharedPhone(Request r) {
        synchronized (r.state()) {
            for (BackendState.Share s : r.state().shares) {
                if (s.userDeviceShareRoomMemberId == r.num("userDeviceShareRoomMemberId", -1)) {
                    return phone(String.valueOf(s.userDeviceId), null);
                }
            }
        }
        throw new ApiError(400, "not a member of a shared room");
    }
}
