/*
 * Stand-in for ActiveAndroid's Table annotation (ActiveAndroid is served by no registry here):
 * names a model's table and its INTEGER PRIMARY KEY column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    String id() default "Id";
}
