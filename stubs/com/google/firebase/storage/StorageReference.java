// Stand-in for the unavailable Firebase Storage library: a reference nothing is done with.
package com.google.firebase.storage;

public class StorageReference {

    StorageReference() {
    }
}
