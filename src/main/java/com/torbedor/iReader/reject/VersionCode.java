/*
 * Marks a type, method or field with an integer version code. The code is kept in the class file
 * but not at runtime, and an unset value takes the default.
 */
package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface VersionCode {
    /**
     * 版本号
     */
    int value() default 79803;
}
