/*
 * Runs a one-to-one or group chat screen backed by Firebase Realtime Database, picking the mode
 * from the "chattype" extra. For a single chat, onCreate reads the user's conversation entry to
 * learn its "location", then fetchData listens to that location's messages. For a group chat,
 * fetchGroupmessages listens under GroupInfo/loc/msgs/currentUserID. Each added child becomes a
 * Message in msgItem, the list the adapter draws, and change() refreshes and scrolls to the end.
 * Text and photos (from camera or gallery, after a permission check) go through composeMessage to
 * sendComposedMessage, which hands them to Message.send or sendGroup. isForeground, set in
 * onResume and cleared in onPause, decides whether arriving messages are marked read, and
 * onDestroy detaches every listener it attached.
 */
package apps.corbelbiz.nevendo.demo.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the click listener for the photo and send buttons; onClick tells them apart by view id.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView lvchat;
    EditText msgfield;
    AppCompatImageButton picbt, sendbt;
    /**
     * Built in onCreate over msgItem itself, so appending to that list and then calling change()
     * is how new rows appear.
     */
    ChatAdapter1 chatAdapter;
    ImageView imageView;
    String tousername, touserid, touserPic, touseremail;
    String userChoosenTask = "";
    /**
     * Root of the database; userref and convref are its "users" and "conversations" children, and
     * group paths are built from it directly.
     */
    final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    String currentUserID;
    /**
     * Owned by this activity and shared with chatAdapter; fetchData clears it whenever it
     * re-attaches the message listener.
     */
    ArrayList<Message> msgItem = new ArrayList<>();
    final DatabaseReference userref = ref.child("users");
    final DatabaseReference convref = ref.child("conversations");
    /**
     * Request codes that onActivityResult compares against to tell a camera result from a gallery
     * result.
     */
    public static final int REQUEST_CAMERA = 33;
    public static final int SELECT_FILE = 34;
    /**
     * Created while the activity is constructed, so its posts run on the thread that built the
     * activity.
     */
    private Handler handler = new Handler();
    boolean isForeground = false;
    /**
     * Overwritten in onCreate by the "chattype" extra; only the exact value "single" selects
     * one-to-one mode, and anything else is treated as a group.
     */
    String chattype = "single";
    /**
     * Set only in the group branch of onCreate; groupLoc names the node under GroupInfo.
     */
    String groupName, groupPic, groupLoc;
    /** The listeners this screen attached, removed in onDestroy. */
    ValueEventListener titleListener, conversationListener;
    /**
     * The query and child listener currently attached, kept so that fetchData can replace them and
     * onDestroy can detach them.
     */
    Query messagesQuery;
    ChildEventListener messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        // getUid below needs a signed-in user. When finishing here, every listener field is still
        // null, so onDestroy skips all removals.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "Chat is not available, please try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();

        AppCompatImageView ivBack = findViewById(R.id.ivleftIcon);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.this.onBackPressed();
            }
        });

        // Each run posts one more delayed copy. This call, plus those in onStart and onResume, can
        // leave several chains pending, and removeCallbacks in onPause and onStop clears all of
        // them at once.
        runnable.run();
        // Only warns; the permission request itself is made through Utility.checkPermission when
        // the user picks a photo action.
        if (!isReadStorageAllowed()) {
            Toast.makeText(this, "Requires Storage Permission for images ", Toast.LENGTH_SHORT).show();
        }
        Intent intent = getIntent();
        findViewById(R.id.imageView7).setVisibility(View.GONE);
        chattype = intent.getStringExtra("chattype");

        lvchat = findViewById(R.id.lvchat);
        // The adapter receives chattype as well as the shared list.
        chatAdapter = new ChatAdapter1(ChatActivity.this, msgItem, chattype);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        lvchat.setLayoutManager(mLayoutManager);
        lvchat.setItemAnimator(new DefaultItemAnimator());
        lvchat.setAdapter(chatAdapter);

        msgfield = findViewById(R.id.textcontent);

        picbt = findViewById(R.id.picimage);
        sendbt = findViewById(R.id.send);

        picbt.setOnClickListener(this);
        sendbt.setOnClickListener(this);

        // Single chats need touserid; group chats need the "loc" extra instead, which becomes groupLoc
        // and keys every group read and send.
        if (chattype.equals("single")) {
            tousername = intent.getStringExtra("tousername");
            touserid = intent.getStringExtra("touserid");
            touserPic = intent.getStringExtra("touserPic");
            touseremail = intent.getStringExtra("touseremail");

            Log.e("hello", touserid + " hello " + tousername);

            AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
            if (tousername != null) {
                title.setText(tousername);
            } else {
                // Only reached when no name was passed; the listener stays attached until onDestroy,
                // so later name changes in "credentials" also update the title.
                titleListener = userref.child(touserid).child("credentials").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            title.setText(dataSnapshot.child("name").getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            // Opens the details screen only when an email was passed. The id is the text before
            // the first "@", for example "d42@host" gives "d42", and an email without "@" is used
            // whole. It is handed over through GlobalStuffs before the activity starts, not as an
            // intent extra.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (touseremail != null) {
                        Intent in = new Intent(ChatActivity.this, DelegateDetailsActivity.class);
                        String delegateId = touseremail.split("@")[0];
                        new GlobalStuffs().setDelegateID(delegateId);
                        startActivity(in);
                    }
                }
            });

            fetchData();

        } else {
            groupName = intent.getStringExtra("tousername");
            groupPic = intent.getStringExtra("touserPic");
            groupLoc = intent.getStringExtra("loc");

            ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(groupName);

            fetchGroupmessages();
        }
    }

    @Override
    protected void onStart() {
        runnable.run();
        super.onStart();
    }

    @Override
    protected void onResume() {
        runnable.run();
        // Read by the child listeners to decide whether incoming messages are marked read; it is
        // false while paused, so what arrived meanwhile is marked read here, once shown again.
        isForeground = true;
        if (chattype.equals("single")) {
            // Marks single-chat messages read under touserid and group messages under groupLoc,
            // matching the key each mode listens on.
            new Message().markMessagesRead(touserid);
        } else {
            new Message().markMessagesReadforGroup(groupLoc);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isForeground = false;
        if (titleListener != null) {
            // titleListener is only set in the single branch, so touserid is the same value used
            // when it was attached.
            userref.child(touserid).child("credentials").removeEventListener(titleListener);
        }
        if (conversationListener != null) {
            // conversationListener is only assigned in fetchData, which runs for single chats
            // alone.
            userref.child(currentUserID).child("conversations").child(touserid).removeEventListener(conversationListener);
        }
        if (messagesListener != null) {
            // messagesQuery is always assigned together with messagesListener, so it is non-null
            // whenever this line runs.
            messagesQuery.removeEventListener(messagesListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Removes every pending post of runnable, however many chains were started.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(runnable);
        isForeground = false;
        super.onPause();
    }

    // Reschedules itself every second until removed in onPause/onStop
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
        }
    };

    private boolean isReadStorageAllowed() {
        // Checks READ_EXTERNAL_STORAGE only; the camera path does not depend on this result.
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    public void fetchData()  {

        Log.e("hello",currentUserID + touserid + " kl");
        // The value at users/currentUserID/conversations/touserid holds a "location" child, which
        // names the node under "conversations" where this pair's messages are kept.
        conversationListener = userref.child(currentUserID).child("conversations").child(touserid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final String location = dataSnapshot.child("location").getValue().toString();
                    Log.e("qwe", location);

                    // A change to the conversation entry replaces the child listener; the new one
                    // delivers every message again, so the list starts over.
                    if (messagesListener != null) {
                        messagesQuery.removeEventListener(messagesListener);
                        msgItem.clear();
                    }
                    // Messages live under conversations/location/currentUserID, each user having
                    // its own copy. Ordering by "timestamp" makes the first batch of children
                    // arrive oldest first.
                    messagesQuery = convref.child(location).child(currentUserID).orderByChild("timestamp");
                    messagesListener = messagesQuery.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            if (dataSnapshot.exists()) {
                                MessageType type;

                                // "photo" and "location" map to their types; any other string,
                                // including "text", becomes a text message.
                                switch (dataSnapshot.child("type").getValue().toString()) {
                                    case "photo":
                                        type = MessageType.photo;
                                        break;
                                    case "location":
                                        type = MessageType.location;
                                        break;
                                    default:
                                        type = MessageType.text;
                                }

                                String content = dataSnapshot.child("content").getValue().toString();
                                final String fromID = dataSnapshot.child("fromID").getValue().toString();
                                // The stored value is read through its string form, so an integer
                                // 1700 becomes 1700.0. Comparing Doubles then orders the list.
                                final Double timestamp = Double.valueOf(dataSnapshot.child("timestamp").getValue().toString());
                                // Boolean.valueOf gives true only for the string "true", ignoring
                                // case; any other stored text reads as unread.
                                final Boolean isRead = Boolean.valueOf(dataSnapshot.child("isRead").getValue().toString());
                                if (fromID.equals(currentUserID)) {
                                    // The user's own messages are always built as read; only
                                    // incoming ones keep the stored flag.
                                    Message m = new Message(MessageOwner.fromme, fromID, type, content, timestamp, true, dataSnapshot.getKey(), null);
                                    msgItem.add(m);
                                    // Re-sorting after each add keeps the list ascending even when
                                    // a child arrives late. For example, timestamps 5 then 3 end
                                    // up as [3, 5].
                                    Collections.sort(msgItem, new Comparator<Message>() {
                                        @Override
                                        public int compare(Message t0, Message t1) {
                                            return t0.timestamp.compareTo(t1.timestamp);
                                        }
                                    });
                                    change();
                                } else {
                                    Message m = new Message(MessageOwner.tome, fromID, type, content, timestamp, isRead, dataSnapshot.getKey(), null);
                                    msgItem.add(m);
                                    Collections.sort(msgItem, new Comparator<Message>() {
                                        @Override
                                        public int compare(Message t0, Message t1) {
                                            return t0.timestamp.compareTo(t1.timestamp);
                                        }
                                    });
                                    change();
                                }
                            }

                            // Runs once for every added child, not once per batch, so a burst of
                            // messages while visible issues one mark-read call each.
                            if (isForeground) {
                                Message message = new Message();
                                message.markMessagesRead(touserid);
                                Log.e("mark read", "foreground");
                            } else {
                                Log.e("mark read", "background");
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void fetchGroupmessages() {
        // currentUserID was already dereferenced in onCreate, so this check does not guard
        // against a missing user.
        if (!currentUserID.equals(null)) {

            // No orderByChild here, so children arrive in key order and the group list is never
            // re-sorted.
            messagesQuery = ref.child("GroupInfo").child(groupLoc).child("msgs").child(currentUserID);
            messagesListener = messagesQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    if (dataSnapshot.exists()) {
                        MessageType type;

                        switch (dataSnapshot.child("type").getValue().toString()) {
                            case "photo":
                                type = MessageType.photo;
                                break;
                            case "location":
                                type = MessageType.location;
                                break;
                            default:
                                type = MessageType.text;
                        }

                        String content = dataSnapshot.child("content").getValue().toString();
                        final String fromID = dataSnapshot.child("fromID").getValue().toString();
                        final Double timestamp = Double.valueOf(dataSnapshot.child("timestamp").getValue().toString());
                        // Group messages are always shown as read, whatever is stored.
                        final Boolean isRead = true;
                        if (fromID.equals(currentUserID)) {
                            Message m = new Message(MessageOwner.fromme, fromID, type, content, timestamp, true, dataSnapshot.getKey(), null);
                            msgItem.add(m);
                            change();
                        } else {
                            Message m = new Message(MessageOwner.tome, fromID, type, content, timestamp, isRead, dataSnapshot.getKey(), null);
                            msgItem.add(m);
                            change();
                        }
                    }

                    // Same rule as the single chat: only marks read while the screen is visible,
                    // otherwise onResume does it later.
                    if (isForeground) {
                        Message message = new Message();
                        message.markMessagesReadforGroup(groupLoc);
                    }

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    public void sendMessage() {
        // Only the empty string is rejected; text made only of spaces has length greater than zero
        // and is sent.
        if (!msgfield.getText().toString().equals("") && !msgfield.getText().toString().equals(null) && msgfield.getText().toString().length() > 0) {
            composeMessage(MessageType.text, msgfield.getText().toString());
            // Cleared only after composeMessage has read the text.
            msgfield.setText("");
        }
    }

    public void composeMessage(MessageType type, Bitmap img) {
        // Carries the bitmap with empty content, a 0.0 timestamp and an empty key, as built here
        // before sending.
        Message m = new Message(MessageOwner.fromme, currentUserID, type, "", 0.0, false, "", img);
        // Passes the field touserid, which is null in a group chat; sendComposedMessage then
        // routes by groupLoc instead.
        sendComposedMessage(m, touserid);
    }

    public void composeMessage(MessageType type, String content) {
        // Same shape as the photo variant but with text content and no bitmap.
        Message m = new Message(MessageOwner.fromme, currentUserID, type, content, 0.0, false, "", null);
        sendComposedMessage(m, touserid);
    }

    /**
     * The parameter shadows the field; for group chats it is ignored and groupLoc selects the
     * destination.
     */
    public void sendComposedMessage(final Message m, String touserid) {
        // The toast is the only extra step for photos; both types take the same send path
        // afterward.
        if (m.type == MessageType.photo) {
            Toast.makeText(this, "Uploading Pictures", Toast.LENGTH_SHORT).show();
        }
        Message message = new Message();
        if (chattype.equals("single")) {
            message.send(m, touserid);
        } else {
            message.sendGroup(m, groupLoc);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.picimage:
                selectImage();
                break;
            case R.id.send:
                sendMessage();

                break;
        }
    }

    private void selectImage() {
        // The dialog callback gives an index into this array, and the branches below compare the
        // label at that index.
        final CharSequence[] items = {"Take Photo",
                "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {
            // Checked on every choice, including Cancel. When it is false the choice is still
            // stored in userChoosenTask, so onRequestPermissionsResult can carry it out after a
            // grant.
            boolean result = Utility.checkPermission(ChatActivity.this);

            if (items[item].equals("Take Photo")) {
                userChoosenTask = "Take Photo";
                if (result)
                    cameraIntent();

            } else if (items[item].equals("Choose from Library")) {
                userChoosenTask = "Choose from Library";
                if (result)
                    galleryIntent();

            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The dialog's buttons can only be fetched once it is shown, so their colour is set in the
        // show listener.
        alertDialog.setOnShowListener(arg0 -> {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.btcolor));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.btcolor));
        });
        alertDialog.show();

    }

    private void cameraIntent() {
        // Without an output location, the camera returns a small bitmap in the "data" extra, which
        // onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Wrapped in a chooser so the user picks the app that supplies the image.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // the request code Utility.checkPermission asks with: a grant resumes the chosen action
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // An empty grantResults means the request was interrupted, so nothing is resumed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Library"))
                        galleryIntent();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers return another code and are ignored, so no message is
        // composed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);

            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                // Decodes the full image behind the returned content URI.
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs even when data was null or decoding threw, in which case the photo message carries
        // a null bitmap.
        composeMessage(MessageType.photo, bm);
    }

    private void onCaptureImageResult(Intent data) {
        // The camera thumbnail comes from the "data" extra of the result intent.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The bitmap itself is what gets composed and sent.
        composeMessage(MessageType.photo, thumbnail);
    }

    public void change() {
        // Redraws the whole list rather than a single row, since sorting in fetchData can move
        // earlier items.
        chatAdapter.notifyDataSetChanged();
        // Only called right after an add, so the count is at least one and the target is the
        // newest message.
        lvchat.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

}
