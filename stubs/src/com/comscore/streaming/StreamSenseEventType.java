// Analytics stand-in for comScore (stubs/, see README): the stream events.
package com.comscore.streaming;

public enum StreamSenseEventType {PLAY, PAUSE, END, BUFFER}
