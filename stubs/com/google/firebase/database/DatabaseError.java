// Stand-in for a Firebase Realtime Database error (not served by any registry here); the in-memory
// tree never fails, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}
