package com.cyralin.eastfirst.common.domain.interactor;

/**
 * The home screen's start-up work, run off the main thread.
 */
public interface StartupInteractor extends Interactor {
    void runAsyncStartup();
}
