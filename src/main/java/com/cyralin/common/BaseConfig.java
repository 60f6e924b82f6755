package com.cyralin.common;

/**
 * Base of the classes that hold the app's fixed addresses and switches.
 */
public class BaseConfig {
}
