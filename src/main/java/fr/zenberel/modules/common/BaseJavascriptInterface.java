/*
 * Runs JavaScript callbacks in a WebView page, each named after this interface and a Java method.
 * Callback calls build "_<interfaceName>_<method>Callback(<argument>)" and serialize the argument
 * with a Jackson mapper set up by the HTTP converter's configuration. evalJavascript then runs the
 * script at once on the main thread, or otherwise posts it to the UI thread of the owning
 * activity. The overloads without a method name take it from the stack through findMethodName, so
 * they must be called directly from the method whose name the page expects.
 */
package fr.zenberel.modules.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.utils.Logger;

public class BaseJavascriptInterface {

    /**
     * The arguments are the interface name, the method name and the argument text; for example
     * "lmp_k", "load" and "[1]" give "_lmp_k_loadCallback([1])".
     */
    private static final String CALLBACK_FORMAT = "_%s_%sCallback(%s)";

    protected final WebView webView;
    protected ObjectMapper jsonMapper = new ObjectMapper();
    private String interfaceName;


    public BaseJavascriptInterface(WebView webView, ModuleType moduleType) {
        this.webView = webView;
        // The name exposed to HTML is the module type's key with an "lmp_" prefix, and every
        // callback name starts with it.
        interfaceName = "lmp_" + moduleType.getKey();
        CustomJacksonHttpMessageConverter.configureObjectMapper(jsonMapper);
    }

    /**
     * Interface name used in HTML.
     */
    public String getInterfaceName() {
        return interfaceName;
    }

    protected void callCallback(Object param) {
        callCallback(findMethodName(), param);
    }

    public void callCallback(String methodName, Object param) {
        try {
            evalJavascript(String.format(CALLBACK_FORMAT, interfaceName, methodName, jsonMapper.writeValueAsString(param)));
        } catch (JsonProcessingException e) {
            Logger.error("", e);
            callCallbackWithoutArg(methodName);
        }
    }

    protected void callCallbackWithoutArg() {
        callCallbackWithoutArg(findMethodName());
    }

    public void callCallbackWithoutArg(String methodName) {
        evalJavascript(String.format(CALLBACK_FORMAT, interfaceName, methodName, ""));
    }

    protected void callCallbackWithError(String message) {
        callCallbackWithError(findMethodName(), message);
    }

    public void callCallbackWithError(String methodName, String message) {
        // Serialize the message as a JSON string so it cannot break out of the script
        String error;
        try {
            // The message gets a leading space before it is quoted, so a null message becomes the
            // JSON string " null".
            error = jsonMapper.writeValueAsString(" " + message);
        } catch (JsonProcessingException e) {
            // An empty JSON string keeps the generated script valid.
            error = "\"\"";
        }
        evalJavascript(String.format(CALLBACK_FORMAT, interfaceName, methodName, "{\"error\":" + error + "}"));
    }

    /**
     * Dirty method to find the method name that called our callback, so that we can build our callback method name on the fly
     *
     * @return first method appearing in stack trace after the BaseJavascriptInterface methods.
     */
    private String findMethodName() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // before stays true until the first frame of this class, so earlier frames such as
            // Thread.getStackTrace are skipped. The first frame of another class after that is the
            // caller: for [getStackTrace, findMethodName, callCallback, onLoad], the result is
            // "onLoad".
            boolean before = true;
            boolean found = false;
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (BaseJavascriptInterface.class.getCanonicalName().equals(stackTraceElement.getClassName())) {
                    before = false;
                } else if (!before && !BaseJavascriptInterface.class.getCanonicalName().equals(stackTraceElement.getClassName())) {
                    found = true;
                }
                if (found) {
                    return stackTraceElement.getMethodName();
                }
            }
        } catch (Exception e) {
            // silent
        }
        // An empty name still produces a call, "_lmp_k_Callback(...)".
        return "";
    }


    protected void evalJavascript(final String eval) {
        // WebView must be driven from the UI thread, so other threads go through the activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(eval, null);
        } else {
            Context context = webView.getContext();
            if (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
                // A wrapper other than the activity is unwrapped only one level. A context wrapped
                // more than once never reaches the FragmentActivity check.
                context = ((ContextWrapper) context).getBaseContext();
            }
            // With no activity found, or one that is finishing, the script is dropped without
            // notice.
            if (context instanceof FragmentActivity) {

                FragmentActivity fragmentActivity = (FragmentActivity) context;
                if (!fragmentActivity.isFinishing()) {
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webView.evaluateJavascript(eval, null);
                            } catch (Throwable t) {
                                Logger.warn("", t);
                            }

                        }
                    });
                }
            }
        }
    }
}
