/*
 * Maps CameraDevice event codes to status messages posted through CameraSession.postStatus, with
 * true for the server and camera disconnect codes 9000 and 9001 and the playback end 9005, and
 * false for the others.
 */
package com.selvenex.ipcam.stream;

final class StreamEventHandler extends CameraDevice {
    final CameraSession session;
    StreamEventHandler(CameraSession session, String deviceId, int devicePort, String ddnsServer, int serverPort, String relayServer, String username, String password) {
        super(deviceId, devicePort, ddnsServer, serverPort, relayServer, username, password);
        this.session = session;
    }

    @Override
    public final void handleEvent(int code)
    {
        switch (code) {
            case 1:
                // Assumes MediaReceiveThread has already created frameCapture; codes 2 and unknown
                // codes do nothing.
                session.frameCapture.decode(null);
                break;
            case 2:
                break;
            case 9000:
                session.postStatus(true, "摄像头错误，可能已断开......");
                break;
            case 9001:
                session.postStatus(true, "服务器错误，可能已断开......");
                break;
            case 9002:
                session.postStatus(false, "摄像头错误，可能已断开......");
                break;
            case 9003:
                session.postStatus(false, "打开摄像头监听失败......");
                break;
            case 9004:
                session.postStatus(false, "打开摄像头对讲失败......");
                break;
            case 9005:
                session.postStatus(true, "录像播放结束");
                break;
            case 9007:
                session.postStatus(false, "下载录像文件失败");
                break;
        }
    }
}
