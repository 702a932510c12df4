/*
 * Two-valued enum for skipping backward (PREVIOUS) or forward (NEXT).
 */
package app.playback.command;

public enum SkipDirection {
    PREVIOUS,
    NEXT
}
