package com.cyralin.eastfirst.common.domain.interactor;

/**
 * Marks a class that carries out one piece of the app's work.
 */
public interface Interactor {
}
