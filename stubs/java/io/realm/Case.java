// Stand-in for Realm's Case: whether a string comparison in a RealmQuery respects letter case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
