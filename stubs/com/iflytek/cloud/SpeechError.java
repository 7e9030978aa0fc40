// Stand-in for the iFlytek speech SDK's SpeechError (plain stand-in: the speech cloud can't be had).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
