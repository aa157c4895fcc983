package com.ei.cache;

/**
 * Base of the caches an activity keeps in its fields. EICommonImpl saves and restores them field
 * by field: each field x that is not static final needs a getter getX() (isX() for a boolean) and
 * a setter setX(..) declared on the cache class itself, and its value must be Serializable.
 */
public abstract class EICache
{
}
