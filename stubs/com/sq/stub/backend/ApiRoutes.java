/*
 * STAND-IN backend routes for the app's start, login and device list (see BackendServer):
 * init data, documents, version update, SMS/email code + loginOrRegister, logout, the cloud
 * licence (temporary token), the device pages and the mo endpoint address. Answers come from BackendState and the request.
 */
package com.sq.stub.backend;

import com.sq.stub.backend.BackendServer.ApiError;
import com.sq.stub.backend.BackendServer.Auth;
import com.sq.stub.backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiRoutes implements BackendServer.Routes {

    private static final String USER = "consumerapi/free/v1/tnCpUser/";

    @Override
    public void register(BackendServer server) {
        server.route(USER + "getInitData", Auth.LICENSE, this::initData);
        server.route(USER + "getDocument", Auth.LICENSE, this::document);
        server.route(USER + "getVersionUpdate", Auth.LICENSE, r -> newerRelease(r, r.str("packName"), r.num("apkVersion", 0)));
        server.route(USER + "getVerificationCode", Auth.USER, this::verificationCode);
        server.route(USER + "loginOrRegister", Auth.USER, this::loginOrRegister);
        server.route(USER + "logout", Auth.USER, r -> {
            r.state().logout(r.requireUser());
            return null;
        });
        server.route("consumerapi/cp/v1/auth/client/token", Auth.USER, this::clientToken);
        server.route("consumerapi/cp/v1/user/device/page", Auth.USER, this::devicePage);
        server.route("consumerapi/cp/v1/user/device/pageHome", Auth.USER, this::devicePage);
        server.route("mo/v1/moStartFlowConfig/get/endpoint/addr", Auth.NONE, this::endpoint);
    }

    /** The top domain names the API host; this server answers with itself. */
    private Object endpoint(Request r) {
        if (!r.server().licenseId().equals(r.header("APP_LICENSE_ID"))) {
            throw new ApiError(403, "APP_LICENSE_ID invalid");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("endpointDomain", r.server().baseUrl());
        data.put("regionCode", r.state().regionCode);
        return data;
    }

    private Object initData(Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("apkVersionInfo", newerRelease(r, r.str("packName"), r.num("apkVersion", 0)));
        data.put("refreshUserToken", r.user() != null);
        data.put("documentList", new ArrayList<>(r.state().documents.values()));
        data.put("enableBlackWhiteMode", r.state().blackWhiteMode);
        data.put("discoverPageLanguageList", new ArrayList<>(r.state().languages));
        data.put("uiConfig", r.state().uiConfig);
        return data;
    }

    private static Object newerRelease(Request r, String packName, long version) {
        BackendState.Release release = packName == null ? null : r.state().releases.get(packName);
        return release != null && release.version > version ? release : null;
    }

    private Object document(Request r) {
        BackendState.Document d = r.state().documents.get((int) r.num("type", -1));
        if (d == null) {
            throw new ApiError(400, "no document of type " + r.str("type"));
        }
        return d;
    }

    private Object verificationCode(Request r) {
        String account = account(r);
        String code = r.state().issueCode(account);
        // No SMS or email is sent; the code is only printed to standard output, so it must be read
        // from there to finish loginOrRegister.
        System.out.println("[backend stand-in] verification code for " + account + ": " + code);
        return null;
    }

    private Object loginOrRegister(Request r) {
        String account = account(r);
        if (!r.state().takeCode(account, r.str("verificationCode"))) {
            throw new ApiError(400, "verification code error");
        }
        String phone = r.str("phoneNumber");
        return r.state().login(phone != null && !phone.isEmpty() ? phone : null, r.str("email"), r.str("tenantId"));
    }

    private static String account(Request r) {
        String phone = r.str("phoneNumber");
        String account = phone != null && !phone.isEmpty() ? phone : r.str("email");
        if (account == null || account.isEmpty()) {
            throw new ApiError(400, "phoneNumber or email required");
        }
        return account;
    }

    private Object clientToken(Request r) {
        r.requireUser();
        return CloudClientRoutes.issueClientToken();
    }

    private Object devicePage(Request r) {
        return page(r.state().devicesOf(r.requireUser()), r);
    }

    /** The page of the list that the request's pageNo and pageSize ask for. */
    static Map<String, Object> page(List<?> all, Request r) {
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
}
