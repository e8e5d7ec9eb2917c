/*
 * Shows an about screen with the app version and tappable rows that open web pages, an email
 * composer or a phone call through Tools helpers, plus two controls that close the screen. A call
 * goes through CallPhoneAction: on API 23 and later it passes through a runtime check for
 * CALL_PHONE and an explanation dialog, and on earlier versions it calls straight away. The
 * system's answer to a permission request comes back in onRequestPermissionsResult under
 * CALL_PHONE_REQUEST_CODE, and a grant places the call there. So makeCall is reached either from
 * the check itself or from that callback.
 */
package com.altedor.alnahdhaautomation

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.altedor.kt.tools.DialogHelper3
import com.altedor.kt.tools.Tools

/**
 * Shared by both permission request calls and the result callback, so a grant is acted on only
 * when it returns under this same code.
 */
const val CALL_PHONE_REQUEST_CODE = 190
/**
 * Number dialled by makeCall.
 */
const val PHONE_NUM1 = "07700000000"

class AboutActivity: AppCompatActivity(){

    /**
     * SetTextI18n is suppressed because the version label is built in code from a literal and the
     * version string rather than a resource.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.about)
        findViewById<TextView>(R.id.version).text = "version ${Tools.appVersion(applicationContext)}"

        findViewById<View>(R.id.facebook_wrapper).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                Tools.launchUri(this@AboutActivity,"https://www.facebook.com/examplecompany", R.string.chooser_title)
            }
        })

        findViewById<View>(R.id.youtube_wrapper).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                Tools.launchUri(this@AboutActivity,"https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", R.string.chooser_title)
            }
        })

        findViewById<View>(R.id.email_wrapper).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                Tools.launchEmailIntent(this@AboutActivity, "استفسار", "sales@company.example", R.string.chooser_title)
            }
        })

        findViewById<View>(R.id.developer_wrapper).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                Tools.launchUri(this@AboutActivity ,"https://www.developer.example", R.string.chooser_title)
            }
        })

        findViewById<View>(R.id.phone_wrapper).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // The constructor call does the work: CallPhoneAction has only an init block, so
                // each tap builds a throwaway instance to run the permission-or-call flow.
                CallPhoneAction()
            }
        })

        // Both the back icon and the title close the activity, returning to whichever screen
        // started it.
        findViewById<View>(R.id.back_icon).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }
        })

        findViewById<View>(R.id.title_text).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }
        })

    }

    /**
     * Reached from the check's granted branch, from the pre-23 branch and from
     * onRequestPermissionsResult; it does not check the permission itself.
     */
    internal fun makeCall(){
        ///make the call
        Tools.launchCallIntent(this, PHONE_NUM1, R.string.chooser_title)
    }

    inner class CallPhoneAction(){

        init{
            if(Tools.isAPI23AndMore()){

                // The first runnable places the call and the second shows the explanation dialog.
                // The dialog is posted with runOnUiThread, so it is built on the main thread
                // whichever thread runs the runnable.
                Tools.requestPermision2(this@AboutActivity, CALL_PHONE_REQUEST_CODE, Manifest.permission.CALL_PHONE, Runnable{

                    makeCall()

                }, Runnable{

                    /// permission not granted yet: explain and let the user request it
                    runOnUiThread {

                        DialogHelper3(this@AboutActivity, R.layout.call_permision){ v, d ->

                            v.findViewById<View>(R.id.ok).setOnClickListener(object: View.OnClickListener{
                                override fun onClick(view: View) {
                                    d.dismiss()
                                    // The dialog closes first, then the system is asked directly;
                                    // the answer arrives in onRequestPermissionsResult, not here.
                                    Tools.directRequestPermision(this@AboutActivity, CALL_PHONE_REQUEST_CODE, Manifest.permission.CALL_PHONE)
                                }
                            })

                            v.findViewById<View>(R.id.cancel).setOnClickListener(object: View.OnClickListener{
                                override fun onClick(view: View) {
                                    // Cancel only closes the dialog; no call is placed and no
                                    // request is made.
                                    d.dismiss()
                                }
                            })

                        }.show()

                    }

                })

            }else{
                makeCall()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode){
            CALL_PHONE_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    ///make the call
                    makeCall();

                }
                return
            }
        }
    }



}
