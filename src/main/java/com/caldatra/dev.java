/*
 * Java bindings to two native libraries for a networked camera: the static block loads them when
 * the class initializes, and every method is implemented in native code. The open methods return a
 * long handle, and the other methods take that handle to read events, video and audio, run two-way
 * audio, flip the image, drive pan-tilt-zoom, query recordings and close the camera.
 */
package com.caldatra;

public class dev {
    static {
        // Both libraries load once, in this order, when the class initializes; if either cannot be
        // found, the class fails to initialize with an UnsatisfiedLinkError.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ipcsdk");
    }

    /**
     * Returns the handle that the methods taking lAVHandler expect.
     */
    public native long OpenCamera(String strAddress, int nPort, String strUser, int nUserEncode, String strPasswd, int nPasswdEncode, String strAlias, int nAliasEncode, String strRecordServer, String strMediaServer, int nChnNo, int nStreamType, int nOverTime);

    public native int GetEventNotify(long lAVHandler);

    public native int CloseCamera(long lAVHandler);

    public native int StartListenIn(long lAVHandler);

    public native int StopListenIn(long lAVHandler);

    public native int StartTalk(long lAVHandler);

    public native int SendVoiceData(long lAVHandler, byte[] VoiceData, int nLen);

    public native int StopTalk(long lAVHandler);

    public native byte[] GetVideoData(long lAVHandler);

    public native byte[] GetAudioData(long lAVHandler, int nLen);

    public native int setImgFlip(long lAVHandler,int nConfig);

    public native int PTZZoom(long lAVHandler, int nZoom);

    public native int PTZCtrlStandard(long lAVHandler, int nCmd, int nSpeed);

    public native int PTZCtrlPreset(long lAVHandler, int nCmd, int nIndex);


    public native long OpenCameraV2(String ServerIP, String ServerPort, String ServerName, String DeviceID, int streamType,int chn);

    public native long OpenCameraByDistribute(String strServerIP, String strServerPort, String strDeviceID, String pswd);

    public native int VODGetRecordTotalTime(long lAVHandler);

    public native int VODStopPlayRecord(long lAVHandler);

    public native int VODGetModifyPasswordResult(long lAVHandler);
}
