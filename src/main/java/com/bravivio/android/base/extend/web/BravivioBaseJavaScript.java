/*
 * Native side of the page bridge. invoke parses the argument array on the JS binding thread, then
 * posts dispatch to the main thread. dispatch tries the registered targets in order, then the
 * built-in WebAction, looking for a public method that takes a WebResponse plus that many Strings.
 * Every call gets its own WebResponse, which sends a success flag and data back by loading an
 * onCallBack script. A static list of weak web view references lets postWebViewEvent reach the
 * newest attached page.
 */
package com.bravivio.android.base.extend.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bravivio.android.base.views.control.BravivioWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * JS 桥的原生端。页面调用
 * <pre>window.bravivio.invoke(method, argsJson, callbackId)</pre>
 * argsJson 为字符串数组的 JSON；在主线程中按方法名和参数个数找到目标类（addTargetClass 注册）
 * 或内置动作（getAction()）的 public 方法 method(WebResponse, String...) 执行。
 * 结果由 WebResponse.callBack 以
 * <pre>javascript:onCallBack("callbackId",{"success":true,"data":...});</pre>
 * 回传给页面。
 * <p>
 * 目标类需有 public 无参构造；是本类子类时，其 webView 为调用它的网页控件。
 */
public class BravivioBaseJavaScript {

    /**
     * 注入页面的对象名
     */
    public static final String JS_NAME = "bravivio";

    private static final String TAG = "BravivioBaseJavaScript";

    /**
     * 已初始化的网页控件，按创建顺序
     */
    private static final List<WeakReference<BravivioWebView>> WEB_VIEWS = new ArrayList<>();

    /**
     * 网页向标题栏设置按钮、菜单、搜索框、分段标签
     */
    public interface OnWebViewUIListener {
        /**
         * @param title         按钮文字，以 "@image" 结尾时为图标地址
         * @param clickFunction 点击时调用的 JS 函数名
         * @param messageNumber 角标数字
         */
        void setRightButton(String title, String clickFunction, String messageNumber);

        /**
         * @param icon          菜单按钮图标
         * @param menus         逗号分隔的菜单项
         * @param icons         逗号分隔的菜单项图标
         * @param clickFunction 点击菜单项时调用的 JS 函数名，参数为菜单项下标
         */
        void setRightMenu(String icon, String menus, String icons, String clickFunction);

        /**
         * @param hint           搜索框提示文字，以 "@readonly" 结尾时只读
         * @param searchFunction 搜索时调用的 JS 函数名
         */
        void setSearch(String hint, String searchFunction);

        /**
         * The returned text is passed back unchanged as the data of the getSearchValue action.
         */
        String getSearchValue();

        /**
         * @param tabs          逗号分隔的标签
         * @param clickFunction 点击标签时调用的 JS 函数名，参数为标签下标
         */
        void setTabButton(String tabs, String clickFunction);
    }

    /**
     * 一次页面调用的回调
     */
    public static class WebResponse {
        /**
         * Fixed at construction, so the reply goes to the web view whose bridge received the call.
         */
        private final BravivioWebView webView;
        private final String callbackId;

        public WebResponse(BravivioWebView webView, String callbackId) {
            this.webView = webView;
            this.callbackId = callbackId;
        }

        /**
         * 把结果回传给页面（在主线程中执行）；页面没有给 callbackId 时不回传
         *
         * @param success 是否成功
         * @param data    数据，转为 JSON
         */
        public void callBack(boolean success, Object data) {
            // A page that passes no id gets no reply, not even for errors.
            if (StringUtils.isEmpty(callbackId)) {
                return;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", success);
            result.put("data", data);
            // callbackId goes through JSON.toJSONString, so it becomes a quoted, escaped string
            // literal. WriteMapNullValue keeps a null data key instead of dropping it. Example: id
            // "7", true and "ok" give javascript:onCallBack("7",{"success":true,"data":"ok"});
            final String js = "javascript:onCallBack(" + JSON.toJSONString(callbackId) + ","
                    + JSON.toJSONString(result, SerializerFeature.WriteMapNullValue) + ");";
            // WebView calls must run on the main thread, but replies may come from worker threads,
            // so calls made off the main thread are posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                webView.loadUrl(js);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(js);
                    }
                });
            }
        }
    }

    /**
     * 内置动作：标题栏设置、关闭页面、选择文件
     */
    public class WebAction {
        /**
         * 选择文件的请求码，选择结果在 Activity 的 onActivityResult 中处理
         */
        public static final int SELECT_FILE = 1009;

        /**
         * 等待上传结果的页面调用
         */
        private WebResponse webResponse;

        public WebResponse getWebResponse() {
            return webResponse;
        }

        public void setWebResponse(WebResponse webResponse) {
            this.webResponse = webResponse;
        }

        /**
         * Each title-bar action reports success only when a UI listener is set, and echoes one of
         * its arguments back as data. Without a listener, nothing on screen changes.
         */
        public void setRightButton(WebResponse webResponse, String title, String clickFunction, String messageNumber) {
            if (onWebViewUIListener != null) {
                onWebViewUIListener.setRightButton(title, clickFunction, messageNumber);
            }
            webResponse.callBack(onWebViewUIListener != null, title);
        }

        public void setRightMenu(WebResponse webResponse, String icon, String menus, String icons, String clickFunction) {
            if (onWebViewUIListener != null) {
                onWebViewUIListener.setRightMenu(icon, menus, icons, clickFunction);
            }
            webResponse.callBack(onWebViewUIListener != null, menus);
        }

        public void setSearch(WebResponse webResponse, String hint, String searchFunction) {
            if (onWebViewUIListener != null) {
                onWebViewUIListener.setSearch(hint, searchFunction);
            }
            webResponse.callBack(onWebViewUIListener != null, hint);
        }

        public void getSearchValue(WebResponse webResponse) {
            // Without a listener the reply is a failure with null data.
            webResponse.callBack(onWebViewUIListener != null, onWebViewUIListener != null ? onWebViewUIListener.getSearchValue() : null);
        }

        public void setTabButton(WebResponse webResponse, String tabs, String clickFunction) {
            if (onWebViewUIListener != null) {
                onWebViewUIListener.setTabButton(tabs, clickFunction);
            }
            webResponse.callBack(onWebViewUIListener != null, tabs);
        }

        /**
         * 关闭页面所在的容器
         */
        public void close(WebResponse webResponse) {
            // Replying first lets the page receive success before its container goes away.
            webResponse.callBack(true, null);
            webView.close();
        }

        /**
         * 打开系统文件选择；选好的文件由 Activity 上传后，用 getWebResponse() 回传结果
         */
        public void selectFile(WebResponse webResponse) {
            // Without an Activity there is nothing to start the picker from, so the call fails at
            // once.
            Activity activity = webView.getActivity();
            if (activity == null) {
                webResponse.callBack(false, "当前页面不能选择文件！");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is allowed, limited to openable content so the result can be read as a
            // stream.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(intent, SELECT_FILE);
                // The response is stored only after the picker starts. A failed launch therefore
                // leaves any earlier pending call in place.
                this.webResponse = webResponse;
            } catch (ActivityNotFoundException e) {
                webResponse.callBack(false, "没有可用的文件选择器！");
            }
        }
    }

    /**
     * 调用页面的网页控件
     */
    protected BravivioWebView webView;

    /**
     * Bound to the main looper, so posted dispatches run on the UI thread whichever thread created
     * the bridge.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 目标类的实例，按注册顺序查找方法
     */
    private final List<Object> targets = new ArrayList<>();
    private OnWebViewUIListener onWebViewUIListener;
    /**
     * Only the web view constructor creates it. Instances built with the no-argument constructor
     * have none.
     */
    private WebAction action;

    /**
     * 目标类由此构造
     */
    public BravivioBaseJavaScript() {
    }

    /**
     * 网页控件的 JS 桥
     */
    public BravivioBaseJavaScript(BravivioWebView webView) {
        this.webView = webView;
        this.action = new WebAction();
        // Registers the view for postWebViewEvent. The weak reference does not keep a destroyed
        // view alive.
        WEB_VIEWS.add(new WeakReference<>(webView));
    }

    /**
     * 页面调用的唯一入口（在 JS 线程中被调用）
     *
     * @param method     方法名
     * @param argsJson   参数，字符串数组的 JSON，可为空
     * @param callbackId 回调 id，为空时不回传结果
     */
    @JavascriptInterface
    public void invoke(final String method, String argsJson, String callbackId) {
        // Created first, so that even argument errors can be reported to the page.
        final WebResponse webResponse = new WebResponse(webView, callbackId);
        final String[] args;
        try {
            // An empty or null argsJson means zero arguments. Other items become their toString
            // text and JSON nulls stay null, so ["a",2,null] becomes "a", "2", null.
            JSONArray array = StringUtils.isEmpty(argsJson) ? null : JSON.parseArray(argsJson);
            args = new String[array == null ? 0 : array.size()];
            for (int i = 0; i < args.length; i++) {
                Object value = array.get(i);
                args[i] = value == null ? null : value.toString();
            }
        } catch (Exception e) {
            // Malformed JSON fails here on the binding thread, and callBack posts the reply to the
            // main thread.
            webResponse.callBack(false, "参数格式错误：" + argsJson);
            return;
        }
        // JS interface methods run on a background thread, so the handler moves dispatch to the
        // main thread, where views can be touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(method, webResponse, args);
            }
        });
    }

    private void dispatch(String method, WebResponse webResponse, String[] args) {
        // Copying the targets means registrations made during a call cannot disturb the loop.
        // WebAction comes last, so a target method with the same name and argument count overrides
        // a built-in one.
        List<Object> receivers = new ArrayList<>(targets);
        if (action != null) {
            receivers.add(action);
        }
        for (Object receiver : receivers) {
            // The first receiver with a match handles the call, and the search stops there even if
            // the method throws.
            Method targetMethod = findMethod(receiver.getClass(), method, args.length);
            if (targetMethod == null) {
                continue;
            }
            // The WebResponse goes first, then the page arguments in order: setSearch with
            // ["hint","fn"] becomes setSearch(response, "hint", "fn").
            Object[] params = new Object[args.length + 1];
            params[0] = webResponse;
            System.arraycopy(args, 0, params, 1, args.length);
            try {
                targetMethod.invoke(receiver, params);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "执行 " + method + " 出错", e.getCause());
                webResponse.callBack(false, String.valueOf(e.getCause()));
            } catch (IllegalAccessException e) {
                Log.e(TAG, "无法执行 " + method, e);
                webResponse.callBack(false, e.toString());
            }
            return;
        }
        // No receiver matched, so the reply names the method and the argument count.
        webResponse.callBack(false, "未找到方法：" + method + "（" + args.length + " 个参数）");
    }

    /**
     * 找 public 方法 name(WebResponse, String × argCount)
     */
    private static Method findMethod(Class<?> targetClass, String name, int argCount) {
        // getMethods includes inherited public methods, so a target class can inherit bridge
        // methods from a superclass.
        for (Method method : targetClass.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The method must take argCount + 1 parameters, and the first must be exactly
            // WebResponse; subclasses of WebResponse do not match.
            if (!method.getName().equals(name) || types.length != argCount + 1 || types[0] != WebResponse.class) {
                continue;
            }
            boolean allString = true;
            for (int i = 1; i < types.length; i++) {
                // Every remaining parameter must be exactly String; a single other type rejects
                // the method.
                allString &= types[i] == String.class;
            }
            if (allString) {
                return method;
            }
        }
        return null;
    }

    /**
     * 注册目标类（创建一个实例），可注册多个，先注册的优先
     */
    public void addTargetClass(Class<?> targetClass) {
        try {
            // Needs a public no-argument constructor. Any failure, including one thrown by the
            // constructor itself, becomes IllegalArgumentException with the class name.
            Object target = targetClass.getConstructor().newInstance();
            // A target that extends this class gets this bridge's web view, so it can reach the
            // page itself.
            if (target instanceof BravivioBaseJavaScript) {
                ((BravivioBaseJavaScript) target).webView = webView;
            }
            targets.add(target);
        } catch (Exception e) {
            throw new IllegalArgumentException("无法创建 JS 目标类：" + targetClass.getName(), e);
        }
    }

    /**
     * 只保留这一个目标类
     */
    public void setTargetClass(Class<?> targetClass) {
        // Clearing first drops every earlier target. If creating the new one then fails, the list
        // stays empty.
        targets.clear();
        addTargetClass(targetClass);
    }

    public BravivioWebView getWebView() {
        return webView;
    }

    public void setOnWebViewUIListener(OnWebViewUIListener onWebViewUIListener) {
        this.onWebViewUIListener = onWebViewUIListener;
    }

    /**
     * 内置动作，保存等待文件上传结果的页面调用
     */
    public WebAction getAction() {
        return action;
    }

    /**
     * 向当前网页（最后初始化且仍在窗口中的网页控件）发送事件：javascript:onEvent('event');
     */
    public static void postWebViewEvent(String event) {
        // Walks from newest to oldest, removing collected views along the way, and sends the event
        // only to the first view still attached.
        for (int i = WEB_VIEWS.size() - 1; i >= 0; i--) {
            BravivioWebView webView = WEB_VIEWS.get(i).get();
            if (webView == null) {
                WEB_VIEWS.remove(i);
            } else if (webView.isAttachedToWindow()) {
                webView.loadUrl("javascript:onEvent('" + event + "');");
                return;
            }
        }
    }
}
