/*
 * Dialog button handler that cancels the dialog and then finishes the ActivitySelectMusicPlayer it
 * was built with, closing the selection screen.
 */
package com.valrezo.mediaWidget;

import android.content.DialogInterface;

class CancelClickListener2
  implements DialogInterface.OnClickListener
{
  CancelClickListener2(ActivitySelectMusicPlayer musicPlayer)
  {
    activity = musicPlayer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    activity.finish();
  }

  final ActivitySelectMusicPlayer activity;
}
