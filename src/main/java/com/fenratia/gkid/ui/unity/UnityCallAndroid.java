/*
 * Declares a flat set of public static void entry points, each with an empty body, so every call
 * returns at once, ignores its arguments and changes no state. The class holds no fields and needs
 * no instance and no order of calls.
 */
package com.fenratia.gkid.ui.unity;

public class UnityCallAndroid {

    /**
     * The semicolon after each empty body is an empty class member, which Java accepts and which
     * adds nothing; nEvent3 and param are never read.
     */
    public static void RecordUnityEvent(int nEvent3, String param){};
    public static void InitApp(){};
    public static void DoneLoad(){};
    public static void ForceVadStart(){};
    public static void ForceVadStop(){};
    public static void Eval(String parama, String paramb){};
    public static void EvalNoVadStart(String parama, String paramb){};
    public static void PlayAudio(String fileName){};

    public static void UnityToiOS(String json){};
    public static void StartRecordingBoard(){};
    public static void StopRecordingBoard(){};
    public static void SessionStart(){};
    public static void SessionEnd(){};
    public static void SendUserInfo(){};
    public static void StartEngagementDetect(){};
    public static void DecodeBias(String parama, String paramb){};
    public static void StopEngagementDetect(){};
    public static void CourseEnd(int params){};
    public static void PauseAudio(){};
    public static void ResumeAudio(){};
    public static void StopAudio(){};
    public static void StopRecord(){};
    public static void DecodeCmd(String parama, String paramb){};
    public static void GetFaceAction(){};
    public static void CloseNoiseCheck()  {}
    public static void StartNoiseCheck() {}
    public static void StartFaceDetect(){};
    public static void StopFaceDetect(){};
    public static void CheckFacePresent(){};
    public static void UploadCaptureZip(String name){};
    public static void InitSTSDK(int param){};
    public static void GetCameraWH(){};
    public static void PetInfoUpadte(String params){};
}
