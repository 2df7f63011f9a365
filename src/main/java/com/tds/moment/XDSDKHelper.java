package com.tds.moment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.json.JSONObject;

public class XDSDKHelper {
    private static final int STATUS_FAIL = -1;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_CANCEL = -2;
    /**
     * The callback of one request. It is the invocation handler of the proxy that stands in for
     * the SDK's OnResultListener, and hands each onResult on.
     */
    public static abstract class InvokeHandler implements InvocationHandler{

        public InvokeHandler(){
        }

        public abstract void onResult(int code, String result);

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()){
                case "onResult":
                    onResult((Integer) args[0], (String) args[1]);
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "XDSDKHelper.InvokeHandler";
            }
            return null;
        }
    }

    /**
     * Returns true only when both classes load and getCurrentTapToken(OnResultListener) exists;
     * any lookup failure is printed and reported as false, never thrown.
     */
    public static boolean hasXDSdk(){
        try {
            Class<?> clazzXDSDK = Class.forName("com.xd.xdsdk.XDSDK");
            Class<?> clazzOnResultListener = Class.forName("com.xd.xdsdk.OnResultListener");
            clazzXDSDK.getDeclaredMethod("getCurrentTapToken",clazzOnResultListener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static void getCurrentTapToken(boolean needRefresh, InvokeHandler handler) {
        call("getCurrentTapToken", new Class<?>[]{boolean.class}, new Object[]{needRefresh}, handler);
    }

    public static void getUserInfo(InvokeHandler handler) {
        call("getCurrentUserInfo", new Class<?>[0], new Object[0], handler);
    }

    public static void openBindTapDialog(InvokeHandler handler) {
        call("openBindTapDialog", new Class<?>[0], new Object[0], handler);
    }

    public static void getTapToken(InvokeHandler handler) {
        call("getTapToken", new Class<?>[0], new Object[0], handler);
    }

    public static void validateTapToken(JSONObject token, InvokeHandler handler) {
        call("validateTapToken", new Class<?>[]{JSONObject.class}, new Object[]{token}, handler);
    }

    public static void bindTapAccount(JSONObject token, InvokeHandler handler) {
        call("bindTapAccount", new Class<?>[]{JSONObject.class}, new Object[]{token}, handler);
    }

    public static void sendRealNameInfo(String name, String idCard) {
        call("sendRealNameInfo", new Class<?>[]{String.class, String.class}, new Object[]{name, idCard}, null);
    }

    /**
     * Calls the static XDSDK method of that name with the given arguments and, when a handler is
     * given, a listener proxy as the last argument. A failure is printed and, with a handler,
     * answered as STATUS_FAIL.
     */
    private static void call(String name, Class<?>[] types, Object[] args, InvokeHandler handler) {
        if(hasXDSdk()){
            try {
                Class<?> clazzXDSDK = Class.forName("com.xd.xdsdk.XDSDK");
                Class<?> clazzOnResultListener = Class.forName("com.xd.xdsdk.OnResultListener");
                if (handler != null) {
                    types = Arrays.copyOf(types, types.length + 1);
                    types[types.length - 1] = clazzOnResultListener;
                    // A dynamic proxy stands in for OnResultListener, so this class compiles and
                    // loads without the SDK on the classpath; every listener callback is routed to
                    // the handler.
                    args = Arrays.copyOf(args, args.length + 1);
                    args[args.length - 1] = Proxy.newProxyInstance(XDSDKHelper.class.getClassLoader(),new Class<?>[]{clazzOnResultListener},handler);
                }
                Method method = clazzXDSDK.getDeclaredMethod(name, types);
                // Static method, so the receiver is null.
                method.invoke(null, args);
            } catch (Exception e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.onResult(STATUS_FAIL, e.toString());
                }
            }
        }
    }

}
