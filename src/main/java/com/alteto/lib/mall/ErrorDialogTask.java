package com.alteto.lib.mall;

import android.app.AlertDialog;

final class ErrorDialogTask implements Runnable
{
    final BaseFragment fragment;
    private final String message;

    ErrorDialogTask(BaseFragment fragment, String message)
    {
      this.fragment = fragment;
      this.message = message;
    }

    public final void run()
    {
      // The progress dialog, if one was shown, is dismissed before the alert is shown. The alert is
      // built on the fragment's activity and has only a message, no buttons.
      if (this.fragment.progressDialog != null)
        this.fragment.progressDialog.dismiss();
      AlertDialog alertDialog = new AlertDialog.Builder(this.fragment.getActivity())
      .setMessage(this.message)
      .create();

      alertDialog.show();
    }
  }
