/*
 * Lists native handler methods whose names match the ones FlutterUiSdk.init routes Flutter method
 * calls to. Each method takes a Context and the call's parameters and returns nothing.
 */
package com.sq.cloudui.ui.flutter;

import android.content.Context;

import com.sq.cloud.flutter.callback.FlutterMethodHandler;

interface IFlutterMessHandler {
    void handleGetInitData(Context context, FlutterMethodHandler.Params params);

    void handleRouteToNative(Context context, FlutterMethodHandler.Params params);

    /**
     * Matches the handler for flutter.getTempTokenAndKey, the only registration whose lambda
     * returns false.
     */
    void handleGetTempTokenAndKey(Context context, FlutterMethodHandler.Params params);

    void handleStartPay(Context context, FlutterMethodHandler.Params params);

    void handleCheckAppUpdate(Context context, FlutterMethodHandler.Params params);

    void handleLogReport(Context context, FlutterMethodHandler.Params params);

    void handleUserInfoManager(Context context, FlutterMethodHandler.Params params);

    void handleRefreshTelriBexMainPage(Context context, FlutterMethodHandler.Params params);

    void handleGetNativeLanguageText(Context context, FlutterMethodHandler.Params params);

    void handleCallAnalisysApi(Context context, FlutterMethodHandler.Params params);
}
