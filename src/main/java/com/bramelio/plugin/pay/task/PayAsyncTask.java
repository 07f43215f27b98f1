/*
 * Runs one numbered payment step off the main thread and hands its PayResult to a ResultCallback
 * on the main thread. The optional progress dialog is shown first, and the PayStepProcessor built
 * here keeps this task so its publishMessage calls become the dialog's message. The processor does
 * the network work in doInBackground, and onPostExecute fills in defaults before calling back.
 */
package com.bramelio.plugin.pay.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bramelio.plugin.pay.task.model.PayResult;
import com.bramelio.plugin.pay.task.step.PayStep;
import com.bramelio.plugin.core.callback.ResultCallback;

public final class PayAsyncTask extends AsyncTask {

    private ResultCallback callback = null;

    private ProgressDialog progressDialog = null;

    private int step;

    private PayStep processor = null;

    /**
     * Set to 1 in the constructor; becomes the flag of any result that comes back with step 0.
     */
    private int resultFlag;

    public PayAsyncTask(ResultCallback params, int step, ProgressDialog dialog) {
        this.callback = params;
        this.resultFlag = 1;
        this.step = step;
        this.progressDialog = dialog;
        this.processor = new PayStepProcessor(this);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    @Override
    protected final Object doInBackground(Object... param) {
        // The varargs array given to execute must itself be a String[], or this cast throws
        // ClassCastException.
        String params[] = (String[]) param;
        return this.processor.processStep(this.step, params);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        String[] objects = (String[]) values;
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(objects[0]);
        }
        super.onProgressUpdate(objects);
    }

    public final void publishMessage(String message) {
        // Passing a String[] keeps the cast in onProgressUpdate valid.
        super.publishProgress(new String[]{message});
    }

    @Override
    protected final void onPostExecute(Object object) {
        PayResult result = (PayResult) object;
        super.onPostExecute(result);
        // A result still at step 0 takes this task's step and flag; a nonzero step set by the
        // processor is kept.
        if (result.step == 0) {
            result.flag = this.resultFlag;
            result.step = this.step;
        }
        this.callback.onResult(result);
    }
}
