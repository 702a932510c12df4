/*
 * Shadows WallpaperManager so getDrawable returns a solid ColorDrawable, a new one on each call;
 * no other wallpaper call is shadowed here.
 */
package com.mivonia.music.player;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper: Robolectric's own wallpaper shadow fails on SDK 35, so this gives a plain
 * colour as the wallpaper.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaperShadow {

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(0xFF336699);
    }
}
