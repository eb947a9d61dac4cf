package com.alteto.lib.mall;

import android.content.DialogInterface;

final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final NavigationActivity activity;

  CancelDialogListener(NavigationActivity paramNavigationActivity)
  {
    this.activity = paramNavigationActivity;
  }

  /**
   * Only cancels the dialog; the activity stays open.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
