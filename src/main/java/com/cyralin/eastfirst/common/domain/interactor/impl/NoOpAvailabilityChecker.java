/*
 * Availability checker that reports false for every context, so anything it guards stays
 * unavailable.
 */
package com.cyralin.eastfirst.common.domain.interactor.impl;

import android.content.Context;

import com.cyralin.eastfirst.common.domain.interactor.AvailabilityChecker;

public class NoOpAvailabilityChecker implements AvailabilityChecker {

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }
}
