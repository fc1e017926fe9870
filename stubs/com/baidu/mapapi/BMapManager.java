// Stand-in for the Baidu map SDK v2 (not served): the engine manager. There is no engine or key
// check here, so init always succeeds and the listener is never called.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
