/*
 * Holds an SSH provider: id, name, url, an optional logo and an order number. Equality, hash and
 * text form all use every one of the five fields. The fields are public and mutable, so changing
 * one alters the hash of an object already in a hash-based collection.
 */
package app.data.entity;

import kotlin.jvm.internal.Intrinsics;

public final class SshProvider {
    public String id;

    public String logo;

    public String name;
    public int order;

    public String url;

    public SshProvider(String id, String name, String url, String logo, int order) {
        // Null id, name or url makes this throw before any field is set; logo alone may be null.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(url, "url");
        this.id = id;
        this.name = name;
        this.url = url;
        this.logo = logo;
        this.order = order;
    }

    /**
     * The same reference is equal at once; otherwise each field is compared, with areEqual
     * treating two nulls as equal.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SshProvider) {
                SshProvider sshProvider = (SshProvider) obj;
                return Intrinsics.areEqual(this.id, sshProvider.id) && Intrinsics.areEqual(this.name, sshProvider.name) && Intrinsics.areEqual(this.url, sshProvider.url) && Intrinsics.areEqual(this.logo, sshProvider.logo) && this.order == sshProvider.order;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String id = this.id;
        int logoHash = 0;
        // Standard 31-multiplier chain in which null strings count as 0; with every string null
        // and order 5 the result is ((0·31+0)·31+0)·31+0)·31+5 = 5.
        int hashCode = (id != null ? id.hashCode() : 0) * 31;
        String name = this.name;
        int hashCode2 = (hashCode + (name != null ? name.hashCode() : 0)) * 31;
        String url = this.url;
        int hashCode3 = (hashCode2 + (url != null ? url.hashCode() : 0)) * 31;
        String logo = this.logo;
        if (logo != null) {
            logoHash = logo.hashCode();
        }
        return ((hashCode3 + logoHash) * 31) + this.order;
    }

    public String toString() {
        // The text label is spelled "SSHProvider(", not the class name's capitalisation.
        StringBuilder builder = new StringBuilder("SSHProvider(id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", url=");
        builder.append(this.url);
        builder.append(", logo=");
        builder.append(this.logo);
        builder.append(", order=");
        return builder.append(this.order).append(")").toString();
    }
}
