/*
 * Wraps an iFlytek SpeechRecognizer for cloud dictation and passes its events to optional callback
 * fields that the caller sets. The recognizer is created and configured on the first start, and
 * listening begins only after RECORD_AUDIO is granted. A single inner listener is reused across
 * sessions: it forwards volume, begin, end and error events and turns each JSON result into text
 * for onResult. stop ends a session and destroy releases the recognizer.
 */
package com.altavio.modules.view.common.speech

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.google.gson.JsonParser
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.altavio.MainApplication
import com.altavio.base.BaseActivity
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.Locale

class SpeechManager {

    lateinit var activity: BaseActivity
    private var mAsr: SpeechRecognizer? = null
    private var speechListener: SpeechListener? = null
    var onBeginOfSpeech: OnBeginOfSpeech? = null
    var onEndOfSpeech: OnEndOfSpeech? = null
    var onError: OnError? = null
    var onVolumeChanged: OnVolumeChanged? = null
    var onResult: OnResult? = null

    constructor(activity: BaseActivity) {
        this.activity = activity
    }

    private fun initAsr() {
        mAsr = SpeechRecognizer.createRecognizer(this.activity) { _ -> /* empty */ }
        // Setting both values to null clears any grammar or subject before the dictation
        // parameters below are applied.
        mAsr!!.setParameter(SpeechConstant.CLOUD_GRAMMAR, null)
        mAsr!!.setParameter(SpeechConstant.SUBJECT, null)

        // 设置听写引擎
        mAsr!!.setParameter(SpeechConstant.ENGINE_TYPE, "cloud")

        mAsr!!.setParameter(SpeechConstant.DOMAIN, "iat")
        mAsr!!.setParameter(SpeechConstant.ACCENT, "mandarin")
        var locale: Locale
        // From API 24 the configuration holds a locale list and the first entry is used; older
        // releases expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = MainApplication.getInstance().resources.configuration.getLocales().get(0)
        } else {
            locale = MainApplication.getInstance().resources.configuration.locale
        }
        val language = locale.language
        // Any language code containing "zh" selects Chinese and every other code falls back to
        // English, so a device set to "fr" dictates in en_us.
        val asrLanguage = if (language.contains("zh")) "zh_cn" else "en_us"
        mAsr!!.setParameter(SpeechConstant.LANGUAGE, asrLanguage)
    }

    fun start() {
        if (mAsr == null) {
            initAsr()
        }
        // RxPermissions needs a plain Activity, so the BaseActivity is cast; listening starts only
        // inside the subscription, after the permission request returns a grant.
        val rxPermissions = RxPermissions(activity as Activity)
        rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                .subscribe({ granted ->
                    if (!granted) {
                        activity.showToast("请允许相关权限")
                        return@subscribe
                    }
                    if (speechListener == null) {
                        speechListener = SpeechListener()
                    }
                    mAsr!!.startListening(speechListener)
                })

    }

    fun stop() {
        // Does nothing unless a session is listening, including before the recognizer has been
        // created, because of the null-safe call.
        if (mAsr?.isListening() == true) {
            mAsr?.stopListening()
            mAsr?.cancel()
        }
    }

    fun destroy() {
        mAsr?.destroy()
    }

    inner class SpeechListener : RecognizerListener {
        override fun onVolumeChanged(p0: Int, p1: ByteArray?) {
            onVolumeChanged?.onVolumeChanged(p0, p1)
        }

        /**
         * Each result chunk is decoded on its own and forwarded; p1 is only logged, so receivers
         * get every chunk the recognizer delivers.
         */
        override fun onResult(p0: RecognizerResult?, p1: Boolean) {
            Logger.v("onResult  p1=" + p1)
            onResult?.onResult(decodeResult(p0))
        }

        override fun onBeginOfSpeech() {
            Logger.v("onBegin")
            onBeginOfSpeech?.onBeginOfSpeech()
        }

        override fun onEvent(p0: Int, p1: Int, p2: Int, p3: Bundle?) {
            Logger.v("p0 = " + p0 + " p1 = " + p1 + " P2 = " + p2)
        }

        override fun onEndOfSpeech() {
            Logger.v("onEnd")
            onEndOfSpeech?.onEndOfSpeech()
        }

        override fun onError(p0: SpeechError?) {
            Logger.v("onError")
            Logger.e(p0, "error")
            onError?.onError(p0)
        }

        /**
         * 转换听写结果json到文本
         */
        private fun decodeResult(results: RecognizerResult?): String {
            if (results == null) {
                return ""
            }
            // Reads the ws array and appends every w value of each cw entry in order, so
            // {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello"; a null result gives
            // an empty string.
            val ret = JsonParser().parse(results.resultString)
            val array = ret.asJsonObject.getAsJsonArray("ws")
            val builder = StringBuilder()
            for (wsElm in array) {
                val cwArray = wsElm.asJsonObject.getAsJsonArray("cw")
                cwArray
                        .map { it.asJsonObject.get("w") }
                        .forEach { builder.append(it.asString) }
            }
            return builder.toString()
        }
    }

    interface OnBeginOfSpeech {
        fun onBeginOfSpeech()
    }

    interface OnEndOfSpeech {
        fun onEndOfSpeech()
    }

    interface OnError {
        fun onError(error: SpeechError?)
    }

    interface OnVolumeChanged {
        fun onVolumeChanged(volume: Int, data: ByteArray?)
    }

    interface OnResult {
        fun onResult(result: String?)
    }
}
