/*
 * STAND-IN backend routes of the home tab's device operations (see BackendServer): rename, restart
 * and reset a device, hide it, the operation-password lock (set, check, forgot by SMS, enable),
 * the user lookup by email or phone number for a named share, the goods on sale, and the free
 * trial (zero-price goods and order).
 * The lock password arrives RSA-encrypted with the app's public key; the private key belongs to
 * the real backend, so this stand-in keeps the ciphertext and only knows whether a password is set.
 */
package com.sq.stub.backend;

import com.google.gson.JsonObject;
import com.sq.stub.backend.BackendServer.ApiError;
import com.sq.stub.backend.BackendServer.Auth;
import com.sq.stub.backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class HomeRoutes implements BackendServer.Routes {

    private static final String DEVICE = "consumerapi/cp/v1/user/device/";
    private static final String CONTROL = "consumerapi/v1/cpTnUserDeviceControlConfig/";
    private static final String ORDER = "consumerapi/od/v1/";

    /** Restarts and resets asked for, by cpTnUserDeviceId. */
    private final Map<Long, Integer> restarts = new ConcurrentHashMap<>();
    private final Map<Long, Integer> resets = new ConcurrentHashMap<>();
    /** Users who already took their free trial phone. */
    private final Set<Long> zeroBuyUsers = ConcurrentHashMap.newKeySet();

    @Override
    public void register(BackendServer server) {
        server.route(DEVICE + "update/deviceAliases", Auth.USER, r -> {
            BackendState.Device d = ownDevice(r, r.num("cpTnUserDeviceId", -1));
            String alias = r.str("deviceAliases");
            if (alias == null || alias.trim().isEmpty()) {
                throw new ApiError(400, "deviceAliases required");
            }
            d.deviceAliases = alias;
            return true;
        });
        server.route(DEVICE + "restart", Auth.USER, r -> {
            restarts.merge(ownDevice(r, r.num("cpTnUserDeviceId", -1)).cpTnUserDeviceId, 1, Integer::sum);
            return true;
        });
        server.route(DEVICE + "reset", Auth.USER, r -> {
            resets.merge(ownDevice(r, r.num("cpTnUserDeviceId", -1)).cpTnUserDeviceId, 1, Integer::sum);
            return true;
        });

        server.route(CONTROL + "updateHideCloudPhone", Auth.USER, r -> {
            ownDevice(r, r.num("userDeviceId", -1)).enableHide = r.num("type", 0) == 1;
            return true;
        });
        server.route(CONTROL + "updatePassword", Auth.USER, r -> {
            setPassword(r.requireUser(), required(r, "password"));
            return true;
        });
        server.route(CONTROL + "checkPassword", Auth.USER, r -> {
            BackendState.User u = r.requireUser();
            required(r, "password");
            return u.enableOperationPassword;
        });
        server.route(CONTROL + "sendSMSVerificationCode", Auth.USER, r -> {
            BackendState.User u = r.requireUser();
            if (u.phoneNumber == null) {
                throw new ApiError(400, "no phone number bound");
            }
            String code = r.state().issueCode(u.phoneNumber);
            System.out.println("[backend stand-in] lock password code for " + u.phoneNumber + ": " + code);
            return true;
        });
        server.route(CONTROL + "updatePasswordForget", Auth.USER, r -> {
            BackendState.User u = r.requireUser();
            String password = required(r, "password");
            if (!r.state().takeCode(u.phoneNumber, r.str("verificationCode"))) {
                throw new ApiError(400, "verification code error");
            }
            setPassword(u, password);
            return true;
        });
        server.route(CONTROL + "updateEnablePassword", Auth.USER, r -> {
            BackendState.User u = r.requireUser();
            if (!u.enableOperationPassword) {
                throw new ApiError(400, "operation password not set");
            }
            boolean enable = Boolean.parseBoolean(r.str("enableScreenLockPassword"));
            for (BackendState.Device d : r.state().devicesOf(u)) {
                d.enablePassword = enable && d.fkCpTnUserId == u.userId;
            }
            return true;
        });

        server.route("consumerapi/cp/v1/auth/getUserIdByEmail", Auth.USER, r -> userId(r, r.state().usersByEmail, "email"));
        server.route("consumerapi/cp/v1/auth/getUserIdByPhoneNumber", Auth.USER, r -> userId(r, r.state().usersByPhone, "phoneNumber"));

        // The goods on sale: every priced sku (free ones have the zero-price list).
        server.route("consumerapi/v1/item/enable/list", Auth.USER, r -> skus(r, g -> g.price > 0));

        server.route(ORDER + "item/zero/enable/list", Auth.USER, r -> {
            BackendState.User u = r.requireUser();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("satisfyBuyCondition", !zeroBuyUsers.contains(u.userId) && r.state().devicesOf(u).isEmpty());
            data.put("itemSkuList", skus(r, g -> g.price == 0));
            return data;
        });
        server.route(ORDER + "order/zeroBuySubmit", Auth.USER, r -> {
            BackendState.User u = r.requireUser();
            JsonObject item = r.body.has("orderItemSubmitDto") ? r.body.getAsJsonObject("orderItemSubmitDto") : new JsonObject();
            String skuCode = item.has("skuCode") ? item.get("skuCode").getAsString() : null;
            BackendState.Goods goods = null;
            for (BackendState.Goods g : r.state().goods) {
                if (g.price == 0 && g.skuCode.equals(skuCode)) {
                    goods = g;
                }
            }
            if (goods == null) {
                throw new ApiError(400, "no free sku " + skuCode);
            }
            if (!r.state().devicesOf(u).isEmpty() || !zeroBuyUsers.add(u.userId)) {
                throw new ApiError(400, "free trial already used");
            }
            r.state().addDevice(u, null, goods.validDays);
            return null;
        });
    }

    /** The skus of the goods that match, each with its place among all goods as id. */
    private static List<Map<String, Object>> skus(Request r, Predicate<BackendState.Goods> which) {
        List<Map<String, Object>> skus = new ArrayList<>();
        List<BackendState.Goods> goods = r.state().goods;
        for (int i = 0; i < goods.size(); i++) {
            if (which.test(goods.get(i))) {
                skus.add(sku(i, goods.get(i)));
            }
        }
        return skus;
    }

    private static Map<String, Object> sku(int index, BackendState.Goods g) {
        Map<String, Object> sku = new LinkedHashMap<>();
        sku.put("id", index + 1);
        sku.put("itemCode", g.itemCode);
        sku.put("itemName", g.itemName);
        sku.put("skuCode", g.skuCode);
        sku.put("skuName", g.skuName);
        sku.put("salePrice", g.price);
        sku.put("durationSkuTime", g.validDays * 24);
        sku.put("freeBuyFlag", g.price == 0 ? 1 : 0);
        return sku;
    }

    /** The id of the user of this phone number or email, for a named share. */
    private static String userId(Request r, Map<String, BackendState.User> users, String key) {
        r.requireUser();
        BackendState.User u = users.get(required(r, key));
        if (u == null) {
            throw new ApiError(400, "no user of " + key + " " + r.str(key));
        }
        return u.id;
    }

    private static void setPassword(BackendState.User u, String cipher) {
        u.operationPassword = cipher;
        u.enableOperationPassword = true;
    }

    /** The device of this id that the caller owns; another user's device answers 400. */
    private static BackendState.Device ownDevice(Request r, long cpTnUserDeviceId) {
        BackendState.User u = r.requireUser();
        BackendState.Device d = r.state().device(String.valueOf(cpTnUserDeviceId));
        if (d == null || d.fkCpTnUserId != u.userId) {
            throw new ApiError(400, "no device " + cpTnUserDeviceId);
        }
        return d;
    }

    private static String required(Request r, String key) {
        String value = r.str(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, key + " required");
        }
        return value;
    }
}
