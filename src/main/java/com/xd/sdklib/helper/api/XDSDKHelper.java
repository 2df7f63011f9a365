package com.xd.sdklib.helper.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class XDSDKHelper {
    private static final int SATAUS_FAIL = -1;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_CANCEL = -2;
    private static final int METHOD_GET_TOKEN = 0;
    private static final int METHOD_GET_USER_INFO = 1;
    private static final int METHOD_BIND_TAP = 2;
    /**
     * type selects the request (METHOD_GET_TOKEN, METHOD_GET_USER_INFO or METHOD_BIND_TAP) whose
     * results this handler receives.
     */
    static class InvokeHandler implements InvocationHandler{

        private int type = 0;

        InvokeHandler(int type){
            this.type = type;
        }

        /**
         * Returns null for every listener method, which is only valid for void or reference return
         * types; a primitive return would raise NullPointerException in the caller.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Callback results are currently ignored for every request type.
            switch (type){
                case METHOD_GET_TOKEN:
                    break;
                case METHOD_GET_USER_INFO:
                    break;
                case METHOD_BIND_TAP:
                    break;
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
    public static void getCurrentTapToken() {
        // The probe resolves the same classes again below, so each call performs the reflective
        // lookups twice.
        if(hasXDSdk()){
            try {
                Class<?> clazzXDSDK = Class.forName("com.xd.xdsdk.XDSDK");
                Class<?> clazzOnResultListener = Class.forName("com.xd.xdsdk.OnResultListener");
                Method method = clazzXDSDK.getDeclaredMethod("getCurrentTapToken",clazzOnResultListener);

                InvocationHandler invocationHandler = new InvokeHandler(METHOD_GET_TOKEN);
                // A dynamic proxy stands in for OnResultListener, so this class compiles and loads
                // without the SDK on the classpath; every listener callback is routed to
                // InvokeHandler.
                Object proxyInftance = Proxy.newProxyInstance(XDSDKHelper.class.getClassLoader(),new Class<?>[]{clazzOnResultListener},invocationHandler);

                // Static method, so the receiver is null. Any exception thrown inside the SDK call
                // arrives wrapped in InvocationTargetException and is only printed here.
                method.invoke(null, proxyInftance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getUserInfo() {
        if(hasXDSdk()){
            try {
                Class<?> clazzXDSDK = Class.forName("com.xd.xdsdk.XDSDK");
                Class<?> clazzOnResultListener = Class.forName("com.xd.xdsdk.OnResultListener");
                Method method = clazzXDSDK.getDeclaredMethod("getCurrentUserInfo",clazzOnResultListener);

                InvocationHandler invocationHandler = new InvokeHandler(METHOD_GET_USER_INFO);
                Object proxyInftance = Proxy.newProxyInstance(XDSDKHelper.class.getClassLoader(),new Class<?>[]{clazzOnResultListener},invocationHandler);

                method.invoke(null, proxyInftance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openBindTapDialog() {
        if(hasXDSdk()){
            try {
                Class<?> clazzXDSDK = Class.forName("com.xd.xdsdk.XDSDK");
                Class<?> clazzOnResultListener = Class.forName("com.xd.xdsdk.OnResultListener");
                // Unlike the other helpers, a missing openBindTapDialog is not caught by hasXDSdk
                // and only surfaces here as a printed NoSuchMethodException.
                Method method = clazzXDSDK.getDeclaredMethod("openBindTapDialog",clazzOnResultListener);

                InvocationHandler invocationHandler = new InvokeHandler(METHOD_BIND_TAP);
                Object proxyInftance = Proxy.newProxyInstance(XDSDKHelper.class.getClassLoader(),new Class<?>[]{clazzOnResultListener},invocationHandler);

                method.invoke(null, proxyInftance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
