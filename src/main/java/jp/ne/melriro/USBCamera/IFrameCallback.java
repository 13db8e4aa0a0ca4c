/*
 * Receives camera frames as ByteBuffers through one onFrame callback.
 */
package jp.ne.melriro.USBCamera;

import java.nio.ByteBuffer;

public interface IFrameCallback
{
	void onFrame(ByteBuffer frame);
}
