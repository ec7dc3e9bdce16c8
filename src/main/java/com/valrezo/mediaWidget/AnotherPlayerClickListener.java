/*
 * Dialog button handler that passes the "com.valrezo.AnotherMusicPlayer" package name to
 * EmailIntents.openLink, then cancels the dialog and finishes the selection activity.
 */
package com.valrezo.mediaWidget;

import android.content.DialogInterface;

import com.valrezo.iSyncr.EmailIntents;

class AnotherPlayerClickListener
  implements DialogInterface.OnClickListener
{
  AnotherPlayerClickListener(ActivitySelectMusicPlayer musicPlayer)
  {
    activity = musicPlayer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    EmailIntents.openLink(activity, "com.valrezo.AnotherMusicPlayer");
    dialog.cancel();
    activity.finish();
  }

  final ActivitySelectMusicPlayer activity;
}
