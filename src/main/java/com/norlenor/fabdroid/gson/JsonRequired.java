package com.norlenor.fabdroid.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field whose JSON key must be present: AnnotatedDeserializer and
 * Helper.parseObjectFromJSONObject refuse an object that lacks it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonRequired {
}
