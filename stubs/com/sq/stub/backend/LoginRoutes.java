/*
 * STAND-IN backend routes for the account, Mine-tab and message-centre jobs (see BackendServer):
 * email and phone password login, forgotten password, user info update, account removal, Google
 * sign-in, the message list and system messages, and redeem codes. Answers come from BackendState
 * and the request.
 * Passwords reach the real service RSA-encrypted with its public key; this stand-in has no private
 * key, so it keeps the ciphertext and only checks that the account has a password at all.
 * A Google ID token is accepted when the stand-in sign-in service issued it (GoogleIdTokens).
 * Redeem codes are issued per server with issueRedeemCode; activating one gives the user a device.
 */
package com.sq.stub.backend;

import com.google.gson.JsonObject;
import com.sq.stub.backend.BackendServer.ApiError;
import com.sq.stub.backend.BackendServer.Auth;
import com.sq.stub.backend.BackendServer.Request;
import com.sq.stub.google.GoogleIdTokens;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginRoutes implements BackendServer.Routes {

    private static final String USER = "consumerapi/free/v1/tnCpUser/";
    private static final String MSG = "consumerapi/free/v1/message/myMessageList";
    private static final Map<BackendServer, Map<String, RedeemCode>> REDEEM_CODES = new WeakHashMap<>();

    /** An 8-character redeem code for a plan of the server's goods. */
    public static class RedeemCode {
        public String redeemCode;
        public String itemCode;
        public String itemName;
        public String skuCode;
        public String skuName;
        public int usedFlag;
        transient int validDays;
    }

    @Override
    public void register(BackendServer server) {
        server.route(USER + "user/emailLogin", Auth.LICENSE, r -> passwordLogin(r, null, r.str("email")));
        server.route("consumerapi/v1/login/user/emailLogin", Auth.LICENSE, r -> passwordLogin(r, null, r.str("email")));
        server.route(USER + "user/phoneNumberLogin", Auth.LICENSE, r -> passwordLogin(r, r.str("phoneNumber"), null));
        server.route(USER + "forgotPassword", Auth.USER, this::forgotPassword);
        server.route(USER + "updateUserInfo", Auth.USER, this::updateUserInfo);
        server.route(USER + "accountRemove", Auth.USER, this::accountRemove);
        server.route(USER + "oauth/app/login/google-app", Auth.LICENSE, this::googleLogin);
        server.route(MSG, Auth.USER, r -> messages(r, false));
        server.route(MSG + "/systemMessage", Auth.USER, r -> messages(r, true));
        server.route("consumerapi/od/v1/sku/redeem/queryRedeemCode", Auth.USER, r -> {
            r.requireUser();
            return redeemCode(r, r.str("redeemCode"));
        });
        server.route("consumerapi/od/v1/order/redeemCodeSubmit", Auth.USER, this::redeemCodeSubmit);
    }

    /** Issues a new unused redeem code for the goods on the server. */
    public static synchronized RedeemCode issueRedeemCode(BackendServer server, BackendState.Goods goods) {
        RedeemCode c = new RedeemCode();
        c.redeemCode = Long.toString(server.state().nextId() * 7919L + 36L * 36 * 36 * 36 * 36 * 36 * 36, 36).toUpperCase();
        c.itemCode = goods.itemCode;
        c.itemName = goods.itemName;
        c.skuCode = goods.skuCode;
        c.skuName = goods.skuName;
        c.validDays = goods.validDays;
        REDEEM_CODES.computeIfAbsent(server, s -> new LinkedHashMap<>()).put(c.redeemCode, c);
        return c;
    }

    private Object passwordLogin(Request r, String phone, String email) {
        BackendState.User u = phone != null ? r.state().usersByPhone.get(phone) : r.state().usersByEmail.get(email);
        if (u == null) {
            throw new ApiError(400, "用户不存在");
        }
        if (u.passwordStatus != 1) {
            throw new ApiError(400, "The user does not have a password, please set the password first");
        }
        if (r.str("password") == null || r.str("password").isEmpty()) {
            throw new ApiError(400, "password required");
        }
        return r.state().login(u.phoneNumber, u.email, u.tenantId);
    }

    private Object forgotPassword(Request r) {
        String phone = r.str("phoneNumber");
        String account = phone != null && !phone.isEmpty() ? phone : r.str("email");
        if (!r.state().takeCode(account, r.str("verificationCode"))) {
            throw new ApiError(400, "verification code error");
        }
        BackendState.User u = phone != null && !phone.isEmpty() ? r.state().usersByPhone.get(phone) : r.state().usersByEmail.get(account);
        if (u == null) {
            throw new ApiError(400, "用户不存在");
        }
        setPassword(u, r.str("password"));
        return true;
    }

    private Object updateUserInfo(Request r) {
        BackendState.User u = r.requireUser();
        if (r.str("nickName") != null) {
            u.nickName = r.str("nickName");
        }
        if (r.str("password") != null) {
            setPassword(u, r.str("password"));
        }
        return true;
    }

    private static void setPassword(BackendState.User u, String password) {
        if (password == null || password.isEmpty()) {
            throw new ApiError(400, "password required");
        }
        u.password = password;
        u.passwordStatus = 1;
    }

    private Object accountRemove(Request r) {
        BackendState.User u = r.requireUser();
        BackendState s = r.state();
        synchronized (s) {
            s.usersByPhone.values().remove(u);
            s.usersByEmail.values().remove(u);
            s.devices.values().removeIf(d -> d.fkCpTnUserId == u.userId);
            s.messages.removeIf(m -> m.userId == u.userId);
        }
        return true;
    }

    private Object googleLogin(Request r) {
        JsonObject claims = GoogleIdTokens.verify(r.str("token"));
        if (claims == null) {
            throw new ApiError(400, "google token invalid");
        }
        return r.state().login(null, claims.get("email").getAsString(), null);
    }

    /** The user's own messages (type 1) and the ones to everyone (userId 0, type 2), paged. */
    private Object messages(Request r, boolean systemOnly) {
        BackendState.User u = r.requireUser();
        List<Map<String, Object>> all = new ArrayList<>();
        synchronized (r.state()) {
            for (BackendState.Message m : r.state().messages) {
                boolean system = m.userId == 0;
                if ((m.userId == u.userId && !systemOnly) || system) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("id", m.id);
                    o.put("title", m.title);
                    o.put("content", m.content);
                    o.put("type", system ? 2 : 1);
                    o.put("createTime", m.createTime);
                    all.add(o);
                }
            }
        }
        int size = (int) Math.max(1, r.num("pageSize", 10));
        int current = (int) Math.max(1, r.num("pageNo", 1));
        int from = Math.min(all.size(), (current - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("records", all.subList(from, Math.min(all.size(), from + size)));
        page.put("total", all.size());
        page.put("size", size);
        page.put("current", current);
        page.put("pages", (all.size() + size - 1) / size);
        return page;
    }

    private static synchronized RedeemCode redeemCode(Request r, String code) {
        Map<String, RedeemCode> codes = REDEEM_CODES.get(r.server());
        RedeemCode c = codes == null || code == null ? null : codes.get(code.trim().toUpperCase());
        if (c == null) {
            throw new ApiError(400, "redeem code does not exist");
        }
        return c;
    }

    private Object redeemCodeSubmit(Request r) {
        BackendState.User u = r.requireUser();
        JsonObject item = r.body.getAsJsonObject("orderItemSubmitDto");
        RedeemCode c = redeemCode(r, item == null || !item.has("redeemCode") ? null : item.get("redeemCode").getAsString());
        synchronized (LoginRoutes.class) {
            if (c.usedFlag == 1) {
                throw new ApiError(400, "redeem code already used");
            }
            c.usedFlag = 1;
        }
        BackendState.Device d = r.state().addDevice(u, c.skuName, c.validDays);
        d.fkOdItemSkuName = c.skuName;
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderNo", "RC" + d.cpTnUserDeviceId);
        order.put("deviceId", d.deviceId);
        return order;
    }
}
