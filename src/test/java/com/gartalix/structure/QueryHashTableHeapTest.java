/*
 * Tests QueryHashTableHeap, a table of beans keyed by the property named in its constructor,
 * queried through QueryFilter. Each test builds a fresh table of four rows. The checks cover EQ
 * filters read through the beans' getters, matches kept in insertion order, array values, start
 * and limit paging through both query and scroll, and duplicate insert, update and remove by id.
 */
package com.gartalix.structure;

import static com.gartalix.resources.command.Constants.OPERATION.EQ;
import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.exception.IdExistsException;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class QueryHashTableHeapTest {

  /**
   * The bean is public with getters because the filters read its id and owner properties through
   * them.
   */
  public static class Bean {
    private final String id;
    private final String owner;

    Bean(String id, String owner) {
      this.id = id;
      this.owner = owner;
    }

    public String getId() {
      return id;
    }

    public String getOwner() {
      return owner;
    }
  }

  private static QueryHashTableHeap<String, Bean> table() {
    // "id" names the key property, so every insert is keyed by the value of getId.
    QueryHashTableHeap<String, Bean> table = new QueryHashTableHeap<>("id");
    table.insert(new Bean("a", "x"));
    table.insert(new Bean("b", "y"));
    table.insert(new Bean("c", "x"));
    table.insert(new Bean("d", "z"));
    return table;
  }

  private static List<String> ids(List<Bean> beans) {
    return beans.stream().map(Bean::getId).collect(Collectors.toList());
  }

  @Test
  void eqFiltersByGetterInInsertionOrder() {
    QueryHashTableHeap<String, Bean> table = table();
    assertEquals(List.of("a", "b", "c", "d"), ids(table.query(new QueryFilter())));
    assertEquals(List.of("a", "c"), ids(table.query(new QueryFilter().addFilter("owner", EQ, "x"))));
    // When several filters are given, a row must match all of them.
    assertEquals(List.of("c"), ids(table.query(new QueryFilter().addFilter("owner", EQ, "x").addFilter("id", EQ, "c"))));
    assertTrue(table.query(new QueryFilter().addFilter("owner", EQ, "nobody")).isEmpty());
  }

  @Test
  void arrayValueMatchesAnyElement() {
    QueryHashTableHeap<String, Bean> table = table();
    // An array value matches a row whose owner equals any of its elements; the cast on the next
    // line passes the array as one Object and still gives b and d.
    assertEquals(List.of("b", "d"), ids(table.query(new QueryFilter().addFilter("owner", EQ, new Object[]{"y", "z"}))));
    assertEquals(List.of("b", "d"), ids(table.query(new QueryFilter().addFilter("owner", EQ, (Object) new Object[]{"y", "z"}))));
  }

  @Test
  void startAndLimitPageTheMatches() {
    QueryHashTableHeap<String, Bean> table = table();
    QueryFilter filter = new QueryFilter();
    filter.setStart(1);
    filter.setLimit(2);
    // Start 1 skips a, and limit 2 stops after b and c.
    assertEquals(List.of("b", "c"), ids(table.query(filter)));
    QueryFilter x = new QueryFilter().addFilter("owner", EQ, "x");
    x.setStart(1);
    x.setLimit(1);
    // Paging applies to the matches only: the x owners are a and c, start 1 leaves c, and limit 1
    // ends the scroll there.
    IScroll<Bean> scroll = table.scroll(x);
    assertEquals("c", scroll.next().getId());
    assertFalse(scroll.hasNext());
  }

  @Test
  void duplicateInsertFailsWithIdExistsUpdateAndRemoveByID() {
    QueryHashTableHeap<String, Bean> table = table();
    // Inserting an id that is already present throws a RuntimeException wrapping
    // IdExistsException, and the stored bean keeps owner y.
    RuntimeException e = assertThrows(RuntimeException.class, () -> table.insert(new Bean("b", "other")));
    assertInstanceOf(IdExistsException.class, e.getCause());
    assertEquals("y", table.get("b").getOwner());
    table.update(new Bean("b", "other"));
    // update with an unknown id adds the bean at the end, as the list below shows.
    table.update(new Bean("e", "x"));
    assertEquals(List.of("a", "b", "c", "d", "e"), ids(table.query(new QueryFilter())));
    assertEquals("other", table.get("b").getOwner());
    table.remove("a");
    // Removing an absent id throws nothing and leaves the table unchanged.
    table.remove("missing");
    assertNull(table.get("a"));
    assertEquals(List.of("c", "e"), ids(table.query(new QueryFilter().addFilter("owner", EQ, "x"))));
  }
}
