package com.evmelio.face.mixo;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor generate GlideRequests, the request manager GlideHelper
 * hands out.
 */
@GlideModule
public final class MixoGlideModule extends AppGlideModule {
}
