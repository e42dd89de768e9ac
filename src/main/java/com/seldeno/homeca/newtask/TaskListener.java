package com.seldeno.homeca.newtask;

import android.os.Bundle;

/**
 * Receives a GenericTask's stages on the main thread.
 */
public interface TaskListener {
    void onPreExecute(GenericTask task);

    void onProgressUpdate(GenericTask task, Bundle params);

    void onPostExecute(GenericTask task, Bundle result);

    void onCancelled(GenericTask task, Bundle result);
}
