/*
 * Reduces a wildcard or type variable to a concrete bound, recursing until neither remains.
 */
package com.eltator.mobile.net.utilss.reflection;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * 反射工具
 */
public class ReflectionUtils {

    /**
     * 取得可实例化的类型: 泛型变量和通配符取其上界
     */
    public static Type discoverType(Type type) {
        if (type instanceof WildcardType) {
            // Only the first upper bound is used: "? extends Number" yields Number, and a bare "?"
            // yields Object.
            return discoverType(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return discoverType(((TypeVariable<?>) type).getBounds()[0]);
        }
        return type;
    }
}
