/*
 * Describes a query over an in-memory table as a list of field conditions plus paging bounds.
 * addFilter returns this so calls chain, e.g. new QueryFilter().addFilter("id", OPERATION.EQ, 1,
 * 2).
 */
package com.gartalix.resources.command;

import com.gartalix.resources.command.Constants.OPERATION;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内存表的查询条件：各条件之间为 AND；start/limit 分页，null 表示不限。空条件匹配全部
 */
public class QueryFilter {

  /**
   * One condition: a field, an operator, and the values it is compared with; the fields cannot be
   * reassigned after construction.
   */
  public static class Filter {
    private final String field;
    private final OPERATION operation;
    private final List<Object> values;

    Filter(String field, OPERATION operation, List<Object> values) {
      this.field = field;
      this.operation = operation;
      this.values = values;
    }

    public String getField() {
      return field;
    }

    public OPERATION getOperation() {
      return operation;
    }

    public List<Object> getValues() {
      return values;
    }
  }

  private final List<Filter> filters = new ArrayList<>();
  private Integer start;
  private Integer limit;

  public QueryFilter addFilter(String field, OPERATION operation, Object... values) {
    // Arrays.asList wraps the varargs array as a fixed-size list; no values gives an empty list,
    // and repeated fields are kept as separate filters.
    filters.add(new Filter(field, operation, Arrays.asList(values)));
    return this;
  }

  /**
   * Returns the internal list itself, so changes made by callers affect this filter.
   */
  public List<Filter> getFilters() {
    return filters;
  }

  public Integer getStart() {
    return start;
  }

  /**
   * The setters take int, so start and limit can be set but never set back to null.
   */
  public void setStart(int start) {
    this.start = start;
  }

  public Integer getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }
}
