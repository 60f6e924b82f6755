package com.cyralin.common.base;

/**
 * Base of the app's SQLite data access objects.
 */
public abstract class BaseDao {
}
