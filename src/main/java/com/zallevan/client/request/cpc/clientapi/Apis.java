/*
 * Groups the request paths the client API layer uses into one nested holder class per feature:
 * plain cloud phone (ApiTelriBex), cloud app, cloud game, shared-device play, and a maintenance
 * check. ApiTelriBex and ApiCloudGame declare parallel names such as API_REQ_APPLY_PHONE and
 * API_REQ_OPEN_STREAMING. This lets ClientApiReqImpl pick one holder or the other by launch mode
 * while keeping the same call path. Every value is a compile-time string constant, and nothing
 * here holds state.
 */
package com.zallevan.client.request.cpc.clientapi;

public final class Apis {
    /**
     * Shared path segment. ClientApiReqImpl.init appends it to the host to form the configured
     * base URL. The testing-domain path below starts with it, while the other paths in this file
     * begin directly at /clientapi or clientapi.
     */
    public static final String APP_PREFIX_CLIENT_API = "/sc/cp/";

    /**
     * Holds a single maintenance-check path, which resolves to
     * /sc/cp/clientapi/cp/v1/user/device/checkIsMaintenance. That is the same tail that
     * ClientApiReqImpl.getApiNameCheckAnnouncement returns, starting at /clientapi instead of the
     * prefix.
     */
    public static class ApiTestingDomain {
        /**
         * 查询testing worker域名是否可用
         */
        public static final String API_REQ_TESTING_WORKER_DOMAIN_NAME_IS_AVAILABLE = APP_PREFIX_CLIENT_API + "clientapi/cp/v1/user/device/checkIsMaintenance";

    }

    /**
     * Paths for the plain cloud phone flow: query device info, apply for an instance, poll the
     * apply result, open streaming, check readiness and fetch the device mapping. ClientApiReqImpl
     * returns these whenever PlayerLauncher is not in cloud game mode.
     */
    public static class ApiTelriBex {
        /**
         * API_REQ_CHECK_PHONE_INFO 查询设备信息
         */
        public static final String API_REQ_CHECK_PHONE_INFO = "/clientapi/cp/v1/user/phone/info";

        /**
         * API_REQ_APPLY_PHONE 申请设备
         */
        public static final String API_REQ_APPLY_PHONE = "/clientapi/cp/v1/user/phone/apply/instance";

        /**
         * API_REQ_GET_APPLY_RESULT 申请设备结果
         */
        public static final String API_REQ_GET_APPLY_RESULT = "/clientapi/cp/v1/user/phone/apply/result";

        /**
         * API_REQ_OPEN_STREAMING 打开通路
         */
        public static final String API_REQ_OPEN_STREAMING = "/clientapi/cp/v1/user/phone/open/streaming";

        /**
         * 检查手机状态
         */
        public static final String API_REQ_CHECK_CLOUD_PHONE_STATUS = "/clientapi/cp/v1/user/phone/check/ready";

        /**
         * 获取设备映射
         */
        public static final String API_REQ_DEVICE_MAPPING = "/clientapi/cp/v1/user/phone/get/device/mapping";
    }

    /**
     * Cloud app apply and apply-result paths, which ClientApiReqImpl uses outside cloud game mode.
     * In cloud game mode it takes the two same-named constants from ApiCloudGame instead.
     */
    public static class ApiCloudApp {
        /**
         * 申请云应用实例
         */
        public static final String API_REQ_CLOUD_APP_APPLY = "/clientapi/cp/v1/user/phone/app/apply";

        /**
         * 获取云应用申请结果
         */
        public static final String API_REQ_CLOUD_APP_APPLY_RESULT = "/clientapi/cp/v1/user/phone/app/apply/result";
    }

    //云游戏模型
    public static class ApiCloudGame {
        /**
         * 云游戏查询设备信息
         */
        public static final String API_REQ_CHECK_PHONE_INFO = "/clientapi/cp/v1/user/phone/cloud/game/info";

        /**
         * 云游戏申请游戏实例
         */
        public static final String API_REQ_APPLY_PHONE = "/clientapi/cp/v1/user/phone/cloud/game/apply/instance";

        /**
         * 云游戏申请游戏结果
         */
        public static final String API_REQ_GET_APPLY_RESULT = "/clientapi/cp/v1/user/phone/cloud/game/apply/result";

        /**
         * 获取云游戏申请结果
         */
        public static final String API_REQ_CLOUD_APP_APPLY_RESULT = "/clientapi/cp/v1/user/phone/game/apply/result";

        /**
         * 云游戏开启通路
         */
        public static final String API_REQ_OPEN_STREAMING = "/clientapi/cp/v1/user/phone/cloud/game/open/streaming";

        /**
         * 检查游戏状态
         */
        public static final String API_REQ_CHECK_CLOUD_PHONE_STATUS = "/clientapi/cp/v1/user/phone/cloud/game/check/ready";

        /**
         * 申请云游戏实例
         */
        public static final String API_REQ_CLOUD_APP_APPLY = "/clientapi/cp/v1/user/phone/game/apply";

        /**
         * 云游戏获取设备映射
         */
        public static final String API_REQ_DEVICE_MAPPING = "/clientapi/cp/v1/user/phone/cloud/game/get/device/mapping";

    }

    //云手机共享模式
    public static class ApiCloudSharePlay {
        /**
         * Every share-mode path sits under /clientapi/cp/v1/user/device/share/. The MASTER_
         * constants cover sharing by QR code or to a designated user, granting, reviewing and
         * cancelling permission, kicking a member and closing the room. The remaining constants
         * cover listing, details, joining, readiness, streaming and permission requests.
         */
        public static final String API_REQ_GET_SHARE_LIST = "/clientapi/cp/v1/user/device/share/all/share/list";

        public static final String API_REQ_GET_SHARE_DETAIL = "/clientapi/cp/v1/user/device/share/info";

        public static final String API_REQ_GET_USER_DEVICE_INFO = "/clientapi/cp/v1/user/device/share/userDevice/info";

        /**
         * Readiness check for a shared device, kept apart from the ApiTelriBex and ApiCloudGame
         * readiness paths.
         */
        public static final String API_REQ_CHECK_CLOUD_PHONE_STATUS = "/clientapi/cp/v1/user/device/share/check/ready";

        public static final String API_REQ_NOTIFY_SHARE_OPEN_STREAMING = "/clientapi/cp/v1/user/device/share/open/streaming";

        public static final String API_REQ_QR_CODE_JOIN_ROOM = "/clientapi/cp/v1/user/device/share/QR/code/join/room";

        public static final String API_REQ_MASTER_QR_CODE_SHARE = "/clientapi/cp/v1/user/device/share/QR/code/share";

        public static final String API_REQ_MASTER_SPECIFY_SHARE = "/clientapi/cp/v1/user/device/share/designated/share";

        public static final String API_REQ_MASTER_GRANT_PERMISSION = "/clientapi/cp/v1/user/device/share/grant/permission";

        public static final String API_REQ_MASTER_CANCEL_SHARE = "/clientapi/cp/v1/user/device/share/cancel/share";

        public static final String API_REQ_MASTER_CANCEL_PERMISSION = "/clientapi/cp/v1/user/device/share/cancel/permission";

        public static final String API_REQ_MASTER_PERMISSION_AUDIT = "/clientapi/cp/v1/user/device/share/review/permission";

        public static final String API_REQ_MASTER_KICK_OUT_ROOM = "/clientapi/cp/v1/user/device/share/kick/out/room";

        public static final String API_REQ_MASTER_END_ROOM = "/clientapi/cp/v1/user/device/share/close/room";

        public static final String API_REQ_CLOSE_PERMISSION = "/clientapi/cp/v1/user/device/share/close/permission";

        public static final String API_REQ_APPLY_PERMISSION = "/clientapi/cp/v1/user/device/share/apply/permission";

        public static final String API_REQ_GET_ROOM_MEMBER_LIST = "/clientapi/cp/v1/user/device/share/room/member/list";
    }
}
