/*
 * Pairs an SQL filter condition with a simplify tolerance; both start null and are set
 * independently, with no checks.
 */
package com.gartalix.service.config.vector_service.layer;

public class SimplifyBean {
  protected String filterSQL;

  public String getFilterSQL() {
    return filterSQL;
  }

  public void setFilterSQL(String filterSQL) {
    this.filterSQL = filterSQL;
  }

  public Double getSimplify() {
    return simplify;
  }

  public void setSimplify(Double simplify) {
    this.simplify = simplify;
  }

  protected Double simplify;
}
