// Analytics stand-in for comScore (stubs/, see README): when events may be sent.
package com.comscore.utils;

public enum TransmissionMode {DEFAULT}
