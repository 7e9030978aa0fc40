// Stand-in for the iFlytek speech SDK's InitListener (plain stand-in: the speech cloud can't be had).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
