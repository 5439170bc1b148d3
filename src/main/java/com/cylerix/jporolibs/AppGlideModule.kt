/*
 * Registers a Glide module so Glide generates the GlideApp API used by the adapters.
 */
package com.cylerix.jporolibs

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule: com.bumptech.glide.module.AppGlideModule()
