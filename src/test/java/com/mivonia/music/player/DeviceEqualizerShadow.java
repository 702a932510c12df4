/*
 * Shadows Equalizer so the band level range is -1500 to 1500 millibels, i.e. -15 dB to +15 dB;
 * every other call comes from ShadowEqualizer.
 */
package com.mivonia.music.player;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Robolectric's equalizer reports a band level range of 0..0, which no device has: this gives it a
 * device's range in millibels.
 */
@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends ShadowEqualizer {

    @Implementation
    protected short[] getBandLevelRange() {
        // A new array on every call. DialogsTest stores levels as offsets from the minimum, so a
        // stored 1500 is 0 millibels.
        return new short[]{-1500, 1500};
    }
}
