// Stand-in for the IM SDK: the local message store of one user (a small SQLite database in
// the app's databases dir), from which RongIMClient builds history, conversations and unread
// counts. A message is stored when its @MessageTag flag says persisted, counted as unread
// when it says counted.
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

final class MessageStore extends SQLiteOpenHelper {
    private static final String COUNT_UNREAD = "(SELECT COUNT(*) FROM message u WHERE u.type = c.type"
            + " AND u.target_id = c.target_id AND u.direction = 'RECEIVE' AND u.counted = 1"
            + " AND (u.received_flag & 1) = 0)";
    // Each conversation with its latest message and unread count.
    private static final String CONVERSATIONS = "SELECT c.top, " + COUNT_UNREAD + ", m.* FROM conversation c"
            + " JOIN message m ON m.id = (SELECT MAX(id) FROM message WHERE type = c.type AND target_id = c.target_id)";

    MessageStore(Context context, String userId) {
        super(context, "im_" + userId + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, target_id TEXT,"
                + " sender_id TEXT, direction TEXT, sent_status TEXT, received_flag INTEGER, counted INTEGER,"
                + " object_name TEXT, content BLOB, sent_time INTEGER, received_time INTEGER)");
        db.execSQL("CREATE TABLE conversation (type TEXT, target_id TEXT, top INTEGER, PRIMARY KEY (type, target_id))");
        // The id of the last message taken from the relay.
        db.execSQL("CREATE TABLE relay (last_id INTEGER)");
        db.execSQL("INSERT INTO relay VALUES (0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Stores the message if its tag says persisted and sets its messageId; its conversation
    // comes back to the list.
    synchronized void save(Message message) {
        MessageTag tag = RongIMClient.tag(message.getContent());
        if (tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", message.getConversationType().name());
        values.put("target_id", message.getTargetId());
        values.put("sender_id", message.getSenderUserId());
        values.put("direction", message.getMessageDirection().name());
        values.put("sent_status", message.getSentStatus() == null ? null : message.getSentStatus().name());
        values.put("received_flag", message.getReceivedStatus() == null ? 0 : message.getReceivedStatus().getFlag());
        values.put("counted", (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED ? 1 : 0);
        values.put("object_name", tag.value());
        values.put("content", message.getContent().encode());
        values.put("sent_time", message.getSentTime());
        values.put("received_time", message.getReceivedTime());
        SQLiteDatabase db = getWritableDatabase();
        message.setMessageId((int) db.insert("message", null, values));
        db.execSQL("INSERT OR IGNORE INTO conversation VALUES (?, ?, 0)",
                new Object[]{message.getConversationType().name(), message.getTargetId()});
    }

    synchronized void updateSent(Message message) {
        if (message.getMessageId() <= 0) {
            return;
        }
        getWritableDatabase().execSQL("UPDATE message SET sent_status = ?, sent_time = ? WHERE id = ?",
                new Object[]{message.getSentStatus().name(), message.getSentTime(), message.getMessageId()});
    }

    synchronized List<Message> getHistory(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> messages = new ArrayList<>();
        long before = oldestMessageId <= 0 ? Long.MAX_VALUE : oldestMessageId;
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM message WHERE type = ? AND target_id = ?"
                        + " AND id < ? ORDER BY id DESC LIMIT ?",
                new String[]{type.name(), targetId, String.valueOf(before), String.valueOf(count)})) {
            while (cursor.moveToNext()) {
                messages.add(readMessage(cursor));
            }
        }
        return messages;
    }

    // The conversation, or null when there is none.
    synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        try (Cursor cursor = getReadableDatabase().rawQuery(CONVERSATIONS + " WHERE c.type = ? AND c.target_id = ?",
                new String[]{type.name(), targetId})) {
            return cursor.moveToNext() ? readConversation(cursor) : null;
        }
    }

    // Pinned ones first, then newest first.
    synchronized List<Conversation> getConversationList() {
        List<Conversation> conversations = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(CONVERSATIONS + " ORDER BY c.top DESC, m.sent_time DESC", null)) {
            while (cursor.moveToNext()) {
                conversations.add(readConversation(cursor));
            }
        }
        return conversations;
    }

    synchronized void clearUnread(Conversation.ConversationType type, String targetId) {
        getWritableDatabase().execSQL("UPDATE message SET received_flag = received_flag | 1 WHERE type = ? AND target_id = ?",
                new Object[]{type.name(), targetId});
    }

    synchronized void setTop(Conversation.ConversationType type, String targetId, boolean top) {
        getWritableDatabase().execSQL("UPDATE conversation SET top = ? WHERE type = ? AND target_id = ?",
                new Object[]{top ? 1 : 0, type.name(), targetId});
    }

    synchronized void removeConversation(Conversation.ConversationType type, String targetId) {
        getWritableDatabase().execSQL("DELETE FROM conversation WHERE type = ? AND target_id = ?",
                new Object[]{type.name(), targetId});
    }

    synchronized long getLastRelayId() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT last_id FROM relay", null)) {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        }
    }

    synchronized void setLastRelayId(long id) {
        getWritableDatabase().execSQL("UPDATE relay SET last_id = ?", new Object[]{id});
    }

    private static Message readMessage(Cursor cursor) {
        Message message = Message.obtain(cursor.getString(cursor.getColumnIndexOrThrow("target_id")),
                Conversation.ConversationType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))),
                RongIMClient.decode(cursor.getString(cursor.getColumnIndexOrThrow("object_name")),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("content"))));
        message.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        message.setSenderUserId(cursor.getString(cursor.getColumnIndexOrThrow("sender_id")));
        message.setMessageDirection(Message.MessageDirection.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("direction"))));
        String sentStatus = cursor.getString(cursor.getColumnIndexOrThrow("sent_status"));
        message.setSentStatus(sentStatus == null ? null : Message.SentStatus.valueOf(sentStatus));
        message.setReceivedStatus(new Message.ReceivedStatus(cursor.getInt(cursor.getColumnIndexOrThrow("received_flag"))));
        message.setObjectName(cursor.getString(cursor.getColumnIndexOrThrow("object_name")));
        message.setSentTime(cursor.getLong(cursor.getColumnIndexOrThrow("sent_time")));
        message.setReceivedTime(cursor.getLong(cursor.getColumnIndexOrThrow("received_time")));
        return message;
    }

    // Reads a row of CONVERSATIONS: top, unread count, then the latest message's columns.
    private static Conversation readConversation(Cursor cursor) {
        Message latest = readMessage(cursor);
        Conversation conversation = Conversation.obtain(latest.getConversationType(), latest.getTargetId(), null);
        conversation.setTop(cursor.getInt(0) != 0);
        conversation.setUnreadMessageCount(cursor.getInt(1));
        conversation.setLatestMessage(latest.getContent());
        conversation.setSentTime(latest.getSentTime());
        conversation.setReceivedTime(latest.getReceivedTime());
        return conversation;
    }
}
