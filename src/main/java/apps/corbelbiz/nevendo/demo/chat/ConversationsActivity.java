/*
 * Keeps a live list of the signed-in user's one-to-one chats from the realtime database, sorted by
 * latest message time. The listener on the user's conversations node decides which peers exist and
 * what their conversation keys are. Each Peer then holds its own listeners, one for the peer's
 * profile and one for the user's copy of the messages. Every callback stores its snapshot and
 * calls showList, which rebuilds all rows from the stored snapshots through summary. onDestroy
 * removes all listeners, and a row tap opens ChatActivity with the peer's details.
 */
package apps.corbelbiz.nevendo.demo.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The signed-in delegate's one-to-one chats, newest first: each row shows the other delegate's
 * name, the last message, its time and the number of unread messages, and opens ChatActivity.
 * Listens to users/<me>/conversations, and for each peer to users/<peer>/credentials and to the
 * delegate's own copy of the messages, conversations/<location>/<me>.
 */
public class ConversationsActivity extends AppCompatActivity {

    /**
     * Root of the database; every path used on this screen is built from it.
     */
    final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Set in onCreate before any Peer is created, because Peer's message query reads it.
     */
    String currentUserID;
    RecyclerView rvConversations;
    TextView tvEmpty;
    ConversationsAdapter adapter;
    ArrayList<Conversations> conversationList = new ArrayList<>();

    DatabaseReference conversationsRef;
    /**
     * Stays null when onCreate ends early for lack of a signed-in user, which onDestroy checks
     * before removing it.
     */
    ValueEventListener conversationsListener;
    /** What is known of each peer, by the peer's uid. */
    final Map<String, Peer> peers = new HashMap<>();

    /** One conversation's listeners and the data they last delivered. */
    class Peer {
        final String id;
        final String location;
        /**
         * The latest snapshots from the two listeners, each null until its listener first
         * delivers; summary falls back to defaults for a null one.
         */
        DataSnapshot credentials;
        DataSnapshot messages;
        final DatabaseReference credentialsRef;
        final Query messagesQuery;
        final ValueEventListener credentialsListener;
        final ValueEventListener messagesListener;

        Peer(String id, String location) {
            this.id = id;
            this.location = location;
            credentialsRef = ref.child("users").child(id).child("credentials");
            // Both listeners start in the constructor and keep firing until stop is called, and
            // each delivery triggers a full rebuild of the list.
            credentialsListener = credentialsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    credentials = dataSnapshot;
                    showList();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            // Ordered by timestamp so that summary can take the last child as the latest message.
            messagesQuery = ref.child("conversations").child(location).child(currentUserID).orderByChild("timestamp");
            messagesListener = messagesQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    messages = dataSnapshot;
                    showList();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        /**
         * Must be called before a Peer is dropped; otherwise its listeners stay registered and
         * keep calling showList.
         */
        void stop() {
            credentialsRef.removeEventListener(credentialsListener);
            messagesQuery.removeEventListener(messagesListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);

        ImageView ivBack = findViewById(R.id.ivleftIcon);
        ivBack.setOnClickListener(view -> onBackPressed());
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText("Chats");

        tvEmpty = findViewById(R.id.tvEmpty);
        rvConversations = findViewById(R.id.rvConversations);
        rvConversations.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationsAdapter();
        rvConversations.setAdapter(adapter);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user there is no uid to build paths from, so the screen closes before any
        // listener is added.
        if (user == null) {
            Toast.makeText(this, "Chat is not available, please try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        currentUserID = user.getUid();

        conversationsRef = ref.child("users").child(currentUserID).child("conversations");
        conversationsListener = conversationsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Maps each peer uid to its conversation key; entries without a location are
                // skipped and so get no row.
                Map<String, String> locations = new HashMap<>();
                for (DataSnapshot conversation : dataSnapshot.getChildren()) {
                    Object location = conversation.child("location").getValue();
                    if (location != null) {
                        locations.put(conversation.getKey(), location.toString());
                    }
                }
                // A peer that is missing from the new data, or whose key changed, is stopped and
                // removed through the iterator, which avoids a ConcurrentModificationException.
                // The loop below then creates a fresh Peer for a changed key.
                Iterator<Map.Entry<String, Peer>> it = peers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Peer> e = it.next();
                    if (!e.getValue().location.equals(locations.get(e.getKey()))) {
                        e.getValue().stop();
                        it.remove();
                    }
                }
                // Peers whose key is unchanged keep their listeners and snapshots, so only new
                // conversations start new listeners.
                for (Map.Entry<String, String> e : locations.entrySet()) {
                    if (!peers.containsKey(e.getKey())) {
                        peers.put(e.getKey(), new Peer(e.getKey(), e.getValue()));
                    }
                }
                Log.d("cat", "conversations: " + locations.size());
                // Rebuilt here too so that removed conversations disappear at once; new peers show
                // with default values until their own listeners deliver.
                showList();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (conversationsListener != null) {
            conversationsRef.removeEventListener(conversationsListener);
        }
        for (Peer peer : peers.values()) {
            peer.stop();
        }
        peers.clear();
        super.onDestroy();
    }

    /** Rebuilds the rows from what the listeners last delivered, newest conversation first. */
    void showList() {
        // Every call rebuilds the whole list from the stored snapshots, so the order in which the
        // listeners fire does not change the result.
        conversationList.clear();
        for (Peer peer : peers.values()) {
            conversationList.add(summary(peer));
        }
        Collections.sort(conversationList, new Comparator<Conversations>() {
            @Override
            public int compare(Conversations a, Conversations b) {
                // A missing timestamp counts as 0 and sorts last. With latest times 200 and 100,
                // compare(row100, row200) returns Double.compare(200, 100) = 1, which puts the 200
                // row first.
                double ta = a.getTimestamp() == null ? 0 : a.getTimestamp();
                double tb = b.getTimestamp() == null ? 0 : b.getTimestamp();
                return Double.compare(tb, ta);
            }
        });
        adapter.notifyDataSetChanged();
        // After each rebuild, the empty text is visible exactly when no row remains.
        tvEmpty.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    Conversations summary(Peer peer) {
        String name = null, email = null, picurl = null;
        if (peer.credentials != null && peer.credentials.exists()) {
            name = text(peer.credentials.child("name"));
            email = text(peer.credentials.child("email"));
            picurl = text(peer.credentials.child("profilePicLink"));
        }
        // Falls back to the part of the email before the first @. When neither a name nor an email
        // is known, for example before the credentials arrive, it uses "Delegate".
        if (name == null || name.isEmpty()) {
            name = email != null ? email.split("@")[0] : "Delegate";
        }
        String msgtype = null, lastmessage = "", fromID = null;
        Double timestamp = null;
        Boolean isRead = true;
        long unread = 0;
        // Each message overwrites the fields, so after the loop they describe the last and latest
        // message, while unread counts across all of them.
        if (peer.messages != null) {
            // Children come ordered by timestamp, so the last one is the latest message.
            for (DataSnapshot msg : peer.messages.getChildren()) {
                msgtype = text(msg.child("type"));
                lastmessage = text(msg.child("content"));
                fromID = text(msg.child("fromID"));
                String ts = text(msg.child("timestamp"));
                // Read as text and then Double.valueOf, so a stored number such as 1500 becomes
                // 1500.0; a missing timestamp stays null.
                timestamp = ts == null ? null : Double.valueOf(ts);
                isRead = Boolean.TRUE.equals(msg.child("isRead").getValue());
                // Counts messages from the peer whose isRead is not true, so a missing isRead
                // counts as unread; the user's own messages never count.
                if (!currentUserID.equals(fromID) && !isRead) {
                    unread++;
                }
            }
        }
        // Every row is marked "single", and peer.id becomes the row's target id that openChat
        // passes on.
        return new Conversations(peer.location, name, msgtype, lastmessage, timestamp, picurl, fromID, isRead, "single", peer.id, unread, email);
    }

    /**
     * Returns the stored value as text whatever its type, or null when the node is absent.
     */
    private static String text(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        return value == null ? null : value.toString();
    }

    /**
     * Passes the row's chat type, name, uid, email and picture link as extras; these come from
     * summary, so the name may be the email-derived fallback.
     */
    void openChat(Conversations conversation) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chattype", conversation.getChattype());
        intent.putExtra("tousername", conversation.getName());
        intent.putExtra("touserid", conversation.getToID());
        intent.putExtra("touseremail", conversation.getEmail());
        intent.putExtra("touserPic", conversation.getPicurl());
        startActivity(intent);
    }

    class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvLastMessage, tvTime, tvUnread;

            ViewHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tvName);
                tvLastMessage = view.findViewById(R.id.tvLastMessage);
                tvTime = view.findViewById(R.id.tvTime);
                tvUnread = view.findViewById(R.id.tvUnread);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation, parent, false));
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final Conversations conversation = conversationList.get(position);
            holder.tvName.setText(conversation.getName());

            String last;
            // Photo and location messages show a label instead of their content, which is a link.
            if ("photo".equals(conversation.getMsgtype())) {
                last = "Photo";
            } else if ("location".equals(conversation.getMsgtype())) {
                last = "Location";
            } else {
                last = conversation.getLastmessage() == null ? "" : conversation.getLastmessage();
            }
            // Prefixed when the user sent the last message, for example "You: Photo".
            if (currentUserID.equals(conversation.getFromID())) {
                last = "You: " + last;
            }
            holder.tvLastMessage.setText(last);

            // The stored milliseconds are shown as month/day with a 12-hour clock and AM/PM; a
            // missing timestamp leaves the time blank.
            holder.tvTime.setText(conversation.getTimestamp() == null ? ""
                    : new SimpleDateFormat("MM/dd hh:mm a").format(new Date(conversation.getTimestamp().longValue())));

            // Both branches set the visibility, so a recycled row that had a badge hides it when
            // the count is 0.
            if (conversation.getUnread() > 0) {
                holder.tvUnread.setText(String.valueOf(conversation.getUnread()));
                holder.tvUnread.setVisibility(View.VISIBLE);
            } else {
                holder.tvUnread.setVisibility(View.GONE);
            }

            // Captures this row's conversation; the listener is reset on each bind so a recycled
            // row opens the chat it now shows.
            holder.itemView.setOnClickListener(view -> openChat(conversation));
        }

        @Override
        public int getItemCount() {
            return conversationList.size();
        }
    }
}
