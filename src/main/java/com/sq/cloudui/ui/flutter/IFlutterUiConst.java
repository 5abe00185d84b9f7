/*
 * Holds string codes that FlutterUiSdk inherits by implementing this interface.
 */
package com.sq.cloudui.ui.flutter;

public interface IFlutterUiConst {
    String CODE_WX_APP = "wx_app";
    String CODE_PAYPAL_APP = "paypal_app";

    String CODE_WX_APP_CU = "17";
}
