package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which the phone supplies. There is no audio device here:
 * play prints one line with the clip's length, and a clip ends at once.
 */
public class Sound {

    public static final int SOUND_STOPPED = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        System.out.println("Sound: playing a clip of " + data.length + " bytes");
    }

    public void stop() {
    }

    public int getState() {
        return SOUND_STOPPED;
    }
}
