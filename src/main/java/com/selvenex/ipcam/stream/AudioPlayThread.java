/*
 * Plays listen audio: while session.audioRunning is true it pulls buffers from the device, adds
 * each length to the shared CameraDevice.byteCount counter, and writes them into the session's
 * AudioTrack.
 */
package com.selvenex.ipcam.stream;

final class AudioPlayThread extends Thread {
    final CameraSession session;
    private CameraDevice device;

    public AudioPlayThread(CameraSession session, CameraDevice device) {
        this.device = null;
        this.session = session;
        this.device = device;
    }

    @Override
    public final void run() {
        System.out.println("[INFO]Listen thread has started.");
        while (this.session.audioRunning) {
            byte[] audio = this.device.getAudioData();
            // Null or empty reads sleep 1 ms, and an interrupt only retries, so the loop ends only
            // when audioRunning is cleared.
            if ((audio == null) || (audio.length == 0)) {
                try {
                    Thread.sleep(1L);
                    continue;
                } catch (InterruptedException e) {
                    continue;
                }
            }

            CameraDevice.byteCount = (audio.length + CameraDevice.byteCount);
            this.session.audioTrack.write(audio, 0, audio.length);
        }

        System.out.println("Video receive thread has exited.");
    }
}
