/*
 * Keeps a set of task observers and broadcasts a cancel-all signal to them; null observers are
 * ignored on add and delete.
 */
package com.seldeno.homeca.newtask;

import java.util.Observable;
import java.util.Observer;

public class TaskManager extends Observable {

    public static final Integer CANCEL_ALL = 1;

    public void addTask(Observer observer) {
        if (observer != null) {
            super.addObserver(observer);
        }
    }

    public void deleteTask(Observer observer) {
        if (observer != null) {
            super.deleteObserver(observer);
        }
    }

    public void cancelAll() {
        // Observable sends nothing unless setChanged was called first.
        setChanged();
        notifyObservers(CANCEL_ALL);
    }
}
