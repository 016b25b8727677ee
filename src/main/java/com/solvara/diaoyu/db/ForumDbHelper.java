/*
 * Keeps locally saved forum posts in one SQLite table, tb_forum_tmp, inside fishdb.db, with
 * insert, update, delete, paged read and single-row lookup over it. SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when the stored version differs from VERSION. The upgrade
 * drops the table before recreating it, so every saved row is lost on a version change. Each data
 * method opens the database through getWritableDatabase. Post bodies sit in the content column as
 * a JSON array that getLimitRecord parses back into ForumTempItem objects with Gson.
 */
package com.solvara.diaoyu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvara.diaoyu.collect.forum.ForumListTempItem;
import com.solvara.diaoyu.collect.forum.ForumTempItem;

import java.util.ArrayList;
import java.util.List;

public class ForumDbHelper extends SQLiteOpenHelper {
  private static final int VERSION = 4;
  private static final String DB_NAME = "fishdb.db";

  public ForumDbHelper(Context context) {
    super(context, DB_NAME, null, VERSION);
  }

  public ForumDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                       int version) {
    super(context, name, factory, version);
  }

  public ForumDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                       int version, DatabaseErrorHandler errorHandler) {
    super(context, name, factory, version, errorHandler);
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // id is INTEGER PRIMARY KEY, so SQLite fills it with the row id when an insert leaves it out;
    // type falls back to 0 when not given.
    String sql = "CREATE TABLE tb_forum_tmp (id integer PRIMARY KEY,title varchar(100), content TEXT, dateline number, cate_id int, capture_attr TEXT, `type` int default (0));";
    sqLiteDatabase.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    String sql = "DROP TABLE IF EXISTS tb_forum_tmp";
    sqLiteDatabase.execSQL(sql);
    onCreate(sqLiteDatabase);
  }

  public void insertForum(String title, String content, int cateId, String catpureAttr, int type) {
    // dateline holds the save time in milliseconds since the epoch and is refreshed on both insert
    // and update.
    long currTime = System.currentTimeMillis();
    String sql = "INSERT INTO tb_forum_tmp (title, content, cate_id, dateline, capture_attr, `type`) VALUES (?, ?, ?, ?, ?, ?)";
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL(sql, new Object[]{title, content, cateId, currTime, catpureAttr, type});
  }

  /**
   * Rewrites every column except type for the row with this id, stamping dateline with the current
   * time; nothing changes when no row has that id.
   */
  public void updateForum(int id, String title, String content, int cateId, String catpureAttr) {
    long currTime = System.currentTimeMillis();
    String sql = "UPDATE tb_forum_tmp SET title = ?, content = ?, cate_id = ?, dateline = ?, capture_attr = ? WHERE id = '" + id + "'";
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL(sql, new Object[]{title, content, cateId, currTime, catpureAttr});
  }


  public void removeOne(int id) {
    String sql = "DELETE FROM tb_forum_tmp WHERE id = '"+id+"'";
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL(sql);
  }

  /**
   * Returns the cursor already moved onto the matching row, so the caller reads columns directly
   * and must close it; when no row has this id the cursor is closed here and null is returned.
   */
  public Cursor getForumById(int id) {
    String sql = "SELECT * FROM tb_forum_tmp WHERE id = '" + id + "'";
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = db.rawQuery(sql, null);
    if(cursor.moveToNext()) {
      return cursor;
    }
    cursor.close();
    return null;
  }

  /**
   * last_insert_rowid() gives the row id of the latest insert on this connection; the query yields
   * one row per table row, so on an empty table moveToFirst fails and 0 is returned.
   */
  public int getLastInsertId() {
    SQLiteDatabase db = getWritableDatabase();
    String sql = "select last_insert_rowid() from tb_forum_tmp";
    Cursor cursor = db.rawQuery(sql, null);
    int id = 0;
    if(cursor.moveToFirst() == true) {
      id = cursor.getInt(0);
    }
    cursor.close();
    return id;
  }

  public ArrayList<ForumListTempItem> getLimitRecord(int page, int perpage) {
    SQLiteDatabase db = getWritableDatabase();
    // Pages are 1-based: page 3 with perpage 10 gives OFFSET 20, returning rows 21 to 30 of the
    // id-descending order, newest inserts first.
    int start = (page - 1) * perpage;
    String sql = "SELECT id, title, `content`, cate_id, dateline, `type` FROM tb_forum_tmp ORDER BY id DESC LIMIT " + perpage + " OFFSET " + start;
    Cursor cursor = db.rawQuery(sql, null);

    ArrayList<ForumListTempItem> arrayList = new ArrayList<>();
    while(cursor.moveToNext()) {
      int id = cursor.getInt(0);
      String title = cursor.getString(1);
      String strContent = cursor.getString(2);
      int cateId = cursor.getInt(3);
      long dateline = cursor.getLong(4);
      int type = cursor.getInt(5);

      ForumListTempItem item = new ForumListTempItem();
      item.id = id;
      item.title = title;
      item.cateId = cateId;
      item.type = type;

      // content must hold a JSON array of ForumTempItem; its entries are copied one by one into
      // the item's own list.
      List<ForumTempItem> tmpArrList = new Gson().fromJson(strContent, new TypeToken<List<ForumTempItem>>(){}.getType());

      for(int i=0;i<tmpArrList.size();i++) {
        item.arrayList.add(tmpArrList.get(i));
      }

      item.dateline = dateline;

      arrayList.add(item);
    }
    cursor.close();
    return arrayList;
  }

  public void clearAll() {
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL("DELETE FROM tb_forum_tmp");
  }

  /**
   * Deletes every row whose title matches exactly, with the title bound as a parameter; no match
   * deletes nothing.
   */
  public void clearByTitle(String title) {
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL("DELETE FROM tb_forum_tmp WHERE title = ?", new Object[]{title});
  }
}
