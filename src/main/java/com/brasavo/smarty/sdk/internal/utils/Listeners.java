package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for manage listeners list.
 * @param <T>   Listener type.
 */
public class Listeners<T> {
    private static final Logger logger = LoggerFactory.getLogger(Listeners.class);

    /**
     * The fields below record the progress of the running pass, so that removeListener can keep
     * the iteration index valid.
     */
    private List<T> listeners;
    private boolean notifying;
    private boolean notifyingInOrder;
    private int notifyingIdx;
    private int notifyingEndIdx;
    private Object owner;

    /**
     * Create new instance.
     * @param owner Owner object, define for logging purpose.
     */
    public Listeners(Object owner) {
        this.owner = owner;
        this.listeners = new ArrayList<>();
    }

    /**
     * Add new listener.
     * Fail if given listener already present in listeners collection.
     * @param listener  Listener.
     */
    public void addListener(T listener) {
        // Duplicates, by equals, are rejected with an error log, not an exception.
        if (! this.containsListener(listener)) {
            // No index change is needed. An appended listener lies outside the not-yet-notified
            // range in both forward and reverse passes.
            if (notifying) {
                if (notifyingInOrder) {
                    // A listener appended past notifyingEndIdx is not notified in the current pass.
                }
            }

            logger.trace("Add listener. owner: {}, listener: {}", owner, listener);
            listeners.add(listener);
        } else {
            logger.error("Listener is already added. owner: {}, listener: {}", owner, listener);
        }
    }

    /**
     * Remove listener from listeners collection.
     * Fail if given listener is not present in listeners collection.
     * @param listener  Listener.
     */
    public void removeListener(T listener) {
        // Finds the first element equal to the listener.
        int idx = listeners.indexOf(listener);
        if (idx != -1) {
            if (notifying) {
                if (notifyingInOrder) {
                    // In a forward pass, removing an element at or before the current index moves
                    // the next unvisited element down by one. The end index shrinks unless the
                    // element lay past it (added during this pass). For example, if the listener at
                    // index 2 removes itself, notifyingIdx becomes 1 and ++ then reads the former
                    // index 3.
                    if (idx <= notifyingIdx) {
                        --notifyingIdx;
                    }
                    if (idx < notifyingEndIdx) {
                        --notifyingEndIdx;
                    }
                } else {
                    // In a reverse pass, the current listener is at notifyingIdx - 1. Only
                    // removing an element still below it shifts the unvisited range, for example
                    // removing index 0 while at index 2. Removing the current or an already
                    // visited element needs no change.
                    if (idx < notifyingIdx - 1) {
                        --notifyingIdx;
                    }
                }
            }

            logger.trace("Remove listener: owner: {}, listener: {}, idx: {}", owner, listener, idx);
            listeners.remove(idx);
        } else {
            logger.error("Listener is already removed. owner: {}, listener: {}", owner, listener);
        }
    }

    /**
     * Does this listeners collection contains given listener.
     * @param listener  Listener.
     * @return  Does the listeners collection contains given listener.
     */
    public boolean containsListener(T listener) {
        return listeners.contains(listener);
    }

    /**
     * Notify every listener in listeners collection in order they was added.
     * @param notifier  Notify callback
     */
    public void notifyListeners(final Notifier<T> notifier) {
        // Wrapped with E = RuntimeException, so this overload declares no checked exception.
        notifyListeners(new ThrowingNotifier<T, RuntimeException>() {
            @Override
            public void notify(T l) {
                notifier.notify(l);
            }
        });
    }

    /**
     * Notify every listener in listeners collection in order they was added.
     * @param notifier  Notify callback
     */
    public <E extends Throwable> void notifyListeners(ThrowingNotifier<T, E> notifier) throws E {
        // A null notifier does nothing.
        if (null == notifier)
            return;

        notifying = true;
        notifyingInOrder = true;
        notifyingIdx = 0;
        // The end index is fixed here, so listeners added during the pass are not notified in it.
        notifyingEndIdx = listeners.size();

        while (notifyingIdx < notifyingEndIdx) {
            T l = listeners.get(notifyingIdx);
            logger.trace("Notify listener. owner: {}, listener: {}, idx: {}", owner, l, notifyingIdx);
            notifier.notify(l);
            ++notifyingIdx;
        }

        notifying = false;
    }

    /**
     * Notify every listener in listeners collection in reverse order.
     * @param notifier  Notify callback
     */
    public void notifyListenersInReverse(final Notifier<T> notifier) {
        notifyListenersInReverse(new ThrowingNotifier<T, RuntimeException>() {
            @Override
            public void notify(T l) {
                notifier.notify(l);
            }
        });
    }

    /**
     * Notify every listener in listeners collection in reverse order.
     * @param notifier  Notify callback
     */
    public <E extends Throwable> void notifyListenersInReverse(ThrowingNotifier<T, E> notifier) throws E {
        if (null == notifier)
            return;

        notifying = true;
        notifyingInOrder = false;
        // Starts one past the last element. Each step reads notifyingIdx - 1 until it reaches
        // index 0.
        notifyingIdx = this.listeners.size();
        notifyingEndIdx = 0;

        while (notifyingIdx > notifyingEndIdx) {
            T l = listeners.get(notifyingIdx - 1);
            logger.trace("Notify listener: owner: {}, listener: {}, idx: {}", owner, l, notifyingIdx - 1);
            notifier.notify(l);
            --notifyingIdx;
        }
        notifying = false;
    }

    public interface Notifier<T> {
        void notify(T listener);
    }

    public interface ThrowingNotifier<T, E extends Throwable> {
        void notify(T listener) throws E;
    }
}
