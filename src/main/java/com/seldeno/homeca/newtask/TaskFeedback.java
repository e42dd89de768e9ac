package com.seldeno.homeca.newtask;

import android.content.Context;

/**
 * Shows the user how a task goes: started, succeeded, failed or cancelled.
 */
public abstract class TaskFeedback {

    protected Context _context;

    public abstract void start(CharSequence message);

    public abstract void success(CharSequence message);

    public abstract void failed(CharSequence message);

    public abstract void cancel(CharSequence message);

    public abstract void setIndeterminate(boolean indeterminate);
}
