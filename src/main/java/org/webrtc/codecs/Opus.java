/*
 * Declares native Opus codec bindings; the long handles returned by encoderCreate and
 * decoderCreate are what encode, decode and the destroy methods take as their first argument.
 */
package org.webrtc.codecs;

public class Opus {
	public native long encoderCreate(int sampleRate, int channels,
									 int     application
	);
	public native void encoderDestroy(long encoder);

	public native int encode(long encoder, short[] pcm, int  offset, int frame_size,
							 byte[] data,
							 int  max_data_bytes
	);

	public native long decoderCreate(int sampleRate, int channels);

	public native void decoderDestroy(long decoderPointer);

	public native int decode(long decoderPointer, byte[] data, int length, short[] outPcm,
							 int maxSize);
}
