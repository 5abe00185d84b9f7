/*
 * Builds a javascript: URL that calls a named JS function with the given arguments, deferred
 * through setTimeout.
 */
package app.web;

import android.text.TextUtils;

import app.push.Logs;

/**
 * JS 函数调用构建器
 */
public class JsFunctionCall {
    private String functionName;
    private String[] args;

    public JsFunctionCall(String functionName, String... args) {
        this.functionName = functionName;
        this.args = args;
    }

    /**
     * 构建脚本
     */
    public String buildScript() {
        String script = "";
        String functionName = this.functionName;
        // An empty or null function name yields an empty script instead of a call.
        if (TextUtils.isEmpty(functionName)) {
            Logs.warn("javascript函数名为空，不能调用。");
            return script;
        }
        if (args == null) {
            args = new String[0];
        }
        // Arguments are joined verbatim with ", " and are not quoted, so callers pass JS literals.
        // For example, f with "1" and "'x'" gives javascript: setTimeout( function(){ f(1, 'x') }
        // ).
        StringBuilder argsStringBuilder = new StringBuilder(functionName + "(");
        int maxIndex = args.length - 1;
        for (int i = 0; i <= maxIndex; i++) {
            String arg = args[i];
            if (i != maxIndex) {
                arg = arg + ", ";
            }
            argsStringBuilder.append(arg);
        }
        argsStringBuilder.append(")");
        functionName = argsStringBuilder.toString();
        return "javascript: "
                + String.format("setTimeout( function(){ %s } )", functionName);
    }
}
