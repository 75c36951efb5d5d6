/*
 * Stand-in for ijkplayer's IjkLibLoader (tv.danmaku.ijk.media.player; ijkplayer is not served by the
 * registry). The hook a caller may hand to IjkMediaPlayer.loadLibrariesOnce to load the player's
 * native libraries its own way.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
