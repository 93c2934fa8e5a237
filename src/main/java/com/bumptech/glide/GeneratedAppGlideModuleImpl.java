/*
 * Tells Glide which request manager class to build and which manifest modules to skip.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import id.mimelio.sshtunnelmaker.utils.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The module Glide's annotation processor generates next to GlideApp: Glide finds it by this name,
 * and its factory makes Glide.with return GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference serves as the factory, so every request manager Glide builds
        // is a GlideRequests.
        return GlideRequests::new;
    }
}
