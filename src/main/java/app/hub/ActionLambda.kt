/*
 * Acts as a one-argument callback whose branch is picked by kind: 0 turns a tutorial load result
 * into the onboarding pager, 1 passes a scanned barcode value into a web view activity, and every
 * other kind writes a Boolean into a printer session's state. The target and the argument are cast
 * to whatever the chosen branch needs, so a kind paired with the wrong target or argument throws
 * ClassCastException.
 */
package app.hub

import android.view.View
import bluetooth.PrinterSession
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity
import uk.co.alnolia.colleaguehub.main.WebViewActivity
import java.util.ArrayList

class ActionLambda(
  val kind: Int,
  val target: Any,
) : (Any?) -> Unit {
  override fun invoke(p1: Any?) {
    when (kind) {
      0 -> {
        val loadableState = p1 as LoadableState<Tutorial>
        // Only SUCCESS and ERROR do anything; any other status leaves the screen untouched, and a
        // SUCCESS with null data throws at the !! below.
        if (loadableState.status == LoadableState.Status.SUCCESS) {
          val activity = target as OnBoardingActivity
          val tutorial = loadableState.data!!

          val steps = tutorial.steps
          activity.pageCount = steps.size
          var titles: List<String> = listOf(activity.getString(R.string.loading_message))
          var descriptions: List<String> = listOf("")
          var images: List<String> = listOf("")
          // With no steps the pager still gets one page, titled with the loading message and with
          // an empty description and image; with three steps each list holds three entries in step
          // order.
          if (activity.pageCount > 0) {
            titles = ArrayList<String>(steps.size)
            for (step in steps) titles.add(step.title)
            descriptions = ArrayList<String>(steps.size)
            for (step in steps) descriptions.add(step.description)
            images = ArrayList<String>(steps.size)
            for (step in steps) images.add(step.image)
          }
          activity.sliderAdapter = SliderAdapter(activity, descriptions, titles, images)
          activity.updateIndicators(0)
          val pager = activity.getViewPager()
          val adapter = activity.sliderAdapter
          pager.setAdapter(adapter)
          pager.addOnPageChangeListener(activity.pageChangeListener)
          (activity.backView.value as View?)?.setOnClickListener(OnBoardingClickListener(activity, 4))
          activity.getSkipView()?.setOnClickListener(OnBoardingClickListener(activity, 0))
          activity.getNextView()?.setOnClickListener(OnBoardingClickListener(activity, 2))
          activity.getContentView().setOnClickListener(OnBoardingClickListener(activity, 3))
          activity.getDoneView()?.setOnClickListener(OnBoardingClickListener(activity, 3))
        } else if (loadableState.status == LoadableState.Status.ERROR) {
          val activity = target as OnBoardingActivity
          activity.onTutorialLoadFailed()
        }
      }
      1 -> {
        val barcode = p1 as barcode.Barcode
        val activity = target as WebViewActivity
        // The == true comparison makes a missing intent or data string count as false instead of
        // null.
        val isStockUrl = activity.intent?.dataString?.startsWith("https://stock.retailer.example") == true

        val scannedValue = barcode.decodedBarcode
        // A leading "0" is added only for a UPCA label on a stock URL.
        // For example "123" becomes "0123", and an EAN13 label is unchanged.
        val finalValue = when {
          (isStockUrl && barcode.labelType == "LABEL-TYPE-UPCA") -> "0" + scannedValue
          else -> scannedValue
        }
        activity.injectBarcode(finalValue)
      }
      else -> {
        val pr = target as PrinterSession
        val success = p1 as Boolean
        val ref = pr.state

        // Each pass reads the current value and swaps only if it is still that value, so the loop
        // ends once no other writer slipped in between, leaving success stored.
        while (true) {
          if (ref.compareAndSet(ref.value, success)) break
        }
      }
    }
  }
}
