// Stand-in for the Baidu location SDK (not served): the listener LocationClient calls on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
