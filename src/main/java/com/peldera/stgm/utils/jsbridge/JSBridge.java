/*
 * Links web pages to Java through the JavaScript prompt channel. injectJs walks the modules
 * registered in the shared JsBridgeConfig. For each qualifying static method it defines a JS
 * function on the module's window object; the function turns its argument into text and calls
 * prompt with a protocol URL. callJsPrompt takes such a message, finds the module by the URL host
 * and the method by the path, and invokes it with the activity and the decoded parameter. Nothing
 * is injected until a protocol is set.
 */
package com.peldera.stgm.utils.jsbridge;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.peldera.stgm.utils.DLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * JS 与 Java 的桥：injectJs 在页面里为每个模块建一个对象（如 offer.getOfferDatas(param)），
 * 它以 prompt("&lt;protocol&gt;://&lt;module&gt;/&lt;method&gt;?&lt;编码后的参数&gt;") 调用 Java；
 * callJsPrompt 解出模块、方法和参数，调用模块的静态方法 (Activity, String) 并以字符串回答，从不抛出
 */
public class JSBridge {
    /**
     * One config shared by every WebView and both entry points.
     */
    private static final JsBridgeConfig CONFIG = new JsBridgeConfig();

    public static JsBridgeConfig getConfig() {
        return CONFIG;
    }

    public static void injectJs(WebView webView) {
        if (webView == null || CONFIG.getProtocol() == null) {
            return;
        }
        StringBuilder js = new StringBuilder("javascript:(function(){");
        for (Map.Entry<String, Class<? extends JsModule>> module : CONFIG.getModules().entrySet()) {
            // window.X = window.X || {} keeps an object that already exists, so a second injection
            // adds functions instead of replacing it.
            js.append("var m=window.").append(module.getKey()).append("=window.").append(module.getKey()).append("||{};");
            for (Method method : module.getValue().getMethods()) {
                if (isBridgeMethod(method)) {
                    // Example: offer.getOfferDatas({a:1}) prompts
                    // "<protocol>://offer/getOfferDatas?%7B%22a%22%3A1%7D". A string argument is
                    // sent as is, and null or undefined becomes empty. The function returns
                    // whatever the prompt returns.
                    js.append("m.").append(method.getName()).append("=function(p){return prompt('").append(CONFIG.getProtocol())
                            .append("://").append(module.getKey()).append('/').append(method.getName())
                            .append("?'+encodeURIComponent(p==null?'':(typeof p=='string'?p:JSON.stringify(p))),'');};");
                }
            }
        }
        // The whole script runs as one javascript: URL in the page currently loaded.
        webView.loadUrl(js.append("})()").toString());
    }

    public static String callJsPrompt(Activity activity, WebView webView, String message) {
        try {
            String prefix = CONFIG.getProtocol() + "://";
            if (message == null || !message.startsWith(prefix)) {
                return "";
            }
            Uri uri = Uri.parse(message);
            // The path "/getOfferDatas" becomes "getOfferDatas". Every slash is removed.
            String name = uri.getPath() == null ? "" : uri.getPath().replace("/", "");
            // Everything after the first '?' is decoded as one parameter. Characters such as '&'
            // stay part of it.
            String param = message.contains("?") ? Uri.decode(message.substring(message.indexOf('?') + 1)) : "";
            Class<? extends JsModule> module = CONFIG.getModules().get(uri.getHost());
            // An unknown host gives an empty method list, so the answer is "".
            for (Method method : module == null ? new Method[0] : module.getMethods()) {
                if (isBridgeMethod(method) && method.getName().equals(name)) {
                    // The first argument is the activity only when its type accepts it. Otherwise
                    // null is passed.
                    Object target = method.getParameterTypes()[0].isInstance(activity) ? activity : null;
                    // The methods are static, so there is no receiver.
                    Object result = method.invoke(null, target, param);
                    // A null result is answered as "". Any other result is sent back in string
                    // form.
                    return result == null ? "" : String.valueOf(result);
                }
            }
        } catch (Throwable e) {
            DLog.e("jsbridge " + message, e);
        }
        return "";
    }

    private static boolean isBridgeMethod(Method method) {
        Class<?>[] types = method.getParameterTypes();
        // Qualifies only public methods (getMethods) that are static and take exactly an Activity
        // or subclass, then a String.
        return Modifier.isStatic(method.getModifiers()) && types.length == 2 && Activity.class.isAssignableFrom(types[0]) && types[1] == String.class;
    }
}
