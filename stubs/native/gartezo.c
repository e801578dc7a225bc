/*
 * Stand-in for the app's video / audio codec library (libgartezo.so), for the JVM build.
 * Video: a frame of the camera stand-in's trivial codec (bytes 0-1 width, 2-3 height, 4-5 gw,
 * 6-7 gh, all little-endian u16, then gw*gh RGB565 little-endian pixels) is scaled by nearest
 * neighbour to width*height RGB565 (little-endian, as Bitmap.copyPixelsFromBuffer reads it) and
 * handed to VideoView.onDecFrame(byte[], int, int).
 * Audio: G.711 mu-law (8 kHz mono) from the camera is decoded to PCM16 LE for
 * VideoView.audioReady(byte[], int) (allocateAudioBuffer() is called once first); microphone
 * PCM16 LE is encoded to mu-law for VideoView.onDecAudio(byte[]).
 */
#include <jni.h>
#include <stdlib.h>

static int audioAllocated = 0;

static int u16(const unsigned char *p) {
	return p[0] | (p[1] << 8);
}

static short ulaw2linear(unsigned char u) {
	int t;
	u = ~u;
	t = ((u & 0x0F) << 3) + 0x84;
	t <<= (u & 0x70) >> 4;
	return (short) ((u & 0x80) ? (0x84 - t) : (t - 0x84));
}

static unsigned char linear2ulaw(int pcm) {
	static const int segEnd[8] = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
	int mask, seg;
	pcm >>= 2;
	if (pcm < 0) {
		pcm = -pcm;
		mask = 0x7F;
	} else {
		mask = 0xFF;
	}
	if (pcm > 8159) {
		pcm = 8159;
	}
	pcm += 0x21;
	for (seg = 0; seg < 8 && pcm > segEnd[seg]; seg++) {
	}
	if (seg >= 8) {
		return (unsigned char) (0x7F ^ mask);
	}
	return (unsigned char) (((seg << 4) | ((pcm >> (seg + 1)) & 0x0F)) ^ mask);
}

JNIEXPORT jint JNICALL Java_com_gartezo_wifisecu_activity_VideoView_initVideoDecoder(JNIEnv *env, jobject thiz) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gartezo_wifisecu_activity_VideoView_releaseVideoDecoder(JNIEnv *env, jobject thiz) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gartezo_wifisecu_activity_VideoView_startVideoDecoder(JNIEnv *env, jobject thiz,
		jbyteArray data, jint length) {
	jbyte *in;
	const unsigned char *src;
	unsigned char *out;
	int width, height, gw, gh, x, y;
	jbyteArray frame;
	jmethodID cb;

	if (data == NULL || length < 8 || (*env)->GetArrayLength(env, data) < length) {
		return -1;
	}
	in = (*env)->GetByteArrayElements(env, data, NULL);
	src = (const unsigned char *) in;
	width = u16(src);
	height = u16(src + 2);
	gw = u16(src + 4);
	gh = u16(src + 6);
	if (width == 0 || height == 0 || gw == 0 || gh == 0 || length < 8 + gw * gh * 2) {
		(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
		return -1;
	}
	out = malloc((size_t) width * height * 2);
	if (out == NULL) {
		(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
		return -1;
	}
	for (y = 0; y < height; y++) {
		const unsigned char *row = src + 8 + (size_t) (y * gh / height) * gw * 2;
		unsigned char *dst = out + (size_t) y * width * 2;
		for (x = 0; x < width; x++) {
			const unsigned char *p = row + (size_t) (x * gw / width) * 2;
			dst[x * 2] = p[0];
			dst[x * 2 + 1] = p[1];
		}
	}
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);

	frame = (*env)->NewByteArray(env, width * height * 2);
	if (frame == NULL) {
		free(out);
		return -1;
	}
	(*env)->SetByteArrayRegion(env, frame, 0, width * height * 2, (const jbyte *) out);
	free(out);
	cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onDecFrame", "([BII)V");
	if (cb != NULL) {
		(*env)->CallVoidMethod(env, thiz, cb, frame, width, height);
	}
	(*env)->DeleteLocalRef(env, frame);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gartezo_wifisecu_activity_VideoView_startAudioDecoder(JNIEnv *env, jobject thiz,
		jbyteArray data, jint length) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jbyte *in;
	jbyte *pcm;
	jbyteArray out;
	jmethodID cb;
	int i;

	if (data == NULL || length <= 0 || (*env)->GetArrayLength(env, data) < length) {
		return -1;
	}
	if (!audioAllocated) {
		audioAllocated = 1;
		cb = (*env)->GetMethodID(env, cls, "allocateAudioBuffer", "()[B");
		if (cb != NULL) {
			jobject buf = (*env)->CallObjectMethod(env, thiz, cb);
			if ((*env)->ExceptionCheck(env)) {
				return -1;
			}
			(*env)->DeleteLocalRef(env, buf);
		}
	}
	pcm = malloc((size_t) length * 2);
	if (pcm == NULL) {
		return -1;
	}
	in = (*env)->GetByteArrayElements(env, data, NULL);
	for (i = 0; i < length; i++) {
		short s = ulaw2linear((unsigned char) in[i]);
		pcm[i * 2] = (jbyte) (s & 0xFF);
		pcm[i * 2 + 1] = (jbyte) ((s >> 8) & 0xFF);
	}
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	out = (*env)->NewByteArray(env, length * 2);
	if (out != NULL) {
		(*env)->SetByteArrayRegion(env, out, 0, length * 2, pcm);
	}
	free(pcm);
	if (out == NULL) {
		return -1;
	}
	cb = (*env)->GetMethodID(env, cls, "audioReady", "([BI)V");
	if (cb != NULL) {
		(*env)->CallVoidMethod(env, thiz, cb, out, length * 2);
	}
	(*env)->DeleteLocalRef(env, out);
	return length * 2;
}

JNIEXPORT jint JNICALL Java_com_gartezo_wifisecu_activity_VideoView_startAudioEncode(JNIEnv *env, jobject thiz,
		jbyteArray data, jint length) {
	jbyte *in;
	jbyte *enc;
	jbyteArray out;
	jmethodID cb;
	int i, n = length / 2;

	if (data == NULL || n <= 0 || (*env)->GetArrayLength(env, data) < length) {
		return -1;
	}
	enc = malloc((size_t) n);
	if (enc == NULL) {
		return -1;
	}
	in = (*env)->GetByteArrayElements(env, data, NULL);
	for (i = 0; i < n; i++) {
		short s = (short) (((unsigned char) in[i * 2]) | (((unsigned char) in[i * 2 + 1]) << 8));
		enc[i] = (jbyte) linear2ulaw(s);
	}
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	out = (*env)->NewByteArray(env, n);
	if (out != NULL) {
		(*env)->SetByteArrayRegion(env, out, 0, n, enc);
	}
	free(enc);
	if (out == NULL) {
		return -1;
	}
	cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onDecAudio", "([B)V");
	if (cb != NULL) {
		(*env)->CallVoidMethod(env, thiz, cb, out);
	}
	(*env)->DeleteLocalRef(env, out);
	return n;
}
