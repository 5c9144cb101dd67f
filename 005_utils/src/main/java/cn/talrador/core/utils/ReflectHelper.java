/*
 * Finds the actual type arguments that a class gives to its superclass or to its first interface,
 * and offers related helpers for annotated methods, field generics and inherited fields. Each
 * generic lookup first fills one of two concurrent caches keyed by the class's type name, then
 * reads one index from the cached array. Lookups of the first and second argument for the same
 * class therefore reflect only once per cache. For a class whose name contains "BySpringCGLIB",
 * the lookup starts from the class named by its superclass instead.
 */
package cn.talrador.core.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 获取 T 的真实类型。
 * 可以获取继承情况下超类或接口的泛型类型
 *
 */
public final class ReflectHelper {

    /**
     * Maps a class type name to the type arguments of its first generic interface, and the next
     * field does the same for its generic superclass; entries are added and never removed.
     */
    private static Map<String, Type[]> genericFromSuperInterfaceCache = Maps.newConcurrentMap();
    private static Map<String, Type[]> genericFromSuperClassCache = Maps.newConcurrentMap();

    /**
     * The check and the put are not atomic, so two threads may both compute the same entry, which
     * only costs repeated work because the result is the same.
     */
    private static void assetGenericClassFromInterface(Class clazz) {
        String typeName = clazz.getTypeName();
        boolean isSpringManaged = (typeName.indexOf("BySpringCGLIB") > 0);
        if (!genericFromSuperInterfaceCache.containsKey(typeName)) {
            ParameterizedType type = null;
            try {
                if (isSpringManaged) {
                    // Only the first declared interface is read; if that interface has no type
                    // arguments the cast throws ClassCastException, and a class with no interfaces
                    // throws ArrayIndexOutOfBoundsException.
                    type = (ParameterizedType) Class.forName(clazz.getGenericSuperclass().getTypeName()).getGenericInterfaces()[0];
                } else {
                    type = (ParameterizedType) clazz.getGenericInterfaces()[0];
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            genericFromSuperInterfaceCache.put(typeName, type.getActualTypeArguments());
        }
    }

    private static void assetGenericClassFromClass(Class clazz) {
        String typeName = clazz.getTypeName();
        boolean isSpringManaged = (typeName.indexOf("BySpringCGLIB") > 0);
        if (!genericFromSuperClassCache.containsKey(typeName)) {
            ParameterizedType type = null;
            try {
                if (isSpringManaged) {
                    // Loads the superclass by name and reads that class's own generic superclass;
                    // a raw, non-parameterized superclass makes the cast fail.
                    type = (ParameterizedType) Class.forName(clazz.getGenericSuperclass().getTypeName()).getGenericSuperclass();
                } else {
                    type = (ParameterizedType) clazz.getGenericSuperclass();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            genericFromSuperClassCache.put(typeName, type.getActualTypeArguments());
        }
    }

    /**
     * 获取实现接口中指定类的第一个泛型参数
     */
    public static Class<?> getFirstGenericClassFromInterface(Class clazz) {
        assetGenericClassFromInterface(clazz);
        // The cast to Class fails when the argument is itself parameterized or a type variable;
        // for example, Foo implements Repo<User, Long> returns User.class here and Long.class from
        // the second-argument method.
        return (Class) genericFromSuperInterfaceCache.get(clazz.getTypeName())[0];

    }

    /**
     * 获取实现接口中指定类的第二个泛型参数
     */
    public static Class<?> getSecondGenericClassFromInterface(Class clazz) {
        assetGenericClassFromInterface(clazz);
        return (Class) genericFromSuperInterfaceCache.get(clazz.getTypeName())[1];
    }

    /**
     * 获取父类中的第一个泛型参数
     */
    public static Class<?> getFirstGenericClassFromSuperclass(Class clazz) {
        assetGenericClassFromClass(clazz);
        return (Class) genericFromSuperClassCache.get(clazz.getTypeName())[0];
    }

    /**
     * 获取父类中的第二个泛型参数
     */
    public static Class<?> getSecondGenericClassFromSuperclass(Class clazz) {
        assetGenericClassFromClass(clazz);
        return (Class) genericFromSuperClassCache.get(clazz.getTypeName())[1];
    }

    /**
     * 获取指定Class类型中自定义特征注解的方法
     *
     * @param clazz 类型
     * @return 自定义特征注解无仅返回空数组
     */
    public static Method[] getMethodsFromClassByAnnotation(Class clazz, Class<? extends Annotation> annotationType) {
        // Only methods declared on this class are searched, not inherited ones, and the result is
        // an empty array when none carry the annotation.
        return Arrays.stream(clazz.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(annotationType)).toArray(Method[]::new);
    }

    /**
     * 获取字段指定的第一个参数泛型信息
     */
    public static Class<?> getFieldFirstParameterizedType(Field f) {
        Type fc = f.getGenericType(); // 关键的地方得到其Generic的类型
        if (fc != null && fc instanceof ParameterizedType) //只处理带泛型参数的字段类型
        {
            ParameterizedType pt = (ParameterizedType) fc;
            Type[] types = pt.getActualTypeArguments();
            if (types.length > 0) {
                // For List<String> this returns String.class, but a wildcard such as List<?> fails
                // the cast with ClassCastException.
                return (Class<?>) types[0];
            }

        }
        // Null is returned for raw or non-generic field types and for a parameterized type with no
        // arguments.
        return null;
    }

    /**
     * 获取含父类的全部字段
     */
    public static Field[] getAllFields(Class clazz) {
        // Collects the subclass's fields first, then each superclass's in turn up to Object;
        // fields hidden by a same-named field in a subclass appear once for each declaring class.
        List<Field> fieldList = Lists.newArrayList();
        while (clazz != null) {
            fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass(); // 得到父类,然后赋给自己

        }
        Field[] fields = new Field[fieldList.size()];
        fieldList.toArray(fields);
        return fields;
    }

}
