// Stand-in for Realm's RealmObject: the base class of the app's stored models. The in-memory
// Realm stand-in needs nothing from it; it reads the models' fields by reflection.
package io.realm;

public abstract class RealmObject {
}
