package com.ei.containers.common;

/**
 * A value built by a {@link Parser} from its text form.
 */
public interface Container
{
}
