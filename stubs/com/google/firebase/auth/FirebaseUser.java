// Stand-in for Firebase Auth's FirebaseUser (type only: the code checks it against null).
package com.google.firebase.auth;

public class FirebaseUser {
}
