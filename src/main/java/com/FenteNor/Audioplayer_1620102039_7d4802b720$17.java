/*
 * Fills the activity's track fields when track info arrives, using empty tags when the info is
 * null. It then updates and refreshes the activity and shows dialog 2 in place of dialog 3.
 */
package com.FenteNor;

final class Audioplayer_1620102039_7d4802b720$17 implements TrackInfoListener {
   final AudioplayerActivity owner;
   final AudioItem item;

   Audioplayer_1620102039_7d4802b720$17(AudioplayerActivity activity, AudioItem audioItem) {
      this.owner = activity;
      this.item = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.owner.removeDialog(3);
      AudioplayerActivity.resetTrackInfo(this.owner);
      this.owner.trackTitle = this.item.title;
      if(info != null) {
         this.owner.trackArtist = info.artist;
         this.owner.trackAlbum = info.album;
         this.owner.trackGenre = info.genre;
      } else {
         this.owner.trackArtist = "";
         this.owner.trackAlbum = "";
         this.owner.trackGenre = "";
      }

      // The comment field is always cleared, and the title and description always come from the
      // item, whatever the info holds.
      this.owner.trackComment = "";
      this.owner.trackDescription = this.item.description;
      AudioplayerActivity.updateTrackInfo(this.owner);
      this.owner.trackInfoShown = true;
      AudioplayerActivity.refreshControls(this.owner);
      this.owner.showDialog(2);
   }
}
