/*
 * Finds the single ServiceLoader implementation of a manager interface, gives it the client and
 * initializes it before returning it.
 */
package com.gartalix.service.manager;

import com.gartalix.service.client.Client;
import com.gartalix.service.manager.exception.ManagerDuplicateException;
import com.gartalix.service.manager.exception.ManagerNotFoundException;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 通过 ServiceLoader（META-INF/services）查找管理器的唯一实现，设置 client 后初始化
 */
public class ManagerFactory {
  /**
   * Shared by all lookups. While it is unset it is null, and ServiceLoader.load then uses the
   * system class loader.
   */
  private static ClassLoader loader;

  public static void setLoader(ClassLoader loader) {
    ManagerFactory.loader = loader;
  }

  public static <T extends IClientManager> T getManager(Class<T> type, Client client) throws Exception {
    Iterator<T> it = ServiceLoader.load(type, loader).iterator();
    if (!it.hasNext()) {
      throw new ManagerNotFoundException("没有找到管理器：" + type.getName());
    }
    T manager = it.next();
    // Two or more providers is an error rather than a choice, so the result never depends on
    // classpath order.
    if (it.hasNext()) {
      throw new ManagerDuplicateException("管理器存在多个实现：" + type.getName());
    }
    // setClient must run before init, which may rely on the client.
    manager.setClient(client);
    manager.init();
    return manager;
  }
}
