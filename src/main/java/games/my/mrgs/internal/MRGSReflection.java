/*
 * Wraps Java reflection for calling optional SDK classes by name: checking that a class exists,
 * reading and setting fields, calling static and instance methods, looking up enum constants, and
 * creating objects. Class lookups go through ReflectionCache, so each name is resolved with
 * Class.forName only once after it is first found. A failure is logged and gives null or does
 * nothing, unless THROW_EXCEPTIONS is true, in which case it is rethrown as a RuntimeException.
 * Object creation returns an Instance wrapper that is never null itself but may hold null.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

public class MRGSReflection {

    // WARNING: enabling this options might affect SDK work in final build
    static boolean THROW_EXCEPTIONS = false;

    private MRGSReflection() {
    }

    /**
     * Helper method to check existence of class in class path
     */
    public static boolean isClassExists(String fullClassName) {
        try {
            // A successful check also puts the class into the cache, so later calls for the same
            // name skip the lookup.
            ReflectionCache.getClass(fullClassName);
            return true;
        } catch (ClassNotFoundException cnfe) {
            return false;
        } catch (Throwable e) {
            MRGSLog.error("MRGSReflection isClassExists error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Utility method for set static field via reflection
     */
    public static void setStaticField(String className, String name, Object value) {
        try {
            final Class<?> clazz = ReflectionCache.getClass(className);
            // getField finds only public fields, including inherited ones. Passing null to set
            // works only for a static field, and an instance field fails into the catch below.
            final Field field = clazz.getField(name);
            field.set(null, value);
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to set static field %s.%s via reflection", className, name), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
        }
    }

    public static Object invokeDynamicMethod(Object object, String methodName) {
        return invokeDynamicMethod(object, methodName, new Class[]{});
    }

    public static Object invokeDynamicMethod(Object object, String methodName,  Class[] methodParameterTypes, Object...args) {
        // The arity check sits outside the try, so a mismatch always throws whatever
        // THROW_EXCEPTIONS says. A null args array skips it. For example, two types with one
        // argument throws "Number of passed types (2) does not match number of passed arguments
        // (1)".
        if (args != null && args.length != methodParameterTypes.length) {
            throw new RuntimeException(String.format("Number of passed types (%d) does not match number of " +
                            "passed arguments (%d)",
                    methodParameterTypes.length, args.length));
        }
        try {
            final Class<?> clazz = object.getClass();
            // getMethod matches public methods only, including inherited ones, and needs the exact
            // parameter types.
            final Method method = clazz.getMethod(methodName, methodParameterTypes);
            return method.invoke(object, args);
        } catch (Exception ex) {
            // A null object gives a NullPointerException above, which lands here and is logged
            // without a class name.
            if (object != null) {
                MRGSLog.error(String.format("[REFLECTION] Fail to invoke dynamic method %s.%s via reflection",
                        object.getClass().getName(), methodName), ex);
            } else {
                MRGSLog.error("[REFLECTION] Fail to invoke dynamic method via reflection", ex);
            }
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
        }
        // Null is returned both on failure and when the method itself returns void or null, so
        // callers cannot tell these cases apart.
        return null;
    }

    /**
     * Utility method for invoke static method via reflection without parameters and without result
     */
    static void invokeStaticMethod(String className, String methodName  ) {
        // Passes an empty type array and no varargs, so args is an empty array and the arity check
        // passes.
        invokeStaticMethod(className, methodName, new Class<?>[]{});
    }
    /**
     * Utility method for invoke static method via reflection without result
     */
    public static void invokeStaticMethod(String className, String methodName, Class<?>[] methodParameterTypes, Object...args) {
        // Same arity rule as invokeDynamicMethod, thrown before any lookup.
        if (args != null && args.length != methodParameterTypes.length) {
            throw new RuntimeException(String.format("Number of passed types (%d) does not match number of " +
                            "passed arguments (%d)",
                    methodParameterTypes.length, args.length));
        }
        try {
            final Class<?> clazz = ReflectionCache.getClass(className);
            // The target is null because the method must be static. Any return value is thrown
            // away.
            clazz.getMethod(methodName, methodParameterTypes).invoke(null, args);
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to invoke static method %s.%s via reflection",
                    className, methodName), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Utility method for invoke static method via reflection with result
     */
    public static Object invokeStaticMethodWithResult(String className, String methodName) {
        return invokeStaticMethodWithResult(className, methodName, new Class<?>[]{});
    }
    public static Object invokeStaticMethodWithResult(String className, String methodName,
                                                      Class<?>[] methodParameterTypes, Object...args) {
        if (args != null && args.length != methodParameterTypes.length) {
            throw new RuntimeException(String.format("Number of passed types (%d) does not match number of " +
                            "passed arguments (%d)",
                    methodParameterTypes.length, args.length));
        }
        try {
            final Class<?> clazz = ReflectionCache.getClass(className);
            final Method method = clazz.getMethod(methodName, methodParameterTypes);
            // A void method also gives null here.
            return method.invoke(null, args);
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to invoke static method %s.%s via reflection",
                    className, methodName), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
            return null;
        }
    }

    /**
     * Utility method to get static field via reflection
     */
    public static Object getStaticField(String className, String fieldName) {
        try {
            final Class<?> clazz = ReflectionCache.getClass(className);
            final Field field = clazz.getField(fieldName);
            // Reading with a null target needs a public static field.
            return field.get(null);
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to get static field %s.%s via reflection",
                    className, fieldName), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
            return null;
        }
    }

    /**
     * Utility method to get enum value via reflection by passing enum class name and constant name as Strings e.g.
     * <p/>
     * "com.enums.Position" + "CENTER" ==> Position.CENTER
     */
    public static Object getEnumValue(String enumName, String value) {
        try {
            final Class<?> clazz = ReflectionCache.getClass(enumName);
            // For a class that is not an enum, this gives null without logging anything.
            if (!clazz.isEnum()) {
                return null;
            }
            @SuppressWarnings("unchecked") final Class<Enum> enumClass = (Class<Enum>) clazz;
            final Enum[] values = enumClass.getEnumConstants();
            for (Enum val : values) {
                // Matching uses the exact, case-sensitive constant name. "center" does not find
                // CENTER and falls through to null.
                if (val.name().equals(value)) {
                    return val;
                }
            }
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to get enum value %s.%s via reflection",
                    enumName, value), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
        }
        return null;
    }

    public static Instance createInstance(String fullClassName) {
        final Instance result = new Instance();
        try {
            final Class<?> clazz = ReflectionCache.getClass(fullClassName);
            // Needs a public no-argument constructor. On failure the returned wrapper holds null.
            result.create(clazz);
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to create instance of class %s via reflection",
                    fullClassName), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    public static Instance createDeclaredInstance(String fullClassName) {
        final Instance result = new Instance();
        try {
            final Class<?> clazz = ReflectionCache.getClass(fullClassName);
            // Unlike createInstance, this also reaches non-public no-argument constructors,
            // because createDeclared makes them accessible.
            result.createDeclared(clazz);
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to create instance of class %s via reflection",
                    fullClassName), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    public static Instance createInstance(String fullClassName, Class<?>[] constructorParameterTypes, Object... initargs ) {
        final Instance result = new Instance();
        try {
            final Class<?> clazz = ReflectionCache.getClass(fullClassName);
            // The constructor must be public and match the parameter types exactly.
            result.create(clazz,constructorParameterTypes, initargs);
        } catch (Exception ex) {
            MRGSLog.error(String.format("[REFLECTION] Fail to create instance of class %s via reflection",
                    fullClassName), ex);
            if (THROW_EXCEPTIONS) {
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    public static <T> T getField(Object object, String fieldName){
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass fails here. The cast to T is unchecked, so a wrong type shows up as a
            // ClassCastException at the caller.
            Field privateStringField = object.getClass().getDeclaredField(fieldName);
            privateStringField.setAccessible(true);
            //noinspection unchecked
            return (T) privateStringField.get(object);
        } catch (Throwable e){
            e.printStackTrace();
            MRGSLog.error(String.format("[REFLECTION] Fail get field %s.%s via reflection",
                    object != null ? object.getClass().getName() : null, fieldName), e);
            return null;
        }
    }

    static class ReflectionCache {
        /**
         * Hashtable makes each operation synchronised. Only classes that were found are stored, so
         * a missing class is searched for again on every call.
         */
        private final static Map<String, Class> CLASS_CACHE = new Hashtable<>();

        static Class<?> getClass(String className) throws ClassNotFoundException {
            if (CLASS_CACHE.containsKey(className)) {
                return CLASS_CACHE.get(className);
            }

            // Class.forName with one argument uses this class's loader and initialises the class
            // on first load.
            final Class result = Class.forName(className);
            CLASS_CACHE.put(className, result);
            return result;
        }
    }

    // Wrapper over java.lang.Object for simplify work via reflection
    public static class Instance {

        private Object mInstance;

        Instance() {
            mInstance = null;
        }

        Instance(Object object) {
            mInstance = object;
        }

        public Object getOriginalInstance() {
            return mInstance;
        }

        private void create(Class<?> clazz) throws IllegalAccessException, InstantiationException {
            mInstance = clazz.newInstance();
        }

        private void create(Class<?> clazz,  Class<?>[] constructorParameterTypes,
                            Object... initargs ) throws
                NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            final Constructor<?> ctr = clazz.getConstructor(constructorParameterTypes);
            mInstance = ctr.newInstance(initargs);
        }

        private void createDeclared(Class<?> clazz) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            final Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            mInstance = constructor.newInstance();
        }

        Object invokeMethod(String methodName) {
            return invokeMethod(methodName, new Class<?>[]{});
        }

        /**
         * The arity mismatch throws, as in the static helpers, before the null-instance check. A
         * null instance is only logged and gives null, even when THROW_EXCEPTIONS is true.
         */
        public Object invokeMethod(String methodName, Class<?>[] parameterTypes, Object... args) {
            if (args != null && args.length != parameterTypes.length) {
                throw new RuntimeException(String.format("Number of passed types (%d) does not match number of " +
                                "passed arguments (%d)",
                        parameterTypes.length, args.length));
            }

            if (mInstance == null) {
                MRGSLog.error(String.format("[REFLECTION] Cannot call dynamic method %s on null-object", methodName));
                return null;
            }

            try {
                final Class<?> clazz = mInstance.getClass();
                final Method method = clazz.getMethod(methodName, parameterTypes);
                return method.invoke(mInstance, args);
            } catch (Exception ex) {
                MRGSLog.error(String.format("[REFLECTION] Fail to invoke dynamic method %s.%s via reflection",
                        mInstance.getClass().getName(), methodName), ex);
                if (THROW_EXCEPTIONS) {
                    throw new RuntimeException(ex);
                }
            }
            return null;
        }
    }
}
