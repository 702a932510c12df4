/*
 * Empty Serializable base, so subclasses such as PlaybackArgs can go into Intent extras.
 */
package app.model;

import java.io.Serializable;

public class BaseArgs implements Serializable {
}
