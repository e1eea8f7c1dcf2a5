/*
 * Stand-in for the native host getters of com.zendatro.API.CSSApi.
 * Each getter returns its host from an environment variable (see README);
 * a host 2 or 3 that is not set falls back to host 1, and a download or
 * token host that is not set falls back to the API host of its group.
 */
#include <jni.h>
#include <stdlib.h>

static const char *setting(const char *name, const char *fallback)
{
	const char *value = getenv(name);
	return value != NULL && value[0] != '\0' ? value : fallback;
}

static const char *host(int group)
{
	const char *first = setting("CSS_HOST", "localhost:8100");
	if (group == 2)
		return setting("CSS_HOST2", first);
	if (group == 3)
		return setting("CSS_HOST3", first);
	return first;
}

#define GETTER(fn, var, group) \
	JNIEXPORT jstring JNICALL Java_com_zendatro_API_CSSApi_##fn(JNIEnv *env, jclass cls) \
	{ return (*env)->NewStringUTF(env, setting(var, host(group))); }

GETTER(getHost, "CSS_HOST", 1)
GETTER(getDownloadHost, "CSS_DOWNLOAD_HOST", 1)
GETTER(getGenTkHost, "CSS_GENTK_HOST", 1)
GETTER(getHost2, "CSS_HOST2", 2)
GETTER(getDownloadHost2, "CSS_DOWNLOAD_HOST2", 2)
GETTER(getGenTkHost2, "CSS_GENTK_HOST2", 2)
GETTER(getHost3, "CSS_HOST3", 3)
GETTER(getDownloadHost3, "CSS_DOWNLOAD_HOST3", 3)
GETTER(getGenTkHost3, "CSS_GENTK_HOST3", 3)
