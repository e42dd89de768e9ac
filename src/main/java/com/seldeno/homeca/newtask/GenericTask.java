package com.seldeno.homeca.newtask;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

/**
 * A background task that hands its stages to a TaskListener. It observes a TaskManager, whose
 * cancelAll() cancels it.
 */
public abstract class GenericTask extends AsyncTask<Bundle, Bundle, Bundle> implements Observer {

    private TaskListener mListener;

    public void setListener(TaskListener listener) {
        mListener = listener;
    }

    /**
     * The work itself, run off the main thread.
     */
    protected abstract Bundle _doInBackground(Bundle... params);

    @Override
    protected final Bundle doInBackground(Bundle... params) {
        return _doInBackground(params);
    }

    /**
     * Hands a progress Bundle to the listener on the main thread.
     */
    public void doPublishProgress(Bundle values) {
        publishProgress(values);
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecute(this);
        }
    }

    @Override
    protected void onProgressUpdate(Bundle... values) {
        if (mListener != null) {
            mListener.onProgressUpdate(this, values.length > 0 ? values[0] : new Bundle());
        }
    }

    @Override
    protected void onPostExecute(Bundle result) {
        if (mListener != null) {
            mListener.onPostExecute(this, result);
        }
    }

    @Override
    protected void onCancelled(Bundle result) {
        if (mListener != null) {
            mListener.onCancelled(this, result);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (TaskManager.CANCEL_ALL.equals(arg) && getStatus() != Status.FINISHED) {
            cancel(true);
        }
    }
}
