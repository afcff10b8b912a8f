/*
 * Stand-in for ActiveAndroid's Column annotation (ActiveAndroid is served by no registry here):
 * marks a stored field; the column takes the field's name unless name is given.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";

    boolean index() default false;
}
