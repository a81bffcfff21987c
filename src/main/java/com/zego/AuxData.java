/*
 * Holds an audio buffer with its length and format, returned by OnAuxCallback.
 */
package com.zego;

public class AuxData {
	public byte[] bufData;
	public int nLenData;
	public int nSampleRate;
	public int nNumChannels;
	public int nBitDepth;
}
