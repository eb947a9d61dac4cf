/*
 * Dialog button handler that finishes the NavigationActivity it was built with, whichever button
 * of the dialog was pressed.
 */
package com.alteto.lib.mall;

import android.content.DialogInterface;

final class FinishActivityListener
  implements DialogInterface.OnClickListener
{
  final NavigationActivity activity;

  FinishActivityListener(NavigationActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
