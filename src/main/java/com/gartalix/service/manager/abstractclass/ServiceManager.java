/*
 * Adds start and stop for beans that carry a run state. Each call loads the bean through get,
 * changes its state in memory, persists it with doUpdate, which refreshes the version and fires
 * update, and then fires a start or stop event. A ZKException from that step puts the bean back
 * with rollback2Table and is rethrown.
 */
package com.gartalix.service.manager.abstractclass;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.bean.JsonableBuilder;
import com.gartalix.exception.UException;
import com.gartalix.service.config.CanStartStop;
import com.gartalix.service.config.IBeanBuilder;
import com.gartalix.service.config.IDocumentAble;

public abstract class ServiceManager<T extends Jsonable & Idable<String> & IDocumentAble & CanStartStop,
        Builder extends JsonableBuilder<T> & DocumentableBuilder<T> & IBeanBuilder> extends
        AbstractManager<T, Builder> {

  public ServiceManager(Builder beanBuilder, String managerRoot) {
    super(beanBuilder, managerRoot);
  }

  /**
   * 拿到bean,并将其设置为启动状态
   *
   * @param serviceName 服务名
   */
  protected T startBean2Table(String serviceName) {
    // Uses get, so an uncached bean is loaded from the store; its state changes before anything is
    // saved.
    T t = this.get(serviceName);
    if (t == null) {
      throw new NotFoundException(serviceName);
    }
    t.start();
    return t;
  }

  /**
   * 拿到bean,并将其设置为停止状态
   *
   * @param serviceName 服务名
   */
  protected T stopBean2Table(String serviceName) {
    T t = this.get(serviceName);
    if (t == null) {
      throw new NotFoundException(serviceName);
    }
    t.stop();
    return t;
  }

  /**
   * Looks the bean up again by name and calls its rollback with the given state.
   */
  protected void rollback2Table(String serviceName,
                                CanStartStop.STATE_TYPE type) throws NotFoundException {
    T t = this.get(serviceName);
    if (t == null) {
      throw new NotFoundException(serviceName);
    }
    t.rollback(type);
  }

  public void start(String serviceName) throws Exception {
    T t = this.startBean2Table(serviceName);
    try {
      this.doUpdate(t);
      this.eventContainer.syncFireEvent(EventMessage.EVENT_TYPE.start.name(), new Object[]{serviceName, t});
    } catch (ZKException e) {
      UException.printStackTrace(e);
      // start rolls back with stop, and stop rolls back with run.
      this.rollback2Table(serviceName, CanStartStop.STATE_TYPE.stop);
      throw e;
    }
  }

  public void stop(String serviceName) throws Exception {
    T t = this.stopBean2Table(serviceName);
    try {
      this.doUpdate(t);
      this.eventContainer.syncFireEvent(EventMessage.EVENT_TYPE.stop.name(), new Object[]{serviceName, t});
    } catch (ZKException e) {
      e.printStackTrace();
      this.rollback2Table(serviceName, CanStartStop.STATE_TYPE.run);
      throw e;
    }
  }
}
