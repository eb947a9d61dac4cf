/*
 * Runnable that, when run, draws a fetched GetData result by passing it, with the fragment's own
 * fragmentView, to the fragment's canvas method.
 */
package com.alteto.lib.mall;

import com.alteto.lib.mall.httpRequest.GetData;

final class FragmentCanvasTask implements Runnable
{
    final BaseFragment fragment;
    private final GetData data;

    FragmentCanvasTask(BaseFragment fragment, GetData data)
    {
      this.fragment = fragment;
      this.data = data;
    }

    public final void run()
    {
      this.fragment.canvas(this.fragment.fragmentView, this.data);
    }
  }
