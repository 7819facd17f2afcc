package com.FenteNor;

/**
 * Fills the same fields as the track-info listener, but with every tag empty. Here refreshControls
 * runs before the fields are set, not after.
 */
final class Audioplayer_1620102039_7d4802b720$18 implements Runnable {
   final AudioplayerActivity owner;
   final AudioItem item;

   Audioplayer_1620102039_7d4802b720$18(AudioplayerActivity activity, AudioItem audioItem) {
      this.owner = activity;
      this.item = audioItem;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      AudioplayerActivity.resetTrackInfo(this.owner);
      AudioplayerActivity.refreshControls(this.owner);
      this.owner.trackTitle = this.item.title;
      this.owner.trackArtist = "";
      this.owner.trackAlbum = "";
      this.owner.trackGenre = "";
      this.owner.trackComment = "";
      this.owner.trackDescription = this.item.description;
      AudioplayerActivity.updateTrackInfo(this.owner);
      this.owner.trackInfoShown = true;
      this.owner.showDialog(2);
   }
}
