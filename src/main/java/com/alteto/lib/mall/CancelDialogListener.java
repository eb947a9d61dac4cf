/*
 * Dialog button handler that cancels the clicked dialog, whichever button was pressed, and leaves
 * the activity running.
 */
package com.alteto.lib.mall;

import android.content.DialogInterface;

final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final NavigationActivity activity;

  CancelDialogListener(NavigationActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
