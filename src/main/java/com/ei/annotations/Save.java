package com.ei.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an activity or fragment that EICommonImpl saves into the instance state Bundle
 * and restores from it. Only fields declared on the concrete class are handled, and the value
 * must be Serializable.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Save
{
}
