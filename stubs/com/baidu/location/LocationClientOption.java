// Stand-in for the Baidu location SDK (not served): how a LocationClient works. Only the scan
// span changes anything here: a fix always comes in bd09ll with whatever address is set.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * Milliseconds between fixes while started; 0 gives one fix at start.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
