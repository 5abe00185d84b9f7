/*
 * Forwards every WebView console message to the debug log with its level, source and line, and
 * logs page-load progress, both under the "[WebView]" tag, while keeping the default
 * WebChromeClient behaviour.
 */
package app.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.push.Logs;

/**
 * WebView console.log 监听器
 */
public class ConsoleLogClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Any exception while reading or formatting the message is printed and swallowed, so the
        // superclass call below still runs.
        try {
            String msg = consoleMessage.message();
            int lineNumber = consoleMessage.lineNumber();
            String sourceId = consoleMessage.sourceId();
            Logs.debug("[WebView]", String.format("[%s] sourceID: %s lineNumber: %d message: %s", consoleMessage.messageLevel(),
                    sourceId, lineNumber, msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Logs.debug("[WebView]", "onProgressChanged", newProgress);
    }
}
