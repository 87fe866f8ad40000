/*
 * Maps plain Java objects to SQLite rows by reflection. fields lists an entity class's own
 * instance fields, table builds the class's table from them on first use, saveOrUpdate writes them
 * as column values and query reads them back into new instances. findFirst and findAll take their
 * table, where clause and order from a Selector and differ only in the row limit. Every public
 * method is synchronized on the instance, which guards the shared open helper and the set of
 * tables already created.
 */
package com.elvano.android.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.db.sqlite.WhereBuilder;
import com.elvano.android.framework.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local store over Android SQLite: one table per entity class, named after the class, with one
 * column per field (String as TEXT; int, long and boolean as INTEGER, a boolean as 1 / 0) and the
 * long field "id" as the row key. A row with id 0 is new: saving inserts it and sets its id. Every
 * value reaches SQLite as a bound parameter.
 */
public class DbUtils {

  private final SQLiteOpenHelper mHelper;

  /**
   * Classes whose CREATE TABLE has run through this instance; a fresh instance runs it again,
   * which IF NOT EXISTS makes harmless.
   */
  private final Set<Class<?>> mTables = new HashSet<>();

  private DbUtils(Context context, String dbName) {
    // Version 1 with empty onCreate and onUpgrade, so the schema comes only from table; an
    // existing table is left as it is, so a field added to a class later has no column and query
    // fails on it.
    mHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
      @Override public void onCreate(SQLiteDatabase db) {
      }

      @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }

  public static DbUtils create(Context context, String dbName) {
    return new DbUtils(context, dbName);
  }

  public synchronized <T> T findFirst(Selector<T> selector) throws DbException {
    // The limit "1" makes SQLite return at most one row, and no row gives null.
    List<T> list = query(selector, "1");
    return list.isEmpty() ? null : list.get(0);
  }

  public synchronized <T> List<T> findAll(Selector<T> selector) throws DbException {
    return query(selector, null);
  }

  public synchronized void saveOrUpdate(Object entity) throws DbException {
    try {
      Class<?> type = entity.getClass();
      SQLiteDatabase db = table(type);
      ContentValues values = new ContentValues();
      Field id = null;
      // id is remembered but never written as a column value, so on insert SQLite's AUTOINCREMENT
      // picks the key.
      for (Field field : fields(type)) {
        Object value = field.get(entity);
        if ("id".equals(field.getName())) {
          id = field;
        } else if (value instanceof String) {
          values.put(field.getName(), (String) value);
        } else if (value instanceof Boolean) {
          values.put(field.getName(), (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
          // Any Number is stored as its long value, and a null field becomes SQL NULL.
          values.put(field.getName(), ((Number) value).longValue());
        } else {
          values.putNull(field.getName());
        }
      }
      // If the entity class has no field named id, id is still null here and the save fails with a
      // DbException.
      String[] key = {String.valueOf(id.getLong(entity))};
      // a row that is new, or no longer there, is inserted
      if (id.getLong(entity) == 0 || db.update(type.getSimpleName(), values, "id = ?", key) == 0) {
        id.setLong(entity, db.insertOrThrow(type.getSimpleName(), null, values));
      }
    } catch (Exception e) {
      throw new DbException(e);
    }
  }

  /**
   * Each entity is saved on its own, without a transaction, so a failure stops the loop with the
   * earlier entities already stored.
   */
  public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
    for (Object entity : entities) {
      saveOrUpdate(entity);
    }
  }

  public synchronized void delete(Object entity) throws DbException {
    try {
      // getDeclaredField looks only at the entity's own class, so a missing id ends in
      // DbException; an id with no matching row deletes nothing and raises no error.
      Field id = entity.getClass().getDeclaredField("id");
      id.setAccessible(true);
      table(entity.getClass()).delete(entity.getClass().getSimpleName(), "id = ?", new String[] {String.valueOf(id.getLong(entity))});
    } catch (Exception e) {
      throw new DbException(e);
    }
  }

  private <T> List<T> query(Selector<T> selector, String limit) throws DbException {
    Class<T> type = selector.getEntityType();
    WhereBuilder where = selector.getWhere();
    List<T> list = new ArrayList<>();
    try (Cursor cursor = table(type).query(type.getSimpleName(), null, where == null ? null : where.getClause(),
        where == null ? null : where.getArgs(), null, null, selector.getOrderBy(), limit)) {
      while (cursor.moveToNext()) {
        // Each row needs an accessible no-argument constructor on the entity class.
        T entity = type.getDeclaredConstructor().newInstance();
        for (Field field : fields(type)) {
          // Every field must have a column of the same name, or getColumnIndexOrThrow fails the
          // whole query.
          int column = cursor.getColumnIndexOrThrow(field.getName());
          Class<?> fieldType = field.getType();
          if (fieldType == String.class) {
            field.set(entity, cursor.getString(column));
          } else if (fieldType == boolean.class) {
            field.setBoolean(entity, cursor.getInt(column) != 0);
          } else if (fieldType == int.class) {
            field.setInt(entity, cursor.getInt(column));
          } else {
            // Any other field type is read as long, matching how saveOrUpdate stores numbers.
            field.setLong(entity, cursor.getLong(column));
          }
        }
        list.add(entity);
      }
    } catch (Exception e) {
      throw new DbException(e);
    }
    return list;
  }

  /**
   * The open database, with the entity's table created on its first use.
   */
  private SQLiteDatabase table(Class<?> type) {
    SQLiteDatabase db = mHelper.getWritableDatabase();
    if (!mTables.contains(type)) {
      // Example: a class Item with long id, String name and int level gives CREATE TABLE IF NOT
      // EXISTS Item (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, level INTEGER).
      StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
      for (Field field : fields(type)) {
        if (!"id".equals(field.getName())) {
          sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
        }
      }
      db.execSQL(sql.append(')').toString());
      mTables.add(type);
    }
    return db;
  }

  private static List<Field> fields(Class<?> type) {
    List<Field> fields = new ArrayList<>();
    // getDeclaredFields gives only the class's own fields, not inherited ones; static and
    // synthetic fields, such as an inner class's outer reference, are left out, and each kept
    // field is made accessible.
    for (Field field : type.getDeclaredFields()) {
      if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
        field.setAccessible(true);
        fields.add(field);
      }
    }
    return fields;
  }
}
