// Stand-in for com.google.firebase.database.ServerValue: a placeholder that the database stand-in
// replaces with the time of the write, in milliseconds since the epoch, when it is stored.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
