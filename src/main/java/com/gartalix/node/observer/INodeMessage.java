/*
 * Contract for a subject that registers, removes and notifies observers.
 */
package com.gartalix.node.observer;

public interface INodeMessage {
    void registerObserver(Observer o);
    void removeObserver(Observer o);
    void notifyObservers();
}
