/*
 * Contract for a speech-evaluation engine: it is initialised with a Context, runs evaluation or
 * choice requests, and can be stopped or cancelled.
 */
package com.fenratia.gkid.audio;

import android.content.Context;

public interface VoiceEval {
    void init(Context context, boolean enginerLog) throws RuntimeException;
    void startEval(EvalRequest evalRequest) throws RuntimeException;
    void startChoice(ChoiceRequest choiceRequest) throws RuntimeException;
    void stopEval();
    void cancelEval();
}
