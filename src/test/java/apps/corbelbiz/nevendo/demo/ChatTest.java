/*
 * Robolectric tests drive the app's chat and push notifications end to end through AppDriver: they
 * log delegates in on the two login screens, open the chat menu past its permission prompts, start
 * ChatActivity with one-to-one or group extras, and read the Firebase Realtime Database to check
 * stored messages and their isRead flags. Helpers turn chat and conversation RecyclerView rows
 * into strings or rows found by name, so tests can poll with app.until until the screen or the
 * database catches up. Message texts carry a nonce because the chat tree is shared between tests.
 * Two tests clear FirebaseAuth's private currentUser field by reflection and put it back in a
 * finally block. Push tests start MyFirebaseMessagingService directly and compare the shadow
 * NotificationManager's list before and after.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static apps.corbelbiz.nevendo.demo.AppDriver.answer;
import static apps.corbelbiz.nevendo.demo.AppDriver.answerLast;
import static apps.corbelbiz.nevendo.demo.AppDriver.rows;
import static apps.corbelbiz.nevendo.demo.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.chat.ChatActivity;
import apps.corbelbiz.nevendo.demo.chat.ConversationsActivity;
import apps.corbelbiz.nevendo.demo.chat.Message;
import apps.corbelbiz.nevendo.demo.chat.MessageOwner;
import apps.corbelbiz.nevendo.demo.chat.MessageType;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Chat: conversations, one-to-one and group messages, photos, the profile link, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Shared driver for starting activities, typing, clicking and polling; its static server
     * supplies each delegate's record and links.
     */
    final AppDriver app = new AppDriver();
    /**
     * Robolectric's application, used to build intents and to reach the cache, external files and
     * system services.
     */
    final Application context = RuntimeEnvironment.getApplication();
    /** Keeps this run's messages apart from those other tests left in the shared chat tree. */
    final String nonce = Long.toString(System.nanoTime() % 1000000);

    //---------------------------Driving the chat----------------------------------------------

    /** Logs the delegate in from the login screens, which also signs them in to chat. */
    HomeScreenActivity login(String id, String password) {
        // Starts at LoginActivity on every call, so a second login switches the signed-in
        // delegate; the last call decides whose screens the test is driving.
        app.start(LoginActivity.class);
        app.type(R.id.etDelegate, id);
        app.click(R.id.btOk);
        // The password screen comes only after the delegate id is accepted, so the test waits for
        // it before typing.
        app.until(LoginActivity2.class);
        app.type(R.id.etPassword, password);
        app.click(R.id.btOk);
        // Returns the home screen once it appears, which the chat-menu helper needs for its
        // permission answers.
        return app.until(HomeScreenActivity.class);
    }

    static String uid(String id) throws Exception {
        // Reads the chat user id from the server's delegate record; getString throws if the key is
        // absent, so the delegate must have logged in and got a chat account first (a failed chat
        // sign-in leaves it empty).
        return AppDriver.server.delegate(id).getString("fcm_user_id");
    }

    /** The home grid's chat after the start-up camera question: two storage permissions, then the list. */
    ConversationsActivity chatMenu(HomeScreenActivity home) throws Exception {
        // Declines the camera request with code 5 raised at start-up, then the two storage prompts
        // that the chat menu raises are granted, in that order, before the list can open.
        answer(home, 5, new String[]{Manifest.permission.CAMERA}, false);
        app.menu("chat");
        answerLast(home, true);
        answerLast(home, true);
        return app.until(ConversationsActivity.class);
    }

    /** Opens the chat with a delegate as the delegate profile's chat button does. */
    ChatActivity chatWith(String id) throws Exception {
        Intent intent = new Intent(context, ChatActivity.class);
        // These four extras are what ChatActivity reads for a one-to-one chat: "single" type, the
        // peer's chat email built from the id, the badge as the title, and the peer's chat user
        // id.
        intent.putExtra("chattype", "single");
        intent.putExtra("touseremail", id + "@chatf.com");
        intent.putExtra("tousername", AppDriver.server.delegate(id).getString("badge"));
        intent.putExtra("touserid", uid(id));
        return app.start(ChatActivity.class, intent);
    }

    ChatActivity groupChat(String name, String loc) {
        Intent intent = new Intent(context, ChatActivity.class);
        // A group chat needs no peer id; "loc" names the GroupInfo node whose members and msgs the
        // screen uses.
        intent.putExtra("chattype", "group");
        intent.putExtra("tousername", name);
        intent.putExtra("loc", loc);
        return app.start(ChatActivity.class, intent);
    }

    static boolean shown(View row, int id) {
        // The row must contain a view with this id; only VISIBLE counts, so INVISIBLE and GONE
        // both read as not shown.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The chat's messages as seen: "me: text" on the right, "them: text" on the left. */
    static List<String> messages(ChatActivity chat) {
        List<String> seen = new ArrayList<>();
        for (View row : rows((RecyclerView) chat.findViewById(R.id.lvchat))) {
            // A row with the right-hand bubble visible counts as sent by the signed-in delegate;
            // every other row is read from the left-hand text, so the list order matches the
            // adapter's order.
            seen.add(shown(row, R.id.llright) ? "me: " + text(row, R.id.tvright) : "them: " + text(row, R.id.tvleft));
        }
        return seen;
    }

    /** The conversation row with this peer's name, or null. */
    static View conversation(ConversationsActivity list, String name) {
        for (View row : rows((RecyclerView) list.findViewById(R.id.rvConversations))) {
            // Returns the first row whose name matches exactly; the caller re-finds the row later
            // because the adapter may rebind rows.
            if (text(row, R.id.tvName).equals(name)) return row;
        }
        return null;
    }

    DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back to this method.
        DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            // A cancelled read does nothing, so only a delivered snapshot ends the wait below.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Polls until the single-value event has arrived, then returns it; the path is also the
        // wait's description.
        app.until(path, () -> got[0] != null);
        return got[0];
    }

    /** The key of the message with this content in one delegate's copy of a conversation. */
    String messageKey(String copyPath, String content) {
        for (DataSnapshot m : read(copyPath).getChildren()) {
            // Compares with content.equals, so children without a content value never match; the
            // first match wins and null means not stored yet.
            if (content.equals(m.child("content").getValue())) return m.getKey();
        }
        return null;
    }

    //---------------------------Chat and push---------------------------------------------------

    /** Chat menu → the delegate's conversations with name, last message and unread count → one opens. */
    @Test
    public void chatMenuListsConversationsAndOpensOne() throws Exception {
        // Logs the sender in first so it has a chat user id, then the receiver, who stays signed
        // in for the rest of the test.
        login("D1003", "3456");
        HomeScreenActivity home = login("D1001", "1234");
        // The nonce keeps this text distinct from messages earlier runs left in the same
        // conversation.
        String text = "Welcome to the summit " + nonce;
        // Carla writes to Asha, as Carla's chat screen sends it
        new Message().send(new Message(MessageOwner.fromme, uid("D1003"), MessageType.text, text, 0.0, false, "", null), uid("D1001"));

        ConversationsActivity list = chatMenu(home);
        // The list fills asynchronously, so the test waits until the row exists and shows this
        // exact text as its last message.
        app.until("Carla's conversation", () -> {
            View row = conversation(list, "Carla Jensen");
            return row != null && text(row, R.id.tvLastMessage).equals(text);
        });
        View row = conversation(list, "Carla Jensen");
        // Unread count is shown because the message was sent but not yet opened.
        assertTrue(shown(row, R.id.tvUnread));
        // With at least one conversation, the empty-list placeholder is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tvEmpty).getVisibility());

        row.performClick();
        ChatActivity chat = app.until(ChatActivity.class);
        assertEquals("Carla Jensen", app.text(R.id.tvToolbarTitle));
        // The incoming message appears on the left, hence the "them: " prefix.
        app.until("the message", () -> messages(chat).contains("them: " + text));
        // opening the chat marks Carla's messages read, and the list drops its unread count
        chat.finish();
        app.until(ConversationsActivity.class);
        // Each poll looks the row up again and passes only once the unread count is no longer
        // visible.
        app.until("no unread", () -> conversation(list, "Carla Jensen") != null && !shown(conversation(list, "Carla Jensen"), R.id.tvUnread));
    }

    /** Two delegates, one after the other, exchange messages through their own screens. */
    @Test
    public void twoDelegatesExchangeMessages() throws Exception {
        // D1004 logs in first only to get a chat user id; D1003 is the delegate whose screen
        // sends.
        login("D1004", "4567");
        login("D1003", "3456");
        ChatActivity carla = chatWith("D1004");
        assertEquals("Dev Sharma", app.text(R.id.tvToolbarTitle));
        // Lets messages from earlier runs load so the count below is a stable baseline.
        app.run(200);
        int shown = messages(carla).size();
        // Clicking send with an empty field must leave the count unchanged after 300 ms.
        app.click(R.id.send); // an empty message is not sent
        app.run(300);
        assertEquals(shown, messages(carla).size());
        String hello = "Hello Dev, see you at the booth " + nonce;
        app.type(R.id.textcontent, hello);
        app.click(R.id.send);
        // A successful send clears the input field at once.
        assertEquals("", app.text(R.id.textcontent));
        app.until("Carla's message on her right", () -> messages(carla).contains("me: " + hello));

        HomeScreenActivity home = login("D1004", "4567");
        ConversationsActivity list = chatMenu(home);
        app.until("the conversation with Carla", () -> {
            View row = conversation(list, "Carla Jensen");
            return row != null && text(row, R.id.tvLastMessage).equals(hello);
        });
        conversation(list, "Carla Jensen").performClick();
        ChatActivity dev = app.until(ChatActivity.class);
        app.until("Carla's message on Dev's left", () -> messages(dev).contains("them: " + hello));
        // Each delegate's users/<uid>/conversations/<peer>/location names the shared conversation
        // node; under it every participant keeps a copy keyed by their own user id.
        String location = read("users/" + uid("D1004") + "/conversations/" + uid("D1003") + "/location").getValue().toString();
        String carlaCopy = "conversations/" + location + "/" + uid("D1003");
        String key = messageKey(carlaCopy, hello);
        // The test expects the receiver opening the chat to set isRead on the sender's stored copy
        // of the message.
        app.until("read in Carla's copy", () -> Boolean.TRUE.equals(read(carlaCopy + "/" + key + "/isRead").getValue()));
        String reply = "Great, at 3 pm " + nonce;
        app.type(R.id.textcontent, reply);
        app.click(R.id.send);
        // The reply must come after the received message; indexOf gives -1 for a missing entry, so
        // the check fails until the reply is shown.
        app.until("Dev's reply on his right", () -> messages(dev).indexOf("me: " + reply) > messages(dev).indexOf("them: " + hello));

        // Switching back to D1003 checks that the reply reached the other side's list and chat.
        home = login("D1003", "3456");
        ConversationsActivity carlasList = chatMenu(home);
        app.until("Dev's reply in Carla's list", () -> {
            View row = conversation(carlasList, "Dev Sharma");
            return row != null && text(row, R.id.tvLastMessage).equals(reply);
        });
        conversation(carlasList, "Dev Sharma").performClick();
        ChatActivity again = app.until(ChatActivity.class);
        app.until("both messages in time order", () -> {
            List<String> seen = messages(again);
            // Time order is checked by index: the sent message first, the reply after it.
            return seen.indexOf("me: " + hello) >= 0 && seen.indexOf("them: " + reply) > seen.indexOf("me: " + hello);
        });
    }

    /** A group chat: each member gets a copy under GroupInfo/<loc>/msgs, read when they open it. */
    @Test
    public void groupMessageReachesEveryMember() throws Exception {
        login("D1004", "4567");
        login("D1003", "3456");
        // A fresh group node per run, so members and messages from other runs cannot interfere.
        String loc = "lounge" + nonce;
        // the members, as GroupInfo/<loc>/members is read by sendGroup
        FirebaseDatabase.getInstance().getReference().child("GroupInfo/" + loc + "/members/" + uid("D1003")).setValue(true);
        // Members are written directly as true under GroupInfo/<loc>/members, the list the group
        // send reads to fan a message out.
        FirebaseDatabase.getInstance().getReference().child("GroupInfo/" + loc + "/members/" + uid("D1004")).setValue(true);

        ChatActivity carla = groupChat("Delegates' Lounge", loc);
        assertEquals("Delegates' Lounge", app.text(R.id.tvToolbarTitle));
        String text = "Coffee in the lounge " + nonce;
        app.type(R.id.textcontent, text);
        app.click(R.id.send);
        app.until("Carla's group message", () -> messages(carla).contains("me: " + text));
        // Each member has their own copy of group messages under GroupInfo/<loc>/msgs/<uid>.
        String devCopy = "GroupInfo/" + loc + "/msgs/" + uid("D1004");
        String key = messageKey(devCopy, text);
        // The receiver has not opened the group yet, so their copy is still unread.
        assertEquals(false, read(devCopy + "/" + key + "/isRead").getValue());

        // Switching to D1004 and opening the same group should show the message on the left and
        // mark that copy read.
        login("D1004", "4567");
        ChatActivity dev = groupChat("Delegates' Lounge", loc);
        app.until("the group message on Dev's left", () -> messages(dev).contains("them: " + text));
        app.until("read in Dev's copy", () -> Boolean.TRUE.equals(read(devCopy + "/" + key + "/isRead").getValue()));

        // Waiting for isDestroyed makes sure the activity's teardown has run before the next
        // message is sent.
        dev.finish(); // a closed group chat takes no more messages
        app.until("the chat closed", dev::isDestroyed);
        String later = "Lounge closes at six " + nonce;
        new Message().sendGroup(new Message(MessageOwner.fromme, uid("D1003"), MessageType.text, later, 0.0, false, "", null), loc);
        // Waits for the message to be stored in the member's copy, then gives a closed listener
        // 300 ms to have reacted.
        app.until("the later message stored", () -> messageKey(devCopy, later) != null);
        app.run(300);
        // The destroyed chat's list must not grow with the later message.
        assertFalse(messages(dev).contains("them: " + later));
    }

    /** Camera and gallery photos go out after the camera permission, shows, is cached and opens through the FileProvider. */
    @Test
    public void photoAndLocationMessagesShow() throws Exception {
        // External storage must be mounted for the photo cache under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("D1004", "4567");
        login("D1003", "3456");
        ChatActivity chat = chatWith("D1004");
        RecyclerView list = chat.findViewById(R.id.lvchat);
        app.run(200);
        // Baseline item count before the camera photo, the gallery photo and the location message
        // are added.
        int before = list.getAdapter().getItemCount();
        app.click(R.id.picimage);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the picture dialog is the camera option.
        dialog.getListView().performItemClick(null, 0, 0); // Take Photo
        // Grants the camera permission the camera option asks for; only then is the capture intent
        // started.
        answerLast(chat, true);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.BLUE);
        // Returns the camera's small thumbnail in the "data" extra, as ACTION_IMAGE_CAPTURE does
        // without an output URI.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // The upload toast appears once the captured picture is handed off.
        assertEquals("Uploading Pictures", AppDriver.lastToast());
        // and one from the gallery, the permission now held
        app.click(R.id.picimage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The gallery option starts a chooser whose wrapped intent asks for any image type.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A real JPEG file in the cache dir stands in for the picked gallery image, returned as a
        // file URI.
        File picked = new File(context.getCacheDir(), "stand.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Dev shares a map of the venue; ChatActivity reads location messages as pictures
        String map = AppDriver.server.link("maps/venue" + nonce + ".png");
        // A location message whose content is a picture link, sent from D1004 to D1003.
        new Message().send(new Message(MessageOwner.fromme, uid("D1004"), MessageType.location, map, 0.0, false, "", null), uid("D1003"));
        // Three items are expected beyond the baseline: two photos and the location message.
        app.until("the photo and the location", () -> list.getAdapter().getItemCount() >= before + 3);
        String location = read("users/" + uid("D1003") + "/conversations/" + uid("D1004") + "/location").getValue().toString();
        List<DataSnapshot> photos = new ArrayList<>();
        // Collects the photo-typed children of D1003's copy of the conversation.
        for (DataSnapshot m : read("conversations/" + location + "/" + uid("D1003")).getChildren()) {
            if ("photo".equals(m.child("type").getValue())) photos.add(m);
        }
        assertTrue(photos.size() >= 2);
        // Takes the last photo child in the snapshot's order, whose content is expected to be a
        // file URI.
        DataSnapshot mine = photos.get(photos.size() - 1);
        assertTrue(mine.child("content").getValue().toString().startsWith("file:"));
        List<View> rows = rows((RecyclerView) chat.findViewById(R.id.lvchat));
        View photo = null, venue = null;
        for (int i = 0; i < rows.size(); i++) {
            // Keeps the last right-hand row with a picture (a sent photo) and the last left-hand
            // row with a picture (the location message).
            if (shown(rows.get(i), R.id.llright) && shown(rows.get(i), R.id.chatpicr)) photo = rows.get(i);
            if (shown(rows.get(i), R.id.llleft) && shown(rows.get(i), R.id.chatpicl)) venue = rows.get(i);
        }
        assertNotNull(photo);
        assertNotNull(venue);

        // The shown photo is cached under external files as Chat/<message key>.jpeg.
        File cached = new File(context.getExternalFilesDir(null), "Chat/" + mine.getKey() + ".jpeg");
        app.until("the photo cached", cached::exists);
        photo.findViewById(R.id.chatpicr).performClick();
        // Tapping the picture starts an ACTION_VIEW intent for the cached file, exposed through
        // the FileProvider's chat path and the same key.
        Intent view = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.corbel.esageneralassembly.fileprovider/chat/" + mine.getKey() + ".jpeg", view.getData().toString());
    }

    /** One delegate writes to another, as the writer's chat screen sends it. */
    static void write(String from, String to, String text) throws Exception {
        // Sends as the writer's chat screen would: owner fromme, the writer's user id, then
        // delivered to the receiver's user id.
        new Message().send(new Message(MessageOwner.fromme, uid(from), MessageType.text, text, 0.0, false, "", null), uid(to));
    }

    /** A chat behind another screen leaves new messages unread until shown again; a closed chat stops listening. */
    @Test
    public void chatMarksReadOnlyWhileShownAndStopsWhenClosed() throws Exception {
        // Fresh delegates have no conversation history.
        String me = HomeTest.newDelegate(), peer = HomeTest.newDelegate(); // no other screen listens to their chat
        login(peer, "1111");
        login(me, "1111");
        ChatActivity chat = chatWith(peer);
        String[] texts = {"Booth 12 " + nonce, "Are you there? " + nonce, "Leaving now " + nonce};
        write(peer, me, texts[0]);
        app.until("the first message", () -> messages(chat).contains("them: " + texts[0]));
        // The receiver's own copy of the conversation, where the isRead flags of received messages
        // are checked.
        String copy = "conversations/" + read("users/" + uid(me) + "/conversations/" + uid(peer) + "/location").getValue() + "/" + uid(me);

        // The title opens the peer's profile, which puts the chat behind another screen without
        // closing it.
        chat.findViewById(R.id.tvToolbarTitle).performClick();
        DelegateDetailsActivity profile = app.until(DelegateDetailsActivity.class);
        write(peer, me, texts[1]);
        app.until("the second message stored", () -> messageKey(copy, texts[1]) != null);
        // Gives a listener 300 ms to react; the message must still be unread while the chat is
        // hidden.
        app.run(300);
        String key = messageKey(copy, texts[1]);
        assertEquals(false, read(copy + "/" + key + "/isRead").getValue());
        // Closing the profile brings the chat back, and the message is then marked read.
        profile.finish();
        app.until(ChatActivity.class);
        app.until("read once shown", () -> Boolean.TRUE.equals(read(copy + "/" + key + "/isRead").getValue()));

        chat.finish();
        // The chat is destroyed, so the third message must stay out of its list.
        app.until("the chat closed", chat::isDestroyed);
        write(peer, me, texts[2]);
        app.until("the third message stored", () -> messageKey(copy, texts[2]) != null);
        app.run(300);
        assertFalse(messages(chat).contains("them: " + texts[2]));
    }

    /** A chat account held with another password: login still reaches home, and the chat menu asks to try again. */
    @Test
    public void failedChatSignInKeepsTheAppGoing() throws Exception {
        String me = HomeTest.newDelegate();
        // Creates the chat account with a different password, so the app's own sign-in for this
        // delegate fails.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(me + "@chatf.com", "another-password");
        // The current user is cleared by reflection to simulate a device without a chat sign-in;
        // the saved value is restored afterwards.
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        Object user = current.get(FirebaseAuth.getInstance());
        current.set(FirebaseAuth.getInstance(), null); // this device has not signed in to chat
        try {
            HomeScreenActivity home = login(me, "1111");
            // A failed chat sign-in leaves no chat user id on the server record; optString gives
            // "" instead of throwing.
            assertEquals("", AppDriver.server.delegate(me).optString("fcm_user_id"));
            answer(home, 5, new String[]{Manifest.permission.CAMERA}, false);
            app.menu("chat");
            answerLast(home, true);
            answerLast(home, true);
            // The chat menu's sign-in attempt fails with a "Try Again" toast.
            app.untilToast("Try Again");
            // The dialog shown while signing in is dismissed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            app.run(200);
            // The app stays on the home screen rather than opening the conversations list.
            assertTrue(app.current() instanceof HomeScreenActivity);
        } finally {
            // Restores the saved user only if nothing signed in during the test, so later tests
            // keep a chat user.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) current.set(FirebaseAuth.getInstance(), user);
        }
    }

    /** The title of a one-to-one chat opens the other delegate's profile. */
    @Test
    public void chatTitleOpensTheOtherDelegatesProfile() throws Exception {
        login("D1004", "4567");
        login("D1003", "3456");
        ChatActivity chat = chatWith("D1004");
        chat.findViewById(R.id.tvToolbarTitle).performClick();
        // The title tap starts the profile screen directly from the chat.
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(DelegateDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is chosen through the global delegate id, which the tap sets to the peer.
        assertEquals("D1004", GlobalStuffs.getDelegateID());
    }

    /** A data push shows a notification, with the picture when it has one; a tap opens the home screen. */
    @Test
    public void pushMessagesShowNotifications() throws Exception {
        // A data push carries its title and message as a JSON string in the "data" extra.
        Notification plain = push(new Intent().putExtra("data",
                new JSONObject().put("title", "Keynote moved").put("message", "Hall B at 10:30, doors open at 10").toString()));
        assertEquals("Keynote moved", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hall B at 10:30, doors open at 10", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without an image field no big picture is attached.
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        // Tapping the notification sends its saved intent to the home screen.
        Intent tap = shadowOf(plain.contentIntent).getSavedIntent();
        assertEquals(HomeScreenActivity.class.getName(), tap.getComponent().getClassName());

        // An "image" link makes the service load the picture and attach it as the big picture.
        Notification big = push(new Intent().putExtra("data", new JSONObject().put("title", "Gala dinner")
                .put("message", "Tonight at 8").put("image", AppDriver.server.link("push/gala.jpg")).toString()));
        assertEquals("Gala dinner", big.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(big.extras.get(Notification.EXTRA_PICTURE));
    }

    //---------------------------Rules and error paths-----------------------------------------

    /** Delivers a push as the system does and returns the notification it left. */
    Notification push(Intent message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Captures the notifications already posted, so the new one can be picked out.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        // The messaging-event action makes the service treat the intent as an incoming message.
        message.setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Creates the service and delivers the intent once, as the system would on a push.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        app.until("a notification", () -> shadowOf(manager).getAllNotifications().size() > before.size());
        List<Notification> now = shadowOf(manager).getAllNotifications();
        // Removing the earlier ones leaves only the notification this push posted; the first
        // remaining one is returned.
        now.removeAll(before);
        return now.get(0);
    }

    @Test
    public void notificationOnlyPushAndMissingPictureShowPlainNotifications() throws Exception {
        // These gcm.notification keys make a notification-only push, with no "data" extra.
        Notification n = push(new Intent().putExtra("gcm.notification.title", "Welcome")
                .putExtra("gcm.notification.body", "Your badge is ready"));
        assertEquals("Welcome", n.extras.getString(Notification.EXTRA_TITLE));
        Notification noPicture = push(new Intent().putExtra("data", new JSONObject().put("title", "Photos")
                .put("message", "The gallery is open").put("image", "file:///no/such/picture.jpg").toString()));
        assertEquals("Photos", noPicture.extras.getString(Notification.EXTRA_TITLE));
        assertNull(noPicture.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void chatNeedsTheStoragePermission() throws Exception {
        // Goes straight to the home screen as D1002, skipping the login screens.
        HomeScreenActivity home = app.home("D1002");
        answer(home, 5, new String[]{Manifest.permission.CAMERA}, false);
        app.menu("chat");
        // Declining the storage permission stops the chat from opening and shows the toast below.
        answerLast(home, false);
        assertEquals("Chat requires storage permission", AppDriver.lastToast());
        app.run(200);
        assertTrue(app.current() instanceof HomeScreenActivity);
    }

    /** Before the chat sign-in a chat says so and closes; the chat menu signs the delegate in first. */
    @Test
    public void chatBeforeChatSignIn() throws Exception {
        HomeScreenActivity home = app.home("D1001");
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        Object user = current.get(FirebaseAuth.getInstance());
        // Clears the chat user, saved first, so ChatActivity starts without a chat sign-in.
        current.set(FirebaseAuth.getInstance(), null); // a device where chat was never signed in
        try {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("chattype", "single");
            intent.putExtra("touseremail", "D1002@chatf.com");
            intent.putExtra("tousername", "Ben Okafor");
            // optString gives "" when D1002 has no chat user id yet.
            intent.putExtra("touserid", AppDriver.server.delegate("D1002").optString("fcm_user_id"));
            ChatActivity chat = app.start(ChatActivity.class, intent);
            assertEquals("Chat is not available, please try again", AppDriver.lastToast());
            // The chat closes itself right after the toast instead of loading messages.
            assertTrue(chat.isFinishing());
            app.until(HomeScreenActivity.class);

            // Going through the chat menu signs D1001 in to chat before listing conversations.
            chatMenu(home);
            // The signed-in chat user id must match the id stored on the server's delegate record.
            assertEquals(AppDriver.server.delegate("D1001").getString("fcm_user_id"), FirebaseAuth.getInstance().getCurrentUser().getUid());
            // The sign-in also writes the delegate's name under users/<uid>/credentials.
            assertEquals("Asha Menon", read("users/" + uid("D1001") + "/credentials/name").getValue());
        } finally {
            if (FirebaseAuth.getInstance().getCurrentUser() == null) current.set(FirebaseAuth.getInstance(), user);
        }
    }
}
