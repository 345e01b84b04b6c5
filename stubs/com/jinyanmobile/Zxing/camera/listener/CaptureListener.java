// Stand-in for the camera barcode scanner library com.jinyanmobile.Zxing (a device): the result
// callback.
package com.jinyanmobile.Zxing.camera.listener;

public interface CaptureListener {
	void onScanFinish(String result);
}
