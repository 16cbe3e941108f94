/*
 * Shows a listening dialog whose lifetime follows a SpeechManager session: the dialog registers
 * itself for begin, end, error and volume events and passes the caller's OnResult straight
 * through. A new dialog is built and shown when speech begins, the volume drives its voice line,
 * and end of speech dismisses it. An error opens a separate dialog whose button restarts
 * listening.
 */
package com.altavio.modules.view.common.speech.ui

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.carlos.voiceline.mylibrary.VoiceLineView
import com.iflytek.cloud.SpeechError
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.view.common.speech.SpeechManager

class SpeechDialog : SpeechManager.OnBeginOfSpeech, SpeechManager.OnEndOfSpeech, SpeechManager.OnError, SpeechManager.OnVolumeChanged {

    private var alertDialog: AlertDialog? = null
    private var hintText: TextView? = null
    private var voiceLineView: VoiceLineView? = null
    val activity: BaseActivity
    val manager: SpeechManager

    constructor(activity: BaseActivity, onResult: SpeechManager.OnResult) {
        this.activity = activity
        this.manager = SpeechManager(activity)
        manager.onBeginOfSpeech = this
        manager.onEndOfSpeech = this
        manager.onError = this
        manager.onResult = onResult
        manager.onVolumeChanged = this
    }

    private fun initDialog() {
        val builder = AlertDialog.Builder(activity, R.style.EtuAlertDialog)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.speech_alert_dialog, null)
        hintText = inflate.findViewById<TextView>(R.id.speech_tv_hint) as TextView
        voiceLineView = inflate.findViewById<VoiceLineView>(R.id.speech_vl_voiceline) as VoiceLineView
        builder.setView(inflate)
        // Any dismissal, whether from end of speech or from the user, stops the recognizer.
        builder.setOnDismissListener { manager.stop() }
        alertDialog = builder.create()
    }

    private fun showErrorDialog(msg: String) {
        val builder = AlertDialog.Builder(activity, R.style.EtuAlertDialog)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.speech_error_dialog, null)
        val tvHint = inflate.findViewById<TextView>(R.id.speech_tv_hint) as TextView
        val btPositive = inflate.findViewById<TextView>(R.id.etu_alert_tv_positive) as TextView
        tvHint.text = msg
        builder.setView(inflate)
        val create = builder.create()
        btPositive.setOnClickListener {
            // Retry starts a fresh session with the same manager and callbacks before closing the
            // error dialog.
            startListening()
            create.dismiss()
        }
        create.show()
    }

    fun startListening() {
        manager.start()
    }

    fun destroy() {
        manager.stop()
        manager.destroy()
    }


    override fun onVolumeChanged(volume: Int, data: ByteArray?) {
        voiceLineView?.setVolume(volume)
    }

    override fun onEndOfSpeech() {
        alertDialog?.dismiss()
    }

    override fun onBeginOfSpeech() {
        // Building the dialog here gives each session fresh views, and hintText and voiceLineView
        // stay null until the first begin event, so earlier volume calls are ignored.
        initDialog()
        hintText?.text = activity.getString(R.string.voice_to_text_listening)
        alertDialog?.show()
    }


    override fun onError(error: SpeechError?) {
        val msg = error?.errorDescription!!
        // Swaps the formal second-person character for the informal one in the error text before
        // showing it.
        showErrorDialog(if (msg.contains("您")) msg.replace("您", "你") else msg)
    }
}
