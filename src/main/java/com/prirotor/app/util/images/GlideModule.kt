/*
 * Extends AppGlideModule without overriding anything, so all inherited defaults apply.
 */
package com.prirotor.app.util.images

import com.bumptech.glide.module.AppGlideModule

class GlideModule : AppGlideModule()
