/*
 * Pairs an Observable, whose changeMe marks it changed and notifies registered observers without
 * passing on its argument, with an Observer whose update copies the initialized constant into a
 * local variable.
 */
package com.weldanor.utils;

import java.util.Observable;
import java.util.Observer;

public class VersionUtils extends Observable {

    static public final int initialized = 0;

    public static class VersionObservable extends Observable {
        public void changeMe(String database_version) {
            setChanged();
            notifyObservers();
        }
    }

    public static class VersionObserver implements Observer {

        @Override
        public void update(Observable observable, Object o) {
            int cur_success_save_version = initialized;
        }
    }
}
