/*
 * Releases a finished MediaPlayer and ends the app, picking the owner by the choice code: 0 casts
 * target to MainActivity, 1 reaches the MainActivity through a WebAppInterface's mContext, and any
 * other value releases the player here and calls Pay.exitApplication.
 */
package net.talrolor.hesabyarman;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object target;
    public final int choice;

    public CompletionListener(int choice, Object target) {
        this.choice = choice;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (choice) {
            case 0:
                ((MainActivity) target).releaseAndExit(mediaPlayer);
                break;
            case 1:
                ((MainActivity) ((MainActivity.WebAppInterface) target).mContext).releaseAndExit(mediaPlayer);
                break;
            default:
                mediaPlayer.release();
                ((Pay) target).exitApplication();
                break;
        }
    }
}
