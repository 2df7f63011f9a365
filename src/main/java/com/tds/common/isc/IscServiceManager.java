/*
 * Cross-module calls by name through reflection. A module registers a class, and a caller builds
 * service(name).method(m).call(args): the class is looked up by simple name, and a public static
 * method with that name and argument count is invoked. hasMethod checks by name only. The registry
 * is one static concurrent map shared by all callers, so register must run before any call to that
 * service.
 */
package com.tds.common.isc;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A registry through which SDK modules call each other's static services by name.
 */
public class IscServiceManager {
    /**
     * Keyed by simple class name, so two registered classes with the same simple name in different
     * packages overwrite each other, and the later one wins.
     */
    private static final Map<String, Class<?>> services = new ConcurrentHashMap<>();

    /** Registers the class under its simple name. */
    public static void register(Class<?> service) {
        services.put(service.getSimpleName(), service);
    }

    public static boolean hasMethod(String service, String method) {
        Class<?> cls = services.get(service);
        if (cls != null) {
            // getMethods also lists inherited public methods, including Object's, so a name such
            // as "toString" is found on any registered class.
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Service and Call only hold names; nothing is looked up until call().
     */
    public static Service service(String name) {
        return new Service(name);
    }

    public static class Service {
        private final String name;

        Service(String name) {
            this.name = name;
        }

        public Call method(String method) {
            return new Call(name, method);
        }
    }

    public static class Call {
        private final String service;
        private final String method;

        Call(String service, String method) {
            this.service = service;
            this.method = method;
        }

        /** Calls the static method of that name that takes this many arguments. */
        public Object call(Object... args) throws IscException {
            // An unregistered service gives null here, and the failure on the next line ends up as
            // an IscException as well.
            Class<?> cls = services.get(service);
            try {
                for (Method m : cls.getMethods()) {
                    // Only the name and the argument count are compared. For example, call("a", 1)
                    // matches any public foo with two parameters, and an argument of the wrong
                    // type fails in invoke and is wrapped below.
                    if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                        // The null receiver means the target must be static; an instance method
                        // fails in invoke.
                        return m.invoke(null, args);
                    }
                }
                throw new NoSuchMethodException(service + "." + method);
            } catch (Exception e) {
                // Reflection errors, a missing method and exceptions thrown by the target method
                // (as InvocationTargetException) all leave as one IscException that keeps the
                // cause.
                throw new IscException("isc call " + service + "." + method + " failed", e);
            }
        }
    }
}
