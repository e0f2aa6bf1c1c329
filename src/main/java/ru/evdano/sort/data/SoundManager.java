/*
 * Plays short game sounds through one shared SoundPool. loadSounds must run first to load each
 * asset and store its sound ID. playSound maps a SoundType to one of those IDs, and playIfEnabled
 * plays it on the background pool only when the sound setting is ON.
 */
package ru.evdano.sort.data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.evdano.sort.MainApplication;
import ru.evdano.sort.wat.model.SettingStatus;
import ru.evdano.sort.wat.model.SettingType;
import ru.evdano.sort.wat.model.SoundType;

public final class SoundManager {
    /**
     * Sound IDs stay 0 until loadSounds sets them; SoundPool.play with ID 0 plays nothing and
     * returns 0.
     */
    public static int moveSoundId;
    public static int winSoundId;
    public static final SoundManager INSTANCE = new SoundManager();
    public static int loseSoundId;
    public static int chatSoundId;
    /**
     * At most one stream plays at a time, so starting a sound stops the one still playing.
     */
    public static final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    public static int beatSoundId;
    public static int tubeFillSoundId;
    public static int tickSoundId;

    public static final void playSound(SoundType soundType) {
        try {
            // Any type not matched below, including null, plays the move sound.
            int sound = moveSoundId;
            if (soundType == SoundType.LOOSE_GAME) {
                sound = loseSoundId;
            } else if (soundType == SoundType.WIN_GAME) {
                sound = winSoundId;
            } else if (soundType == SoundType.CHAT) {
                sound = chatSoundId;
            } else if (soundType == SoundType.BEAT) {
                sound = beatSoundId;
            } else if (soundType == SoundType.TUBE_FILL) {
                sound = tubeFillSoundId;
            } else if (soundType == SoundType.TICK) {
                sound = tickSoundId;
            }

            // Volume is 0.9 on both channels, with priority 1, no loop and normal speed; a sample
            // that is still loading does not play.
            soundPool.play(sound, 0.9f, 0.9f, 1, 0, 1.0f);
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    public static void play(SoundType soundType) {
        playSound(soundType);
    }

    public final void playIfEnabled(Context context, SoundType soundType) {
        // Only SettingStatus.ON plays; any other status skips the sound.
        if (GameSyncManager.INSTANCE.getSettingStatus(context, SettingType.SOUND) == SettingStatus.ON) {
            try {
                // Playback runs on the cached thread pool, off the caller's thread.
                AppExecutors.INSTANCE.getThreadPool().execute(() -> playSound(soundType));
            } catch (Exception error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }
    }

    public final void loadSounds() {
        try {
            // try-with-resources closes each descriptor after its load call.
            try (AssetFileDescriptor fd = MainApplication.getInstance().getAssets().openFd("sounds/winning.mp3")) { winSoundId = soundPool.load(fd, 1); }
            try (AssetFileDescriptor fd = MainApplication.getInstance().getAssets().openFd("sounds/lose_game.mp3")) { loseSoundId = soundPool.load(fd, 1); }
            try (AssetFileDescriptor fd = MainApplication.getInstance().getAssets().openFd("sounds/move.mp3")) { moveSoundId = soundPool.load(fd, 1); }
            try (AssetFileDescriptor fd = MainApplication.getInstance().getAssets().openFd("sounds/chat.mp3")) { chatSoundId = soundPool.load(fd, 1); }
            try (AssetFileDescriptor fd = MainApplication.getInstance().getAssets().openFd("sounds/beat.mp3")) { beatSoundId = soundPool.load(fd, 1); }
            try (AssetFileDescriptor fd = MainApplication.getInstance().getAssets().openFd("sounds/tube_fill.mp3")) { tubeFillSoundId = soundPool.load(fd, 1); }
            // TICK sounds come from put.mp3.
            try (AssetFileDescriptor fd = MainApplication.getInstance().getAssets().openFd("sounds/put.mp3")) { tickSoundId = soundPool.load(fd, 1); }
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }
}
