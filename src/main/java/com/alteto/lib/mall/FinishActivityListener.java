package com.alteto.lib.mall;

import android.content.DialogInterface;

final class FinishActivityListener
  implements DialogInterface.OnClickListener
{
  final NavigationActivity activity;

  FinishActivityListener(NavigationActivity paramNavigationActivity)
  {
    this.activity = paramNavigationActivity;
  }

  /**
   * Any dialog button wired to this closes the whole activity, not just the dialog.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.finish();
  }
}
