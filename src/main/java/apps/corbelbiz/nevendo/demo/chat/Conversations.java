/*
 * Holds one entry of a conversation list: who it is with, the last message with its type and time,
 * read state and unread count, all set once through the constructor and read back through getters.
 */
package apps.corbelbiz.nevendo.demo.chat;

public class Conversations {

    long unread=0;
    String email;
    String Locid,name,lastmessage,picurl,fromID,msgtype,chattype,toID;
    /**
     * Boxed, so it may be null if the caller passes null.
     */
    Double timestamp;

    Boolean isRead;

    /**
     * The parameter order differs from the field order, with msgtype before lastmessage, so
     * callers must pass arguments in exactly this order.
     */
    public Conversations(String locId, String name, String msgtype, String lastmessage, Double timestamp, String picurl, String fromID, Boolean isRead,String chattype,String toID,long unread,String email) {
        Locid = locId;
        this.name = name;
        this.msgtype=msgtype;
        this.lastmessage = lastmessage;
        this.timestamp = timestamp;
        this.picurl = picurl;
        this.fromID=fromID;
        this.isRead=isRead;
        this.chattype = chattype;
        this.toID=toID;
        this.unread=unread;
        this.email=email;

    }

    public String getEmail() {
        return email;
    }

    public String getLocid() {
        return Locid;
    }

    public String getName() {
        return name;
    }

    public  String getLastmessage() {
        return lastmessage;
    }

    public Double getTimestamp() {
        return timestamp;
    }

    public  String getPicurl() {
        return picurl;
    }

    public  String getFromID() {
        return fromID;
    }

    public  String getMsgtype() {
        return msgtype;
    }

    public  String getChattype() {
        return chattype;
    }

    /**
     * Boxed Boolean, so it may be null when the constructor was given null.
     */
    public Boolean getRead() {
        return isRead;
    }

    public String getToID(){
        return toID;
    }

    public long getUnread(){
        return unread;
    }

}
