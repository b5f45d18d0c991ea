/*
 * Playback callbacks: play, pause, rewind, and setting whether playback is on.
 */
package com.evmelio.face.mixo.surface;

public interface SurfaceListener {
    public void play();
    public void pause();
    public void rewind();
    public void setPlaying( boolean playing );
}
