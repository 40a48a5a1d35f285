/* JNI glue for com.renvador.lib.AmrHelper over the opencore AMR-NB codec. */
#include <jni.h>
#include <stdint.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>

#define PCM_FRAME_SIZE 160
#define AMR_FRAME_SIZE 32

JNIEXPORT jlong JNICALL Java_com_renvador_lib_AmrHelper_EncoderInit(JNIEnv *env, jclass cls, jint dtx)
{
	return (jlong)(intptr_t)Encoder_Interface_init(dtx);
}

/* Encodes one frame of 160 samples; returns the number of bytes written to out. */
JNIEXPORT jint JNICALL Java_com_renvador_lib_AmrHelper_EncoderEncode(JNIEnv *env, jclass cls, jlong state, jint mode, jshortArray speech, jbyteArray out)
{
	jshort pcm[PCM_FRAME_SIZE] = {0};
	unsigned char frame[AMR_FRAME_SIZE];
	jsize n = (*env)->GetArrayLength(env, speech);
	(*env)->GetShortArrayRegion(env, speech, 0, n < PCM_FRAME_SIZE ? n : PCM_FRAME_SIZE, pcm);
	int len = Encoder_Interface_Encode((void *)(intptr_t)state, (enum Mode)mode, pcm, frame, 0);
	jsize room = (*env)->GetArrayLength(env, out);
	if (len > room) {
		len = room;
	}
	if (len > 0) {
		(*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *)frame);
	}
	return len;
}

JNIEXPORT void JNICALL Java_com_renvador_lib_AmrHelper_EncoderExit(JNIEnv *env, jclass cls, jlong state)
{
	Encoder_Interface_exit((void *)(intptr_t)state);
}

JNIEXPORT jlong JNICALL Java_com_renvador_lib_AmrHelper_DecoderInit(JNIEnv *env, jclass cls)
{
	return (jlong)(intptr_t)Decoder_Interface_init();
}

/* Decodes one AMR frame (header byte first) into 160 samples. */
JNIEXPORT void JNICALL Java_com_renvador_lib_AmrHelper_DecoderDecode(JNIEnv *env, jclass cls, jlong state, jbyteArray in, jshortArray out)
{
	unsigned char frame[AMR_FRAME_SIZE] = {0};
	jshort pcm[PCM_FRAME_SIZE];
	jsize n = (*env)->GetArrayLength(env, in);
	(*env)->GetByteArrayRegion(env, in, 0, n < AMR_FRAME_SIZE ? n : AMR_FRAME_SIZE, (jbyte *)frame);
	Decoder_Interface_Decode((void *)(intptr_t)state, frame, pcm, 0);
	n = (*env)->GetArrayLength(env, out);
	(*env)->SetShortArrayRegion(env, out, 0, n < PCM_FRAME_SIZE ? n : PCM_FRAME_SIZE, pcm);
}

JNIEXPORT void JNICALL Java_com_renvador_lib_AmrHelper_DecoderExit(JNIEnv *env, jclass cls, jlong state)
{
	Decoder_Interface_exit((void *)(intptr_t)state);
}
