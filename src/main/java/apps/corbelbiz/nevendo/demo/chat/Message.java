package apps.corbelbiz.nevendo.demo.chat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import apps.corbelbiz.nevendo.demo.AppController;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One chat message, and the database writes behind sending and reading messages:
 * - users/<uid>/conversations/<peer>/location: the key of the one-to-one conversation, on both
 *   sides, written once (ChatActivity listens there and would reload on every change);
 * - conversations/<location>/<uid>/<msgkey> {type, content, fromID, timestamp, isRead}: each side
 *   keeps its own copy of every message of the conversation;
 * - GroupInfo/<loc>/members/<uid>: the members of a group, and GroupInfo/<loc>/msgs/<uid>/<msgkey>
 *   each member's copy of the group's messages.
 * A photo is stored as a JPEG file of the app and its file URL becomes the message's content,
 * which ChatAdapter1 loads and caches like any image link.
 */
public class Message {

    MessageOwner owner;
    String fromid;
    MessageType type;
    /** The text, or for photo and location messages the link of the image. */
    String content;
    /** Milliseconds since the epoch, as stored by the database. */
    Double timestamp;
    Boolean isRead;
    /** The message's key in the database. */
    String messageID;
    /** The picture of a photo message being sent; null otherwise. */
    Bitmap image;

    final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    public Message() {
    }

    public Message(MessageOwner owner, String fromID, MessageType type, String content, Double timestamp, Boolean isRead, String messageID, Bitmap image) {
        this.owner = owner;
        this.fromid = fromID;
        this.type = type;
        this.content = content;
        this.timestamp = timestamp;
        this.isRead = isRead;
        this.messageID = messageID;
        this.image = image;
    }

    /**
     * Sends m from its sender to touserid: finds or makes their conversation, then writes the
     * message into both sides' copies, read for the sender and unread for the receiver.
     */
    public void send(final Message m, final String touserid) {
        // push().getKey() only makes a key, without writing anything. The same key names both
        // copies of the message and the photo file.
        final String key = ref.child("conversations").push().getKey();
        // For a photo, the callback runs on a background thread once the file is written.
        withContent(m, key, new Runnable() {
            @Override
            public void run() {
                ref.child("users").child(m.fromid).child("conversations").child(touserid)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // A new conversation gets a key made of both ids, so both sides
                                // starting one at the same time still end up in the same place.
                                String location = dataSnapshot.child("location").exists()
                                        ? dataSnapshot.child("location").getValue().toString()
                                        : conversationKey(m.fromid, touserid);
                                Map<String, Object> update = new HashMap<>();
                                // Both sides' location entries are written in the same update as
                                // the message. A multi-path updateChildren applies all four writes
                                // together or none of them.
                                update.put("users/" + m.fromid + "/conversations/" + touserid + "/location", location);
                                update.put("users/" + touserid + "/conversations/" + m.fromid + "/location", location);
                                // The sender's copy is stored as read and the receiver's copy as
                                // unread.
                                update.put("conversations/" + location + "/" + m.fromid + "/" + key, fields(m, true));
                                update.put("conversations/" + location + "/" + touserid + "/" + key, fields(m, false));
                                ref.updateChildren(update);
                                Log.d("cat", "chat message " + key + " sent to " + touserid + " in " + location);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
            }
        });
    }

    /**
     * Sends m to the group groupLoc: one copy for each member listed under GroupInfo/<groupLoc>/members
     * and one for the sender, read only in the sender's copy.
     */
    public void sendGroup(final Message m, final String groupLoc) {
        final String key = ref.child("conversations").push().getKey();
        withContent(m, key, new Runnable() {
            @Override
            public void run() {
                ref.child("GroupInfo").child(groupLoc).child("members")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                Map<String, Object> update = new HashMap<>();
                                // Each child key of members is a member's uid.
                                for (DataSnapshot member : dataSnapshot.getChildren()) {
                                    update.put("GroupInfo/" + groupLoc + "/msgs/" + member.getKey() + "/" + key, fields(m, false));
                                }
                                // Put last so that, if the sender is also listed as a member, the
                                // read copy replaces the unread one under the same path.
                                update.put("GroupInfo/" + groupLoc + "/msgs/" + m.fromid + "/" + key, fields(m, true));
                                ref.updateChildren(update);
                                Log.d("cat", "group message " + key + " sent to " + update.size() + " members of " + groupLoc);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
            }
        });
    }

    /**
     * Marks every unread message that touserid sent to the signed-in user as read, in both sides'
     * copies (in the sender's only where the sender still has the message).
     */
    public void markMessagesRead(final String touserid) {
        final String me = currentUserId();
        if (me == null) return;
        ref.child("users").child(me).child("conversations").child(touserid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // No conversation yet, so there is nothing to mark.
                        if (!dataSnapshot.child("location").exists()) return;
                        final String location = dataSnapshot.child("location").getValue().toString();
                        ref.child("conversations").child(location).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot conversation) {
                                Map<String, Object> update = new HashMap<>();
                                // Only the signed-in user's copy is scanned. A message without a
                                // fromID reads as "null" and is never marked.
                                for (DataSnapshot msg : conversation.child(me).getChildren()) {
                                    if (touserid.equals(String.valueOf(msg.child("fromID").getValue()))
                                            && !Boolean.TRUE.equals(msg.child("isRead").getValue())) {
                                        // Paths are relative to conversations/<location>.
                                        update.put(me + "/" + msg.getKey() + "/isRead", true);
                                        // Writing isRead where the sender's copy no longer exists
                                        // would create a stub node holding only isRead.
                                        if (conversation.hasChild(touserid + "/" + msg.getKey())) {
                                            update.put(touserid + "/" + msg.getKey() + "/isRead", true);
                                        }
                                    }
                                }
                                // An empty update is skipped, so nothing is written when all
                                // messages are already read.
                                if (!update.isEmpty()) {
                                    ref.child("conversations").child(location).updateChildren(update);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /** Marks every unread message in the signed-in user's copy of the group groupLoc as read. */
    public void markMessagesReadforGroup(String groupLoc) {
        final String me = currentUserId();
        if (me == null) return;
        final DatabaseReference mine = ref.child("GroupInfo").child(groupLoc).child("msgs").child(me);
        mine.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, Object> update = new HashMap<>();
                for (DataSnapshot msg : dataSnapshot.getChildren()) {
                    if (!Boolean.TRUE.equals(msg.child("isRead").getValue())) {
                        // Relative to the user's own copy, mine.
                        update.put(msg.getKey() + "/isRead", true);
                    }
                }
                if (!update.isEmpty()) {
                    mine.updateChildren(update);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /** The stored form of m, with the database's time of the write as its timestamp. */
    private static Map<String, Object> fields(Message m, boolean isRead) {
        Map<String, Object> map = new HashMap<>();
        // Stored by enum name. ConversationsActivity compares against "photo" and "location", so
        // renaming a constant changes what is stored.
        map.put("type", m.type.name());
        map.put("content", m.content);
        map.put("fromID", m.fromid);
        // A placeholder that the database replaces with its own time of the write, in
        // milliseconds.
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("isRead", isRead);
        return map;
    }

    /**
     * Runs then once m's content is final: at once for text, and for a photo after its picture is
     * written (on a background thread) to <files>/chat_photos/<key>.jpeg, whose file URL becomes
     * the content. A photo without a picture is not sent.
     */
    private static void withContent(final Message m, final String key, final Runnable then) {
        // Non-photo messages continue at once, on the caller's thread.
        if (m.type != MessageType.photo) {
            then.run();
            return;
        }
        if (m.image == null) {
            Log.d("cat", "photo message without a picture, not sent");
            // Returns without running then, so nothing at all is written to the database.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(AppController.getInstance().getFilesDir(), "chat_photos");
                File file = new File(dir, key + ".jpeg");
                try {
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 90 of 100.
                    m.image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.d("cat", "photo not stored: " + e);
                    // then is not run, so a photo that could not be stored is not sent.
                    return;
                }
                // Set only after the file is written, so the message never carries a link to a
                // file that was not written.
                m.content = Uri.fromFile(file).toString();
                then.run();
            }
        }).start();
    }

    private static String conversationKey(String a, String b) {
        // Ordering the two ids gives the same key from either side. For example, ("b", "a") and
        // ("a", "b") both give "a_b".
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    private static String currentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Null when nobody is signed in; the mark-as-read methods then do nothing.
        return user == null ? null : user.getUid();
    }
}
