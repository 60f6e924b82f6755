/*
 * Single-method contract that answers a yes-or-no availability question for a given Context.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;

public interface AvailabilityChecker {
    boolean isAvailable(Context context);
}
