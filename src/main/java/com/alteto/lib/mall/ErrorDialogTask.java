package com.alteto.lib.mall;

import android.app.AlertDialog;

final class ErrorDialogTask implements Runnable
{
    final BaseFragment fragment;
    private final String message;

    ErrorDialogTask(BaseFragment paramBaseFragment, String paramString)
    {
      this.fragment = paramBaseFragment;
      this.message = paramString;
    }

    public final void run()
    {
      // The progress dialog, if one was shown, is dismissed before the alert is shown. The alert is
      // built on the fragment's activity and has only a message, no buttons.
      if (this.fragment.progressDialog != null)
        this.fragment.progressDialog.dismiss();
      AlertDialog localAlertDialog = new AlertDialog.Builder(this.fragment.getActivity())
      .setMessage(this.message)
      .create();

      localAlertDialog.show();
    }
  }
