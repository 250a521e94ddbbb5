package app.dialog;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Turns the speakerphone back off after a ringtone preview completes. A preview stopped early is
 * reset by ChoiceDialogController.stopPlayer.
 */
public class SpeakerphoneResetListener implements MediaPlayer.OnCompletionListener {
    public final AudioManager audioManager;

    public SpeakerphoneResetListener(ChoiceDialogController owner, AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        audioManager.setSpeakerphoneOn(false);
    }
}
