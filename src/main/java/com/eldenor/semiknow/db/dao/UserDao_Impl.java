/*
 * Implements the UserDao interface on top of a Room database, using fixed SQL over four tables:
 * conversation rows (UserListBean), chat messages (UserMsgBean), group member rows (UserGroupBean)
 * and typed app data (AppUserDataBean). Apart from the three liveData methods and the static
 * converter list, each method runs on the calling thread through DBUtil.performBlocking, with
 * reads on a read-only connection and writes inside a transaction. Whole-bean inserts, deletes and
 * updates go through eight adapters built once in the constructor, each pairing a SQL string with
 * a bind method whose parameter positions follow that string's column order. Every other method
 * prepares its own statement, binds by position, steps, copies columns into fresh beans and closes
 * the statement in a finally block. Targeted message updates match on uuid, conversation updates
 * match on chatId, and the entity adapters match on the numeric id.
 */
package com.eldenor.semiknow.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;

import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no mutable state. The database handle and the eight adapters are final and assigned once
 * in the constructor, and each method prepares and closes its own statement instead of keeping one
 * between calls. One instance can therefore be reused for every call without any setup order
 * beyond construction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Database whose connections every method borrows, through DBUtil.performBlocking for one-shot
  // work or through its invalidation tracker for the LiveData queries. It is the class's only link
  // to storage, and nothing here opens or closes it.
  private final RoomDatabase __db;

  // Insert adapter for conversation rows. It uses OR ABORT, so a constraint conflict such as a
  // duplicate key raises an exception instead of overwriting. That exception leaves
  // performBlocking's transaction unsuccessful, so rows inserted earlier in the same
  // insertUserList call are not committed either.
  private final EntityInsertAdapter<UserListBean> __insertAdapterOfUserListBean;

  // Insert adapter for messages. Unlike the other three insert adapters it uses OR REPLACE: a row
  // that clashes on a unique constraint is deleted and replaced by the incoming one rather than
  // causing an error.
  private final EntityInsertAdapter<UserMsgBean> __insertAdapterOfUserMsgBean;

  // Insert adapter for group member rows. It aborts the statement on any constraint conflict, so
  // insertUserGroup fails as a whole instead of replacing an existing row.
  private final EntityInsertAdapter<UserGroupBean> __insertAdapterOfUserGroupBean;

  // Insert adapter for AppUserDataBean rows with three columns: id, type and material. The
  // material text is stored exactly as the bean holds it, or as NULL.
  private final EntityInsertAdapter<AppUserDataBean> __insertAdapterOfAppUserDataBean;

  // Delete adapter that removes one conversation row by its numeric id. No other field of the bean
  // takes part in the match, so a bean only needs a correct id to be deleted.
  private final EntityDeleteOrUpdateAdapter<UserListBean> __deleteAdapterOfUserListBean;

  // Delete adapter that removes one message row by its numeric id, not by uuid. A message known
  // only by uuid has to be loaded first to get its id before this adapter can match it.
  private final EntityDeleteOrUpdateAdapter<UserMsgBean> __deleteAdapterOfUserMsgBean;

  // Whole-row update for conversations, matched on id. Every one of the seventeen columns is
  // rewritten from the bean, so a field the caller never filled in is written back with whatever
  // default the bean holds.
  private final EntityDeleteOrUpdateAdapter<UserListBean> __updateAdapterOfUserListBean;

  // Whole-row update for messages, matched on id. It rewrites all nineteen columns from the bean,
  // so a partly filled bean overwrites stored values with its own.
  private final EntityDeleteOrUpdateAdapter<UserMsgBean> __updateAdapterOfUserMsgBean;

  // Builds all eight adapters up front. Each is an anonymous class that pairs createQuery with a
  // bind method. The adapter prepares that SQL on the connection it is given and calls bind once
  // per bean. Only references are stored here, so no statement is prepared and no query runs
  // during construction.
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in the INSERT list sets the parameter positions used by bind below: id is
    // 1, chatType 2, msgType 3, and so on up to bcgImg at 17. Adding a column means changing the
    // SQL and the bind positions together.
    this.__insertAdapterOfUserListBean = new EntityInsertAdapter<UserListBean>() {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a bean carrying id 0 is inserted with a NULL
        // id, which the table's key column then resolves. Any other id is inserted as given, and
        // OR ABORT makes a clash with an existing row fail instead of overwriting it.
        return "INSERT OR ABORT INTO `UserListBean` (`id`,`chatType`,`msgType`,`chatId`,`name`,`avatar`,`remark`,`msg`,`time`,`millis`,`reads`,`pinned`,`state`,`remind`,`drafts`,`forward`,`bcgImg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, UserListBean value) {
        // The int id is widened to long for binding. A value of 0 reaches the nullif in the SQL
        // and becomes NULL there, so no special case is needed in Java.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatType());
        stmt.bindLong(3, value.getMsgType());
        // Nullable strings bind NULL explicitly, so bindText is only ever called with a non-null
        // value.
        if (value.getChatId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getChatId());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getName());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, value.getAvatar());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindText(7, value.getRemark());
        }
        if (value.getMsg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindText(8, value.getMsg());
        }
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindText(9, value.getTime());
        }
        // millis is a long and is bound without narrowing. reads, state and remind are ints
        // widened to long, so none of them can lose precision on the way in.
        stmt.bindLong(10, value.getMillis());
        stmt.bindLong(11, value.getReads());
        final int _tmp;
        // SQLite has no boolean type, so pinned is stored as 1 or 0. Every reader below turns any
        // non-zero value back into true, and updatePinnedUserList writes the same 1/0 encoding.
        _tmp = value.isPinned() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.getState());
        stmt.bindLong(14, value.getRemind());
        if (value.getDrafts() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindText(15, value.getDrafts());
        }
        if (value.getForward() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindText(16, value.getForward());
        }
        if (value.getBcgImg() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindText(17, value.getBcgImg());
        }
      }
    };
    // Message inserts list nineteen columns. The bind positions 1 to 19 follow this order, with
    // uuid at 6, revokeTime at 13 and sort at 19; moving a column in the SQL requires moving its
    // bind call.
    this.__insertAdapterOfUserMsgBean = new EntityInsertAdapter<UserMsgBean>() {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that conflicts with an existing one on a unique constraint
        // makes SQLite delete the old row first. Re-inserting a message whose id already exists
        // therefore overwrites it instead of failing. An id of 0 still goes through nullif and is
        // inserted as NULL.
        return "INSERT OR REPLACE INTO `UserMsgBean` (`id`,`chatType`,`msgType`,`groupId`,`userId`,`uuid`,`state`,`msg`,`cover`,`upload`,`revokeType`,`revokeMsg`,`revokeTime`,`quoteId`,`quoteUser`,`quoteMsg`,`quoteType`,`time`,`sort`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, UserMsgBean value) {
        // Position 1 receives the id. As with the other inserts, 0 turns into NULL in the SQL and
        // any other value is kept.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatType());
        stmt.bindLong(3, value.getMsgType());
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getUserId());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, value.getUuid());
        }
        // state, upload, revokeType, revokeTime, quoteType and time are primitives and are always
        // bound as numbers. Only the String fields can end up as NULL in the row.
        stmt.bindLong(7, value.getState());
        if (value.getMsg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindText(8, value.getMsg());
        }
        if (value.getCover() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindText(9, value.getCover());
        }
        stmt.bindLong(10, value.getUpload());
        stmt.bindLong(11, value.getRevokeType());
        if (value.getRevokeMsg() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindText(12, value.getRevokeMsg());
        }
        // revokeTime is a long and is bound at full width. time, at position 18, is handled the
        // same way.
        stmt.bindLong(13, value.getRevokeTime());
        if (value.getQuoteId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindText(14, value.getQuoteId());
        }
        if (value.getQuoteUser() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindText(15, value.getQuoteUser());
        }
        if (value.getQuoteMsg() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindText(16, value.getQuoteMsg());
        }
        stmt.bindLong(17, value.getQuoteType());
        stmt.bindLong(18, value.getTime());
        // sort is a String on the bean and is bound with bindText, not as a number, so it is
        // written as text.
        if (value.getSort() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindText(19, value.getSort());
        }
      }
    };
    // Group member rows are an id plus six text columns, all nullable. Positions 2 to 7 follow the
    // column list: userId, name, avatar, remark, otherRemark, identity.
    this.__insertAdapterOfUserGroupBean = new EntityInsertAdapter<UserGroupBean>() {
      @Override
      public String createQuery() {
        // The same nullif rule applies to id. The remaining six placeholders are all text, and any
        // of them may receive NULL.
        return "INSERT OR ABORT INTO `UserGroupBean` (`id`,`userId`,`name`,`avatar`,`remark`,`otherRemark`,`identity`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, UserGroupBean value) {
        // Position 1 is the id, turned into NULL by nullif when it is 0.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.getUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.getName());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getAvatar());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getRemark());
        }
        if (value.getOtherRemark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, value.getOtherRemark());
        }
        if (value.getIdentity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindText(7, value.getIdentity());
        }
      }
    };
    // Three-column insert. type is the int that getAppUserData, liveDataAppUserData and
    // updateAppUserData later filter on, and material is nullable text.
    this.__insertAdapterOfAppUserDataBean = new EntityInsertAdapter<AppUserDataBean>() {
      @Override
      public String createQuery() {
        // No unique rule on type shows up here. Two inserts with the same type create two rows
        // unless the table definition forbids it, and OR ABORT then decides what happens.
        return "INSERT OR ABORT INTO `AppUserDataBean` (`id`,`type`,`material`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, AppUserDataBean value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        if (value.getMaterial() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.getMaterial());
        }
      }
    };
    // Binding only the id means any two beans with equal ids delete the same row, whatever their
    // other fields hold.
    this.__deleteAdapterOfUserListBean = new EntityDeleteOrUpdateAdapter<UserListBean>() {
      @Override
      public String createQuery() {
        // An id that matches no row deletes nothing and raises no error. The adapter reports the
        // affected-row count, which deleteUserListById discards.
        return "DELETE FROM `UserListBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SQLiteStatement stmt, UserListBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Message delete keyed on id. A bean needs the matching id, usually taken from a row read back
    // by one of the queries below, before this adapter can remove that message.
    this.__deleteAdapterOfUserMsgBean = new EntityDeleteOrUpdateAdapter<UserMsgBean>() {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserMsgBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SQLiteStatement stmt, UserMsgBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Rewrites every column of the row whose id equals the bean's id, using the same column order
    // as the insert adapter.
    this.__updateAdapterOfUserListBean = new EntityDeleteOrUpdateAdapter<UserListBean>() {
      @Override
      public String createQuery() {
        // With UPDATE OR REPLACE, if the new values collide with another row's unique constraint,
        // that other row is deleted instead of the update failing. id appears in both SET and
        // WHERE, so the matched row keeps its id.
        return "UPDATE OR REPLACE `UserListBean` SET `id` = ?,`chatType` = ?,`msgType` = ?,`chatId` = ?,`name` = ?,`avatar` = ?,`remark` = ?,`msg` = ?,`time` = ?,`millis` = ?,`reads` = ?,`pinned` = ?,`state` = ?,`remind` = ?,`drafts` = ?,`forward` = ?,`bcgImg` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SQLiteStatement stmt, UserListBean value) {
        // Positions 1 to 17 fill the SET list in column order. Position 18, the WHERE id, is bound
        // last.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatType());
        stmt.bindLong(3, value.getMsgType());
        if (value.getChatId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getChatId());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getName());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, value.getAvatar());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindText(7, value.getRemark());
        }
        if (value.getMsg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindText(8, value.getMsg());
        }
        if (value.getTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindText(9, value.getTime());
        }
        stmt.bindLong(10, value.getMillis());
        stmt.bindLong(11, value.getReads());
        final int _tmp;
        _tmp = value.isPinned() ? 1 : 0;
        // The 1/0 encoding of pinned matches the insert adapter, so a row updated here still sorts
        // correctly under ORDER BY pinned DESC.
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.getState());
        stmt.bindLong(14, value.getRemind());
        if (value.getDrafts() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindText(15, value.getDrafts());
        }
        if (value.getForward() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindText(16, value.getForward());
        }
        if (value.getBcgImg() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindText(17, value.getBcgImg());
        }
        // This is the same id as position 1, so the row is found and its id written back
        // unchanged. Example: a bean with id 42 produces SET id = 42, ... WHERE id = 42.
        stmt.bindLong(18, value.getId());
      }
    };
    // Message counterpart of the conversation update. Positions 1 to 19 set the columns and
    // position 20 selects the row by id.
    this.__updateAdapterOfUserMsgBean = new EntityDeleteOrUpdateAdapter<UserMsgBean>() {
      @Override
      public String createQuery() {
        // OR REPLACE here means a changed uuid or other unique value that clashes with another
        // message removes that other message instead of failing.
        return "UPDATE OR REPLACE `UserMsgBean` SET `id` = ?,`chatType` = ?,`msgType` = ?,`groupId` = ?,`userId` = ?,`uuid` = ?,`state` = ?,`msg` = ?,`cover` = ?,`upload` = ?,`revokeType` = ?,`revokeMsg` = ?,`revokeTime` = ?,`quoteId` = ?,`quoteUser` = ?,`quoteMsg` = ?,`quoteType` = ?,`time` = ?,`sort` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SQLiteStatement stmt, UserMsgBean value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatType());
        stmt.bindLong(3, value.getMsgType());
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getUserId());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, value.getUuid());
        }
        stmt.bindLong(7, value.getState());
        if (value.getMsg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindText(8, value.getMsg());
        }
        if (value.getCover() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindText(9, value.getCover());
        }
        stmt.bindLong(10, value.getUpload());
        stmt.bindLong(11, value.getRevokeType());
        if (value.getRevokeMsg() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindText(12, value.getRevokeMsg());
        }
        stmt.bindLong(13, value.getRevokeTime());
        if (value.getQuoteId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindText(14, value.getQuoteId());
        }
        if (value.getQuoteUser() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindText(15, value.getQuoteUser());
        }
        if (value.getQuoteMsg() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindText(16, value.getQuoteMsg());
        }
        stmt.bindLong(17, value.getQuoteType());
        stmt.bindLong(18, value.getTime());
        if (value.getSort() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindText(19, value.getSort());
        }
        // Binds the WHERE id. A bean whose id matches no row updates nothing and raises no error.
        stmt.bindLong(20, value.getId());
      }
    };
  }

  // Empties the conversation table. It runs through performBlocking with read-only false and
  // in-transaction true, so the delete is committed as one unit on the calling thread, which
  // blocks until the delete finishes.
  @Override
  public void deleteUserListAll() {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // There is no WHERE clause, so every row goes, and an already empty table is not an error.
      final String _sql = "DELETE FROM UserListBean";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE yields no result rows, so one step call runs it to completion.
        _stmt.step();
      } finally {
        // Closing in finally releases the prepared statement even when step throws, before the
        // exception leaves performBlocking.
        _stmt.close();
      }
      return null;
    });
  }

  // Deletes the conversation row whose id matches the bean's id. The bean's other fields, chatId
  // included, are ignored.
  @Override
  public void deleteUserListById(final UserListBean userListBean) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle binds the bean's id and steps once. Its row-count return value is dropped, so the
      // caller cannot tell whether a row was actually removed.
      __deleteAdapterOfUserListBean.handle(_connection, userListBean);
      return null;
    });
  }

  // Removes every stored message in one write transaction. Rows in UserListBean are not touched,
  // so the preview text stored in conversation rows stays as it was.
  @Override
  public void deleteUserMsgAll() {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // With no filter, all chats lose their history together; per-chat removal is done by
      // deleteUserMsgByGroupId and deleteUserMsgByUserId.
      final String _sql = "DELETE FROM UserMsgBean";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Deletes all messages of one chat, identified by groupId and chatType together. Rows with the
  // same groupId but another chatType survive. Example: ("g1", 2) removes only the rows where
  // chatType is 2 and groupId is "g1".
  @Override
  public void deleteUserMsgByGroupId(final String groupId, final int chatType) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The placeholders are ordered chatType then groupId, the reverse of the Java parameter
      // order, so the binding below follows the SQL and not the signature.
      final String _sql = "DELETE FROM UserMsgBean WHERE chatType = ? AND groupId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        // A null groupId is bound as NULL, and groupId = NULL is never true in SQL, so the call
        // then deletes nothing rather than the rows whose groupId is null.
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        // A single step runs the DELETE. The number of removed rows is not read.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Deletes one message by the bean's numeric id inside a write transaction. uuid plays no part in
  // the match.
  @Override
  public void deleteUserMsgById(final UserMsgBean userMsg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The adapter's row count is discarded. Deleting an id that is not stored is silent.
      __deleteAdapterOfUserMsgBean.handle(_connection, userMsg);
      return null;
    });
  }

  // Same as deleteUserMsgByGroupId, but it matches the userId column instead. Example: ("u1", 1)
  // deletes only the rows where chatType is 1 and userId is "u1".
  @Override
  public void deleteUserMsgByUserId(final String userId, final int chatType) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // chatType comes first in the SQL even though it is the second Java parameter. The bind
      // order below follows the SQL.
      final String _sql = "DELETE FROM UserMsgBean WHERE chatType = ? AND userId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        // A null userId is bound as NULL and therefore matches no row.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Returns the first AppUserDataBean with the given type, or null when none exists. There is no
  // ORDER BY, so if several rows share a type, which one comes back is up to SQLite.
  @Override
  public AppUserDataBean getAppUserData(final int type) {
    // Read path: read-only true, transaction false. The lambda's return value becomes the method's
    // result, so returning null here returns null to the caller.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM AppUserDataBean WHERE type = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        // Column positions are looked up by name in the SELECT * result once, before stepping, so
        // the mapping does not depend on the table's physical column order.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndex(_stmt, "type");
        final int _cursorIndexOfMaterial = SQLiteStatementUtil.getColumnIndex(_stmt, "material");
        final AppUserDataBean _result;
        // One step is enough. true means a row is positioned; false means no match and the result
        // stays null.
        if (_stmt.step()) {
          _result = new AppUserDataBean();
          final int _tmpId;
          // Stored integers come back as long and are narrowed to int, and the cast keeps only the
          // low 32 bits.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final int _tmpType;
          _tmpType = (int) (_stmt.getLong(_cursorIndexOfType));
          _result.setType(_tmpType);
          final String _tmpMaterial;
          // isNull is checked before getText so that a NULL material becomes a Java null instead
          // of a converted value.
          if (_stmt.isNull(_cursorIndexOfMaterial)) {
            _tmpMaterial = null;
          } else {
            _tmpMaterial = _stmt.getText(_cursorIndexOfMaterial);
          }
          _result.setMaterial(_tmpMaterial);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Loads one page of a group chat's history, limited to the given message types, oldest first
  // within the page. Example: number 2, total 15, msgType [1, 3] skips the 15 newest matching rows
  // and returns the next 15 in ascending order.
  @Override
  public List<UserMsgBean> getHistoryMsgByGroupId(final int number, final int total,
      final String groupId, final int chatType, final List<Integer> msgType) {
    // The SQL is assembled at call time because the IN list needs one placeholder per msgType
    // element. The rest of the text is fixed.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM (SELECT * FROM UserMsgBean WHERE chatType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND msgType IN (");
    // a null list still takes one placeholder, which is bound to NULL
    final int _inputSize = (msgType == null) ? 1 : msgType.size();
    // appendPlaceholders writes _inputSize comma-separated question marks. An empty list gets none
    // and produces IN (), which SQLite treats as an empty set, so the page comes back empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND groupId = ");
    _stringBuilder.append("?");
    // The inner query takes the newest rows first, by sort then id descending, so LIMIT and OFFSET
    // count back from the latest message.
    _stringBuilder.append(" ORDER BY sort DESC , id DESC LIMIT ");
    _stringBuilder.append("?");
    // The offset is (number - 1) * 15 whatever total is: number 1 starts at 0 and number 3 at 30.
    // Only the LIMIT uses total.
    _stringBuilder.append(" OFFSET (");
    _stringBuilder.append("?");
    // The outer ORDER BY turns the selected page back to ascending, so callers receive it in
    // reading order.
    _stringBuilder.append(" - 1) * 15) ORDER BY sort ASC , id ASC");
    final String _sql = _stringBuilder.toString();
    // Everything inside the lambda runs on one read-only connection. The SQL string built above is
    // captured and prepared there.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Position 1 is chatType. The IN-list positions start at 2.
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (msgType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // Each element takes its own position. A null element is bound as NULL, which never
          // equals any msgType, so it adds no matches.
          for (Integer _item : msgType) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // The position is recomputed from _inputSize instead of taken from the loop counter, so
        // the null-list case, where the loop never runs, still lands on the right slot. Example:
        // three types fill 2 to 4 and groupId goes to 5.
        _argIndex = 2 + _inputSize;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        // LIMIT and OFFSET follow groupId. With three types, total is bound at 6 and number at 7.
        _argIndex = 3 + _inputSize;
        _stmt.bindLong(_argIndex, total);
        _argIndex = 4 + _inputSize;
        _stmt.bindLong(_argIndex, number);
        // Indexes are resolved once from the prepared statement's column names and reused for
        // every row.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        // The list starts empty. If no row matches, an empty list is returned, never null.
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        // Each step moves to the next row and builds a new UserMsgBean, so the list elements are
        // independent objects.
        while (_stmt.step()) {
          final UserMsgBean _item_1;
          _item_1 = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item_1.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item_1.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item_1.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item_1.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item_1.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item_1.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item_1.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item_1.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item_1.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item_1.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item_1.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          // revokeTime, like time further down, is kept as a long without narrowing, unlike the
          // int columns.
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item_1.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item_1.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item_1.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item_1.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item_1.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item_1.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item_1.setSort(_tmpSort);
          // Rows are appended in the outer query's ascending order.
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // User-chat counterpart of getHistoryMsgByGroupId: the same paging and type filter, but the
  // conversation is selected by userId. Example: number 1, total 20 returns up to the 20 newest
  // matching rows, oldest of them first.
  @Override
  public List<UserMsgBean> getHistoryMsgByUserId(final int number, final int total,
      final String userId, final int chatType, final List<Integer> msgType) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM (SELECT * FROM UserMsgBean WHERE chatType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND msgType IN (");
    // A null list yields one placeholder and a list of n elements yields n. This count drives
    // every later index.
    final int _inputSize = (msgType == null) ? 1 : msgType.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY sort DESC , id DESC LIMIT ");
    _stringBuilder.append("?");
    // Page offset arithmetic: (number - 1) * 15 rows are skipped, so number 4 skips 45.
    _stringBuilder.append(" OFFSET (");
    _stringBuilder.append("?");
    _stringBuilder.append(" - 1) * 15) ORDER BY sort ASC , id ASC");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        // A null list binds a single NULL, so msgType IN (NULL) matches nothing and the page is
        // empty.
        if (msgType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : msgType) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // userId goes right after the IN list. With an empty list (_inputSize 0) it lands at 2,
        // directly after chatType, and total and number follow at 3 and 4.
        _argIndex = 2 + _inputSize;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 3 + _inputSize;
        _stmt.bindLong(_argIndex, total);
        _argIndex = 4 + _inputSize;
        _stmt.bindLong(_argIndex, number);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        // The row mapping is the same as in the group variant: text columns through isNull and
        // getText, numbers through getLong.
        while (_stmt.step()) {
          final UserMsgBean _item_1;
          _item_1 = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item_1.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item_1.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item_1.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item_1.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item_1.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item_1.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item_1.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item_1.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item_1.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item_1.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item_1.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item_1.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item_1.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item_1.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item_1.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item_1.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item_1.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item_1.setSort(_tmpSort);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns every message of a group chat whose msgType is in the given list, oldest first by sort
  // then id, without paging, so a long chat yields one large list.
  @Override
  public List<UserMsgBean> getImageMsgByGroupId(final String groupId, final int chatType,
      final List<Integer> msgType) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // This is a single-level query, unlike the history variants. No LIMIT is applied, so no inner
    // newest-first selection is needed.
    _stringBuilder.append("SELECT * FROM UserMsgBean WHERE chatType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND msgType IN (");
    final int _inputSize = (msgType == null) ? 1 : msgType.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND groupId = ");
    _stringBuilder.append("?");
    // id breaks ties between rows with equal sort values, so the order repeats from call to call.
    _stringBuilder.append(" ORDER BY sort ASC , id ASC");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        // A null list gives one NULL placeholder and therefore an empty result.
        if (msgType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : msgType) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // groupId follows the n IN-list slots, so for msgType [2] it is bound at 3.
        _argIndex = 2 + _inputSize;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        // All matching rows are built into beans before returning, because the statement is closed
        // in finally once the loop ends.
        while (_stmt.step()) {
          final UserMsgBean _item_1;
          _item_1 = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item_1.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item_1.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item_1.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item_1.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item_1.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item_1.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item_1.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item_1.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item_1.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item_1.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item_1.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item_1.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item_1.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item_1.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item_1.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item_1.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item_1.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item_1.setSort(_tmpSort);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // userId version of getImageMsgByGroupId: all messages of a user chat with the listed types,
  // ascending and unpaged.
  @Override
  public List<UserMsgBean> getImageMsgByUserId(final String userId, final int chatType,
      final List<Integer> msgType) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM UserMsgBean WHERE chatType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND msgType IN (");
    // An _inputSize of 1 for a null list keeps IN (?) valid SQL. That slot then receives NULL.
    final int _inputSize = (msgType == null) ? 1 : msgType.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY sort ASC , id ASC");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (msgType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : msgType) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // userId position: 2 + n, for example 4 for a two-element type list.
        _argIndex = 2 + _inputSize;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        // The loop ends when step returns false. An empty result leaves the list empty.
        while (_stmt.step()) {
          final UserMsgBean _item_1;
          _item_1 = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item_1.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item_1.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item_1.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item_1.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item_1.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item_1.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item_1.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item_1.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item_1.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item_1.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item_1.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item_1.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item_1.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item_1.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item_1.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item_1.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item_1.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item_1.setSort(_tmpSort);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts the messages in a group chat whose sort is at or above that of the message with the
  // given uuid, which gives its 1-based position counted from the newest end. Example: if the
  // target has the third-highest sort and no ties, the count is 3.
  @Override
  public int getPositionOfMessageGroup(final String groupId, final int chatType,
      final String uuid) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The subquery repeats the chat filter, so chatType and groupId are bound twice, at
      // positions 1 and 2 and again at 3 and 4, with uuid last at 5. If no message has that uuid,
      // the subquery yields NULL, sort >= NULL is never true, and the count is 0.
      final String _sql = "SELECT COUNT(*) FROM UserMsgBean WHERE chatType = ? AND groupId = ? AND sort >= (SELECT sort FROM UserMsgBean WHERE chatType = ? AND groupId = ? AND uuid = ?)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        // This is the second binding of the same chatType, for the subquery. Both halves receive
        // the values passed in, so the uuid is searched only within the chat being counted.
        _argIndex = 3;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 4;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        _argIndex = 5;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        final Integer _result;
        // COUNT(*) without GROUP BY returns exactly one row, so step returns true and the count is
        // read from column 0. The fallback to 0 covers only an empty result.
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The same position count for a user chat, filtering on userId in both the outer query and the
  // subquery.
  @Override
  public int getPositionOfMessageSingle(final String userId, final int chatType,
      final String uuid) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Five placeholders: chatType, userId, chatType, userId, uuid. A null userId is bound as
      // NULL in both places and so counts nothing.
      final String _sql = "SELECT COUNT(*) FROM UserMsgBean WHERE chatType = ? AND userId = ? AND sort >= (SELECT sort FROM UserMsgBean WHERE chatType = ? AND userId = ? AND uuid = ?)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 4;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 5;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        final Integer _result;
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Finds the newest message in a group chat whose text matches a LIKE pattern, or returns null.
  // The pattern is bound as given, so the caller supplies any % or _ wildcards; without them LIKE
  // works as an ASCII case-insensitive equality.
  @Override
  public UserMsgBean getSearchedUserMsg(final String groupId, final int chatType,
      final String msg) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Sorted newest first by sort then id with LIMIT 1, so among several matches only the latest
      // comes back.
      final String _sql = "SELECT * FROM UserMsgBean WHERE chatType = ? AND groupId = ? AND msg LIKE ? ORDER BY sort DESC , id DESC LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        _argIndex = 3;
        // A null pattern is bound as NULL. msg LIKE NULL is never true, so the result is null.
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final UserMsgBean _result;
        // Only one step: a row fills a fresh bean, and no row leaves the result null.
        if (_stmt.step()) {
          _result = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _result.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _result.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _result.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _result.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _result.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _result.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _result.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _result.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _result.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _result.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _result.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _result.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _result.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _result.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _result.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _result.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _result.setSort(_tmpSort);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Lists group member rows with only id, userId, name and avatar. remark, otherRemark and
  // identity are never read, so those fields keep whatever the UserGroupBean constructor sets.
  @Override
  public List<UserGroupBean> getUserGroup() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The column list order fixes the read positions: id 0, userId 1, name 2, avatar 3. These
      // are not looked up by name, so adding or reordering columns here means changing the getLong
      // and getText indexes too.
      final String _sql = "SELECT id, userId, name, avatar FROM UserGroupBean";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<UserGroupBean> _result = new ArrayList<UserGroupBean>();
        while (_stmt.step()) {
          final UserGroupBean _item;
          _item = new UserGroupBean();
          final int _tmpId;
          // There is no ORDER BY, so rows come back in SQLite's own order.
          _tmpId = (int) (_stmt.getLong(0));
          _item.setId(_tmpId);
          final String _tmpUserId;
          if (_stmt.isNull(1)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(1);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpName;
          if (_stmt.isNull(2)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(2);
          }
          _item.setName(_tmpName);
          final String _tmpAvatar;
          if (_stmt.isNull(3)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _stmt.getText(3);
          }
          _item.setAvatar(_tmpAvatar);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the first group member row for a userId, or null. Only id, name and avatar are loaded,
  // so the returned bean's userId is not set even though it was the filter.
  @Override
  public UserGroupBean getUserGroupByUserId(final String userId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // LIMIT 1 stops at the first match when duplicates exist. Read positions are id 0, name 1,
      // avatar 2.
      final String _sql = "SELECT id, name, avatar FROM UserGroupBean WHERE userId = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null userId is bound as NULL and finds nothing, so null is returned.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final UserGroupBean _result;
        if (_stmt.step()) {
          _result = new UserGroupBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(0));
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(1)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(1);
          }
          _result.setName(_tmpName);
          final String _tmpAvatar;
          if (_stmt.isNull(2)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _stmt.getText(2);
          }
          _result.setAvatar(_tmpAvatar);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns all conversation rows, pinned ones first, each group sorted by millis with the newest
  // first.
  @Override
  public List<UserListBean> getUserListAll() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // pinned holds 1 or 0, so DESC puts pinned rows ahead. Example: a pinned row with millis 100
      // comes before an unpinned one with millis 900.
      final String _sql = "SELECT * FROM UserListBean ORDER BY pinned DESC, millis DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfChatId = SQLiteStatementUtil.getColumnIndex(_stmt, "chatId");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
        final int _cursorIndexOfAvatar = SQLiteStatementUtil.getColumnIndex(_stmt, "avatar");
        final int _cursorIndexOfRemark = SQLiteStatementUtil.getColumnIndex(_stmt, "remark");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfMillis = SQLiteStatementUtil.getColumnIndex(_stmt, "millis");
        final int _cursorIndexOfReads = SQLiteStatementUtil.getColumnIndex(_stmt, "reads");
        final int _cursorIndexOfPinned = SQLiteStatementUtil.getColumnIndex(_stmt, "pinned");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfRemind = SQLiteStatementUtil.getColumnIndex(_stmt, "remind");
        final int _cursorIndexOfDrafts = SQLiteStatementUtil.getColumnIndex(_stmt, "drafts");
        final int _cursorIndexOfForward = SQLiteStatementUtil.getColumnIndex(_stmt, "forward");
        final int _cursorIndexOfBcgImg = SQLiteStatementUtil.getColumnIndex(_stmt, "bcgImg");
        final List<UserListBean> _result = new ArrayList<UserListBean>();
        while (_stmt.step()) {
          final UserListBean _item;
          _item = new UserListBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpChatId;
          if (_stmt.isNull(_cursorIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_cursorIndexOfChatId);
          }
          _item.setChatId(_tmpChatId);
          final String _tmpName;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpAvatar;
          if (_stmt.isNull(_cursorIndexOfAvatar)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _stmt.getText(_cursorIndexOfAvatar);
          }
          _item.setAvatar(_tmpAvatar);
          final String _tmpRemark;
          if (_stmt.isNull(_cursorIndexOfRemark)) {
            _tmpRemark = null;
          } else {
            _tmpRemark = _stmt.getText(_cursorIndexOfRemark);
          }
          _item.setRemark(_tmpRemark);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpTime;
          if (_stmt.isNull(_cursorIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_cursorIndexOfTime);
          }
          _item.setTime(_tmpTime);
          final long _tmpMillis;
          // millis is read as a full long, so values beyond int range are kept.
          _tmpMillis = _stmt.getLong(_cursorIndexOfMillis);
          _item.setMillis(_tmpMillis);
          final int _tmpReads;
          _tmpReads = (int) (_stmt.getLong(_cursorIndexOfReads));
          _item.setReads(_tmpReads);
          // pinned is read as a number and any non-zero value maps to true, which matches the 1/0
          // written by the adapters and by updatePinnedUserList.
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final int _tmpRemind;
          _tmpRemind = (int) (_stmt.getLong(_cursorIndexOfRemind));
          _item.setRemind(_tmpRemind);
          final String _tmpDrafts;
          if (_stmt.isNull(_cursorIndexOfDrafts)) {
            _tmpDrafts = null;
          } else {
            _tmpDrafts = _stmt.getText(_cursorIndexOfDrafts);
          }
          _item.setDrafts(_tmpDrafts);
          final String _tmpForward;
          if (_stmt.isNull(_cursorIndexOfForward)) {
            _tmpForward = null;
          } else {
            _tmpForward = _stmt.getText(_cursorIndexOfForward);
          }
          _item.setForward(_tmpForward);
          final String _tmpBcgImg;
          if (_stmt.isNull(_cursorIndexOfBcgImg)) {
            _tmpBcgImg = null;
          } else {
            _tmpBcgImg = _stmt.getText(_cursorIndexOfBcgImg);
          }
          _item.setBcgImg(_tmpBcgImg);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Although the parameter is named userId, its value is matched against chatId. Returns the first
  // matching conversation row, or null.
  @Override
  public UserListBean getUserListByUserId(final String userId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // There is no LIMIT or ORDER BY. Only the first row stepped to is mapped and the rest are
      // ignored.
      final String _sql = "SELECT * FROM UserListBean WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfChatId = SQLiteStatementUtil.getColumnIndex(_stmt, "chatId");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
        final int _cursorIndexOfAvatar = SQLiteStatementUtil.getColumnIndex(_stmt, "avatar");
        final int _cursorIndexOfRemark = SQLiteStatementUtil.getColumnIndex(_stmt, "remark");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfMillis = SQLiteStatementUtil.getColumnIndex(_stmt, "millis");
        final int _cursorIndexOfReads = SQLiteStatementUtil.getColumnIndex(_stmt, "reads");
        final int _cursorIndexOfPinned = SQLiteStatementUtil.getColumnIndex(_stmt, "pinned");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfRemind = SQLiteStatementUtil.getColumnIndex(_stmt, "remind");
        final int _cursorIndexOfDrafts = SQLiteStatementUtil.getColumnIndex(_stmt, "drafts");
        final int _cursorIndexOfForward = SQLiteStatementUtil.getColumnIndex(_stmt, "forward");
        final int _cursorIndexOfBcgImg = SQLiteStatementUtil.getColumnIndex(_stmt, "bcgImg");
        final UserListBean _result;
        if (_stmt.step()) {
          _result = new UserListBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _result.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _result.setMsgType(_tmpMsgType);
          final String _tmpChatId;
          if (_stmt.isNull(_cursorIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_cursorIndexOfChatId);
          }
          _result.setChatId(_tmpChatId);
          final String _tmpName;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpAvatar;
          if (_stmt.isNull(_cursorIndexOfAvatar)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _stmt.getText(_cursorIndexOfAvatar);
          }
          _result.setAvatar(_tmpAvatar);
          final String _tmpRemark;
          if (_stmt.isNull(_cursorIndexOfRemark)) {
            _tmpRemark = null;
          } else {
            _tmpRemark = _stmt.getText(_cursorIndexOfRemark);
          }
          _result.setRemark(_tmpRemark);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _result.setMsg(_tmpMsg);
          final String _tmpTime;
          if (_stmt.isNull(_cursorIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_cursorIndexOfTime);
          }
          _result.setTime(_tmpTime);
          final long _tmpMillis;
          _tmpMillis = _stmt.getLong(_cursorIndexOfMillis);
          _result.setMillis(_tmpMillis);
          final int _tmpReads;
          _tmpReads = (int) (_stmt.getLong(_cursorIndexOfReads));
          _result.setReads(_tmpReads);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _result.setPinned(_tmpPinned);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _result.setState(_tmpState);
          final int _tmpRemind;
          _tmpRemind = (int) (_stmt.getLong(_cursorIndexOfRemind));
          _result.setRemind(_tmpRemind);
          final String _tmpDrafts;
          if (_stmt.isNull(_cursorIndexOfDrafts)) {
            _tmpDrafts = null;
          } else {
            _tmpDrafts = _stmt.getText(_cursorIndexOfDrafts);
          }
          _result.setDrafts(_tmpDrafts);
          final String _tmpForward;
          if (_stmt.isNull(_cursorIndexOfForward)) {
            _tmpForward = null;
          } else {
            _tmpForward = _stmt.getText(_cursorIndexOfForward);
          }
          _result.setForward(_tmpForward);
          final String _tmpBcgImg;
          if (_stmt.isNull(_cursorIndexOfBcgImg)) {
            _tmpBcgImg = null;
          } else {
            _tmpBcgImg = _stmt.getText(_cursorIndexOfBcgImg);
          }
          _result.setBcgImg(_tmpBcgImg);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the conversations that have a forward value, sorted by that value in descending order.
  @Override
  public List<UserListBean> getUserListForward() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // forward IS NOT NULL drops rows where the column was never set or was set to NULL by one of
      // the updates. Sorting uses the stored forward values, descending.
      final String _sql = "SELECT * FROM UserListBean WHERE forward IS NOT NULL ORDER BY forward DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfChatId = SQLiteStatementUtil.getColumnIndex(_stmt, "chatId");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
        final int _cursorIndexOfAvatar = SQLiteStatementUtil.getColumnIndex(_stmt, "avatar");
        final int _cursorIndexOfRemark = SQLiteStatementUtil.getColumnIndex(_stmt, "remark");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfMillis = SQLiteStatementUtil.getColumnIndex(_stmt, "millis");
        final int _cursorIndexOfReads = SQLiteStatementUtil.getColumnIndex(_stmt, "reads");
        final int _cursorIndexOfPinned = SQLiteStatementUtil.getColumnIndex(_stmt, "pinned");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfRemind = SQLiteStatementUtil.getColumnIndex(_stmt, "remind");
        final int _cursorIndexOfDrafts = SQLiteStatementUtil.getColumnIndex(_stmt, "drafts");
        final int _cursorIndexOfForward = SQLiteStatementUtil.getColumnIndex(_stmt, "forward");
        final int _cursorIndexOfBcgImg = SQLiteStatementUtil.getColumnIndex(_stmt, "bcgImg");
        final List<UserListBean> _result = new ArrayList<UserListBean>();
        while (_stmt.step()) {
          final UserListBean _item;
          _item = new UserListBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpChatId;
          if (_stmt.isNull(_cursorIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_cursorIndexOfChatId);
          }
          _item.setChatId(_tmpChatId);
          final String _tmpName;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpAvatar;
          if (_stmt.isNull(_cursorIndexOfAvatar)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _stmt.getText(_cursorIndexOfAvatar);
          }
          _item.setAvatar(_tmpAvatar);
          final String _tmpRemark;
          if (_stmt.isNull(_cursorIndexOfRemark)) {
            _tmpRemark = null;
          } else {
            _tmpRemark = _stmt.getText(_cursorIndexOfRemark);
          }
          _item.setRemark(_tmpRemark);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpTime;
          if (_stmt.isNull(_cursorIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_cursorIndexOfTime);
          }
          _item.setTime(_tmpTime);
          final long _tmpMillis;
          _tmpMillis = _stmt.getLong(_cursorIndexOfMillis);
          _item.setMillis(_tmpMillis);
          final int _tmpReads;
          _tmpReads = (int) (_stmt.getLong(_cursorIndexOfReads));
          _item.setReads(_tmpReads);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final int _tmpRemind;
          _tmpRemind = (int) (_stmt.getLong(_cursorIndexOfRemind));
          _item.setRemind(_tmpRemind);
          final String _tmpDrafts;
          if (_stmt.isNull(_cursorIndexOfDrafts)) {
            _tmpDrafts = null;
          } else {
            _tmpDrafts = _stmt.getText(_cursorIndexOfDrafts);
          }
          _item.setDrafts(_tmpDrafts);
          final String _tmpForward;
          if (_stmt.isNull(_cursorIndexOfForward)) {
            _tmpForward = null;
          } else {
            _tmpForward = _stmt.getText(_cursorIndexOfForward);
          }
          _item.setForward(_tmpForward);
          final String _tmpBcgImg;
          if (_stmt.isNull(_cursorIndexOfBcgImg)) {
            _tmpBcgImg = null;
          } else {
            _tmpBcgImg = _stmt.getText(_cursorIndexOfBcgImg);
          }
          _item.setBcgImg(_tmpBcgImg);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Loads every message row with no filter and no order. The list can be large, and its order is
  // whatever SQLite returns.
  @Override
  public List<UserMsgBean> getUserMsgAll() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM UserMsgBean";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        while (_stmt.step()) {
          final UserMsgBean _item;
          _item = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item.setSort(_tmpSort);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Loads one page of a group chat regardless of message type: the newest page is selected and
  // then returned in ascending order, like getHistoryMsgByGroupId without the type filter.
  @Override
  public List<UserMsgBean> getUserMsgByGroupId(final int number, final int total,
      final String groupId, final int chatType) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // There are always four placeholders: chatType 1, groupId 2, LIMIT 3, OFFSET 4. Example:
      // number 1 with total 15 gives OFFSET 0 and the 15 latest rows; number 2 gives OFFSET 15.
      final String _sql = "SELECT * FROM (SELECT * FROM UserMsgBean WHERE chatType = ? AND groupId = ? ORDER BY sort DESC , id DESC LIMIT ? OFFSET (? - 1) * 15) ORDER BY sort ASC , id ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        _argIndex = 3;
        // total is the page size and number is the 1-based page index fed into (number - 1) * 15.
        // A number of 0 gives a negative offset, which SQLite treats as 0, and a negative total
        // means SQLite applies no upper bound.
        _stmt.bindLong(_argIndex, total);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, number);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        while (_stmt.step()) {
          final UserMsgBean _item;
          _item = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item.setSort(_tmpSort);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // User-chat paging: the same query as getUserMsgByGroupId, with userId in place of groupId.
  @Override
  public List<UserMsgBean> getUserMsgByUserId(final int number, final int total,
      final String userId, final int chatType) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Both ORDER BY levels use sort then id, so the page boundaries and the output order agree
      // on ties.
      final String _sql = "SELECT * FROM (SELECT * FROM UserMsgBean WHERE chatType = ? AND userId = ? ORDER BY sort DESC , id DESC LIMIT ? OFFSET (? - 1) * 15) ORDER BY sort ASC , id ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 3;
        // total goes to LIMIT and number to the OFFSET expression. With total 10 and number 3, the
        // query skips 30 rows and returns up to 10.
        _stmt.bindLong(_argIndex, total);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, number);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        while (_stmt.step()) {
          final UserMsgBean _item;
          _item = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item.setSort(_tmpSort);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the latest message of a group chat, meaning the highest sort and then the highest id,
  // or null when the chat has none.
  @Override
  public UserMsgBean getUserMsgInfoByGroupId(final String groupId, final int chatType) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // LIMIT 1 after the descending sort selects only the newest row.
      final String _sql = "SELECT * FROM UserMsgBean WHERE chatType = ? AND groupId = ? ORDER BY sort DESC , id DESC LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final UserMsgBean _result;
        // A row fills every one of the nineteen fields. No match leaves the result null, so
        // callers must check for null before use.
        if (_stmt.step()) {
          _result = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _result.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _result.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _result.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _result.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _result.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _result.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _result.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _result.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _result.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _result.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _result.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _result.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _result.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _result.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _result.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _result.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _result.setSort(_tmpSort);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns every message whose quoteId equals the argument, in no set order. A null argument
  // matches nothing and yields an empty list.
  @Override
  public List<UserMsgBean> getUserMsgInfoByQuoteId(final String quoteId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // There is no chatType or chat filter, so matches can come from any chat.
      final String _sql = "SELECT * FROM UserMsgBean WHERE quoteId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (quoteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, quoteId);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        while (_stmt.step()) {
          final UserMsgBean _item;
          _item = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item.setSort(_tmpSort);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Latest message of a user chat, or null. Mirrors getUserMsgInfoByGroupId, using userId.
  @Override
  public UserMsgBean getUserMsgInfoByUserId(final String userId, final int chatType) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The newest row by sort and id wins. Ties on sort fall to the higher id.
      final String _sql = "SELECT * FROM UserMsgBean WHERE chatType = ? AND userId = ? ORDER BY sort DESC , id DESC LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final UserMsgBean _result;
        if (_stmt.step()) {
          _result = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _result.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _result.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _result.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _result.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _result.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _result.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _result.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _result.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _result.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _result.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _result.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _result.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _result.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _result.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _result.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _result.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _result.setSort(_tmpSort);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up a message by uuid and returns the first match or null. There is no LIMIT, so if a
  // uuid is stored more than once, the first row SQLite yields is returned.
  @Override
  public UserMsgBean getUserMsgInfoByUuid(final String uuid) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM UserMsgBean WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final UserMsgBean _result;
        // Only one step is taken, so later rows with the same uuid are never read.
        if (_stmt.step()) {
          _result = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _result.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _result.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _result.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _result.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _result.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _result.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _result.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _result.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _result.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _result.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _result.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _result.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _result.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _result.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _result.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _result.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _result.setSort(_tmpSort);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the messages of a group chat whose type is in the list and whose text matches a LIKE
  // pattern, in ascending order by sort then id.
  @Override
  public List<UserMsgBean> getUserMsgSearchByGroupId(final String groupId, final int chatType,
      final List<Integer> msgType, final String msg) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // Here groupId comes before the IN list, so the parameter layout differs from the history
    // queries: chatType 1, groupId 2, types from 3, pattern last.
    _stringBuilder.append("SELECT * FROM UserMsgBean WHERE chatType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND msgType IN (");
    // A null list still reserves one slot, which is bound to NULL below.
    final int _inputSize = (msgType == null) ? 1 : msgType.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND msg LIKE ");
    _stringBuilder.append("?");
    // ORDER BY without a direction is ascending.
    _stringBuilder.append(" ORDER BY sort , id");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        // Type slots start at 3 because groupId already took 2.
        _argIndex = 3;
        if (msgType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : msgType) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // The pattern goes at 3 + n. Types [1, 2, 5] occupy 3 to 5 and the pattern goes to 6.
        _argIndex = 3 + _inputSize;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        while (_stmt.step()) {
          final UserMsgBean _item_1;
          _item_1 = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item_1.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item_1.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item_1.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item_1.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item_1.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item_1.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item_1.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item_1.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item_1.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item_1.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item_1.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item_1.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item_1.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item_1.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item_1.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item_1.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item_1.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item_1.setSort(_tmpSort);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // userId version of getUserMsgSearchByGroupId, with the same layout: chatType, userId, types,
  // pattern.
  @Override
  public List<UserMsgBean> getUserMsgSearchByUserId(final String userId, final int chatType,
      final List<Integer> msgType, final String msg) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM UserMsgBean WHERE chatType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND msgType IN (");
    final int _inputSize = (msgType == null) ? 1 : msgType.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND msg LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY sort , id");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 3;
        if (msgType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : msgType) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // For an empty type list the pattern is bound at 3, and the IN () already matches nothing.
        _argIndex = 3 + _inputSize;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndex(_stmt, "groupId");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndex(_stmt, "cover");
        final int _cursorIndexOfUpload = SQLiteStatementUtil.getColumnIndex(_stmt, "upload");
        final int _cursorIndexOfRevokeType = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeType");
        final int _cursorIndexOfRevokeMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeMsg");
        final int _cursorIndexOfRevokeTime = SQLiteStatementUtil.getColumnIndex(_stmt, "revokeTime");
        final int _cursorIndexOfQuoteId = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteId");
        final int _cursorIndexOfQuoteUser = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteUser");
        final int _cursorIndexOfQuoteMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteMsg");
        final int _cursorIndexOfQuoteType = SQLiteStatementUtil.getColumnIndex(_stmt, "quoteType");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfSort = SQLiteStatementUtil.getColumnIndex(_stmt, "sort");
        final List<UserMsgBean> _result = new ArrayList<UserMsgBean>();
        while (_stmt.step()) {
          final UserMsgBean _item_1;
          _item_1 = new UserMsgBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item_1.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item_1.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item_1.setMsgType(_tmpMsgType);
          final String _tmpGroupId;
          if (_stmt.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_cursorIndexOfGroupId);
          }
          _item_1.setGroupId(_tmpGroupId);
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          _item_1.setUuid(_tmpUuid);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item_1.setState(_tmpState);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item_1.setMsg(_tmpMsg);
          final String _tmpCover;
          if (_stmt.isNull(_cursorIndexOfCover)) {
            _tmpCover = null;
          } else {
            _tmpCover = _stmt.getText(_cursorIndexOfCover);
          }
          _item_1.setCover(_tmpCover);
          final int _tmpUpload;
          _tmpUpload = (int) (_stmt.getLong(_cursorIndexOfUpload));
          _item_1.setUpload(_tmpUpload);
          final int _tmpRevokeType;
          _tmpRevokeType = (int) (_stmt.getLong(_cursorIndexOfRevokeType));
          _item_1.setRevokeType(_tmpRevokeType);
          final String _tmpRevokeMsg;
          if (_stmt.isNull(_cursorIndexOfRevokeMsg)) {
            _tmpRevokeMsg = null;
          } else {
            _tmpRevokeMsg = _stmt.getText(_cursorIndexOfRevokeMsg);
          }
          _item_1.setRevokeMsg(_tmpRevokeMsg);
          final long _tmpRevokeTime;
          _tmpRevokeTime = _stmt.getLong(_cursorIndexOfRevokeTime);
          _item_1.setRevokeTime(_tmpRevokeTime);
          final String _tmpQuoteId;
          if (_stmt.isNull(_cursorIndexOfQuoteId)) {
            _tmpQuoteId = null;
          } else {
            _tmpQuoteId = _stmt.getText(_cursorIndexOfQuoteId);
          }
          _item_1.setQuoteId(_tmpQuoteId);
          final String _tmpQuoteUser;
          if (_stmt.isNull(_cursorIndexOfQuoteUser)) {
            _tmpQuoteUser = null;
          } else {
            _tmpQuoteUser = _stmt.getText(_cursorIndexOfQuoteUser);
          }
          _item_1.setQuoteUser(_tmpQuoteUser);
          final String _tmpQuoteMsg;
          if (_stmt.isNull(_cursorIndexOfQuoteMsg)) {
            _tmpQuoteMsg = null;
          } else {
            _tmpQuoteMsg = _stmt.getText(_cursorIndexOfQuoteMsg);
          }
          _item_1.setQuoteMsg(_tmpQuoteMsg);
          final int _tmpQuoteType;
          _tmpQuoteType = (int) (_stmt.getLong(_cursorIndexOfQuoteType));
          _item_1.setQuoteType(_tmpQuoteType);
          final long _tmpTime;
          _tmpTime = _stmt.getLong(_cursorIndexOfTime);
          _item_1.setTime(_tmpTime);
          final String _tmpSort;
          if (_stmt.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _stmt.getText(_cursorIndexOfSort);
          }
          _item_1.setSort(_tmpSort);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Inserts one AppUserDataBean in a write transaction. A constraint clash aborts with an
  // exception instead of replacing the row.
  @Override
  public void insertAppUserData(final AppUserDataBean appUserData) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // insert binds the bean through the adapter and steps once. The new row id is not returned
      // to the caller.
      __insertAdapterOfAppUserDataBean.insert(_connection, appUserData);
      return null;
    });
  }

  // Inserts any number of group member beans in one transaction. A conflict on any one of them
  // aborts, and none of the call's inserts are committed. An empty array inserts nothing.
  @Override
  public void insertUserGroup(final UserGroupBean... userGroupBean) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfUserGroupBean.insert(_connection, userGroupBean);
      return null;
    });
  }

  // Varargs insert for conversation rows in one transaction. Each bean with id 0 is inserted with
  // a NULL id through nullif.
  @Override
  public void insertUserList(final UserListBean... userListBean) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfUserListBean.insert(_connection, userListBean);
      return null;
    });
  }

  // Varargs insert for messages with OR REPLACE semantics: a bean whose key already exists
  // overwrites that row instead of failing.
  @Override
  public void insertUserMsg(final UserMsgBean... userMsg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfUserMsgBean.insert(_connection, userMsg);
      return null;
    });
  }

  // Observable form of getAppUserData. It returns a LiveData whose value is recomputed whenever
  // the AppUserDataBean table changes while observed, and the value is null when no row has the
  // type.
  @Override
  public LiveData liveDataAppUserData(final int type) {
    // The SQL is fixed here and captured by the compute lambda, which binds type again on every
    // rerun.
    final String _sql = "SELECT * FROM AppUserDataBean WHERE type = ?";
    // The table array names what the invalidation tracker watches. The false argument means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppUserDataBean"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndex(_stmt, "type");
        final int _cursorIndexOfMaterial = SQLiteStatementUtil.getColumnIndex(_stmt, "material");
        final AppUserDataBean _result;
        if (_stmt.step()) {
          _result = new AppUserDataBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _result.setId(_tmpId);
          final int _tmpType;
          _tmpType = (int) (_stmt.getLong(_cursorIndexOfType));
          _result.setType(_tmpType);
          final String _tmpMaterial;
          if (_stmt.isNull(_cursorIndexOfMaterial)) {
            _tmpMaterial = null;
          } else {
            _tmpMaterial = _stmt.getText(_cursorIndexOfMaterial);
          }
          _result.setMaterial(_tmpMaterial);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // LiveData over the full conversation list, in the same pinned-then-millis order as
  // getUserListAll. Any write to UserListBean, including those made by this class, triggers a new
  // query.
  @Override
  public LiveData liveDataUserList() {
    final String _sql = "SELECT * FROM UserListBean ORDER BY pinned DESC, millis DESC";
    // Only UserListBean is watched, so writes to other tables do not refresh this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"UserListBean"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfChatId = SQLiteStatementUtil.getColumnIndex(_stmt, "chatId");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
        final int _cursorIndexOfAvatar = SQLiteStatementUtil.getColumnIndex(_stmt, "avatar");
        final int _cursorIndexOfRemark = SQLiteStatementUtil.getColumnIndex(_stmt, "remark");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfMillis = SQLiteStatementUtil.getColumnIndex(_stmt, "millis");
        final int _cursorIndexOfReads = SQLiteStatementUtil.getColumnIndex(_stmt, "reads");
        final int _cursorIndexOfPinned = SQLiteStatementUtil.getColumnIndex(_stmt, "pinned");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfRemind = SQLiteStatementUtil.getColumnIndex(_stmt, "remind");
        final int _cursorIndexOfDrafts = SQLiteStatementUtil.getColumnIndex(_stmt, "drafts");
        final int _cursorIndexOfForward = SQLiteStatementUtil.getColumnIndex(_stmt, "forward");
        final int _cursorIndexOfBcgImg = SQLiteStatementUtil.getColumnIndex(_stmt, "bcgImg");
        final List<UserListBean> _result = new ArrayList<UserListBean>();
        while (_stmt.step()) {
          final UserListBean _item;
          _item = new UserListBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpChatId;
          if (_stmt.isNull(_cursorIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_cursorIndexOfChatId);
          }
          _item.setChatId(_tmpChatId);
          final String _tmpName;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpAvatar;
          if (_stmt.isNull(_cursorIndexOfAvatar)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _stmt.getText(_cursorIndexOfAvatar);
          }
          _item.setAvatar(_tmpAvatar);
          final String _tmpRemark;
          if (_stmt.isNull(_cursorIndexOfRemark)) {
            _tmpRemark = null;
          } else {
            _tmpRemark = _stmt.getText(_cursorIndexOfRemark);
          }
          _item.setRemark(_tmpRemark);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpTime;
          if (_stmt.isNull(_cursorIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_cursorIndexOfTime);
          }
          _item.setTime(_tmpTime);
          final long _tmpMillis;
          _tmpMillis = _stmt.getLong(_cursorIndexOfMillis);
          _item.setMillis(_tmpMillis);
          final int _tmpReads;
          _tmpReads = (int) (_stmt.getLong(_cursorIndexOfReads));
          _item.setReads(_tmpReads);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final int _tmpRemind;
          _tmpRemind = (int) (_stmt.getLong(_cursorIndexOfRemind));
          _item.setRemind(_tmpRemind);
          final String _tmpDrafts;
          if (_stmt.isNull(_cursorIndexOfDrafts)) {
            _tmpDrafts = null;
          } else {
            _tmpDrafts = _stmt.getText(_cursorIndexOfDrafts);
          }
          _item.setDrafts(_tmpDrafts);
          final String _tmpForward;
          if (_stmt.isNull(_cursorIndexOfForward)) {
            _tmpForward = null;
          } else {
            _tmpForward = _stmt.getText(_cursorIndexOfForward);
          }
          _item.setForward(_tmpForward);
          final String _tmpBcgImg;
          if (_stmt.isNull(_cursorIndexOfBcgImg)) {
            _tmpBcgImg = null;
          } else {
            _tmpBcgImg = _stmt.getText(_cursorIndexOfBcgImg);
          }
          _item.setBcgImg(_tmpBcgImg);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // LiveData of conversations whose state column equals the argument. The value passed as reads is
  // compared with state, not with the reads column.
  @Override
  public LiveData liveDataUserReadsList(final int reads) {
    final String _sql = "SELECT * FROM UserListBean WHERE state = ? ORDER BY pinned DESC, millis DESC";
    return __db.getInvalidationTracker().createLiveData(new String[]{"UserListBean"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Bound on every recomputation, so the filter value is always the one passed when the
        // LiveData was created.
        _stmt.bindLong(_argIndex, reads);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
        final int _cursorIndexOfChatType = SQLiteStatementUtil.getColumnIndex(_stmt, "chatType");
        final int _cursorIndexOfMsgType = SQLiteStatementUtil.getColumnIndex(_stmt, "msgType");
        final int _cursorIndexOfChatId = SQLiteStatementUtil.getColumnIndex(_stmt, "chatId");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
        final int _cursorIndexOfAvatar = SQLiteStatementUtil.getColumnIndex(_stmt, "avatar");
        final int _cursorIndexOfRemark = SQLiteStatementUtil.getColumnIndex(_stmt, "remark");
        final int _cursorIndexOfMsg = SQLiteStatementUtil.getColumnIndex(_stmt, "msg");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndex(_stmt, "time");
        final int _cursorIndexOfMillis = SQLiteStatementUtil.getColumnIndex(_stmt, "millis");
        final int _cursorIndexOfReads = SQLiteStatementUtil.getColumnIndex(_stmt, "reads");
        final int _cursorIndexOfPinned = SQLiteStatementUtil.getColumnIndex(_stmt, "pinned");
        final int _cursorIndexOfState = SQLiteStatementUtil.getColumnIndex(_stmt, "state");
        final int _cursorIndexOfRemind = SQLiteStatementUtil.getColumnIndex(_stmt, "remind");
        final int _cursorIndexOfDrafts = SQLiteStatementUtil.getColumnIndex(_stmt, "drafts");
        final int _cursorIndexOfForward = SQLiteStatementUtil.getColumnIndex(_stmt, "forward");
        final int _cursorIndexOfBcgImg = SQLiteStatementUtil.getColumnIndex(_stmt, "bcgImg");
        final List<UserListBean> _result = new ArrayList<UserListBean>();
        while (_stmt.step()) {
          final UserListBean _item;
          _item = new UserListBean();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          _item.setId(_tmpId);
          final int _tmpChatType;
          _tmpChatType = (int) (_stmt.getLong(_cursorIndexOfChatType));
          _item.setChatType(_tmpChatType);
          final int _tmpMsgType;
          _tmpMsgType = (int) (_stmt.getLong(_cursorIndexOfMsgType));
          _item.setMsgType(_tmpMsgType);
          final String _tmpChatId;
          if (_stmt.isNull(_cursorIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_cursorIndexOfChatId);
          }
          _item.setChatId(_tmpChatId);
          final String _tmpName;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpAvatar;
          if (_stmt.isNull(_cursorIndexOfAvatar)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _stmt.getText(_cursorIndexOfAvatar);
          }
          _item.setAvatar(_tmpAvatar);
          final String _tmpRemark;
          if (_stmt.isNull(_cursorIndexOfRemark)) {
            _tmpRemark = null;
          } else {
            _tmpRemark = _stmt.getText(_cursorIndexOfRemark);
          }
          _item.setRemark(_tmpRemark);
          final String _tmpMsg;
          if (_stmt.isNull(_cursorIndexOfMsg)) {
            _tmpMsg = null;
          } else {
            _tmpMsg = _stmt.getText(_cursorIndexOfMsg);
          }
          _item.setMsg(_tmpMsg);
          final String _tmpTime;
          if (_stmt.isNull(_cursorIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_cursorIndexOfTime);
          }
          _item.setTime(_tmpTime);
          final long _tmpMillis;
          _tmpMillis = _stmt.getLong(_cursorIndexOfMillis);
          _item.setMillis(_tmpMillis);
          final int _tmpReads;
          _tmpReads = (int) (_stmt.getLong(_cursorIndexOfReads));
          _item.setReads(_tmpReads);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_cursorIndexOfState));
          _item.setState(_tmpState);
          final int _tmpRemind;
          _tmpRemind = (int) (_stmt.getLong(_cursorIndexOfRemind));
          _item.setRemind(_tmpRemind);
          final String _tmpDrafts;
          if (_stmt.isNull(_cursorIndexOfDrafts)) {
            _tmpDrafts = null;
          } else {
            _tmpDrafts = _stmt.getText(_cursorIndexOfDrafts);
          }
          _item.setDrafts(_tmpDrafts);
          final String _tmpForward;
          if (_stmt.isNull(_cursorIndexOfForward)) {
            _tmpForward = null;
          } else {
            _tmpForward = _stmt.getText(_cursorIndexOfForward);
          }
          _item.setForward(_tmpForward);
          final String _tmpBcgImg;
          if (_stmt.isNull(_cursorIndexOfBcgImg)) {
            _tmpBcgImg = null;
          } else {
            _tmpBcgImg = _stmt.getText(_cursorIndexOfBcgImg);
          }
          _item.setBcgImg(_tmpBcgImg);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sets material on the rows with the given type. It never inserts, so when no row has that type
  // the call changes nothing.
  @Override
  public void updateAppUserData(final int type, final String list) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Every row with that type is updated, not only one.
      final String _sql = "UPDATE AppUserDataBean SET material = ? WHERE type = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (list == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, list);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, type);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Replaces the drafts text of the conversation whose chatId equals userId. millis is left alone,
  // so the row keeps its place in millis-ordered lists.
  @Override
  public void updateDraftsListByUserId(final String userId, final String drafts) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET drafts = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (drafts == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, drafts);
        }
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Writes name and avatar together for the rows matching chatId. A null argument writes NULL into
  // its column instead of keeping the old value.
  @Override
  public void updateInfoUserList(final String chatId, final String name, final String avatar) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET name = ? , avatar = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 2;
        if (avatar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, avatar);
        }
        _argIndex = 3;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Refreshes a conversation's preview: message text, type, display time, the millis sort
  // timestamp and the reads count, matched on chatId = userId. Because millis changes, the row can
  // move within the millis-ordered lists.
  @Override
  public void updateMainUserList(final String userId, final String msg, final int msgType,
      final String time, final long millis, final int reads) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Six placeholders in SET-then-WHERE order, with the chatId key bound last, at 6.
      final String _sql = "UPDATE UserListBean SET msg = ? , msgType = ? , time = ? , millis = ? , reads = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 3;
        if (time == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, time);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, millis);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, reads);
        _argIndex = 6;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Updates the preview msg, time and msgType but not millis or reads, so the row keeps its place
  // in millis-ordered lists.
  @Override
  public void updateNewMsgListByUserId(final String userId, final String msg, final String time,
      final int msgType) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ? , time = ? , msgType = ?  WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        if (time == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, time);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 4;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Sets the pinned flag, converting the boolean to 1 or 0 to match what the insert and update
  // adapters store.
  @Override
  public void updatePinnedUserList(final String userId, final boolean pinned) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET pinned = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final int _tmp;
        _tmp = pinned ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Sets quoteType on the message with the given uuid. Every row sharing that uuid is updated.
  @Override
  public void updateQuoteUserMsg(final String uuid, final int quoteType) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserMsgBean SET quoteType = ? WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, quoteType);
        _argIndex = 2;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Writes remind on the conversation row whose chatId equals the argument named uuid.
  @Override
  public void updateRemindUserList(final String uuid, final int remind) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET remind = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, remind);
        _argIndex = 2;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Rewrites msgType and msg of the message with that uuid. The revoke columns are left untouched,
  // unlike the six-argument overload.
  @Override
  public void updateRevokeUserMsg(final String uuid, final int msgType, final String msg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserMsgBean SET msgType = ? , msg = ? WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 2;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 3;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Writes the String argument loacl into sort and the int argument sort into state, following the
  // placeholder order sort = ?, state = ?. Example: ("u1", "200", 2) stores sort "200" and state 2
  // on the row with uuid "u1".
  @Override
  public void updateSortUserMsg(final String uuid, final String loacl, final int sort) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserMsgBean SET sort = ? , state = ? WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (loacl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, loacl);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sort);
        _argIndex = 3;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Sets the state column of the conversations matching chatId. liveDataUserReadsList filters on
  // this column, so its observers are refreshed.
  @Override
  public void updateStateUserList(final String chatId, final int state) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET state = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 2;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Sets state on the messages with that uuid. A null uuid matches nothing.
  @Override
  public void updateStateUserMsg(final String uuid, final int state) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserMsgBean SET state = ? WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 2;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Updates msg, msgType and reads without touching time or millis.
  @Override
  public void updateSystemUserList(final String chatId, final String msg, final int msgType,
      final int reads) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ? , msgType = ? , reads = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, reads);
        _argIndex = 4;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Sets only the reads count for the chatId. Callers pass the final value, because there is no
  // increment in the SQL.
  @Override
  public void updateUnReadUserList(final String chatId, final int reads) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET reads = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reads);
        _argIndex = 2;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Writes the int argument named state into the upload column, along with msg, for the message
  // with that uuid. The state column itself is unchanged.
  @Override
  public void updateUploadUserMsg(final String uuid, final int state, final String msg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserMsgBean SET upload = ? , msg = ? WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 2;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 3;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Updates name, avatar and remark of every group member row with that userId. otherRemark and
  // identity keep their stored values.
  @Override
  public void updateUserGroupByUserId(final String userId, final String name, final String avatar,
      final String remark) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserGroupBean SET name = ? , avatar = ? , remark = ? WHERE userId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 2;
        if (avatar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, avatar);
        }
        _argIndex = 3;
        if (remark == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, remark);
        }
        _argIndex = 4;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Whole-row updates for each bean, matched by id, in one transaction. handleMultiple runs the
  // adapter once per element and sums the affected rows, a total this method drops.
  @Override
  public void updateUserListAll(final UserListBean... userListBean) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfUserListBean.handleMultiple(_connection, userListBean);
      return null;
    });
  }

  // Message counterpart of updateUserListAll. Beans whose id matches no row are skipped without
  // error.
  @Override
  public void updateUserMsgAll(final UserMsgBean... userMsg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfUserMsgBean.handleMultiple(_connection, userMsg);
      return null;
    });
  }

  // Overload that also sets millis when saving a draft, so the conversation can move within the
  // millis-ordered lists.
  @Override
  public void updateDraftsListByUserId(final String userId, final String drafts, final long millis) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET drafts = ? , millis = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (drafts == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, drafts);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, millis);
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Overload that updates msg, avatar, millis and reads. msgType and time keep their old values.
  @Override
  public void updateMainUserList(final String userId, final String msg, final String avatar,
      final long millis, final int reads) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ? , avatar = ? , millis = ? , reads = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        if (avatar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, avatar);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, millis);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, reads);
        _argIndex = 5;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Smallest overload: replaces only msg for the chatId.
  @Override
  public void updateNewMsgListByUserId(final String userId, final String msg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ?  WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Full revoke update: msgType, msg and the three revoke columns in one statement, so the five
  // columns change together.
  @Override
  public void updateRevokeUserMsg(final String uuid, final int msgType, final String msg,
      final int revokeType, final String revokeMsg, final long revokeTime) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserMsgBean SET msgType = ? , msg = ? , revokeType = ? , revokeMsg = ? , revokeTime = ? WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 2;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, revokeType);
        _argIndex = 4;
        if (revokeMsg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, revokeMsg);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, revokeTime);
        _argIndex = 6;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Like the three-argument updateSortUserMsg, but it also replaces uuid: the row is found by the
  // old uuid and given newUuid. After this call, uuid lookups have to use newUuid.
  @Override
  public void updateSortUserMsg(final String uuid, final String loacl, final int sort,
      final String newUuid) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // WHERE uuid binds the old value at 4, while SET uuid takes newUuid at 3. Swapping the two
      // would find no row.
      final String _sql = "UPDATE UserMsgBean SET sort = ? , state = ? , uuid = ? WHERE uuid = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (loacl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, loacl);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sort);
        _argIndex = 3;
        if (newUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, newUuid);
        }
        _argIndex = 4;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Overload that refreshes msg, avatar, time and reads, leaving msgType and millis unchanged.
  @Override
  public void updateMainUserList(final String userId, final String msg, final String avatar,
      final String time, final int reads) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ? , avatar = ? , time = ? , reads = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        if (avatar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, avatar);
        }
        _argIndex = 3;
        if (time == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, time);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, reads);
        _argIndex = 5;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Overload that refreshes msg, msgType, time and millis but not reads.
  @Override
  public void updateMainUserList(final String userId, final String msg, final int msgType,
      final String time, final long millis) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ? , msgType = ? , time = ? , millis = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 3;
        if (time == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, time);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, millis);
        _argIndex = 5;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Same as the previous overload plus forward. A null forward clears the column, which removes
  // the row from getUserListForward.
  @Override
  public void updateMainUserList(final String userId, final String msg, final int msgType,
      final String time, final long millis, final String forward) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ? , msgType = ? , time = ? , millis = ? , forward = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 3;
        if (time == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, time);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, millis);
        _argIndex = 5;
        if (forward == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, forward);
        }
        _argIndex = 6;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Widest preview overload: it also sets reads and remind, with seven placeholders and chatId
  // last.
  @Override
  public void updateMainUserList(final String userId, final String msg, final int msgType,
      final String time, final long millis, final int reads, final int remind) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE UserListBean SET msg = ? , msgType = ? , time = ? , millis = ? , reads = ? , remind = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (msg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, msg);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, msgType);
        _argIndex = 3;
        if (time == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, time);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, millis);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, reads);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, remind);
        _argIndex = 7;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Static list of the type converter classes this DAO needs. It is empty because every column
  // maps directly to a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
