package fi.selbenix.common.webview;

/** The JavaScript bridge that pages call as RichieAndroidJSI.messageReceived(type, modifiers, body). */
public interface WebViewJavascriptInterface {
    void messageReceived(String messageType, String messageTypeModifiers, String messageBody);
}
