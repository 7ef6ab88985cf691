/*
 * Keeps every sound in a static Player slot and plays at most one at a time. The constructor must
 * run first: it checks that the four per-sound arrays have equal length and allocates the slots,
 * and until then loadSet throws while startPlayer and updateVolume do nothing. loadSet then
 * creates players for one set, play starts one sound by priority, updateVolume is meant to be
 * called repeatedly to reapply the level or run a fade begun by startFade, and unloadAll closes
 * everything. playingIndex, volumeControl and the two volume scales are the state these calls
 * share.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sound manager. Loads and plays the sound files, sets the volume and fades the sound
 * out after startFade.
 */
final class AudioManager {
   /**
    * Only the value 1 makes the constructor prefetch and release a device MIDI player; with 2 that
    * probe is skipped.
    */
   private static int probeMode = 2;
   /**
    * Replaced by every construction; loadSet looks up resource files through this instance's
    * class.
    */
   private static AudioManager instance;
   /**
    * Level last set on the playing sound, 0 to 99; updateVolume reapplies it while no fade runs.
    */
   private static int volume;
   /**
    * FILES, mimeIndex, setIds and priorities are parallel arrays indexed by sound number; the
    * constructor throws if their lengths differ.
    */
   private static final String[] FILES = new String[]{"Start_level.mid", "Level_finished.mid", "Loose_life.mid", "Menu.mid", "Smash.amr", "Succes.amr", "Water.amr", "Destroy_brick.amr", "Explosion.amr", "Gain_score.mid", "C64_ladybird_smash.amr", "C64_smash.amr", "C64_splash.amr", "C64_startLevel.amr", "C64_succes.amr"};
   /**
    * Picks the MIME_TYPES entry and the enabledGroups flag for each sound; only 0 and 2 occur
    * here.
    */
   private static final int[] mimeIndex = new int[]{0, 0, 0, 0, 2, 2, 2, 2, 2, 0, 2, 2, 2, 2, 2};
   /**
    * loadSet(s) loads just the sounds whose entry equals s, e.g. set 0 is index 3 alone and set 2
    * is indices 10 to 14.
    */
   private static final int[] setIds = new int[]{1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2};
   /**
    * A sound whose priority is at least the playing one's interrupts it, e.g. index 0 (7) stops
    * index 3 (1); a lower one is refused while the current player is STARTED, e.g. index 4 (4)
    * while index 0 plays.
    */
   private static final int[] priorities = new int[]{7, 8, 8, 1, 4, 6, 3, 4, 5, 2, 5, 5, 5, 5, 5};
   private static final String[] MIME_TYPES = new String[]{"audio/midi", "audio/x-wav", "audio/amr", "audio/mmf"};
   private static final boolean[] enabledGroups;
   private static boolean initialized;
   /**
    * Both scales run 0 to 256 and combine as 99 * master * current >> 16, so 256 and 256 give 99
    * and a current of 128 gives 49.
    */
   private static int masterVolume;
   private static int currentVolume;
   private static boolean loaded;
   /**
    * -1 while no set is loaded; unloadAll only acts when this is not -1.
    */
   private static int currentSet;
   /**
    * Slot of the sound being tracked, or -1 when none is.
    */
   private static int playingIndex;
   private static Player[] players;
   private static VolumeControl volumeControl;
   private static boolean fading;
   /**
    * Amount currentVolume drops per updateVolume call; at 2 a fade from 256 lasts 128 calls.
    */
   private static int fadeStep;
   private static boolean paused;
   static {
      enabledGroups = new boolean[]{true, true, true};
      initialized = false;
      masterVolume = 256;
      currentVolume = 256;
      players = null;
   }

   /**
    * Throws, unchecked, if no instance has been constructed. Reloading the set already loaded only
    * stops playback; loading another set prints a warning and goes on, creating a player for each
    * matching sound whose group is enabled.
    */
   static void loadSet(int set) {
      try {
         if (initialized) {
            System.out.println(new StringBuffer().append("load set: ").append(set).toString());
            if (loaded) {
               System.out.println("Warning: KAudio set not unloaded! (der er allerede loaded et andet s\u00e6t)");
               if (currentSet == set) {
                  stopPlayback();
                  return;
               }
            }

            currentSet = set;
            int count = 0;

            for(int i = 0; i < FILES.length; ++i) {
               // Sounds of disabled groups are skipped and keep a null slot, which startPlayer
               // treats as unplayable.
               if (setIds[i] == set && enabledGroups[mimeIndex[i]]) {
                  ++count;
                  System.out.println(new StringBuffer().append("load: ").append(FILES[i]).toString());
                  InputStream stream = instance.getClass().getResourceAsStream(FILES[i]);
                  players[i] = Manager.createPlayer(stream, MIME_TYPES[mimeIndex[i]]);
               }
            }

            // loaded is set before the empty check, so an empty set still leaves the manager
            // marked loaded when the exception leaves.
            loaded = true;
            if (count == 0) {
               throw new Exception(new StringBuffer().append("Set ").append(set).append(" is empty").toString());
            }
         } else {
            throw new Exception("KAudio not initialized");
         }
      } catch (Throwable t) {
         // Rethrows the original throwable, checked or not, without wrapping it.
         throw sneakyThrow(t);
      }
   }

   /**
    * Closes and drops the players, only while a set is loaded.
    */
   static void unloadAll() {
      if (currentSet != -1) {
         for(int i = 0; i < players.length; ++i) {
            if (players[i] != null) {
               players[i].close();
               players[i] = null;
            }
         }

         // Resetting these makes startPlayer and updateVolume ignore the closed players.
         currentSet = -1;
         playingIndex = -1;
         volumeControl = null;
         loaded = false;
      }
   }

   /**
    * The level argument 256 is unused by startPlayer and its result is dropped, so a refused sound
    * fails silently.
    */
   static void play(int index, boolean loop) {
      startPlayer(index, 256, loop);

   }

   /**
    * level is not used. A sound of equal or higher priority stops the current one. A lower one is
    * refused while the current player is STARTED; otherwise the finished player is released
    * first. Returns true once a set is loaded, even if nothing starts.
    */
   private static boolean startPlayer(int index, int level, boolean loop) {
      if (initialized && loaded && index < players.length && players[index] != null) {
         if (playingIndex != -1) {
            // Equal priority also stops the current sound, so replaying the same index restarts
            // it.
            if (priorities[index] >= priorities[playingIndex]) {
               stopPlayback();
            } else {
               if (players[playingIndex].getState() == Player.STARTED) {
                  return false;
               }

               // The lower-priority sound may proceed only because the old player is no longer
               // STARTED; its resources are released and tracking cleared first.
               players[playingIndex].deallocate();
               playingIndex = -1;
               volumeControl = null;
            }
         }

         fading = false;
         if (players[index] != null) {
            try {
               // Each new sound starts at the full current scale, which also ends any earlier
               // fade.
               currentVolume = 256;
               paused = false;
               int startVolume;
               // Computed in long so the product cannot overflow, then capped at 99; with
               // masterVolume 0 it is 0 and the sound is not started.
               if ((startVolume = (int)(99L * masterVolume * currentVolume >> 16)) > 99) {
                  startVolume = 99;
               }

               if (startVolume > 0) {
                  players[index].realize();
                  players[index].prefetch();
                  // A loop count of -1 repeats until stopped.
                  players[index].setLoopCount(loop ? -1 : 1);
                  players[index].start();
                  volume = startVolume;

                  // The control may be null here; updateVolume fetches it again later. Any
                  // exception from the player is swallowed, leaving playingIndex at -1 while the
                  // method still returns true.
                  volumeControl = (VolumeControl)players[index].getControl("VolumeControl");

                  playingIndex = index;
               } else {
                  playingIndex = -1;
               }
            } catch (Exception e) {
            }
         } else {
            playingIndex = -1;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Blocks, yielding, until the player leaves STARTED so the next start sees a stopped player. An
    * exception leaves playingIndex unchanged; the result is always true.
    */
   static boolean stopPlayback() {
      if (playingIndex != -1) {
         try {
            if (players[playingIndex].getState() == Player.STARTED) {
               players[playingIndex].stop();

               while(players[playingIndex].getState() == Player.STARTED) {
                  Thread.yield();
               }
            }

            playingIndex = -1;
            volumeControl = null;
         } catch (Exception e) {
         }
      }

      return true;
   }



   /**
    * The index is ignored; the fade itself runs in later updateVolume calls on whatever sound is
    * playing.
    */
   static void startFade(int index) {
      fading = true;
      fadeStep = 2;
   }

   static void updateVolume() {
      if (playingIndex != -1 && initialized) {
         // Sounds in group 2 are never faded and simply keep their level.
         if (fading && mimeIndex[playingIndex] != 2) {
            // Once the scale reaches 0 the sound is stopped and the fade ends, so from 256 at step
            // 2 it stops on the 128th call.
            if ((currentVolume -= fadeStep) <= 0) {
               stopPlayback();
               fading = false;
               return;
            }

            if (volumeControl != null) {
               volume = 99 * masterVolume * currentVolume >> 16;
               volumeControl.setLevel(volume);
            }
         } else {
            // Retries getting the control when startPlayer could not.
            if (volumeControl == null) {
               volumeControl = (VolumeControl)players[playingIndex].getControl("VolumeControl");
            }

            if (volumeControl != null) {
               volumeControl.setLevel(volume);
            }
         }

      }
   }

   /**
    * The index is ignored: the result is true only when some sound is tracked and the player in
    * slot 2 is STARTED.
    */
   static boolean isTrackPlaying(int index) {
      if (playingIndex != -1 && players[2] != null && players[2].getState() == Player.STARTED) {
         return true;
      } else {
         return false;
      }
   }

   AudioManager() {
      try {
         instance = this;
         // Only the first construction resets the shared state; later ones only replace instance.
         if (!initialized) {
            currentSet = -1;
            if (FILES.length != mimeIndex.length || FILES.length != setIds.length || FILES.length != priorities.length) {
               throw new Exception("Inconsistant audio resource arrays");
            }

            playingIndex = -1;
            volumeControl = null;
            initialized = true;
            loaded = false;
            players = new Player[FILES.length];

            if (probeMode == 1) {
               try {
                  Player probe;
                  (probe = Manager.createPlayer("device://midi")).prefetch();
                  probe.deallocate();
               } catch (Exception e) {
                  System.out.println("exception!");
               }
            }

         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Erasure makes the cast unchecked, so the throwable passes through as is; the RuntimeException
    * return type lets callers write throw sneakyThrow(t) so their method still ends in a throw
    * statement.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
