/*
 * Passes media-load results for a captured item back to the activity, and keeps the status message
 * as the activity's error message for codes -3 and -1 only.
 */
package com.FenteNor;

final class Audioplayer_1620102039_7d4802b720$16 implements MediaLoader.LoadListener {
   final AudioplayerActivity owner;
   final AudioItem item;

   Audioplayer_1620102039_7d4802b720$16(AudioplayerActivity activity, AudioItem audioItem) {
      this.owner = activity;
      this.item = audioItem;
   }

   @Override
   public final void onLoaded(MediaResult result) {
      AudioplayerActivity.handleMediaResult(this.owner, this.item, result);
   }

   @Override
   public final void onStatus(String message, int code) {
      // Other codes are ignored, and the previous error message is left as it was.
      if(code == -3 || code == -1) {
         this.owner.errorMessage = message;
      }

   }
}
