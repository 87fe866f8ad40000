/*
 * Collects terms one call at a time and hands DbUtils the clause text and its argument array.
 */
package com.elvano.android.framework.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A where clause of "column op ?" terms joined by AND; the values are kept apart and bound as
 * parameters. Booleans are bound as 1 / 0, as DbUtils stores them.
 */
public class WhereBuilder {

  private final StringBuilder mClause = new StringBuilder();

  private final List<String> mArgs = new ArrayList<>();

  private WhereBuilder() {
  }

  public static WhereBuilder b() {
    return new WhereBuilder();
  }

  public WhereBuilder and(String column, String op, Object value) {
    if (mClause.length() > 0) {
      mClause.append(" AND ");
    }
    mClause.append(column).append(' ').append(op).append(" ?");
    // Example: and("name", "=", "Ayla").and("done", "=", true) gives "name = ? AND done = ?" with
    // the arguments "Ayla" and "1"; a null value becomes the text "null", not SQL NULL.
    mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
    return this;
  }

  public String getClause() {
    return mClause.toString();
  }

  public String[] getArgs() {
    return mArgs.toArray(new String[0]);
  }
}
