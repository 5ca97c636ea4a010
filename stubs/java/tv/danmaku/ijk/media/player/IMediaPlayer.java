// Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player.IMediaPlayer): only the
// completion callback type the app uses.
package tv.danmaku.ijk.media.player;

/**
 * Declares only the completion listener; ijkplayer's IMediaPlayer also declares the playback
 * methods and other listeners.
 */
public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
