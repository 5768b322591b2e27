/*
 * Observer subject that stores the latest NodeBean and pushes it to every registered observer as
 * soon as it is set. Because the observer list is copy-on-write, observers can be added or removed
 * while a notification runs, and the loop sees a snapshot.
 */
package com.gartalix.node.observer;

import com.gartalix.node.config.NodeBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 节点消息主题：收到新的节点信息后通知所有观察者
 */
public class ConcreteNodeMessage implements INodeMessage {
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private NodeBean nodeBean;

    /**
     * Observers are notified synchronously on the setter's thread, so a slow observer delays the
     * caller.
     */
    public void setNodeBean(NodeBean nodeBean) {
        this.nodeBean = nodeBean;
        notifyObservers();
    }

    @Override
    public void registerObserver(Observer o) {
        observers.add(o);
    }

    @Override
    public void removeObserver(Observer o) {
        observers.remove(o);
    }

    @Override
    public void notifyObservers() {
        for (Observer o : observers) {
            o.update(nodeBean);
        }
    }
}
