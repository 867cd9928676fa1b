// Stand-in for FirebaseDatabase under its obfuscated name c_2, as MyApplication writes it: c() = getInstance, h() = setPersistenceEnabled.
package com.google.firebase.database;

public class c_2 {
    private static final c_2 instance = new c_2();
    public boolean persistenceEnabled;

    public static c_2 c() {
        return instance;
    }

    public void h(boolean enabled) {
        persistenceEnabled = enabled;
    }
}
