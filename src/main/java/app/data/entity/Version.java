/*
 * Holds one row of `versions`: a non-null id and name plus an int number. Equality and hash cover
 * all three, so two objects read from the same row compare equal.
 */
package app.data.entity;

import kotlin.jvm.internal.Intrinsics;

public final class Version {

    public String id;

    public String name;
    public int number;

    public Version(String id, String name, int number) {
        // Throws on a null id or name; no other check is made on number.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Version) {
                Version version = (Version) obj;
                return Intrinsics.areEqual(this.id, version.id) && Intrinsics.areEqual(this.name, version.name) && this.number == version.number;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String id = this.id;
        int nameHash = 0;
        // With id "a", name null and number 7: 97·31 = 3007, then (3007+0)·31 = 93217, plus 7
        // gives 93224.
        int hashCode = (id != null ? id.hashCode() : 0) * 31;
        String name = this.name;
        if (name != null) {
            nameHash = name.hashCode();
        }
        return ((hashCode + nameHash) * 31) + this.number;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("Version(id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", number=");
        return builder.append(this.number).append(")").toString();
    }
}
