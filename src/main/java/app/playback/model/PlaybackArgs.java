/*
 * Carries a player command as an Action plus optional item details, and is serializable through
 * BaseArgs so it can travel in Intent extras. Each constructor fills a different subset of fields,
 * and the rest stay null or 0. With getters only, an instance does not change after construction.
 */
package app.playback.model;

import app.model.BaseArgs;

public class PlaybackArgs extends BaseArgs {
    public enum Action {
        PLAY,
        PAUSE,
        STOP,
        PREVIOUS,
        NEXT,
        EQUALIZER,
        MENU,
        SEEK_BAR
    }

    private Action action;
    private String queueId;
    private int index;
    private String title;
    private String artist;
    private String album;
    private String folder;
    private String detail;
    /**
     * Set only by the two-argument constructor and separate from index, which the full constructor
     * sets; it reads 0 otherwise.
     */
    private int position;
    private String genre;


    /**
     * Action only; every other field stays null or 0.
     */
    public PlaybackArgs(Action action) {
        this.action = action;
    }
    /**
     * Used when a command needs only a number, for example SEEK_BAR; queue and item fields stay
     * null.
     */
    public PlaybackArgs(Action action,int position){
        this.action=action;
        this.position=position;
    }
    /**
     * @param index - index of the item cursor item selected
     * @param action - play, pause, stop, previous, next, etc.
     * @param folder - type of item list
     */
    public PlaybackArgs(String queueId, int index, Action action, String title, String artist, String album, String folder, String genre, String detail) {
        this.queueId = queueId;
        this.index = index;
        this.action = action;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.folder = folder;
        this.genre = genre;
        this.detail = detail;
    }

    public Action getAction() {
        return action;
    }
    public String getQueueId(){
        return queueId;
    }
    public int getIndex(){
        return index;
    }
    public String getAlbum(){
        return album;
    }
    public String getGenre(){
        return genre;
    }
    public String getTitle(){
        return title;
    }
    public String getArtist(){
        return artist;
    }
    public String getDetail(){
        return detail;
    }
    public String getFolder(){
        return folder;
    }
    public int getPosition(){
        return position;
    }
}
