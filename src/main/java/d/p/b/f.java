package d.p.b;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks and equality used by the Java code, handed on to Kotlin's intrinsics.
 */
public final class f {
    private f() {
    }

    // Throws a NullPointerException naming the parameter when value is null
    public static void c(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    // Throws a NullPointerException naming the expression when value is null
    public static void b(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void f() {
        throw new NullPointerException();
    }

    public static void i(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
