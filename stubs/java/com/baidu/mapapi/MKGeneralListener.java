// Stand-in for the Baidu map SDK's MKGeneralListener (the SDK is not served): the type of the listener
// BMapManager.init takes; nothing in the app implements it, so it declares no callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
