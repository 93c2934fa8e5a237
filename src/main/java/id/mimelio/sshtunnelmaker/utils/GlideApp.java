/*
 * Entry point that returns this app's typed GlideRequests for a context by casting the request
 * manager from Glide.with.
 */
package id.mimelio.sshtunnelmaker.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
