/*
 * Built fluently with from, where and orderBy, then read by DbUtils through its getters; a second
 * where or orderBy call replaces the first.
 */
package com.elvano.android.framework.db.sqlite;

/**
 * What DbUtils.findFirst / findAll read: the entity's table, a where clause and an order.
 */
public class Selector<T> {

  private final Class<T> mEntityType;

  private WhereBuilder mWhere;

  private String mOrderBy;

  private Selector(Class<T> entityType) {
    mEntityType = entityType;
  }

  public static <T> Selector<T> from(Class<T> entityType) {
    return new Selector<>(entityType);
  }

  public Selector<T> where(WhereBuilder where) {
    mWhere = where;
    return this;
  }

  /**
   * desc true sorts from the largest value down.
   */
  public Selector<T> orderBy(String column, boolean desc) {
    // Example: orderBy("level", true) gives "level DESC"; unlike where values, the column text
    // goes into the SQL unchanged.
    mOrderBy = column + (desc ? " DESC" : " ASC");
    return this;
  }

  public Class<T> getEntityType() {
    return mEntityType;
  }

  public WhereBuilder getWhere() {
    return mWhere;
  }

  public String getOrderBy() {
    return mOrderBy;
  }
}
