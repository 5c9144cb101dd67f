/*
 * Tests ReflectHelper's lookups: type arguments read from the first interface and from the
 * superclass, including through a class named like a Spring CGLIB proxy. It also covers methods
 * found by annotation, a field's first type argument and the field list including inherited
 * fields, plus the small IdHelper and DebugMessageHelper helpers.
 */
package cn.talrador.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

class ReflectHelperTest {

    /**
     * Supplies String and Integer as superclass type arguments and one inherited field.
     */
    static abstract class Base<A, B> {
        int baseField;
    }

    /**
     * BiFunction gives Long and Double as the first and second interface type arguments.
     */
    static class Impl extends Base<String, Integer> implements BiFunction<Long, Double, String> {
        List<String> names;
        Map<?, ?> raw;
        int count;

        @Deprecated
        public String apply(Long a, Double b) {
            return null;
        }
    }

    /**
     * Its own superclass is plain Impl with no type arguments, so the lookups must pass through
     * the CGLIB-style name to Impl to get Long and Integer.
     */
    static class Impl$$EnhancerBySpringCGLIB$$1 extends Impl {
    }


    @Test
    void genericArgumentsOfInterfaceAndSuperclass() {
        assertEquals(Long.class, ReflectHelper.getFirstGenericClassFromInterface(Impl.class));
        assertEquals(Double.class, ReflectHelper.getSecondGenericClassFromInterface(Impl.class));
        assertEquals(String.class, ReflectHelper.getFirstGenericClassFromSuperclass(Impl.class));
        assertEquals(Integer.class, ReflectHelper.getSecondGenericClassFromSuperclass(Impl.class));
    }

    @Test
    void cglibSubclassReadsItsTargetClass() {
        assertEquals(Long.class, ReflectHelper.getFirstGenericClassFromInterface(Impl$$EnhancerBySpringCGLIB$$1.class));
        assertEquals(Integer.class, ReflectHelper.getSecondGenericClassFromSuperclass(Impl$$EnhancerBySpringCGLIB$$1.class));
    }

    @Test
    void methodsFieldsAndFieldGenerics() throws Exception {
        // Only apply carries @Deprecated, which is retained at runtime; no method has @Test, which
        // gives an empty array rather than null.
        assertEquals("apply", ReflectHelper.getMethodsFromClassByAnnotation(Impl.class, Deprecated.class)[0].getName());
        assertEquals(0, ReflectHelper.getMethodsFromClassByAnnotation(Impl.class, Test.class).length);
        assertEquals(String.class, ReflectHelper.getFieldFirstParameterizedType(Impl.class.getDeclaredField("names")));
        // An int field has no parameterized type, so null comes back.
        assertNull(ReflectHelper.getFieldFirstParameterizedType(Impl.class.getDeclaredField("count")));
        // The class's own fields come first, in declared order, then the inherited baseField.
        assertArrayEquals(new String[]{"names", "raw", "count", "baseField"},
                Arrays.stream(ReflectHelper.getAllFields(Impl.class)).map(f -> f.getName()).toArray());
    }

    @Test
    void idAndHeaderHelpers() {
        // A UUID with its dashes removed: 32 lowercase hex digits.
        assertTrue(IdHelper.getUUID().matches("[0-9a-f]{32}"));
        // ab is padded with dashes to width 4; the one-argument form pads to 40.
        assertEquals("ab--", DebugMessageHelper.getBlockHeaderMessage("ab", 4));
        assertEquals(40, DebugMessageHelper.getBlockHeaderMessage("head").length());
    }
}
