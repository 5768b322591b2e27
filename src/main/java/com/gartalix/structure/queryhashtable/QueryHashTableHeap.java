/*
 * Keeps beans in an insertion-ordered map keyed by the value of their id getter, with single-entry
 * reads and writes synchronized on the table. scroll copies the values under the lock, then
 * filters, skips and limits that copy outside it. A scroll therefore sees no later changes and
 * holds no lock while bean getters run, and query collects a scroll into a list. Keys and filter
 * fields are read by calling get plus the capitalized field name through reflection.
 */
package com.gartalix.structure.queryhashtable;

import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.exception.IdExistsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * 线程安全的内存表：按 id（idFieldName 的 getter）保存 bean，保持插入顺序；按 QueryFilter 查询（bean 的 getter 等值比较，
 * 数组值匹配其中任一元素，start/limit 分页）
 */
public class QueryHashTableHeap<K, V> {
  private final String idFieldName;
  private final Map<K, V> map = new LinkedHashMap<>();

  public QueryHashTableHeap(String idFieldName) {
    this.idFieldName = idFieldName;
  }

  /** id 已存在时抛出 RuntimeException(IdExistsException) */
  public synchronized void insert(V v) {
    K id = id(v);
    if (map.containsKey(id)) {
      throw new RuntimeException(new IdExistsException(id));
    }
    map.put(id, v);
  }

  /** 按 id 替换，不存在时插入 */
  public synchronized void update(V v) {
    // Replacing an existing id keeps the entry's original position in iteration order.
    map.put(id(v), v);
  }

  public synchronized void remove(K id) {
    map.remove(id);
  }

  public synchronized V get(K id) {
    return map.get(id);
  }

  public List<V> query(QueryFilter filter) {
    List<V> list = new ArrayList<>();
    scroll(filter).forEachRemaining(list::add);
    return list;
  }

  public IScroll<V> scroll(QueryFilter filter) {
    List<V> snapshot;
    synchronized (this) {
      snapshot = new ArrayList<>(map.values());
    }
    Stream<V> stream = snapshot.stream().filter(v -> matches(v, filter));
    if (filter.getStart() != null) {
      // Paging applies after filtering: start 2 and limit 3 give the third to fifth matching
      // beans.
      stream = stream.skip(filter.getStart());
    }
    if (filter.getLimit() != null) {
      stream = stream.limit(filter.getLimit());
    }
    Iterator<V> it = stream.iterator();
    return new IScroll<V>() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public V next() {
        return it.next();
      }
    };
  }

  private boolean matches(V v, QueryFilter filter) {
    // Filters are combined with AND, so every filter must match; a filter with an empty value list
    // matches nothing.
    for (QueryFilter.Filter f : filter.getFilters()) {
      Object value = property(v, f.getField());
      // EQ：等于任一值；数组值匹配其中任一元素
      if (f.getValues().stream().flatMap(x -> x instanceof Object[] ? Stream.of((Object[]) x) : Stream.of(x))
          .noneMatch(x -> Objects.equals(value, x))) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private K id(V v) {
    return (K) property(v, idFieldName);
  }

  private static Object property(Object bean, String field) {
    try {
      // Example: the field "uuid" calls getUuid(). A missing getter, or one that throws, becomes a
      // RuntimeException naming the class and the field.
      return MethodUtils.invokeMethod(bean, "get" + StringUtils.capitalize(field));
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(String.format("%s 没有属性 %s", bean.getClass().getName(), field), e);
    }
  }
}
