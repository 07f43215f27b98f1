package com.bramelio.plugin.pay.task.step;

import com.bramelio.plugin.pay.task.model.PayResult;

/**
 * One step of a payment: 1 order, 2 security scan, 3 query.
 */
public interface PayStep {

    /**
     * step is 1, 2 or 3 as listed above. param holds that step's arguments.
     */
    PayResult processStep(int step, String... param);
}
